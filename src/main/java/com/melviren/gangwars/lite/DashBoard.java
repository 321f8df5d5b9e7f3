/*
 * Runs the game's home screen, which shows the gang's cash, level progress, energy, health,
 * stamina, gang size and name from the shared Constants.GANG_INFO, and sends each menu button to
 * another activity. onCreate sets the layout, fonts and box sizes, fills in the values, then
 * starts a one-second Timer. Each tick calls Methods.updateAllTimers on the timer thread and posts
 * updateTimers to the UI thread, which refreshes the countdown texts and the current stats. Pause,
 * stop, the back and home keys, the account-reset quit and the help page cancel the timer.
 * onResume and onRestart rebuild it and reload the data when their flag shows it was cancelled.
 */
package com.melviren.gangwars.lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melviren.gangwars.lite.UI.UIManager;
import com.melviren.gangwars.lite.utils.Constants;
import com.melviren.gangwars.lite.utils.Methods;
import com.melviren.gangwars.lite.utils.Settings;

import java.util.Timer;
import java.util.TimerTask;

public class DashBoard extends Activity implements View.OnClickListener
{
	// Progress bar for user level
	private ProgressBar progressBar;

	/**
	 * Countdown views looked up once in onCreate and reused by updateCounters on every tick.
	 */
	private TextView txtCashTime, txtEnergyTime, txtHealthTime, txtStaminaTime;

	/**
	 * Non-null only while a task is scheduled. A cancelled java.util.Timer cannot be scheduled
	 * again, so startTimer always creates a new one.
	 */
	private Timer timer = null;

	/**
	 * Built on the thread that creates the activity, the UI thread, so runnables posted from the
	 * Timer thread run where views may be changed.
	 */
	private final Handler timerViewsHandler = new Handler();

	/**
	 * isPaused is set by onPause and lets onResume restart the timer; isStopped is set by onStop
	 * and the quit paths and lets onRestart restart it.
	 */
	private boolean isPaused = false, isStopped = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The content view comes from UIManager as a built view rather than a layout resource id.
		this.setContentView(UIManager.getUserInterface().getHomeScreen());

		this.findViewById(R.id.BG_Screen_Home).setLayoutParams(Constants.SCREEN_RESOLUTION);

		prepareGameScreen();

		// display timers
		txtCashTime = (TextView) this.findViewById(R.id.txtCashTime);
		txtEnergyTime = (TextView) this.findViewById(R.id.txtEnergyTime);
		txtHealthTime = (TextView) this.findViewById(R.id.txtHealthTime);
		txtStaminaTime = (TextView) this.findViewById(R.id.txtStaminaTime);

		loadAndDisplayUserData();

		// Called once before startTimer, so its work on GANG_INFO is done before the first tick's
		// updateAllTimers.
		Methods.updateStatsAndTimers(Constants.GANG_INFO);

		startTimer();

