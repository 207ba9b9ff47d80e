/*
 * Shows one row per string of the effects array, each with a play and a save button whose clicks
 * pass the row's current adapter position to OnPlayListener or OnSaveListener. playingIndex marks
 * the row being previewed. A play click sets it and rebinds every row, so only that row shows the
 * stop icon. stopPlayback resets it to -1, and all rows show play again.
 */
package com.valsania.voice.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valsania.valsania.R;
import com.valsania.voice.listener.OnPlayListener;
import com.valsania.voice.listener.OnSaveListener;

/**
 * A row per effect of R.array.effects; the row's index is the effect number handed to the engine.
 * The row being previewed shows the stop icon until stopPlayback.
 */
public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.ViewHolder> {
    private final String[] effects;
    private final OnPlayListener playListener;
    private final OnSaveListener saveListener;
    /**
     * -1 matches no row, so every row starts with the play icon.
     */
    private int playingIndex = -1;

    public EffectAdapter(Context context, OnPlayListener playListener, OnSaveListener saveListener) {
        effects = context.getResources().getStringArray(R.array.effects);
        this.playListener = playListener;
        this.saveListener = saveListener;
    }

    public String getEffectName(int index) {
        return effects[index];
    }

    public void stopPlayback() {
        playingIndex = -1;
        // Every row is rebound because the icon is chosen only in onBindViewHolder, and the old
        // playing row is not tracked separately.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_effect, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.name.setText(effects[position]);
        holder.play.setImageResource(position == playingIndex ? R.drawable.ic_stop_white_36dp : R.drawable.ic_play_white_36dp);
        holder.play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind, so a recycled
                // holder reports the row it shows now.
                playingIndex = holder.getAdapterPosition();
                // The mark and redraw happen before onPlay, so the stop icon is already up when
                // playback begins. Clicking the same row again keeps the mark and calls onPlay
                // again rather than clearing it.
                notifyDataSetChanged();
                playListener.onPlay(playingIndex);
            }
        });
        holder.save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveListener.onSave(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return effects.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final ImageButton play;
        final ImageButton save;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            play = view.findViewById(R.id.play);
            save = view.findViewById(R.id.save);
        }
    }
}
