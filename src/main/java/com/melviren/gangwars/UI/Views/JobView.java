/*
 * Builds one job row from a JobInfo. The row holds the name, payout and experience, an optional
 * gained-weapon box, the energy and gangster requirements, one tile per required weapon, and a
 * do-job button at the right edge. Each weapon image starts as a question-mark placeholder filed
 * in imageViews under its URL text. The constructor ends by calling loadImages, which starts one
 * thread per URL. Each thread stores its Drawable and queues the URL under the view's lock, then
 * posts displayUI, and each displayImage run moves one queued image onto its view.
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
import com.melviren.roleplayinggame.bo.JobInfo;
import com.melviren.roleplayinggame.bo.WeaponInfo;
import com.melviren.roleplayinggame.exception.GWException;
import com.melviren.roleplayinggame.utils.CoreConstants.Typefaces;
import com.melviren.roleplayinggame.utils.Methods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class JobView extends RelativeLayout {
	/**
	 * Created with no Looper argument, so it posts to the thread that built the view. The
	 * constructor therefore has to run on a thread with a Looper, normally the UI thread, for
	 * displayImage to run there.
	 */
	private final Handler imageHandler = new Handler();
	/**
	 * Posted once per successfully loaded image; each run drains one entry of loadedURLs.
	 */
	final Runnable displayUI = new Runnable() {
		public void run() {
			displayImage();
		}
	};
	/**
	 * Loaded images by URL text. Loader threads write it and displayImage reads it, both holding
	 * the view's lock.
	 */
	private HashMap<String, Drawable> drawables = new HashMap<String, Drawable>();
	/**
	 * Maps URL text to the placeholder view that should get the image. Being a map, two weapons
	 * with the same URL keep one entry, the view put last. It is filled only in the constructor,
	 * before loadImages reads its keys.
	 */
	private HashMap<String, ImageView> imageViews = new HashMap<String, ImageView>();
	/**
	 * FIFO of URLs whose image is loaded but not yet shown. Loader threads append to it and
	 * displayImage removes from the front.
	 */
	private List<String> loadedURLs = new ArrayList<String>();

	public JobView(Context context, JobInfo jobInfo) {
		super(context);

		setBackgroundResource(R.drawable.job_row_bg);

		LinearLayout jobInfoView = new LinearLayout(context);

		LinearLayout jobName = new LinearLayout(context);
		jobName.setOrientation(LinearLayout.VERTICAL);
		jobName.setGravity(Gravity.CENTER_VERTICAL);
		jobName.setPadding(15, 0, 0, 0);

		RelativeLayout relLayout01 = new RelativeLayout(context);

		TextView txtDollarSign = new TextView(context);
		// Gives the label an id so txtCash's RIGHT_OF rule below has something to anchor to.
		txtDollarSign.setId(101);
		txtDollarSign.setText("$");
		txtDollarSign.setTypeface(Typefaces.BOLD);
		txtDollarSign.setTextSize(13f);
		txtDollarSign.setTextColor(Color.rgb(187, 186, 182));

		TextView txtCash = new TextView(context);
		String jobPayout = Methods.getFormattedCash(jobInfo.getPayout());
		// Drops the first character of the formatted amount, since the "$" comes from the separate
		// label to its left. getFormattedCash must return at least one character or substring(1)
		// throws.
		txtCash.setText(jobPayout.substring(1) + "");
		txtCash.setTypeface(Typefaces.REGULAR);
		txtCash.setTextSize(13f);
		txtCash.setTextColor(Color.rgb(187, 186, 182));

		TextView txtEperience = new TextView(context);
		txtEperience.setText("Exp: " + jobInfo.getExperienceGained());
		txtEperience.setTypeface(Typefaces.REGULAR);
		txtEperience.setTextSize(13f);
		txtEperience.setTextColor(Color.rgb(187, 186, 182));

		relLayout01.addView(txtDollarSign, new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		RelativeLayout.LayoutParams txtCashParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		txtCashParams.addRule(RelativeLayout.RIGHT_OF, txtDollarSign.getId());
		relLayout01.addView(txtCash, txtCashParams);

		RelativeLayout.LayoutParams txtEperienceParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Positioned by a fixed 75 px left margin from the start of its container, independent of
		// how wide the payout text is.
		txtEperienceParams.setMargins(75, 0, 0, 0);
		relLayout01.addView(txtEperience, txtEperienceParams);

		TextView txtJobName = new TextView(context);
		txtJobName.setText(jobInfo.getName());
		txtJobName.setTypeface(Typefaces.REGULAR);
		
		// Names of up to 18 characters get 16sp and longer ones get 13.25sp. An 18-character name
		// gets 16 and a 19-character one gets 13.25. The two-line cap and fixed 32 px height below
		// bound the box either way.
		if(jobInfo.getName().length() <= 18)
			txtJobName.setTextSize(16f);
		else
			txtJobName.setTextSize(13.25f);
		
		txtJobName.setTextColor(Color.WHITE);
		txtJobName.setMaxLines(2);
		txtJobName.setHeight(32);
		txtJobName.setGravity(Gravity.CENTER_VERTICAL);

		jobName.addView(txtJobName, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		LinearLayout.LayoutParams relLayout01Params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		relLayout01Params.setMargins(0, 2, 0, 0);

		jobName.addView(relLayout01, relLayout01Params);

		// The name column gets a fixed 160 px width, so the blocks after it in this horizontal
		// strip start at the same x in every row.
		jobInfoView.addView(jobName, new LinearLayout.LayoutParams(160,
				LayoutParams.MATCH_PARENT));

		// Shown only when the job can award a weapon. Its image joins the same URL map, so it
		// loads like the required weapons, and getCount is printed as a percentage: 25 becomes
		// "25%".
		if (jobInfo.getWeaponGained() != null) {
			LinearLayout specialItems = new LinearLayout(context);
			specialItems.setOrientation(LinearLayout.VERTICAL);
			specialItems.setBackgroundResource(R.drawable.special_weapon_bg);
			specialItems.setGravity(Gravity.CENTER);

			ImageView imgSpecialWeapon = new ImageView(context);
			
			imgSpecialWeapon
					.setBackgroundResource(R.drawable.questions_mark_box);
			// String concatenation turns a null URL into the key "null" rather than failing, so no
			// map key is ever null.
			imageViews.put(""+jobInfo.getWeaponGained()
					.getImageUrl(), imgSpecialWeapon);

			TextView txtProbability = new TextView(context);
			txtProbability.setText(jobInfo.getWeaponGained().getCount() + "%");
			txtProbability.setTypeface(Typefaces.BOLD);
			txtProbability.setTextSize(10.6f);
			txtProbability.setTextColor(Color.WHITE);
			txtProbability.setGravity(Gravity.CENTER_HORIZONTAL);
			txtProbability.setPadding(1, 3, 0, 0);

			specialItems.addView(imgSpecialWeapon, new LinearLayout.LayoutParams(
					25, 25));
			
			specialItems.addView(txtProbability, new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			
			LinearLayout.LayoutParams specialItemsParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			specialItemsParams.gravity = Gravity.CENTER_VERTICAL;

			jobInfoView.addView(specialItems, specialItemsParams);
		}

		// Requirements block: the "required" image, then a column with energy above gangsters.
		LinearLayout itemsRequired = new LinearLayout(context);
		itemsRequired.setOrientation(LinearLayout.HORIZONTAL);
		itemsRequired.setPadding(5, 0, 6, 0);

		LinearLayout linLayout01 = new LinearLayout(context);
		linLayout01.setOrientation(LinearLayout.VERTICAL);
		linLayout01.setGravity(Gravity.CENTER_VERTICAL);
		linLayout01.setPadding(3, 0, 0, 0);

		LinearLayout linLayout02 = new LinearLayout(context);

		ImageView imgEnergy = new ImageView(context);
		imgEnergy.setBackgroundResource(R.drawable.energy_icon_small);

		TextView txtEnergy = new TextView(context);
		txtEnergy.setText(jobInfo.getEnergyRequired() + "");
		txtEnergy.setTypeface(Typefaces.BOLD);
		txtEnergy.setTextSize(14.67f);
		txtEnergy.setTextColor(Color.WHITE);

		LinearLayout.LayoutParams imgEnergyParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		imgEnergyParams.setMargins(8, 0, 10, 0);

		linLayout02.addView(imgEnergy, imgEnergyParams);
		linLayout02.addView(txtEnergy, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		LinearLayout linLayout03 = new LinearLayout(context);
		linLayout03.setPadding(0, 3, 0, 0);

		ImageView imgGang = new ImageView(context);
		imgGang.setBackgroundResource(R.drawable.gang_icon_small);

		TextView txtGang = new TextView(context);
		txtGang.setText(jobInfo.getGangstersRequired() + "");
		txtGang.setTypeface(Typefaces.BOLD);
		txtGang.setTextSize(14.67f);
		txtGang.setTextColor(Color.WHITE);

		LinearLayout.LayoutParams imgGangParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		imgGangParams.setMargins(4, 0, 5, 0);

		linLayout03.addView(imgGang, imgGangParams);
		linLayout03.addView(txtGang, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		linLayout01.addView(linLayout02, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		linLayout01.addView(linLayout03, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		ImageView imgRequired = new ImageView(context);
		imgRequired.setBackgroundResource(R.drawable.text_required);

		LinearLayout.LayoutParams imgRequiredParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		imgRequiredParams.gravity = Gravity.CENTER_VERTICAL;

		itemsRequired.addView(imgRequired, imgRequiredParams);
		itemsRequired.addView(linLayout01, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

		jobInfoView.addView(itemsRequired, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

		LinearLayout weaponsRequired = new LinearLayout(context);
		weaponsRequired.setGravity(Gravity.CENTER_VERTICAL);

		// One tile per required weapon, in list order. An empty list adds no tiles, and the row is
		// then left out below.
		for (int w = 0; w < jobInfo.getWeaponsRequired().size(); w++) {
			WeaponInfo rWeapon = jobInfo.getWeaponsRequired().get(w);

			RelativeLayout weaponView = new RelativeLayout(context);
			// The click handler finds the tile by this id and reads the job from its tag, the
			// image from child 0's tag and the count label as child 1.
			weaponView.setId((int) (100000 + rWeapon.getId() + jobInfo.getId() + jobInfo.getPayout()));
			weaponView.setTag(jobInfo);
			// The Context is cast to OnClickListener, so a Context that does not implement it
			// makes the constructor throw ClassCastException. The same holds for the do-job
			// button.
			weaponView.setOnClickListener((OnClickListener) context);

			ImageView imgWeapon = new ImageView(context);
			imgWeapon.setBackgroundResource(R.drawable.questions_mark_box);

			imageViews.put(""+rWeapon.getImageUrl(), imgWeapon);
			Log.w(JobView.class.getSimpleName(), "URL: "+rWeapon.getImageUrl());
			weaponView.addView(imgWeapon, new RelativeLayout.LayoutParams(29,
					27));

			TextView txtWeaponCount = new TextView(context);
			txtWeaponCount.setBackgroundResource(R.drawable.weapon_count_bg);
			// The badge turns red when the player owns fewer than required, for example owning 1
			// of 3. Owning exactly the count keeps the normal background.
			if (rWeapon.getUserWeaponCount() < rWeapon.getCount())
				txtWeaponCount.setBackgroundResource(R.drawable.weapon_count_red_bg);
			txtWeaponCount.setText(rWeapon.getCount() + "");
			txtWeaponCount.setTypeface(Typefaces.BOLD);
			txtWeaponCount.setTextColor(Color.rgb(46, 46, 46));
			txtWeaponCount.setTextSize(10f);
			txtWeaponCount.setGravity(Gravity.CENTER);

			RelativeLayout.LayoutParams txtWeaponCountParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			txtWeaponCountParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			txtWeaponCountParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

			weaponView.addView(txtWeaponCount, txtWeaponCountParams);

			LinearLayout.LayoutParams weaponViewParams = new LinearLayout.LayoutParams(
					36, 33);
			weaponViewParams.setMargins(0, 0, 2, 0);

			weaponsRequired.addView(weaponView, weaponViewParams);
		}

		// Adding the container only when it has tiles keeps an empty view out of the strip.
		if (jobInfo.getWeaponsRequired().size() > 0) {
			jobInfoView.addView(weaponsRequired,
					new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.MATCH_PARENT));
		}

		Button btnDoJob = new Button(context);
		btnDoJob.setBackgroundResource(R.drawable.do_job_button);
		// The id is 1000 plus the job id, so job 12 gives 1012, letting the one listener tell
		// rows' buttons apart by id.
		btnDoJob.setId((int) (1000 + jobInfo.getId()));
		btnDoJob.setOnClickListener((OnClickListener) context);

		// The info strip is added before the button, and RelativeLayout draws later children on
		// top. The button therefore stays visible over the strip at the right edge.
		addView(jobInfoView, new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		RelativeLayout.LayoutParams btnDoJobParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		btnDoJobParams.setMargins(0, 0, 5, 0);
		btnDoJobParams.addRule(RelativeLayout.CENTER_VERTICAL);
		btnDoJobParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		addView(btnDoJob, btnDoJobParams);
		// Must come last, because loadImages reads imageViews' keys once. A view registered after
		// this call would keep its placeholder.
		loadImages();
	}

	// Loads each image on its own thread and hands it to displayImage on the UI thread.
	private void loadImages(){
		// One thread per distinct key, with no pool or cap, so a row with many different weapon
		// images starts that many threads.
		Iterator<String> iterator=imageViews.keySet().iterator(); 
	    while(iterator.hasNext()){ 
	    	String url=iterator.next();
	         Thread t = new Thread(){
				@Override
				public void run() {
	            	try {
						// Runs off the UI thread. If the load throws GWException, nothing is
						// stored or posted and that view keeps its question mark.
						Drawable d=ImageLoader.load(url);
		            	// Same monitor as the synchronized displayImage, so the map and queue are
		            	// not changed while displayImage reads them.
		            	synchronized (JobView.this) {
		            		drawables.put(url,d );
		            		loadedURLs.add(url);
		            	}
		            	// Posted after the lock is released. One post per stored URL matches one
		            	// dequeue per displayImage run.
		            	imageHandler.post(displayUI);
					} catch (GWException e) {
						Log.w(getClass().getSimpleName(), String.valueOf(e.getMessage()));
					}
				}
	        };
	        t.start();
	     } 
	}

	/**
	 * Shows at most one queued image for each call; the one post per loaded URL makes sure every
	 * entry is drained. Synchronized with the view as the lock, which the loader threads also
	 * hold while they fill the lists.
	 */
	private synchronized void displayImage(){
		// The empty string marks an empty queue, in which case a run does nothing.
		String url="";
		if(loadedURLs.size()>0){
			url=loadedURLs.get(0);
			loadedURLs.remove(0);
		}
		if(!url.equals("")){
			ImageView img=imageViews.get(url);
			Drawable d=drawables.get(url);
			// If either lookup misses, the dequeued URL is dropped without display and is not
			// queued again.
			if(d!=null&&img!=null){
				try{
					img.setBackgroundDrawable(d);
					img.setTag(d);
				}catch(Exception e){
					Log.w(getClass().getSimpleName(),e.getMessage());
				}
				// forceLayout marks the image for relayout, and postInvalidate asks for the row to
				// be redrawn with the new background.
				img.forceLayout();
				postInvalidate();
				refreshDrawableState();
			}
		}
	}
	
}
