/*
 * Shows one saved audio file, named by the "PATH" extra, with its name, folder, size and length,
 * and lets the user play, seek, rename, share or delete it. onCreate prepares a MediaPlayer
 * synchronously and builds the views. It then starts a handler loop that copies the playing
 * position to the seek bar every 250 ms, and registers a call-state listener that pauses playback
 * on ringing or an active call. Rename and delete do their file work on AsyncTask threads and
 * finish on the main thread. A null mediaPlayer means no playback is possible, after a failed
 * prepare or a delete.
 */
package com.valsania.voice;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.AudioConstants;
import com.a.AppRater;
import com.a.ToastHelper;
import com.valsania.valsania.R;
import com.valsania.voice.dialog.InputDialog;
import com.valsania.voice.listener.OnEffectListener;

import itool.ads.ad.AdManager;

import java.io.File;
import java.io.IOException;

public class DetailActivity extends AppCompatActivity implements AudioManager.OnAudioFocusChangeListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, View.OnClickListener {
    /**
     * Last position and length in milliseconds, read by updateProgress while the player is
     * playing.
     */
    protected int duration;
    protected int position;
    ProgressDialog progressDialog;
    InputDialog renameDialog;
    private ImageButton playButton;
    private ImageButton editButton;
    private ImageButton shareButton;
    private ImageButton removeButton;
    private TextView detailView;
    private TextView durationView;
    private SeekBar seekBar;
    /**
     * Resource templates: showFileInfo fills FILE_NAME, FILE_LOCAL and FILE_SIZE in detailFormat,
     * and FILE_DURATION in durationFormat.
     */
    private String detailFormat;
    private String durationFormat;
    private MediaPlayer mediaPlayer;
    private AdManager adController;
    private File audioFile;
    private String filePath;
    /**
     * Created with the activity on the main thread, so progressRunnable touches views from the UI
     * thread.
     */
    protected final Handler handler = new Handler();
    protected TelephonyManager telephonyManager;
    protected PhoneStateListener phoneListener;
    /**
     * Reposts itself every 250 ms, so once started it keeps polling, even while paused, until
     * onDestroy removes it.
     */
    protected Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            handler.postDelayed(this, 250);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        Bundle bundle = getIntent().getExtras();
        // Without extras, filePath and audioFile stay null.
        if (bundle != null) {
            filePath = bundle.getString("PATH");
            audioFile = new File(filePath);
        }
        mediaPlayer = new MediaPlayer();
        // Make sure the media player will acquire a wake-lock while
        // playing. If we don't do that, the CPU might go to sleep while the
        // song is playing, causing playback to stop.
        mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);

        // we want the media player to notify us when it's ready preparing,
        // and when it's done playing:
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        // prepare() is synchronous. On IOException the error is logged and the player is released
        // and left null, as after a delete.
        try {
            mediaPlayer.setDataSource(this, Uri.fromFile(audioFile));
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // initViews runs after the prepare attempt because it reads the player's duration and
        // checks for null; pausePlayback and the player callbacks depend on the views it finds.
        initViews();
        initPhoneListener();
        startProgressUpdates();
        progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        progressDialog.setMessage(getString(R.string.please_wait));
        // Only moveAudio shows this dialog, and the user cannot dismiss it while the rename is in
        // progress.
        progressDialog.setCancelable(false);
        renameDialog = new InputDialog(this, new OnEffectListener() {
            /*this listener is user for listening on rename dialog*/
            @Override
            public void onEffectSelected(int viewId) {
                /*rename the selected file*/
                    switch (viewId) {
                        // Only the OK id is handled; any other id matches no case and nothing
                        // happens.
                        case R.id.ok:
                            String newName = renameDialog.getInputText();
                            // A null or empty name is rejected with a toast before the file system
                            // is touched.
                            if (newName != null && !newName.equals("")) {
                                if (isNameAvailable(newName)) {
                                    // For newName "take2" and external storage at
                                    // /storage/emulated/0, destFile is
                                    // /storage/emulated/0/voice/take2.mp3.
                                    File destFile = new File(getSaveDirectory() + "/" + newName + ".mp3");
                                    // The rename happens here on the main thread. moveAudio's
                                    // background step renames again only if audioFile still
                                    // exists, and its outcome is judged by whether destFile
                                    // exists.
                                    audioFile.renameTo(destFile);
                                    moveAudio(destFile);
                                } else {
                                    ToastHelper.getInstance(DetailActivity.this).show("The file name is exited, please try an other name.");
                                }
                            } else {
                                ToastHelper.getInstance(DetailActivity.this).show("Can not be null.");
                            }
                            break;
                    }
            }
        });
        // The ad loaded here is shown from onBackPressed.
        loadAd();
    }

    private void loadAd() {
        adController = AdManager.getInstance(this, "");
        adController.loadAd();
    }



    public String getSaveDirectory() {
        // Appends the voice folder to external storage and creates it if missing;
        // /storage/emulated/0 gives /storage/emulated/0/voice with no trailing slash, so callers
        // add "/" before a file name.
        String saveDir = "";
        String directory = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (!directory.endsWith("/"))
            directory += "/";
        File dir = new File(directory + AudioConstants.voiceDir);
        if (dir != null) {
            if (!dir.exists()) {
                dir.mkdirs();
            }
            saveDir += dir.getAbsolutePath();
        }
        return saveDir;
    }

    private boolean isNameAvailable(String name) {
        // The name is available when no file named name plus ".mp3" exists yet in the voice
        // folder; getSaveDirectory may create that folder along the way.
        File f = new File(getSaveDirectory() + "/" + name + ".mp3");
        return f == null || !f.exists();
    }

    private void initViews() {
        detailFormat = getString(R.string.detail_fmt);
        durationFormat = getString(R.string.duration_fmt);
        findViewById(R.id.myButtonBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        detailView = findViewById(R.id.myTextViewDetail);
        durationView = findViewById(R.id.myTextViewDuration);
        seekBar = findViewById(R.id.mySeekBar);
        // The seek bar is scaled in milliseconds, so its progress values can go straight to
        // seekTo.
        if (mediaPlayer != null)
            seekBar.setMax(mediaPlayer.getDuration());
        playButton = findViewById(R.id.myButtonPlay);
        editButton = findViewById(R.id.myButtonEdit);
        shareButton = findViewById(R.id.myButtonShare);
        removeButton = findViewById(R.id.myButtonRemove);
        playButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        removeButton.setOnClickListener(this);
        // Fills the templates before they are set on the views below; it needs durationView, which
        // is found above.
        showFileInfo(audioFile);
        detailView.setText(detailFormat);
        durationView.setText(durationFormat);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek here; setProgress calls from updateSeekBar and
                // pausePlayback arrive with fromUser false and are ignored.
                if (fromUser) {
                    if (mediaPlayer != null) {
                        // Dragging while paused first starts playback and then seeks, so a drag
                        // always leaves the audio playing.
                        if (!mediaPlayer.isPlaying()) {
                            mediaPlayer.start();
                            playButton.setImageResource(R.drawable.ic_stop_white_36dp);
                        }
                        mediaPlayer.seekTo(progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Refreshes state after a rename. The background step renames audioFile if it still exists; on
     * the main thread, if targetFile exists, filePath, audioFile and the detail text are updated,
     * and otherwise a toast asks the user to try again.
     */
    private void moveAudio(final File targetFile) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                if (audioFile != null && audioFile.exists()) {
                    audioFile.renameTo(targetFile);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // The dialog shown in onPreExecute is dismissed whatever the outcome.
                progressDialog.dismiss();
                super.onPostExecute(aVoid);
                if (targetFile != null && targetFile.exists()) {
                    filePath=targetFile.getAbsolutePath();
                    audioFile = new File(filePath);
                    showFileInfo(targetFile);
                    detailView.setText(detailFormat);
                } else {
                    ToastHelper.getInstance(DetailActivity.this).show("Try again");
                }
            }

            @Override
            protected void onPreExecute() {
                progressDialog.show();
                super.onPreExecute();
            }
        };
        // THREAD_POOL_EXECUTOR runs the task in parallel with other AsyncTasks instead of queueing
        // it on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void showFileInfo(File file) {
        // detailFormat is reloaded from the resource on each call, so a renamed file replaces the
        // old text. durationFormat is read only in initViews, so once its placeholder is filled,
        // later calls leave it unchanged.
        if (file != null) {
            detailFormat = getString(R.string.detail_fmt);
            detailFormat = detailFormat.replace("FILE_NAME", file.getName());
            detailFormat = detailFormat.replace("FILE_LOCAL", file.getParentFile().getAbsolutePath());
            long sizeByte = file.length();
            // Sizes below 1024 KB are shown in kilobytes and larger ones in megabytes, both with
            // two decimals in the default locale: 1536 bytes gives 1.50kb and 3145728 bytes gives
            // 3.00Mb.
            if (sizeByte / 1024f < 1024f) {
                String sizeKB = String.format("%.2f", sizeByte / 1024f) + "kb";
                detailFormat = detailFormat.replace("FILE_SIZE", sizeKB);
            } else {
                String sizeMB = String.format("%.2f", sizeByte / (1024f * 1024f)) + "Mb";
                detailFormat = detailFormat.replace("FILE_SIZE", sizeMB);
            }
            if (mediaPlayer != null) {
                // Milliseconds are cut down to whole seconds, so 65400 ms becomes 65 before
                // formatting.
                int durationS = mediaPlayer.getDuration() / 1000;
                String duration = AppRater.formatDuration(durationS);
                durationFormat = durationFormat.replace("FILE_DURATION", duration);
                // The duration line is shown only when a player exists.
                durationView.setVisibility(View.VISIBLE);
            } else {
                durationView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.myButtonPlay:
                if (mediaPlayer != null) {
                    // When playing, the button calls pausePlayback, which also rewinds to the
                    // start, so the button works as play/stop.
                    if (mediaPlayer.isPlaying()) {
                        pausePlayback();
                        playButton.setImageResource(R.drawable.ic_play_white_36dp);
                    } else {
                        try {
                            startPlayback();
                            playButton.setImageResource(R.drawable.ic_stop_white_36dp);
                        } catch (IOException e) {
                            e.printStackTrace();
                            playButton.setImageResource(R.drawable.ic_play_white_36dp);
                        }
                    }
                } else {
                    // Without a player, the button just keeps its play icon.
                    playButton.setImageResource(R.drawable.ic_play_white_36dp);
                }
                break;
            case R.id.myButtonEdit:
                // replace removes every ".mp3" in the name, so "voice.mp3" is prefilled as
                // "voice"; the rename adds the suffix back.
                renameDialog.setInputText(audioFile.getName().replace(".mp3", ""));
                renameDialog.show();
                break;
            case R.id.myButtonShare:
                shareAudio();
                break;
            case R.id.myButtonRemove:
                deleteAudio();
                break;
        }
    }

    private void shareAudio() {
        try {
            // Uses the current audioFile, so after a rename the new path is shared. Any exception,
            // such as no app handling ACTION_SEND, ends in a toast.
            Intent shareAudio = new Intent(Intent.ACTION_SEND);
            shareAudio.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(audioFile));
            shareAudio.setType("audio/*");
            startActivity(shareAudio);
        } catch (Exception e) {
            ToastHelper.getInstance(this).show("No apps installed can send this audio");
        }
    }

    @Override
    public void onAudioFocusChange(int focusState) {
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // At completion the player is no longer playing, so pausePlayback only resets the icon and
        // the seek bar.
        pausePlayback();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        pausePlayback();
        // Returning false makes MediaPlayer also call onCompletion.
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
    }

    //Player==============================================================================================================================
    protected void startProgressUpdates() {
        // Removing first keeps a single polling chain even if this is called again.
        handler.removeCallbacks(progressRunnable);
        handler.postDelayed(progressRunnable, 250);
    }

    protected void updateProgress() {
        // Any player exception is swallowed, so progressRunnable still reposts itself afterwards.
        try {
            // The seek bar moves only while the player is playing; otherwise it keeps its current
            // value.
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    position = mediaPlayer.getCurrentPosition();
                    duration = mediaPlayer.getDuration();
                    updateSeekBar(duration, position);
                }
            }
        } catch (Exception e) {
        }
    }

    private void initPhoneListener() {
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        phoneListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {

                // Ringing and an active call share one case and pause playback; returning to idle
                // does not resume it.
                switch (state) {
                    case TelephonyManager.CALL_STATE_RINGING:
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        if (mediaPlayer != null) {
                            if (mediaPlayer.isPlaying()) {
                                pausePlayback();
                            }
                        }
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        break;
                    default:
                        break;
                }
            }
        };
        // The listener stays registered until onDestroy unregisters it.
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    private void startPlayback() throws IOException {
        // Reached only from onClick after a null check; playback resumes from wherever
        // pausePlayback's rewind or a user seek left it.
        mediaPlayer.start();
    }

    protected void pausePlayback() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                // Rewinding after the pause makes the next start play from the beginning.
                mediaPlayer.seekTo(0);
            }
        }
        // The icon and the seek bar are reset even without a player, which requires initViews to
        // have run.
        playButton.setImageResource(R.drawable.ic_play_white_36dp);
        seekBar.setProgress(0);
    }

    public void updateSeekBar(int max, int current) {
        if (seekBar != null) {
            // Progress is set before max; both values are in milliseconds from the player.
            seekBar.setProgress(current);
            seekBar.setMax(max);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the 250 ms polling before the player is released below.
        handler.removeCallbacks(progressRunnable);
        // stop call-state callbacks so they never touch the released player
        if (telephonyManager != null) {
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        }
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops and rewinds playback, so coming back needs another press of
        // play.
        pausePlayback();
    }

    private void deleteAudio() {
        // onPreExecute releases and nulls the player on the main thread before the background
        // delete, so later callbacks see no player. The activity finishes whether or not the
        // delete succeeded.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                if (audioFile != null && audioFile.exists()) {
                    audioFile.delete();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                finish();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes the activity first, and then the ad preloaded in loadAd is
        // shown.
        adController.showAd();
    }
}
