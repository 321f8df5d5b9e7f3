/*
 * Builds a vertical Android screen of game properties: a stats header with total income, cash flow
 * and upkeep from the gang info, then an "Undeveloped Lots" section and a "Developed Places"
 * section of property tiles laid out two per row, then an optional ad. Each tile's image view
 * starts with a loading background and is registered in imageViews under its image URL. After the
 * layout is built, a background thread loads each registered URL and stores the drawable under the
 * view's lock. It then posts displayUI, so displayImage applies one image per post on the
 * handler's thread. The shared propertyIndex must be reset to zero before each section is laid
 * out, and tile clicks go to the context, which has to implement OnClickListener.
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

import com.admob.android.ads.AdView;
import com.melviren.gangwars.lite.R;
import com.melviren.gangwars.preferences.Settings;
import com.melviren.roleplayinggame.bl.AdsConfiguration;
import com.melviren.roleplayinggame.bl.ImageLoader;
import com.melviren.roleplayinggame.bo.PropertyInfo;
import com.melviren.roleplayinggame.exception.GWException;
import com.melviren.roleplayinggame.utils.CoreConstants;
import com.melviren.roleplayinggame.utils.Methods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class PropertiesView extends LinearLayout {

    /**
     * Filled by getPropertiesCounts from CoreConstants.PROPERTIES, so each property lands in
     * exactly one of these two lists.
     */
    private List<PropertyInfo> undeveloped;
    private List<PropertyInfo> developed;
    /**
     * Position within the filtered list of the section currently being built. setUpPropertiesViews
     * reads and increments it across its loops, and its parity picks the left or right column, so
     * the constructor zeroes it before each section.
     */
    private int propertyIndex;

    /**
     * The no-argument Handler binds to the Looper of the thread constructing the view, so
     * runnables posted from the loader thread run back on that thread, where views may be touched.
     */
    private final Handler imageHandler = new Handler();

    /**
     * Each run applies at most one image, the oldest queued in loadedURLs. The loader posts once
     * per successful load, so the queue drains one entry per post.
     */
    final Runnable displayUI = new Runnable() {
		public void run() {
			displayImage();
			
		}
	};
	
	/**
	 * Written by the loader thread inside a block synchronized on this view and read by the
	 * synchronized displayImage, so both sides use the same monitor.
	 */
	private HashMap<String, Drawable> drawables = new HashMap<String, Drawable>();
    /**
     * Filled while tiles are built, before the loader thread starts. Tiles sharing an image URL
     * overwrite each other's entry, so only the last such tile receives the loaded image and the
     * others keep the loading background.
     */
    private HashMap<String, ImageView> imageViews = new HashMap<String, ImageView>();
    /**
     * FIFO of URLs whose drawables are stored but not yet applied; appended by the loader and
     * popped from the front by displayImage.
     */
    private List<String> loadedURLs = new ArrayList<String>();
    
    public PropertiesView(Context context) {
        super(context);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setOrientation(LinearLayout.VERTICAL);

        // Must run before either section is built, because both setUpPropertiesViews calls read
        // the lists it creates.
        getPropertiesCounts();

        RelativeLayout userStats = createUserIncomeStats(context);
        // Fixed pixel size for the header; the absolute margins inside createUserIncomeStats
        // assume this width.
        LinearLayout.LayoutParams userStatsParams = new LinearLayout.LayoutParams(458, 53);
        userStatsParams.setMargins(0, 3, 0, 5);
        addView(userStats, userStatsParams);

        LinearLayout subHeading = createSubHeading(context, "Undeveloped Lots");
        addView(subHeading, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Start at zero so the first tile of the section goes in the left column.
        propertyIndex = 0;
        setUpPropertiesViews(context, undeveloped);

        LinearLayout subHeading2 = createSubHeading(context, "Developed Places");
        LinearLayout.LayoutParams subHeading2Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        subHeading2Params.setMargins(0, 3, 0, 0);

        addView(subHeading2, subHeading2Params);

        // Reset because the undeveloped pass left the index at that section's tile count, which
        // would read past the end of the developed list.
        propertyIndex = 0;
        setUpPropertiesViews(context, developed);

        createAdMobView(context);
        // Runs last, because the loader iterates imageViews once, and only tiles registered before
        // it starts get their images loaded.
        loadImages();
    }

    /**
     * Partitions the properties by type; anything whose type is not UNDEVELOPED goes to the
     * developed list.
     */
    private void getPropertiesCounts() {
        undeveloped = new ArrayList<PropertyInfo>();
        developed = new ArrayList<PropertyInfo>();
        
        for (int i = 0; i < CoreConstants.PROPERTIES.size(); i++) {
            if (CoreConstants.PROPERTIES.get(i).getType() == PropertyInfo.PropertyType.UNDEVELOPED) {
                undeveloped.add(CoreConstants.PROPERTIES.get(i));
            } else {
                developed.add(CoreConstants.PROPERTIES.get(i));
            }
        }
    }

    /**
     * Returns a full-width strip with the section title in bold white text, indented 25 pixels
     * from the left.
     */
    private LinearLayout createSubHeading(Context context, String subHeadingText) {
        LinearLayout subHeading = new LinearLayout(context);
        subHeading.setBackgroundResource(R.drawable.subheading_bg);
        subHeading.setGravity(Gravity.CENTER_VERTICAL);
        subHeading.setPadding(25, 0, 0, 0);

        TextView txtSubHeading = new TextView(context);
        txtSubHeading.setText(subHeadingText);
        txtSubHeading.setTypeface(CoreConstants.Typefaces.BOLD);
        txtSubHeading.setTextSize(13f);
        txtSubHeading.setTextColor(Color.WHITE);
        subHeading.addView(txtSubHeading, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        return subHeading;
    }

    /**
     * Shows only properties that are active or already owned (count above zero), placed in full
     * rows of two, then a single leftover tile. For example, 5 shown properties give 5/2 = 2 full
     * rows holding indices 0–3, and 5%2 = 1 leftover tile at index 4.
     */
    private void setUpPropertiesViews(Context context, List<PropertyInfo> propertyList) {
        List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

        for (int index = 0; index < propertyList.size(); index++) {
            PropertyInfo propertyInfo = propertyList.get(index);
            if (propertyInfo.isActive() || propertyInfo.getCount() > 0) {
                properties.add(propertyList.get(index));
            }
        }

        // Integer division counts only complete pairs; an empty list adds no rows at all.
        for (int noOfRow = 0; noOfRow < properties.size() / 2; noOfRow++) {
            RelativeLayout propertiesRow = new RelativeLayout(context);

            for (int rowIndex = 0; rowIndex < 2; rowIndex++) {
                RelativeLayout propertyView = createPropertyView(context, properties.get(propertyIndex));
                RelativeLayout.LayoutParams propertyViewParams = new RelativeLayout.LayoutParams(221, 69);

                // Even indices sit at the left with a 13-pixel left margin; odd ones align to the
                // parent's right edge with a 13-pixel right margin. Both tiles are 221 pixels wide
                // inside a full-width row.
                if (propertyIndex % 2 == 0) {
                    propertyViewParams.setMargins(13, 0, 0, 5);
                } else {
                    propertyViewParams.setMargins(0, 0, 13, 5);
                    propertyViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                }

                propertiesRow.addView(propertyView, propertyViewParams);

                propertyIndex++;
            }

            LinearLayout.LayoutParams propertiesRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            propertiesRowParams.setMargins(0, 5, 0, 5);
            addView(propertiesRow, propertiesRowParams);
        }

        // An odd count leaves one tile. The loop below runs once, and propertyIndex is even there,
        // so that tile goes in the left column.
        if (properties.size() % 2 > 0) {
            RelativeLayout propertiesRow = new RelativeLayout(context);

            for (int rowIndex = 0; rowIndex < properties.size() % 2; rowIndex++) {
                RelativeLayout propertyView = createPropertyView(context, properties.get(propertyIndex));
                RelativeLayout.LayoutParams propertyViewParams = new RelativeLayout.LayoutParams(221, 69);

                if (propertyIndex % 2 == 0) {
                    propertyViewParams.setMargins(13, 0, 0, 5);
                } else {
                    propertyViewParams.setMargins(0, 0, 13, 5);
                    propertyViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                }

                propertiesRow.addView(propertyView, propertyViewParams);
            }

            LinearLayout.LayoutParams propertiesRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            propertiesRowParams.setMargins(0, 5, 0, 5);
            addView(propertiesRow, propertiesRowParams);
        }
    }

    /**
     * Builds one 221×69 tile. From left to right it holds a number image, the property image
     * placeholder, and a text block with the name, buying amount and income. A count badge sits
     * over the top-left corner, and the background differs for inactive properties.
     */
    private RelativeLayout createPropertyView(Context context, PropertyInfo property) {
        RelativeLayout propertyView = new RelativeLayout(context);

        if (!property.isActive()) {
            propertyView.setBackgroundResource(R.drawable.property_bg_inactive);
        } else {
            propertyView.setBackgroundResource(R.drawable.property_bg);
        }

        LinearLayout propertyStatsView = new LinearLayout(context);

        ImageView imgNumber = new ImageView(context);
        imgNumber.setBackgroundResource(R.drawable.text_number);
        LinearLayout.LayoutParams imgNumberParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        imgNumberParams.setMargins(5, 0, 10, 5);
        imgNumberParams.gravity = Gravity.BOTTOM;
        propertyStatsView.addView(imgNumber, imgNumberParams);

        ImageView imgProperty = new ImageView(context);
        imgProperty.setBackgroundResource(R.drawable.loading_properties);
        // Concatenating with an empty string turns a null URL into the key "null" instead of
        // failing.
        imageViews.put(property.getImageUrl() + "", imgProperty);
        
        LinearLayout.LayoutParams imgPropertyParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        imgPropertyParams.gravity = Gravity.CENTER_VERTICAL;
        propertyStatsView.addView(imgProperty, imgPropertyParams);

        RelativeLayout propertyInfo = new RelativeLayout(context);
        propertyInfo.setPadding(4, 4, 4, 3);

        TextView txtPropertyname = new TextView(context);
        txtPropertyname.setText(property.getName());
        txtPropertyname.setMaxLines(2);
        txtPropertyname.setEllipsize(TextUtils.TruncateAt.END);
        txtPropertyname.setTypeface(CoreConstants.Typefaces.BOLD);
        txtPropertyname.setTextSize(13.33f);
        txtPropertyname.setTextColor(Color.WHITE);
        propertyInfo.addView(txtPropertyname, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        TextView labelIncome = new TextView(context);
        labelIncome.setText("Income");
        labelIncome.setTypeface(CoreConstants.Typefaces.REGULAR);
        labelIncome.setTextSize(10f);
        labelIncome.setTextColor(Color.WHITE);

        RelativeLayout.LayoutParams labelIncomeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        labelIncomeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        propertyInfo.addView(labelIncome, labelIncomeParams);

        TextView txtIncome = new TextView(context);
        // The id lets the dollar sign and amount be placed ABOVE the income text. RelativeLayout
        // resolves these rules among siblings of one parent, so every tile can reuse this same
        // value.
        txtIncome.setId(742);
        String income = Methods.getFormattedCash(property.getIncome());
        txtIncome.setText(income);
        txtIncome.setTypeface(CoreConstants.Typefaces.BOLD);
        txtIncome.setTextSize(12f);
        txtIncome.setTextColor(Color.WHITE);
        txtIncome.setMaxLines(1);
        txtIncome.setEllipsize(TextUtils.TruncateAt.END);

        RelativeLayout.LayoutParams txtIncomeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        txtIncomeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        txtIncomeParams.setMargins(40, 0, 0, 0);
        propertyInfo.addView(txtIncome, txtIncomeParams);

        TextView labelDollar = new TextView(context);
        labelDollar.setText("$");
        labelDollar.setTypeface(CoreConstants.Typefaces.BOLD);
        labelDollar.setTextSize(14.67f);
        labelDollar.setTextColor(Color.WHITE);

        RelativeLayout.LayoutParams labelDollarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        labelDollarParams.addRule(RelativeLayout.ABOVE, txtIncome.getId());
        propertyInfo.addView(labelDollar, labelDollarParams);

        TextView txtAmount = new TextView(context);
        txtAmount.setId((int)(1500 + property.getId()));
        String buyingAmount = Methods.getFormattedCash(property.getBuyingAmount());
        // The dollar sign is shown by the separate labelDollar view, so any "$" the formatter
        // produces is removed from the amount.
        txtAmount.setText(buyingAmount.replace("$", ""));
        txtAmount.setTypeface(CoreConstants.Typefaces.REGULAR);
        txtAmount.setTextSize(14.67f);
        txtAmount.setTextColor(Color.WHITE);
        txtAmount.setMaxLines(1);
        txtAmount.setEllipsize(TextUtils.TruncateAt.END);

        RelativeLayout.LayoutParams txtAmountParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        txtAmountParams.addRule(RelativeLayout.ABOVE, txtIncome.getId());
        txtAmountParams.setMargins(10, 0, 0, 0);
        propertyInfo.addView(txtAmount, txtAmountParams);

        propertyStatsView.addView(propertyInfo, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

        // The stats row fills the tile and sits underneath the count badge added below.
        propertyView.addView(propertyStatsView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

        TextView txtCount = new TextView(context);
        txtCount.setId((int)(500 + property.getId()));
        txtCount.setBackgroundColor(Color.BLACK);
        // Appending an empty string converts the numeric count to its decimal text.
        txtCount.setText(property.getCount() + "");
        txtCount.setTypeface(CoreConstants.Typefaces.BOLD);
        txtCount.setTextSize(15.67f);
        txtCount.setTextColor(Color.WHITE);
        txtCount.setPadding(1, 0, 4, 0);

        RelativeLayout.LayoutParams txtCountParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        txtCountParams.setMargins(5, 4, 0, 0);

        // Every tile shares this id, so the click listener tells tiles apart by the tag, which
        // holds the property id as a string.
        propertyView.setId(499);
        propertyView.setTag(property.getId() + "");
        // The cast fails with a ClassCastException during construction if the context does not
        // implement OnClickListener.
        propertyView.setOnClickListener((OnClickListener) context);

        // Added after the stats row, so the black count badge draws on top of it in the top-left
        // corner.
        propertyView.addView(txtCount, txtCountParams);
        
        return propertyView;
    }

    private void createAdMobView(Context context) {
    	// The ad is added only when the configured ads level exceeds the threshold for this
    	// screen. Any exception while creating or adding it is swallowed, so the screen still
    	// builds without an ad.
    	if (Settings.ADS_LEVEL > AdsConfiguration.getPropertiesConfig()) {
    		try {
    		AdView adProperties = new AdView(context);
    		LinearLayout.LayoutParams adPropertiesParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    		adPropertiesParams.setMargins(0, 5, 0, 0);
    		addView(adProperties, adPropertiesParams);
    		} catch (Exception ex) {
    			
    		}
    	}
    }
    
    // Loads property images in the background and hands each one to the UI thread.
    private void loadImages() {
    	// Loads the URLs one after another on a single worker thread. A load that throws
    	// GWException is logged and skipped, so that tile keeps its loading background while the
    	// remaining URLs still load.
    	Thread t = new Thread() {
			public void run() {
				Iterator<String> iterator = imageViews.keySet().iterator();
				while (iterator.hasNext()) {
					String url = iterator.next();
                    try {
                        Drawable d = ImageLoader.load(url);
                        // The drawable and the queue entry are published together under the view's
                        // monitor, so displayImage never sees a queued URL without its drawable.
                        synchronized (PropertiesView.this) {
                            drawables.put(url, d);
                            loadedURLs.add(url);
                        }
                        // One post per stored image keeps the number of displayUI runs equal to
                        // the number of queued URLs.
                        imageHandler.post(displayUI);
                    } catch (GWException ge) {
                    	// String.valueOf guards against an exception with no message, giving the
                    	// text "null" instead of passing null to Log.w.
                    	Log.w(getClass().getSimpleName(),String.valueOf(ge.getMessage()));  
                    }
                }
			}
		};
		t.start();
    }
    
    /**
     * Synchronized on the view, the same lock the loader uses, so popping the queue cannot
     * interleave with an append.
     */
    private synchronized void displayImage() {
        // An empty url means nothing was queued, and the rest of the method is then skipped.
        String url = "";
        if (loadedURLs.size() > 0) {
        	url = loadedURLs.get(0);
        	loadedURLs.remove(0);
        }
    	
    	if (!url.equals("")) {
	        ImageView img = imageViews.get(url);
	        Drawable d = drawables.get(url);
	        // The image is applied only when both the drawable and its registered view exist;
	        // otherwise the popped entry is dropped silently.
	        if (d != null) {
	        	if (img != null) {
	        		try {
	        			img.setBackgroundDrawable(d);
	        		}catch (Exception ge) {
	        			Log.w(getClass().getSimpleName(),ge.getMessage());
	        		}
	        		// Forces a layout pass and schedules a redraw so the new background replaces
	        		// the loading image.
	        		img.forceLayout();
	        		postInvalidate();
	        		refreshDrawableState();
	        		
	        	}
	        }
        }
    }
    
    /**
     * Builds the 458×53 header from CoreConstants.GANG_INFO: total income and cash flow in
     * labelled boxes on the left, total upkeep on the right, and "per 60 mins" aligned to the
     * top-right corner. Positions come from fixed pixel margins instead of relative rules.
     */
    private RelativeLayout createUserIncomeStats(Context context) {
        RelativeLayout userStats = new RelativeLayout(context);
        userStats.setBackgroundResource(R.drawable.job_row_bg);

        TextView lblTotalIncome = new TextView(context);
        lblTotalIncome.setText("Total Income");
        lblTotalIncome.setTypeface(CoreConstants.Typefaces.REGULAR);
        lblTotalIncome.setTextSize(13.33f);
        lblTotalIncome.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams lblTotalIncomeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lblTotalIncomeParams.setMargins(10, 8, 0, 0);
        userStats.addView(lblTotalIncome, lblTotalIncomeParams);

        LinearLayout totalIncome = new LinearLayout(context);
        totalIncome.setBackgroundResource(R.drawable.props_white_bg);
        totalIncome.setGravity(Gravity.CENTER_VERTICAL);
        totalIncome.setPadding(10, 0, 10, 0);

        TextView lblDollar1 = new TextView(context);
        lblDollar1.setText("$ ");
        lblDollar1.setTypeface(CoreConstants.Typefaces.REGULAR);
        lblDollar1.setTextSize(13.33f);
        lblDollar1.setTextColor(Color.rgb(89, 89, 89));
        totalIncome.addView(lblDollar1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView txtTotalIncome = new TextView(context);
        txtTotalIncome.setId(731);
        String income = Methods.getFormattedCash(CoreConstants.GANG_INFO.getIncome());
        // The "$ " prefix is shown by lblDollar1, so any "$" from the formatter is removed here.
        // The same pattern repeats for cash flow and upkeep.
        txtTotalIncome.setText(income.replace("$", ""));
        txtTotalIncome.setTypeface(CoreConstants.Typefaces.BOLD);
        txtTotalIncome.setTextSize(13.33f);
        txtTotalIncome.setTextColor(Color.BLACK);
        totalIncome.addView(txtTotalIncome, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        RelativeLayout.LayoutParams totalIncomeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        totalIncomeParams.setMargins(90, 3, 0, 0);
        userStats.addView(totalIncome, totalIncomeParams);

        TextView lblCashFlow = new TextView(context);
        lblCashFlow.setText("Cash Flow");
        lblCashFlow.setTypeface(CoreConstants.Typefaces.REGULAR);
        lblCashFlow.setTextSize(13.33f);
        lblCashFlow.setTextColor(Color.WHITE);

        RelativeLayout.LayoutParams lblCashFlowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lblCashFlowParams.setMargins(10, 31, 0, 0);
        userStats.addView(lblCashFlow, lblCashFlowParams);

        LinearLayout cashFlow = new LinearLayout(context);
        cashFlow.setBackgroundResource(R.drawable.props_yellow_bg);
        cashFlow.setGravity(Gravity.CENTER_VERTICAL);
        cashFlow.setPadding(10, 0, 10, 0);

        TextView lblDollar2 = new TextView(context);
        lblDollar2.setText("$ ");
        lblDollar2.setTypeface(CoreConstants.Typefaces.REGULAR);
        lblDollar2.setTextSize(13.33f);
        lblDollar2.setTextColor(Color.rgb(89, 89, 89));
        cashFlow.addView(lblDollar2, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView txtCashFlow = new TextView(context);
        txtCashFlow.setId(732);
        // Cash flow is income minus upkeep; for example, income 500 and upkeep 200 give 300 before
        // formatting. A larger upkeep gives a negative value.
        String cashflow = Methods.getFormattedCash(CoreConstants.GANG_INFO.getIncome() - CoreConstants.GANG_INFO.getUpkeep());

        txtCashFlow.setText(cashflow.replace("$", ""));
        txtCashFlow.setTypeface(CoreConstants.Typefaces.BOLD);
        txtCashFlow.setTextSize(13.33f);
        txtCashFlow.setTextColor(Color.BLACK);
        cashFlow.addView(txtCashFlow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        RelativeLayout.LayoutParams cashFlowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        cashFlowParams.setMargins(90, 28, 0, 0);
        userStats.addView(cashFlow, cashFlowParams);

        TextView lblTotalUpkeep = new TextView(context);
        lblTotalUpkeep.setText("Total Upkeep");
        lblTotalUpkeep.setTypeface(CoreConstants.Typefaces.REGULAR);
        lblTotalUpkeep.setTextSize(13.33f);
        lblTotalUpkeep.setTextColor(Color.WHITE);

        RelativeLayout.LayoutParams lblTotalUpkeepParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // A left margin of 312 pushes the upkeep label toward the right side of the 458-pixel
        // header, with its value placed 19 pixels below it.
        lblTotalUpkeepParams.setMargins(312, 15, 0, 0);
        userStats.addView(lblTotalUpkeep, lblTotalUpkeepParams);

        LinearLayout totalUpkeep = new LinearLayout(context);
        totalUpkeep.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        TextView lblDollar3 = new TextView(context);
        lblDollar3.setText("$");
        lblDollar3.setTypeface(CoreConstants.Typefaces.REGULAR);
        lblDollar3.setTextSize(13.33f);
        lblDollar3.setTextColor(Color.WHITE);
        totalUpkeep.addView(lblDollar3, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView txtTotalUpkeep = new TextView(context);
        txtTotalUpkeep.setId(733);
        String upkeep =Methods.getFormattedCash(CoreConstants.GANG_INFO.getUpkeep());
        txtTotalUpkeep.setText(upkeep.replace("$", ""));
        txtTotalUpkeep.setTypeface(CoreConstants.Typefaces.BOLD);
        txtTotalUpkeep.setTextSize(13.33f);
        txtTotalUpkeep.setTextColor(Color.WHITE);
        totalUpkeep.addView(txtTotalUpkeep, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        RelativeLayout.LayoutParams totalUpkeepParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        totalUpkeepParams.setMargins(312, 34, 0, 0);
        userStats.addView(totalUpkeep, totalUpkeepParams);

        TextView lblCashTime = new TextView(context);
        lblCashTime.setText("per 60 mins");
        lblCashTime.setTypeface(CoreConstants.Typefaces.REGULAR);
        lblCashTime.setTextSize(10f);
        lblCashTime.setTextColor(Color.WHITE);

        RelativeLayout.LayoutParams lblCashTimeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lblCashTimeParams.setMargins(0, 3, 7, 0);
        lblCashTimeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        userStats.addView(lblCashTime, lblCashTimeParams);
        
        return userStats;
    }
}
