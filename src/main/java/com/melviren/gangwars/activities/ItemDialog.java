/*
 * Shows a dialog-like screen for one game item, takes a quantity and returns the chosen action to
 * the calling screen through setResult. onCreate reads the item fields from the launching intent's
 * extras and picks one of two layouts: a fixed count and total cost when page is "jobs", otherwise
 * a count spinner preset from saved user data. onClick reads the count, maps the pressed button to
 * an action code, then calls setSpinnerItemSize, whose showMessage flag decides whether the dialog
 * closes. The static isInitialized flag is set on creation and cleared before finish in onClick
 * and on the back key, while onPause and onResume share isPaused.
 */
package com.melviren.gangwars.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.melviren.gangwars.UI.UIManager;
import com.melviren.gangwars.lite.R;
import com.melviren.gangwars.preferences.Constants;
import com.melviren.gangwars.preferences.Settings;
import com.melviren.roleplayinggame.dao.UserData;
import com.melviren.roleplayinggame.utils.CoreConstants;

public class ItemDialog extends Activity implements View.OnClickListener {
	private String name, builtOn, upkeep, page;
	private long itemId;
	private int typeId;
	private TextView txtcount;
	private TextView txtcost;
	private boolean showMessage;
	private boolean isPaused = false;
	/**
	 * Static, so it is shared by every instance; an instance created while it is set finishes at
	 * once.
	 */
	public static boolean isInitialized = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// finish() does not return, so the rest of onCreate still runs after it.
		if(isInitialized) finish();
		isInitialized = true;
		setContentView(UIManager.getUserInterface().getItemDialogScreen());

		// page must be present in the extras, since equals is called on it below.
		Bundle extras = getIntent().getExtras();

		name = extras.getString("itemName");
		itemId = extras.getLong("itemId");
		typeId = extras.getInt("typeId");
		builtOn = extras.getString("builtOn");
		upkeep = extras.getString("upkeep");
		page = extras.getString("page");
		
		if (page.equals("jobs")) {
			LinearLayout l2 = (LinearLayout) findViewById(R.id.LinearLayout01);
			l2.setVisibility(View.GONE);
			LinearLayout l = (LinearLayout) findViewById(R.id.ForJobLayout);
			l.setVisibility(View.VISIBLE);
			int count = extras.getInt("reqCount");
			double amount = extras.getDouble("BuyingAmount");
			// The cast truncates the total, e.g. BuyingAmount 2.5 with reqCount 3 gives 7.5 and
			// shows "$7".
			amount = amount * count;
			int buyingAmount = (int) amount;

			txtcount = (TextView) findViewById(R.id.txtcount);
			txtcost = (TextView) findViewById(R.id.txtCost);
			txtcount.setText(String.valueOf(count));
			txtcost.setText("$" + buyingAmount);
		} else {
			LinearLayout l2 = (LinearLayout) findViewById(R.id.LinearLayout01);
			l2.setVisibility(View.VISIBLE);
			LinearLayout l = (LinearLayout) findViewById(R.id.ForJobLayout);
			l.setVisibility(View.GONE);

			// Restores the spinner position stored by onClick, so the last chosen quantity is
			// preselected.
			int lastSelectedPosition = UserData.getLastSelectedCount(this, "md_userdata");
			Spinner spnItemsCount = (Spinner) findViewById(R.id.spnItemsCount);
			spnItemsCount.setSelection(lastSelectedPosition);
			
			boolean isActive = extras.getBoolean("isActive");
			if (!isActive) {
				ImageView btnBuy = (ImageView) findViewById(R.id.btnBuy);
				btnBuy.setEnabled(false);
				// setAlpha takes 0 to 255, so 100 dims the disabled buy button.
				btnBuy.setAlpha(100);
			}
		}

		TextView txtWeaponName = (TextView) findViewById(R.id.txtWeaponName);
		txtWeaponName.setTypeface(CoreConstants.Typefaces.BOLD);
		txtWeaponName.setTextSize(16.67F);
		txtWeaponName.setText(name);

		TextView lblBuiltOn = (TextView) findViewById(R.id.lblBuiltOn);
		lblBuiltOn.setTypeface(CoreConstants.Typefaces.REGULAR);
		TextView txtBuiltOn = (TextView) findViewById(R.id.txtBuiltOn);
		txtBuiltOn.setTypeface(CoreConstants.Typefaces.REGULAR);
		
