/*
 * One callback lets a single listener serve every button of a dialog.
 */
package com.valsania.voice.listener;

/**
 * Called by the dialogs with the id of the view that was clicked.
 */
public interface OnEffectListener {
    void onEffectSelected(int viewId);
}
