/*
 * Static helpers: opening the store page for a package and marking the app rated, turning a second
 * count into a clock string, and picking an MP3 name in the voice folder that no existing file
 * already uses.
 */
package com.a;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.AudioConstants;
import com.PrefsHelper;

import java.io.File;

public class AppRater {

    /**
     * Opens the store page of packageName, on the web when no store app is installed, and marks
     * the app rated, which PrefsHelper.isRated reads.
     */
    public static void rate(Activity activity, String packageName) {
        // The flag is written before either launch, so the app counts as rated even when neither
        // page opens.
        PrefsHelper.putBooleanPref("ISRATED", true, activity);
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            // Reached only when no activity handles the market scheme; if the web page also fails
            // to launch, the exception is not caught here.
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * The recording clock's HH:MM:SS form, so 65 seconds reads 00:01:05.
     */
    public static String formatDuration(int seconds) {
        // Integer division splits the count: 3725 seconds gives 3725/3600 = 1 hour, 3725%3600/60 =
        // 2 minutes and 3725%60 = 5 seconds, so "01:02:05". Hours past 99 print with more digits.
        return String.format("%02d", seconds / 3600) + ":" + String.format("%02d", seconds % 3600 / 60) + ":"
                + String.format("%02d", seconds % 60);
    }

    /**
     * The effect's name with ".mp3", numbered "_1", "_2"... when an earlier save in the voice
     * folder already has that name.
     */
    public static String buildFileName(Context context, String effectName) {
        File dir = new File(Environment.getExternalStorageDirectory(), AudioConstants.voiceDir);
        String name = effectName + ".mp3";
        // Counts up from 1 until a name is free, so with effect.mp3 and effect_1.mp3 already
        // present the result is effect_2.mp3.
        for (int i = 1; new File(dir, name).exists(); i++) {
            name = effectName + "_" + i + ".mp3";
        }
        return name;
    }
}
