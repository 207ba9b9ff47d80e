/*
 * Lists saved recordings by name from a VoiceItem list shared with the caller. Tapping a name
 * starts DetailActivity with that item's path under the "PATH" extra.
 */
package com.valsania.voice.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsania.valsania.R;
import com.valsania.voice.DetailActivity;
import com.valsania.voice.model.VoiceItem;

import java.util.List;

/**
 * A row per saved recording, over the caller's own list; a tap opens DetailActivity on its path.
 */
public class SaveAdapter extends RecyclerView.Adapter<SaveAdapter.ViewHolder> {
    private final Context context;
    private final List<VoiceItem> items;

    public SaveAdapter(Context context, List<VoiceItem> items) {
        this.context = context;
        // Kept by reference, so getItemCount and taps always read the caller's current list
        // contents.
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_saved, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.name.setText(items.get(position).name);
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DetailActivity.class);
                // The item is looked up by the holder's position at tap time, so the path matches
                // the row on screen even after rows move.
                intent.putExtra("PATH", items.get(holder.getAdapterPosition()).path);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
        }
    }
}
