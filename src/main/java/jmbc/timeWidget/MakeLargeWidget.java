/*
 * Draws the large widget face onto a mutable copy of a base bitmap. Positions and sizes are set
 * for a 432 × 300 layout and scaled to the bitmap's real size. The time, weekday, optional battery
 * text, day number, month and year each take their font, colour, size, horizontal scale and fill
 * or stroke from the preferences. A single Paint is reused throughout, and getFont sets its
 * typeface from the font map that the widget provider fills.
 */
package jmbc.timeWidget;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class MakeLargeWidget extends Application {
	/**
	 * drawToBmp reads its parameter of the same name, not this field.
	 */
	public static int mLevel=0;

	//SIZE BMP
	protected static float w = 0;
	protected static float h = 0;

	/**
	 * The ratio is computed from the first bitmap passed and then cached in the static field, so
	 * later calls return it whatever the bitmap's width. Example: a 864 px wide bitmap gives 864 /
	 * 432 = 2.0.
	 */
	private static float getWidthRatio(Bitmap bmp){
		if (w == 0){
			int width = bmp.getWidth();
			w = width / 432.0f;
		}
		return w;
	}

	private static float getHeightRatio(Bitmap bmp){
		if (h == 0){
			int height = bmp.getHeight();
			h = height / 300.0f;
		}
		return h;
	}

	public static Bitmap drawToBmp(
			Map<String, Typeface> fonts,
			Bitmap bmp,
			int mLevel,
			SharedPreferences settings,
			boolean returnBitmap
	) {

		// The copy is mutable ARGB_8888 so a Canvas can draw on it; the caller's bitmap stays
		// unchanged.
		final Bitmap bMapFinal = bmp.copy(Bitmap.Config.ARGB_8888, true);
		final float rh = getHeightRatio(bMapFinal);
		final float rw = getWidthRatio(bMapFinal);
		// Text sizes use the mean of both ratios so text scales with the area. Example: 864 × 600
		// gives rw = rh = rm = 2.
		final float rm = (rh + rw) / 2;

		// Base text colour; each element's own colour setting falls back to it.
		final int color = settings.getInt("color", Color.WHITE);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Canvas c = new Canvas(bMapFinal);


		final int defaultSize = 20;

		// The shadow is set once on the shared Paint, so it applies to every element drawn after
		// it.
		if (settings.getBoolean("shadow", false)) 
			paint.setShadowLayer(3f, 3f, 3f, Color.BLACK);

		Date sdate = new Date();

		SimpleDateFormat day = new SimpleDateFormat("EEEE",Locale.getDefault());		
		SimpleDateFormat month =  new SimpleDateFormat("MMMM",Locale.getDefault());
		// This local h hides the static height ratio; getHeightRatio has already run above.
		SimpleDateFormat h;
		if (settings.getBoolean("hour24", true)){
			h = new SimpleDateFormat("HH",Locale.getDefault());
		}else{
			h = new SimpleDateFormat("hh",Locale.getDefault());
		}
		SimpleDateFormat m =  new SimpleDateFormat("mm",Locale.getDefault());
		SimpleDateFormat d =  new SimpleDateFormat("d",Locale.getDefault());
		SimpleDateFormat y =  new SimpleDateFormat("yyyy",Locale.getDefault());


		//TIME 		
		final int color_time = settings.getInt("color_time", color);

		final int timefontsize = settings.getInt("fontsize_time", defaultSize);
		final int timefontscale = settings.getInt("fontscale_time", 10);
		// getFont returns the same Paint, so each section resets style, alignment, size, scale and
		// colour. Stroke width 2 and the shadow are set once and carry over.
		paint = getFont(fonts, settings, "font_time", paint, "bold_time");

		StringBuffer tDate = new StringBuffer();
		tDate.append(h.format(sdate)).append(":").append(m.format(sdate));

		if (settings.getBoolean("fill_time", true)) 
			paint.setStyle(Paint.Style.FILL);
		else
			paint.setStyle(Paint.Style.STROKE);

		paint.setStrokeWidth(2);
		paint.setTextAlign(Align.CENTER);
		// Example with defaults at rm = 2: (148 + 20) × 2 = 336 px.
		paint.setTextSize(148 * rm + timefontsize * rm);
		// A stored value of 10 gives scale 1.0 here, while the other elements divide by 14, 16, 10
		// or 12. With the default of 10, the weekday is drawn at about 0.71.
		paint.setTextScaleX(timefontscale/10f);
		paint.setColor(color_time);
		// Coordinates are in 432 × 300 layout units. With centre alignment, x is the middle of the
		// text and y is its baseline.
		c.drawText(tDate.toString(), 217 * rw , 140 * rh, paint);

		//DIA SEMANA
		final int color_day = settings.getInt("color_day", color);
		final int fontsize_day = settings.getInt("fontsize_day", defaultSize);
		final int fontscale_day = settings.getInt("fontscale_day", 10);
		paint = getFont(fonts, settings, "font_day", paint, "bold_day");

		if (settings.getBoolean("fill_day", true))
			paint.setStyle(Paint.Style.FILL);
		else
			paint.setStyle(Paint.Style.STROKE);

		paint.setTextScaleX(fontscale_day/14f);
		paint.setTextAlign(Align.CENTER);
		paint.setTextSize(16 * rm + fontsize_day * rm);
		paint.setColor(color_day);
		c.drawText(day.format(sdate).toUpperCase(), 310 * rw, 174 * rh, paint);


		//BATTERY
		if (settings.getBoolean("battery", true) && mLevel!=0) {

			final int color_batt = settings.getInt("color_batt", color);
			final int fontsize_batt = settings.getInt("fontsize_batt", defaultSize);
			final int fontscale_batt = settings.getInt("fontscale_batt", 10);
			paint = getFont(fonts, settings, "font_batt", paint, "bold_batt");

			if (settings.getBoolean("fill_batt", true))
				paint.setStyle(Paint.Style.FILL);
			else
				paint.setStyle(Paint.Style.STROKE);

			paint.setTextScaleX(fontscale_batt/16f);
			paint.setTextAlign(Align.CENTER);
			paint.setTextSize(16 * rm + fontsize_batt * rm);
			paint.setColor(color_batt);
			c.drawText("Batt. "+mLevel+"%", 97 * rw, 174 * rh, paint);
		}
		//DAY NUMBER
		final int color_daynumber = settings.getInt("color_daynumber", color);
		final int fontsize_daynumber = settings.getInt("fontsize_daynumber", defaultSize);
		final int fontscale_daynumber = settings.getInt("fontscale_daynumber", 10);
		paint = getFont(fonts, settings, "font_daynumber", paint, "bold_daynumber");

		if (settings.getBoolean("fill_daynumber", true))
			paint.setStyle(Paint.Style.FILL);
		else
			paint.setStyle(Paint.Style.STROKE);

		paint.setTextScaleX(fontscale_daynumber/14f);
		paint.setTextAlign(Align.CENTER);
		paint.setTextSize(120 * rm + fontsize_daynumber * rm);
		paint.setColor(color_daynumber);
		c.drawText(d.format(sdate).toUpperCase(), 80 * rw, 284 * rh, paint);
		//MONTH
		final int color_month = settings.getInt("color_month", color);
		final int fontsize_month = settings.getInt("fontsize_month", defaultSize);
		final int fontscale_month = settings.getInt("fontscale_month", 10);
		paint = getFont(fonts, settings, "font_month", paint, "bold_month");

		if (settings.getBoolean("fill_month", true)) 
			paint.setStyle(Paint.Style.FILL);
		else
			paint.setStyle(Paint.Style.STROKE);

		paint.setTextScaleX(fontscale_month/10f);
		paint.setTextAlign(Align.CENTER);
		paint.setTextSize(26 * rm + fontsize_month * rm);
		paint.setColor(color_month);
		c.drawText(month.format(sdate).toUpperCase(), 237 * rw, 210 * rh, paint);

		//YEAR
		final int color_year = settings.getInt("color_year", color);
		final int fontsize_year = settings.getInt("fontsize_year", defaultSize);
		final int fontscale_year = settings.getInt("fontscale_year", 10);
		paint = getFont(fonts, settings, "font_year", paint, "bold_year");

		if (settings.getBoolean("fill_year", true))
			paint.setStyle(Paint.Style.FILL);
		else
			paint.setStyle(Paint.Style.STROKE);

		paint.setTextScaleX(fontscale_year/12f);
		paint.setTextAlign(Align.CENTER);
		paint.setTextSize(70 * rm + fontsize_year * rm);
		paint.setColor(color_year);
		c.drawText(y.format(sdate).toUpperCase(), 330 * rw, 280 * rh, paint);


		// The caller owns the returned bitmap and recycles it after the widgets are updated.
		return bMapFinal;
	}



	/**
	 * Builds the lookup key from the upper-cased font setting, which is "DEFAULT" when unset, plus
	 * "_BOLD" when bold applies. Example: "caviar" with bold_month on gives "CAVIAR_BOLD". The two
	 * DEFAULT keys use the system typefaces; any other key is looked up in the map.
	 */
	private static Paint getFont(Map<String, Typeface> fonts, SharedPreferences settings,
			String fontName, Paint paint, String boldSection){
		Typeface myTypeface ;

		paint.setAntiAlias(true);

		String font = settings.getString(fontName, "default").toUpperCase();
		// Time and day number are bold unless turned off; the rest only when turned on
		if (boldSection.equals("bold_time") || boldSection.equals("bold_daynumber")){
			if (settings.getBoolean(boldSection, true)) 
				font += "_BOLD";
		}else{
			if (settings.getBoolean(boldSection, false)) 
				font += "_BOLD";
		}
		if (font.equals("DEFAULT"))
			paint.setTypeface(Typeface.DEFAULT);
		else if (font.equals("DEFAULT_BOLD")){
			paint.setTypeface(Typeface.DEFAULT_BOLD);
		}else{
			myTypeface = fonts.get(font);
			paint.setTypeface(myTypeface);
		}
		return paint;


	}

}
