/*
 * Shows the .mp3 files found in the voice directory on external storage as a RecyclerView list
 * backed by SaveAdapter. initViews creates the list and gives it to the adapter; loadFiles clears
 * and refills that same list on every onResume and then notifies the adapter, so files added or
 * removed elsewhere show up on return. The layout's back button only finishes, while the system
 * back key finishes and then shows an ad.
 */
package com.valsania.voice;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.AudioConstants;
import com.valsania.valsania.R;
import com.valsania.voice.adapter.SaveAdapter;
import com.valsania.voice.model.VoiceItem;

import itool.ads.ad.AdManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SavedActivity extends Activity {
    /**
     * Replaced by nothing after initViews; loadFiles changes its contents in place and then
     * notifies the adapter that was constructed with it.
     */
    List<VoiceItem> savedFiles;
    SaveAdapter adapter;

    private AdManager adManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved);
        initViews();

        // Used only by onBackPressed.
        adManager = AdManager.getInstance(this, "");
    }

    private void initViews() {
        findViewById(R.id.myButtonBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Must exist before onResume calls loadFiles, which onCreate ensures by running first.
        savedFiles = new ArrayList<>();
        adapter = new SaveAdapter(this, savedFiles);
        recyclerView = findViewById(R.id.recycleView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);


    }

    /**
     * Any path containing ".mp3" anywhere is added, so "a.mp3" and "c.mp3.bak" both match while
     * "b.wav" does not; order follows listFiles. A missing directory or an empty listing leaves
     * the list empty, and the adapter is still notified.
     */
    private void loadFiles() {
        savedFiles.clear();

        File dir = null;
        String extPath = Environment.getExternalStorageDirectory()
                .getAbsolutePath();

        if (!extPath.endsWith("/")) {
            extPath += "/";
        }

        extPath += AudioConstants.voiceDir;
        dir = new File(extPath);
        if (dir != null && dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files != null && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].getAbsolutePath().contains(".mp3")) {
                        VoiceItem item = new VoiceItem();
                        item.name = files[i].getName();
                        item.path = files[i].getAbsolutePath();
                        savedFiles.add(item);
                    }
                }
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * super finishes the activity first; the ad is then shown from this finishing activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        adManager.showAd();
    }

    private RecyclerView recyclerView;

    /**
     * Rebuilds the list each time the screen comes back to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();

        loadFiles();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
