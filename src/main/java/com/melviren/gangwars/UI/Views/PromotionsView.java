/*
 * Builds a promotions panel from CoreConstants.PROMOTIONS: a heading, then the items two per row,
 * with a final one-item row when the count is odd. Each item tile shows its required points, an
 * image, its name and its attack and defence values. The whole tile is the click target, with its
 * PromotionalItem as tag and the Context as listener. A background thread loads each tile's image
 * by URL, queues it under the view's lock and posts to a Handler. displayImage then applies one
 * queued image per post on the Handler's thread.
 */
package com.melviren.gangwars.UI.Views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melviren.gangwars.lite.R;
import com.melviren.roleplayinggame.bl.ImageLoader;
import com.melviren.roleplayinggame.bo.PromotionalItem;
import com.melviren.roleplayinggame.utils.CoreConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PromotionsView extends LinearLayout{
	
	
	/**
	 * Bound to the looper of the thread that constructs the view, so displayImage runs on that
	 * thread.
	 */
	private final Handler imageHandler = new Handler();
	final Runnable displayUI = new Runnable() {
		public void run() {
			displayImage();
		}
	};
	
	/**
	 * One ImageView per distinct URL string. When two items share a URL, the later tile replaces
	 * the earlier entry and only it gets the loaded image.
	 */
	private HashMap<String, ImageView> imageViews = new HashMap<String, ImageView>();
	/**
	 * Written by the loader thread and read by displayImage, both under this view's monitor.
	 */
	private HashMap<String, Drawable> drawables = new HashMap<String, Drawable>();
	/**
	 * URLs loaded but not yet applied, taken oldest first, one per posted Runnable.
	 */
	private List<String> loadedURLs = new ArrayList<String>();

	public PromotionsView(Context context) {
		super(context);
		this.setOrientation(LinearLayout.VERTICAL);
		this.setGravity(Gravity.CENTER_HORIZONTAL);
		// An empty list gives just the heading. A null list throws once ParentView reads its size.
		List<PromotionalItem> itemsList = CoreConstants.PROMOTIONS;
		
		ParentView(context, itemsList);
		
		// Must follow ParentView, because the loader thread iterates imageViews and sees only the
		// tiles created before it starts.
		this.loadImages();
	}
	
	private void ParentView(Context context, List<PromotionalItem> itemsList)
	{
		
		LinearLayout mainHeader = new LinearLayout(context);
		mainHeader.setBackgroundResource(R.drawable.subheading_bg);
		mainHeader.setGravity(Gravity.CENTER_VERTICAL);
		mainHeader.setPadding(25, 0, 0, 0);
		
		TextView txtMainHeading = new TextView(context);
		txtMainHeading.setText("Promotions");
		txtMainHeading.setTypeface(CoreConstants.Typefaces.BOLD);
		txtMainHeading.setTextSize(13f);
		txtMainHeading.setTextColor(Color.BLACK);
		mainHeader.addView(txtMainHeading, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		LinearLayout.LayoutParams mainHeadingParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		mainHeadingParams.setMargins(0, 0, 0, 5);
		this.addView(mainHeader,mainHeadingParams);
		
		
		LinearLayout itemRow;
		int index = 0;
		// two items per row
		for(int row = 0; row < itemsList.size()/2; row++)
		{
			// Integer division leaves out an odd last item: with 5 items this loop builds two rows
			// from indices 0 to 3 and leaves index at 4.
			itemRow = new LinearLayout(context);
			for(int item = 0; item < 2; item++)
			{
				RelativeLayout itemLayout = createItemLayout(context, itemsList.get(index));
				// Each tile is a fixed 210 by 50 pixels, so a full row is 420 pixels wide.
				LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(210, 50);
				itemRow.addView(itemLayout,itemLayoutParams);
				index++;
			}
			
			LinearLayout.LayoutParams itemsRowParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			itemsRowParams.setMargins(0, 2, 0, 0);
			this.addView(itemRow, itemsRowParams);
		}
		
		// last row with the leftover item
		if(itemsList.size()%2 > 0)
		{
			itemRow = new LinearLayout(context);
			// size % 2 is at most 1, so this loop adds one tile, the one at the last index (index
			// 4 in the 5-item example).
			for(int item = 1; item <= (itemsList.size()%2); item++)
			{
				RelativeLayout itemLayout = createItemLayout(context, itemsList.get(index));
				LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(210, 50);
				itemRow.addView(itemLayout,itemLayoutParams);
				index++;
			}
			LinearLayout.LayoutParams itemsRowParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			itemsRowParams.setMargins(0, 2, 0, 0);
			this.addView(itemRow, itemsRowParams);
		}
		
	}
	
	/**
	 * Builds one tile. A 50 px column on the left holds the centred points value with a "Points"
	 * caption at its bottom. The image starts at 55 px and the name at 90 px. Attack and defence
	 * share a 35 px column on the right, stacked by different top margins.
	 */
	private RelativeLayout createItemLayout(Context context, PromotionalItem Item)
	{
		RelativeLayout itemLayout = new RelativeLayout(context);
		itemLayout.setBackgroundResource(R.drawable.reward_point_promotionl);
		// The view id is the item id offset by 1000, so items with distinct ids give tiles with
		// distinct ids.
		itemLayout.setId((int) (1000 + Item.getItemId()));
		itemLayout.setTag(Item);
		// The cast throws ClassCastException if the Context does not implement
		// View.OnClickListener.
		itemLayout.setOnClickListener((OnClickListener)context);
		
		
		
		TextView txtCashPoints = new TextView(context);
		txtCashPoints.setPadding(0, 0, 1, 8);
		txtCashPoints.setMaxLines(1);
		txtCashPoints.setGravity(Gravity.CENTER);
		// Concatenating with "" turns the numeric value into text for the TextView.
		txtCashPoints.setText( "" + Item.getRequiredRespectPoints());
		txtCashPoints.setTypeface(CoreConstants.Typefaces.BOLD);
		txtCashPoints.setTextSize(24f);
		txtCashPoints.setTextColor(Color.WHITE);
		RelativeLayout.LayoutParams txtCashPointsParams = new RelativeLayout.LayoutParams(50, LayoutParams.FILL_PARENT);
		itemLayout.addView(txtCashPoints, txtCashPointsParams);
		
		TextView lblCashPoints = new TextView(context);
		lblCashPoints.setPadding(2, 0, 0, 0);
		lblCashPoints.setMaxLines(1);
		lblCashPoints.setGravity(Gravity.CENTER_HORIZONTAL);
		lblCashPoints.setText("Points");
		lblCashPoints.setTypeface(CoreConstants.Typefaces.REGULAR);
		lblCashPoints.setTextSize(10f);
		lblCashPoints.setTextColor(Color.WHITE);
		RelativeLayout.LayoutParams lblCashPointsParams = new RelativeLayout.LayoutParams(50, LayoutParams.WRAP_CONTENT);
		lblCashPointsParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lblCashPointsParams.setMargins(0, 0, 0, 5);
		itemLayout.addView(lblCashPoints, lblCashPointsParams);
		
/*************************************** Item Image ****************************************************/		
		ImageView imgItem = new ImageView(context);
		// This loading background stays until displayImage replaces it with the loaded drawable.
		imgItem.setBackgroundResource(R.drawable.loading_weapons);
		imageViews.put("" + Item.getImageUrl(), imgItem);
		
		RelativeLayout.LayoutParams imgItemParams = new RelativeLayout.LayoutParams(31, 28);
		imgItemParams.addRule(RelativeLayout.CENTER_VERTICAL);
		imgItemParams.setMargins(55, 0, 0, 0);
		itemLayout.addView(imgItem,imgItemParams);
		
/***************************************** Item Name ************************************************/	
		TextView txtItemName = new TextView(context);
		txtItemName.setMaxLines(2);
		// A name longer than two lines is cut at the end with an ellipsis.
		txtItemName.setEllipsize(TextUtils.TruncateAt.END);
		txtItemName.setText(Item.getItemName());
		txtItemName.setTypeface(CoreConstants.Typefaces.BOLD);
		txtItemName.setTextSize(12f);
		txtItemName.setTextColor(Color.BLACK);
		RelativeLayout.LayoutParams txtItemNameParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		txtItemNameParams.addRule(RelativeLayout.CENTER_VERTICAL);
		txtItemNameParams.setMargins(90, 0, 0, 0);
		
		itemLayout.addView(txtItemName,txtItemNameParams);
		
/******************************************* Attack Item ************************************************/
		LinearLayout attackLayout = new LinearLayout(context);
		
		ImageView imgAttack = new ImageView(context);
        imgAttack.setBackgroundResource(R.drawable.attack_icon_black);
        LinearLayout.LayoutParams imgAttackParams = new LinearLayout.LayoutParams(11, 11);
        imgAttackParams.setMargins(0, 0, 5, 0);
        imgAttackParams.gravity = Gravity.CENTER_VERTICAL;
        attackLayout.addView(imgAttack, imgAttackParams);

        TextView lblAttackPoints = new TextView(context);
        lblAttackPoints.setMaxLines(1);
        lblAttackPoints.setText(""+Item.getAttack());
        lblAttackPoints.setTypeface(CoreConstants.Typefaces.BOLD);
        lblAttackPoints.setTextSize(12);
        lblAttackPoints.setTextColor(Color.BLACK);
        LinearLayout.LayoutParams lblAttackParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        lblAttackParams.gravity = Gravity.CENTER_VERTICAL;
        attackLayout.addView(lblAttackPoints,lblAttackParams);

        RelativeLayout.LayoutParams attackLayoutParams = new RelativeLayout.LayoutParams(35, LayoutParams.WRAP_CONTENT);
        attackLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Attack and defence are both aligned right in 35 px columns, so only their top margins
        // separate them: 9 px here and 27 px below, putting their tops 18 px apart.
        attackLayoutParams.setMargins(0, 9, 5, 0);
        itemLayout.addView(attackLayout, attackLayoutParams);
		
/********************************  Defence Item **********************************************/
		LinearLayout defenceLayout = new LinearLayout(context);
		
        ImageView imgDefence = new ImageView(context);
        imgDefence.setBackgroundResource(R.drawable.defence_icon_black);
        LinearLayout.LayoutParams imgDefenceParams = new LinearLayout.LayoutParams(11, 11);
        imgDefenceParams.setMargins(0, 0, 5, 0);
        imgDefenceParams.gravity = Gravity.CENTER_VERTICAL;
        defenceLayout.addView(imgDefence,imgDefenceParams);

        TextView lblDefencePoints = new TextView(context);
        lblDefencePoints.setMaxLines(1);
        lblDefencePoints.setText(""+Item.getDefence());
        lblDefencePoints.setTypeface(CoreConstants.Typefaces.BOLD);
        lblDefencePoints.setTextSize(12);
        lblDefencePoints.setTextColor(Color.BLACK);
        LinearLayout.LayoutParams lblDefenceParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        lblDefenceParams.gravity = Gravity.CENTER_VERTICAL;
        defenceLayout.addView(lblDefencePoints,lblDefenceParams);

        RelativeLayout.LayoutParams defenceLayoutParams = new RelativeLayout.LayoutParams(35, LayoutParams.WRAP_CONTENT);
        defenceLayoutParams.setMargins(0, 27, 5, 0);
        defenceLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        
        itemLayout.addView(defenceLayout, defenceLayoutParams);
		
		
		return itemLayout;
	}
	
	
	private void loadImages()
	{
		Thread t = new Thread(){
			@Override
			public void run() {
				
				for(String url : imageViews.keySet())
				{
					try{
						// Any exception, not only a loader error, skips just this URL, and the
						// loop goes on to the rest.
						Drawable d = ImageLoader.load(url);
						// Locking on the view matches the synchronized displayImage, so the map
						// and the queue never change while the Handler's thread reads them.
						synchronized(PromotionsView.this) {
							drawables.put(url, d);
							loadedURLs.add(url);
						}
						imageHandler.post(displayUI);
					}catch(Exception ex)
					{
						// the loading placeholder stays
					}
				}
			}
		};
		
		t.start();		
	}
	
	private synchronized void displayImage()
	{
		// url stays empty when nothing is queued, and then the method does nothing.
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
					// The loaded Drawable replaces the loading placeholder set in
					// createItemLayout.
					img.setBackgroundDrawable(d);
				}catch(Exception ex)
				{
					Log.w(this.getClass().getSimpleName(), ex.getMessage());
				}
				
				// Requests a new layout for the image and a redraw of the panel so the image
				// appears.
				img.forceLayout();
				
				this.postInvalidate();
				this.refreshDrawableState();
			}
		}
	}
}
