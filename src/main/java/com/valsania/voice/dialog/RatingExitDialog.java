/*
 * Shows a title-less dialog with a transparent window background and three buttons: close, exit
 * and rateMe. Each button passes its own view id to the OnEffectListener given at construction and
 * then dismisses the dialog, so the listener decides what each choice does. MainActivity builds
 * one such dialog and switches on these three ids.
 */
package com.valsania.voice.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.valsania.valsania.R;
import com.valsania.voice.listener.OnEffectListener;

public class RatingExitDialog extends Dialog {

    private OnEffectListener listener;

    /**
     * requestWindowFeature must precede setContentView; the layout must contain views with the ids
     * close, exit and rateMe, or findViewById returns null here.
     */
    public RatingExitDialog(Context context, OnEffectListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        setContentView(R.layout.dialog_rating_exit);

        // Set event click for close button
        findViewById(R.id.close).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onButtonClicked(R.id.close);
                    }
                });

        // Set event click for exit button
        findViewById(R.id.exit).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onButtonClicked(R.id.exit);
                    }
                });

        findViewById(R.id.rateMe).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onButtonClicked(R.id.rateMe);
                    }
                });


        this.listener = listener;

    }


    /**
     * The listener runs before dismiss, so a listener that finishes the activity does so while the
     * dialog is still showing.
     */
    private void onButtonClicked(int id) {
        listener.onEffectSelected(id);
        dismiss();
    }

}
