/*
 * Shared, changeable names of the audio folder and of the audio files used to build paths.
 */
package com;

public class AudioConstants {
    public static String voiceDir = "voice";
    public static String tempDir = "temp";
    public static String saveMp3Name = "save.mp3";
    public static String saveWavName = "save_.wav";
    public static String tempRecordName = "rectemp.mp3";
}
