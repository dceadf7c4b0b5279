package com.dalnetor.dumbbellandbarbellworkoutathome.IntroSlider;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps the first-launch flag that the intro slider reads and writes in its own preferences file.
 */
public class PrefManager {
    // Shared Preferences
    SharedPreferences pref;
    // Editor for Shared preferences
    SharedPreferences.Editor editor;
    // Context
    Context _context;
    // Shared pref mode
    int PRIVATE_MODE = 0;
    // Shared preferences file name
    private static final String PREF_NAME = "dumbbellandbarbellworkoutathomewelcome";
    // All Shared Preferences Keys
    private static final String IS_FIRST_TIME_LAUNCH = "dumbbellandbarbellworkoutathomeIsFirstTimeLaunch";

    //CONSTRUCTOR
    public PrefManager(Context context) {
        this._context = context;
        // Mode 0 is Context.MODE_PRIVATE.
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    //Set Method
    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        // commit() writes synchronously before returning, and the one editor made in the
        // constructor is reused for every call.
        editor.commit();
    }

    //is First time launch
    public boolean isFirstTimeLaunch() {
        // Defaults to true, so a fresh install or cleared app data counts as a first launch until
        // false is stored.
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }
}
