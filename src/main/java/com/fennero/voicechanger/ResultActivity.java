/*
 * Wraps a native audio-effect engine as a process-wide singleton. init builds it once: it keeps
 * the input and output paths, creates a Handler on the calling thread, initialises FMOD, starts a
 * thread that runs the native main on those paths, and then calls setStateCreate. Effect, state
 * and cancel requests go straight to native methods, and updateScreen delivers what and arg1 to
 * the listener on the handler's thread. close joins the thread, shuts FMOD and clears the
 * singleton, so that a later init can build a fresh engine.
 */
package com.fennero.voicechanger;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import org.fmod.FMOD;

public class ResultActivity implements Runnable {
    static {
        System.loadLibrary("fmod");
        System.loadLibrary("stlport_shared");
        System.loadLibrary("example");
    }

    private Thread thread;
    private String outPath;
    private String inputPath;
    private Handler handler;
    private static ResultActivity instance;

    private ResultActivity(OnHandlerMessageListener listener, Context context, String output, String input) {
        outPath = output;
        inputPath = input;
        // Handler(Callback) binds to the calling thread's Looper, so init must run on a thread
        // that has one, such as the main thread.
        handler = new Handler(new MessageCallback(listener));
        FMOD.init(context);
        thread = new Thread(this, "Voice Changer Process");
        thread.start();
        setStateCreate();
    }

    public static ResultActivity getInstance() {
        if (instance == null)
            throw new NullPointerException("Constructor not create");
        return instance;
    }

    public static ResultActivity init(OnHandlerMessageListener listener, Context context, String output, String input) {
        if (instance == null)
            instance = new ResultActivity(listener, context, output, input);
        return instance;
    }

    public void close() {
        setStateDestroy();
        try {
            // join waits for the native main to return; any exception is only printed.
            thread.join();
        } catch (Exception e) {
            e.printStackTrace();
        }
        FMOD.close();
        // Clearing the singleton lets the next init create a new engine; until then getInstance
        // throws.
        instance = null;
    }

    public Handler getHandlerEffectProcess() {
        return handler;
    }

    public native void setStateCreate();

    public native void setStateDestroy();

    public native void setStateStart();

    public native void setStateStop();

    public native void main(String input, String output);

    public native void playAudio(int effect);

    public native void saveAudio(int effect);

    public native void cancelDecoding();

    @Override
    public void run() {
        main(inputPath, outPath);
    }

    /**
     * Sends what and arg1 in a message. The callback runs on the looper of the thread that created
     * the handler, which is the caller of init.
     */
    public void updateScreen(int what, int arg1) {
        Message message = handler.obtainMessage();
        message.what = what;
        message.arg1 = arg1;
        message.sendToTarget();
    }

    public interface OnHandlerMessageListener {
        void handleMessage(Message msg);
    }

    class MessageCallback implements Handler.Callback {
        final OnHandlerMessageListener listener;

        MessageCallback(OnHandlerMessageListener l) {
            listener = l;
        }

        @Override
        public boolean handleMessage(Message msg) {
            if (listener != null) {
                listener.handleMessage(msg);
            }
            // Returning true marks the message as handled even without a listener, so the Handler
            // does not run its own handleMessage.
            return true;
        }
    }

}
