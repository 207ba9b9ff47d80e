package com.valsania.voice;

import static com.valsania.voice.TestUtil.externalFile;
import static com.valsania.voice.TestUtil.lastToast;
import static com.valsania.voice.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.valsania.valsania.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void tapRecordsFedAudioToMp3AndOpensEffects() throws Exception {
        final int fed = 8000;
        final AtomicInteger given = new AtomicInteger();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
                int n = Math.min(size, fed - given.get());
                for (int i = 0; i < n; i++) {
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
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNotEquals("00:00:00", text(R.id.myTextViewTimeRecord));

        record.performClick();
        assertEquals(activity.getString(R.string.rec), text(R.id.myTextViewRecStatus));
        File mp3 = externalFile("temp/rectemp.mp3");
        byte[] bytes = Files.readAllBytes(mp3.toPath());
        // An MPEG layer III frame sync; at 8000 Hz and 32 kbps a frame is 576 samples in 288 bytes.
        assertEquals((byte) 0xFF, bytes[0]);
        assertEquals(0xE0, bytes[1] & 0xE0);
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
        waitFor(() -> "Error".equals(lastToast()));
        assertEquals(activity.getString(R.string.rec), text(R.id.myTextViewRecStatus));
    }
}
