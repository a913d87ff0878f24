/*
 * Renders the small widget and reacts to its broadcasts. onUpdate starts UpdateService and builds
 * a RemoteViews whose background, click broadcast and image come from preferences and from
 * MakeSmallWidget.drawToBmp over WidgetBmp.getSmallBitmap. It then pushes that RemoteViews to
 * every instance. onReceive turns the service's update broadcasts and PreferencesUpdated into
 * onUpdate calls, storing any battery level they carry first. It tells single taps from double
 * taps with a counter in the widget preferences file and a delayed Handler message. The static
 * font map and battery level are shared by all calls in the process.
 */
package jmbc.timeWidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import java.util.HashMap;
import java.util.Map;

public class SmallWidgetProvider extends AppWidgetProvider
{
  /**
   * Same action string that UpdateService broadcasts; onReceive matches on it.
   */
  public static String FORCE_WIDGET_UPDATE = "jmbc.timeWidget.FORCE_WIDGET_UPDATE";
  /**
   * Milliseconds the first tap waits for more taps before the click is resolved.
   */
  private static final int DOUBLE_CLICK_DELAY = 400;
  /**
   * Last known battery percentage; 0 means unknown, and drawToBmp then omits the battery text.
   */
  protected static int mLevel = 0;
  protected static int canaction = 0;
  /**
   * Shared by every provider call in the process. It is filled once, by onEnabled, onReceive or
   * onUpdate, whichever first finds it empty. Keys must match the names getFont builds.
   */
  protected static Map<String, Typeface> fonts = new HashMap<String, Typeface>();

  /**
   * Loads six families in plain and bold from the assets, twelve entries keyed by the upper-case
   * names getFont builds. The size check makes repeated calls, including the one from onUpdate, do
   * nothing once the map is filled.
   */
  @Override
  public void onEnabled(Context context) {
    super.onEnabled(context);
    if (fonts.size()<1) {
      fonts.put("BABEL_BOLD", Typeface.createFromAsset(context.getAssets(), "BABEL_BOLD.ttf"));
      fonts.put("BABEL", Typeface.createFromAsset(context.getAssets(), "BABEL.ttf"));
      fonts.put("CAVIAR_BOLD", Typeface.createFromAsset(context.getAssets(), "CAVIAR_BOLD.ttf"));
      fonts.put("CAVIAR", Typeface.createFromAsset(context.getAssets(), "CAVIAR.ttf"));
      fonts.put("DREAM_BOLD", Typeface.createFromAsset(context.getAssets(), "DREAM_BOLD.ttf"));
      fonts.put("DREAM", Typeface.createFromAsset(context.getAssets(), "DREAM.ttf"));
      fonts.put("KENYAN_BOLD", Typeface.createFromAsset(context.getAssets(), "KENYAN_BOLD.ttf"));
      fonts.put("KENYAN", Typeface.createFromAsset(context.getAssets(), "KENYAN.ttf"));
      fonts.put("MANK_BOLD", Typeface.createFromAsset(context.getAssets(), "MANK_BOLD.ttf"));
      fonts.put("MANK", Typeface.createFromAsset(context.getAssets(), "MANK.ttf"));
      fonts.put("VERA_BOLD", Typeface.createFromAsset(context.getAssets(), "VERA_BOLD.ttf"));
      fonts.put("VERA", Typeface.createFromAsset(context.getAssets(), "VERA.ttf"));
    }
  }

