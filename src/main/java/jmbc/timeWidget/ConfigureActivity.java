/*
 * Lets the user switch the widget's alarm, 24-hour, battery and shadow options and pick a
 * background color, storing them in the default SharedPreferences. The checkbox handlers and the
 * color dialog only stage values in mEditor, which onResume opens. Those values are written only
 * when timeconf or a back press commits the editor. timeconf commits and opens the details screen
 * in "large" mode. A back press commits and then either returns the widget id as the result (first
 * setup) or broadcasts "PreferencesUpdated" (when launched with CHANGE true).
 */
package jmbc.timeWidget;

import afzkl.development.mColorPicker.ColorPickerDialog;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;

public class ConfigureActivity extends Activity {

	int mAppWidgetId;
	private CheckBox mCheckAlarm;
	private CheckBox mCheckHour24;
	private CheckBox mCheckBattery;
	private CheckBox mCheckShadow;
	/**
	 * Static, so it keeps its value across instances; onCreate overwrites it only when the launch
	 * intent has extras. False selects the first-setup branch of sendNotif.
	 */
	protected static Boolean change=false;
	
	private FrameLayout mBackgroundcolor;
	private SharedPreferences mPrefs;
	protected SharedPreferences.Editor mEditor; 
	/**
	 * Set by timeconf so that onStop does not finish this screen while the details screen is open;
	 * onResume clears it again.
	 */
	protected Boolean DetailsStarted=false;
	
	/**
	 * Only stages the value; it reaches storage on the next mEditor.commit() in timeconf or
	 * sendNotif.
	 */
	public void alarm(View view) {
    	mEditor.putBoolean("alarm", mCheckAlarm.isChecked());   	
    }
	
	public void hour24(View view) {
    	mEditor.putBoolean("hour24", mCheckHour24.isChecked());   	
    }
	
	public void battery(View view) {
    	mEditor.putBoolean("battery", mCheckBattery.isChecked());   	
    }
	
	public void shadow(View view) {
    	mEditor.putBoolean("shadow", mCheckShadow.isChecked());   	
    }
    
    public void backgroundcolor(View view) {
    	// The dialog starts from the stored background color, or white when the key is absent.
    	final ColorPickerDialog d = new ColorPickerDialog(this, mPrefs.getInt("backgroundcolor", Color.WHITE));
    	d.setAlphaSliderVisible(true);
        d.setButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {       	           	   
            	// Ok stages the color and repaints the swatch at once; Cancel leaves the editor
            	// untouched.
            	mEditor.putInt("backgroundcolor", d.getColor());  
            	mBackgroundcolor.setBackgroundColor(d.getColor());
            }
        });
        d.setButton2("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        d.show();    	    
    }
  
	@Override
	public void onResume() {
			super.onResume(); 
			DetailsStarted=false;
			mPrefs = PreferenceManager.getDefaultSharedPreferences(this); 
			// A fresh editor replaces the old one on every resume, so values staged but not
			// committed before a pause are dropped.
			mEditor=mPrefs.edit();
			mBackgroundcolor = (FrameLayout) findViewById(R.id.backgroundcolorView);
			mBackgroundcolor.setBackgroundColor(mPrefs.getInt("backgroundcolor", Color.WHITE)); 
			
			mCheckBattery = (CheckBox) findViewById(R.id.checkBattery);	
			mCheckBattery.setChecked(mPrefs.getBoolean("battery", true));
			
			mCheckHour24 = (CheckBox) findViewById(R.id.checkHour24);	
			mCheckHour24.setChecked(mPrefs.getBoolean("hour24", true));
			
			mCheckAlarm = (CheckBox) findViewById(R.id.checkAlarm);	
			mCheckAlarm.setChecked(mPrefs.getBoolean("alarm", true));
			
			mCheckShadow = (CheckBox) findViewById(R.id.checkShadow);	
			mCheckShadow.setChecked(mPrefs.getBoolean("shadow", false));
    }
    
    public void timeconf(View view) { 
    	// Commits first so that the details screen, which copies the default preferences when it
    	// starts, sees the current checkbox and color choices.
    	mEditor.commit();
    	DetailsStarted=true;
		Intent details = new Intent(this,ConfigureDetailsActivity.class);
		details.putExtra( "MODE" ,"large" );
		startActivityForResult(details, mAppWidgetId);
	}
    
    protected void update() {
    	// Push update for this widget to the home screen
		Intent updateIntent = new Intent(this, LargeWidgetProvider.class);	
		updateIntent.setAction("PreferencesUpdated");		
		sendBroadcast(updateIntent);
    }  
    
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.configure);   
		 Bundle b = getIntent().getExtras();
       
        // If the extras lack CHANGE, getBoolean yields false.
        if(b != null)	        
        	change = b.getBoolean( "CHANGE" );
			    			
	}
	
	
	
	@Override
	protected void onStop() {
		super.onStop();
		// Leaving for any reason other than the details screen finishes this activity.
		if (!DetailsStarted){
			getApplication().onTerminate();			
			finish();
			System.gc();
		}
	}
	
	
	
	private void sendNotif(){
		mEditor.commit();
		// First setup: the widget id falls back to INVALID_APPWIDGET_ID when the extra is missing,
		// and it is returned with RESULT_OK.
		if (!change){
			// First get the widget ID
			Intent intent = getIntent();
			mAppWidgetId = intent.getIntExtra(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);

			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
			setResult(RESULT_OK, resultValue);
		}
		else update();
	}
	
	@Override
	public void onBackPressed() {				
		// Runs before super.onBackPressed so that the result is set and the preferences are
		// committed before the activity finishes.
		sendNotif();
		super.onBackPressed();
	}	
	
}
