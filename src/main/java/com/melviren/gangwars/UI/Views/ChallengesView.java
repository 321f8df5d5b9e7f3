/*
 * Shows the challenges held in the static CoreConstants.ACTIVE_CHALLENGES list as fixed-size rows
 * stacked vertically. The list is read only in the constructor, so the view is a snapshot of it.
 * createChallengeRow lays out each row as two equally weighted sides around a "vs" label.
 * createSide builds one side: a support button pinned to the right and the gang name over its
 * supporter count to the left of that button. Both buttons send clicks to the context, and the
 * handler learns the side from the button id and the challenge from the tag.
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

import com.melviren.gangwars.lite.R;
import com.melviren.roleplayinggame.bo.ChallengeInfo;
import com.melviren.roleplayinggame.utils.CoreConstants;

/**
 * Vertical list of the other gangs' running challenges, one row per entry of
 * CoreConstants.ACTIVE_CHALLENGES: challenger and target side by side, each with its supporter
 * count and a support button.
 */
public class ChallengesView extends LinearLayout
{

	/**
	 * The context must implement View.OnClickListener because the support buttons cast it.
	 */
	public ChallengesView(Context context)
	{
		super(context);
		this.setOrientation(VERTICAL);
		this.setGravity(Gravity.CENTER_HORIZONTAL);

		// A null list gives an empty view, as does an empty one.
		if (CoreConstants.ACTIVE_CHALLENGES != null)
		{
			for (int i = 0; i < CoreConstants.ACTIVE_CHALLENGES.size(); i++)
			{
				LinearLayout challengeRow = createChallengeRow(context, CoreConstants.ACTIVE_CHALLENGES.get(i));

				// Every row is fixed at 457 by 58 pixels with 5 pixels above it, so a long name is
				// ellipsized rather than making the row taller.
				LayoutParams challengeRowParams = new LayoutParams(457, 58);
				challengeRowParams.setMargins(0, 5, 0, 0);
				this.addView(challengeRow, challengeRowParams);
			}
		}
	}

	/**
	 * Draw single challenge row
	 */
	private LinearLayout createChallengeRow(Context context, ChallengeInfo challenge)
	{
		LinearLayout challengeRow = new LinearLayout(context);
		challengeRow.setBackgroundResource(R.drawable.fight_row_bg);
		challengeRow.setGravity(Gravity.CENTER_VERTICAL);

		// id 15010 supports the challenger, 16010 the target; both carry the whole challenge.
		challengeRow.addView(createSide(context, challenge.getChallengerName(), challenge.getChallengerCount(), 15010, challenge),
				new LayoutParams(0, LayoutParams.FILL_PARENT, 1));

		TextView txtVs = new TextView(context);
		txtVs.setText("vs");
		txtVs.setTypeface(CoreConstants.Typefaces.BOLD);
		txtVs.setTextSize(14.67f);
		txtVs.setTextColor(Color.rgb(255, 190, 15));
		// The label takes only its own width; the two weighted sides share what is left.
		challengeRow.addView(txtVs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		// Width 0 with weight 1 on both sides splits the leftover width evenly. For example, if
		// the label takes 17 of the 457 pixels, each side gets 220.
		challengeRow.addView(createSide(context, challenge.getTargetName(), challenge.getTargetCount(), 16010, challenge),
				new LayoutParams(0, LayoutParams.FILL_PARENT, 1));

		return challengeRow;
	}

	/**
	 * One side of a challenge: gang name and supporter count on the left, support button on the
	 * right.
	 */
	private RelativeLayout createSide(Context context, String gangName, int supporters, int buttonId, ChallengeInfo challenge)
	{
		RelativeLayout side = new RelativeLayout(context);
		// The side is padded 10 pixels on the left and 5 on the right.
		side.setPadding(10, 0, 5, 0);

		Button btnSupport = new Button(context);
		// The LEFT_OF rule below looks the button up by this id, so the id must be set before that
		// rule.
		btnSupport.setId(buttonId);
		btnSupport.setTag(challenge);
		btnSupport.setBackgroundResource(R.drawable.button_support);
		// The cast throws ClassCastException at build time when the context does not implement
		// View.OnClickListener.
		btnSupport.setOnClickListener((OnClickListener) context);
		RelativeLayout.LayoutParams btnSupportParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		btnSupportParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// The button sits at the right edge, centred vertically within the row's 58-pixel height.
		btnSupportParams.addRule(RelativeLayout.CENTER_VERTICAL);
		side.addView(btnSupport, btnSupportParams);

		LinearLayout gangInfo = new LinearLayout(context);
		gangInfo.setOrientation(VERTICAL);
		gangInfo.setGravity(Gravity.CENTER_VERTICAL);

		TextView txtGangName = new TextView(context);
		txtGangName.setText(gangName);
		txtGangName.setMaxLines(1);
		// A long gang name is cut to one line with an ellipsis.
		txtGangName.setEllipsize(TextUtils.TruncateAt.END);
		txtGangName.setTypeface(CoreConstants.Typefaces.REGULAR);
		txtGangName.setTextSize(14.67f);
		txtGangName.setTextColor(Color.WHITE);
		gangInfo.addView(txtGangName, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		TextView txtSupporters = new TextView(context);
		// The count is shown as plain text; for example, 12 gives "Supporters: 12".
		txtSupporters.setText("Supporters: " + supporters);
		txtSupporters.setTypeface(CoreConstants.Typefaces.REGULAR);
		txtSupporters.setTextSize(12f);
		txtSupporters.setTextColor(Color.rgb(187, 186, 182));
		gangInfo.addView(txtSupporters, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		RelativeLayout.LayoutParams gangInfoParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// The name column fills the side up to the button's left edge, so a long name is cut
		// before it reaches the button.
		gangInfoParams.addRule(RelativeLayout.LEFT_OF, btnSupport.getId());
		side.addView(gangInfo, gangInfoParams);

		return side;
	}

}
