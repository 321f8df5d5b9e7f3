package com.melviren.gangwars.UI.Views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.melviren.roleplayinggame.bo.OfferInfo;

import java.util.List;

/**
 * The offers list shown on the Godfather screen: the rows of OffersView, but the avail button
 * (id 1400) opens the offer's market URL itself, since the Godfather screen takes any view it
 * does not know for a promotional item.
 */
public class DashBoardOffersView extends OffersView {

	/**
	 * Opens the market URL of the offer held in the clicked button's tag.
	 */
	private final OnClickListener availOffer = new OnClickListener() {
		public void onClick(View v) {
			OfferInfo offer = (OfferInfo) v.getTag();
			// A null tag, a null URL or no activity for the intent ends up in the log instead of
			// propagating.
			try {
				Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(offer.getMarketUrl()));
				getContext().startActivity(browser);
			} catch (Exception e) {
				Log.w(DashBoardOffersView.class.getSimpleName(), "" + e.getMessage());
			}
		}
	};

	public DashBoardOffersView(Context context, List<OfferInfo> offersList) {
		super(context, offersList);
		// This runs after the superclass has built every row, so all 1400 buttons exist and this
		// listener replaces theirs.
		handAvailButtons(this);
	}

	private void handAvailButtons(View view) {
		// The walk is depth first over the whole tree, so a view with id 1400 at any depth is
		// rebound.
		if (view.getId() == 1400)
			view.setOnClickListener(availOffer);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				handAvailButtons(((ViewGroup) view).getChildAt(i));
	}
}