		setClickListeners();
	}

	private void prepareGameScreen()
	{
		((TextView) this.findViewById(R.id.txtCash)).setTypeface(Constants.Typefaces.BOLD);
		((TextView) this.findViewById(R.id.txtCashTime)).setTypeface(Constants.Typefaces.REGULAR);

		((TextView) this.findViewById(R.id.labelExperience)).setTypeface(Constants.Typefaces.REGULAR);
		((TextView) this.findViewById(R.id.labelLevel)).setTypeface(Constants.Typefaces.REGULAR);
		((TextView) this.findViewById(R.id.txtLevel)).setTypeface(Constants.Typefaces.BOLD);

		((TextView) this.findViewById(R.id.txtCurrentEnergy)).setTypeface(Constants.Typefaces.BOLD);
		((TextView) this.findViewById(R.id.txtCurrentHealth)).setTypeface(Constants.Typefaces.BOLD);
		((TextView) this.findViewById(R.id.txtCurrentStamina)).setTypeface(Constants.Typefaces.BOLD);

		((TextView) this.findViewById(R.id.txtGangSize)).setTypeface(Constants.Typefaces.BOLD);
		((TextView) this.findViewById(R.id.txtMaxEnergy)).setTypeface(Constants.Typefaces.BOLD);
		((TextView) this.findViewById(R.id.txtMaxHealth)).setTypeface(Constants.Typefaces.BOLD);
		((TextView) this.findViewById(R.id.txtMaxStamina)).setTypeface(Constants.Typefaces.BOLD);

		((TextView) this.findViewById(R.id.txtEnergyTime)).setTypeface(Constants.Typefaces.REGULAR);
		((TextView) this.findViewById(R.id.txtHealthTime)).setTypeface(Constants.Typefaces.REGULAR);
		((TextView) this.findViewById(R.id.txtStaminaTime)).setTypeface(Constants.Typefaces.REGULAR);

		((TextView) this.findViewById(R.id.labelGang)).setTypeface(Constants.Typefaces.REGULAR);
		((TextView) this.findViewById(R.id.txtGangName)).setTypeface(Constants.Typefaces.BOLD);

		// Each stat box gets a quarter of the width, and GangBox gets what is left over after
		// integer division, so the four boxes fill the row exactly: with WIDTH 1079, three boxes
		// of 269 take 807 and GangBox gets 272. The height of 38 is in pixels.
		this.findViewById(R.id.EnergyBox).setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH / 4, 38));
		this.findViewById(R.id.HealthBox).setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH / 4, 38));
		this.findViewById(R.id.StaminaBox).setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH / 4, 38));
		this.findViewById(R.id.GangBox).setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH - (Settings.ScreenSize.WIDTH / 4 * 3), 38));

	}

	/**
	 * Copies every displayed field from GANG_INFO into the views. It runs from onCreate and again
	 * when the timer restarts, so changes made on other screens show on return.
	 */
	private void loadAndDisplayUserData()
	{

		// display gang cash
		String cash = Methods.getFormattedCash(Constants.GANG_INFO.getCashInHand());
		((TextView) this.findViewById(R.id.txtCash)).setText(cash);

		// display "0" first
		((TextView) this.findViewById(R.id.txtLevel)).setText("0");

		// Energy, health, stamina and gang size initial values
		((TextView) this.findViewById(R.id.txtCurrentEnergy)).setText(Constants.GANG_INFO.getCurrentEnergy() + "");
		((TextView) this.findViewById(R.id.txtMaxEnergy)).setText("/" + Constants.GANG_INFO.getMaxEnergy());

		((TextView) this.findViewById(R.id.txtCurrentHealth)).setText(Constants.GANG_INFO.getCurrentHealth() + "");
		((TextView) this.findViewById(R.id.txtMaxHealth)).setText("/" + Constants.GANG_INFO.getMaxHealth());

		((TextView) this.findViewById(R.id.txtCurrentStamina)).setText(Constants.GANG_INFO.getCurrentStamina() + "");
		((TextView) this.findViewById(R.id.txtMaxStamina)).setText("/" + Constants.GANG_INFO.getMaxStamina());

		((TextView) this.findViewById(R.id.txtGangSize)).setText(Constants.GANG_INFO.getGangSize() + "");
		((TextView) this.findViewById(R.id.txtGangName)).setText(Constants.GANG_INFO.getName());

		// display level
		((TextView) this.findViewById(R.id.txtLevel)).setText(Constants.GANG_INFO.getLevel() + "");

		// The bar spans the experience needed for the current level: with a max of 500 and
		// experience of 120, it is 24% full.
		progressBar = (ProgressBar) this.findViewById(R.id.levelProgress);
		progressBar.setMax(Constants.GANG_INFO.getLevelMaxExperience());
		progressBar.setProgress(Constants.GANG_INFO.getLevelExperience());
	}

	/**
	 * Every button here reports to onClick; a new button needs both a line here and a branch
	 * there.
	 */
	private void setClickListeners()
	{
		this.findViewById(R.id.btnJobs).setOnClickListener(this);
		this.findViewById(R.id.btnWeapons).setOnClickListener(this);
		this.findViewById(R.id.btnMyGang).setOnClickListener(this);
		this.findViewById(R.id.btnDoctor).setOnClickListener(this);
		this.findViewById(R.id.btnMyStats).setOnClickListener(this);
		this.findViewById(R.id.btnProperties).setOnClickListener(this);
		this.findViewById(R.id.btnFight).setOnClickListener(this);
		this.findViewById(R.id.btnHitlist).setOnClickListener(this);
		this.findViewById(R.id.btnBank).setOnClickListener(this);
		this.findViewById(R.id.btnGodfather).setOnClickListener(this);
		this.findViewById(R.id.btnRecruit).setOnClickListener(this);
		this.findViewById(R.id.btnNews).setOnClickListener(this);
		this.findViewById(R.id.btnInvitations).setOnClickListener(this);
		this.findViewById(R.id.btnOptions).setOnClickListener(this);
		this.findViewById(R.id.btnHelp).setOnClickListener(this);
	}

	/**
	 * A delay of 0 and a period of 1000 ms make the first run immediate and later runs once a
	 * second. Fixed-rate scheduling runs missed ticks back to back to catch up after a delay.
	 */
	private void startTimer()
	{
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run()
			{
				Methods.updateAllTimers();

				// Views may only be touched on the UI thread, so the view refresh is handed to the
				// handler instead of running here.
				timerViewsHandler.post(updateTimers);
			}
		}, 0, 1000);
	}

	private void updateCounters()
	{
		// Expects at least four strings, in the order cash, energy, health, stamina; a shorter
		// array throws ArrayIndexOutOfBoundsException.
		String[] values = Methods.updateCounters();

		txtCashTime.setText(values[0]);
		txtEnergyTime.setText(values[1]);
		txtHealthTime.setText(values[2]);
		txtStaminaTime.setText(values[3]);
	}

	private void updateTimelyStats()
	{

		// Only the current values change per tick; the maximum texts stay as
		// loadAndDisplayUserData set them.
		int[] values = Methods.updateTimelyStats();

		((TextView) this.findViewById(R.id.txtCurrentEnergy)).setText(values[0] + "");
		((TextView) this.findViewById(R.id.txtCurrentHealth)).setText(values[1] + "");
		((TextView) this.findViewById(R.id.txtCurrentStamina)).setText(values[2] + "");
	}

	/**
	 * Compares the clicked view's id against each button in turn; an id with no branch does
	 * nothing.
	 */
	public void onClick(View v)
	{
		if (v.getId() == R.id.btnJobs)
		{
			this.startActivity(new Intent(this, Jobs.class));
		}
		else if (v.getId() == R.id.btnWeapons)
		{
			this.startActivity(new Intent(this, Weapons.class));
		}
		else if (v.getId() == R.id.btnMyGang)
		{
			this.startActivity(new Intent(this, MyGang.class));
		}
		else if (v.getId() == R.id.btnDoctor)
		{
			this.startActivity(new Intent(this, Doctor.class));
		}
		else if (v.getId() == R.id.btnMyStats)
		{
			// The stats screen is opened for a result under request code 1901, which
			// onActivityResult matches. GANG_INFO must be a type putExtra accepts, such as
			// Serializable or Parcelable.
			Intent gangDialog = new Intent(this, GangInfoDialog.class);
			gangDialog.putExtra("gang", Constants.GANG_INFO);
			this.startActivityForResult(gangDialog, 1901);
		}
		else if (v.getId() == R.id.btnProperties)
		{
			this.startActivity(new Intent(this, Properties.class));
		}
		else if (v.getId() == R.id.btnFight)
		{
			this.startActivity(new Intent(this, Fight.class));
		}
		else if (v.getId() == R.id.btnBank)
		{
			this.startActivity(new Intent(this, Bank.class));
		}
		else if (v.getId() == R.id.btnGodfather)
		{
			this.startActivity(new Intent(this, Godfather.class));
		}
		else if (v.getId() == R.id.btnHitlist)
		{
			this.startActivity(new Intent(this, Hitlist.class));
		}
		else if (v.getId() == R.id.btnNews)
		{
			this.startActivity(new Intent(this, News.class));
		}
		else if (v.getId() == R.id.btnInvitations)
		{
			this.startActivity(new Intent(this, Invitations.class));
		}
		else if (v.getId() == R.id.btnRecruit)
		{
			this.startActivity(new Intent(this, Recruit.class));
		}
		else if (v.getId() == R.id.btnOptions)
		{
			this.startActivity(new Intent(this, Options.class));
		}
		else if (v.getId() == R.id.btnHelp)
		{
			openHelpPage();
		}
	}

	// Runnable to update the timer views
	final Runnable updateTimers = new Runnable() {
		// Runs on the UI thread once per tick: the countdown texts first, then the current stat
		// values.
		public void run()
		{
			updateCounters();
			updateTimelyStats();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Other request codes, or a cancelled result, go straight to super.
		if ((requestCode == 1901) && (resultCode == RESULT_OK))
		{
			Bundle extras = data.getExtras();
			// getBoolean returns false when the key is absent, so a result without the flag shows
			// no dialog.
			boolean resetAccount = extras.getBoolean("resetAccount");

			// quit the game if the user has reset the account
			if (resetAccount)
			{
				// The dialog's single button is the only way out it offers; choosing it stops the
				// timer and closes the dashboard.
				AlertDialog.Builder resetDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title)).setMessage(getString(R.string.msg_account_reset))
						.setPositiveButton(getString(R.string.txt_quit), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which)
							{
								timer.cancel();
								timer = null;
								isStopped = true;
								finish();
							}
						});
				resetDialog.show();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void openHelpPage()
	{

		try
		{
			// If no app handles the VIEW intent, startActivity throws ActivityNotFoundException
			// before the cancel lines run. The catch then leaves the dashboard open with its timer
			// still ticking.
			Intent browser = new Intent("android.intent.action.VIEW", Uri.parse("http://gamehelp.example/info/help.html"));
			startActivity(browser);
			timer.cancel();
			timer = null;
			isStopped = true;
			finish();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key stops the timer if one is running and finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (timer != null)
			{
				timer.cancel();
				timer = null;
			}
			isStopped = true;
			finish();
		}
		else if (keyCode == KeyEvent.KEYCODE_HOME)
		{
			timer.cancel();
			timer = null;
			isStopped = true;
			finish();
		}

		// The key event is still passed to super in every case, including after finish.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Cancels the timer so it does not tick while the screen is in the background, and marks the
	 * pause for onResume.
	 */
	public void onPause()
	{
		// stop the timer..
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}

		isPaused = true;

		super.onPause();
	}

	public void onResume()
	{
		// On first launch isPaused is false, so onResume does not start a second timer on top of
		// the one from onCreate.
		if (isPaused)
		{
			// restart the timer...
			startTimer();

			// also update the timer views...
			loadAndDisplayUserData();

			isPaused = false;
		}

		super.onResume();
	}

	/**
	 * onStop follows onPause, so the timer is usually already null here and the check skips the
	 * cancel.
	 */
	public void onStop()
	{
		// stop the timer..
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}

		isStopped = true;

		super.onStop();
	}

	@Override
	public void onRestart()
	{
		// After a stop, the order is onRestart, onStart, onResume. The timer is restarted here
		// first.
		if (isStopped)
		{
			// restart the timer...
			startTimer();

			// also update the timer views...
			loadAndDisplayUserData();

			// Clearing isPaused here stops the onResume that follows from starting a second timer.
			// For example, pause then stop then return gives exactly one new timer.
			isPaused = false;
		}

		super.onRestart();
	}
}
