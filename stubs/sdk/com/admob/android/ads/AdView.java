// Stand-in for the AdMob SDK's AdView (not served by any registry): an empty view that shows no ad
// and takes no space. Written from the game's calls (new AdView(context), then ViewGroup.addView).
package com.admob.android.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	public AdView(Context context) {
		super(context);
		setVisibility(GONE);
	}
}
