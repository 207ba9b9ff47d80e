/*
 * Runs one recording session. start sets the flag and launches a worker running run. The worker
 * sizes an AudioRecord, opens the output file and reads half-second blocks, handing each to
 * SimpleLame and writing the encoded bytes straight to the file. stop clears the flag and joins
 * the worker, so the loop ends after its current read. The first failure becomes the result code
 * and ends the loop; that code is the last message sent, and a clean run ends with MSG_STOP.
 */
package com.valsania.voice.com;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import com.fennero.voicechanger.SimpleLame;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records mono 16-bit PCM from the microphone on a thread of its own and encodes it to MP3 through
 * SimpleLame, writing the file as it goes. The handler gets msg.what 0 when recording starts, 1
 * when it stops, and one of 2 to 8 for a failure.
 */
public class AudioRecorder implements Runnable {
    public static final int MSG_START = 0;
    public static final int MSG_STOP = 1;
    public static final int MSG_ERROR_BUFFER_SIZE = 2;
    public static final int MSG_ERROR_CREATE_FILE = 3;
    public static final int MSG_ERROR_REC_START = 4;
    public static final int MSG_ERROR_AUDIO_RECORD = 5;
    public static final int MSG_ERROR_AUDIO_ENCODE = 6;
    public static final int MSG_ERROR_WRITE_FILE = 7;
    public static final int MSG_ERROR_CLOSE_FILE = 8;

    private final String path;
    private final int sampleRate;
    private Handler handler;
    private Thread thread;
    /**
     * volatile so the worker sees the false written by stop on another thread; the loop rereads it
     * once per block.
     */
    private volatile boolean recording;

    public AudioRecorder(String path, int sampleRate) {
        this.path = path;
        this.sampleRate = sampleRate;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void start() {
        recording = true;
        thread = new Thread(this, "AudioRecorder");
        thread.start();
    }

    /**
     * Returns once the file is flushed and closed.
     */
    public void stop() {
        recording = false;
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt status so the caller's own code can still see it.
                Thread.currentThread().interrupt();
            }
            thread = null;
        }
    }

    @Override
    public void run() {
        int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        // A negative value is an error code for an unsupported rate or format; nothing is open
        // yet, so returning is enough.
        if (minBufferSize < 0) {
            send(MSG_ERROR_BUFFER_SIZE);
            return;
        }
        FileOutputStream output;
        try {
            output = new FileOutputStream(path);
        } catch (FileNotFoundException e) {
            // The AudioRecord has not been built yet, so there is nothing to release.
            send(MSG_ERROR_CREATE_FILE);
            return;
        }
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize * 2);
        // Half a second of samples a read; LAME asks 1.25 bytes a sample and 7200 more.
        short[] buffer = new short[sampleRate / 2];
        // At 8000 Hz the buffer holds 4000 shorts, so mp3Buffer is 7200 + 4000 × 1.25 = 12200
        // bytes.
        byte[] mp3Buffer = new byte[(int) (7200 + buffer.length * 1.25)];
        try {
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            // A recorder that could not be set up can't start; the state below tells.
        }
        // From here result means "so far clean" while it equals MSG_STOP; any other value is the
        // first failure and sticks.
        int result = audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING ? MSG_STOP : MSG_ERROR_REC_START;
        if (result == MSG_STOP) {
            // The encoder is set up only on this path, so the close below always pairs with this
            // init.
            SimpleLame.init(sampleRate, 1, sampleRate, 32);
            // Sent only once the device really records, so the handler never sees a start for a
            // session that failed to open the microphone.
            send(MSG_START);
            while (recording && result == MSG_STOP) {
                int read = audioRecord.read(buffer, 0, buffer.length);
                // read counts shorts and may be fewer than the buffer holds; only that many are
                // encoded. A zero read writes nothing and loops again.
                if (read < 0) {
                    result = MSG_ERROR_AUDIO_RECORD;
                } else if (read > 0) {
                    result = write(output, mp3Buffer, SimpleLame.encode(buffer, buffer, read, mp3Buffer));
                }
            }
            if (result == MSG_STOP) {
                // The flush runs only after a clean loop; after an error, any bytes still held by
                // the encoder are dropped.
                result = write(output, mp3Buffer, SimpleLame.flush(mp3Buffer));
            }
            SimpleLame.close();
            audioRecord.stop();
        }
        // Runs on every path once the AudioRecord exists, including when startRecording failed.
        audioRecord.release();
        try {
            output.close();
        } catch (IOException e) {
            // A close failure is reported only if nothing failed earlier, so the first error wins.
            if (result == MSG_STOP)
                result = MSG_ERROR_CLOSE_FILE;
        }
        send(result);
    }

    /**
     * Turns a SimpleLame byte count into a result code. A negative count is an encode failure;
     * otherwise that many bytes are written, and MSG_STOP means carry on.
     */
    private int write(FileOutputStream output, byte[] mp3Buffer, int encoded) {
        if (encoded < 0)
            return MSG_ERROR_AUDIO_ENCODE;
        try {
            output.write(mp3Buffer, 0, encoded);
        } catch (IOException e) {
            return MSG_ERROR_WRITE_FILE;
        }
        return MSG_STOP;
    }

    private void send(int what) {
        // Without a handler the session still runs and its messages are dropped.
        if (handler != null)
            handler.sendEmptyMessage(what);
    }
}
