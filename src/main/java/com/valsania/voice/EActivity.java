/*
 * Lists voice effects for a recording named by the "PATH" extra and lets the user preview or save
 * each one through the native engine behind ResultActivity. The engine is created here, with this
 * activity as listener and voice/save.mp3 as output. Play sends the effect position to playAudio.
 * Save records the position, shows a cancelable progress dialog and calls saveAudio. A message
 * from the engine while that dialog is showing counts as a finished save: save.mp3 is renamed to a
 * name based on the effect and DetailActivity opens on it. Start, stop and destroy are forwarded
 * to the engine's state methods and to close.
 */
package com.valsania.voice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.AudioConstants;
import com.a.AppRater;
import com.a.ToastHelper;
import com.fennero.voicechanger.ResultActivity;
import com.valsania.valsania.R;
import com.valsania.voice.adapter.EffectAdapter;
import com.valsania.voice.listener.OnPlayListener;
import com.valsania.voice.listener.OnSaveListener;

import itool.ads.ad.AdManager;

import java.io.File;

public class EActivity extends Activity implements ResultActivity.OnHandlerMessageListener {
    private String inputPath;
    private String outputPath;
    private RecyclerView recyclerView;
    /**
     * Position of the effect last sent to saveAudio; -1 until the first save.
     */
    private int selectedIndex = -1;
    private ResultActivity resultActivity;
    EffectAdapter adapter;
    ProgressDialog progressDialog;
    private AdManager adController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_e);
        // Requires extras holding PATH; getExtras returns null when the intent has none.
        inputPath = getIntent().getExtras().getString("PATH");
        outputPath = getOutputPath();
        // If an engine already exists, init returns it unchanged with its earlier listener and
        // paths; the close in onDestroy lets a later screen start fresh.
        resultActivity = ResultActivity.init(this, this, outputPath, inputPath);
        progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        progressDialog.setMessage(getString(R.string.please_wait));
        // Cancelable by Back or touch, which also cancels decoding.
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                resultActivity.cancelDecoding();
            }
        });
        initViews();
        loadAd();
    }

    private void initViews() {
        findViewById(R.id.myButtonBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adapter = new EffectAdapter(EActivity.this, new OnPlayListener() {
            /*this listener is use to play the output file
            * this method will call to the C library and play the result from C*/

            @Override
            public void onPlay(int position) {
                // The adapter position is passed as the effect number, the same number onSave
                // passes to saveAudio and later to getEffectName.
                resultActivity.playAudio(position);
            }
        }, new OnSaveListener() {
            /*this listener is use to save the output file*/
            @Override
            public void onSave(int position) {
                // Stored before saving so that the completion step can name the file after this
                // effect.
                selectedIndex = position;
                // The showing dialog also serves as the flag handleMessage reads to tell a
                // finished save from other messages.
                progressDialog.show();
                resultActivity.saveAudio(position);
            }
        });
        recyclerView = findViewById(R.id.recycleView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(EActivity.this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    private void loadAd() {
        adController = AdManager.getInstance(this, "");
        adController.loadAd();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Engine state follows the visible lifecycle: it starts here and stops in onStop, before
        // super.
        resultActivity.setStateStart();
    }

    @Override
    protected void onStop() {
        resultActivity.setStateStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the dialog first avoids leaking its window; close then waits for the engine
        // thread and frees FMOD.
        progressDialog.dismiss();
        resultActivity.close();
    }

    @Override
    public void handleMessage(Message msg) {
        // what and arg1 are not read: any message while the dialog is showing counts as a finished
        // save, and every message stops the adapter's playback.
        if (progressDialog != null && progressDialog.isShowing()) {
            saveSelectedAudio();
        }
        adapter.stopPlayback();
    }

    private void saveSelectedAudio() {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            File savedFile;

            @Override
            protected Void doInBackground(Void... voids) {
                String externalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                if (!externalPath.endsWith("/"))
                    externalPath += "/";
                String voicePath = externalPath + AudioConstants.voiceDir;
                // The engine writes to save.mp3, the same path getOutputPath gave init, and the
                // result is renamed to a name built from the selected effect.
                File saveMp3File = new File(voicePath + "/" + AudioConstants.saveMp3Name);
                File saveWavFile = new File(voicePath + "/" + AudioConstants.saveWavName);
                savedFile = new File(voicePath + "/" + AppRater.buildFileName(EActivity.this, adapter.getEffectName(selectedIndex)));
                if (saveMp3File != null && saveMp3File.exists()) {
                    // Success is decided afterwards by whether savedFile exists, not by the result
                    // of renameTo.
                    saveMp3File.renameTo(savedFile);
                }
                if (saveWavFile != null && saveWavFile.exists()) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // The dialog is dismissed before the outcome check, so it closes on both success
                // and failure.
                progressDialog.dismiss();
                super.onPostExecute(aVoid);
                if (savedFile != null && savedFile.exists()) {
                    openDetail(savedFile.getAbsolutePath());
                } else {
                    ToastHelper.getInstance(EActivity.this).show(
                            "Try again");
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void openDetail(String saveFilePath) {
        /*when save the audio completed, this method will running to display the detail of saved file*/
        Intent intent = new Intent(EActivity.this, DetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("PATH", saveFilePath);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /*this method will return the output path*/
    public String getOutputPath() {
        // Creates the folder if missing and appends save.mp3: /storage/emulated/0 gives
        // /storage/emulated/0/voice/save.mp3.
        String path = "";
        String externalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (!externalPath.endsWith("/"))
            externalPath += "/";
        File f = new File(externalPath + AudioConstants.voiceDir);
        if (f != null) {
            if (!f.exists()) {
                f.mkdirs();
            }
            path += f.getAbsolutePath() + "/" + AudioConstants.saveMp3Name;
        }
        return path;
    }

    @Override
    public void onBackPressed() {
        // While a save is pending, back dismisses the dialog and cancels decoding instead of
        // leaving; otherwise the activity finishes and the ad is shown.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            resultActivity.cancelDecoding();
        } else {
            super.onBackPressed();
            adController.showAd();
        }
    }
}
