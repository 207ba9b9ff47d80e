/*
 * Receives the position of the effect row whose save button was tapped.
 */
package com.valsania.voice.listener;

public interface OnSaveListener {
    void onSave(int position);
}
