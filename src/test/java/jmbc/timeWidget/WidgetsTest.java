/*
 * Checks what placing each widget draws and starts. It also checks two rules of the drawing code:
 * a font is loaded into an empty cache before the first lookup, and the battery level shows only
 * when the option is on and the level is known. Placing goes through the shadow manager, whose
 * inflated view supplies the background read back here.
 */
package jmbc.timeWidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Placing the two widgets, and the drawing rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	private int place(Class<? extends AppWidgetProvider> provider) {
		return shadowOf(AppWidgetManager.getInstance(app)).createWidget(provider, R.layout.widget_layout);
	}

	private int background(int widgetId) {
		return ((ColorDrawable) shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId).getBackground()).getColor();
	}

	@Test
	public void placingTheLargeWidgetDrawsItWithTheStoredBackgroundAndStartsTheService() {
		// The colour is stored before placing, so the very first draw must use it.
		prefs.edit().putInt("backgroundcolor", 0xFF123456).commit();
		int id = place(LargeWidgetProvider.class);
		assertEquals(0xFF123456, background(id));
		assertEquals(UpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void placingTheSmallWidgetDrawsItOnTheDefaultTranslucentBlack() {
		int id = place(SmallWidgetProvider.class);
		// With nothing stored, the background is the translucent_black resource.
		assertEquals(app.getResources().getColor(R.color.translucent_black), background(id));
		assertEquals(UpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	/** An empty font cache, as a new process has, that notes what each lookup finds. */
	private static Map<String, Typeface> emptyCache(final List<Typeface> found) {
		// Only get is overridden, so the provider's puts fill the map normally while every lookup
		// records its result, null for a miss.
		return new HashMap<String, Typeface>() {
			@Override
			public Typeface get(Object key) {
				found.add(super.get(key));
				return super.get(key);
			}
		};
	}

	@Test
	public void firstUpdateInANewProcessDrawsWithTheChosenFont() {
		prefs.edit().putString("font_time", "Babel").commit();
		int large = place(LargeWidgetProvider.class);
		int small = place(SmallWidgetProvider.class);
		List<Typeface> found = new ArrayList<>();
		LargeWidgetProvider.fonts = emptyCache(found);
		SmallWidgetProvider.fonts = emptyCache(found);
		// onReceive is called directly, so the update runs now, on this thread, with the recording
		// caches in place.
		new LargeWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {large}));
		new SmallWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {small}));
		// Two entries means one time-font lookup per provider. No null entry means each provider
		// loaded the font before looking it up.
		assertEquals("one time font looked up by each", 2, found.size());
		assertFalse("and found", found.contains(null));
	}

	private interface Drawing {
		/**
		 * Lets one assertion body drive both widgets' drawToBmp.
		 */
		Bitmap draw(Bitmap blank, int level);
	}

	/** Draws with the battery at 55% and unknown (0), each with the option on and off. */
	private void assertBatteryDrawnOnlyWhenOnAndKnown(Bitmap blank, Drawing drawing) {
		Bitmap on, unknown, off;
		long minute;
		do { // the three drawings must show the same time
			// The minute is wall-clock millis / 60000. If it changes mid-loop, the drawn time may
			// differ, so all three bitmaps are drawn again.
			minute = System.currentTimeMillis() / 60000;
			prefs.edit().putBoolean("battery", true).commit();
			on = drawing.draw(blank, 55);
			unknown = drawing.draw(blank, 0);
			prefs.edit().putBoolean("battery", false).commit();
			off = drawing.draw(blank, 55);
		} while (minute != System.currentTimeMillis() / 60000);
		// drawToBmp must return a new bitmap and leave blank empty. Otherwise this check and the
		// later sameAs checks would compare the blank with itself.
		assertFalse("text is drawn", unknown.sameAs(blank));
		assertFalse("the level is drawn", on.sameAs(unknown));
		// Off must match unknown pixel for pixel, meaning a known level is then hidden entirely.
		assertTrue("no level when the option is off", off.sameAs(unknown));
	}

	@Test
	public void largeDrawingShowsTheBatteryOnlyWhenOnAndKnown() {
		assertBatteryDrawnOnlyWhenOnAndKnown(WidgetBmp.getLargeBitmap(app),
				(blank, level) -> MakeLargeWidget.drawToBmp(LargeWidgetProvider.fonts, blank, level, prefs, true));
	}

	@Test
	public void smallDrawingShowsTheBatteryOnlyWhenOnAndKnown() {
		assertBatteryDrawnOnlyWhenOnAndKnown(WidgetBmp.getSmallBitmap(app),
				(blank, level) -> MakeSmallWidget.drawToBmp(SmallWidgetProvider.fonts, blank, level, prefs, true));
	}
}