  @Override
  public void onDisabled(Context context) {
    super.onDisabled(context);
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // The base class dispatch runs first, so standard widget broadcasts reach onUpdate, onDeleted
    // and the rest before the custom actions below.
    super.onReceive(context, intent);
    ComponentName thisWidget = new ComponentName(context, getClass());
    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);          
    int n = appWidgetIds.length;
    String action = intent.getAction().toString();
    // With no instance of this provider placed, the custom actions are ignored.
    if (n > 0) {
      if (fonts.size()<1) {
        fonts.put("BABEL_BOLD", Typeface.createFromAsset(context.getAssets(), "BABEL_BOLD.ttf"));
        fonts.put("BABEL", Typeface.createFromAsset(context.getAssets(), "BABEL.ttf"));
        fonts.put("CAVIAR_BOLD", Typeface.createFromAsset(context.getAssets(), "CAVIAR_BOLD.ttf"));
        fonts.put("CAVIAR", Typeface.createFromAsset(context.getAssets(), "CAVIAR.ttf"));
        fonts.put("DREAM_BOLD", Typeface.createFromAsset(context.getAssets(), "DREAM_BOLD.ttf"));
        fonts.put("DREAM", Typeface.createFromAsset(context.getAssets(), "DREAM.ttf"));
        fonts.put("KENYAN_BOLD", Typeface.createFromAsset(context.getAssets(), "KENYAN_BOLD.ttf"));
        fonts.put("KENYAN", Typeface.createFromAsset(context.getAssets(), "KENYAN.ttf"));
        fonts.put("MANK_BOLD", Typeface.createFromAsset(context.getAssets(), "MANK_BOLD.ttf"));
        fonts.put("MANK", Typeface.createFromAsset(context.getAssets(), "MANK.ttf"));
        fonts.put("VERA_BOLD", Typeface.createFromAsset(context.getAssets(), "VERA_BOLD.ttf"));
        fonts.put("VERA", Typeface.createFromAsset(context.getAssets(), "VERA.ttf"));
      }
      Bundle b = intent.getExtras();
      // Only an intent with a "BatteryChanged" extra sets mLevel. The level is persisted so
      // onUpdate can restore it when the static field is 0.
      if (b != null && b.containsKey("BatteryChanged")) {
        mLevel = b.getInt("BatteryChanged");
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putInt("level", mLevel);
        mEditor.commit();
      }
      // Each tap increments clicks in the widget preferences file and commits it synchronously, so
      // the delayed handler reads the full count.
      if (action.equals("click")) {
        int clickCount = context.getSharedPreferences("widget", Context.MODE_PRIVATE).getInt("clicks", 0);
        SharedPreferences.Editor editor = context.getSharedPreferences("widget", Context.MODE_PRIVATE).edit();
        clickCount++;
        editor.putInt("clicks", clickCount).commit();        
 
        // After the delay: a double click opens the configuration, a single click opens the alarm clock
        final Handler handler = new Handler() {
      	  // Runs on the looper of the thread that created it in onReceive. Example: taps 200 ms
      	  // apart leave clicks at 2 when the message arrives, which opens the configuration with
      	  // CHANGE set; a lone tap leaves 1 and takes the alarm branch.
      	  public void handleMessage(Message msg) {
            int clickCount = context.getSharedPreferences("widget", Context.MODE_PRIVATE).getInt("clicks", 0);
            if (clickCount > 1) {
              Intent i = new Intent(context,ConfigureSmallActivity.class);
              i.putExtra("CHANGE", true);
              PendingIntent p = PendingIntent.getActivity(context, 0, i, 0);
              try {
                p.send();
              } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
              }	            		
            } else {
              SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
              // alarm defaults to true; when it is off, a single tap does nothing but reset the
              // counter.
              if (settings.getBoolean("alarm", true)) {
                PackageManager packageManager = context.getPackageManager();
                Intent alarmClockIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
                String[][] clockImpls=new String[][]{
                  
                  {"HTC Alarm Clock", "com.htc.android.worldclock", "com.htc.android.worldclock.WorldClockTabControl" },
                  {"Samsung Galaxy S Vibrant", "com.sec.android.app.clockpackage", "com.sec.android.app.clockpackage.ClockPackage" },
                  {"Samsung Galaxy Clock", "com.sec.android.app.clockpackage", "com.sec.android.app.clockpackage.ClockPackage" },
                  {"Sony Ericsson XPERIA X10 Mini Pro", "com.sonyericsson.alarme", "com.sonyericsson.alarm.Alarm" },
                  {"Standar Alarm Clock", "com.android.deskclock", "com.android.deskclock.AlarmClock"},
                  {"Froyo Nexus Alarm Clock", "com.google.android.deskclock", "com.android.deskclock.DeskClock"},
                  {"Ginger Nexus Alarm Clock", "com.google.android.deskclock", "com.android.deskclock.AlarmClock"},
                  {"Moto Blur Alarm Clock", "com.motorola.blur.alarmclock",  "com.motorola.blur.alarmclock.AlarmClock"}
                };
                // Each entry whose activity resolves overwrites the component, so the last match
                // in table order wins. A package that isn't installed throws NameNotFoundException
                // and is skipped, and if none match, the intent stays a bare launcher intent.
                for (int i=0; i < clockImpls.length; i++) {
                  String packageName = clockImpls[i][1];
                  String className = clockImpls[i][2];
                  try {
                    ComponentName cn = new ComponentName(packageName, className);
                    packageManager.getActivityInfo(cn, PackageManager.GET_META_DATA);
            	      alarmClockIntent.setComponent(cn);   
                  } catch (android.content.pm.PackageManager.NameNotFoundException e) {}
                }
                PendingIntent p = PendingIntent.getActivity(context, 0, alarmClockIntent, 0);
                try{
                  p.send();
                }catch (PendingIntent.CanceledException e) {
                  e.printStackTrace();
                }
              }
            }
            // Reset after either branch so the next tap starts a new sequence.
            context.getSharedPreferences("widget", Context.MODE_PRIVATE).edit().putInt("clicks", 0).commit();
            }
        };    
        // Waits on its own monitor, which nothing notifies, so the wait simply times out after
        // DOUBLE_CLICK_DELAY before posting to the handler.
        class MyThread extends Thread {
          public void run() {
            try {
              synchronized (this) {
                wait(DOUBLE_CLICK_DELAY);
              }
              handler.sendEmptyMessage(0);
            } catch (InterruptedException e) { }
          }
        }
        // Only the first tap of a sequence starts the timer; later taps inside the delay just
        // raise the count.
        if (clickCount == 1) {
          new MyThread().start();           
        }  		      
      }
      // Any battery extra has already been stored above, so this redraw uses the new level.
      if (action.equals("PreferencesUpdated") || action.equals(FORCE_WIDGET_UPDATE)) {
        onUpdate(context, appWidgetManager, appWidgetIds);
      }
    }

  }
  
  @Override
  public void onDeleted(Context context, int[] appWidgetIds) {
    super.onDeleted(context, appWidgetIds);
    // Checks all three widget providers; the shared service stops only when none of them has an
    // instance left.
    ComponentName thisWidget = new ComponentName(context, "jmbc.timeWidget.LargeWidgetProvider");
    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    int[] nbL = appWidgetManager.getAppWidgetIds(thisWidget);
    ComponentName thisWidget1 = new ComponentName(context, "jmbc.timeWidget.LargeMiniWidgetProvider");
    int[] nbLm = AppWidgetManager.getInstance(context).getAppWidgetIds(thisWidget1);
    ComponentName thisWidget2 = new ComponentName(context, "jmbc.timeWidget.SmallWidgetProvider");
    int[] nbS = AppWidgetManager.getInstance(context).getAppWidgetIds(thisWidget2);
    if (nbL.length == 0 && nbLm.length == 0 && nbS.length == 0) {
      Intent service = new Intent(context, UpdateService.class);
      context.stopService(service);
    }  	
  }
  
  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager,
        int[] appWidgetIds) {
    super.onUpdate(context, appWidgetManager, appWidgetIds);
    // After a process restart the static level is 0, so the value persisted by onReceive is read
    // back.
    if (mLevel == 0) {
      // Restore the battery level
      mLevel = PreferenceManager.getDefaultSharedPreferences(context).getInt("level", 0);
    }
    Intent service = new Intent(context, UpdateService.class);
    // Started on every update; for a service that is already running this does not re-run its
    // onCreate, so its receivers are registered once.
    context.startService(service);
    RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
    // Falls back to the translucent_black resource color when no background color has been chosen.
    int backgroundcolor = PreferenceManager.getDefaultSharedPreferences(context).getInt("backgroundcolor", context.getResources().getColor(R.color.translucent_black));
    updateViews.setInt(R.id.Widget, "setBackgroundColor", backgroundcolor);
  
    Intent intent = new Intent(context, SmallWidgetProvider.class);
    intent.setAction("click");
    // Resets the tap counter, so a sequence interrupted by an update starts again from zero.
    context.getSharedPreferences("widget", Context.MODE_PRIVATE).edit().putInt("clicks", 0).commit();
    // Broadcasts back to this provider with action click, which onReceive counts.
    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
    updateViews.setOnClickPendingIntent(R.id.Widget, pendingIntent);
    // In a new process the base class calls onUpdate before onReceive fills the font cache.
    if (fonts.size()<1) {
      onEnabled(context);
    }
    Bitmap bmp = WidgetBmp.getSmallBitmap(context.getApplicationContext());
    Bitmap finalbmp = MakeSmallWidget.drawToBmp(fonts, bmp, mLevel, PreferenceManager.getDefaultSharedPreferences(context), true);  
    updateViews.setBitmap(R.id.imageView, "setImageBitmap", finalbmp);
    if (updateViews != null) {
      // One RemoteViews is shared by every instance, so they all show the same image.
      int n = appWidgetIds.length;
      for(int i = 0 ; i < n ; i++ ) {
        // Update each instance of the timeWidget
        appWidgetManager.updateAppWidget(appWidgetIds[i], updateViews);
      }
    }
    // Resources cleanup
    finalbmp.recycle();
    // Both bitmaps are released once every instance has been sent its update.
    bmp.recycle();
    System.gc();
  }
}
