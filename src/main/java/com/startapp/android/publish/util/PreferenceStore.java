package com.startapp.android.publish.util;

import aeent.StringDecoder;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wrapper class for SharedPreference.
 */
public class PreferenceStore {

	private static SharedPreferences prefs = null; 
	
	private static SharedPreferences getPrefs(Context context){
		if(prefs ==null){
			prefs = context.getApplicationContext().getSharedPreferences(StringDecoder.decode(""), 
					Context.MODE_PRIVATE);
		}
	    
		return prefs;
	}
	 
	/** Returns a boolean store */
	public static Boolean getBoolean(Context context, String key, Boolean defVal){
		return getPrefs(context).getBoolean(key, defVal);
	}
	/** Sets a boolean store */
	public static void putBoolean(Context context, String key, Boolean val){
		AdUtils.commitPreferences(getPrefs(context).edit().putBoolean(key, val));
	}
	
	/** Returns a String store */
	public static String getString(Context context, String key, String defVal){
		return getPrefs(context).getString(key, defVal);
	}
	/** Sets a String store */
	public static void putString(Context context, String key, String val){
		AdUtils.commitPreferences(getPrefs(context).edit().putString(key, val));
	}
	
	/** Returns an Integer store */
	public static Integer getInt(Context context, String key, Integer defVal){
		return getPrefs(context).getInt(key, defVal);
	}
	/** Sets an Integer store */
	public static void putInt(Context context, String key, Integer val){
		AdUtils.commitPreferences(getPrefs(context).edit().putInt(key, val));
	}
	
	/** Returns a float store */
	public static Float getFloat(Context context, String key, Float defVal){
		return getPrefs(context).getFloat(key, defVal);
	}
	/** Sets an Float store */
	public static void putFloat(Context context, String key, Float val){
		AdUtils.commitPreferences(getPrefs(context).edit().putFloat(key, val));
	}
	
	/** Returns a Long store */
	public static Long getLong(Context context, String key, Long defVal){
		return getPrefs(context).getLong(key, defVal);
	}
	
	/** Sets a long store */
	public static void putLong(Context context, String key, Long val){
		AdUtils.commitPreferences(getPrefs(context).edit().putLong(key, val));
	}
	
}
