/*
 * Draws the time, day name, day number, month and battery percentage onto a copy of a background
 * bitmap for the small widget. drawToBmp scales every position and text size from a 432x300
 * reference layout. It reads each section's color, size, scale, fill and bold settings from
 * SharedPreferences, falling back to the global color and size 20, and gets each section's
 * typeface from getFont. One Paint serves all sections, so a property one section doesn't set
 * carries over from the section before.
 */
package jmbc.timeWidget;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class MakeSmallWidget
{
  public static int mLevel = 0;             //battery state
  // Scale factors relative to the 432x300 reference layout
  protected static float w = 0;
  protected static float h = 0;

  /**
   * w stays 0 until the first call sets it from that bitmap, and every later call returns it
   * unchanged. Example: a 216-pixel-wide bitmap gives 0.5.
   */
  private static float getWidthRatio(Bitmap bmp) {
    if (w == 0) {
      int width = bmp.getWidth();
      w = (float) width/432;
    }
    return w;
  }

  /**
   * Same caching, against the 300-pixel reference height.
   */
  private static float getHeightRatio(Bitmap bmp) {
    if (h == 0) {
      int height = bmp.getHeight();
      h = (float) height/300;
    }
    return h;
  }      
    
  /**
   * Returns a mutable ARGB_8888 copy with the text drawn on it and leaves bmp itself untouched.
   * The mLevel argument decides the battery text, and a level of 0 hides it.
   */
  public static Bitmap drawToBmp(Map<String, Typeface> fonts, Bitmap bmp, int mLevel, SharedPreferences settings, boolean returnBitmap) {
    Bitmap bMapFinal = bmp.copy(Bitmap.Config.ARGB_8888, true);
    float mh = getHeightRatio(bMapFinal);
    float mw = getWidthRatio(bMapFinal);
    // Text sizes use the mean of both ratios; on a 432x300 bitmap all three factors are 1.
    float mm = (mh+mw)/2.0f;
    int color = settings.getInt("color", Color.WHITE);
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    int defaultSize = 20;

    Canvas c = new Canvas(bMapFinal);
    // Set once on the shared Paint, so the shadow applies to every section drawn below.
    if (settings.getBoolean("shadow", false))
      paint.setShadowLayer(3, 3, 3, Color.BLACK);
    Date sdate = new Date();      
    SimpleDateFormat day = new SimpleDateFormat("EEEE", Locale.getDefault());
    SimpleDateFormat month = new SimpleDateFormat("MMMM", Locale.getDefault());
    SimpleDateFormat h;
    if(settings.getBoolean("hour24", true)) h = new SimpleDateFormat("HH", Locale.getDefault()); else h = new SimpleDateFormat("hh", Locale.getDefault());
    SimpleDateFormat m = new SimpleDateFormat("mm", Locale.getDefault());
    SimpleDateFormat d = new SimpleDateFormat("d", Locale.getDefault());
    SimpleDateFormat y = new SimpleDateFormat("yyyy", Locale.getDefault());
    
    int color_time = settings.getInt("color_time", color);
    int timefontsize = settings.getInt("fontsize_time", defaultSize);
    int timefontscale = settings.getInt("fontscale_time", 10);
    paint = getFont(fonts, settings, "font_time", paint, "bold_time");
    StringBuffer tDate = new StringBuffer();
    tDate.append(h.format(sdate)).append(":").append(m.format(sdate));
    if (settings.getBoolean("fill_time", true)) paint.setStyle(Paint.Style.FILL); else paint.setStyle(Paint.Style.STROKE);
    // Set only here, so sections that choose STROKE later also outline at width 2.
    paint.setStrokeWidth(2);
    paint.setTextAlign(Paint.Align.LEFT);
    // At scale 1 with the default size 20 this gives 138+20 = 158 pixels; a 216x150 bitmap gives
    // 79.
    paint.setTextSize(138*mm+timefontsize*mm);
    paint.setTextScaleX(timefontscale/10f);
    paint.setColor(color_time);
    // Left-aligned at x=6 on baseline y=240 in reference units, which is also the month's
    // baseline.
    c.drawText(tDate.toString(), 6*mw, 40*6*mh, paint);
    
    int color_day = settings.getInt("color_day", color);
    int fontsize_day = settings.getInt("fontsize_day", defaultSize);
    int fontscale_day = settings.getInt("fontscale_day", 10);
    paint = getFont(fonts, settings, "font_day", paint, "bold_day");
    if (settings.getBoolean("fill_day", true)) paint.setStyle(Paint.Style.FILL); else paint.setStyle(Paint.Style.STROKE);
    // Divided by 14, so the default 10 narrows the day name to about 0.71.
    paint.setTextScaleX(fontscale_day/14f);
    paint.setTextAlign(Paint.Align.RIGHT);
    paint.setTextSize(14*mm+fontsize_day*mm);
    paint.setColor(color_day);
    c.drawText(day.format(sdate).toUpperCase(), 425*mw, 104*mh, paint);
    if (settings.getBoolean("battery", true) && mLevel != 0) {
      int color_batt = settings.getInt("color_batt", color);
      int fontsize_batt = settings.getInt("fontsize_batt", defaultSize);
      int fontscale_batt = settings.getInt("fontscale_batt", 10);
      paint = getFont(fonts, settings, "font_batt", paint, "bold_batt");
      if (settings.getBoolean("fill_batt", true)) paint.setStyle(Paint.Style.FILL); else paint.setStyle(Paint.Style.STROKE);
      paint.setTextScaleX(fontscale_batt/16f);
      paint.setTextAlign(Paint.Align.RIGHT);
      paint.setTextSize(12*mm+fontsize_batt*mm);
      paint.setColor(color_batt);
      // Ends at x=360 on baseline y=174, left of the column that ends at 425. Level 57 draws 57%.
      c.drawText(mLevel+"%", 360*mw, 29*6*mh, paint);
    }
    int color_daynumber = settings.getInt("color_daynumber", color);
    int fontsize_daynumber = settings.getInt("fontsize_daynumber", defaultSize);
    int fontscale_daynumber = settings.getInt("fontscale_daynumber", 10);
    paint = getFont(fonts, settings, "font_daynumber", paint, "bold_daynumber");
    if (settings.getBoolean("fill_daynumber", true)) paint.setStyle(Paint.Style.FILL); else paint.setStyle(Paint.Style.STROKE);
    paint.setTextScaleX(fontscale_daynumber/14f);
    paint.setTextAlign(Paint.Align.RIGHT);
    paint.setTextSize(54*mm+fontsize_daynumber*mm);
    paint.setColor(color_daynumber);
    c.drawText(d.format(sdate).toUpperCase(), 425*mw, 194*mh, paint);
    int color_month = settings.getInt("color_month", color);
    int fontsize_month = settings.getInt("fontsize_month", defaultSize);
    int fontscale_month = settings.getInt("fontscale_month", 10);
    paint = getFont(fonts, settings, "font_month", paint, "bold_month");
    if (settings.getBoolean("fill_month", true)) paint.setStyle(Paint.Style.FILL); else paint.setStyle(Paint.Style.STROKE);
    paint.setTextScaleX(fontscale_month/10f);
    paint.setTextAlign(Paint.Align.RIGHT);
    paint.setTextSize(14*mm+fontsize_month*mm);
    paint.setColor(color_month);
    c.drawText(month.format(sdate).toUpperCase(), 425*mw, 40*6*mh, paint);
    
    return bMapFinal;
  }

  /**
   * Sets one section's typeface on the given Paint and returns that same Paint. The stored name is
   * upper-cased and gets _BOLD appended when bold is on, then looked up in fonts; for example
   * font_time set to vera with bold_time unset becomes VERA_BOLD. DEFAULT and DEFAULT_BOLD map to
   * the platform typefaces instead.
   */
  private static Paint getFont(Map<String, Typeface> fonts, SharedPreferences settings, String fontName, Paint paint, String boldSection) {
    paint.setAntiAlias(true);
    String font = settings.getString(fontName, "default").toUpperCase();
    // Time and day number are bold by default, the other sections are not
    if (boldSection.equals("bold_time") || boldSection.equals("bold_daynumber")) {
      if (settings.getBoolean(boldSection, true)) {
        font = font+"_BOLD";
      }
    } else {
      if (settings.getBoolean(boldSection, false)) {
        font = font+"_BOLD";
      }
    }
    if (font.equals("DEFAULT")) {
      paint.setTypeface(Typeface.DEFAULT);
    } else if (font.equals("DEFAULT_BOLD")) {
        paint.setTypeface(Typeface.DEFAULT_BOLD);
    } else {
      Typeface myTypeface = fonts.get(font);
      paint.setTypeface(myTypeface);
    }
    return paint;
  }
  
}
