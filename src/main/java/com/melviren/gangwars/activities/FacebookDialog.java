package com.melviren.gangwars.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.melviren.gangwars.lite.R;

/**
 * Stand-in for the Facebook sharing that the game names: no Facebook sign-in or feed is
 * rebuilt here. It shows the message it is given and shares nothing.
 */
public class FacebookDialog extends Activity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facebook_dialog);

		// The sign-in part of the layout is hidden. The button shows the message text, and tapping
		// it only closes the screen.
		findViewById(R.id.Login_Layout).setVisibility(View.GONE);
		Button feedButton = (Button) findViewById(R.id.feedButton);
		feedButton.setText(getIntent().getStringExtra("message"));
		feedButton.setOnClickListener(this);
	}

	/**
	 * This finishes without setResult, so the caller gets RESULT_CANCELED.
	 */
	public void onClick(View v) {
		finish();
	}
}
