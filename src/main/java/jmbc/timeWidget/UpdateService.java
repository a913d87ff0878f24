/*
 * Keeps the widgets current while it runs. On creation it registers for time-tick, timezone and
 * battery broadcasts and relays them as FORCE_WIDGET_UPDATE broadcasts carrying the last battery
 * level under BatteryChanged, which SmallWidgetProvider turns into redraws. The receivers are
 * unregistered in onDestroy, and onBind returns null, so the service is only started, never bound.
 */
package jmbc.timeWidget;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

public class UpdateService extends Service
{
  public static String FORCE_WIDGET_UPDATE = "jmbc.timeWidget.FORCE_WIDGET_UPDATE";
  
  private static final IntentFilter sIntentFilter;
  private static final IntentFilter sIntentBatteryFilter;
  private static int mLevel = 0;

  static {
    sIntentFilter = new IntentFilter();
    sIntentFilter.addAction(Intent.ACTION_TIME_TICK);
    sIntentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
    sIntentBatteryFilter = new IntentFilter();
    sIntentBatteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
  }

  private final BroadcastReceiver mBatteryChangedReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // The raw level extra is relayed unchanged, or 0 if absent. A broadcast goes out only when
      // the level differs from the last value, so repeated battery updates at the same level cause
      // no redraw.
      int l = intent.getIntExtra("level", 0);
      if (l != mLevel) {
        mLevel = l;
        Intent i = new Intent(FORCE_WIDGET_UPDATE);
        i.putExtra("BatteryChanged", mLevel);
        context.sendBroadcast(i);
      }
    }    
  };
    
  private final BroadcastReceiver mTimeChangedReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // ACTION_TIME_TICK arrives each minute; every relayed broadcast also carries the stored
      // level so the provider keeps it.
      if (action.equals(Intent.ACTION_TIME_TICK) || action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
        Intent i = new Intent(FORCE_WIDGET_UPDATE);
        i.putExtra("BatteryChanged", mLevel);
        context.sendBroadcast(i);
      }
    }
  };

  @Override
  public void onCreate() {
    super.onCreate();
    registerReceiver(mTimeChangedReceiver, sIntentFilter);
    registerReceiver(mBatteryChangedReceiver, sIntentBatteryFilter);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    unregisterReceiver(mTimeChangedReceiver);
    unregisterReceiver(mBatteryChangedReceiver);
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
