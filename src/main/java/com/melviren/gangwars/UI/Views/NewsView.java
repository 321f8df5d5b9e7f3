/*
 * Builds a vertical list of news rows, one per NewsInfo in list order, and picks one of two row
 * builders by the item's news type. Positive types go through createFightNewsRow, which may put a
 * watch-list button on the left and always adds a right-aligned button panel from
 * createButtonPanel whose buttons depend on the type. Other types get a plain title-and-detail
 * row. Each button carries its news item, or for shout-out the news id, as its tag and sends
 * clicks to the Context, so that Context must implement View.OnClickListener.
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
import com.melviren.roleplayinggame.bo.NewsInfo;
import com.melviren.roleplayinggame.utils.CoreConstants;

import java.util.List;

public class NewsView extends LinearLayout{

	public NewsView(Context context, List<NewsInfo> newsList) {
		super(context);
		this.setOrientation(LinearLayout.VERTICAL);
		this.setGravity(Gravity.CENTER_HORIZONTAL);
		
		// An empty list leaves this view with no children, and a null list throws here.
		for(int i = 0;i<newsList.size();i++)
		{
			// Any positive type takes the fight-row path, including types such as 15 or 18 that
			// get no button in the right panel. Zero and negative types take the plain path.
			if(newsList.get(i).getNewstype()>0)
			{
				int news_type = newsList.get(i).getNewstype();
				RelativeLayout newsRow = createFightNewsRow( context, newsList.get(i),  i , news_type);
				// Rows are a fixed 462 pixels wide with 5 px margins on the left, right and top,
				// so consecutive rows sit 5 px apart.
				LinearLayout.LayoutParams newsRowParams = new LinearLayout.LayoutParams(462, LinearLayout.LayoutParams.WRAP_CONTENT);
				newsRowParams.setMargins(5, 5, 5, 0);
				this.addView(newsRow, newsRowParams);
			}
			else
			{
				RelativeLayout newsRow = createNewsRow( context, newsList.get(i),  i);
				RelativeLayout.LayoutParams newsRowParams = new RelativeLayout.LayoutParams(462, RelativeLayout.LayoutParams.WRAP_CONTENT);
				newsRow.setPadding(5, 0, 0, 5);
				newsRowParams.setMargins(5, 5, 5, 0);
				this.addView(newsRow, newsRowParams);
			}
		}
	}
	
	/**
	 * Builds a row with a vertical stack of the bold title over the regular-weight detail, both
	 * white. The index argument is used only when choosing the background.
	 */
	private RelativeLayout createNewsRow(Context context, NewsInfo news,int odd_even)
	{
		RelativeLayout newsRow = new RelativeLayout(context);
		if(odd_even%2==0)
			newsRow.setBackgroundResource(R.drawable.news_row_dark);
		else
			newsRow.setBackgroundResource(R.drawable.news_row_dark);
		
		LinearLayout newsInfo = new LinearLayout(context);
		newsInfo.setGravity(Gravity.CENTER_VERTICAL);
		newsInfo.setPadding(13, 10, 27, 5);
		newsInfo.setOrientation(LinearLayout.VERTICAL);
		
		TextView txtTitle = new TextView(context);
		txtTitle.setText(news.getTitle());
		txtTitle.setTypeface(CoreConstants.Typefaces.BOLD);
		txtTitle.setTextSize(14f);
		txtTitle.setTextColor(Color.WHITE);
		newsInfo.addView(txtTitle, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		TextView txtDetail = new TextView(context);
		txtDetail.setText(news.getDetail());
		txtDetail.setTypeface(CoreConstants.Typefaces.REGULAR);
		txtDetail.setTextSize(12f);
		txtDetail.setTextColor(Color.WHITE);
		newsInfo.addView(txtDetail, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		// FILL_PARENT width makes long detail text wrap inside the 462 px row instead of widening
		// it.
		newsRow.addView(newsInfo, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		return newsRow;
	}
	
	/**
	 * Lays out a row in up to three parts: an optional watch-list button aligned left, the button
	 * panel aligned right, and the text block in the space between them. The panel's id must be
	 * set before the LEFT_OF rule below reads it, or the rule would refer to no view.
	 */
	private RelativeLayout createFightNewsRow(Context context, NewsInfo news, int odd_even,int news_type)
	{
		RelativeLayout newsRow = new RelativeLayout(context);
		if(odd_even%2==0)
			newsRow.setBackgroundResource(R.drawable.news_row_dark);
		else
			newsRow.setBackgroundResource(R.drawable.news_row_dark);
		
		
/************************************Add To watch List Button**********************************************/
		Button btnAddToWL = new Button(context);
		btnAddToWL.refreshDrawableState();
		btnAddToWL.setId(8080);
		btnAddToWL.setTag(news);
		btnAddToWL.setBackgroundResource(R.drawable.button_watchlist_news);
		// The cast throws ClassCastException if the Context is not a View.OnClickListener. The
		// listener can tell this button apart by its id and read the NewsInfo from its tag.
		btnAddToWL.setOnClickListener((OnClickListener)context);
		RelativeLayout.LayoutParams btnAddToWLParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		// news types that get the watch-list button
		if(news_type==3|| news_type==6 ||
				news_type==8 || news_type==15 || news_type==18)
		{
			btnAddToWLParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			newsRow.removeAllViews();
			newsRow.addView(btnAddToWL,btnAddToWLParams);
		}
		
/************************************ News Info and Button Panel *****************************************/	
		LinearLayout newsInfo = new LinearLayout(context);
		newsInfo.setPadding(13, 10, 13, 5);
		
		newsInfo.setOrientation(LinearLayout.VERTICAL);
		
		TextView txtTitle = new TextView(context);
		txtTitle.setText(news.getTitle());
		txtTitle.setTypeface(CoreConstants.Typefaces.BOLD);
		txtTitle.setTextSize(13f);
		txtTitle.setTextColor(Color.WHITE);
		newsInfo.addView(txtTitle, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		TextView txtDetail = new TextView(context);
		txtDetail.setText(news.getDetail());
		txtDetail.setTypeface(CoreConstants.Typefaces.REGULAR);
		txtDetail.setTextSize(12f);
		txtDetail.setTextColor(Color.WHITE);
		LinearLayout.LayoutParams txtDetailParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		newsInfo.addView(txtDetail, txtDetailParams);	
		
		RelativeLayout buttonsPannel = createButtonPanel(context, news, news_type);
		buttonsPannel.setId(6060);
		buttonsPannel.setPadding(0, 5, 5, 0);
		RelativeLayout.LayoutParams buttonPannelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		buttonPannelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		newsRow.addView(buttonsPannel,buttonPannelParams);
		
		// Both dimensions fill the parent, and the LEFT_OF rule, plus RIGHT_OF where it applies,
		// then narrow the text to the gap between the buttons, so long text wraps instead of
		// running under them.
		RelativeLayout.LayoutParams newsInfoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		newsInfoParams.setMargins(13, 0, 5, 0);
		// On types that have a watch-list button the text is kept to the right of it.
		newsInfoParams.addRule(RelativeLayout.LEFT_OF, buttonsPannel.getId());
		// Types 3, 6 and 8 end up with buttons on both sides, while types 15 and 18 get only the
		// watch-list button beside an empty right panel.
		if(news_type==3|| news_type==6 ||
				news_type==8 || news_type==15 || news_type==18)
			newsInfoParams.addRule(RelativeLayout.RIGHT_OF, btnAddToWL.getId());
		newsRow.addView(newsInfo,newsInfoParams);
		return newsRow;
	}
	
	/**
	 * Fills the right-side panel by type: types 3 and 8 get fight-back with hit-list to its right,
	 * 6 gets hit-list alone, 7 gets view, 4 gets punch and 10 gets shout-out. Any other type gets
	 * an empty panel. All five buttons are created on every call, but only the matching ones are
	 * added.
	 */
	private RelativeLayout createButtonPanel(Context context, NewsInfo news, int news_type)
	{
		RelativeLayout buttonsPannel = new RelativeLayout(context);		
/************************************Fight Back Button**********************************************/
		Button btnFightBack = new Button(context);
		// The distinct ids let the shared click listener tell the buttons apart, and let hit-list
		// refer to fight-back through RIGHT_OF.
		btnFightBack.setId(2020);
		btnFightBack.setTag(news);
		btnFightBack.setBackgroundResource(R.drawable.btnfight_up);
		btnFightBack.setOnClickListener((OnClickListener)context);
		if(news_type==3|| news_type==8 )
		{
			LinearLayout.LayoutParams btnFightBackParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			buttonsPannel.addView(btnFightBack,btnFightBackParams);
		}
		
/************************************Hit List Button**********************************************/
		Button btnHitList = new Button(context);
		btnHitList.setId(3030);
		btnHitList.setTag(news);
		btnHitList.setBackgroundResource(R.drawable.btnhitlist_up);
		btnHitList.setOnClickListener((OnClickListener)context);
		RelativeLayout.LayoutParams btnHitlistParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		if(news_type==3 || news_type==6 || news_type==8)
		{
			// Hit-list is placed to the right only when fight-back was added. For type 6 it has no
			// rule and sits at the panel's top left.
			if( news_type==3 || news_type==8)
				btnHitlistParams.addRule(RelativeLayout.RIGHT_OF, btnFightBack.getId());
			
			buttonsPannel.addView(btnHitList,btnHitlistParams);
		}
		
/************************************View Button**************************************************/
		Button btnView = new Button(context);
		btnView.setId(5050);
		btnView.setTag(news);
		btnView.setBackgroundResource(R.drawable.btnview_up);
		btnView.setOnClickListener((OnClickListener)context);
		if(news_type== 7)
		{
			RelativeLayout.LayoutParams btnViewParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			buttonsPannel.addView(btnView,btnViewParams);
		}
		
/*************************************** Punch Button***********************************************/	
		Button btnPunch = new Button(context);
		btnPunch.setId(4040);
		btnPunch.setTag(news);
		btnPunch.setBackgroundResource(R.drawable.btnpunch_up);
		btnPunch.setOnClickListener((OnClickListener)context);
		if(news_type==4)
		{
			RelativeLayout.LayoutParams btnPunchParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			buttonsPannel.addView(btnPunch,btnPunchParams);
		}
		
/***************************************Shout Out Button*********************************************/		
		Button btnShoutOut = new Button(context);
		btnShoutOut.setId(7070);
		// Unlike the other buttons, this tag is the news id, not the NewsInfo, so the click
		// handler must read it as the type getId returns.
		btnShoutOut.setTag(news.getId());
		btnShoutOut.setBackgroundResource(R.drawable.shoutout_news_up);
		btnShoutOut.setOnClickListener((OnClickListener)context);
		LinearLayout.LayoutParams btnShoutOutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		if(news_type == 10)
		{
			buttonsPannel.addView(btnShoutOut,btnShoutOutParams);
		}
			
		return buttonsPannel;
	}
	
}
