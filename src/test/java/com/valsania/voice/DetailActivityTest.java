/*
 * Exercises DetailActivity on a 2048-byte MP3 in the voice folder, with MediaPlayer faked to
 * report 65400 ms. setUp builds a fresh activity with that path, and each test drives one button.
 * Looper time is advanced with idleFor, so progress updates and completion run without real
 * waiting. Renames and removals are awaited with TestUtil.waitFor before their files are checked.
 */
package com.valsania.voice;

import static com.valsania.voice.TestUtil.externalFile;
import static com.valsania.voice.TestUtil.lastToast;
import static com.valsania.voice.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valsania.valsania.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
    private final File file = externalFile("voice/clip.mp3");
    private DetailActivity activity;

    @Before
    public void setUp() throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 2048 zero bytes make the size 2048 / 1024 = 2.00 kb, which the first test looks for.
            out.write(new byte[2048]);
        }
        // Every data source reports a 65400 ms duration and no preparation delay. 65400 ms is 65
        // whole seconds, shown as 00:01:05.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(65400, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("PATH", file.getPath());
        activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int playIcon() {
        // Returns the resource id the button's current drawable was made from, so icons compare as
        // ids.
        return shadowOf(((ImageButton) activity.findViewById(R.id.myButtonPlay)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsInfoAndPlaysUntilCompletion() {
        String info = text(R.id.myTextViewDetail);
        assertTrue(info, info.contains("clip.mp3") && info.contains(file.getParent()) && info.contains("2.00kb"));
        assertTrue(text(R.id.myTextViewDuration).contains("00:01:05"));

        activity.findViewById(R.id.myButtonPlay).performClick();
        assertEquals(R.drawable.ic_stop_white_36dp, playIcon());
        SeekBar seekBar = activity.findViewById(R.id.mySeekBar);
        // After 30 s of looper time, progress must reach 29000 ms, leaving a second for however
        // often the activity refreshes the bar.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(65400, seekBar.getMax());
        assertTrue(seekBar.getProgress() >= 29000);

        // 70 s in total passes the 65.4 s end, so completion has run: the icon is back to play and
        // the bar is reset to 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertEquals(R.drawable.ic_play_white_36dp, playIcon());
        assertEquals(0, seekBar.getProgress());
    }

    @Test
    public void dragBeforePlayingSeeksToTheDraggedTime() {
        SeekBar seekBar = activity.findViewById(R.id.mySeekBar);
        // A D-pad right press steps progress by the SeekBar's key increment, by default max/20 =
        // 3270. The test expects that drag, made before any play, to start playback.
        seekBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(R.drawable.ic_stop_white_36dp, playIcon());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        // After 250 ms progress is still at or past the stepped point, so playback began there and
        // not at 0.
        assertTrue(String.valueOf(seekBar.getProgress()), seekBar.getProgress() >= 65400 / 20);
    }

    /**
     * Each edit click opens a new dialog, and getLatestDialog picks the one it just opened.
     */
    private void rename(String name) {
        activity.findViewById(R.id.myButtonEdit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText(name);
        dialog.findViewById(R.id.ok).performClick();
    }

    @Test
    public void renameRefusesEmptyAndTakenNamesAndTakesANewOne() throws Exception {
        activity.findViewById(R.id.myButtonEdit).performClick();
        // The dialog opens with the current name, without ".mp3".
        assertEquals("clip", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editText)).getText().toString());
        rename("");
        assertEquals("Can not be null.", lastToast());
        // A name that already exists in the voice folder must be refused, and the original file
        // kept.
        assertTrue(externalFile("voice/taken.mp3").createNewFile());
        rename("taken");
        assertEquals("The file name is exited, please try an other name.", lastToast());
        assertTrue(file.exists());

        rename("new");
        // Waits until the info text shows the new name, then checks that the file moved.
        waitFor(() -> text(R.id.myTextViewDetail).contains("new.mp3"));
        assertTrue(externalFile("voice/new.mp3").exists());
        assertFalse(file.exists());
    }

    @Test
    public void shareSendsTheFile() {
        activity.findViewById(R.id.myButtonShare).performClick();
        // getNextStartedActivity takes the intent the share click started; its stream must be the
        // file Uri of the original path.
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void removeDeletesTheFileAndCloses() throws Exception {
        activity.findViewById(R.id.myButtonRemove).performClick();
        // Waits for the activity to finish rather than asserting at once, then checks the file is
        // gone.
        waitFor(activity::isFinishing);
        assertFalse(file.exists());
    }
}
