/*
 * Tests MainActivity: its start state and the delayed rating dialog, back handling with the
 * rate-or-exit dialog and the double-back toast, rating through the store page, and picking an MP3
 * to open EActivity. It also covers recording through a faked microphone into temp/rectemp.mp3.
 * ShadowAudioRecord sources feed the real recorder thread, so actual MP3 encoding runs without a
 * device. idleFor advances the looper to fire the one-second dialog and the recording clock.
 */
package com.valsania.voice;

import static com.valsania.voice.TestUtil.externalFile;
import static com.valsania.voice.TestUtil.lastToast;
import static com.valsania.voice.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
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

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsMainScreenThenRatingDialogAfterOneSecond() {
        // The manifest's Application must be the app class.
        assertTrue(RuntimeEnvironment.getApplication() instanceof app);
        assertEquals("00:00:00", text(R.id.myTextViewTimeRecord));
        assertEquals(activity.getString(R.string.rec), text(R.id.myTextViewRecStatus));
        assertEquals(View.GONE, activity.findViewById(R.id.myButtonAds).getVisibility());
        // Nothing shows at launch; the rating dialog only comes after one second of looper time.
        assertNull(ShadowDialog.getLatestDialog());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // The ads button stays hidden after the positive button, just as before the dialog.
        assertEquals(View.GONE, activity.findViewById(R.id.myButtonAds).getVisibility());
    }

    @Test
    public void firstBackShowsRateExitDialogWhoseExitFinishes() {
        // With no last time stored, the first back shows the rate-or-exit dialog instead of a
        // toast.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RatingExitDialog);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.exit).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void insideIntervalSecondBackWithinTwoSecondsLeaves() {
        // A last time of now puts this back inside the interval, so the toast path is taken
        // instead of the dialog.
        PrefsHelper.setLastTime(activity, System.currentTimeMillis());
        activity.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(activity.getString(R.string.msg_press_back_press_again), lastToast());
        // 2001 ms passes the two-second window, so the next back only shows the toast again; the
        // back right after it falls inside the window and finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2001));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateOpensStorePageAndStretchesIntervalToTwelveHours() {
        activity.onBackPressed();
        // The rate button starts the market intent and sets the rated flag, but the activity stays
        // open.
        ShadowDialog.getLatestDialog().findViewById(R.id.rateMe).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.valsania.valsania", store.getDataString());
        assertTrue(PrefsHelper.isRated(activity));
        assertFalse(activity.isFinishing());

        // Once rated, a last time two hours back still falls inside the interval, so back shows
        // the toast and not the dialog.
        PrefsHelper.setLastTime(activity, System.currentTimeMillis() - 2 * 60 * 60 * 1000);
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.msg_press_back_press_again), lastToast());
    }

    @Test
    public void pickedFileOpensEffects() {
        activity.findViewById(R.id.myLayoutSelect).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(FilePickerActivity.class.getName(), pick.getComponent().getClassName());
        // The picker is asked to list only names ending in .mp3.
        assertEquals(".*\\.mp3$", ((Pattern) pick.getSerializableExtra(FilePickerActivity.ARG_FILTER)).pattern());

        // The path need not exist; only the extra is forwarded to EActivity.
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
        // An empty path is ignored rather than passed on to EActivity.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra(FilePickerActivity.RESULT_FILE_PATH, ""));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void tapRecordsFedAudioToMp3AndOpensEffects() throws Exception {
        // 8000 samples, one second at the 8000 Hz named in the frame comment below.
        final int fed = 8000;
        final AtomicInteger given = new AtomicInteger();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
                // Hands out at most fed samples in total and 0 after that. With 4000-short blocks,
                // two reads deliver all 8000, then the recorder keeps reading empty blocks until
                // stopped.
                int n = Math.min(size, fed - given.get());
                for (int i = 0; i < n; i++) {
                    // Each sample is TestUtil.tone of its overall index, so the signal stays
                    // continuous across reads.
                    data[offset + i] = TestUtil.tone(given.get() + i);
                }
                given.addAndGet(n);
                return n;
            }
        });
        View record = activity.findViewById(R.id.myLayoutRecord);
        record.performClick();
        assertEquals(activity.getString(R.string.stop), text(R.id.myTextViewRecStatus));
        waitFor(() -> given.get() == fed);
        // The real sleep and then the idle let the recording clock tick at least once before the
        // time text is checked.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNotEquals("00:00:00", text(R.id.myTextViewTimeRecord));

        record.performClick();
        assertEquals(activity.getString(R.string.rec), text(R.id.myTextViewRecStatus));
        File mp3 = externalFile("temp/rectemp.mp3");
        // The file is read right after the stopping tap, so stopping must already have finished
        // writing it.
        byte[] bytes = Files.readAllBytes(mp3.toPath());
        // An MPEG layer III frame sync; at 8000 Hz and 32 kbps a frame is 576 samples in 288 bytes.
        assertEquals((byte) 0xFF, bytes[0]);
        assertEquals(0xE0, bytes[1] & 0xE0);
        // 8000 / 576 = 13 whole frames, times 288 bytes, so at least 3744 bytes.
        assertTrue(bytes.length >= fed / 576 * 288);
        Intent effects = shadowOf(activity).getNextStartedActivity();
        assertEquals(EActivity.class.getName(), effects.getComponent().getClassName());
        assertEquals(mp3.getAbsolutePath(), effects.getStringExtra("PATH"));
    }

    @Test
    public void recorderFailureShowsErrorAndResetsButton() throws Exception {
        // A folder where the recording goes: the file can't be created.
        externalFile("temp/rectemp.mp3").mkdirs();
        activity.findViewById(R.id.myLayoutRecord).performClick();
        // Waits for the error toast from the recorder, then expects the status text back to rec.
        waitFor(() -> "Error".equals(lastToast()));
        assertEquals(activity.getString(R.string.rec), text(R.id.myTextViewRecStatus));
    }

    @Test
    public void leavingWhileRecordingStopsRecorderAndTimers() throws Exception {
        final AtomicInteger reads = new AtomicInteger();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
                // Every read returns 0 samples, so the loop keeps spinning; the count shows the
                // thread is alive.
                reads.incrementAndGet();
                return 0;
            }
        });
        activity.findViewById(R.id.myLayoutRecord).performClick();
        waitFor(() -> reads.get() > 0);
        // Destroy must stop everything: no reads after 200 ms, the timer runnable no longer
        // posted, and no dialog a second later.
        controller.pause().stop().destroy();
        int readsAtDestroy = reads.get();
        Thread.sleep(200);
        assertEquals(readsAtDestroy, reads.get());
        assertFalse(activity.timerHandler.hasCallbacks(activity.timerRunnable));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
