/*
 * Builds a vertical list of weapon boxes from the shared CoreConstants.WEAPONS map, one headed
 * section per non-empty category, laid out in rows of up to four, then may append an ad and starts
 * loading the weapon images. createWeaponBox records each unlocked box's image view by URL while
 * the sections are built, and loadImages must run after that because its background thread walks
 * those recorded URLs. The loader thread stores each fetched drawable and queues its URL under
 * this view's monitor, then posts displayUI through imageHandler, so displayImage applies images
 * one at a time on the thread that built the view.
 */
package com.melviren.gangwars.UI.Views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.admob.android.ads.AdView;
import com.melviren.gangwars.lite.R;
import com.melviren.gangwars.preferences.Settings;
import com.melviren.roleplayinggame.bl.AdsConfiguration;
import com.melviren.roleplayinggame.bl.ImageLoader;
import com.melviren.roleplayinggame.bo.WeaponInfo;
import com.melviren.roleplayinggame.exception.GWException;
import com.melviren.roleplayinggame.utils.CoreConstants;
import com.melviren.roleplayinggame.utils.Methods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class WeaponsView extends LinearLayout {

	/**
	 * Position in the current category's filtered list, advanced by addCategory for every box
	 * created; it is reset to 0 before each category after the first so boxes are read from index
	 * 0 of each list.
	 */
	private int weaponIndex = 0;
	/**
	 * Bound to the thread that runs the constructor, so runnables posted from the loader thread
	 * execute there.
	 */
	private final Handler imageHandler = new Handler();
	final Runnable displayUI = new Runnable() {
		public void run() {
			displayImage();
		}
	};
	/**
	 * Fetched images keyed by URL, written by the loader thread and read by displayImage, both
	 * under this view's monitor.
	 */
	private HashMap<String, Drawable> drawables = new HashMap<String, Drawable>();
	/**
	 * Image views of unlocked boxes keyed by URL; if two weapons share a URL only the later view
	 * is kept and gets the image.
	 */
	private HashMap<String, ImageView> imageViews = new HashMap<String, ImageView>();
	/**
	 * FIFO queue of URLs whose drawable is stored but not yet shown; loadImages adds one entry per
	 * successful load and displayImage removes one per posted run.
	 */
	private List<String> loadedURLs = new ArrayList<String>();

	public WeaponsView(Context context) {
		super(context);

		this.setOrientation(LinearLayout.VERTICAL);
		this.setGravity(Gravity.CENTER_HORIZONTAL);

		// With no weapon data the view stays empty: no sections, no ad and no image loading.
		if (CoreConstants.WEAPONS != null) {

			if (CoreConstants.WEAPONS.get("special").size() > 0) {
				addCategory(context, CoreConstants.WEAPONS.get("special"),
						"Special Items", 4);
			}
			if (CoreConstants.WEAPONS.get("weapons").size() > 0) {
				weaponIndex = 0;
				addCategory(context, CoreConstants.WEAPONS.get("weapons"),
						"Guns", 1);
			}
			if (CoreConstants.WEAPONS.get("armor").size() > 0) {
				weaponIndex = 0;
				addCategory(context, CoreConstants.WEAPONS.get("armor"),
						"Armor", 2);
			}
			if (CoreConstants.WEAPONS.get("vehicles").size() > 0) {
				weaponIndex = 0;
				addCategory(context, CoreConstants.WEAPONS.get("vehicles"),
						"Vehicles", 3);
			}

			// Added after all sections so the ad sits at the bottom of the list.
			createAdMobView(context);

			// Must follow the addCategory calls, since the loader only knows the URLs registered
			// while boxes were built.
			loadImages();
		}

	}

	private void addCategory(Context context,
			List<WeaponInfo> WeaponsFullList, String subHeadingTitle,
			int categoryId) {

		// Filtered copy: items that are inactive but still owned (count above 0) are kept, while
		// inactive unowned items are dropped.
		List<WeaponInfo> WeaponsList = new ArrayList<WeaponInfo>();

		// Only display weapons that are active or already owned
		for (int listindex = 0; listindex < WeaponsFullList.size(); listindex++) {
			WeaponInfo wObject = WeaponsFullList.get(listindex);
			if (wObject.isActive() || wObject.getCount() > 0) {
				WeaponsList.add(WeaponsFullList.get(listindex));
			}
		}

		LinearLayout subHeading = new LinearLayout(context);
		subHeading.setBackgroundResource(R.drawable.subheading_bg);

		subHeading.setGravity(Gravity.CENTER_VERTICAL);
		subHeading.setPadding(25, 0, 0, 0);

		TextView txtSubHeading = new TextView(context);
		txtSubHeading.setText(subHeadingTitle);
		txtSubHeading.setTypeface(CoreConstants.Typefaces.BOLD);
		txtSubHeading.setTextSize(13);
		txtSubHeading.setTextColor(Color.WHITE);

		subHeading.addView(txtSubHeading, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		LinearLayout.LayoutParams subHeadingParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		subHeadingParams.setMargins(0, 0, 0, 5);

		this.addView(subHeading, subHeadingParams);

		LinearLayout weaponsRow;
		// Integer division gives the number of full rows; for 10 items, 10 / 4 = 2 rows use
		// indices 0 to 7, and the block below places the remaining 10 % 4 = 2 items, indices 8 and
		// 9, in a shorter row.
		for (int noOfRow = 0; noOfRow < WeaponsList.size() / 4; noOfRow++) {
			weaponsRow = new LinearLayout(context);

			// Items are taken through weaponIndex rather than from noOfRow and rowIndex, so the
			// count stays correct only if weaponIndex started at 0 for this category.
			for (int rowIndex = 0; rowIndex < 4; rowIndex++) {
				LinearLayout weaponBox = createWeaponBox(context,
						WeaponsList.get(weaponIndex), categoryId);

				// Fixed pixel size; four boxes with 9 px on each side take 4 × (93 + 18) = 444 px,
				// inside the 458 px row width.
				LinearLayout.LayoutParams weaponBoxParams = new LinearLayout.LayoutParams(
						93, 162);
				weaponBoxParams.setMargins(9, 0, 9, 0);

				weaponsRow.addView(weaponBox, weaponBoxParams);
				weaponIndex++;
			}

			LinearLayout.LayoutParams weaponsRowParams = new LinearLayout.LayoutParams(
					458, LayoutParams.WRAP_CONTENT);
			weaponsRowParams.setMargins(0, 5, 0, 10);

			this.addView(weaponsRow, weaponsRowParams);
		}

		if (WeaponsList.size() % 4 > 0) {
			weaponsRow = new LinearLayout(context);

			for (int noOfBoxes = 0; noOfBoxes < (WeaponsList.size() % 4); noOfBoxes++) {
				LinearLayout weaponBox = createWeaponBox(context,
						WeaponsList.get(weaponIndex), categoryId);

				LinearLayout.LayoutParams weaponBoxParams = new LinearLayout.LayoutParams(
						93, 162);
				weaponBoxParams.setMargins(9, 0, 9, 0);

				weaponsRow.addView(weaponBox, weaponBoxParams);
				weaponIndex++;
			}

			LinearLayout.LayoutParams weaponsRowParams = new LinearLayout.LayoutParams(
					458, LayoutParams.WRAP_CONTENT);
			weaponsRowParams.setMargins(0, 5, 0, 10);

			this.addView(weaponsRow, weaponsRowParams);
		}
	}

	private LinearLayout createWeaponBox(Context context, WeaponInfo weapon,
			int categoryId) {

		LinearLayout weaponBox = new LinearLayout(context);

		// An inactive item shown only because it is owned gets the inactive background.
		if (!weapon.isActive()) {
			weaponBox.setBackgroundResource(R.drawable.weapons_bg_inactive);
		} else {
			weaponBox.setBackgroundResource(R.drawable.weapons_bg);
		}

		weaponBox.setOrientation(LinearLayout.VERTICAL);

		RelativeLayout weaponInfo = new RelativeLayout(context);

		// Weapons Name Textview
		TextView txtWeaponName = new TextView(context);
		txtWeaponName.setPadding(5, 5, 5, 0);
		txtWeaponName.setMaxLines(2);
		txtWeaponName.setEllipsize(TextUtils.TruncateAt.END);
		txtWeaponName.setGravity(Gravity.CENTER_VERTICAL);
		txtWeaponName.setText(weapon.getName());
		txtWeaponName.setTypeface(CoreConstants.Typefaces.BOLD);
		txtWeaponName.setTextSize(13.33f);
		txtWeaponName.setTextColor(Color.WHITE);

		RelativeLayout.LayoutParams txtWeaponNameParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		txtWeaponNameParams.setMargins(0, 0, 0, 17);
		txtWeaponNameParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		weaponInfo.addView(txtWeaponName, txtWeaponNameParams);

		// Weapon Price
		LinearLayout priceView = new LinearLayout(context);
		priceView.setPadding(5, 0, 0, 0);

		TextView txtDollar = new TextView(context);
		txtDollar.setTypeface(CoreConstants.Typefaces.BOLD);
		txtDollar.setTextSize(14.67f);
		txtDollar.setTextColor(Color.rgb(255, 190, 15));

		TextView txtWeaponPrice = new TextView(context);

		String buyingAmount = Methods.getFormattedCash(weapon
				.getBuyingAmount());

		txtWeaponPrice.setTypeface(CoreConstants.Typefaces.REGULAR);
		txtWeaponPrice.setTextSize(14.67f);
		txtWeaponPrice.setTextColor(Color.rgb(255, 190, 15));
		txtWeaponPrice.setMaxLines(1);
		txtWeaponPrice.setEllipsize(TextUtils.TruncateAt.END);

		// Locked when the item's required level is above the gang's level: the dollar sign is
		// cleared and the price is replaced by smaller level text.
		if (weapon.getRequiredLevel() > CoreConstants.GANG_INFO.getLevel()) {
			txtDollar.setText("");
			txtWeaponPrice.setText("Required Level "
					+ weapon.getRequiredLevel());
			txtWeaponPrice.setTextSize(9);
		} else {
			txtDollar.setText("$");
			// Drops the first character of the formatted amount because the separate dollar view
			// supplies the sign.
			txtWeaponPrice.setText(buyingAmount.substring(1));
		}

		priceView.addView(txtDollar, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		priceView.addView(txtWeaponPrice, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		RelativeLayout.LayoutParams priceViewParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		priceViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		weaponInfo.addView(priceView, priceViewParams);

		weaponBox.addView(weaponInfo, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 51));

		// Weapons Image
		ImageView imgWeapon = new ImageView(context);
		imgWeapon.setBackgroundResource(R.drawable.loading_weapons);
		// Locked boxes keep the lock picture, get no click listener and are not registered, so no
		// image is loaded for them.
		if (weapon.getRequiredLevel() > CoreConstants.GANG_INFO.getLevel()) {
			imgWeapon.setBackgroundResource(R.drawable.weapon_lock);
			weaponBox.setClickable(false);
		} else {
			// Concatenation turns a null URL into the key "null", which the loader then tries to
			// fetch.
			imageViews.put("" + weapon.getImageUrl(), imgWeapon);
			// The context must implement View.OnClickListener or this cast throws
			// ClassCastException.
			weaponBox.setOnClickListener((View.OnClickListener) context);
		}

		LinearLayout.LayoutParams imgWeaponImageParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, 64);
		imgWeaponImageParams.setMargins(0, 2, 0, 2);
		imgWeaponImageParams.gravity = Gravity.CENTER_HORIZONTAL;

		weaponBox.addView(imgWeapon, imgWeaponImageParams);

		// Bottom Panel
		RelativeLayout bottomPanel = new RelativeLayout(context);

		LinearLayout leftPanel = new LinearLayout(context);
		leftPanel.setGravity(Gravity.BOTTOM);
		leftPanel.setPadding(3, 0, 0, 5);

		ImageView imgNumber = new ImageView(context);
		imgNumber.setBackgroundResource(R.drawable.text_number);

		TextView txtNumber = new TextView(context);
		txtNumber.setText("" + weapon.getCount());
		txtNumber.setTypeface(CoreConstants.Typefaces.BOLD);
		txtNumber.setTextSize(18.67f);
		txtNumber.setTextColor(Color.WHITE);
		// Per-weapon id for the count label, e.g. weapon id 7 gives 1057.
		txtNumber.setId((int) weapon.getId() + 1050);

		LinearLayout.LayoutParams imgNumberParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		imgNumberParams.setMargins(0, 0, 2, 2);

		leftPanel.addView(imgNumber, imgNumberParams);

		leftPanel.addView(txtNumber, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		bottomPanel.addView(leftPanel, new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));

		LinearLayout rightPanel = new LinearLayout(context);
		rightPanel.setOrientation(LinearLayout.VERTICAL);
		rightPanel.setPadding(0, 0, 7, 0);
		rightPanel.setGravity(Gravity.CENTER_VERTICAL);

		// Defense Icon & Text
		LinearLayout defense = new LinearLayout(context);
		defense.setGravity(Gravity.CENTER_VERTICAL);
		defense.setPadding(0, 1, 0, 1);

		ImageView imgDefence = new ImageView(context);
		imgDefence.setBackgroundResource(R.drawable.defence_icon_black);

		LinearLayout.LayoutParams imgDefenceParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		imgDefenceParams.setMargins(0, 0, 3, 0);

		defense.addView(imgDefence, imgDefenceParams);

		TextView txtDefence = new TextView(context);
		txtDefence.setGravity(Gravity.CENTER_VERTICAL);
		txtDefence.setText(weapon.getDefense() + "");
		txtDefence.setTypeface(CoreConstants.Typefaces.BOLD);
		txtDefence.setTextSize(14.67f);
		txtDefence.setTextColor(Color.WHITE);

		defense.addView(txtDefence, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));

		rightPanel.addView(defense, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, 18));

		// Attack Icon & Text
		LinearLayout attack = new LinearLayout(context);
		attack.setGravity(Gravity.CENTER_VERTICAL);
		attack.setPadding(0, 1, 0, 1);

		ImageView imgattack = new ImageView(context);
		imgattack.setBackgroundResource(R.drawable.attack_icon_black);

		LinearLayout.LayoutParams imgattackParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		imgattackParams.setMargins(0, 0, 3, 0);

		attack.addView(imgattack, imgattackParams);

		TextView txtattack = new TextView(context);
		txtattack.setGravity(Gravity.CENTER_VERTICAL);
		txtattack.setText(weapon.getAttack() + "");
		txtattack.setTypeface(CoreConstants.Typefaces.BOLD);
		txtattack.setTextSize(14.67f);
		txtattack.setTextColor(Color.WHITE);

		attack.addView(txtattack, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));

		rightPanel.addView(attack, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, 18));

		RelativeLayout.LayoutParams rightPanelParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		rightPanelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		bottomPanel.addView(rightPanel, rightPanelParams);

		// Every box in a category shares the same id (Guns 1001, Armor 1002, Vehicles 1003,
		// Special Items 1004), while the tag holds the weapon id as text, so together they
		// identify the clicked item.
		weaponBox.setId(categoryId + 1000);
		weaponBox.setTag(weapon.getId() + "");

		// Add Bottom Panel
		weaponBox.addView(bottomPanel, new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		return weaponBox;
	}

	private void createAdMobView(Context context) {
		// Admob Configuration
		if (Settings.ADS_LEVEL > AdsConfiguration.getWeaponsConfig()) {

			try {
				AdView adWeapons = new AdView(context);

				LinearLayout.LayoutParams adWeaponsParams = new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				adWeaponsParams.setMargins(0, 5, 0, 0);

				this.addView(adWeapons, adWeaponsParams);
			} catch (Exception e) {

			}
		}
	}

	private void loadImages() {
		// Loads images one after another off the UI thread; a failed load is logged and skipped
		// with no post, so each post matches exactly one queued URL.
		Thread t = new Thread() {
			public void run() {
				Iterator<String> pictures = imageViews.keySet().iterator();

				while (pictures.hasNext()) {
					String url = pictures.next();
					try {
						Drawable d = ImageLoader.load(url);
						// Drawable and queue entry are stored together under the same monitor as
						// displayImage, so a run never sees a queued URL without its drawable.
						synchronized (WeaponsView.this) {
							drawables.put(url, d);
							loadedURLs.add(url);
						}
						imageHandler.post(displayUI);
					} catch (GWException ex) {
						Log.w(this.getClass().getSimpleName(), String.valueOf(ex.getMessage()));
					}
				}
			}
		};
		t.start();
	}

	/**
	 * Takes the oldest queued URL; if the queue is empty the url stays "" and nothing changes.
	 */
	private synchronized void displayImage() {
		String url = "";
		if (loadedURLs.size() > 0) {
			url = loadedURLs.get(0);
			loadedURLs.remove(0);
		}
		if (url != null && !url.equals("")) {
			ImageView img = imageViews.get(url);
			Drawable d = drawables.get(url);
			if (d != null && img != null) {
				try {
					// Replaces the loading placeholder background set in createWeaponBox.
					img.setBackgroundDrawable(d);
				} catch (Exception e) {
					Log.w(this.getClass().getSimpleName(), e.getMessage());
				}
				// Marks the image for re-layout and schedules a redraw so the new picture is
				// shown.
				img.forceLayout();
				postInvalidate();
				refreshDrawableState();
			}
		}
	}

}
