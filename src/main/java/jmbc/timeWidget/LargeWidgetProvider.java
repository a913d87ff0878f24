/*
 * Keeps a large home-screen clock widget up to date by drawing its face into a bitmap and handing
 * it to every placed instance. onReceive fills a static font cache, stores battery levels sent in
 * broadcasts, and either handles taps or calls onUpdate for a forced refresh. onUpdate starts
 * UpdateService, wires the tap broadcast and has MakeLargeWidget draw the face from the saved
 * preferences. Taps are counted in the private "widget" preferences file, and a 400 ms timer
 * decides between one tap and a double tap. onDeleted stops the service once no instance of any of
 * the three widget providers remains.
 */
package jmbc.timeWidget;

import android.app.PendingIntent;
import android.app.PendingIntent.CanceledException;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import java.util.HashMap;
import java.util.Map;

public class LargeWidgetProvider extends AppWidgetProvider {

	/**
	 * Broadcast action that, like "PreferencesUpdated", makes onReceive redraw every instance of
	 * this provider.
	 */
	public static String FORCE_WIDGET_UPDATE = "jmbc.timeWidget.FORCE_WIDGET_UPDATE";

	//CLICK
	private final static int DOUBLE_CLICK_DELAY = 400;

	//BATTERY
	protected static int mLevel = 0;

	protected static int canaction = 0;

	//TYPEFACE
	protected static Map<String, Typeface> fonts = new HashMap<String, Typeface>();

	/**
	 * Loads the bundled typefaces, keyed by the same upper-case names that MakeLargeWidget.getFont
	 * builds from the font preferences plus an optional "_BOLD".
	 */
	@Override
	public void onEnabled(Context c) {
		super.onEnabled(c);
		// The map is static, so the check loads the assets once per process rather than on every
		// enable.
		if (fonts.size()<1){
			fonts.put("BABEL_BOLD",Typeface.createFromAsset(c.getAssets(), "BABEL_BOLD.ttf"));
			fonts.put("BABEL",Typeface.createFromAsset(c.getAssets(), "BABEL.ttf"));
			fonts.put("CAVIAR_BOLD",Typeface.createFromAsset(c.getAssets(), "CAVIAR_BOLD.ttf"));
			fonts.put("CAVIAR",Typeface.createFromAsset(c.getAssets(), "CAVIAR.ttf"));
			fonts.put("DREAM_BOLD",Typeface.createFromAsset(c.getAssets(), "DREAM_BOLD.ttf"));
			fonts.put("DREAM",Typeface.createFromAsset(c.getAssets(), "DREAM.ttf"));
			fonts.put("KENYAN_BOLD",Typeface.createFromAsset(c.getAssets(), "KENYAN_BOLD.ttf"));
			fonts.put("KENYAN",Typeface.createFromAsset(c.getAssets(), "KENYAN.ttf"));
			fonts.put("MANK_BOLD",Typeface.createFromAsset(c.getAssets(), "MANK_BOLD.ttf"));
			fonts.put("MANK",Typeface.createFromAsset(c.getAssets(), "MANK.ttf"));
			fonts.put("VERA_BOLD",Typeface.createFromAsset(c.getAssets(), "VERA_BOLD.ttf"));
			fonts.put("VERA",Typeface.createFromAsset(c.getAssets(), "VERA.ttf"));
		}
	}

