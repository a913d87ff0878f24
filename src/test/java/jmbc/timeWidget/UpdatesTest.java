/*
 * Checks the widgets at run time: the update service's redraws on clock and battery broadcasts,
 * the taps the providers handle, and stopping the service when the last widget goes. Each
 * broadcast is followed by idle(), so the receivers' posted work has run before anything is
 * asserted. The battery level is kept in two places, the "level" preference and each provider's
 * static mLevel, and the tests check that both stay in step.
 */
package jmbc.timeWidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** UpdateService's redraws, taps on the widgets, and their removal. */
@RunWith(RobolectricTestRunner.class)
public class UpdatesTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	private final AppWidgetManager manager = AppWidgetManager.getInstance(app);

	private int place(Class<? extends AppWidgetProvider> provider) {
		return shadowOf(manager).createWidget(provider, R.layout.widget_layout);
	}

	private int background(int widgetId) {
		return ((ColorDrawable) shadowOf(manager).getViewFor(widgetId).getBackground()).getColor();
	}

	/**
	 * The shadow keeps every broadcast sent, so callers compare a count taken before a step with
	 * one taken after it.
	 */
	private int updatesSent() {
		int n = 0;
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if (UpdateService.FORCE_WIDGET_UPDATE.equals(i.getAction())) n++;
		return n;
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void serviceRedrawsBothWidgetsOnTicksAndBatteryChanges() {
		int large = place(LargeWidgetProvider.class);
		int small = place(SmallWidgetProvider.class);
		// ACTION_TIME_TICK reaches only receivers registered in code, so the service must exist
		// before the tick below; create() alone is enough.
		Robolectric.buildService(UpdateService.class).create();

		// The tick redraws from the current preferences, so the colour written here reaches both
		// widgets.
		prefs.edit().putInt("backgroundcolor", 0xFF00FF00).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		idle();
		assertEquals(0xFF00FF00, background(large));
		assertEquals(0xFF00FF00, background(small));

		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 37));
		idle();
		assertEquals(37, prefs.getInt("level", 0));
		assertEquals(37, LargeWidgetProvider.mLevel);
		assertEquals(37, SmallWidgetProvider.mLevel);

		// A host's update carries no level. The checks after it show that neither the stored level
		// nor the static one is reset.
		for (Class<?> provider : new Class<?>[] {LargeWidgetProvider.class, SmallWidgetProvider.class})
			app.sendBroadcast(new Intent(app, provider).setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
					.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {large, small}));
		idle();
		assertEquals("a host's update keeps the level", 37, prefs.getInt("level", 0));
		assertEquals(37, LargeWidgetProvider.mLevel);
		assertEquals(37, SmallWidgetProvider.mLevel);

		// An unchanged level must not send FORCE_WIDGET_UPDATE again.
		int sent = updatesSent();
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 37));
		idle();
		assertEquals("the same level again sends nothing", sent, updatesSent());
	}

	/** Taps a placed widget count times inside the double-tap window, then waits it out. */
	private Intent tap(Class<? extends AppWidgetProvider> provider, int count) throws InterruptedException {
		for (int i = 0; i < count; i++) {
			app.sendBroadcast(new Intent(app, provider).setAction("click"));
			idle();
		}
		// A real sleep, not looper time, is what closes the tap window here. 800 ms must outlast
		// that window, and the idle after it runs whatever the window's end set off.
		Thread.sleep(800);
		idle();
		// This is null when the gesture started no activity, as the alarm-off checks expect.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void oneTapOpensTheAlarmClockAndTwoTapsTheWidgetsSettings() throws Exception {
		place(LargeWidgetProvider.class);
		place(SmallWidgetProvider.class);
		ComponentName clock = new ComponentName("com.android.deskclock", "com.android.deskclock.AlarmClock");
		// Registers the clock activity so that the one-tap intent resolves to it.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(clock);

		assertEquals(clock, tap(LargeWidgetProvider.class, 1).getComponent());
		assertEquals(clock, tap(SmallWidgetProvider.class, 1).getComponent());

		// Two taps open the tapped widget's own configure screen with CHANGE set.
		Intent settings = tap(LargeWidgetProvider.class, 2);
		assertEquals(ConfigureActivity.class.getName(), settings.getComponent().getClassName());
		assertTrue(settings.getBooleanExtra("CHANGE", false));
		settings = tap(SmallWidgetProvider.class, 2);
		assertEquals(ConfigureSmallActivity.class.getName(), settings.getComponent().getClassName());
		assertTrue(settings.getBooleanExtra("CHANGE", false));

		// With alarm off, a single tap starts nothing at all.
		prefs.edit().putBoolean("alarm", false).commit();
		assertNull(tap(LargeWidgetProvider.class, 1));
		assertNull(tap(SmallWidgetProvider.class, 1));
	}

	private void remove(Class<? extends AppWidgetProvider> provider, int widgetId) {
		// Drops the id from the shadow's private widgetInfos map by reflection before the deletion
		// broadcast. The provider handling that broadcast then no longer counts the widget as
		// placed.
		Map<?, ?> widgets = ReflectionHelpers.getField(shadowOf(manager), "widgetInfos");
		widgets.remove(widgetId);
		app.sendBroadcast(new Intent(app, provider).setAction(AppWidgetManager.ACTION_APPWIDGET_DELETED)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
		idle();
	}

	@Test
	public void removingTheLastWidgetStopsTheService() {
		int large = place(LargeWidgetProvider.class);
		int small = place(SmallWidgetProvider.class);
		remove(LargeWidgetProvider.class, large);
		// With one widget left the service keeps running; only removing the second widget stops
		// it.
		assertNull(shadowOf(app).getNextStoppedService());
		remove(SmallWidgetProvider.class, small);
		assertEquals(UpdateService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void tapCountIsResetAfterEachGestureAndOnEachRedraw() throws Exception {
		place(LargeWidgetProvider.class);
		SharedPreferences widget = app.getSharedPreferences("widget", 0);
		tap(LargeWidgetProvider.class, 2);
		// A finished gesture leaves the count at 0.
		assertEquals(0, widget.getInt("clicks", -1));

		app.sendBroadcast(new Intent(app, LargeWidgetProvider.class).setAction("click"));
		idle();
		assertEquals(1, widget.getInt("clicks", -1));
		// A redraw clears a pending count of 1, so a gesture cut short by a redraw starts over.
		app.sendBroadcast(new Intent(app, LargeWidgetProvider.class).setAction("PreferencesUpdated"));
		idle();
		assertEquals(0, widget.getInt("clicks", -1));
	}

	@Test
	public void storedLevelIsDrawnWhenNoneIsKnownYet() {
		place(SmallWidgetProvider.class);
		// An mLevel of 0 means no level is known yet, so the redraw takes the stored 64 instead.
		SmallWidgetProvider.mLevel = 0;
		prefs.edit().putInt("level", 64).commit();
		app.sendBroadcast(new Intent(app, SmallWidgetProvider.class).setAction("PreferencesUpdated"));
		idle();
		assertEquals(64, SmallWidgetProvider.mLevel);
	}
}
