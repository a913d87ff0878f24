/*
 * Same options screen as ConfigureActivity, but it opens the details screen in "small" mode and
 * sends its update broadcast to SmallWidgetProvider.
 */
package jmbc.timeWidget;

import android.content.Intent;
import android.view.View;

public class ConfigureSmallActivity extends ConfigureActivity {
	
    
	@Override	
	public void timeconf(View view) {
		mEditor.commit();
    	DetailsStarted=true;
		Intent details = new Intent(this,ConfigureDetailsActivity.class);
        // "small" makes the details preview use MakeSmallWidget.
        details.putExtra( "MODE" ,"small" );   
        startActivityForResult(details, mAppWidgetId);
	}
    
	@Override
	protected void update() {
		// Push update for this widget to the home screen
		Intent updateSmallMiniIntent = new Intent(this,SmallWidgetProvider.class);
		updateSmallMiniIntent.setAction("PreferencesUpdated");
		sendBroadcast(updateSmallMiniIntent);
	} 	
	
}
