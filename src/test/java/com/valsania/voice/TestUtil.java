/*
 * Static helpers for the Robolectric tests. They poll the main looper until work posted from other
 * threads is done and read the latest toast's text. They also resolve paths under the emulated
 * external storage, lay out a RecyclerView row before reading it, and write a short mp3 through
 * SimpleLame. writeMp3 builds its samples with tone.
 */
package com.valsania.voice;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fennero.voicechanger.SimpleLame;
import com.valsania.valsania.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowToast;

final class TestUtil {
    private TestUtil() {
    }

    /** Runs the main looper until the condition holds: the natives and AsyncTasks post from other threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 250 rounds of 20 ms give about five seconds before the final assert fails the test. The
        // sleep lets worker threads progress, and idleFor advances the looper clock so their
        // posted and delayed tasks run.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The text of the last ToastHelper toast. */
    static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        // Returns null when no toast was shown. Otherwise it reads the message from the toast's
        // own view by id rather than from the toast's text.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.myTextViewMessage)).getText().toString();
    }

    static File externalFile(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    /** The row at position, laid out now so that it shows the adapter's latest state. */
    static View row(RecyclerView list, int position) {
        // Measuring at the list's current size with EXACTLY specs and then laying out binds
        // pending adapter changes to view holders. Without this step, the holder found below might
        // still show the old data.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Sample i of a 440 Hz tone at 8000 Hz. */
    static short tone(int i) {
        // Example: for i = 5 the phase is 2π·440·5/8000 ≈ 1.728 rad and sin ≈ 0.988, so the sample
        // is about 7901. The 8000 amplitude keeps every value well inside the short range.
        return (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000));
    }

    /** Half a second of the tone, mono, encoded through SimpleLame. */
    static void writeMp3(File file) throws IOException {
        // At 8000 samples per second, 4000 samples give half a second.
        short[] tone = new short[4000];
        for (int i = 0; i < tone.length; i++) {
            tone[i] = tone(i);
        }
        // One output buffer serves both encode and flush. Each write finishes before the buffer is
        // reused.
        byte[] mp3 = new byte[12000];
        // Creates any missing folders so the stream can open a file in a new folder.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The encoder is opened per file and closed after the flush, so each file holds one
            // complete stream.
            SimpleLame.init(8000, 1, 8000, 32);
            // Passes the same samples as both channel arguments; the number encode returns is used
            // as the count of bytes to write.
            out.write(mp3, 0, SimpleLame.encode(tone, tone, tone.length, mp3));
            // flush emits what the encoder still holds after the last encode, so skipping it would
            // leave the end of the tone out of the file.
            out.write(mp3, 0, SimpleLame.flush(mp3));
            SimpleLame.close();
        }
    }
}
