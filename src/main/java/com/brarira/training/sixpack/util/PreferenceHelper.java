/*
 * Static wrapper around the "SIXPACKABS" private preference file. init must run first to set the
 * field that every method reads. Getters store the given default when a key is absent, so later
 * reads find it persisted. Putters drop null keys and do nothing before init. Every write uses
 * commit, which blocks the caller until the file is written.
 */
package com.brarira.training.sixpack.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {

    /**
     * Set only by init and shared by every method.
     */
    private static SharedPreferences prefs;

    /**
     * For a missing key, the default is written and then returned: getFloat("weight", 70f) on a
     * fresh file stores 70 and returns 70. For an existing key, the stored value is returned and
     * the default is ignored.
     */
    public static float getFloat(String key, float defaultValue){
        if(prefs==null || !prefs.contains(key)){
            SharedPreferences.Editor editor = prefs.edit();
            editor.putFloat(key, defaultValue);
            editor.commit();
        }
        return prefs.getFloat(key, defaultValue);
    }

    public static int getInt(String key, int defaultValue){
        if(prefs==null || !prefs.contains(key)){
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(key, defaultValue);
            editor.commit();
        }
        return prefs.getInt(key, defaultValue);
    }

    public static String getString(String key, String defaultValue){
        if(prefs==null || !prefs.contains(key)){
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, defaultValue);
            editor.commit();
        }
        return prefs.getString(key, defaultValue);
    }

    public static void init(Context context){
        prefs = context.getSharedPreferences("SIXPACKABS", Context.MODE_PRIVATE);
    }

    /**
     * Behaves like the two-argument form with false as the default, so the first read of a new key
     * stores false.
     */
    public static boolean getBoolean(String key){
        if(prefs==null || !prefs.contains(key)){
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(key, false);
            editor.commit();
        }
        return prefs.getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defaultValue){
        if(prefs==null || !prefs.contains(key)){
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(key, defaultValue);
            editor.commit();
        }
        return prefs.getBoolean(key, defaultValue);
    }

    public static void putFloat(String key, float value){
        // A null key is dropped silently, with nothing written.
        if(key==null) return;
        if(prefs!=null){
            SharedPreferences.Editor editor = prefs.edit();
            editor.putFloat(key, value);
            editor.commit();
        }
    }

    public static void putInt(String key, int value){
        if(key==null) return;
        if(prefs!=null){
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(key, value);
            editor.commit();
        }
    }

    public static void putString(String key, String value){
        if(key==null) return;
        if(prefs!=null){
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            editor.commit();
        }
    }

    public static void putBoolean(String key, boolean value){
        if(key==null) return;
        if(prefs!=null){
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(key, value);
            editor.commit();
        }
    }
}
