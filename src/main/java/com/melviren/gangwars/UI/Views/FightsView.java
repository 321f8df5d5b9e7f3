/*
 * Builds a vertical list of fight rows, one per GangInfo, each showing the gang's name, level and
 * gang size with three action buttons. The constructor walks the list in order and asks
 * createFightRow for each row, adding it at a fixed 457x58 size with a 5-pixel top gap. Button
 * clicks go to the context, which must be a View.OnClickListener. The listener tells the buttons
 * apart by id and reads the chosen GangInfo from the tag.
 */
package com.melviren.gangwars.UI.Views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melviren.gangwars.lite.R;
import com.melviren.roleplayinggame.bo.GangInfo;
import com.melviren.roleplayinggame.utils.CoreConstants;

import java.util.List;

public class FightsView extends LinearLayout
{
	/**
	 * An empty list yields an empty view, and a null list throws NullPointerException at size().
	 */
	public FightsView(Context context, List<GangInfo> fightersList)
	{
		super(context);
		
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		
		for(int i = 0; i < fightersList.size(); i++)
		{
			RelativeLayout fightRow = createFightRow(context, fightersList.get(i));
			// Sizes and margins here are raw pixels, not dp, so each row keeps the same pixel size
			// on any screen density.
			LayoutParams fightRowParams = new LayoutParams(457, 58);
	        fightRowParams.setMargins(0, 5, 0, 0);
	        addView(fightRow, fightRowParams);
		}
	}
	
