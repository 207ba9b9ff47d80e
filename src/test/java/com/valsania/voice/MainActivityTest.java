package com.valsania.voice;

import static com.valsania.voice.TestUtil.lastToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.PrefsHelper;
import com.nbsp.materialfilepicker.ui.FilePickerActivity;
import com.valsania.app;
import com.valsania.valsania.R;
import com.valsania.voice.dialog.RatingExitDialog;

import java.time.Duration;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsMainScreenThenRatingDialogAfterOneSecond() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof app);
        assertEquals("00:00:00", text(R.id.myTextViewTimeRecord));
        assertEquals(activity.getString(R.string.rec), text(R.id.myTextViewRecStatus));
        assertEquals(View.GONE, activity.findViewById(R.id.myButtonAds).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(View.GONE, activity.findViewById(R.id.myButtonAds).getVisibility());
    }

    @Test
    public void firstBackShowsRateExitDialogWhoseExitFinishes() {
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RatingExitDialog);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.exit).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void insideIntervalSecondBackWithinTwoSecondsLeaves() {
        PrefsHelper.setLatTime(activity, System.currentTimeMillis());
        activity.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(activity.getString(R.string.msg_press_back_press_again), lastToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2001));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateOpensStorePageAndStretchesIntervalToTwelveHours() {
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.rateMe).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.valsania.valsania", store.getDataString());
        assertTrue(PrefsHelper.isRated(activity));
        assertFalse(activity.isFinishing());

        PrefsHelper.setLatTime(activity, System.currentTimeMillis() - 2 * 60 * 60 * 1000);
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.msg_press_back_press_again), lastToast());
    }

    @Test
    public void pickedFileOpensEffects() {
        activity.findViewById(R.id.myLayoutSelect).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(FilePickerActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(".*\\.mp3$", ((Pattern) pick.getSerializableExtra(FilePickerActivity.ARG_FILTER)).pattern());

        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra(FilePickerActivity.RESULT_FILE_PATH, "/music/song.mp3"));
        Intent effects = shadowOf(activity).getNextStartedActivity();
        assertEquals(EActivity.class.getName(), effects.getComponent().getClassName());
        assertEquals("/music/song.mp3", effects.getStringExtra("PATH"));
    }

    @Test
    public void emptyPickedPathOpensNothing() {
        activity.findViewById(R.id.myLayoutSelect).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra(FilePickerActivity.RESULT_FILE_PATH, ""));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
