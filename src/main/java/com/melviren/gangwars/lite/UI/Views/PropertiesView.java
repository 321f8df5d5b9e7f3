/*
 * Builds a vertical property screen with three parts: an income summary box at the top, then the
 * entries of Constants.PROPERTIES split into undeveloped and developed groups, each under its own
 * subheading and laid out two cards per row. The constructor fills the two lists first and then
 * lays out each group with a shared running index. Only after that does it start loadImages,
 * because the image map is filled while the cards are created. A background thread downloads each
 * card's image and queues its URL. The Handler then runs displayImage on the thread that built the
 * view, once per loaded image, to put the drawable on the matching ImageView. Card taps go to the
 * Context as the click listener.
 */
package com.melviren.gangwars.lite.UI.Views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melviren.gangwars.lite.R;
import com.melviren.gangwars.lite.bl.ImageLoader;
import com.melviren.gangwars.lite.bo.PropertyInfo;
import com.melviren.gangwars.lite.exception.GWException;
import com.melviren.gangwars.lite.utils.Constants;
import com.melviren.gangwars.lite.utils.Methods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PropertiesView extends LinearLayout{

	/**
	 * Cursor into whichever list setUpPropertiesViews is laying out; its parity picks left or
	 * right placement, and it must be reset to 0 before each list.
	 */
	private int propertyIndex;

	/**
	 * Filled by getPropertiesCounts; every property whose type is not UNDEVELOPED lands in
	 * developed.
	 */
	private List<PropertyInfo> undeveloped;
	private List<PropertyInfo> developed;
	
	/**
	 * Created with the view, so it is bound to the Looper of the constructing thread; posts made
	 * from the loader thread run there.
	 */
	private final Handler imageHandler = new Handler();

	
	/**
	 * Loaded drawables keyed by image URL; the loader thread writes them and displayImage reads
	 * them.
	 */
	private HashMap<String, Drawable> drawables = new HashMap<String, Drawable>();

	/**
	 * Placeholder ImageViews keyed by the string form of each property's image URL. A null URL
	 * becomes the key "null", and if two cards share a URL, only the later card's ImageView stays
	 * in the map.
	 */
	private HashMap<String, ImageView> imageViews = new HashMap<String, ImageView>();

	/**
	 * Queue of URLs whose drawable has loaded but not yet been shown. One entry is added for each
	 * post of displayUI, so each run of displayUI consumes one entry.
	 */
	private List<String> loadedURLs = new ArrayList<String>();

	final Runnable displayUI = new Runnable() {
		public void run() {
			displayImage();
		}
	};
	
	
	
	public PropertiesView(Context context) {
		super(context);
		
		setGravity(Gravity.CENTER_HORIZONTAL);
		setOrientation(LinearLayout.VERTICAL);
		
		// Must run before setUpPropertiesViews, which reads the two lists this call creates.
		getPropertiesCounts();
		
		RelativeLayout userStats = createUserIncomeStats(context);
		LinearLayout.LayoutParams userStatsParams = new LinearLayout.LayoutParams
			(458, 53);
		userStatsParams.setMargins(0, 3, 0, 5);
		addView(userStats, userStatsParams);
		
		LinearLayout subHeading = createSubHeading(context, "Undeveloped Lots");
		addView(subHeading, new LinearLayout.LayoutParams
				(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		// setUpPropertiesViews advances propertyIndex through the list it is given, so each group
		// starts again from 0.
		propertyIndex = 0;
		setUpPropertiesViews(context, undeveloped);
		
		subHeading = createSubHeading(context, "Developed Places");
		LinearLayout.LayoutParams subHeadingParams = new LinearLayout.LayoutParams
			(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		subHeadingParams.setMargins(0, 3, 0, 0);
		addView(subHeading, subHeadingParams);
		
		propertyIndex = 0;
		setUpPropertiesViews(context, developed);
		
		// Runs last because the loader iterates imageViews, which createPropertyView has filled
		// for every card above.
		loadImages();
	}
	

	/**
	 * Splits Constants.PROPERTIES into fresh undeveloped and developed lists, keeping the original
	 * order within each list.
	 */
	private void getPropertiesCounts(){
		undeveloped = new ArrayList<PropertyInfo>();
		developed = new ArrayList<PropertyInfo>();
		
		for(int i = 0; i < Constants.PROPERTIES.size(); i++){
			if(Constants.PROPERTIES.get(i).getType() == PropertyInfo.PropertyType.UNDEVELOPED)
				undeveloped.add(Constants.PROPERTIES.get(i));
			else
				developed.add(Constants.PROPERTIES.get(i));
		}
	}
	
	
	/**
	 * Builds a strip with the subheading background and a dark bold label placed 25 pixels in from
	 * the left; the constructor gives it full width.
	 */
	private LinearLayout createSubHeading(Context context, String subHeadingText){
		LinearLayout subHeading = new LinearLayout(context);
		subHeading.setBackgroundResource(R.drawable.subheading_bg);
		subHeading.setGravity(Gravity.CENTER_VERTICAL);
		subHeading.setPadding(25, 0, 0, 0);
		
		TextView txtSubHeading = new TextView(context);
		txtSubHeading.setText(subHeadingText);
		txtSubHeading.setTypeface(Constants.Typefaces.BOLD);
		txtSubHeading.setTextSize(13);
		txtSubHeading.setTextColor(Color.rgb(46, 46, 46));
		subHeading.addView(txtSubHeading, new LinearLayout.LayoutParams
				(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		return subHeading;
	}
	
	/**
	 * Adds one RelativeLayout row for each pair of properties, then a final row for a leftover odd
	 * one. With 5 properties, 5 / 2 gives 2 full rows for indexes 0 to 3, and 5 % 2 = 1 adds one
	 * more row holding index 4. An empty list adds nothing.
	 */
	private void setUpPropertiesViews(Context context, List<PropertyInfo> properties){
		for(int noOfRow = 0; noOfRow < properties.size() / 2; noOfRow++){
			RelativeLayout propertiesRow = new RelativeLayout(context);
			
			for(int rowIndex = 0; rowIndex < 2; rowIndex++){
				// Each card is 221 by 69 pixels, and the row wraps to the cards' height.
				RelativeLayout propertyView = createPropertyView(context, properties.get(propertyIndex));
				RelativeLayout.LayoutParams propertyViewParams = 
					new RelativeLayout.LayoutParams(221, 69);
				
				// Even indexes sit at the left with a 13-pixel left margin; odd ones align to the
				// row's right edge with a 13-pixel right margin.
				if(propertyIndex % 2 == 0){
					propertyViewParams.setMargins(13, 0, 0, 5);
				}else{
					propertyViewParams.setMargins(0, 0, 13, 5);
					propertyViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				}
				
				propertiesRow.addView(propertyView, propertyViewParams);
				propertyIndex++;
			}

			
			LinearLayout.LayoutParams propertiesRowParams = 
				new LinearLayout.LayoutParams
					(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			propertiesRowParams.setMargins(0, 5, 0, 5);
			addView(propertiesRow, propertiesRowParams);
		}
		
		// Check if there an extra property to show
		if(properties.size() % 2 > 0){
			RelativeLayout propertiesRow = new RelativeLayout(context);
			
			// The remainder is at most 1, so this loop runs once. The list's size is odd and the
			// index started at 0, so the leftover index is even and the card goes on the left.
			// propertyIndex is not advanced here.
			for(int rowIndex = 0; rowIndex < properties.size() % 2; rowIndex++){
				RelativeLayout propertyView = createPropertyView(context, properties.get(propertyIndex));
				RelativeLayout.LayoutParams propertyViewParams = 
					new RelativeLayout.LayoutParams(221, 69);
				
				if(propertyIndex % 2 == 0){
					propertyViewParams.setMargins(13, 0, 0, 5);
				}else{
					propertyViewParams.setMargins(0, 0, 13, 5);
					propertyViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				}
				propertiesRow.addView(propertyView, propertyViewParams);
			}

			
			LinearLayout.LayoutParams propertiesRowParams = 
				new LinearLayout.LayoutParams
					(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			propertiesRowParams.setMargins(0, 5, 0, 5);
			addView(propertiesRow, propertiesRowParams);
		}
	}
	
	
	/**
	 * Builds one card: a number badge and the property image side by side, then the name, buying
	 * amount and income text, with the owned count overlaid at the top-left. The ImageView starts
	 * with the loading placeholder and is registered in imageViews so the loader can replace it
	 * later.
	 */
	private RelativeLayout createPropertyView(Context context, PropertyInfo property){
		RelativeLayout propertyView = new RelativeLayout(context);
		propertyView.setBackgroundResource(R.drawable.property_bg);
		
		LinearLayout propertyStatsView = new LinearLayout(context);
		
		ImageView imgNumber = new ImageView(context);
		imgNumber.setBackgroundResource(R.drawable.text_number);
		LayoutParams imgNumberParams = new LinearLayout.LayoutParams
				(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		imgNumberParams.setMargins(5, 0, 10, 5);
		imgNumberParams.gravity = Gravity.BOTTOM;
		propertyStatsView.addView(imgNumber, imgNumberParams);
		
		ImageView imgProperty = new ImageView(context);
		imgProperty.setBackgroundResource(R.drawable.loading_properties);
		imageViews.put(""+property.getImageUrl(), imgProperty);
		LayoutParams imgPropertyParams = new LinearLayout.LayoutParams
				(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		imgPropertyParams.gravity = Gravity.CENTER_VERTICAL;
		propertyStatsView.addView(imgProperty, imgPropertyParams);
		
		RelativeLayout propertyInfo = new RelativeLayout(context);
		propertyInfo.setPadding(4, 4, 4, 3);
		
		TextView txtPropertyname = new TextView(context);
		txtPropertyname.setText(property.getName());
		txtPropertyname.setTypeface(Constants.Typefaces.BOLD);
		txtPropertyname.setTextSize(13.33f);
		txtPropertyname.setTextColor(Color.WHITE);
		propertyInfo.addView(txtPropertyname, new RelativeLayout.LayoutParams
				(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		TextView labelIncome = new TextView(context);
		labelIncome.setText("Income");
		labelIncome.setTypeface(Constants.Typefaces.REGULAR);
		labelIncome.setTextSize(10);
		labelIncome.setTextColor(Color.rgb(182, 181, 180));
		RelativeLayout.LayoutParams labelIncomeParams = 
			new RelativeLayout.LayoutParams
				(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		labelIncomeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		propertyInfo.addView(labelIncome, labelIncomeParams);
		
		TextView txtIncome = new TextView(context);
		// The id is set before the views below read it, because the dollar sign and the buying
		// amount are both placed ABOVE this income line by that id.
		txtIncome.setId(742);
		String income = Methods.getFormattedCash(property.getIncome());
		txtIncome.setText(income);
		txtIncome.setTypeface(Constants.Typefaces.BOLD);
		txtIncome.setTextSize(12);
		txtIncome.setTextColor(Color.WHITE);
		RelativeLayout.LayoutParams txtIncomeParams = 
			new RelativeLayout.LayoutParams
				(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		txtIncomeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		txtIncomeParams.setMargins(40, 0, 0, 0);
		propertyInfo.addView(txtIncome, txtIncomeParams);
		
		TextView labelDollar = new TextView(context);
		labelDollar.setText("$");
		labelDollar.setTypeface(Constants.Typefaces.BOLD);
		labelDollar.setTextSize(14.67f);
		labelDollar.setTextColor(Color.rgb(182, 181, 180));
		RelativeLayout.LayoutParams labelDollarParams = 
			new RelativeLayout.LayoutParams
				(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		labelDollarParams.addRule(RelativeLayout.ABOVE, txtIncome.getId());
		propertyInfo.addView(labelDollar, labelDollarParams);
		
		TextView txtAmount = new TextView(context);
		String buyingAmount = Methods.getFormattedCash(property.getBuyingAmount());
		// Any "$" in the formatted amount is stripped, since labelDollar already shows the sign
		// beside it.
		txtAmount.setText(buyingAmount.replace("$", ""));
		txtAmount.setTypeface(Constants.Typefaces.REGULAR);
		txtAmount.setTextSize(14.67f);
		txtAmount.setTextColor(Color.WHITE);
		RelativeLayout.LayoutParams txtAmountParams = 
			new RelativeLayout.LayoutParams
				(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		txtAmountParams.addRule(RelativeLayout.ABOVE, txtIncome.getId());
		txtAmountParams.setMargins(10, 0, 0, 0);
		propertyInfo.addView(txtAmount, txtAmountParams);
		
		propertyStatsView.addView(propertyInfo, new LinearLayout.LayoutParams
				(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		propertyView.addView(propertyStatsView, new LinearLayout.LayoutParams
				(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		TextView txtCount = new TextView(context);
		// The count badge gets id 500 plus the property id, narrowed to int by the cast. It is
		// added to the card after the stats view, so it is drawn over it at the top-left corner.
		txtCount.setId((int) (500 + property.getId()));
		txtCount.setBackgroundColor(Color.BLACK);
		txtCount.setText("" + property.getCount());
		txtCount.setTypeface(Constants.Typefaces.BOLD);
		txtCount.setTextSize(15.67f);
		txtCount.setTextColor(Color.WHITE);
		txtCount.setPadding(1, 0, 4, 0);
		RelativeLayout.LayoutParams txtCountParams = 
			new RelativeLayout.LayoutParams
				(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		txtCountParams.setMargins(5, 4, 0, 0);
		
		// Every card shares id 499, so the Context's click handler can identify the tapped card
		// only by the tag, which holds the property id as a string. The listener cast fails while
		// the view is built if the Context is not an OnClickListener.
		propertyView.setId(499);
		propertyView.setTag(""+property.getId());
		propertyView.setOnClickListener((OnClickListener)context);
		
		propertyView.addView(txtCount, txtCountParams);
		
		return propertyView;
	}
	
	/**
	 * Starts one thread that loads each URL in imageViews in turn. After each success it stores
	 * the drawable, queues the URL and posts displayUI. A GWException on one URL is logged and the
	 * loop moves to the next, leaving that card on its placeholder.
	 */
	private void loadImages(){
		Thread t = new Thread() {
			public void run() {
				for (String url : imageViews.keySet()) {
					try {
						Drawable d = ImageLoader.load(url);
						drawables.put(url, d);
						loadedURLs.add(url);
						imageHandler.post(displayUI);
					} catch (GWException e) {
						Log.w(getClass().getSimpleName(), e.getMessage());
					}
				}
			}
		};
		t.start();
	}
	
	/**
	 * Runs on the Handler's thread once per post and dequeues the oldest URL. Only if both the
	 * drawable and its ImageView exist does it set the background and request a relayout and
	 * redraw. With an empty queue, url stays empty and nothing happens.
	 */
	private synchronized void displayImage() {
		String url = "";
		if (loadedURLs.size() > 0) {
			url = loadedURLs.get(0);
			loadedURLs.remove(0);
		}
		if (!url.equals("")) {
			ImageView img = imageViews.get(url);
			Drawable d = drawables.get(url);
			if(d != null && img != null){
				try {
					// An exception while setting the drawable is logged, and the layout and redraw
					// requests below still run.
					img.setBackgroundDrawable(d);
				} catch (Exception e) {
					Log.w(getClass().getSimpleName(), e.getMessage());
				}
				img.forceLayout();
				this.postInvalidate();
				this.refreshDrawableState();
			}
		}
	}
	
	/**
	 * Builds the summary box with absolute margins inside a RelativeLayout; the constructor sizes
	 * it at 458 by 53. Total Income and Cash Flow sit at the left, with their values in white and
	 * yellow boxes 90 pixels in. Total Upkeep sits at 312 pixels, and "per 60 mins" is
	 * right-aligned. Values are read from Constants.GANG_INFO when the view is built, and the
	 * value TextViews carry ids 731, 732 and 733.
	 */
	private RelativeLayout createUserIncomeStats(Context context){
		RelativeLayout userStats = new RelativeLayout(context);
		userStats.setBackgroundResource(R.drawable.job_row_bg);
		
		TextView lblTotalIncome = new TextView(context);
		lblTotalIncome.setText("Total Income");
		lblTotalIncome.setTypeface(Constants.Typefaces.REGULAR);
		lblTotalIncome.setTextSize(13.33f);
		lblTotalIncome.setTextColor(Color.WHITE);
		RelativeLayout.LayoutParams lblTotalIncomeParams =
			new RelativeLayout.LayoutParams
			(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lblTotalIncomeParams.setMargins(10, 8, 0, 0);
		userStats.addView(lblTotalIncome, lblTotalIncomeParams);
		
		LinearLayout totalIncome = new LinearLayout(context);
		totalIncome.setBackgroundResource(R.drawable.props_white_bg);
		totalIncome.setGravity(Gravity.CENTER_VERTICAL);
		totalIncome.setPadding(10, 0, 10, 0);
		
		TextView lblDollar1 = new TextView(context);
		lblDollar1.setText("$ ");
		lblDollar1.setTypeface(Constants.Typefaces.REGULAR);
		lblDollar1.setTextSize(13.33f);
		lblDollar1.setTextColor(Color.rgb(89, 89, 89));
		totalIncome.addView(lblDollar1, new LinearLayout.LayoutParams
				(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		TextView txtTotalIncome = new TextView(context);
		txtTotalIncome.setId(731);
		String income = Methods.getFormattedCash(Constants.GANG_INFO.getIncome());
		// Any "$" is removed from the formatted value because the box already has its own "$ "
		// label before the number.
		txtTotalIncome.setText(income.replace("$", ""));
		txtTotalIncome.setTypeface(Constants.Typefaces.BOLD);
		txtTotalIncome.setTextSize(13.33f);
		txtTotalIncome.setTextColor(Color.BLACK);
		totalIncome.addView(txtTotalIncome, new LinearLayout.LayoutParams
				(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		RelativeLayout.LayoutParams totalIncomeParams = 
			new RelativeLayout.LayoutParams
			(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		totalIncomeParams.setMargins(90, 3, 0, 0);
		userStats.addView(totalIncome, totalIncomeParams);
		
		// Cash Flow
		
		TextView lblCashFlow = new TextView(context);
		lblCashFlow.setText("Cash Flow");
		lblCashFlow.setTypeface(Constants.Typefaces.REGULAR);
		lblCashFlow.setTextSize(13.33f);
		lblCashFlow.setTextColor(Color.WHITE);
		RelativeLayout.LayoutParams lblCashFlowParams =
			new RelativeLayout.LayoutParams
			(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The 31-pixel top margin drops Cash Flow below Total Income, which starts at 8, inside
		// the same 53-pixel-high box.
		lblCashFlowParams.setMargins(10, 31, 0, 0);
		userStats.addView(lblCashFlow, lblCashFlowParams);
		
		LinearLayout cashFlow = new LinearLayout(context);
		cashFlow.setBackgroundResource(R.drawable.props_yellow_bg);
		cashFlow.setGravity(Gravity.CENTER_VERTICAL);
		cashFlow.setPadding(10, 0, 10, 0);
		
		TextView lblDollar2 = new TextView(context);
		lblDollar2.setText("$ ");
		lblDollar2.setTypeface(Constants.Typefaces.REGULAR);
		lblDollar2.setTextSize(13.33f);
		lblDollar2.setTextColor(Color.rgb(89, 89, 89));
		cashFlow.addView(lblDollar2, new LinearLayout.LayoutParams
				(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		TextView txtCashFlow = new TextView(context);
		txtCashFlow.setId(732);
		String cashflow = Methods.getFormattedCash(Constants.GANG_INFO.getCashFlow());
		txtCashFlow.setText(cashflow.replace("$", ""));
		txtCashFlow.setTypeface(Constants.Typefaces.BOLD);
		txtCashFlow.setTextSize(13.33f);
		txtCashFlow.setTextColor(Color.BLACK);
		cashFlow.addView(txtCashFlow, new LinearLayout.LayoutParams
				(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		RelativeLayout.LayoutParams cashFlowParams = 
			new RelativeLayout.LayoutParams
			(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		cashFlowParams.setMargins(90, 28, 0, 0);
		userStats.addView(cashFlow, cashFlowParams);
		
		
		// Total Upkeep
		
		TextView lblTotalUpkeep = new TextView(context);
		lblTotalUpkeep.setText("Total Upkeep");
		lblTotalUpkeep.setTypeface(Constants.Typefaces.REGULAR);
		lblTotalUpkeep.setTextSize(13.33f);
		lblTotalUpkeep.setTextColor(Color.WHITE);
		RelativeLayout.LayoutParams lblTotalUpkeepParams =
			new RelativeLayout.LayoutParams
			(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lblTotalUpkeepParams.setMargins(312, 15, 0, 0);
		userStats.addView(lblTotalUpkeep, lblTotalUpkeepParams);
		
		LinearLayout totalUpkeep = new LinearLayout(context);
		totalUpkeep.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		TextView lblDollar3 = new TextView(context);
		lblDollar3.setText("$");
		lblDollar3.setTypeface(Constants.Typefaces.REGULAR);
		lblDollar3.setTextSize(13.33f);
		lblDollar3.setTextColor(Color.WHITE);
		totalUpkeep.addView(lblDollar3, new LinearLayout.LayoutParams
				(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		TextView txtTotalUpkeep = new TextView(context);
		txtTotalUpkeep.setId(733);
		String upkeep = Methods.getFormattedCash(Constants.GANG_INFO.getUpkeep());
		txtTotalUpkeep.setText(upkeep.replace("$", ""));
		txtTotalUpkeep.setTypeface(Constants.Typefaces.BOLD);
		txtTotalUpkeep.setTextSize(13.33f);
		txtTotalUpkeep.setTextColor(Color.WHITE);
		totalUpkeep.addView(txtTotalUpkeep, new LinearLayout.LayoutParams
				(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		RelativeLayout.LayoutParams totalUpkeepParams = 
			new RelativeLayout.LayoutParams
			(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The upkeep value shares the label's 312-pixel left offset and sits 19 pixels lower (34
		// against 15).
		totalUpkeepParams.setMargins(312, 34, 0, 0);
		userStats.addView(totalUpkeep, totalUpkeepParams);
		
		TextView lblCashTime = new TextView(context);
		lblCashTime.setText("per 60 mins");
		lblCashTime.setTypeface(Constants.Typefaces.REGULAR);
		lblCashTime.setTextSize(10f);
		lblCashTime.setTextColor(Color.WHITE);
		RelativeLayout.LayoutParams lblCashTimeParams =
			new RelativeLayout.LayoutParams
			(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lblCashTimeParams.setMargins(0, 3, 7, 0);
		// Right-aligned with a 7-pixel right margin, so this label stays at the box's right edge
		// whatever its width.
		lblCashTimeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		userStats.addView(lblCashTime, lblCashTimeParams);
		
		return userStats;
	}

}
