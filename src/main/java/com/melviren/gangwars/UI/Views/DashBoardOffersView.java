package com.melviren.gangwars.UI.Views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melviren.gangwars.lite.R;
import com.melviren.roleplayinggame.bl.ImageLoader;
import com.melviren.roleplayinggame.bo.OfferInfo;
import com.melviren.roleplayinggame.exception.GWException;
import com.melviren.roleplayinggame.utils.CoreConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The offers list shown on the Godfather screen: rows like OffersView, but the avail button opens
 * the offer's market URL itself, since the Godfather screen takes any view it does not know for a
 * promotional item.
 */
public class DashBoardOffersView extends LinearLayout {

	private final Handler imageHandler = new Handler();
	final Runnable displayUI = new Runnable() {
		public void run() {
			displayImage();
		}
	};

	private HashMap<String, Drawable> drawables = new HashMap<String, Drawable>();
	private HashMap<String, ImageView> imageViews = new HashMap<String, ImageView>();
	private List<String> loadedURLs = new ArrayList<String>();

	/**
	 * Opens the market URL of the offer held in the clicked button's tag.
	 */
	private final OnClickListener availOffer = new OnClickListener() {
		public void onClick(View v) {
			OfferInfo offer = (OfferInfo) v.getTag();
			try {
				Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(offer.getMarketUrl()));
				getContext().startActivity(browser);
			} catch (Exception e) {
				Log.w(DashBoardOffersView.class.getSimpleName(), "" + e.getMessage());
			}
		}
	};

	public DashBoardOffersView(Context context, List<OfferInfo> offersList) {
		super(context);
		this.setGravity(Gravity.CENTER_HORIZONTAL);
		this.setOrientation(LinearLayout.VERTICAL);

		for (int i = 0; i < offersList.size(); i++)
		{
			LinearLayout offerRow = createOfferRow(context, offersList.get(i));
			LinearLayout.LayoutParams offerRowParams = new LinearLayout.LayoutParams(455, LayoutParams.WRAP_CONTENT);
			offerRowParams.setMargins(0, 0, 0, 5);
			this.addView(offerRow, offerRowParams);
		}

		this.loadImages();
	}

	private LinearLayout createOfferRow(Context context, OfferInfo offer)
	{
		LinearLayout offerRow = new LinearLayout(context);
		offerRow.setOrientation(LinearLayout.VERTICAL);

		ImageView topBorder = new ImageView(context);
		topBorder.setImageResource(R.drawable.bg_top);
		offerRow.addView(topBorder, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		RelativeLayout offerPanel = new RelativeLayout(context);
		offerPanel.setBackgroundResource(R.drawable.bg_middle);

		ImageView imgOffer = new ImageView(context);
		imgOffer.setId(501);
		imgOffer.setBackgroundResource(R.drawable.loading_offers);
		imageViews.put("" + offer.getImageUrl(), imgOffer);
		RelativeLayout.LayoutParams imgOfferParams = new RelativeLayout.LayoutParams(48, 48);
		imgOfferParams.setMargins(6, 0, 0, 0);
		offerPanel.addView(imgOffer, imgOfferParams);

		Button btnAvailOffer = new Button(context);
		btnAvailOffer.setId(1400);
		btnAvailOffer.setBackgroundResource(R.drawable.avail_button);
		btnAvailOffer.setTag(offer);
		btnAvailOffer.setOnClickListener(availOffer);
		RelativeLayout.LayoutParams btnAvailOfferParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		btnAvailOfferParams.setMargins(0, 0, 10, 0);
		btnAvailOfferParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		offerPanel.addView(btnAvailOffer, btnAvailOfferParams);

		TextView txtHeading = new TextView(context);
		txtHeading.setId(502);
		txtHeading.setText(offer.getDescription());
		txtHeading.setTypeface(CoreConstants.Typefaces.REGULAR);
		txtHeading.setTextColor(Color.rgb(225, 193, 30));
		txtHeading.setTextSize(18f);
		RelativeLayout.LayoutParams txtHeadingParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		txtHeadingParams.setMargins(5, 5, 5, 10);
		txtHeadingParams.addRule(RelativeLayout.RIGHT_OF, imgOffer.getId());
		txtHeadingParams.addRule(RelativeLayout.LEFT_OF, btnAvailOffer.getId());
		offerPanel.addView(txtHeading, txtHeadingParams);

		offerRow.addView(offerPanel, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		ImageView bottomBorder = new ImageView(context);
		bottomBorder.setImageResource(R.drawable.bg_bottom);
		offerRow.addView(bottomBorder, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		return offerRow;
	}

	/**
	 * Fetches the images one after another on one thread; a failed URL keeps the loading image.
	 */
	private void loadImages()
	{
		Thread t = new Thread() {
			@Override
			public void run() {
				for (String url : imageViews.keySet())
				{
					try {
						Drawable d = ImageLoader.load(url);
						drawables.put(url, d);
						loadedURLs.add(url);
						imageHandler.post(displayUI);
					} catch (GWException e) {
						Log.w(this.getClass().getSimpleName(), "" + e.getMessage());
					}
				}
			}
		};

		t.start();
	}

	private synchronized void displayImage()
	{
		String url = "";
		if (loadedURLs.size() > 0)
		{
			url = loadedURLs.get(0);
			loadedURLs.remove(0);
		}

		if (!url.equals(""))
		{
			ImageView img = imageViews.get(url);
			Drawable d = drawables.get(url);

			if (d != null && img != null)
			{
				img.setBackgroundDrawable(d);
				img.forceLayout();
				this.postInvalidate();
				this.refreshDrawableState();
			}
		}
	}
}
