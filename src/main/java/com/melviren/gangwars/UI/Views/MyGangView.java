/*
 * Builds the My Gang screen as a vertical stack. At the top is a header with the player's level
 * and cash from CoreConstants.GANG_INFO plus details and invite buttons. Below it come the members
 * of CoreConstants.GANG_MEMBERS, two per row, then a More button when
 * CoreConstants.HAS_MORE_MEMBERS is set. gangIndex carries the next member index from the full-row
 * loop into the leftover-row step. Every button reports clicks to the Context, cast to
 * OnClickListener, and is told apart by its id.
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
import com.melviren.roleplayinggame.utils.CoreConstants.Typefaces;
import com.melviren.roleplayinggame.utils.Methods;

public class MyGangView extends LinearLayout {
	/**
	 * Next member to place. Both row loops share it, so the odd member after the pairs picks up
	 * where the pairs stopped.
	 */
	private int gangIndex = 0;

	public MyGangView(Context context) {
		super(context);

		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);

		// Must run first, because it adds the header to this layout itself so that it sits above
		// the member rows; its returned view is not used here. It reads CoreConstants.GANG_INFO,
		// which must be non-null.
		createMyGangView(context);

		// When GANG_MEMBERS is null no member rows are built, but the header and the More button
		// still are.
		if (CoreConstants.GANG_MEMBERS != null) {
			// Builds size / 2 full rows of two; 5 members give 2 rows covering indices 0 to 3.
			for (int noOfRow = 0; noOfRow < (CoreConstants.GANG_MEMBERS.size() / 2); noOfRow++) {
				RelativeLayout gangMembersRow = new RelativeLayout(context);

				for (int rowIndex = 0; rowIndex < 2; rowIndex++) {
					RelativeLayout gangMemberView = createGangMemberView(
							context, CoreConstants.GANG_MEMBERS.get(gangIndex));
					// Two 225 px tiles with 13 px outer margins span 476 px per row.
					RelativeLayout.LayoutParams gangMemberViewParams = new RelativeLayout.LayoutParams(
							225, 43);

					// Even indices sit at the left with a 13 px left margin. Odd ones align to the
					// right edge with a 13 px right margin, so each pair fills one row.
					if (gangIndex % 2 == 0) {
						gangMemberViewParams.setMargins(13, 0, 0, 0);
					} else {
						gangMemberViewParams.setMargins(0, 0, 13, 0);
						gangMemberViewParams
								.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					}

					gangMembersRow.addView(gangMemberView, gangMemberViewParams);

					gangIndex++;
				}

				LinearLayout.LayoutParams gangMembersRowParams = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				gangMembersRowParams.setMargins(0, 5, 0, 5);

				addView(gangMembersRow, gangMembersRowParams);
			}

			// size % 2 is 0 or 1, so this adds at most one row holding a single tile; with 5
			// members it holds index 4.
			if (CoreConstants.GANG_MEMBERS.size() % 2 > 0) {
				RelativeLayout gangMembersRow = new RelativeLayout(context);

				for (int noOfBoxes = 0; noOfBoxes < (CoreConstants.GANG_MEMBERS
						.size() % 2); noOfBoxes++) {
					RelativeLayout gangMemberView = createGangMemberView(
							context, CoreConstants.GANG_MEMBERS.get(gangIndex));
					RelativeLayout.LayoutParams gangMemberViewParams = new RelativeLayout.LayoutParams(
							225, 43);

					// Here gangIndex equals 2 × (size / 2), an even number, so the lone tile takes
					// the left-side layout.
					if (gangIndex % 2 == 0) {
						gangMemberViewParams.setMargins(13, 0, 0, 0);
					} else {
						gangMemberViewParams.setMargins(0, 0, 13, 0);
						gangMemberViewParams
								.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					}

					gangMembersRow.addView(gangMemberView, gangMemberViewParams);

					gangIndex++;
				}

				LinearLayout.LayoutParams gangMembersRowParams = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				gangMembersRowParams.setMargins(0, 5, 0, 5);

				addView(gangMembersRow, gangMembersRowParams);
			}
		}

		// Added after the member rows so it ends the list; id 2003 identifies it to the Context's
		// listener.
		if (CoreConstants.HAS_MORE_MEMBERS) {
			Button btnMore = new Button(context);
			btnMore.setBackgroundResource(R.drawable.more_button);
			btnMore.setId(2003);
			btnMore.setOnClickListener((OnClickListener) context);
			LinearLayout.LayoutParams btnMoreParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			btnMoreParams.setMargins(0, 2, 0, 8);
			addView(btnMore, btnMoreParams);
		}
	}

	/**
	 * Builds the 462×49 header, adds it to this layout and returns it. The buttons panel is
	 * right-aligned and the stats block fills the rest.
	 */
	private RelativeLayout createMyGangView(Context context) {
		RelativeLayout myGangInfo = new RelativeLayout(context);
		myGangInfo.setBackgroundResource(R.drawable.mygang_profile_bg);

		LinearLayout myGangButtonsPanel = new LinearLayout(context);
		myGangButtonsPanel.setGravity(Gravity.CENTER_VERTICAL);
		myGangButtonsPanel.setPadding(0, 0, 10, 0);

		Button btnMyDetails = new Button(context);
		btnMyDetails.setBackgroundResource(R.drawable.details_button);
		// Header button ids 2001 and 2002, like 2003 for More, are how clicks on them can be told
		// apart in the shared listener.
		btnMyDetails.setId(2001);
		btnMyDetails.setOnClickListener((OnClickListener) context);

		myGangButtonsPanel.addView(btnMyDetails, new LinearLayout.LayoutParams(
				90, 34));

		Button btnInvite = new Button(context);
		btnInvite.setBackgroundResource(R.drawable.invite_gangsters_button);
		btnInvite.setId(2002);
		btnInvite.setOnClickListener((OnClickListener) context);

		myGangButtonsPanel.addView(btnInvite, new LinearLayout.LayoutParams(90,
				34));

		RelativeLayout.LayoutParams myGangButtonsPanelParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		myGangButtonsPanelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		myGangInfo.addView(myGangButtonsPanel, myGangButtonsPanelParams);

		// My Gang
		LinearLayout myGangStats = new LinearLayout(context);

		LinearLayout myGangName = new LinearLayout(context);
		myGangName.setGravity(Gravity.CENTER_VERTICAL);

		ImageView imgMyGangIcon = new ImageView(context);
		imgMyGangIcon.setBackgroundResource(R.drawable.me_icon);

		myGangName.addView(imgMyGangIcon, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		TextView labelMe = new TextView(context);
		labelMe.setPadding(5, 0, 0, 0);
		labelMe.setText("Me");
		labelMe.setTypeface(Typefaces.BOLD);
		labelMe.setTextSize(14.67f);
		labelMe.setTextColor(Color.rgb(44, 44, 44));

		myGangName.addView(labelMe, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		LinearLayout.LayoutParams myGangNameParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		myGangNameParams.setMargins(10, 0, 0, 0);

		myGangStats.addView(myGangName, myGangNameParams);

		// My Gang Level
		LinearLayout myLevelView = new LinearLayout(context);
		myLevelView.setOrientation(LinearLayout.VERTICAL);
		myLevelView.setGravity(Gravity.CENTER_VERTICAL);
		myLevelView.setPadding(20, 0, 0, 0);

		TextView labelMyLevel = new TextView(context);
		labelMyLevel.setText("Level");
		labelMyLevel.setTypeface(Typefaces.REGULAR);
		labelMyLevel.setTextSize(10.57f);
		labelMyLevel.setTextColor(Color.rgb(44, 44, 44));

		myLevelView.addView(labelMyLevel, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		TextView txtMyLevel = new TextView(context);
		// Dereferences CoreConstants.GANG_INFO, so it must be set before this view is built.
		txtMyLevel.setText(CoreConstants.GANG_INFO.getLevel() + "");
		txtMyLevel.setTypeface(Typefaces.BOLD);
		txtMyLevel.setTextSize(14.67f);
		txtMyLevel.setTextColor(Color.rgb(44, 44, 44));

		myLevelView.addView(txtMyLevel, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		myGangStats.addView(myLevelView, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

		// My Gang Cash
		LinearLayout myCashView = new LinearLayout(context);
		myCashView.setOrientation(LinearLayout.VERTICAL);
		myCashView.setGravity(Gravity.CENTER_VERTICAL);
		myCashView.setPadding(20, 0, 0, 0);

		TextView labelMyCash = new TextView(context);
		labelMyCash.setText("Cash");
		labelMyCash.setTypeface(Typefaces.REGULAR);
		labelMyCash.setTextSize(10.57f);
		labelMyCash.setTextColor(Color.rgb(44, 44, 44));

		myCashView.addView(labelMyCash, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		TextView txtMyCash = new TextView(context);
		// The cash is shown exactly as getFormattedCash returns it, unlike the job rows, which
		// strip its first character.
		txtMyCash.setText(Methods.getFormattedCash(CoreConstants.GANG_INFO
				.getCashInHand()));
		txtMyCash.setTypeface(Typefaces.BOLD);
		txtMyCash.setTextSize(14.67f);
		txtMyCash.setTextColor(Color.rgb(44, 44, 44));

		myCashView.addView(txtMyCash, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		myGangStats.addView(myCashView, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

		RelativeLayout.LayoutParams myGangStatsParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		myGangStatsParams.addRule(RelativeLayout.LEFT_OF, myGangButtonsPanel.getId());

		myGangInfo.addView(myGangStats, myGangStatsParams);

		LinearLayout.LayoutParams myGangInfoParams = new LinearLayout.LayoutParams(
				462, 49);
		myGangInfoParams.setMargins(0, 5, 0, 5);

		addView(myGangInfo, myGangInfoParams);

		return myGangInfo;
	}

	/**
	 * Builds one 225×43 member tile: a details button at the right, and to its left the member's
	 * name at the top and level at the bottom.
	 */
	private RelativeLayout createGangMemberView(Context context, GangInfo gang) {
		RelativeLayout gangMemberView = new RelativeLayout(context);
		gangMemberView.setBackgroundResource(R.drawable.gang_member_profile_bg);

		ImageView btnDetails = new ImageView(context);
		// The click handler knows member buttons by id 14010 and reads the member from the tag.
		// The stats block to the left is placed against this id.
		btnDetails.setId(14010);
		btnDetails.setTag(gang);
		btnDetails.setBackgroundResource(R.drawable.details_button_small);
		// As with the header buttons, the Context must implement OnClickListener or this cast
		// throws.
		btnDetails.setOnClickListener((OnClickListener) context);

		RelativeLayout.LayoutParams btnDetailsParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		btnDetailsParams.setMargins(0, 0, 5, 0);
		btnDetailsParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		btnDetailsParams.addRule(RelativeLayout.CENTER_VERTICAL);
		
		gangMemberView.addView(btnDetails, btnDetailsParams);

		RelativeLayout gangStats = new RelativeLayout(context);
		// The horizontal padding keeps the name and level 5 px from the tile's left edge and from
		// the details button.
		gangStats.setPadding(5, 0, 5, 0);

		LinearLayout statsTopRow = new LinearLayout(context);
		statsTopRow.setGravity(Gravity.CENTER_VERTICAL);

		ImageView imgGangIcon = new ImageView(context);
		imgGangIcon.setBackgroundResource(R.drawable.gang_member_icon);

		statsTopRow.addView(imgGangIcon, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		TextView txtGangName = new TextView(context);
		txtGangName.setPadding(5, 0, 0, 0);
		txtGangName.setText(gang.getName());
		txtGangName.setTypeface(Typefaces.REGULAR);
		txtGangName.setTextSize(14.67f);
		txtGangName.setTextColor(Color.WHITE);

		statsTopRow.addView(txtGangName, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		RelativeLayout.LayoutParams statsTopRowParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		statsTopRowParams.setMargins(0, 5, 0, 0);

		gangStats.addView(statsTopRow, statsTopRowParams);

		RelativeLayout statsBottomRow = new RelativeLayout(context);

		TextView labelLevel = new TextView(context);
		labelLevel.setPadding(2, 0, 0, 0);
		labelLevel.setText("Level");
		labelLevel.setTypeface(Typefaces.REGULAR);
		labelLevel.setTextSize(12.0f);
		labelLevel.setTextColor(Color.rgb(165, 165, 165));

		RelativeLayout.LayoutParams labelLevelparams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The label and the value are both placed from the row's left edge by margins of 30 px and
		// 62 px, so the value starts 32 px to the right of where the label starts.
		labelLevelparams.setMargins(30, 0, 0, 0);

		statsBottomRow.addView(labelLevel, labelLevelparams);

		TextView txtLevel = new TextView(context);
		txtLevel.setText(gang.getLevel() + "");
		txtLevel.setTypeface(Typefaces.BOLD);
		txtLevel.setTextSize(12.0f);
		txtLevel.setTextColor(Color.rgb(165, 165, 165));

		RelativeLayout.LayoutParams txtLevelparams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		txtLevelparams.setMargins(62, 0, 0, 0);

		statsBottomRow.addView(txtLevel, txtLevelparams);

		RelativeLayout.LayoutParams statsBottomRowParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Pinned to the tile's bottom with a 4 px gap, while the name row sits 5 px from the top.
		statsBottomRowParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		statsBottomRowParams.setMargins(0, 0, 0, 4);

		gangStats.addView(statsBottomRow, statsBottomRowParams);

		RelativeLayout.LayoutParams gangStatsParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		gangStatsParams.addRule(RelativeLayout.LEFT_OF, btnDetails.getId());

		gangMemberView.addView(gangStats, gangStatsParams);

		return gangMemberView;
	}
}
