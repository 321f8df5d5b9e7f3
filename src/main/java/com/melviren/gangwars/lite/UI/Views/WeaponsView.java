/*
 * Builds a vertical list of item boxes from the shared Constants.WEAPONS map: each non-empty
 * category gets a sub-heading followed by rows of up to four boxes, and then every box's image is
 * fetched on a background thread. Each box registers its ImageView in imageViews under its image
 * URL. The loader thread stores each fetched Drawable in drawables, queues its URL in loadedURLs
 * under the view's lock, and posts displayUI. The handler then runs displayImage on the thread
 * that built the view, and that call applies one queued image per post.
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
import com.melviren.gangwars.lite.bo.WeaponInfo;
import com.melviren.gangwars.lite.exception.GWException;
import com.melviren.gangwars.lite.utils.Constants;
import com.melviren.gangwars.lite.utils.Constants.Typefaces;
import com.melviren.gangwars.lite.utils.Methods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WeaponsView extends LinearLayout {
	/**
	 * Running position in the current category's list, shared by both loops in addCategory; the
	 * constructor resets it to 0 before every category after the first.
	 */
	private int weaponIndex = 0;

	/**
	 * Created during construction, so it is bound to the constructing thread's looper, and posts
	 * from the loader thread run there.
	 */
	private final Handler imageHandler = new Handler();
	/**
	 * Each run consumes exactly one queued URL, matching the one post made per successful load.
	 */
	final Runnable displayUI = new Runnable() {

		public void run() {
			displayImage();
		}
	};

	/**
	 * Fetched images by URL, written by the loader thread and read by displayImage, both under the
	 * view's monitor.
	 */
	private HashMap<String, Drawable> drawables = new HashMap<String, Drawable>();
	/**
	 * Filled only while boxes are built; if several items share a URL, the last box built owns
	 * that key and is the only one that gets the image.
	 */
	private HashMap<String, ImageView> imageViews = new HashMap<String, ImageView>();
	/**
	 * FIFO of URLs loaded but not yet shown; displayImage removes from index 0.
	 */
	private List<String> loadedURLs = new ArrayList<String>();

	public WeaponsView(Context context) {
		super(context);

		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);

		// A null map leaves the view empty and starts no loader thread; otherwise all four keys
		// must be present, or get returns null and size() throws.
		if (Constants.WEAPONS != null) {
			if (Constants.WEAPONS.get("weapons").size() > 0)
				addCategory(context, Constants.WEAPONS.get("weapons"), "Guns",
						1);

			if (Constants.WEAPONS.get("armor").size() > 0) {
				weaponIndex = 0;
				addCategory(context, Constants.WEAPONS.get("armor"), "Armor",
						2);
			}

			if (Constants.WEAPONS.get("vehicles").size() > 0) {
				weaponIndex = 0;
				addCategory(context, Constants.WEAPONS.get("vehicles"),
						"Vehicles", 3);
			}

			if (Constants.WEAPONS.get("special").size() > 0) {
				weaponIndex = 0;
				addCategory(context, Constants.WEAPONS.get("special"),
						"Special Items", 4);
			}

			// Runs only after every box exists, so the thread iterates a complete imageViews key
			// set.
			loadImages();
		}
	}

	private void addCategory(Context context, List<WeaponInfo> weaponsList,
			String subHeadingTitle, int categoryId) {
		LinearLayout weaponsRow;
		LinearLayout subHeading = new LinearLayout(context);
		subHeading.setBackgroundResource(R.drawable.subheading_bg);
		subHeading.setGravity(Gravity.CENTER_VERTICAL);
		subHeading.setPadding(25, 0, 0, 0);

		TextView txtSubHeading = new TextView(context);
		txtSubHeading.setText(subHeadingTitle);
		txtSubHeading.setTypeface(Typefaces.BOLD);
		txtSubHeading.setTextSize(13f);
		txtSubHeading.setTextColor(Color.rgb(46, 46, 46));

		subHeading.addView(txtSubHeading, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		LinearLayout.LayoutParams subHeadingParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		subHeadingParams.setMargins(0, 0, 0, 5);

		WeaponsView.this.addView(subHeading, subHeadingParams);

		// Integer division gives the full rows: 10 items make rows for indices 0-3 and 4-7, and
		// the remainder block below adds 8-9. Four boxes of 93 plus 18 margin each need 444 of the
		// 458 row width.
		for (int i = 0; i < weaponsList.size() / 4; i++) {
			weaponsRow = new LinearLayout(context);
			for (int j = 0; j < 4; j++) {
				// Uses weaponIndex rather than i*4+j, which relies on it being 0 when the category
				// starts.
				LinearLayout ll = createWeaponBox(context,
						weaponsList.get(weaponIndex), categoryId);

				LinearLayout.LayoutParams paramsll = new LinearLayout.LayoutParams(
						93, 162);
				paramsll.setMargins(9, 0, 9, 0);
				weaponsRow.addView(ll, paramsll);
				weaponIndex++;
			}

			LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
					458, LinearLayout.LayoutParams.WRAP_CONTENT);
			rowParams.setMargins(0, 5, 0, 10);
			WeaponsView.this.addView(weaponsRow, rowParams);
		}

		// Builds the partial last row from the size % 4 leftover items, continuing from
		// weaponIndex.
		if (weaponsList.size() % 4 > 0) {
			weaponsRow = new LinearLayout(context);
			for (int i = 0; i < weaponsList.size() % 4; i++) {
				LinearLayout ll = createWeaponBox(context,
						weaponsList.get(weaponIndex), categoryId);
				LinearLayout.LayoutParams paramsll = new LinearLayout.LayoutParams(
						93, 162);
				paramsll.setMargins(9, 0, 9, 0);
				weaponsRow.addView(ll, paramsll);
				weaponIndex++;
			}

			LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
					458, LinearLayout.LayoutParams.WRAP_CONTENT);
			rowParams.setMargins(0, 5, 0, 10);
			WeaponsView.this.addView(weaponsRow, rowParams);
		}

	}

	/**
	 * Assembles one clickable box top to bottom: a 51-tall header with the name above the price, a
	 * 64-tall image slot, then a strip with the owned count on the left and defence and attack
	 * values on the right.
	 */
	private LinearLayout createWeaponBox(Context context, WeaponInfo obj,
			int categoryId) {
		LinearLayout rl = new LinearLayout(context);
		rl.setBackgroundResource(R.drawable.weapons_bg);
		rl.setOrientation(LinearLayout.VERTICAL);

		// TITLE
		RelativeLayout title = new RelativeLayout(context);

		TextView txtTitle = new TextView(context);
		txtTitle.setPadding(5, 5, 5, 0);
		txtTitle.setMaxLines(2);
		txtTitle.setGravity(Gravity.CENTER_VERTICAL);
		txtTitle.setText(obj.getName());
		txtTitle.setTypeface(Typefaces.BOLD);
		txtTitle.setTextSize(13.33f);
		txtTitle.setTextColor(Color.WHITE);

		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		titleParams.setMargins(0, 0, 0, 17);
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		title.addView(txtTitle, titleParams);

		// PRICE
		LinearLayout price = new LinearLayout(context);
		price.setPadding(5, 0, 0, 0);

		TextView txtDollar = new TextView(context);
		txtDollar.setText("$");
		txtDollar.setTypeface(Typefaces.BOLD);
		txtDollar.setTextSize(14.67f);
		txtDollar.setTextColor(Color.rgb(182, 181, 180));

		TextView txtPrice = new TextView(context);
		String sPrice = Methods.getFormattedCash(obj
				.getBuyingAmount());

		// Drops the first character of the formatted amount, because txtDollar draws the "$"
		// separately.
		txtPrice.setText("" + sPrice.substring(1));
		txtPrice.setTypeface(Typefaces.REGULAR);
		txtPrice.setTextSize(14.67f);
		txtPrice.setTextColor(Color.rgb(182, 181, 180));

		price.addView(txtDollar, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		price.addView(txtPrice, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		RelativeLayout.LayoutParams priceParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		priceParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		title.addView(price, priceParams);

		rl.addView(title, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 51));

		// IMAGE
		ImageView imgWeapon = new ImageView(context);

		// The placeholder stays as the background until displayImage replaces it, or for good if
		// loading fails.
		imgWeapon.setBackgroundResource(R.drawable.loading_weapons);
		// Concatenation turns a null URL into the key "null" instead of a null key.
		imageViews.put("" + obj.getImageUrl(), imgWeapon);

		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 64);
		imageParams.setMargins(0, 2, 0, 2);
		imageParams.gravity = Gravity.CENTER_HORIZONTAL;
		rl.addView(imgWeapon, imageParams);

		// DETAIL
		RelativeLayout detail = new RelativeLayout(context);

		LinearLayout tempRL = new LinearLayout(context);
		tempRL.setGravity(Gravity.BOTTOM);
		tempRL.setPadding(3, 0, 0, 5);

		ImageView imgNumber = new ImageView(context);
		imgNumber.setBackgroundResource(R.drawable.text_number);

		TextView txtNumber = new TextView(context);
		txtNumber.setText("" + obj.getCount());
		txtNumber.setTypeface(Typefaces.BOLD);
		txtNumber.setTextSize(18.67f);
		txtNumber.setTextColor(Color.WHITE);
		// The count label's id is the item id plus 5000, after truncating to int, so id 12 becomes
		// 5012.
		txtNumber.setId((int) obj.getId() + 5000);

		LinearLayout.LayoutParams imgNumberParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		imgNumberParams.setMargins(0, 0, 2, 2);

		tempRL.addView(imgNumber, imgNumberParams);

		tempRL.addView(txtNumber, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		detail.addView(tempRL, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.FILL_PARENT));

		LinearLayout tempLL = new LinearLayout(context);
		tempLL.setOrientation(LinearLayout.VERTICAL);
		tempLL.setPadding(0, 0, 7, 0);
		tempLL.setGravity(Gravity.CENTER_VERTICAL);

		LinearLayout tempLLDetail = new LinearLayout(context);
		tempLLDetail.setPadding(0, 1, 0, 1);

		ImageView imgDefence = new ImageView(context);
		imgDefence.setBackgroundResource(R.drawable.defence_icon);

		LinearLayout.LayoutParams imgDefenceParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		imgDefenceParams.setMargins(0, 0, 3, 0);

		tempLLDetail.addView(imgDefence, imgDefenceParams);

		TextView txtDefence = new TextView(context);
		txtDefence.setGravity(Gravity.CENTER_VERTICAL);
		txtDefence.setText("" + obj.getDefense());
		txtDefence.setTypeface(Typefaces.BOLD);
		txtDefence.setTextSize(14.67f);
		txtDefence.setTextColor(Color.WHITE);

		tempLLDetail.addView(txtDefence, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		tempLL.addView(tempLLDetail, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		tempLLDetail = new LinearLayout(context);
		tempLLDetail.setPadding(0, 1, 0, 1);

		ImageView imgattack = new ImageView(context);
		imgattack.setBackgroundResource(R.drawable.attack_icon);

		LinearLayout.LayoutParams imgattackParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		imgattackParams.setMargins(0, 0, 3, 0);

		tempLLDetail.addView(imgattack, imgattackParams);

		TextView txtattack = new TextView(context);
		txtattack.setGravity(Gravity.CENTER_VERTICAL);
		txtattack.setText("" + obj.getAttack());
		txtattack.setTypeface(Typefaces.BOLD);
		txtattack.setTextSize(14.67f);
		txtattack.setTextColor(Color.WHITE);

		tempLLDetail.addView(txtattack, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		tempLL.addView(tempLLDetail, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		RelativeLayout.LayoutParams tempLLParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		tempLLParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		detail.addView(tempLL, tempLLParams);

		// categoryId 1-4 yields box ids 1001-1004, so a click handler can tell the category from
		// the id and the item from the tag.
		rl.setId(categoryId + 1000);
		rl.setTag("" + obj.getId());
		// The context must implement View.OnClickListener, or this cast throws a
		// ClassCastException during construction.
		rl.setOnClickListener((OnClickListener) context);

		rl.addView(detail, new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT));

		return rl;
	}

	/**
	 * One thread fetches URLs one after another in HashMap key order. A GWException is logged and
	 * skips only that URL, leaving its box on the placeholder, and other exceptions are not caught
	 * here.
	 */
	private void loadImages() {
		Thread t = new Thread() {
			@Override
			public void run() {
				Drawable d;
				for (String url : imageViews.keySet()) {
					try {
						d = ImageLoader.load(url);
						// Locks the same monitor as the synchronized displayImage, so the map and
						// queue are never changed while they are being read.
						synchronized (WeaponsView.this) {
							drawables.put(url, d);
							loadedURLs.add(url);
						}
						// The post comes after the lock is released, so the handler never waits on
						// the loader.
						imageHandler.post(displayUI);
					} catch (GWException e) {
						Log.w(this.getClass().getSimpleName(), e.getMessage());
					}
				}
			}
		};
		t.start();
	}

	/**
	 * Handles one image per call: it takes the oldest queued URL and looks up its view and
	 * drawable. If the queue is empty, url stays empty and nothing happens.
	 */
	private synchronized void displayImage() {
		String url = "";
		if (loadedURLs.size() > 0) {
			url = (String) loadedURLs.get(0);
			loadedURLs.remove(0);
		}

		if (!url.equals("")) {
			ImageView img = imageViews.get(url);
			Drawable d = drawables.get(url);

			if (d != null) {
				if (img != null) {
					try {
						// Sets the image as the background rather than the source, replacing the
						// placeholder set in createWeaponBox.
						img.setBackgroundDrawable(d);
					} catch (Exception e) {
						Log.w(this.getClass().getSimpleName(), e.getMessage());
					}

					// Marks the image for re-layout and schedules a redraw of this view so the new
					// size and picture appear.
					img.forceLayout();
					postInvalidate();
					refreshDrawableState();
				}
			}
		}
	}
}