	@Override
	public void onDisabled(Context c) {
		super.onDisabled(c);
	
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The base class turns the standard widget broadcasts into onUpdate, onDeleted and the
		// other callbacks; only the custom actions are handled below.
		super.onReceive(context, intent);

		final Context c=context;

		ComponentName thisWidget = new ComponentName(context, getClass());
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		// Looks up every placed instance of this provider. With none, the whole body is skipped,
		// including saving a battery level.
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
		final int n = appWidgetIds.length;

		final String action = intent.getAction().toString();

		if (n>0){//Si hay widgets

			if (fonts.size()<1){
				fonts.put("BABEL_BOLD",Typeface.createFromAsset(c.getAssets(), "BABEL_BOLD.ttf"));
				fonts.put("BABEL",Typeface.createFromAsset(c.getAssets(), "BABEL.ttf"));
				fonts.put("CAVIAR_BOLD",Typeface.createFromAsset(c.getAssets(), "CAVIAR_BOLD.ttf"));
				fonts.put("CAVIAR",Typeface.createFromAsset(c.getAssets(), "CAVIAR.ttf"));
				fonts.put("DREAM_BOLD",Typeface.createFromAsset(c.getAssets(), "DREAM_BOLD.ttf"));
				fonts.put("DREAM",Typeface.createFromAsset(c.getAssets(), "DREAM.ttf"));
				fonts.put("KENYAN_BOLD",Typeface.createFromAsset(c.getAssets(), "KENYAN_BOLD.ttf"));
				fonts.put("KENYAN",Typeface.createFromAsset(c.getAssets(), "KENYAN.ttf"));
				fonts.put("MANK_BOLD",Typeface.createFromAsset(c.getAssets(), "MANK_BOLD.ttf"));
				fonts.put("MANK",Typeface.createFromAsset(c.getAssets(), "MANK.ttf"));
				fonts.put("VERA_BOLD",Typeface.createFromAsset(c.getAssets(), "VERA_BOLD.ttf"));
				fonts.put("VERA",Typeface.createFromAsset(c.getAssets(), "VERA.ttf"));
			}

			//BATTERY
			Bundle b = intent.getExtras();
			if (b != null && b.containsKey("BatteryChanged")) {
				// Only the service's broadcasts carry the level; other extras, such as the host's
				// widget ids, leave it as it is.
				mLevel = b.getInt("BatteryChanged");
				// The level is also saved so that onUpdate can restore it when a new process
				// starts with the static field back at 0.
				final    SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(c);
				final    SharedPreferences.Editor mEditor = mPrefs.edit();
				mEditor.putInt("level",mLevel);
				mEditor.commit();
			}


			//ACTIONS

			if (action.equals("click")) {//CLICK
				// Each tap adds one to the stored count, so taps that arrive while the timer runs
				// only raise the count.
				final int clickCount = c.getSharedPreferences("widget",Context.MODE_PRIVATE).getInt("clicks", 0)+1;
				c.getSharedPreferences("widget",Context.MODE_PRIVATE).edit().putInt("clicks",clickCount).commit();
				// The Handler is built on the thread running onReceive, so handleMessage runs
				// there once the timer thread posts to it. After the delay, a count above 1 opens
				// ConfigureActivity with CHANGE set; otherwise the clock app is opened if the
				// "alarm" setting (default true) allows it.
				final Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						PendingIntent p ;
						int clickCount = c.getSharedPreferences("widget",Context.MODE_PRIVATE).getInt("clicks", 0);
						// Example: two taps within 400 ms leave the count at 2, so the
						// configuration screen opens and no clock app is launched.
						if (clickCount>1){//Doble click
							Intent i = new Intent(c,ConfigureActivity.class);
							i.putExtra("CHANGE", true);
							p = PendingIntent.getActivity(c, 0, i, 0);
							try {
								p.send();
							} catch (CanceledException e) {
								e.printStackTrace();
							}
						}else{//Un solo click
							SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
							if(settings.getBoolean("alarm",true)){//Click on clock
								final PackageManager packageManager = c.getPackageManager();
								// A plain launcher intent; the table below only sets a component
								// on it when a listed activity is installed.
								final Intent alarmClockIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

								final String[][] ALARM_CLOCK_IMPLEMENTATIONS = { 
										{ "HTC Alarm Clock", "com.htc.android.worldclock", "com.htc.android.worldclock.WorldClockTabControl" }, 
										{ "Samsung Galaxy S Vibrant", "com.sec.android.app.clockpackage", "com.sec.android.app.clockpackage.ClockPackage" },
										{ "Samsung Galaxy Clock", "com.sec.android.app.clockpackage","com.sec.android.app.clockpackage.ClockPackage" },
										{ "Sony Ericsson XPERIA X10 Mini Pro", "com.sonyericsson.alarme", "com.sonyericsson.alarm.Alarm" },
										{ "Standar Alarm Clock", "com.android.deskclock", "com.android.deskclock.AlarmClock" },
										{ "Froyo Nexus Alarm Clock", "com.google.android.deskclock", "com.android.deskclock.DeskClock" },
										{ "Ginger Nexus Alarm Clock", "com.google.android.deskclock","com.android.deskclock.AlarmClock" }, 
										{ "Moto Blur Alarm Clock", "com.motorola.blur.alarmclock","com.motorola.blur.alarmclock.AlarmClock" } 
								};

								// The last installed clock app in the list wins
								for (int i = 0; i < ALARM_CLOCK_IMPLEMENTATIONS.length; i++) {
									String packageName = ALARM_CLOCK_IMPLEMENTATIONS [i][1];
									String className = ALARM_CLOCK_IMPLEMENTATIONS[i][2];
									try {
										ComponentName cn = new ComponentName(packageName, className);
										// getActivityInfo throws NameNotFoundException for an
										// activity that is not installed, so that entry is skipped
										// and the loop goes on.
										packageManager.getActivityInfo(cn,PackageManager.GET_META_DATA);
										alarmClockIntent.setComponent(cn);
									} catch (NameNotFoundException e) {}	
								}

								p = PendingIntent.getActivity(c, 0, alarmClockIntent, 0);
								try {
									p.send();
								} catch (CanceledException e) {
									e.printStackTrace();
								}
							}
						}

						// Clearing the count lets the next tap start a new one-or-two-tap
						// sequence.
						c.getSharedPreferences("widget",Context.MODE_PRIVATE).edit().putInt("clicks",0).commit();
					}
				};

				// Only the first tap of a sequence starts the timer; a second or third tap finds a
				// count of 2 or 3 and starts nothing.
				if (clickCount==1){//SI EL CLICK CUENTA SE INICIA EL TEMPORIZADOR
					new Thread() {
						public void run() {
							try {
								// A timed wait on the thread's own monitor serves as a pause of
								// DOUBLE_CLICK_DELAY milliseconds before the handler is told to
								// decide.
								synchronized (this) {
									wait(DOUBLE_CLICK_DELAY);
								}
								handler.sendEmptyMessage(0);
							} catch (InterruptedException e) {
							}
						}
					}.start();
				}


			}
			// Redraws all instances found above, with the same steps as a system update.
			if (action.equals("PreferencesUpdated") || action.equals(FORCE_WIDGET_UPDATE)) {//UPDATE 
				onUpdate(context,appWidgetManager,appWidgetIds);    
			}
		}
	}



	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);

		// Counts the instances left for each of the three provider classes, looked up by class
		// name.
		ComponentName thisWidget = new ComponentName(context, "jmbc.timeWidget.LargeWidgetProvider");
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int[] nbL = appWidgetManager.getAppWidgetIds(thisWidget);

		thisWidget = new ComponentName(context, "jmbc.timeWidget.LargeMiniWidgetProvider");
		int[] nbLm = AppWidgetManager.getInstance(context).getAppWidgetIds(thisWidget);

		thisWidget = new ComponentName(context, "jmbc.timeWidget.SmallWidgetProvider");
		int[] nbS = AppWidgetManager.getInstance(context).getAppWidgetIds(thisWidget);

		// The shared service is stopped only when all three counts are zero, so it keeps running
		// while any widget kind is still placed.
		if (nbL.length==0 && nbLm.length==0 && nbS.length==0){
			Intent service = new Intent(context,UpdateService.class);
			context.stopService(service);
		}
	}


	/*-------------------- UPDATE -------------------------*/
	@Override
	public void onUpdate(Context c, AppWidgetManager appWidgetManager,	int[] appWidgetIds) {
		super.onUpdate(c, appWidgetManager, appWidgetIds);

		// A level of 0 is read as no reading in this process yet, so the last saved level is used.
		if (mLevel==0){
			SharedPreferences mPrefs=PreferenceManager.getDefaultSharedPreferences(c);
			mLevel = mPrefs.getInt("level", 0);
		}

		// Started on every update; starting a service that already runs does not create a second
		// one.
		Intent service = new Intent(c,UpdateService.class);
		c.startService(service);

		RemoteViews updateViews = new RemoteViews(c.getPackageName(), R.layout.widget_layout);

		int backgroundcolor = PreferenceManager.getDefaultSharedPreferences(c).getInt("backgroundcolor", c.getResources().getColor(R.color.translucent_black));
		updateViews.setInt(R.id.Widget, "setBackgroundColor", backgroundcolor);

		// Taps come back to this class as a "click" broadcast, and clearing the count here drops
		// any half-finished tap sequence.
		Intent intent = new Intent(c, LargeWidgetProvider.class);
		intent.setAction("click");
		c.getSharedPreferences("widget",Context.MODE_PRIVATE).edit().putInt("clicks",0).commit();
		PendingIntent pendingIntent = PendingIntent.getBroadcast(c, 0,intent, 0);
		updateViews.setOnClickPendingIntent(R.id.Widget, pendingIntent);

		// In a new process the base class calls onUpdate before onReceive fills the font cache.
		if (fonts.size()<1)
			onEnabled(c);
		// WidgetBmp supplies the base image; drawToBmp draws the text onto a copy of it.
		Bitmap bmp=WidgetBmp.getLargeBitmap(c.getApplicationContext());

		Bitmap finalbmp =
			MakeLargeWidget.drawToBmp(
					fonts,
					bmp,
					mLevel,
					PreferenceManager.getDefaultSharedPreferences(c),
					true);


		updateViews.setBitmap(R.id.imageView, "setImageBitmap", finalbmp);


		if (updateViews != null) {
			final int n = appWidgetIds.length;
			// The same RemoteViews, holding one bitmap, is sent to every instance.
			for (int i = 0; i < n; i++) {  
				int appWidgetId = appWidgetIds[i];
				appWidgetManager.updateAppWidget(appWidgetId, updateViews); 
			}
		}

		// Both bitmaps are recycled only after every instance has been updated with the drawn one.
		finalbmp.recycle();
		bmp.recycle();
		System.gc();
	}




}
