package jmbc.timeWidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;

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
		prefs.edit().putInt("backgroundcolor", 0xFF123456).commit();
		int id = place(LargeWidgetProvider.class);
		assertEquals(0xFF123456, background(id));
		assertEquals(UpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void placingTheSmallWidgetDrawsItOnTheDefaultTranslucentBlack() {
		int id = place(SmallWidgetProvider.class);
		assertEquals(app.getResources().getColor(R.color.translucent_black), background(id));
		assertEquals(UpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	private interface Drawing {
		Bitmap draw(Bitmap blank, int level);
	}

	/** Draws with the battery at 55% and unknown (0), each with the option on and off. */
	private void assertBatteryDrawnOnlyWhenOnAndKnown(Bitmap blank, Drawing drawing) {
		Bitmap on, unknown, off;
		long minute;
		do { // the three drawings must show the same time
			minute = System.currentTimeMillis() / 60000;
			prefs.edit().putBoolean("battery", true).commit();
			on = drawing.draw(blank, 55);
			unknown = drawing.draw(blank, 0);
			prefs.edit().putBoolean("battery", false).commit();
			off = drawing.draw(blank, 55);
		} while (minute != System.currentTimeMillis() / 60000);
		assertFalse("text is drawn", unknown.sameAs(blank));
		assertFalse("the level is drawn", on.sameAs(unknown));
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
