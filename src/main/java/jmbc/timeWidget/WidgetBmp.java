/*
 * Makes empty ARGB_8888 bitmaps sized in dp times the screen density, so the drawing code gets one
 * grid on any screen.
 */
package jmbc.timeWidget;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blank widget bitmaps for the drawing code: the large one is the 432×300 reference grid of
 * MakeLargeWidget in dp, the small one half of that. The caller draws on a copy and recycles both.
 */
public class WidgetBmp {

	public static Bitmap getLargeBitmap(Context c) {
		return getBitmap(c, 432, 300);
	}

	public static Bitmap getSmallBitmap(Context c) {
		return getBitmap(c, 216, 150);
	}

	private static Bitmap getBitmap(Context c, int widthDp, int heightDp) {
		float density = c.getResources().getDisplayMetrics().density;
		// The cast truncates. At density 2.625 the large bitmap is 1134×787, since 300 × 2.625 =
		// 787.5.
		return Bitmap.createBitmap((int) (widthDp * density), (int) (heightDp * density), Bitmap.Config.ARGB_8888);
	}
}
