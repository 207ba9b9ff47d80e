/*
 * Receives the position of the effect row whose play button was tapped.
 */
package com.valsania.voice.listener;

public interface OnPlayListener {
    void onPlay(int position);
}
