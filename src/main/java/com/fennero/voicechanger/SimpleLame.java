/*
 * Static native MP3 encoder bindings that load the same libraries as ResultActivity. The
 * four-argument init forwards to the native init with quality 7.
 */
package com.fennero.voicechanger;

public class SimpleLame {
    static {
        System.loadLibrary("fmod");
        System.loadLibrary("stlport_shared");
        System.loadLibrary("example");
    }

    public static void init(int inSamplerate, int outChannel, int outSamplerate, int outBitrate) {
        init(inSamplerate, outChannel, outSamplerate, outBitrate, 7);
    }

    public static native void init(int inSamplerate, int outChannel, int outSamplerate, int outBitrate, int quality);

    public static native int encode(short[] buffer_l, short[] buffer_r, int samples, byte[] mp3buf);

    public static native int flush(byte[] mp3buf);

    public static native void close();
}
