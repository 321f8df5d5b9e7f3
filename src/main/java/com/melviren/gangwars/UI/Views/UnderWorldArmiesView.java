/*
 * Builds a vertical, horizontally centred list of army rows, one per UnderWorldArmy, each showing
 * the army name on the left and a join button on the right. Each row is a fixed-height
 * RelativeLayout with a background drawable. The join button uses the constructing Context as its
 * click listener and carries the army in its tag. A separate helper either appends an AdMob view
 * or adds bottom padding, depending on the ads level setting.
 */
package com.melviren.gangwars.UI.Views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.admob.android.ads.AdView;
import com.melviren.gangwars.lite.R;
import com.melviren.gangwars.preferences.Settings;
import com.melviren.roleplayinggame.bl.AdsConfiguration;
import com.melviren.roleplayinggame.bo.UnderWorldArmy;
import com.melviren.roleplayinggame.utils.CoreConstants;

import java.util.List;

public class UnderWorldArmiesView extends LinearLayout
{
	
	/**
	 * The context must implement View.OnClickListener, because it is cast to that type for each
	 * join button.
	 */
	public UnderWorldArmiesView(Context context, List<UnderWorldArmy> armiesList)
	{
		super(context);				
		this.setOrientation(VERTICAL);
		this.setGravity(Gravity.CENTER_HORIZONTAL);
		for (int i = 0; i < armiesList.size(); i++)
		{
			
			RelativeLayout ArmyRow = createArmyRow(context, armiesList.get(i));

			// Each row is 457 px wide (432 + 25) and 38 px tall, with a 5 px gap above it.
			LayoutParams ArmyRowParams = new LayoutParams(432+25, 38);
			ArmyRowParams.setMargins(0, 5, 0, 0);
			this.addView(ArmyRow, ArmyRowParams);
			
			
		}

	}

	/**
	 * Draw single army row
	 */
	private RelativeLayout createArmyRow(Context context, UnderWorldArmy army)
	{
		RelativeLayout ArmyRow = new RelativeLayout(context);
		ArmyRow.setBackgroundResource(R.drawable.fight_row_bg);
		LinearLayout ArmyInfo = new LinearLayout(context);
		// Id 500 repeats in every row. It only has to be unique among the children of a single
		// row.
		ArmyInfo.setId(500);
		ArmyInfo.setOrientation(VERTICAL);
		ArmyInfo.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		ArmyInfo.setPadding(15, 0, 0, 0);

		TextView txtArmyName = new TextView(context);
		txtArmyName.setText(army.getArmyName());
		txtArmyName.setMaxLines(1);
		txtArmyName.setEllipsize(TextUtils.TruncateAt.END);
		txtArmyName.setTypeface(CoreConstants.Typefaces.REGULAR);
		txtArmyName.setTextSize((float) 18.67);
		txtArmyName.setTextColor(Color.WHITE);
		txtArmyName.setPadding(0, 0, 0, 5);

		ArmyInfo.addView(txtArmyName, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// The name column is capped at 180 px wide, and the name is cut to one line with an
		// ellipsis.
		ArmyRow.addView(ArmyInfo, new RelativeLayout.LayoutParams(180, LayoutParams.FILL_PARENT));

		// add the button
		LinearLayout buttonsPanel = new LinearLayout(context);
		buttonsPanel.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
		buttonsPanel.setPadding(0, 3, 7, 0);
		buttonsPanel.setOrientation(HORIZONTAL);
		Button btnJoin = new Button(context);
		btnJoin.setId(550);
		// The button's tag holds the whole UnderWorldArmy, so the click handler gets the clicked
		// row's army with id 550.
		btnJoin.setTag(army);
		btnJoin.setBackgroundResource(R.drawable.btn_join_army);
		btnJoin.setOnClickListener((OnClickListener) context);
		buttonsPanel.addView(btnJoin, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// draw button panel
		RelativeLayout.LayoutParams buttonsPanelParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.FILL_PARENT);
		buttonsPanelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		ArmyRow.addView(buttonsPanel, buttonsPanelParams);

		

		return ArmyRow;

	}
	
	

	private void createAdMobView(Context context)
	{
		// An ad is added only when Settings.ADS_LEVEL is strictly greater than the fight
		// configuration. Any exception thrown while creating or adding it is caught, which leaves
		// the list without an ad. Otherwise the view gets 7 px of bottom padding instead.
		if (Settings.ADS_LEVEL > AdsConfiguration.getFightConfig())
		{
			try
			{
				// create adMob view			
					AdView adArmy = new AdView(context);
					LayoutParams adArmiesParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
					adArmiesParams.setMargins(0, 5, 0, 0);
					this.addView(adArmy, adArmiesParams);
				
				

			} catch (Exception e)
			{

			}

		} else
		{
			this.setPadding(0, 0, 0, 7);
		}
	}

}
