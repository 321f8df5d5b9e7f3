/*
 * Builds a vertical list with one framed row per MessageInfo, in list order, and can add a "more"
 * button after the last row. createMessageRow stacks a 6-pixel top strip, a middle layer with the
 * sender name and message text, and a 6-pixel bottom strip. These parts are chained by id-based
 * BELOW rules. Every row pins a panel to its top-right corner holding the time, a reply button
 * when the sender id is non-zero, and a delete button. The reply tag carries the sender id and the
 * delete tag carries the message id, so the context's click handler gets both the action and its
 * target from the clicked view. CoreConstants.HAS_MORE_MESSAGES and the list are both read once,
 * at construction.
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
import com.melviren.roleplayinggame.bo.MessageInfo;
import com.melviren.roleplayinggame.utils.CoreConstants;

import java.util.List;

/**
 * Vertical list of private message rows, one per entry in the given list, with an optional "more"
 * button after the last row.
 */
public class MyWallView extends LinearLayout
{

	/**
	 * The context must implement View.OnClickListener; every button here casts it.
	 */
	public MyWallView(Context context, List<MessageInfo> messageList)
	{
		super(context);
		this.setOrientation(VERTICAL);
		this.setGravity(Gravity.CENTER_HORIZONTAL);
		// An empty list gives no rows; a null list throws at size().
		for (int i = 0; i < messageList.size(); i++)
		{
			RelativeLayout messageRow = createMessageRow(context, messageList.get(i), i);

			// Each row is 455 pixels wide (435 + 20) and takes its height from its text.
			LayoutParams messageRowParams = new LayoutParams(435 + 20, LayoutParams.WRAP_CONTENT);
			messageRowParams.setMargins(0, 0, 0, 8);
			this.addView(messageRow, messageRowParams);
		}

		// create more button
		if (CoreConstants.HAS_MORE_MESSAGES)
		{
			// The flag is read only here. With an empty list and the flag set, the view holds
			// nothing but this button.
			LinearLayout morePannel = new LinearLayout(context);
			Button btnMore = new Button(context);
			btnMore.setBackgroundResource(R.drawable.more_button);
			// The click handler tells buttons apart by id: 2003 is "more", 2020 reply, 3030 delete.
			btnMore.setId(2003);
			// The cast throws ClassCastException while the view is built if the context is not a
			// View.OnClickListener.
			btnMore.setOnClickListener((OnClickListener) context);
			LayoutParams btnMoreParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The button has 2 pixels above it and 8 below.
			btnMoreParams.setMargins(0, 2, 0, 8);
			morePannel.addView(btnMore, btnMoreParams);
			// The panel wraps the button, and the view's CENTER_HORIZONTAL gravity centres it
			// under the rows.
			this.addView(morePannel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * Draw single message
	 */
	private RelativeLayout createMessageRow(Context context, MessageInfo message, int index)
	{
		RelativeLayout messageRow = new RelativeLayout(context);

		// draw top section
		RelativeLayout topLayer = new RelativeLayout(context);
		topLayer.setBackgroundResource(R.drawable.bg_top);
		// Ids are offset by the row index: row 0 uses 5000, 6000 and 7000, and row 3 uses 5003,
		// 6003 and 7003.
		topLayer.setId(5000 + index);
		// The top strip fills the row's width at a fixed 6 pixels high.
		RelativeLayout.LayoutParams topLayerParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, 6);
		topLayerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		messageRow.addView(topLayer, topLayerParams);

		// draw middle layer
		LinearLayout middleLayer = new LinearLayout(context);
		middleLayer.setBackgroundResource(R.drawable.bg_middle);
		middleLayer.setOrientation(LinearLayout.VERTICAL);
		middleLayer.setId(6000 + index);
		middleLayer.setPadding(13, 0, 13, 0);
		RelativeLayout.LayoutParams middleLayerParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		TextView txtTitle = new TextView(context);
		txtTitle.setTextSize(13);
		txtTitle.setTypeface(CoreConstants.Typefaces.BOLD);
		txtTitle.setTextColor(Color.rgb(225, 193, 30));
		txtTitle.setText(message.getSenderName());
		txtTitle.setMaxLines(1);
		// A long sender name stays on one line inside its 150-pixel width.
		txtTitle.setEllipsize(TextUtils.TruncateAt.END);
		txtTitle.setPadding(0, 0, 5, 0);
		middleLayer.addView(txtTitle, new LayoutParams(150, LayoutParams.WRAP_CONTENT));

		TextView txtDetail = new TextView(context);
		txtDetail.setTextSize(13);
		txtDetail.setTextColor(Color.WHITE);
		// The detail is not trimmed here, unlike the army shout-out rows, so blank lines at its
		// ends still take up space.
		txtDetail.setText(message.getDetail());
		LayoutParams txtDetailParams = new LayoutParams(335, LayoutParams.WRAP_CONTENT);
		txtDetailParams.setMargins(0, 0, 15, 0);
		middleLayer.addView(txtDetail, txtDetailParams);

		// The top strip is found by its id, which must already be set.
		middleLayerParams.addRule(RelativeLayout.BELOW, topLayer.getId());
		messageRow.addView(middleLayer, middleLayerParams);

		// time, reply and delete buttons
		LinearLayout buttonsPanel = new LinearLayout(context);
		// This panel is built for every message; only the reply button inside it depends on the
		// sender id.
		buttonsPanel.setOrientation(HORIZONTAL);
		buttonsPanel.setPadding(0, 0, 0, 5);

		TextView txtTime = new TextView(context);
		txtTime.setTextSize(11);
		txtTime.setTextColor(Color.WHITE);
		txtTime.setGravity(Gravity.TOP);
		txtTime.setMaxLines(1);
		txtTime.setText(message.getTime());
		LayoutParams txtTimeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		txtTimeParams.setMargins(0, 2, 0, 0);
		buttonsPanel.addView(txtTime, txtTimeParams);

		// A message with no sender gang cannot be answered, so it gets no reply button.
		if (message.getSenderId() != 0)
		{
			Button btnReply = new Button(context);
			btnReply.setBackgroundResource(R.drawable.reply_button);
			btnReply.setId(2020);
			// Every row's reply button shares id 2020, so the sender id in the tag is what tells a
			// handler whom to answer.
			btnReply.setTag(message.getSenderId());
			btnReply.setOnClickListener((OnClickListener) context);
			LayoutParams btnReplyParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The 20-pixel left margin keeps the reply button clear of the time.
			btnReplyParams.setMargins(20, 0, 0, 2);
			buttonsPanel.addView(btnReply, btnReplyParams);
		}

		Button btnDelete = new Button(context);
		btnDelete.setBackgroundResource(R.drawable.delete_button);
		btnDelete.setId(3030);
		// The tag holds the message's own id, not the sender's. When there is no reply button,
		// this button follows the time with only its 1-pixel margin.
		btnDelete.setTag(message.getId());
		btnDelete.setOnClickListener((OnClickListener) context);
		LayoutParams btnDeleteParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		btnDeleteParams.setMargins(1, 0, 0, 2);
		buttonsPanel.addView(btnDelete, btnDeleteParams);

		RelativeLayout.LayoutParams buttonsPanelParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		buttonsPanelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// The panel is pinned to the row's top-right corner on top of the middle layer, not on a
		// line of its own.
		buttonsPanelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		messageRow.addView(buttonsPanel, buttonsPanelParams);

		// draw bottom section
		RelativeLayout bottomLayer = new RelativeLayout(context);
		bottomLayer.setBackgroundResource(R.drawable.bg_bottom);
		bottomLayer.setId(7000 + index);
		RelativeLayout.LayoutParams bottomLayerParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, 6);
		// The bottom strip sits under the middle layer, so a row's height is 12 pixels plus the
		// middle layer's height.
		bottomLayerParams.addRule(RelativeLayout.BELOW, middleLayer.getId());
		messageRow.addView(bottomLayer, bottomLayerParams);

		return messageRow;
	}

}
