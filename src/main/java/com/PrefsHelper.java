/*
 * Reads and writes long and boolean values in the private "music_pref" SharedPreferences file. Two
 * keyed helpers cover a time value under "LatTime" and a rated flag under "ISRATED".
 */
package com;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
    public static long getLastTime(Context c) {
        return getLongPref("LatTime", c);
    }

    public static void setLastTime(Context c, long time) {
        putLongPref("LatTime", time, c);
    }

    public static boolean isRated(Context c) {
        return getBooleanPref("ISRATED", c);
    }

    public static void putLongPref(String key, long value, Context c) {
        SharedPreferences.Editor editor = c.getSharedPreferences("music_pref", Context.MODE_PRIVATE).edit();
        editor.putLong(key, value);
        // commit writes synchronously before this method returns.
        editor.commit();
    }

    public static void putBooleanPref(String key, boolean value, Context c) {
        SharedPreferences.Editor editor = c.getSharedPreferences("music_pref", Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static Long getLongPref(String key, Context c) {
        SharedPreferences sp = c.getSharedPreferences("music_pref", Context.MODE_PRIVATE);
        // A missing key reads as 0, boxed into a Long.
        return sp.getLong(key, 0);

    }

    public static boolean getBooleanPref(String key, Context c) {
        SharedPreferences sp = c.getSharedPreferences("music_pref", Context.MODE_PRIVATE);
        // A missing key reads as false, so isRated stays false until true is stored under ISRATED.
        return sp.getBoolean(key, false);

    }
}
