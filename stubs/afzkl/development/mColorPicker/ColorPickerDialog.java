package afzkl.development.mColorPicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Stand-in for the mColorPicker library's dialog, which no package registry serves: a plain
 * picker with sliders for red, green and blue (and alpha once setAlphaSliderVisible(true) is
 * called) above a swatch of the colour they make. Only what the app calls is here.
 */
public class ColorPickerDialog extends AlertDialog implements SeekBar.OnSeekBarChangeListener {

	private final SeekBar mAlpha;
	private final SeekBar mRed;
	private final SeekBar mGreen;
	private final SeekBar mBlue;
	private final View mSwatch;

	public ColorPickerDialog(Context context, int initialColor) {
		super(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		mAlpha = addSlider(layout, Color.alpha(initialColor), Color.GRAY);
		mAlpha.setVisibility(View.GONE);
		mRed = addSlider(layout, Color.red(initialColor), Color.RED);
		mGreen = addSlider(layout, Color.green(initialColor), Color.GREEN);
		mBlue = addSlider(layout, Color.blue(initialColor), Color.BLUE);
		mSwatch = new View(context);
		layout.addView(mSwatch, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 96));
		mSwatch.setBackgroundColor(getColor());
		setView(layout);
	}

	private SeekBar addSlider(LinearLayout layout, int value, int tint) {
		SeekBar slider = new SeekBar(getContext());
		slider.setProgressTintList(ColorStateList.valueOf(tint));
		slider.setMax(255);
		slider.setProgress(value);
		slider.setOnSeekBarChangeListener(this);
		layout.addView(slider);
		return slider;
	}

	public void setAlphaSliderVisible(boolean visible) {
		mAlpha.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/** The colour the sliders show; alpha counts only while its slider is visible. */
	public int getColor() {
		int alpha = mAlpha.getVisibility() == View.VISIBLE ? mAlpha.getProgress() : 255;
		return Color.argb(alpha, mRed.getProgress(), mGreen.getProgress(), mBlue.getProgress());
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (mSwatch != null) mSwatch.setBackgroundColor(getColor());
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}
}
