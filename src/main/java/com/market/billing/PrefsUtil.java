/*
 * Writes and reads booleans in the app's default shared preferences, always going through the
 * application context.
 */
package com.market.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefsUtil {

  public static void setBoolean(Context context, String key, boolean value) {
    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit();
    editor.putBoolean(key, value);
    // commit writes synchronously, so the value is stored when this returns; its success result is
    // ignored here.
    editor.commit();
  }

  public static boolean getBoolean2(Context context, String key, boolean defaultValue) {
    return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getBoolean(key, defaultValue);
  }

}
