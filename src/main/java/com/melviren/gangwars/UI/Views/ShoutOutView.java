/*
 * Builds a vertical, horizontally centred list of shout-out cards, one per ShoutOutInfo in the
 * given order, with a "more" button after them when CoreConstants.HAS_MORE_SHOUTOUTS is set. Each
 * card is a RelativeLayout that stacks a 6 px top strip, a middle block with the sender name and
 * the trimmed detail text, and a 6 px bottom strip. A button panel is pinned to the card's
 * top-right corner. Every button uses the constructing Context as its click listener and carries a
 * fixed id plus a tag with the data the handler needs.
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
import com.melviren.roleplayinggame.bo.ShoutOutInfo;
import com.melviren.roleplayinggame.utils.CoreConstants;

import java.util.List;

public class ShoutOutView extends LinearLayout
{

	/**
	 * The context must implement View.OnClickListener, because it is cast to that type for every
	 * button; otherwise a ClassCastException is thrown. An empty list yields no cards, only the
	 * optional "more" button.
	 */
	public ShoutOutView(Context context, List<ShoutOutInfo> messageList)
	{
		super(context);
		this.setOrientation(VERTICAL);
		this.setGravity(Gravity.CENTER_HORIZONTAL);
		for (int i = 0; i < messageList.size(); i++)
		{		
			RelativeLayout messageRow = createMessageRow(context, messageList.get(i),i);

			// Each card is a fixed 455 px wide (435 + 20), and its height follows its content. The
			// 8 px bottom margin separates consecutive cards.
			LayoutParams messageRowParams = new LayoutParams(435 + 20, LayoutParams.WRAP_CONTENT);
			messageRowParams.setMargins(0, 0, 0, 8);
			this.addView(messageRow, messageRowParams);

			

		}

		// create more button
		if (CoreConstants.HAS_MORE_SHOUTOUTS)
		{
			LinearLayout morePannel = new LinearLayout(context);
			Button btnMore = new Button(context);
			btnMore.setBackgroundResource(R.drawable.more_button);
			// Id 2003 and the ids of the card buttons are what the shared click handler receives
			// with the clicked view.
			btnMore.setId(2003);
			btnMore.setOnClickListener((OnClickListener) context);
			LayoutParams btnMoreParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			btnMoreParams.setMargins(0, 2, 0, 8);
			morePannel.addView(btnMore, btnMoreParams);
			this.addView(morePannel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}

	}

	/**
	 * Draw single shout-out message
	 */
	private RelativeLayout createMessageRow(Context context, ShoutOutInfo message,int index)
	{
		RelativeLayout messageRow = new RelativeLayout(context);

		// draw top section
		RelativeLayout topLayer = new RelativeLayout(context);
		topLayer.setBackgroundResource(R.drawable.bg_top);
		// Ids are offset by the row index, so row 2 gets 5002, 6002 and 7002. They must be set
		// before getId() is read for the BELOW rules further down.
		topLayer.setId(5000 + index);
		RelativeLayout.LayoutParams topLayerParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, 6);
		// The time label is created here but is only attached inside the sender branch, so cards
		// with sender id 0 show no time.
		TextView txtTime = new TextView(context);
		txtTime.setTextSize(11);

		txtTime.setTextColor(Color.WHITE); 
		txtTime.setGravity(Gravity.TOP);
		txtTime.setMaxLines(1);
		txtTime.setText(message.getTime());
		LayoutParams txtTimeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		txtTimeParams.setMargins(0, 2, 0, 0);		
		topLayerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		messageRow.addView(topLayer, topLayerParams);

		// draw middle layer
		LinearLayout middleLayer = new LinearLayout(context);
		middleLayer.setBackgroundResource(R.drawable.bg_middle);
		middleLayer.setOrientation(LinearLayout.VERTICAL);
		middleLayer.setId(6000 + index);
		middleLayer.setPadding(13, 0, 13, 0);
		RelativeLayout.LayoutParams middleLayerParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// add message sender to message			
	
			TextView txtTitle = new TextView(context);
			txtTitle.setTextSize(13);
			txtTitle.setTypeface(CoreConstants.Typefaces.BOLD);
			txtTitle.setTextColor(Color.rgb(225, 193, 30));
		
			txtTitle.setText(message.getSenderName());
			txtTitle.setMaxLines(1);
			txtTitle.setEllipsize(TextUtils.TruncateAt.END);

			txtTitle.setPadding(0, 0, 5, 0);
			// The sender name is clipped to a single 150 px line and ends with an ellipsis when it
			// is too long.
			LayoutParams txtTitleParams = new LayoutParams(150, LayoutParams.WRAP_CONTENT);
			middleLayer.addView(txtTitle, txtTitleParams);
		
		// add message detail to message
			TextView txtDetail = new TextView(context);
			txtDetail.setTextSize(13);
			txtDetail.setTextColor(Color.WHITE);
			// The detail must not be null, since trim() is called on it directly.
			String mesg = message.getDetail().trim();
			txtDetail.setText(mesg);
		
			LayoutParams txtDetailParams = new LayoutParams(335, LayoutParams.WRAP_CONTENT);
			txtDetailParams.setMargins(0, 0, 15, 0);			
			middleLayer.addView(txtDetail, txtDetailParams);

		middleLayerParams.addRule(RelativeLayout.BELOW, topLayer.getId());
		messageRow.addView(middleLayer, middleLayerParams);

		//Add buttonsPanel 
		if (message.getSenderId() != 0)
		{
			LinearLayout buttonsPanel = new LinearLayout(context);
			buttonsPanel.setOrientation(HORIZONTAL);
			buttonsPanel.setPadding(0, 0, 0, 5);
			RelativeLayout.LayoutParams buttonspanelParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
			buttonsPanel.addView(txtTime, txtTimeParams);
			// add message button
			Button btnMessage = new Button(context);
			btnMessage.setBackgroundResource(R.drawable.message_button);
			btnMessage.setId(6060);
			btnMessage.setTag(message.getSenderId());
			btnMessage.setOnClickListener((OnClickListener) context);
			LayoutParams buttonsNessageParams= new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			buttonsNessageParams.setMargins(75, 0, 0, 2);
			buttonsPanel.addView(btnMessage, buttonsNessageParams);
			//add hit list button
			Button btnAddToHitList = new Button(context);
			btnAddToHitList.setBackgroundResource(R.drawable.btnhitlist_up);
			btnAddToHitList.setId(1950);
			btnAddToHitList.setTag(message);
			btnAddToHitList.setOnClickListener((OnClickListener) context);
			LayoutParams btnHitListParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			btnHitListParams.setMargins(1, 0, 0, 2);
			
			buttonspanelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			buttonsPanel.addView(btnAddToHitList, btnHitListParams);
			
			
			buttonspanelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			buttonspanelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			messageRow.addView(buttonsPanel, buttonspanelParams);
		}
		
		else if (message.getSenderId() == 0 && message.getURL()!= null&& !message.getURL().toString().equals(""))
		{
			LinearLayout buttonsPanel1 = new LinearLayout(context);
			buttonsPanel1.setOrientation(HORIZONTAL);
			buttonsPanel1.setPadding(0, 0, 0, 5);
			RelativeLayout.LayoutParams buttonspanelParams1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
		
			
			Button btnURL = new Button(context);
			btnURL.setBackgroundResource(R.drawable.btnurlimage);
			btnURL.setId(6070);
			// The tag holds the URL object itself, for the handler to read when the button is
			// clicked.
			btnURL.setTag(message.getURL());
			btnURL.setOnClickListener((OnClickListener) context);
			LayoutParams buttonsURLParams= new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			buttonsURLParams.setMargins(75, 0, 0, 2);
			buttonsPanel1.addView(btnURL, buttonsURLParams);
			
			buttonspanelParams1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			buttonspanelParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			messageRow.addView(buttonsPanel1, buttonspanelParams1);

		}
		
		// draw bottom section
		RelativeLayout bottomLayer = new RelativeLayout(context);
		bottomLayer.setBackgroundResource(R.drawable.bg_bottom);
		bottomLayer.setId(7000 + index);
		// Same fixed 6 px height as the top strip. It is placed below the middle block, which
		// closes the card at whatever height the detail text reaches.
		RelativeLayout.LayoutParams bottomLayerParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, 6);

		bottomLayerParams.addRule(RelativeLayout.BELOW, middleLayer.getId());
		messageRow.addView(bottomLayer, bottomLayerParams);
		
		
		
		
		
		return messageRow;

	}
	

}
