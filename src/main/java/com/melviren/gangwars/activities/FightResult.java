/*
 * Shows the outcome of one fight. onCreate reads the fight figures from the launching intent's
 * extras, sets typefaces on the labels and values, then fills the values in. The OK button sets
 * RESULT_OK and closes the screen.
 */
package com.melviren.gangwars.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melviren.gangwars.UI.UIManager;
import com.melviren.gangwars.lite.R;
import com.melviren.gangwars.preferences.Constants;
import com.melviren.roleplayinggame.utils.Methods;

public class FightResult extends Activity implements View.OnClickListener {
    /**
     * These hold amounts lost and gained; populateData adds a "-" before both health values and a
     * "+" before experience, so a myHealth of 12 shows as "-12".
     */
    private int myHealth, enemyHealth, experience;
    private long cash;
    private String result, extraInfo;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(UIManager.getUserInterface().getFightResultScreen());
        
        // bundle object - to extract the parameters
        Bundle b = this.getIntent().getExtras();
        
    	// The intent must carry extras, or b is null here. Missing int and long keys read as 0.
    	// Missing string keys read as null, and populateData upper-cases result, so "result" must
    	// always be sent.
    	myHealth        = b.getInt("myHealth");
    	enemyHealth     = b.getInt("enemyHealth");
    	experience      = b.getInt("experience");
    	cash            = b.getLong("cash");
    	result          = b.getString("result");
    	extraInfo       = b.getString("extraInfo");
    	
    	// Both steps look views up with findViewById, so they must run after setContentView has
    	// set the layout.
    	prepareGameScreen();
    	populateData();
    	
    	findViewById(R.id.btnOk).setOnClickListener(this);
    }
    
    /**
     * Loads the game screen with appropriate data
     */
    private void prepareGameScreen() {
    	((TextView)findViewById(R.id.txtExtraResult)).setTypeface(Constants.Typefaces.BOLD);
    	
    	((TextView)findViewById(R.id.lblHealth)).setTypeface(Constants.Typefaces.REGULAR);
    	((TextView)findViewById(R.id.txtMyHealth)).setTypeface(Constants.Typefaces.BOLD);
    	
    	((TextView)findViewById(R.id.lblExperience)).setTypeface(Constants.Typefaces.REGULAR);
    	((TextView)findViewById(R.id.txtExperience)).setTypeface(Constants.Typefaces.BOLD);
    	
    	((TextView)findViewById(R.id.lblCashReceived)).setTypeface(Constants.Typefaces.REGULAR);
    	((TextView)findViewById(R.id.lblDollar)).setTypeface(Constants.Typefaces.REGULAR);
    	((TextView)findViewById(R.id.txtCash)).setTypeface(Constants.Typefaces.BOLD);
    	
    	((TextView)findViewById(R.id.lblOtherHealth)).setTypeface(Constants.Typefaces.REGULAR);
    	((TextView)findViewById(R.id.txtOtherHealth)).setTypeface(Constants.Typefaces.BOLD);
    	
    	((TextView)findViewById(R.id.lblResult)).setTypeface(Constants.Typefaces.BOLD);
    	((TextView)findViewById(R.id.txtResult)).setTypeface(Constants.Typefaces.BOLD);
    }
    
    /**
     * Populates screen with data
     */
    private void populateData() {
    	((TextView)findViewById(R.id.txtExtraResult)).setText(extraInfo);
    	
    	((TextView)findViewById(R.id.txtResult)).setText(result.toUpperCase());

    	((TextView)findViewById(R.id.txtMyHealth)).setText("-" + myHealth);

    	((TextView)findViewById(R.id.txtExperience)).setText("+" + experience);

    	((TextView)findViewById(R.id.txtOtherHealth)).setText("-" + enemyHealth);

    	// The layout has its own lblDollar label, so every "$" in the formatted text is removed to
    	// avoid showing the sign twice.
    	String cashValue = Methods.getFormattedCash(cash);
    	//remove $ sign
    	((TextView)findViewById(R.id.txtCash)).setText(cashValue.replace("$", ""));
    }
    
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.btnOk){
			// setResult only reaches a caller that started this activity for a result.
			setResult(RESULT_OK);
			finish();
		}
	}
}
