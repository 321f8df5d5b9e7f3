/*
 * Shows a vertical list of offer cards, each with a placeholder image, the description and a
 * right-aligned avail button. That button's tag is the OfferInfo and its clicks go to the Context.
 * Once every card is built, a background thread loads each image URL, stores and queues each
 * success under the view's lock, and posts a Runnable to the Handler. There, displayImage takes
 * the oldest queued URL and puts its Drawable into the matching ImageView.
 */
package com.melviren.gangwars.UI.Views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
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

public class OffersView extends LinearLayout {
	
	
	/**
	 * Created during construction, so it posts to the looper of the constructing thread, and
	 * displayImage runs on that thread.
	 */
	private final Handler imageHandler = new Handler();
	final Runnable displayUI = new Runnable() {
		public void run() {
			displayImage();
		}
	};
	
	/**
	 * Loaded drawables keyed by URL string. The loader thread writes them and displayImage reads
	 * them, both while holding the view's monitor.
	 */
	private HashMap<String, Drawable> drawables = new HashMap<String, Drawable>();
	/**
	 * Maps each URL string to the ImageView waiting for it. A later offer with the same URL
	 * replaces the earlier entry, so only the last such card gets the image.
	 */
	private HashMap<String, ImageView> imageViews = new HashMap<String, ImageView>();
	/**
	 * First-in-first-out queue of URLs that have loaded but are not yet shown. Each posted
	 * Runnable takes one entry.
	 */
	private List<String> loadedURLs = new ArrayList<String>();

	public OffersView(Context context, List<OfferInfo> offersList) {
		super(context);
		this.setGravity(Gravity.CENTER_HORIZONTAL);
		this.setOrientation(LinearLayout.VERTICAL);
		
		for(int i = 0;i<offersList.size();i++)
		{
			LinearLayout offerRow = createOfferRow( context, offersList.get(i));
			LinearLayout.LayoutParams offerRowParams = new LinearLayout.LayoutParams(455, LayoutParams.WRAP_CONTENT);
			offerRowParams.setMargins(0, 0, 0, 5);
			this.addView(offerRow, offerRowParams);
		}
		
		// Runs only after every row exists, so the loader thread iterates a complete imageViews
		// map.
		this.loadImages();
	}
	
	private LinearLayout createOfferRow(Context context, OfferInfo offer)
	{
		LinearLayout offerRow = new LinearLayout(context);
		offerRow.setOrientation(LinearLayout.VERTICAL);
		
		/*************************** Offer Top border Image **************************/
		ImageView topBorder = new ImageView(context);
		topBorder.setImageResource(R.drawable.bg_top);
		offerRow.addView(topBorder, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		/************************* Offer Middle Panel ******************************/
		RelativeLayout offerPanel = new RelativeLayout(context);
		offerPanel.setBackgroundResource(R.drawable.bg_middle);
		
		
		/**************************************Offer Image View***********************************************/
		ImageView imgOffer = new ImageView(context);
		imgOffer.setId(501);
		imgOffer.setBackgroundResource(R.drawable.loading_offers);
		// Concatenating with "" turns a null URL into the string "null" instead of a null key.
		imageViews.put(""+offer.getImageUrl(), imgOffer);
		
		
		RelativeLayout.LayoutParams imgOfferParams = new RelativeLayout.LayoutParams(48, 48);
		imgOfferParams.setMargins(6, 0, 0, 0);
		offerPanel.addView(imgOffer,imgOfferParams);
		
		
		/**************************************Available Button***********************************************/
		Button btnAvailOffer = new Button(context);
		btnAvailOffer.setId(1400);
		btnAvailOffer.setBackgroundResource(R.drawable.avail_button);
		btnAvailOffer.setTag(offer);
		btnAvailOffer.setOnClickListener((OnClickListener)context);
		RelativeLayout.LayoutParams btnAvailOfferParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		btnAvailOfferParams.setMargins(0, 0, 10, 0);
		btnAvailOfferParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		offerPanel.addView(btnAvailOffer,btnAvailOfferParams);
		
		/******************************************Description*********************************************/
		TextView txtHeading = new TextView(context);
		txtHeading.setId(502);
		txtHeading.setText(offer.getDescription());
		txtHeading.setTypeface(CoreConstants.Typefaces.REGULAR);
		txtHeading.setTextColor(Color.rgb(225, 193	, 30));
		txtHeading.setTextSize(18f);
		RelativeLayout.LayoutParams txtHeadingParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		txtHeadingParams.setMargins(5, 5, 5, 10);
		// These two rules place the description between the image and the button, using the ids
		// 501 and 1400 set above.
		txtHeadingParams.addRule(RelativeLayout.RIGHT_OF, imgOffer.getId());
		txtHeadingParams.addRule(RelativeLayout.LEFT_OF, btnAvailOffer.getId());
		offerPanel.addView(txtHeading,txtHeadingParams);
		
		offerRow.addView(offerPanel, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		
		/********************************Bottom Border Image **********************************************/
		ImageView bottomBorder = new ImageView(context);
		bottomBorder.setImageResource(R.drawable.bg_bottom);
		offerRow.addView(bottomBorder, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		return offerRow;
	}
	
	
	private void loadImages()
	{
		Thread t = new Thread(){
			@Override
			public void run() {
				
				for(String url : imageViews.keySet())
				{
					try{
						// A GWException for one URL is logged and the loop goes on, so that card
						// keeps its loading background.
						Drawable d = ImageLoader.load(url);
						synchronized (OffersView.this) {
							drawables.put(url, d);
							loadedURLs.add(url);
						}
						// One post per loaded image, so displayImage runs once for each queued
						// URL.
						imageHandler.post(displayUI);
					}catch(GWException e)
					{
						Log.w(this.getClass().getSimpleName(), String.valueOf(e.getMessage()));
					}
				}
			}
		};
		
		t.start();
	}
	
	private synchronized void displayImage()
	{
		// url stays empty when the queue has nothing, and then the rest of the method does
		// nothing.
		String url = "";
		if(loadedURLs.size() > 0)
		{
			url = loadedURLs.get(0);
			loadedURLs.remove(0);
		}
		
		if(!url.equals(""))
		{
			ImageView img = imageViews.get(url);
			Drawable d = drawables.get(url);
			
			if(d != null && img != null)
			{
				try{
					// The loaded Drawable replaces the loading placeholder that createOfferRow set
					// as the background.
					img.setBackgroundDrawable(d);
				}catch(Exception ex)
				{
					Log.w(this.getClass().getSimpleName(), ex.getMessage());
				}
				
				// Marks the image for a new layout pass and schedules a redraw so the new
				// background shows.
				img.forceLayout();
				
				this.postInvalidate();
				this.refreshDrawableState();
			}
		}
	}
}