	/**
	 * Lays out a RelativeLayout row. A 180-pixel-wide info column holds the name above a stats
	 * line, and a buttons panel is anchored to the right of that column.
	 */
	private RelativeLayout createFightRow(Context context, GangInfo fighter)
	{
		RelativeLayout fightRow = new RelativeLayout(context);
        fightRow.setBackgroundResource(R.drawable.fight_row_bg);
        
        LinearLayout fighterInfo = new LinearLayout(context);
        // Id 500 serves only as the RIGHT_OF anchor for the buttons panel. RelativeLayout resolves
        // it within this row, so every row can reuse it.
        fighterInfo.setId(500);
        fighterInfo.setOrientation(LinearLayout.VERTICAL);
        fighterInfo.setGravity(Gravity.CENTER_VERTICAL);
        fighterInfo.setPadding(15, 0, 0, 0);
        {
        	TextView txtGangName = new TextView(context);
	        txtGangName.setText(fighter.getName());
	        txtGangName.setTypeface(CoreConstants.Typefaces.REGULAR);
	        txtGangName.setTextSize(18.67f);
	        txtGangName.setTextColor(Color.WHITE);
	        fighterInfo.addView(txtGangName, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	        
	        // The stats line shows the "Level" label with the level number to its right, then the
	        // gang icon 80 pixels from the left edge with the gang size to its right.
	        RelativeLayout fighterStats = new RelativeLayout(context);
	        {
	        	TextView lblLevel = new TextView(context);
	        	// Ids 600 and 700 exist only as RIGHT_OF anchors, for the level value and the gang
	        	// count.
	        	lblLevel.setId(600);
	        	lblLevel.setText("Level");
	        	lblLevel.setTypeface(CoreConstants.Typefaces.REGULAR);
	        	lblLevel.setTextSize(14.67f);
	        	lblLevel.setTextColor(Color.rgb(187, 186, 182));
	        	lblLevel.setPadding(0, 0, 3, 0);
	        	fighterStats.addView(lblLevel, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		
	        	TextView txtLevel = new TextView(context);
	        	txtLevel.setText(String.valueOf(fighter.getLevel()));
	        	txtLevel.setTypeface(CoreConstants.Typefaces.BOLD);
	        	txtLevel.setTextSize(14.67f);
	        	txtLevel.setTextColor(Color.rgb(187, 186, 182));
	        	RelativeLayout.LayoutParams txtLevelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        	txtLevelParams.addRule(RelativeLayout.RIGHT_OF, lblLevel.getId());
	        	fighterStats.addView(txtLevel, txtLevelParams);
        
	        	ImageView imgGangIcon = new ImageView(context);
	        	imgGangIcon.setId(700);
	        	imgGangIcon.setBackgroundResource(R.drawable.gang_icon_small);
				RelativeLayout.LayoutParams imgGangIconParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				// The icon has no positioning rule, so its 80-pixel left margin is measured from
				// the stats layout's left edge, not from the level text.
				imgGangIconParams.setMargins(80, 0, 2, 0);
				fighterStats.addView(imgGangIcon, imgGangIconParams);
        
				TextView txtGangCount = new TextView(context);
				txtGangCount.setText(String.valueOf(fighter.getGangSize()));
				txtGangCount.setTypeface(CoreConstants.Typefaces.BOLD);
				txtGangCount.setTextSize(14.67f);
				txtGangCount.setTextColor(Color.WHITE);
				RelativeLayout.LayoutParams txtGangCountParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				txtGangCountParams.addRule(RelativeLayout.RIGHT_OF, imgGangIcon.getId());
				fighterStats.addView(txtGangCount, txtGangCountParams);
	        }
	        LinearLayout.LayoutParams fighterStatsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	        fighterStatsParams.setMargins(0, 4, 0, 0);
	        fighterInfo.addView(fighterStats, fighterStatsParams);
        }
        // The FILL_PARENT height lets the column's CENTER_VERTICAL gravity centre the name and
        // stats within the 58-pixel row.
        fightRow.addView(fighterInfo, new RelativeLayout.LayoutParams(180, RelativeLayout.LayoutParams.FILL_PARENT));
        
        LinearLayout buttonsPanel = new LinearLayout(context);
        // With FILL_PARENT height, BOTTOM gravity drops the buttons to the lower part of the row.
        // The 5-pixel bottom padding and 7-pixel right padding keep them off the edges.
        buttonsPanel.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
        buttonsPanel.setPadding(0, 0, 7, 5);
        buttonsPanel.setOrientation(LinearLayout.HORIZONTAL);
        {
        	Button btnAddToHitButton = new Button(context);
        	// Ids 1010, 1020 and 1030 let the shared listener tell add-to-hitlist, punch and fight
        	// apart. The tag carries this row's GangInfo, so the handler knows which gang was
        	// picked.
        	btnAddToHitButton.setId(1010);
        	btnAddToHitButton.setTag(fighter);
        	btnAddToHitButton.setBackgroundResource(R.drawable.add_to_hitlist_button);
        	// The cast throws ClassCastException during construction if the context does not
        	// implement View.OnClickListener.
        	btnAddToHitButton.setOnClickListener((OnClickListener) context);
        	// These layout params come from this FightsView's own generateDefaultLayoutParams, not
        	// from buttonsPanel's.
        	buttonsPanel.addView(btnAddToHitButton, generateDefaultLayoutParams());
        	
        	Button btnPunch = new Button(context);
        	btnPunch.setId(1020);
        	btnPunch.setTag(fighter);
        	btnPunch.setBackgroundResource(R.drawable.punch_button);
        	btnPunch.setOnClickListener((OnClickListener) context);
        	buttonsPanel.addView(btnPunch, generateDefaultLayoutParams());
        	
        	Button btnFight = new Button(context);
        	btnFight.setId(1030);
        	btnFight.setTag(fighter);
        	btnFight.setBackgroundResource(R.drawable.fight_button);
        	btnFight.setOnClickListener((OnClickListener) context);
        	buttonsPanel.addView(btnFight, generateDefaultLayoutParams());
        }
        RelativeLayout.LayoutParams buttonsPanelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.FILL_PARENT);
        buttonsPanelParams.addRule(RelativeLayout.RIGHT_OF, fighterInfo.getId());
        fightRow.addView(buttonsPanel, buttonsPanelParams);
        
        return fightRow;
	}
}
