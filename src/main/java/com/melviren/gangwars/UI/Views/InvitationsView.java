/*
 * Builds a vertical list of invitation rows, each showing the inviter's name with accept and
 * reject buttons on the right. The constructor adds one row per InvitationInfo through
 * createInvitationRow. The buttons report to the context as a View.OnClickListener and carry the
 * invitation id as a String tag. createOptionsRow builds a separate row holding the accept-all and
 * reject-all buttons.
 */
package com.melviren.gangwars.UI.Views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melviren.gangwars.lite.R;
import com.melviren.roleplayinggame.bo.InvitationInfo;
import com.melviren.roleplayinggame.utils.CoreConstants;

import java.util.List;

public class InvitationsView extends LinearLayout
{
	/**
	 * One 457x58 row per invitation. Accept all and reject all are the screen's own layout
	 * buttons, so the options row is not added here.
	 */
	public InvitationsView(Context context, List<InvitationInfo> invitationsList)
	{
		super(context);
		
		setGravity(Gravity.CENTER_HORIZONTAL);
		setOrientation(LinearLayout.VERTICAL);
		
		// Rows follow list order with 10-pixel gaps; an empty list adds nothing, and a null list
		// throws NullPointerException at size().
		for(int i = 0; i < invitationsList.size(); i++)
		{
			RelativeLayout invitationRow = createInvitationRow(context, invitationsList.get(i));
			LayoutParams invitationRowParams = new LayoutParams(457, 58);
			invitationRowParams.setMargins(0, 10, 0, 0);
			addView(invitationRow, invitationRowParams);
		}
	}
	
	/**
	 * The name is centred vertically 15 pixels from the left. Reject is pinned to the right edge,
	 * and accept is placed LEFT_OF reject so the two sit together.
	 */
	private RelativeLayout createInvitationRow(Context context, InvitationInfo invitation)
	{
		RelativeLayout invitationRow = new RelativeLayout(context);
        invitationRow.setBackgroundResource(R.drawable.job_row_bg);
        {
        	TextView txtInvitorName = new TextView(context);
        	txtInvitorName.setText(invitation.getInvitorName());
        	txtInvitorName.setTypeface(CoreConstants.Typefaces.REGULAR);
        	txtInvitorName.setTextSize(18.67f);
        	txtInvitorName.setTextColor(Color.WHITE);
        	RelativeLayout.LayoutParams txtGangNameParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        	txtGangNameParams.addRule(RelativeLayout.CENTER_VERTICAL);
        	txtGangNameParams.setMargins(15, 0, 0, 0);
        	invitationRow.addView(txtInvitorName, txtGangNameParams);
            
            Button btnReject = new Button(context);
            // Id 1010 marks reject and 1020 marks accept, and 1010 is also accept's LEFT_OF
            // anchor. The ids repeat in every row, so only the tag says which invitation was
            // clicked.
            btnReject.setId(1010);
            // The tag is the invitation id as a String, not the InvitationInfo. For example, id 42
            // becomes the tag "42", so a listener that needs the number has to parse it.
            btnReject.setTag(String.valueOf(invitation.getId()));
            btnReject.setBackgroundResource(R.drawable.reject_button);
            btnReject.setOnClickListener((OnClickListener) context);
            RelativeLayout.LayoutParams btnRejectParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            btnRejectParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            btnRejectParams.addRule(RelativeLayout.CENTER_VERTICAL);
            btnRejectParams.setMargins(0, 0, 7, 0);
            invitationRow.addView(btnReject, btnRejectParams);
            
            Button btnAccept = new Button(context);
            btnAccept.setId(1020);
            btnAccept.setTag(String.valueOf(invitation.getId()));
            btnAccept.setBackgroundResource(R.drawable.accept_button);
            btnAccept.setOnClickListener((OnClickListener) context);
            RelativeLayout.LayoutParams btnAcceptParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            btnAcceptParams.addRule(RelativeLayout.CENTER_VERTICAL);
            // Accept has no margin, so it sits flush against reject's left side; reject keeps its
            // 7-pixel gap from the row edge.
            btnAcceptParams.addRule(RelativeLayout.LEFT_OF, btnReject.getId());
            invitationRow.addView(btnAccept, btnAcceptParams);
        }
        
        return invitationRow;
	}
	
	/**
	 * Puts reject-all (id 1030) at the right edge and accept-all (id 1040) LEFT_OF it, 5 pixels
	 * apart. Neither button has a tag, so a listener can tell them apart only by id.
	 */
	private RelativeLayout createOptionsRow(Context context)
	{
        RelativeLayout invitationRow = new RelativeLayout(context);
        {
        	Button btnRejectAll = new Button(context);
        	btnRejectAll.setId(1030);
        	btnRejectAll.setBackgroundResource(R.drawable.reject_all_button);
        	btnRejectAll.setOnClickListener((OnClickListener) context);
        	RelativeLayout.LayoutParams btnRejectParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        	btnRejectParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        	btnRejectParams.addRule(RelativeLayout.CENTER_VERTICAL);
        	btnRejectParams.setMargins(0, 0, 7, 0);
        	invitationRow.addView(btnRejectAll, btnRejectParams);
            
        	Button btnAcceptAll = new Button(context);
            btnAcceptAll.setId(1040);
        	btnAcceptAll.setBackgroundResource(R.drawable.accept_all_button);
        	btnAcceptAll.setOnClickListener((OnClickListener) context);
        	RelativeLayout.LayoutParams btnAcceptParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        	btnAcceptParams.setMargins(0, 0, 5, 0);
            btnAcceptParams.addRule(RelativeLayout.CENTER_VERTICAL);
        	btnAcceptParams.addRule(RelativeLayout.LEFT_OF, btnRejectAll.getId());
    		invitationRow.addView(btnAcceptAll, btnAcceptParams);
        }
        
        return invitationRow;
	}
}
