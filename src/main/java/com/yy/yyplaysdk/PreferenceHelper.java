/*
 * Stores strings in a private preferences file named "yyplaysdk", reached through LoginManager's
 * context, so LoginManager.init must run first. putString uses apply, which updates memory at once
 * and writes to disk in the background.
 */
package com.yy.yyplaysdk;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {

    public static String getString(String key, String defValue) {
        return preferences().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    private static SharedPreferences preferences() {
        return LoginManager.getContext().getSharedPreferences("yyplaysdk", Context.MODE_PRIVATE);
    }
}
