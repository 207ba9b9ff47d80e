/*
 * Tests EActivity, the effect list for a recording passed in the "PATH" extra. setUp writes an MP3
 * to temp/rectemp.mp3 with TestUtil.writeMp3. Each test launches with that file or a missing one,
 * clicks a row's play or save button and checks the progress dialog, the toast and the
 * DetailActivity start. Two tests cut a save short, by back and by recreation, and check that
 * nothing is opened afterwards.
 */
package com.valsania.voice;

import static com.valsania.voice.TestUtil.externalFile;
import static com.valsania.voice.TestUtil.lastToast;
import static com.valsania.voice.TestUtil.row;
import static com.valsania.voice.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import com.valsania.valsania.R;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EActivityTest {
    private final File input = externalFile("temp/rectemp.mp3");
    private ActivityController<EActivity> controller;
    private EActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        TestUtil.writeMp3(input);
    }

    private void launch(File recording) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EActivity.class).putExtra("PATH", recording.getPath());
        // setup drives create through resume, so the list is bound and its rows can be clicked at
        // once.
        controller = Robolectric.buildActivity(EActivity.class, intent).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.recycleView);
    }

    @After
    public void tearDown() {
        // Ends the engine, so that the next test starts a fresh one.
        controller.pause().stop().destroy();
    }

    @Test
    public void saveWritesEffectNamedFileAndOpensDetail() throws Exception {
        launch(input);
        // Row 1's effect name becomes the saved file name, checked below as voice/<name>.mp3.
        row(list, 1).findViewById(R.id.save).performClick();
        assertTrue(activity.progressDialog.isShowing());
        // The save finishes in the background; peek waits for a queued start without taking it, so
        // the next line can still read it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent detail = shadowOf(activity).getNextStartedActivity();
        File saved = externalFile("voice/" + activity.adapter.getEffectName(1) + ".mp3");
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(saved.getAbsolutePath(), detail.getStringExtra("PATH"));
        // The saved file has the input's length, and no voice/save.mp3 is left behind.
        assertEquals(input.length(), saved.length());
        assertFalse(externalFile("voice/save.mp3").exists());
        assertFalse(activity.progressDialog.isShowing());
    }

    @Test
    public void saveOfMissingInputSaysTryAgain() throws Exception {
        // The input does not exist, so the save must end in the "Try again" toast and start
        // nothing.
        launch(externalFile("temp/none.mp3"));
        row(list, 0).findViewById(R.id.save).performClick();
        waitFor(() -> "Try again".equals(lastToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backDuringSaveCancelsItAndStays() throws Exception {
        launch(input);
        row(list, 0).findViewById(R.id.save).performClick();
        // Back while the save dialog is up cancels the save instead of leaving the screen.
        activity.onBackPressed();
        assertFalse(activity.progressDialog.isShowing());
        assertFalse(activity.isFinishing());
        // The real sleep lets the background save run out, then idle delivers whatever it posted;
        // none of it may start an activity.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void rotatingDuringSaveClosesItsDialogAndOpensNothing() throws Exception {
        launch(input);
        row(list, 0).findViewById(R.id.save).performClick();
        EActivity rotated = activity;
        // recreate destroys the old instance. Its dialog must close, and once the background work
        // ends the old instance must start nothing.
        controller.recreate();
        assertFalse(rotated.progressDialog.isShowing());
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(rotated).getNextStartedActivity());
    }

    @Test
    public void playMarksRowUntilEngineMessage() throws Exception {
        launch(input);
        row(list, 2).findViewById(R.id.play).performClick();
        // Right after the click only row 2 shows stop; waitFor then expects the engine's message
        // at the end of the preview to clear it.
        assertTrue(shows(row(list, 2), R.drawable.ic_stop_white_36dp));
        assertTrue(shows(row(list, 1), R.drawable.ic_play_white_36dp));
        waitFor(() -> shows(row(list, 2), R.drawable.ic_play_white_36dp));
    }

    private boolean shows(View row, int drawable) {
        Drawable shown = ((ImageButton) row.findViewById(R.id.play)).getDrawable();
        return shadowOf(shown).getCreatedFromResId() == drawable;
    }
}
