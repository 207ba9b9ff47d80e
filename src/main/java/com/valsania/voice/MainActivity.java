/*
 * Records audio from the main screen and opens recordings or picked .mp3 files in EActivity.
 * Tapping the record layout flips the shared recording flag, then starts or stops an AudioRecorder
 * that writes to one fixed file in a temp directory on external storage; stopping opens that file.
 * A Handler posts timerRunnable every 100 ms for the whole life of the activity, and it only
 * updates the clock while recording is true. Recorder messages and onDestroy also read or clear
 * that flag. Back presses show a rate/exit dialog at most once per interval, and otherwise need a
 * second press within two seconds to leave.
 */
package com.valsania.voice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.AudioConstants;
import com.PrefsHelper;
import com.a.AppRater;
import com.a.ToastHelper;
import com.valsania.valsania.R;
import com.valsania.voice.dialog.RatingExitDialog;
import com.valsania.voice.com.AudioRecorder;
import com.valsania.voice.listener.OnEffectListener;
import com.nbsp.materialfilepicker.ui.FilePickerActivity;

import itool.ads.ad.AdManager;
import itool.ads.callback.AdCallback;
import itool.ads.listener.DialogListener;
import itool.ads.util.AdPreloader;
import itool.ads.util.DialogHelper;

import java.io.File;
import java.util.Date;
import java.util.regex.Pattern;

public class MainActivity extends AppCompatActivity {
    private View recordStatusView;
    private TextView recStatusText;
    private RelativeLayout recordLayout;
    private LinearLayout savedLayout, selectLayout;
    private TextView timeText;
    private AudioRecorder recorder;
    /**
     * Built once in onCreate, so every recording made while this activity lives uses the same
     * path, and that path is what a stop hands to playFile.
     */
    String recordPath;

    /**
     * Read by the timer, the record click, the recorder message handler and onDestroy; each change
     * in this class is followed by updateRecordButton so the button matches the flag.
     */
    private boolean recording = false;

