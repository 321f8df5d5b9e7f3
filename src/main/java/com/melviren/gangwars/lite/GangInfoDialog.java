/*
 * Shows one gang's profile stats plus grids of the properties and weapons it owns, in an activity
 * that returns a result to its caller. onCreate reads the gang from the intent and fills the text
 * views, then loadUserStats builds the two grids. When the gang matches Constants.GANG_INFO and a
 * list is empty, that list is first fetched on a background thread whose result is posted back
 * through handler. The actions counter tracks fetches still pending so the shared progress dialog
 * closes after the last one. A one-second timer refreshes shared timers, and the reset flow runs a
 * confirmation, a background request and updateUI in that order.
 */
package com.melviren.gangwars.lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melviren.gangwars.lite.UI.UIManager;
import com.melviren.gangwars.lite.bl.ConnectionManager;
import com.melviren.gangwars.lite.bl.ImageLoader;
import com.melviren.gangwars.lite.bl.XMLResponseParser;
import com.melviren.gangwars.lite.bo.GangInfo;
import com.melviren.gangwars.lite.bo.PropertyInfo;
import com.melviren.gangwars.lite.bo.WeaponInfo;
import com.melviren.gangwars.lite.exception.GWException;
import com.melviren.gangwars.lite.utils.Constants;
import com.melviren.gangwars.lite.utils.Methods;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GangInfoDialog extends Activity implements View.OnClickListener {

	/**
	 * Ticks once per second; cancelled and set to null on pause, stop and back, then recreated by
	 * onResume or onRestart.
	 */
	private Timer timer;
	private GangInfo gang;

	/**
	 * Number of background list fetches not yet turned into views. Example: both lists empty gives
	 * 2, building weapons leaves 1, building properties reaches 0 and dismisses the dialog.
	 */
	private byte actions = 0;

	/**
	 * Shared by the stats load and the account reset; each flow replaces it with a new dialog
	 * before showing it.
	 */
	private ProgressDialog waitDialog;

	/**
	 * Created during construction on the main thread, so its posted runnables run on the UI thread
	 * where views may be touched.
	 */
	private final Handler handler = new Handler();
	private final Handler timerViewsHandler = new Handler();

	/**
	 * Written by resetAccount on a worker thread and read by updateUI; an empty value means no
	 * usable reply arrived.
	 */
	private String responseMsg = "";
	private final Handler resetHandler = new Handler();

	/**
	 * Lets onResume and onRestart tell whether the timer was cancelled and needs a new one.
	 */
	private boolean isPaused = false;
	private boolean isStopped = false;

	/**
	 * Set on the back key so worker threads that finish later skip posting UI work to a finished
	 * activity.
	 */
	private boolean avoidUIUpdation = false;

	/**
	 * Index i in this list matches index i in propertyViews; the image thread walks both together.
	 */
	private List<String> propertyURLs = new ArrayList<String>();
	private List<ImageView> propertyViews = new ArrayList<ImageView>();

	/**
	 * Kept aligned with weaponViews in the same way as the property lists.
	 */
	private List<String> weaponURLs = new ArrayList<String>();
	private List<ImageView> weaponViews = new ArrayList<ImageView>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(UIManager.getUserInterface().getProfileScreen());
		// A missing extra or a wrong type is swallowed, leaving gang null; prepareGameScreen then
		// returns early and loadUserStats shows the failure dialog.
		try {
			gang = (GangInfo) getIntent().getExtras().getSerializable("gang");
		} catch (Exception e) {
		}

		findViewById(R.id.btnClose).setOnClickListener(this);
		findViewById(R.id.btnResetAccount).setOnClickListener(this);
		findViewById(R.id.btnUpgradeSP).setOnClickListener(this);

		// Started before gang is checked, so the timer runs even when the stats cannot load.
		startTimer();

		prepareGameScreen();
		loadUserStats();
	}

	/**
	 * Needs gang already read, because it decides per list whether to fetch or build directly.
	 */
	private void loadUserStats() {
		if (gang == null) {
			// With no gang, OK closes the activity with resetAccount false.
			AlertDialog.Builder dialog = new AlertDialog.Builder(this).setTitle(

			getString(R.string.dialog_title)
					).setMessage(getString(R.string.msg_load_stats_failed)
					).setPositiveButton(getString(R.string.txt_ok),
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							endActivity(false);
						}
					});

			dialog.show();

			return;
		}
		// Shown before any worker starts so the threads' callbacks always have a dialog to
		// dismiss.
		waitDialog = new ProgressDialog(this);
		waitDialog.setMessage(getString(R.string.msg_load_stats) + "...");
		waitDialog.setIndeterminate(true);
		waitDialog.show();

		// Only a gang matching Constants.GANG_INFO with a null or empty list is fetched; any other
		// gang shows whatever lists it carried in.
		if (gang.getId() == Constants.GANG_INFO.getId() &&
				(gang.getPropertiesList() == null || gang.getPropertiesList().isEmpty())) {
			// Incremented on the UI thread before the thread starts, so a fast callback cannot
			// drive the counter below the real pending count.
			actions++;
			Thread t = new Thread() {

				public void run() {
					loadProperties();
					if (!avoidUIUpdation)
						handler.post(addPropertiesViews);
				}
			};
			t.start();
		}
		else
			createPropertiesView(false);

		if (gang.getId() == Constants.GANG_INFO.getId() &&
				(gang.getWeaponsList() == null || gang.getWeaponsList().isEmpty())) {
			actions++;
			Thread t = new Thread() {

				public void run() {
					loadWeapons();
					if (!avoidUIUpdation)
						handler.post(addWeaponsViews);
				}
			};
			t.start();
		}
		else
			createWeaponsView(false);

		// Covers the case where neither list needed a fetch, so no callback will dismiss the
		// dialog.
		if (actions == 0)
			waitDialog.dismiss();

	}

	private void prepareGameScreen() {
		if (gang == null)
			return;
		TextView txt = (TextView) findViewById(R.id.txtGangName);
		txt.setTypeface(Constants.Typefaces.BOLD);
		txt.setText(gang.getName());

		txt = (TextView) findViewById(R.id.lblLevel);
		txt.setTypeface(Constants.Typefaces.REGULAR);

		txt = (TextView) findViewById(R.id.txtLevel);
		txt.setTypeface(Constants.Typefaces.BOLD);
		txt.setText(gang.getLevel() + "");

		txt = (TextView) findViewById(R.id.lblJobsHeading);
		txt.setTypeface(Constants.Typefaces.BOLD);

		txt = (TextView) findViewById(R.id.lblFightsHeading);
		txt.setTypeface(Constants.Typefaces.BOLD);

		txt = (TextView) findViewById(R.id.lblExpPointsHeading);
		txt.setTypeface(Constants.Typefaces.BOLD);

		txt = (TextView) findViewById(R.id.lblMiscHeading);
		txt.setTypeface(Constants.Typefaces.BOLD);

		txt = (TextView) findViewById(R.id.lblFCHeading);
		txt.setTypeface(Constants.Typefaces.BOLD);

		txt = (TextView) findViewById(R.id.lblPropertiesHeading);
		txt.setTypeface(Constants.Typefaces.BOLD);

		txt = (TextView) findViewById(R.id.lblWeaponsHeading);
		txt.setTypeface(Constants.Typefaces.BOLD);

		txt = (TextView) findViewById(R.id.lblJobs);
		txt.setTypeface(Constants.Typefaces.REGULAR);

		txt = (TextView) findViewById(R.id.lblWon);
		txt.setTypeface(Constants.Typefaces.REGULAR);

		txt = (TextView) findViewById(R.id.lblLost);
		txt.setTypeface(Constants.Typefaces.REGULAR);

		txt = (TextView) findViewById(R.id.lblLevelExp);
		txt.setTypeface(Constants.Typefaces.REGULAR);

		txt = (TextView) findViewById(R.id.lblTotalExp);
		txt.setTypeface(Constants.Typefaces.REGULAR);

		txt = (TextView) findViewById(R.id.lblKillCount);
		txt.setTypeface(Constants.Typefaces.REGULAR);

		txt = (TextView) findViewById(R.id.lblDeathCount);
		txt.setTypeface(Constants.Typefaces.REGULAR);

		txt = (TextView) findViewById(R.id.lblBountyKills);
		txt.setTypeface(Constants.Typefaces.REGULAR);

		txt = (TextView) findViewById(R.id.lblGangSize);
		txt.setTypeface(Constants.Typefaces.REGULAR);

		txt = (TextView) findViewById(R.id.lblFriendCode);
		txt.setTypeface(Constants.Typefaces.REGULAR);

		txt = (TextView) findViewById(R.id.txtJobs);
		txt.setTypeface(Constants.Typefaces.BOLD);
		txt.setText(gang.getNumberOfJobs() + "");

		txt = (TextView) findViewById(R.id.txtWon);
		txt.setTypeface(Constants.Typefaces.BOLD);
		txt.setText(gang.getFightsWon() + "");

		txt = (TextView) findViewById(R.id.txtLost);
		txt.setTypeface(Constants.Typefaces.BOLD);
		txt.setText(gang.getFightsLost() + "");

		txt = (TextView) findViewById(R.id.txtKillCount);
		txt.setTypeface(Constants.Typefaces.BOLD);
		txt.setText(gang.getKillCount() + "");

		txt = (TextView) findViewById(R.id.txtDeathCount);
		txt.setTypeface(Constants.Typefaces.BOLD);
		txt.setText(gang.getDeathCount() + "");

		txt = (TextView) findViewById(R.id.txtBountyKills);
		txt.setTypeface(Constants.Typefaces.BOLD);
		txt.setText(gang.getBountykills() + "");

		txt = (TextView) findViewById(R.id.txtGangSize);
		txt.setTypeface(Constants.Typefaces.BOLD);
		txt.setText(gang.getGangSize() + "");

		txt = (TextView) findViewById(R.id.txtLevelExp);
		txt.setTypeface(Constants.Typefaces.BOLD);
		// Shown as current over maximum, for example 40/100.
		txt.setText(gang.getLevelExperience() + "/" + gang.getLevelMaxExperience());

		txt = (TextView) findViewById(R.id.txtTotalExp);
		txt.setTypeface(Constants.Typefaces.BOLD);
		txt.setText(gang.getExperiencePoints() + "");

		txt = (TextView) findViewById(R.id.txtFriendCode);
		txt.setTypeface(Constants.Typefaces.BOLD);
		txt.setText(gang.getFriendCode() + "");

		// Own-gang sections are shown only when viewing the player's gang
		int value = View.GONE;

		// The own-gang sections default to GONE and become visible only for a matching id.
		if (gang.getId() == Constants.GANG_INFO.getId())
			value = View.VISIBLE;

		findViewById(R.id.GangDialog_ButtonsPanel).setVisibility(value);
		findViewById(R.id.lblExpPointsHeading).setVisibility(value);
		findViewById(R.id.lblFCHeading).setVisibility(value);
		findViewById(R.id.LevelExp).setVisibility(value);
		findViewById(R.id.TotalExp).setVisibility(value);
		findViewById(R.id.FriendCode).setVisibility(value);
		// The upgrade button additionally needs at least one skill point; otherwise it stays
		// hidden.
		if (value == View.VISIBLE && gang.getSkillPoints() > 0)
			findViewById(R.id.btnUpgradeSP).setVisibility(value);
		else
			findViewById(R.id.btnUpgradeSP).setVisibility(View.GONE);
	}

	private void startTimer() {
		timer = new Timer();
		// First tick runs at once, then every 1000 ms on the timer thread; view work is posted to
		// timerViewsHandler instead of done here.
		timer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				Methods.updateAllTimers();
				timerViewsHandler.post(updateTimers);
			}
		}, 0, 1000);
	}

	/**
	 * Runs on a worker thread; every failure is swallowed, leaving the gang's weapons list as it
	 * was.
	 */
	private void loadWeapons() {
		String url = "getWeaponsList.aspx?";
		url += "gangId=" + gang.getId() + "&type=1";
		String response = "";
		try {
			response = ConnectionManager.callAction(url);
		} catch (GWException e) {
		}
		// An empty response, from a failed call or an empty reply, skips parsing entirely.
		if (!response.equals("")) {
			try {
				XMLResponseParser.getWeaponsList(response);
				// After parsing, the four categories are read from Constants.WEAPONS and joined in
				// the order weapons, armor, vehicles, special; an absent category is skipped.
				List<WeaponInfo> result = new ArrayList<WeaponInfo>();
				List<WeaponInfo> temp = Constants.WEAPONS.get("weapons");
				if (temp != null)
					result.addAll(temp);
				temp = Constants.WEAPONS.get("armor");
				if (temp != null)
					result.addAll(temp);
				temp = Constants.WEAPONS.get("vehicles");
				if (temp != null)
					result.addAll(temp);
				temp = Constants.WEAPONS.get("special");
				if (temp != null)
					result.addAll(temp);
				gang.setWeaponsList(result);
			} catch (GWException e) {
			}
		}
	}

	/**
	 * Runs on a worker thread; on any failure the properties list stays untouched.
	 */
	private void loadProperties() {
		String url = "getPropertyInfo.aspx?";
		url += "gangId=" + gang.getId();
		String response = "";
		try {
			response = ConnectionManager.callAction(url);
		} catch (GWException e) {
		}
		if (!response.equals("")) {
			try {
				XMLResponseParser.getPropertiesList(response);
				// The gang is given the shared Constants.PROPERTIES list reference after parsing.
				gang.setPropertiesList(Constants.PROPERTIES);
			} catch (GWException e) {
			}
		}
	}

	/**
	 * The argument is true only from the fetch callback, the only path that incremented actions.
	 */
	private void createWeaponsView(boolean loadedFromThread) {
		if (gang.getWeaponsList() != null) {
			List<WeaponInfo> allWeapons = new ArrayList<WeaponInfo>();
			// Only items with a count above zero get a cell.
			for (int w = 0; w < gang.getWeaponsList().size(); w++) {
				if (gang.getWeaponsList().get(w).getCount() > 0)
					allWeapons.add(gang.getWeaponsList().get(w));
			}
			// With nothing to show, no row is added, but the counter and dialog are still settled.
			if (allWeapons.size() == 0) {
				if (loadedFromThread)
					actions--;
				if (actions == 0)
					waitDialog.dismiss();
				return;
			}

			LinearLayout row = new LinearLayout(this);
			row.setPadding(20, 0, 0, 0);
			// The index is 1-based so i % 5 == 0 closes each row of five. Example: 12 weapons
			// closes rows at 5 and 10, and the last 2 are added after the loop.
			for (int i = 1; i <= allWeapons.size(); i++) {
				RelativeLayout panel = new RelativeLayout(this);
				ImageView imgView = new ImageView(this);
				imgView.setId(imgView.getId() + 500);
				imgView.setBackgroundResource(R.drawable.loading_weapons);
				panel.addView(imgView, new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT));
				// The count badge sits at the panel's bottom-right and appears only for the
				// matching gang.
				if (gang.getId() == Constants.GANG_INFO.getId()) {
					TextView tView = new TextView(this);
					tView.setBackgroundResource(R.drawable.weapon_count_bg);
					tView.setText(allWeapons.get(i - 1).getCount() + "");
					tView.setTypeface(Constants.Typefaces.BOLD);
					tView.setTextSize(10);
					tView.setTextColor(Color.BLACK);
					tView.setGravity(Gravity.CENTER_HORIZONTAL);
					tView.setPadding(1, 0, 1, 0);
					RelativeLayout.LayoutParams params =
									new RelativeLayout.LayoutParams(
													android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
													android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					panel.addView(tView, params);
				}
				// Each cell is fixed at 84 by 64 pixels.
				row.addView(panel, new LinearLayout.LayoutParams(84, 64));
				weaponURLs.add(allWeapons.get(i - 1).getImageUrl());
				weaponViews.add(imgView);
				if (i % 5 == 0) {
					((LinearLayout) findViewById(R.id.Section_Weapons)).addView(row,
									new LinearLayout.LayoutParams(
													LinearLayout.LayoutParams.WRAP_CONTENT,
													LinearLayout.LayoutParams.WRAP_CONTENT));
					// When the last item fills a row exactly, row becomes null so no empty row is
					// appended after the loop.
					if (i < allWeapons.size()) {
						row = new LinearLayout(this);
						row.setPadding(20, 0, 0, 0);
					}
					else
						row = null;
				}
			}

			if (row != null)
				((LinearLayout) findViewById(R.id.Section_Weapons)).addView(row,
								new LinearLayout.LayoutParams(
												LinearLayout.LayoutParams.WRAP_CONTENT,
												LinearLayout.LayoutParams.WRAP_CONTENT));
			// Bookkeeping happens after the views are in place, so the dialog closes only once the
			// grid exists.
			if (loadedFromThread)
				actions--;
			if (actions == 0)
				waitDialog.dismiss();

			// Images load one by one off the UI thread; a failed load leaves the placeholder
			// background in that cell.
			Thread t = new Thread() {

				public void run() {
					for (int i = 0; i < weaponURLs.size(); i++) {
						String url = weaponURLs.get(i);
						try {
							Drawable image = ImageLoader.load(url);
							// displayImage posts setting the drawable to the UI thread, then
							// asks the parent to redraw with postInvalidate.
							displayImage(image, weaponViews.get(i),
											(LinearLayout) findViewById(R.id.Section_Weapons));
						} catch (GWException e) {
							/** Do nothing, image will not be loaded **/}
					}
				}
			};
			t.start();
		}
		else {
			if (loadedFromThread)
				actions--;
			if (actions == 0)
				waitDialog.dismiss();
		}
	}

	/**
	 * Mirrors createWeaponsView, but with rows of four cells and different padding.
	 */
	private void createPropertiesView(boolean loadedFromThread) {
		if (gang.getPropertiesList() != null) {
			List<PropertyInfo> allProperties = new ArrayList<PropertyInfo>();
			for (int w = 0; w < gang.getPropertiesList().size(); w++) {
				if (gang.getPropertiesList().get(w).getCount() > 0)
					allProperties.add(gang.getPropertiesList().get(w));
			}
			if (allProperties.size() == 0) {
				if (loadedFromThread)
					actions--;
				if (actions == 0)
					waitDialog.dismiss();
				return;
			}

			LinearLayout row = new LinearLayout(this);
			row.setPadding(30, 0, 0, 3);
			// Example: 9 properties closes rows at 4 and 8, and the remaining 1 goes in the row
			// added after the loop.
			for (int i = 1; i <= allProperties.size(); i++) {
				RelativeLayout panel = new RelativeLayout(this);
				ImageView imgView = new ImageView(this);
				imgView.setId(imgView.getId() + 600);
				imgView.setBackgroundResource(R.drawable.loading_properties);
				panel.addView(imgView, new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT));
				if (gang.getId() == Constants.GANG_INFO.getId()) {
					TextView tView = new TextView(this);
					tView.setBackgroundResource(R.drawable.weapon_count_bg);
					tView.setText(allProperties.get(i - 1).getCount() + "");
					tView.setTypeface(Constants.Typefaces.BOLD);
					tView.setTextSize(10);
					tView.setTextColor(Color.BLACK);
					tView.setGravity(Gravity.CENTER_HORIZONTAL);
					tView.setPadding(1, 0, 1, 0);
					RelativeLayout.LayoutParams params =
									new RelativeLayout.LayoutParams(
													android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
													android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					panel.addView(tView, params);
				}
				propertyURLs.add(allProperties.get(i - 1).getImageUrl());
				propertyViews.add(imgView);
				// Each cell is 91 by 64 pixels with a 5-pixel right margin.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(91, 64);
				params.setMargins(0, 0, 5, 0);
				row.addView(panel, params);
				if (i % 4 == 0) {
					((LinearLayout) findViewById(R.id.Section_Properties)).addView(row,
									new LinearLayout.LayoutParams(
													LinearLayout.LayoutParams.WRAP_CONTENT,
													LinearLayout.LayoutParams.WRAP_CONTENT));
					if (i < allProperties.size()) {
						row = new LinearLayout(this);
						row.setPadding(30, 0, 0, 3);
					}
					else
						row = null;
				}
			}

			if (row != null)
				((LinearLayout) findViewById(R.id.Section_Properties)).addView(row,
								new LinearLayout.LayoutParams(
												LinearLayout.LayoutParams.WRAP_CONTENT,
												LinearLayout.LayoutParams.WRAP_CONTENT));
			// Decremented only for the callback path, matching the increment in loadUserStats.
			if (loadedFromThread)
				actions--;
			if (actions == 0)
				waitDialog.dismiss();

			// Reads propertyURLs and propertyViews by the same index, so both must have been
			// appended together above.
			Thread t = new Thread() {

				public void run() {
					for (int i = 0; i < propertyURLs.size(); i++) {
						String url = propertyURLs.get(i);
						try {
							Drawable image = ImageLoader.load(url);
							displayImage(image, propertyViews.get(i),
											(LinearLayout) findViewById(R.id.Section_Properties));
						} catch (GWException e) {
							/** Do nothing, image will not be loaded **/}
					}
				}
			};
			t.start();
		}
		else {
			if (loadedFromThread)
				actions--;
			if (actions == 0)
				waitDialog.dismiss();
		}
	}

	/**
	 * Callable from worker threads; a null drawable or view is ignored, and everything else is
	 * posted to the UI thread.
	 */
	private void displayImage(final Drawable i, final ImageView iv, final LinearLayout parent) {
		if (i == null || iv == null) {
			return;
		}
		handler.post(new Runnable() {

			public void run() {
				try {
					// A failure while setting the background is swallowed, and the redraw calls
					// below still run.
					iv.setBackgroundDrawable(i);
				} catch (Exception e) {
				}
				iv.forceLayout();
				parent.postInvalidate();
				parent.refreshDrawableState();
			}
		});
	}

	/**
	 * Posted by the weapons fetch thread, so the grid is built on the UI thread with the counter
	 * decrement enabled.
	 */
	final Runnable addWeaponsViews = new Runnable() {

		public void run() {
			createWeaponsView(true);
		}
	};

	/**
	 * Same as addWeaponsViews, for the properties fetch thread.
	 */
	final Runnable addPropertiesViews = new Runnable() {

		public void run() {
			createPropertiesView(true);
		}
	};

	/**
	 * Runs on the UI thread after each timer tick; exceptions are swallowed so a failed refresh
	 * cannot crash the screen.
	 */
	final Runnable updateTimers = new Runnable() {

		public void run() {
			try {
				Methods.updateTimelyStats();
			}
			catch (Exception e) {
			}
		}
	};

	/**
	 * Posted through resetHandler once the reset request has finished.
	 */
	final Runnable updateUI = new Runnable() {

		public void run() {
			updateUI();
		}
	};

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnClose:
				// Closing returns RESULT_OK with resetAccount false.
				endActivity(false);
				break;
			case R.id.btnResetAccount:
				// The reset runs only from the positive button; Cancel just closes the dialog.
				AlertDialog.Builder resetDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title)
								).setMessage(getString(R.string.msg_reset_account_confirmation)
								).setPositiveButton(getString(R.string.txt_reset),
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog, int which) {
										prepareAndResetAccount();
									}
								}).setNegativeButton(getString(R.string.txt_cancel), null);
				resetDialog.show();
				break;
			case R.id.btnUpgradeSP:
				// The result is set and the activity finished before UpgradeSP is launched.
				endActivity(false);
				startActivity(new Intent(this, UpgradeSP.class));
				break;
		}
	}

	/**
	 * The caller reads the boolean resetAccount extra to tell a completed reset from a plain
	 * close, since the result code is always RESULT_OK.
	 */
	private void endActivity(boolean resetAccount) {
		Intent data = new Intent();
		data.putExtra("resetAccount", resetAccount);
		setResult(RESULT_OK, data);
		finish();
	}

	private void prepareAndResetAccount() {

		waitDialog = new ProgressDialog(this);
		waitDialog.setMessage(getString(R.string.msg_reset_account) + "...");
		waitDialog.setIndeterminate(true);
		waitDialog.show();

		// The request runs off the UI thread; its outcome reaches updateUI only if the back key
		// has not been pressed.
		Thread t = new Thread() {

			public void run() {
				resetAccount();
				if (!avoidUIUpdation)
					resetHandler.post(updateUI);
			}
		};
		t.start();
	}

	private void resetAccount() {
		String url = "resetAccount.aspx?";
		// The account is identified by the device IMEI held in Constants.
		url += "imeiNumber=" + Constants.deviceIMEI;
		String response = "";
		try {
			response = ConnectionManager.callAction(url);
		} catch (GWException e) {
		}

		if (!response.equals("")) {
			try {
				// The parser's message is kept for updateUI; a parse failure leaves responseMsg
				// empty.
				responseMsg = XMLResponseParser.resetAccountResult(response);
			} catch (GWException e) {
			}
		}
	}

	private void updateUI() {
		if (waitDialog != null)
			waitDialog.dismiss();
		// Only the exact reply success ends the activity with resetAccount true; any other reply
		// keeps the screen open.
		if (responseMsg.equals("success"))
			endActivity(true);
		else {
			// An empty message falls back to the generic failure text, and a non-empty one is
			// shown as the server sent it.
			if (responseMsg.equals(""))
				responseMsg = getString(R.string.msg_reset_account_failed);
			AlertDialog.Builder dialog = new AlertDialog.Builder(this).setTitle(

									getString(R.string.dialog_title)
									).setMessage(responseMsg
									).setPositiveButton(getString(R.string.txt_ok), null);
			dialog.show();
		}
		// Cleared so a second reset attempt does not reuse this reply.
		responseMsg = "";
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The flags are set before finish so the timer stops and pending workers skip their UI
		// posts; the key is still passed to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			timer.cancel();
			timer = null;
			isStopped = true;
			avoidUIUpdation = true;
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		// The null check covers a timer already cancelled by the back key.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		isPaused = true;
		super.onPause();
	}

	@Override
	public void onResume() {
		// The flag prevents a second timer on first launch, since onResume follows onCreate, which
		// already started one.
		if (isPaused) {
			startTimer();
			isPaused = false;
		}
		super.onResume();

	}

	@Override
	public void onStop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// Marks the timer as cancelled so onRestart knows to recreate it.
		isStopped = true;
		super.onStop();
	}

	@Override
	public void onRestart() {
		// Clearing isPaused matters for the sequence pause, stop, restart, resume: onRestart
		// starts the timer, and onResume then sees false and does not start a second one.
		if (isStopped) {
			startTimer();
			isPaused = false;
		}
		super.onRestart();
	}

}
