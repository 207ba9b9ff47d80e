/*
 * Shows a title-less dialog with a transparent window background, a text field and cancel and ok
 * buttons. Either button passes its view id to the OnEffectListener and then dismisses the dialog.
 * The listener runs before dismiss, so it can call getInputText to read what was typed, and
 * setInputText can prefill the field before the dialog is shown.
 */
package com.valsania.voice.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.valsania.valsania.R;
import com.valsania.voice.listener.OnEffectListener;

public class InputDialog extends Dialog {

    private OnEffectListener listener;
    private EditText input;

    /**
     * requestWindowFeature is called before setContentView, as Android requires. The listener is
     * stored last, which works because clicks can only arrive after construction.
     */
    public InputDialog(Context context, OnEffectListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        setContentView(R.layout.dialog_edit);

        input = findViewById(R.id.editText);

        // Set event click for cancel button
        findViewById(R.id.cancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onButtonClicked(R.id.cancel);
                    }
                });

        // Set event click for ok button
        findViewById(R.id.ok)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onButtonClicked(R.id.ok);
                            }
                        });

        this.listener = listener;

    }

    public void setInputText(String text) {
        input.setText(text);
    }

    /**
     * Returns the field's current text as a String; an empty field gives "".
     */
    public String getInputText () {
        return input.getText().toString();
    }


    /**
     * Calls the listener with R.id.cancel or R.id.ok before closing, so the caller can tell the
     * buttons apart by id.
     */
    private void onButtonClicked(int id) {
        listener.onEffectSelected(id);
        dismiss();
    }

}
