/*
 * Shows a text field filled in from the "oldName" extra. The ok button returns action 1 with the
 * field's text as newName; any other click returns action 2.
 */
package com.melviren.gangwars.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.melviren.gangwars.lite.R;

/**
 * Asks for the gang's new name. Godfather reads the result of request 1701: "action" 1 with
 * "newName" to rename, 2 to cancel.
 */
public class GangNameDialog extends Activity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gangname_dialog);

		((EditText) findViewById(R.id.editGangName)).setText(getIntent().getStringExtra("oldName"));
		findViewById(R.id.btnOk).setOnClickListener(this);
		findViewById(R.id.btnCancel).setOnClickListener(this);
	}

	public void onClick(View v) {
		Intent result = new Intent();
		if (v.getId() == R.id.btnOk) {
			result.putExtra("action", 1);
			result.putExtra("newName", ((EditText) findViewById(R.id.editGangName)).getText().toString());
		} else {
			result.putExtra("action", 2);
		}
		// Both paths report RESULT_OK, so a caller can tell rename from cancel only by the
		// "action" extra.
		setResult(RESULT_OK, result);
		finish();
	}
}
