/*
 * Plain holder; SaveAdapter reads its public fields for each row.
 */
package com.valsania.voice.model;

/**
 * One saved recording: its file name and absolute path.
 */
public class VoiceItem {
    public String name;
    public String path;
}
