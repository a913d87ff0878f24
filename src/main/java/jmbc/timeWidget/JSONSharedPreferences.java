/*
 * Copies all preferences between the default store and a private store named "tmp", restoring each
 * value's type on the way. Entries pass through a JSONObject and are read back as strings. The key
 * prefix before the first underscore then picks the type: color, fontId, fontsize, fontscale,
 * level and backgroundcolor become ints; fill, bold, shadow, hour24, battery and alarm become
 * booleans; all others become strings. loadAllJSONObject clears "tmp", fills it from the defaults
 * and returns it. saveAllJSONObject writes "tmp" onto the defaults without clearing, so keys found
 * only in the defaults remain.
 */
package jmbc.timeWidget;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONSharedPreferences {

	public static void saveAllJSONObject(Context c) throws JSONException{
		SharedPreferences general=PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences m_prefs = c.getSharedPreferences("tmp",
 				Context.MODE_PRIVATE);
		
		JSONObject js= new JSONObject(m_prefs.getAll());	
		
		SharedPreferences.Editor editor1 = general.edit();			
		   
	     Iterator<?> iter = js.keys();   
	        while ( iter.hasNext() ) {
	            String keys = (String)iter.next();
	            String value = js.getString(keys);
	            String [] key=keys.split("_");
	          
	            // For example, "fontsize_day" splits to "fontsize" and is stored as an int.
	            // "backgroundcolor" has no underscore, so the whole key is the prefix.
	            if (key[0].equals("color") || key[0].equals("fontId") || key[0].equals("fontsize") || key[0].equals("fontscale") 	||key[0].equals("level")||key[0].equals("backgroundcolor")){
	            	int i=Integer.parseInt(value);
	            	editor1.putInt(keys,i);
	            }else{
	            	
		            if(key[0].equals("fill") || key[0].equals("bold") || key[0].equals("shadow") || key[0].equals("hour24") || key[0].equals("battery") || key[0].equals("alarm")){	            	
		            	boolean b;
		            	// Only the exact text "true" becomes true; any other string becomes false.
		            	if (value.equals("true"))	b=true;
		            	else b=false;
		            	editor1.putBoolean(keys,b);
		            }else{
		            	editor1.putString(keys, value);
		            }         	            	
	            }
	        }    	    
			
			editor1.commit();	
		
	}
	
	public static SharedPreferences loadAllJSONObject(Context c) throws JSONException{
		SharedPreferences.Editor editor;
		
		SharedPreferences general=PreferenceManager.getDefaultSharedPreferences(c);		
		
		JSONObject js= new JSONObject(general.getAll());	
		
		SharedPreferences m_prefs = c.getSharedPreferences("tmp",
	 				Context.MODE_PRIVATE);  
		
		editor = m_prefs.edit();
		// Clearing and committing first removes keys that no longer exist in the defaults before
		// the copy.
		editor.clear();
		editor.commit();
		
		editor = m_prefs.edit();	
		   
	     Iterator<?> iter = js.keys();   
	        while ( iter.hasNext() ) {
	            String keys = (String)iter.next();
	            String value = js.getString(keys);
	            String [] key=keys.split("_");
	          
	            if (key[0].equals("color") || key[0].equals("fontId") || key[0].equals("fontsize") || key[0].equals("fontscale") 	||key[0].equals("level")||key[0].equals("backgroundcolor")){
	            	int i=Integer.parseInt(value);
	            	editor.putInt(keys,i);
	            }else{
	            	
		            if(key[0].equals("fill") || key[0].equals("bold") || key[0].equals("shadow") || key[0].equals("hour24") || key[0].equals("battery") || key[0].equals("alarm")){	            	
		            	boolean b;
		            	if (value.equals("true"))	b=true;
		            	else b=false;
		            	editor.putBoolean(keys,b);
		            }else{
		            	editor.putString(keys, value);
		            }         	            	
	            }
	        }    	    
			
	        editor.commit();	
		// Callers then read and edit this private copy, not the defaults.
		return m_prefs;		
	}
}
