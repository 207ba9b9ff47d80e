/*
 * Robolectric tests for SavedActivity. setUp puts two empty mp3 files and one text file in the
 * external voice folder before it builds the activity, so each test can check which names the
 * activity lists. names() reads each row's name through TestUtil.row and sorts the results, so the
 * checks don't depend on listing order. One test checks that a tap on a row starts DetailActivity
 * with the file's absolute path under PATH. The other pauses the activity, deletes a file,
 * resumes, and expects the list to be rebuilt.
 */
package com.valsania.voice;

import static com.valsania.voice.TestUtil.externalFile;
import static com.valsania.voice.TestUtil.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.valsania.valsania.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SavedActivityTest {
    private ActivityController<SavedActivity> controller;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        externalFile("voice").mkdirs();
        // createNewFile returns false if the file already exists, so setup fails here instead of
        // running on a leftover file.
        assertTrue(externalFile("voice/a.mp3").createNewFile());
        assertTrue(externalFile("voice/b.mp3").createNewFile());
        // The one file that isn't an mp3; the first test expects it to be absent from the list.
        assertTrue(externalFile("voice/notes.txt").createNewFile());
        // setup() runs the lifecycle through create, start and resume, so the files must exist
        // before this line.
        controller = Robolectric.buildActivity(SavedActivity.class).setup();
        list = controller.get().findViewById(R.id.recycleView);
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        // The loop counts adapter items rather than child views, and row() lays out each row
        // before its text is read.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(list, i).findViewById(R.id.name)).getText().toString());
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void listsMp3FilesAndTapOpensDetail() {
        // Three files are on disk but only a.mp3 and b.mp3 are expected.
        assertEquals(List.of("a.mp3", "b.mp3"), names());
        // The first row may hold either name, so the expected path is built from its own text.
        TextView first = row(list, 0).findViewById(R.id.name);
        first.performClick();
        Intent detail = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(externalFile("voice/" + first.getText()).getAbsolutePath(), detail.getStringExtra("PATH"));
    }

    @Test
    public void fileDeletedWhileAwayIsGoneOnResume() {
        // The delete happens between pause and resume, so the list only drops a.mp3 if the
        // activity reloads on resume and not only on create.
        controller.pause();
        assertTrue(externalFile("voice/a.mp3").delete());
        controller.resume();
        assertEquals(List.of("b.mp3"), names());
    }
}