		// builtOn wins over upkeep; when both are null or empty the extra info row is hidden.
		if (builtOn != null && !builtOn.equals("")) {
			lblBuiltOn.setText(getString(R.string.txt_built_on) + ":");
			txtBuiltOn.setText(builtOn);
			
			findViewById(R.id.ExtraInfo).setVisibility(View.VISIBLE);
		} else {
			if (upkeep != null && !upkeep.equals("")) {
				lblBuiltOn.setText(getString(R.string.txt_upkeep) + ":");
				txtBuiltOn.setText(upkeep);
				
				findViewById(R.id.ExtraInfo).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.ExtraInfo).setVisibility(View.GONE);
			}
		}

		Drawable image = Constants.ITEM_IMAGE;
		ImageView imgWeapon = (ImageView) findViewById(R.id.imgWeapon);
		imgWeapon.setBackgroundDrawable(image);
		// ITEM_IMAGE is a static handoff from the calling screen, cleared here so a later dialog
		// does not show the same image.
		Constants.ITEM_IMAGE = null;
		findViewById(R.id.btnBuy).setOnClickListener(this);
		findViewById(R.id.btnSell).setOnClickListener(this);
		findViewById(R.id.btnClose).setOnClickListener(this);
		findViewById(R.id.btnBuyFromJob).setOnClickListener(this);

	}

	public void onClick(View v) {
		Intent data = new Intent();
		int count = 0;
		if (page.equals("jobs")) {
			// On the jobs page the count is the required count written into txtcount by onCreate.
			count = Integer.parseInt(txtcount.getText().toString());
		} else {
			count = Integer.parseInt(((Spinner) findViewById(R.id.spnItemsCount)).getSelectedItem().toString());
			
			// The position is saved on every button, Close included.
			int selectedPosition = ((Spinner) findViewById(R.id.spnItemsCount)).getSelectedItemPosition();
			UserData.saveLastSelectedCount(this, "md_userdata", selectedPosition);
		}
		// Action codes returned: 0 for close, 1 for either buy button, 2 for sell.
		switch (v.getId()) {
		case R.id.btnClose:
			data.putExtra("count", count);
			data.putExtra("action", 0);
			break;
		case R.id.btnBuy:
			data.putExtra("count", count);
			data.putExtra("action", 1);
			break;
		case R.id.btnSell:
			data.putExtra("count", count);
			data.putExtra("action", 2);
			break;
		case R.id.btnBuyFromJob:
			data.putExtra("count", count);
			data.putExtra("action", 1);
			break;
		}
		// Recomputes showMessage from the spinner's selection, on the jobs page as well.
		setSpinnerItemSize();
		// With no limit hit the result carries count, action, itemId and typeId, and the dialog
		// closes.
		if (!showMessage) {
			data.putExtra("itemId", itemId);
			data.putExtra("typeId", typeId);
			setResult(RESULT_OK, data);
			isInitialized = false;
			finish();
		} else {
			// Over the limit, only Close finishes, with action 0; buy and sell leave the dialog
			// open behind the alert.
			if (v.getId() == R.id.btnClose) {
				data.putExtra("count", count);
				data.putExtra("action", 0);
				data.putExtra("itemId", itemId);
				data.putExtra("typeId", typeId);
				setResult(RESULT_OK, data);
				isInitialized = false;
				finish();
			}
		}

	}

	/**
	 * Sets showMessage when the spinner's count exceeds the allowed amount and then shows an alert
	 * offering a download link or cancel.
	 */
	public void setSpinnerItemSize() {
		showMessage = false;
		int value = 1;
		int count = Integer.parseInt(((Spinner) findViewById(R.id.spnItemsCount)).getSelectedItem().toString());
		int allowed = 0;
		// Lite version: more than 10 items at once asks for the full version
		if (value < 100 && count > 10) {
			allowed = 10;
			showMessage = true;
		}
		if (showMessage) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title)).setMessage(getString(R.string.msg_item_count, allowed))
					.setPositiveButton(getString(R.string.txt_download), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Any exception from starting the view intent is ignored and the
							// dialog stays as it is.
							try {
								String url = CoreConstants.MARKET_URL;
								Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
								startActivity(i);
							} catch (Exception e) {
							}
						}
					});
			builder.setNegativeButton(getString(R.string.txt_cancel), null);
			builder.show();

		}
	}

	/**
	 * Clears the flag before finishing; the key event is still passed on to super.
	 */
	public boolean onKeyDown(int keycode, KeyEvent event) {
		if (keycode == KeyEvent.KEYCODE_BACK) {
			isInitialized = false;
			finish();
		}

		return super.onKeyDown(keycode, event);
	}

	public void onPause() {
		// Records the pause so onResume runs its check only when returning, not on first start.
		isPaused = true;
		super.onPause();
	}
	/**
	 * Starts ReportErr with the package name, finishes the calling Weapons, Properties or Jobs
	 * screen through its static reference in Constants, then finishes this dialog; exceptions from
	 * the caller lookup are ignored so finish still runs.
	 */
	private void reportErr(String packageName) {
			Intent reportErrIntent = new Intent(this, ReportErr.class);
			reportErrIntent.putExtra("packageName", packageName);
			startActivity(reportErrIntent);
			try {
				
				String actName = getCallingActivity().getClassName();
				if(actName != null && actName.equals(Constants.ACTIVITIES_PKG+".Weapons")) {
					Constants.WEAPONS.finish();
				} else if(actName != null && actName.equals(Constants.ACTIVITIES_PKG+".Properties")) {
					Constants.PROPERTIES.finish();
				} else if(actName != null && actName.equals(Constants.ACTIVITIES_PKG+".Jobs")) {
					Constants.JOBS.finish();
				}
			} catch(Exception ex) {
				
			}
			
			finish();
			return ;
	}
public void onResume() {
		
			if(isPaused) {
				// A non-empty result from the settings check sends the flow to reportErr.
				String packageName = Settings.checkGameChoori(this);
				 if (packageName != null && !packageName.equals("")) {
						reportErr(packageName);
				}
				isPaused = false;
			}
			super.onResume();
			
	}
}
