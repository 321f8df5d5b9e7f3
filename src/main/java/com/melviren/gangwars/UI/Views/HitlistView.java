/*
 * Builds a vertical list of bounty rows from HitlistItem entries. The left of each row shows the
 * target name with the payer below it. The right shows the bounty amount and date beside an attack
 * button. The constructor adds one 458x53 row per entry, 10 pixels apart, through
 * createHitlistRow. The context must be a View.OnClickListener; it receives attack clicks and
 * finds the entry in the button's tag.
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
import com.melviren.roleplayinggame.bo.HitlistItem;
import com.melviren.roleplayinggame.utils.CoreConstants;
import com.melviren.roleplayinggame.utils.Methods;

import java.util.List;

public class HitlistView extends LinearLayout
{
	/**
	 * Rows follow list order; an empty list gives an empty view, and a null list throws
	 * NullPointerException at size().
	 */
	public HitlistView(Context context, List<HitlistItem> hitlist)
	{
		super(context);
		
		setGravity(Gravity.CENTER_HORIZONTAL);
		setOrientation(LinearLayout.VERTICAL);
		
		for(int i = 0; i < hitlist.size(); i++)
		{
			RelativeLayout hitlistRow = createHitlistRow(context, hitlist.get(i));
			// These are raw pixels, not dp; the row is one pixel wider than FightsView's 457-pixel
			// rows and five pixels shorter.
			LayoutParams hitlistRowParams = new LayoutParams(458, 53);
			hitlistRowParams.setMargins(0, 10, 0, 0);
			addView(hitlistRow, hitlistRowParams);
		}
	}
	
	/**
	 * Builds the row from four anchored parts. The name sits at top left with payer info BELOW it.
	 * The attack button is pinned to the right edge, and the bounty column sits LEFT_OF that
	 * button.
	 */
	private RelativeLayout createHitlistRow(Context context, HitlistItem hitlist)
	{
		RelativeLayout hitlistRow = new RelativeLayout(context);
        hitlistRow.setBackgroundResource(R.drawable.job_row_bg);
        {
        	TextView txtTargetName = new TextView(context);
        	// Id 500 serves only as the BELOW anchor for payerInfo, and it only needs to be unique
        	// within this row.
        	txtTargetName.setId(500);
        	txtTargetName.setText(hitlist.getTargetName());
        	txtTargetName.setTypeface(CoreConstants.Typefaces.REGULAR);
        	txtTargetName.setTextSize(18.67f);
        	txtTargetName.setTextColor(Color.WHITE);
        	// Limiting the name to one line keeps a long name from wrapping down into the payer
        	// line of the fixed-height row.
        	txtTargetName.setMaxLines(1);
        	RelativeLayout.LayoutParams txtTargetNameParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        	txtTargetNameParams.setMargins(15, 5, 0, 0);
            hitlistRow.addView(txtTargetName, txtTargetNameParams);
            
            // A LinearLayout's default orientation is horizontal, so "Paid by:" and the payer name
            // sit side by side, 5 pixels apart.
            LinearLayout payerInfo = new LinearLayout(context);
            {
            	TextView lblPaidBy = new TextView(context);
            	lblPaidBy.setText("Paid by:");
            	lblPaidBy.setTypeface(CoreConstants.Typefaces.REGULAR);
            	lblPaidBy.setTextSize(14.67f);
            	lblPaidBy.setTextColor(Color.WHITE);
            	payerInfo.addView(lblPaidBy, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            	
            	TextView txtPayerName = new TextView(context);
            	txtPayerName.setText(hitlist.getPayerName());
            	txtPayerName.setTypeface(CoreConstants.Typefaces.BOLD);
            	txtPayerName.setTextSize(14.67f);
            	txtPayerName.setTextColor(Color.WHITE);
            	LinearLayout.LayoutParams txtPayerNameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            	txtPayerNameParams.setMargins(5, 0, 0, 0);
            	payerInfo.addView(txtPayerName, txtPayerNameParams);
            }
            RelativeLayout.LayoutParams payerInfoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            payerInfoParams.setMargins(15, 3, 0, 0);
            payerInfoParams.addRule(RelativeLayout.BELOW, txtTargetName.getId());
            hitlistRow.addView(payerInfo, payerInfoParams);
            
            Button btnAttack = new Button(context);
            // The id 1010 tells the listener which button fired and gives bountyInfo its LEFT_OF
            // anchor; the tag holds the hitlist entry itself.
            btnAttack.setId(1010);
            btnAttack.setTag(hitlist);
            btnAttack.setBackgroundResource(R.drawable.attack_button);
            btnAttack.setOnClickListener((OnClickListener) context);
            RelativeLayout.LayoutParams btnAttackParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            btnAttackParams.setMargins(5, 0, 7, 0);
            // ALIGN_PARENT_RIGHT with the 7-pixel right margin pins the button to the row's right
            // edge, and CENTER_VERTICAL centres it in the 53-pixel height.
            btnAttackParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            btnAttackParams.addRule(RelativeLayout.CENTER_VERTICAL);
            hitlistRow.addView(btnAttack, btnAttackParams);
            
            // The bounty column puts the amount line above the date, and its gravity centres both
            // vertically over the full row height.
            LinearLayout bountyInfo = new LinearLayout(context);
            bountyInfo.setOrientation(LinearLayout.VERTICAL);
            bountyInfo.setGravity(Gravity.CENTER_VERTICAL);
            {
            	LinearLayout bountyAmount = new LinearLayout(context);
            	{
            		TextView lblDollar = new TextView(context);
            		lblDollar.setText("$");
            		lblDollar.setTypeface(CoreConstants.Typefaces.BOLD);
            		lblDollar.setTextSize(14.67f);
            		lblDollar.setTextColor(Color.rgb(164, 164, 164));
            		lblDollar.setPadding(0, 0, 2, 0);
            		bountyAmount.addView(lblDollar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            		TextView txtBountyAmount = new TextView(context);
            		// replace removes every '$' from the formatted cash because lblDollar draws
            		// its own grey sign. For example, a formatted "$1,500" shows as a grey "$"
            		// beside a gold "1,500".
            		String cash = Methods.getFormattedCash(hitlist.getBountyAmount());
            		txtBountyAmount.setText(cash.replace("$", ""));
            		txtBountyAmount.setTypeface(CoreConstants.Typefaces.REGULAR);
            		txtBountyAmount.setTextSize(14.67f);
            		txtBountyAmount.setTextColor(Color.rgb(255, 190, 15));
            		bountyAmount.addView(txtBountyAmount, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            	}
            	// This unqualified LayoutParams resolves to LinearLayout.LayoutParams through
            	// HitlistView's inheritance, which matches bountyInfo as the parent. The 2-pixel
            	// bottom margin separates the amount from the date.
            	LayoutParams bountyAmountParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            	bountyAmountParams.setMargins(0, 0, 0, 2);
                bountyInfo.addView(bountyAmount, bountyAmountParams);
        	
                TextView txtBountyDate = new TextView(context);
                String dateString = Methods.getDateString(hitlist.getBountyDate());
                txtBountyDate.setText(dateString);
                txtBountyDate.setTypeface(CoreConstants.Typefaces.REGULAR);
                txtBountyDate.setTextSize(12f);
                txtBountyDate.setTextColor(Color.WHITE);
                bountyInfo.addView(txtBountyDate, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            RelativeLayout.LayoutParams bountyInfoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.FILL_PARENT);
            // The column has no left rule, so its right edge meets the attack button and its width
            // wraps its content.
            bountyInfoParams.addRule(RelativeLayout.LEFT_OF, btnAttack.getId());
            hitlistRow.addView(bountyInfo, bountyInfoParams);
        }
        
        return hitlistRow;
	}
}
