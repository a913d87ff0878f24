/*
 * Edits per-section text styling for the widget (color, font, size, scale, fill, bold) and redraws
 * a live preview after each change. onCreate copies every default preference into a private "tmp"
 * store through JSONSharedPreferences.loadAllJSONObject, and all edits go there. Only a back press
 * copies tmp back to the defaults with saveAllJSONObject. Seven key-name fields pick the section
 * being edited. The sections spinner saves the current section, swaps the key suffix and reloads
 * the controls. Each control change calls write and then drawPreview, which renders with
 * MakeLargeWidget or MakeSmallWidget according to the MODE extra.
 */
package jmbc.timeWidget;

import afzkl.development.mColorPicker.ColorPickerDialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigureDetailsActivity extends Activity implements SeekBar.OnSeekBarChangeListener {

	int mAppWidgetId;	
	private FrameLayout mColor;
	private SeekBar mSeekFontBar; 
	private SeekBar mSeekScaleBar; 
	
	/**
	 * Cleared by initValues while it loads the controls. SeekBar.setProgress calls
	 * onProgressChanged, and without this guard that call would store half-loaded values under the
	 * new section's keys.
	 */
	private static Boolean canWrite=true;
	private Spinner mSpinnerFont;
	private Spinner mSpinnerSections;
	private ImageView mPreview;	
	private TextView mProgressText;
	private CheckBox mCheckFill;	
	private CheckBox mCheckBold;
	/**
	 * After onCreate this points at the "tmp" store. Every write, the color dialog and the preview
	 * read it.
	 */
	private static SharedPreferences  mPrefs =null;
	/**
	 * Selects the preview renderer: "large" or "small". Any other value makes drawPreview draw
	 * nothing.
	 */
	private static String mMode="large";
	/**
	 * These key names select the section being edited. onCreate starts them on the "_time" keys,
	 * and the sections spinner swaps them.
	 */
	private String mTextcolor=null;
	private String mTextfont=null;
	private String mTextfontId=null;
	private String mTextfontSize; 
	private String mTextfontScale;
	private String mTextFill; 
	private String mTextBold;
	protected static Bitmap bmp=null;
	private static int mLevel=80;
	
    private Boolean backPressed=false;
    /**
     * Maps each font name to a Typeface loaded from assets. The map goes to the renderer on every
     * preview.
     */
    protected Map<String, Typeface>  fonts = new HashMap<String, Typeface>();
    
	
    /**
     * Stores every control of the current section under its keys: the font position and label, the
     * font size, the scale, fill and bold. It commits synchronously so the following drawPreview
     * reads the new values.
     */
    private void write(SharedPreferences prefs){	
    	if (canWrite){
	    	SharedPreferences.Editor mEditor = prefs.edit();
	    	   	
	    	mEditor.putInt(mTextfontId, mSpinnerFont.getSelectedItemPosition());	    	
	    	String font=mSpinnerFont.getItemAtPosition(mSpinnerFont.getSelectedItemPosition()).toString();	    	
	    	mEditor.putString(mTextfont, font);
	    	mEditor.putInt(mTextfontSize, mSeekFontBar.getProgress());	
	    	
	    	int p=mSeekScaleBar.getProgress();
	    	// Scale is stored as at least 1; for example, progress 0 is saved as 1.
	    	if (p<1) p=1;	    	
	    	mEditor.putInt(mTextfontScale, p );
	    	mEditor.putBoolean(mTextFill, mCheckFill.isChecked());   	
	    	mEditor.putBoolean(mTextBold, mCheckBold.isChecked());	
	    	mEditor.commit();   	
    	}
    }
    
    public void color(View view) {
    	// The dialog starts from the section's stored color, default white. Unlike the other
    	// controls, Ok commits the color directly rather than through write, then redraws.
    	final ColorPickerDialog d = new ColorPickerDialog(this, mPrefs.getInt(mTextcolor, Color.WHITE));
    	d.setAlphaSliderVisible(true);
        d.setButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {       	           	   
                SharedPreferences.Editor mEditor = mPrefs.edit();
            	mEditor.putInt(mTextcolor, d.getColor());  
            	mColor.setBackgroundColor(d.getColor());
                mEditor.commit();
                drawPreview(mPrefs);   
            }
        });
        d.setButton2("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        d.show();    	    
    }
    
    /**
     * Saves the whole section before redrawing, because drawPreview reads the stored values, not
     * the controls.
     */
    public void fill(View view) {
    	write(mPrefs);
       	drawPreview(mPrefs); 
    }
    
    public void bold(View view) {
    	write(mPrefs);
       	drawPreview(mPrefs); 
    }
    
    /**
     * Loads the section named by the current key fields into the controls. The defaults are size
     * 20, scale 10, font index 0 and fill on.
     */
    private void initValues(SharedPreferences prefs){
    	canWrite=false;
    	 mSeekFontBar.setProgress(prefs.getInt(mTextfontSize, 20));
         mSeekScaleBar.setProgress(prefs.getInt(mTextfontScale, 10));         
         mSpinnerFont.setSelection(prefs.getInt(mTextfontId, 0));         
         mCheckFill.setChecked(prefs.getBoolean(mTextFill, true)); 
         // Bold defaults to true only for the time and daynumber sections. For example, a missing
         // "bold_month" shows unchecked.
         if (mTextBold.equals("bold_time") || mTextBold.equals("bold_daynumber"))        	 
        	mCheckBold.setChecked(prefs.getBoolean(mTextBold, true)); 
     	  else
     		  mCheckBold.setChecked(prefs.getBoolean(mTextBold, false)); 
         mColor.setBackgroundColor(prefs.getInt(mTextcolor, Color.WHITE)); 
         // The preview is drawn before canWrite is restored, so loading never writes back.
         drawPreview(prefs);
         canWrite=true;
    	
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		// Twelve typefaces, each keyed by its asset file name without ".ttf".
		fonts.put("BABEL_BOLD", Typeface.createFromAsset(getApplicationContext().getAssets(), "BABEL_BOLD.ttf"));
		fonts.put("BABEL", Typeface.createFromAsset(getApplicationContext().getAssets(), "BABEL.ttf"));
		fonts.put("CAVIAR_BOLD", Typeface.createFromAsset(getApplicationContext().getAssets(), "CAVIAR_BOLD.ttf"));
		fonts.put("CAVIAR", Typeface.createFromAsset(getApplicationContext().getAssets(), "CAVIAR.ttf"));
		fonts.put("DREAM_BOLD", Typeface.createFromAsset(getApplicationContext().getAssets(), "DREAM_BOLD.ttf"));
		fonts.put("DREAM", Typeface.createFromAsset(getApplicationContext().getAssets(), "DREAM.ttf"));
		fonts.put("KENYAN_BOLD", Typeface.createFromAsset(getApplicationContext().getAssets(), "KENYAN_BOLD.ttf"));
		fonts.put("KENYAN", Typeface.createFromAsset(getApplicationContext().getAssets(), "KENYAN.ttf"));
		fonts.put("MANK_BOLD", Typeface.createFromAsset(getApplicationContext().getAssets(), "MANK_BOLD.ttf"));		
		fonts.put("MANK", Typeface.createFromAsset(getApplicationContext().getAssets(), "MANK.ttf"));
		fonts.put("VERA_BOLD", Typeface.createFromAsset(getApplicationContext().getAssets(), "VERA_BOLD.ttf"));
		fonts.put("VERA", Typeface.createFromAsset(getApplicationContext().getAssets(), "VERA.ttf"));
    	
		Intent myIntent = getIntent(); 
		Bundle b = myIntent.getExtras();
        
        // An intent with no extras leaves mMode at its previous static value.
        if(b != null)	        
        	mMode = b.getString("MODE");
		
		// The layout must be set before any findViewById below.
		setContentView(R.layout.configuredetails);
		// Starts on the time section, which matches position 0 of the sections spinner.
		mTextcolor="color_time";
		mTextfont="font_time";
		mTextfontId="fontId_time";
		mTextfontSize="fontsize_time"; 
    	mTextfontScale="fontscale_time";
	    mTextFill="fill_time"; 
	    mTextBold="bold_time";
		
		mSeekFontBar = (SeekBar) findViewById(R.id.seekFontSize); 
		mSeekScaleBar = (SeekBar) findViewById(R.id.seekFontScale); 
		
		mColor = (FrameLayout) findViewById(R.id.colorView);
		mCheckFill=(CheckBox) findViewById(R.id.checkFill);
		mCheckBold=(CheckBox) findViewById(R.id.checkBold);
		mSpinnerFont = (Spinner) findViewById(R.id.spinnerFonts);   
		mSpinnerSections = (Spinner) findViewById(R.id.spinnerSections);   
		mPreview=(ImageView) findViewById (R.id.imageView);
		mProgressText=(TextView) findViewById(R.id.fontlabel);
       
		ArrayAdapter<?> adapter = ArrayAdapter.createFromResource(
                this, R.array.fonts, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);        
        mSpinnerFont.setAdapter(adapter);
        // A font pick stores the section and refreshes the preview.
        mSpinnerFont.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		    
		    @Override
		    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
		    	write(mPrefs);
		       	drawPreview(mPrefs);       	
		    }
		    @Override
		    public void onNothingSelected(AdapterView<?> adapterView) {}
		});
        
        ArrayAdapter<?> adapterSections = ArrayAdapter.createFromResource(
                this, R.array.sections, android.R.layout.simple_spinner_item);
        adapterSections.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);        
        mSpinnerSections.setAdapter(adapterSections);
        mSpinnerSections.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		    
		    @Override
		    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
		    	// Each case first writes the controls under the old section's keys, then swaps the
		    	// keys and loads the new section. For example, moving from position 0 to 3 saves
		    	// the "_time" keys and then reads the "_daynumber" keys.
		    	switch(position){  
		    	case 0:
		    		write(mPrefs);
		    		
		    		mTextcolor="color_time";
		    		mTextfont="font_time";
		    		mTextfontId="fontId_time";
		    		mTextfontSize="fontsize_time"; 
			    	mTextfontScale="fontscale_time";
				    mTextFill="fill_time"; 
				    mTextBold="bold_time";
				    initValues(mPrefs);		
		    		break;
		    		
		    	case 1:
		    		write(mPrefs);
		    		
		    		mTextcolor="color_batt";
		    		mTextfont="font_batt";
		    		mTextfontId="fontId_batt";
		    		mTextfontSize="fontsize_batt"; 
			    	mTextfontScale="fontscale_batt";
				    mTextFill="fill_batt"; 
				    mTextBold="bold_batt";
				    initValues(mPrefs);
		    		break;
		    		
		    	case 2:
		    		write(mPrefs);
		    		
		    		mTextcolor="color_day";
		    		mTextfont="font_day";
		    		mTextfontId="fontId_day";
		    		mTextfontSize="fontsize_day"; 
			    	mTextfontScale="fontscale_day";
				    mTextFill="fill_day"; 
				    mTextBold="bold_day";
				    initValues(mPrefs);
		    		break;
		    		
		    	case 3:
		    		write(mPrefs);
		    		
		    		mTextcolor="color_daynumber";
		    		mTextfont="font_daynumber";
		    		mTextfontId="fontId_daynumber";
		    		mTextfontSize="fontsize_daynumber"; 
			    	mTextfontScale="fontscale_daynumber";
				    mTextFill="fill_daynumber";
				    mTextBold="bold_daynumber";
				    initValues(mPrefs);
		    		break;
		    		
		    	case 4:
		    		write(mPrefs);
		    		
		    		mTextcolor="color_month";
		    		mTextfont="font_month";
		    		mTextfontId="fontId_month";
		    		mTextfontSize="fontsize_month"; 
			    	mTextfontScale="fontscale_month";
				    mTextFill="fill_month";
				    mTextBold="bold_month";
				    initValues(mPrefs);
		    		break;
		    		
		    	case 5:
		    		write(mPrefs);
		    		
		    		mTextcolor="color_year";
		    		mTextfont="font_year";
		    		mTextfontId="fontId_year";
		    		mTextfontSize="fontsize_year"; 
			    	mTextfontScale="fontscale_year";
				    mTextFill="fill_year";
				    mTextBold="bold_year";				    
				    initValues(mPrefs);
		    		break;
		    	}    	   	
		       	
		    }
		    @Override
		    public void onNothingSelected(AdapterView<?> adapterView) {}
		});
       
        // This activity handles both seek bars in onProgressChanged.
        mSeekFontBar.setOnSeekBarChangeListener(this);
        mSeekScaleBar.setOnSeekBarChangeListener(this);
        
        // Exceptions from loading are only logged.
        try {
			mPrefs=JSONSharedPreferences.loadAllJSONObject(this);
			
			new JSONObject(mPrefs.getAll());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
        // Runs only after mPrefs points at "tmp", so the controls show the copied values.
        initValues(mPrefs);
    
	} 
	
	/**
	 * Uses a fresh base bitmap for each preview. The base is recycled once the renderer has
	 * returned its result. The preview height is 200 density-independent pixels; for example, a
	 * density of 2.0 gives 400 px.
	 */
	private void drawPreview(SharedPreferences prefs) {			
		float densityMultiplier = this.getResources().getDisplayMetrics().density;
		
		if (mMode.equals("large")){		
			
			bmp = WidgetBmp.getLargeBitmap(getApplicationContext());							
			Bitmap finalbmp=MakeLargeWidget.drawToBmp(fonts, bmp,mLevel,mPrefs, true);			
			mPreview.getLayoutParams().height=(int) (densityMultiplier *200);
			mPreview.setImageBitmap(finalbmp);
			bmp.recycle();
			
		}else if (mMode.equals("small")){
			
			bmp = WidgetBmp.getSmallBitmap(getApplicationContext());
			Bitmap finalbmp=MakeSmallWidget.drawToBmp(fonts,bmp,mLevel,mPrefs, true);
			mPreview.getLayoutParams().height=(int) (densityMultiplier *200);	
			mPreview.setImageBitmap(finalbmp);	
			bmp.recycle();
		}
	}
	

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,boolean fromTouch) {
	
		// Both seek bars store the section and redraw. Only font size also updates the label text.
		switch (	seekBar.getId() ) {		
		case R.id.seekFontSize:  
			mProgressText.setText(" Font size correction " + progress);
			write(mPrefs);
			drawPreview(mPrefs);
			
			break;
		case R.id.seekFontScale:	
			write(mPrefs);
			drawPreview(mPrefs);
			
			break;
		default: break;	
		}
		
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {	}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}
	
	
	/**
	 * Finishes when the screen is hidden, except when leaving through the back button.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (!backPressed){		
			finish();
			System.gc();
		}
	}
	
	@Override
	public void onBackPressed() {	
		// Copies "tmp" back into the default preferences before the screen closes. This is the
		// only path that keeps the edits made here.
		backPressed=true;
		
			try {
				JSONSharedPreferences.saveAllJSONObject(this);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
		super.onBackPressed();	
	}
	
}