    /**
     * Wall-clock milliseconds taken at the click that started recording; updateTimer subtracts it
     * from the current time.
     */
    private long recordStartTime;
    Handler timerHandler = new Handler();
    /**
     * Reposts itself after every run whether or not a recording is in progress, so it keeps
     * running until onDestroy removes it; the 100 ms period keeps the shown seconds at most about
     * a tenth of a second behind.
     */
    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            if (recording)
                updateTimer();
            timerHandler.postDelayed(this, 100);
        }
    };

    /**
     * Splits elapsed time into fields: 3,725,000 ms gives 3725 s, hour 1, remainder 125, minute 2,
     * sec 5, shown as "01:02:05"; %02d is a minimum width, so 100 or more hours print three
     * digits.
     */
    private void updateTimer() {
        long millis = System.currentTimeMillis() - recordStartTime;
        long second = millis / 1000;
        int hour = (int) (second / 3600);
        int timeLeft = (int) (second % 3600);
        int minute = timeLeft / 60;
        int sec = timeLeft % 60;
        timeText.setText(String.format("%02d", hour) + ":" + String.format("%02d", minute) + ":"
                + String.format("%02d", sec));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_layout);
        // getRecordDirectory creates the directory if needed before the file name is appended.
        recordPath = getRecordDirectory() + "/" + AudioConstants.tempRecordName;
        recorder = new AudioRecorder(recordPath, 8000);
        initRecorder();
        initViews();

        // Comes after initViews because the ad callbacks change adButton's visibility, so the
        // button must already be found.
        initAds();

        // Started after initViews so updateTimer always has timeText to write to.
        timerHandler.postDelayed(timerRunnable, 100);

        // Posted once for each onCreate, so the rating dialog appears one second after every
        // creation of this activity, unless onDestroy removes it first.
        handler.postDelayed(adRunnable, 1000);
    }

    /**
     * Hidden in initViews and shown only while the ad callback reports an ad as ready.
     */
    private ImageButton adButton;
    private AdManager adManager;

    /**
     * Starts loading an ad and ties adButton's visibility to whether one is ready; the button
     * click and the exit dialog's close option both call showAd on this manager.
     */
    private void initAds() {
        adManager = AdManager.getInstance(this, "");

        adManager.loadAd();

        adManager.setCallback(new AdCallback() {
            @Override
            public void onAdReady() {
                adButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdNotReady() {
                adButton.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Separate from timerHandler so onDestroy can cancel the pending rating dialog on its own.
     */
    Handler handler = new Handler();
    Runnable adRunnable = new Runnable() {
        @Override
        public void run() {
            showRatingDialog();
        }
    };

    /**
     * Accept and decline run the same four steps (dismiss, preload, refresh, reload the ad), so
     * the result does not depend on which the user picks.
     */
    private void showRatingDialog() {
        DialogHelper.show(this, new DialogListener() {
            @Override
            public void onAccept() {
                DialogHelper.dismiss(MainActivity.this);
                AdPreloader.preload(MainActivity.this);
                AdPreloader.refresh(MainActivity.this);

                adManager.loadAd();
            }

            @Override
            public void onDecline() {
                DialogHelper.dismiss(MainActivity.this);
                AdPreloader.preload(MainActivity.this);
                AdPreloader.refresh(MainActivity.this);

                adManager.loadAd();
            }
        });
    }

    /**
     * The Handler is created inside onCreate, on the main thread, so its messages run on the UI
     * thread and can touch views directly.
     */
    private void initRecorder() {
        // Status messages sent by the recorder; codes other than MSG_START and MSG_STOP end the
        // recording
        recorder.setHandler(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // MSG_START is ignored and MSG_STOP only resets the clock to 00:00:00. The
                // MSG_ERROR codes show an "Error" toast; any other code ends the recording
                // without a toast.
                // Clearing recording also stops the timer updating the clock.
                switch (msg.what) {
                    case AudioRecorder.MSG_START:
                        break;
                    // Resets only the clock; the recording flag and button stay as the click
                    // handler left them.
                    case AudioRecorder.MSG_STOP:
                        timeText.setText(String.format("%02d", 0) + ":" + String.format("%02d", 0) + ":"
                                + String.format("%02d", 0));
                        break;
                    // Each error code below does the same thing: show an "Error" toast, clear the
                    // flag and redraw the button; the recorder itself is not told to stop here.
                    case AudioRecorder.MSG_ERROR_BUFFER_SIZE:
                        ToastHelper.getInstance(MainActivity.this).show("Error");
                        recording = false;
                        updateRecordButton();
                        break;
                    case AudioRecorder.MSG_ERROR_CREATE_FILE:
                        ToastHelper.getInstance(MainActivity.this).show("Error");
                        recording = false;
                        updateRecordButton();
                        break;
                    case AudioRecorder.MSG_ERROR_REC_START:
                        ToastHelper.getInstance(MainActivity.this).show("Error");
                        recording = false;
                        updateRecordButton();
                        break;
                    case AudioRecorder.MSG_ERROR_AUDIO_RECORD:
                        ToastHelper.getInstance(MainActivity.this).show("Error");
                        recording = false;
                        updateRecordButton();
                        break;
                    case AudioRecorder.MSG_ERROR_AUDIO_ENCODE:
                        ToastHelper.getInstance(MainActivity.this).show("Error");
                        recording = false;
                        updateRecordButton();
                        break;
                    case AudioRecorder.MSG_ERROR_WRITE_FILE:
                        ToastHelper.getInstance(MainActivity.this).show("Error");
                        recording = false;
                        updateRecordButton();
                        break;
                    case AudioRecorder.MSG_ERROR_CLOSE_FILE:
                        ToastHelper.getInstance(MainActivity.this).show("Error");
                        recording = false;
                        updateRecordButton();
                        break;
                    default:
                        recording = false;
                        updateRecordButton();
                        break;
                }
            }
        });
    }

    /**
     * Finds the views and wires the record, pick, saved-list and ad buttons, then builds the exit
     * dialog that onBackPressed shows later.
     */
    private void initViews() {
        recordLayout = findViewById(R.id.myLayoutRecord);
        timeText = findViewById(R.id.myTextViewTimeRecord);
        savedLayout = findViewById(R.id.myLayoutSaved);
        selectLayout = findViewById(R.id.myLayoutSelect);
        recStatusText = findViewById(R.id.myTextViewRecStatus);
        adButton = findViewById(R.id.myButtonAds);

        adButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adManager.showAd();
            }
        });

        adButton.setVisibility(View.GONE);

        recordStatusView = findViewById(R.id.recordStatus);
        recordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped before the recorder is called. recordStartTime is set before
                // recorder.start() so that the first tick measures from the click.
                recording = !recording;
                updateRecordButton();
                if (recording) {
                    recordStartTime = System.currentTimeMillis();
                    recorder.start();
                } else {
                    recorder.stop();
                    // Runs right after stop() with the fixed recordPath, so EActivity is given the
                    // file just recorded.
                    playFile(recordPath);
                }
            }
        });

        selectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickFile();
            }
        });

        savedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SavedActivity.class);
                startActivity(intent);
            }
        });

        // recording is false at this point, so the button starts with the start icon and "rec"
        // text.
        updateRecordButton();


        // Built once and reused. Every option saves the current time as the last showing, which
        // restarts the interval checked in onBackPressed; only exit finishes the activity.
        exitDialog = new RatingExitDialog(MainActivity.this, new OnEffectListener() {
            @Override
            public void onEffectSelected(int viewId) {
                long currentTime = new Date().getTime();
                switch (viewId) {
                    case R.id.rateMe:
                        PrefsHelper.setLastTime(MainActivity.this, currentTime);
                        AppRater.rate(MainActivity.this, getPackageName());
                        break;
                    case R.id.exit:
                        PrefsHelper.setLastTime(MainActivity.this, currentTime);
                        MainActivity.this.finish();
                        break;
                    case R.id.close:
                        PrefsHelper.setLastTime(MainActivity.this, currentTime);
                        // Any exception from showAd is caught and ignored; the dialog still
                        // dismisses itself after this listener returns.
                        try {
                            adManager.showAd();
                        } catch (Exception e) {

                        }
                        break;

                }

            }
        });
    }

    /**
     * Picks the icon and label from the recording flag alone, so callers must set the flag before
     * calling this.
     */
    private void updateRecordButton() {
        if (recording) {
            recordStatusView.setBackgroundResource(R.drawable.ic_record_stop);
            recStatusText.setText(R.string.stop);
        } else {
            recordStatusView.setBackgroundResource(R.drawable.ic_record_start);
            recStatusText.setText(R.string.rec);

        }
    }

    /**
     * The pattern matches paths ending in ".mp3" with exactly that case; request code 1 is the one
     * onActivityResult checks for.
     */
    private void pickFile() {
        Intent intent = new Intent(this, FilePickerActivity.class);
        intent.putExtra(FilePickerActivity.ARG_FILTER, Pattern.compile(".*\\.mp3$"));
        startActivityForResult(intent, 1);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String filePath = data.getStringExtra(FilePickerActivity.RESULT_FILE_PATH);
            // A missing or empty path is ignored instead of opening EActivity.
            if (filePath != null && !filePath.equals(""))
                playFile(filePath);
        }
    }

    /**
     * Passes the path to EActivity in a Bundle under the key "PATH".
     */
    private void playFile(String filePath) {
        Intent intent = new Intent(MainActivity.this, EActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("PATH", filePath);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    RatingExitDialog exitDialog;

    /**
     * Set by the first back press and cleared by a delayed task 2000 ms later; a second press
     * while it is still set leaves the activity.
     */
    boolean backPressed = false;

    @Override
    public void onBackPressed() {

        // A stored time of 0 always makes the dialog show on this press.
        long lastTime = PrefsHelper.getLastTime(this);
        long current = new Date().getTime();

        // Hours between showings of the rate/exit dialog
        int time = PrefsHelper.isRated(this) ? 12 : 1;

        // Not rated: 1 * 60 * 60 * 1000 = 3,600,000 ms must have passed, so 3,600,001 ms shows the
        // dialog and exactly 3,600,000 does not; rated: 12 hours is 43,200,000 ms, which still
        // fits in an int.
        if (lastTime == 0 || (current - lastTime) > time * 60 * 60 * 1000) {
            // Stored before the dialog opens, so further back presses within the interval take the
            // double-press path even if no option is chosen.
            PrefsHelper.setLastTime(this, current);

            exitDialog.show();
        } else {
            if (backPressed) {
                super.onBackPressed();
            } else {
                backPressed = true;
                ToastHelper.getInstance(this).show(getString(R.string.msg_press_back_press_again));
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backPressed = false;
                    }
                }, 2000);
            }
        }
    }

    /**
     * Removing both runnables stops the clock ticks and a pending rating dialog from running after
     * destruction; the recorder is stopped only if a recording is still in progress.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        timerHandler.removeCallbacks(timerRunnable);
        handler.removeCallbacks(adRunnable);
        if (recording)
            recorder.stop();
    }

    /**
     * Appends AudioConstants.tempDir to the external storage root, adding a "/" first if the root
     * lacks one, and creates the directory when it is absent; the result of mkdirs is not checked,
     * and dir is never null here, so the path is always set.
     */
    public String getRecordDirectory() {
        String path = "";

        File dir = null;
        String extPath = Environment.getExternalStorageDirectory()
                .getAbsolutePath();

        if (!extPath.endsWith("/")) {
            extPath += "/";
        }

        extPath += AudioConstants.tempDir;
        dir = new File(extPath);

        if (dir != null) {
            if (!dir.exists()) {
                dir.mkdirs();
            }
            path = dir.getAbsolutePath();
        }

        return path;
    }

    /**
     * Runs on every return to this screen, such as coming back from EActivity; if a recording is
     * still active, the next timer tick overwrites this within 100 ms.
     */
    @Override
    protected void onResume() {
        super.onResume();

        timeText.setText(String.format("%02d", 0) + ":" + String.format("%02d", 0) + ":"
                + String.format("%02d", 0));
    }
}
