// Stand-in for the game's C2DM web-page activity (not served by any registry): it opens the page
// whose address is its intent's data in a browser, then finishes. Named in C2DMConstants.
package com.google.android.c2dm;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class OpenWebPage extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri page = getIntent().getData();
		if (page != null)
			startActivity(new Intent(Intent.ACTION_VIEW, page));
		finish();
	}
}
