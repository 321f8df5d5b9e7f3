/*
 * Shows one item's name, image and either its build date or its upkeep from the intent extras, and
 * returns the player's choice to the caller. onCreate reads the extras and takes the image from
 * the shared Constants.ITEM_IMAGE, clearing it afterwards. onClick returns RESULT_OK with the
 * spinner count, an action code (0 close, 1 buy, 2 sell), itemId and typeId, then finishes.
 */
package com.melviren.gangwars.lite;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.melviren.gangwars.lite.UI.UIManager;
import com.melviren.gangwars.lite.utils.Constants;

public class ItemDialog extends Activity implements View.OnClickListener {

	private String name;
	private long itemId;
	private int typeId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(UIManager.getUserInterface().getItemDialogScreen());
		
		Bundle b = getIntent().getExtras();
		name = b.getString("itemName");
		itemId = b.getLong("itemId");
		typeId = b.getInt("typeId");
		String builtOn = b.getString("builtOn");
		String upkeep = b.getString("upkeep");
		
		TextView txtWeaponName = (TextView)findViewById(R.id.txtWeaponName);
		txtWeaponName.setTypeface(Constants.Typefaces.BOLD);
		txtWeaponName.setTextSize(16.67f);
		txtWeaponName.setText(name);
		

		// The image comes through a static field rather than the intent; it is set to null after
		// use, so a caller must set it again before opening this screen.
		Drawable image = Constants.ITEM_IMAGE;
		((ImageView)findViewById(R.id.imgWeapon)).setBackgroundDrawable(image);
		Constants.ITEM_IMAGE = null;
		
		TextView lblBuiltOn = (TextView)findViewById(R.id.lblBuiltOn);
		lblBuiltOn.setTypeface(Constants.Typefaces.REGULAR);
		
		TextView txtBuiltOn = (TextView)findViewById(R.id.txtBuiltOn);
		txtBuiltOn.setTypeface(Constants.Typefaces.REGULAR);
		
		// builtOn wins over upkeep when both are present; both share one label and text pair, and
		// with neither the ExtraInfo row is GONE, so it takes no space.
		if(builtOn != null && !(builtOn.equals(""))){
			lblBuiltOn.setText("Built On:");
			txtBuiltOn.setText(builtOn);
			findViewById(R.id.ExtraInfo).setVisibility(View.VISIBLE);
		}else if(upkeep != null && !(upkeep.equals(""))){
			lblBuiltOn.setText("Upkeep:");
			txtBuiltOn.setText(upkeep);
			findViewById(R.id.ExtraInfo).setVisibility(View.VISIBLE);			
		}else
			findViewById(R.id.ExtraInfo).setVisibility(View.GONE);
		
		findViewById(R.id.btnBuy).setOnClickListener(this);
		findViewById(R.id.btnSell).setOnClickListener(this);
		findViewById(R.id.btnClose).setOnClickListener(this);
	}
	
	public void onClick(View view) {
		Intent data = new Intent();
		// The count is read from the spinner's text before the switch, so it is sent with every
		// button, close included.
		int count = Integer.parseInt(((Spinner)findViewById(R.id.spnItemsCount)).getSelectedItem().toString());
		
		switch(view.getId()){
		case R.id.btnClose:
			data.putExtra("count", count);
			data.putExtra("action", 0);
			break;
		case R.id.btnBuy:
			data.putExtra("count", count);
			data.putExtra("action", 1);
			break;		
		case R.id.btnSell:
			data.putExtra("count", count);
			data.putExtra("action", 2);
			break;
		}
		
		data.putExtra("itemId", itemId);
		data.putExtra("typeId", typeId);
		// Close also returns RESULT_OK; the caller tells it apart by action 0.
		setResult(RESULT_OK, data);		
		finish();
	}
	
}
