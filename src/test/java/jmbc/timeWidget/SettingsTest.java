/*
 * Drives the configure activities by clicking their views and pressing back, then checks what
 * reaches the two preference stores. While a screen is open, its edits go to the "tmp" store, and
 * back copies them into the default preferences, so most tests check both sides of that step.
 * Robolectric runs posted work only when the main looper is idled, hence the idle() after clicks,
 * selections and redraws.
 */
package jmbc.timeWidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The configure screens, the text-style screen, and the preference copies they rest on. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	/**
	 * This is the working copy the screens edit. Its name must match the one the app opens, since
	 * the assertions read it directly.
	 */
	private final SharedPreferences tmp = app.getSharedPreferences("tmp", Context.MODE_PRIVATE);
	private final AppWidgetManager manager = AppWidgetManager.getInstance(app);

	private void idle() {
		// Without this, listeners and redraws posted by a click or selection have not yet run when
		// the assertions read the stores or views.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the background colour picker and presses one of its buttons. */
	private void pickBackground(Activity screen, int button) {
		// getLatestDialog returns the last dialog shown, so this click must be the one that opens
		// the picker.
		screen.findViewById(R.id.backgroundcolorView).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		idle();
	}

	private int background(int widgetId) {
		return ((ColorDrawable) shadowOf(manager).getViewFor(widgetId).getBackground()).getColor();
	}

	@Test
	public void configureOnPlacementCommitsOnBackAndReturnsTheWidgetId() {
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
		Activity screen = Robolectric.buildActivity(ConfigureActivity.class, intent).setup().get();
		// Each box gets one click. The checks after back show that shadow starts off and battery
		// starts on, since each ends up flipped.
		screen.findViewById(R.id.checkShadow).performClick();
		screen.findViewById(R.id.checkBattery).performClick();
		pickBackground(screen, AlertDialog.BUTTON_NEGATIVE);
		assertFalse("nothing is committed before the back press", prefs.contains("shadow"));

		// Back is the commit point. It writes the default preferences and returns RESULT_OK with
		// the same id 7, which a launcher needs in order to keep a newly placed widget.
		screen.onBackPressed();
		assertTrue(prefs.getBoolean("shadow", false));
		assertFalse(prefs.getBoolean("battery", true));
		assertFalse("cancel changes nothing", prefs.contains("backgroundcolor"));
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(7, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
	}

	private void reconfigure(Class<? extends ConfigureActivity> configure) {
		// CHANGE, which a double tap on a widget sends, opens the screen for widgets already
		// placed, so no widget id is passed.
		Activity screen = Robolectric.buildActivity(configure, new Intent().putExtra("CHANGE", true)).setup().get();
		// Accepts the picker's colour with the sliders untouched; the callers expect the widgets
		// to come out white.
		pickBackground(screen, AlertDialog.BUTTON_POSITIVE);
		screen.onBackPressed();
		idle();
	}

	@Test
	public void reconfigureRedrawsTheWidgetsOfItsKind() {
		int large = shadowOf(manager).createWidget(LargeWidgetProvider.class, R.layout.widget_layout);
		int small = shadowOf(manager).createWidget(SmallWidgetProvider.class, R.layout.widget_layout);
		int translucent = app.getResources().getColor(R.color.translucent_black);

		reconfigure(ConfigureSmallActivity.class);
		assertEquals(Color.WHITE, background(small));
		assertEquals(translucent, background(large));
		reconfigure(ConfigureActivity.class);
		assertEquals(Color.WHITE, background(large));
	}

	private Activity openTextStyle(Class<? extends ConfigureActivity> configure, String mode) {
		Activity screen = Robolectric.buildActivity(configure, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 3)).setup().get();
		screen.findViewById(R.id.timeconf).performClick();
		// The time button's intent is not launched. It is checked for its target and for MODE,
		// which is "small" or "large" according to the sending class, and then started by hand.
		Intent details = shadowOf(screen).getNextStartedActivity();
		assertEquals(ConfigureDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(mode, details.getStringExtra("MODE"));
		Activity text = Robolectric.buildActivity(ConfigureDetailsActivity.class, details).setup().get();
		idle();
		return text;
	}

	/**
	 * From the tests, section 0 edits the time keys (fontsize_time) and section 1 the battery keys
	 * (font_batt and the like).
	 */
	private void selectSection(Activity text, int section) {
		((Spinner) text.findViewById(R.id.spinnerSections)).setSelection(section);
		idle();
	}

	@Test
	public void textStyleKeepsEachSectionApartAndSavesOnBack() {
		Activity text = openTextStyle(ConfigureSmallActivity.class, "small");
		ImageView preview = text.findViewById(R.id.imageView);
		selectSection(text, 1);
		// Kept to show that a change installs a new preview drawable rather than altering this
		// one.
		Drawable before = preview.getDrawable();
		((Spinner) text.findViewById(R.id.spinnerFonts)).setSelection(6);
		idle();
		((SeekBar) text.findViewById(R.id.seekFontSize)).setProgress(5);
		text.findViewById(R.id.checkFill).performClick();
		assertNotSame("the preview is redrawn", before, preview.getDrawable());
		// Font item 6 is stored by name, "Vera", and size progress 5 is stored as is. Neither
		// reaches the default preferences before back.
		assertEquals("Vera", tmp.getString("font_batt", null));
		assertEquals(5, tmp.getInt("fontsize_batt", 0));
		assertFalse(tmp.getBoolean("fill_batt", true));

		// Back on section 0, the controls show that section's own values (size 20, fill on, first
		// font), so section 1's edits stayed apart.
		selectSection(text, 0);
		assertEquals(20, ((SeekBar) text.findViewById(R.id.seekFontSize)).getProgress());
		assertTrue(((CheckBox) text.findViewById(R.id.checkFill)).isChecked());
		assertEquals(0, ((Spinner) text.findViewById(R.id.spinnerFonts)).getSelectedItemPosition());
		assertFalse(prefs.contains("font_batt"));

		text.onBackPressed();
		assertEquals("Vera", prefs.getString("font_batt", null));
		assertEquals(5, prefs.getInt("fontsize_batt", 0));
		assertFalse(prefs.getBoolean("fill_batt", true));
		// Sections never touched are saved too, so the time section's default size of 20 is now
		// written.
		assertEquals(20, prefs.getInt("fontsize_time", 0));
	}

	@Test
	public void scaleZeroIsStoredAsOneAndBoldIsOnByDefaultForTimeAndDayNumberOnly() {
		Activity text = openTextStyle(ConfigureActivity.class, "large");
		((SeekBar) text.findViewById(R.id.seekFontScale)).setProgress(0);
		assertEquals(1, tmp.getInt("fontscale_time", 0));

		CheckBox bold = text.findViewById(R.id.checkBold);
		for (int section = 0; section < 6; section++) {
			selectSection(text, section);
			// Each selection reloads the bold box, which defaults to on for sections 0 and 3 only.
			assertEquals("section " + section, section == 0 || section == 3, bold.isChecked());
		}
	}

	@Test
	public void preferenceCopiesRestoreEachTypeFromTheKeyPrefix() throws Exception {
		// Each value comes back with its type chosen by key, by prefix per the test name:
		// fontsize_ and backgroundcolor as ints, bold_ and hour24 as booleans, font_ as strings.
		prefs.edit().putInt("fontsize_day", 12).putInt("backgroundcolor", 0xFF000000).putBoolean("bold_day", true)
				.putBoolean("hour24", false).putString("font_day", "Mank").commit();
		tmp.edit().putString("stale", "x").commit();

		JSONSharedPreferences.loadAllJSONObject(app);
		assertEquals(12, tmp.getInt("fontsize_day", 0));
		assertEquals(0xFF000000, tmp.getInt("backgroundcolor", 0));
		assertTrue(tmp.getBoolean("bold_day", false));
		assertFalse(tmp.getBoolean("hour24", true));
		assertEquals("Mank", tmp.getString("font_day", null));
		// Loading replaces tmp wholesale, so a key that only tmp had is gone.
		assertFalse(tmp.contains("stale"));

		tmp.edit().putInt("color_year", 0xFF00FF00).putBoolean("alarm", false).putString("font_year", "Dream").commit();
		prefs.edit().putInt("level", 50).commit();
		// Saving merges tmp into the defaults. level, absent from tmp, keeps 50, and fontsize_day
		// 12, copied in earlier, is written back.
		JSONSharedPreferences.saveAllJSONObject(app);
		assertEquals(0xFF00FF00, prefs.getInt("color_year", 0));
		assertFalse(prefs.getBoolean("alarm", true));
		assertEquals("Dream", prefs.getString("font_year", null));
		assertEquals(12, prefs.getInt("fontsize_day", 0));
		assertEquals("keys only in the defaults stay", 50, prefs.getInt("level", 0));
	}
}
