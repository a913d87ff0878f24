/*
 * Plays the launcher's part against Robolectric's shadow widget manager and renders each
 * activity's decor view to a PNG. Both widgets are placed before any screen opens, because placing
 * is what starts the update service printed first. open then follows the configure screen's own
 * time button, so the text screen gets exactly the intent that screen builds.
 */
package jmbc.timeWidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The app's start under Robolectric, which stands for Android: it does the home screen's part
 * (places a large and a small widget, opens each one's configure screen, and from it the text
 * screen) and saves each screen as a PNG under target/. Run by the README's start command, not by
 * the tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class HomeScreen {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		int large = shadowOf(manager).createWidget(LargeWidgetProvider.class, R.layout.widget_layout);
		int small = shadowOf(manager).createWidget(SmallWidgetProvider.class, R.layout.widget_layout);
		// getNextStartedService gives null if placing started no service, so in that case the run
		// stops here with a NullPointerException.
		System.out.println("Placed large widget " + large + " and small widget " + small
				+ "; started " + shadowOf(app).getNextStartedService().getComponent().getShortClassName());

		open(ConfigureActivity.class, large, "large");
		open(ConfigureSmallActivity.class, small, "small");
	}

	private void open(Class<? extends ConfigureActivity> configure, int widgetId, String name) throws Exception {
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		// setup() carries the activity through resume and makes it visible, so its decor view is
		// laid out and sized before save draws it.
		Activity screen = Robolectric.buildActivity(configure, intent).setup().get();
		save(screen, name + "-configure");

		screen.findViewById(R.id.timeconf).performClick();
		// Robolectric records started activities but does not launch them, so the intent is read
		// from the shadow and built by hand below.
		Intent details = shadowOf(screen).getNextStartedActivity();
		save(Robolectric.buildActivity(ConfigureDetailsActivity.class, details).setup().get(), name + "-text");
	}

	private void save(Activity screen, String name) throws Exception {
		View view = screen.getWindow().getDecorView();
		// createBitmap rejects a zero width or height, so a screen that was never laid out fails
		// here.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// The path is relative to the working directory. FileOutputStream does not create target/,
		// so that folder must already exist.
		File file = new File("target", name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved " + file);
	}
}
