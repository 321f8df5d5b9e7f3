/*
 * Builds a vertical list of news rows from a list of NewsInfo, with one row per item in list
 * order. The constructor walks the list and asks createNewsRow for each row. It passes the
 * position so rows can alternate backgrounds. Each row shows the title and detail on the left and
 * a delete button pinned to the right edge. Clicks on every delete button go to the Context, which
 * must implement View.OnClickListener.
 */
package com.melviren.gangwars.lite.UI.Views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melviren.gangwars.lite.R;
import com.melviren.gangwars.lite.bo.NewsInfo;
import com.melviren.gangwars.lite.utils.Constants;

import java.util.List;

public class NewsView extends LinearLayout{
	
	public NewsView(Context context, List<NewsInfo> newsList) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		
		for(int i = 0; i < newsList.size(); i++){
			RelativeLayout newsRow = createNewsRow(context, newsList.get(i), i);
			// Each row gets a fixed width of 427 pixels and wraps its height, with a 10-pixel left
			// and 8-pixel top margin; an empty list leaves the container with no children.
			LinearLayout.LayoutParams newsRowParams = 
				new LinearLayout.LayoutParams(427, LayoutParams.WRAP_CONTENT);
			newsRowParams.setMargins(10, 8, 0, 0);
			addView(newsRow, newsRowParams);
		}
	}
	
	private RelativeLayout createNewsRow(Context context, NewsInfo news, int index){
		
		final RelativeLayout newsRow = new RelativeLayout(context);
		// Even positions take the dark background and odd ones the light, so positions 0, 1, 2
		// give dark, light, dark.
		if(index % 2 == 0)
			newsRow.setBackgroundResource(R.drawable.news_row_dark);
		else
			newsRow.setBackgroundResource(R.drawable.news_row_light);
		
		
		final LinearLayout newsInfo = new LinearLayout(context);
		newsInfo.setGravity(Gravity.CENTER_VERTICAL);
		// The 27-pixel right padding keeps the text block clear of part of the right side, where
		// the delete button is aligned.
		newsInfo.setPadding(13, 5, 27, 5);
		newsInfo.setOrientation(LinearLayout.VERTICAL);
		
		TextView txtTitle = new TextView(context);
		txtTitle.setText(news.getTitle());
		txtTitle.setTypeface(Constants.Typefaces.BOLD);
		txtTitle.setTextSize(14);
		txtTitle.setTextColor(Color.WHITE);
		newsInfo.addView(txtTitle, new LinearLayout.LayoutParams
				(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		TextView txtDetail = new TextView(context);
		txtDetail.setText(news.getDetail());
		txtDetail.setTypeface(Constants.Typefaces.REGULAR);
		txtDetail.setTextSize(12);
		txtDetail.setTextColor(Color.WHITE); 
		newsInfo.addView(txtDetail, new LinearLayout.LayoutParams
				(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		newsRow.addView(newsInfo,new RelativeLayout.LayoutParams
				(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		Button btnDelete = new Button(context);
		// Every delete button shares id 1010, so a listener can tell rows apart only through the
		// tag, which carries this item's news id.
		btnDelete.setId(1010);
		btnDelete.setTag(news.getId());
		btnDelete.setBackgroundResource(R.drawable.delete_button);
		// This cast throws ClassCastException while the view is being built if the Context does
		// not implement View.OnClickListener.
		btnDelete.setOnClickListener((OnClickListener)context);
		
		RelativeLayout.LayoutParams btnDeleteParams =
			new RelativeLayout.LayoutParams
				(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		btnDeleteParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		newsRow.addView(btnDelete, btnDeleteParams);
		
		return newsRow;
	}

}
