/*
 * Stand-in for the prebuilt native library "example" (the voice engine on FMOD, and LAME), built
 * for this machine by build/prepare.sh.
 * SimpleLame encodes MP3 for real through Debian's libmp3lame.
 * ResultActivity: FMOD's effect rendering and the loudspeaker are a renderer and a device and are
 * not rebuilt, so no effect is applied and nothing is heard. main runs on the Java thread
 * "Voice Changer Process" until setStateDestroy and carries out the previews and saves that the UI
 * thread asks for; a save writes the output file from the input recording as it is, and
 * cancelDecoding stops it and leaves no output. Each finished preview or save, and a save that
 * could not read its input, is reported through ResultActivity.updateScreen(effect, ok).
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <lame/lame.h>

static lame_t lame;

JNIEXPORT void JNICALL Java_com_fennero_voicechanger_SimpleLame_init(JNIEnv *env, jclass cls,
        jint inSamplerate, jint outChannel, jint outSamplerate, jint outBitrate, jint quality) {
    if (lame)
        lame_close(lame);
    lame = lame_init();
    lame_set_in_samplerate(lame, inSamplerate);
    lame_set_num_channels(lame, outChannel);
    lame_set_out_samplerate(lame, outSamplerate);
    lame_set_brate(lame, outBitrate);
    lame_set_quality(lame, quality);
    lame_init_params(lame);
}

JNIEXPORT jint JNICALL Java_com_fennero_voicechanger_SimpleLame_encode(JNIEnv *env, jclass cls,
        jshortArray bufferLeft, jshortArray bufferRight, jint samples, jbyteArray mp3buf) {
    jshort *left = (*env)->GetShortArrayElements(env, bufferLeft, NULL);
    jshort *right = (*env)->GetShortArrayElements(env, bufferRight, NULL);
    jbyte *out = (*env)->GetByteArrayElements(env, mp3buf, NULL);
    int n = lame_encode_buffer(lame, left, right, samples, (unsigned char *) out,
                               (*env)->GetArrayLength(env, mp3buf));
    (*env)->ReleaseByteArrayElements(env, mp3buf, out, 0);
    (*env)->ReleaseShortArrayElements(env, bufferRight, right, JNI_ABORT);
    (*env)->ReleaseShortArrayElements(env, bufferLeft, left, JNI_ABORT);
    return n;
}

JNIEXPORT jint JNICALL Java_com_fennero_voicechanger_SimpleLame_flush(JNIEnv *env, jclass cls, jbyteArray mp3buf) {
    jbyte *out = (*env)->GetByteArrayElements(env, mp3buf, NULL);
    int n = lame_encode_flush(lame, (unsigned char *) out, (*env)->GetArrayLength(env, mp3buf));
    (*env)->ReleaseByteArrayElements(env, mp3buf, out, 0);
    return n;
}

JNIEXPORT void JNICALL Java_com_fennero_voicechanger_SimpleLame_close(JNIEnv *env, jclass cls) {
    lame_close(lame);
    lame = NULL;
}

enum { NONE, PLAY, SAVE };
enum { CREATED, STARTED, STOPPED, DESTROYED };

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t wake = PTHREAD_COND_INITIALIZER;
static int state = CREATED, command = NONE, effect;
static volatile int cancelled;

static void set(int newState, int newCommand, int newEffect) {
    pthread_mutex_lock(&lock);
    if (newState >= 0)
        state = newState;
    if (newCommand != NONE) {
        command = newCommand;
        effect = newEffect;
        cancelled = 0;
    }
    pthread_cond_signal(&wake);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_fennero_voicechanger_ResultActivity_setStateCreate(JNIEnv *env, jobject thiz) {
    set(CREATED, NONE, 0);
}

JNIEXPORT void JNICALL Java_com_fennero_voicechanger_ResultActivity_setStateStart(JNIEnv *env, jobject thiz) {
    set(STARTED, NONE, 0);
}

JNIEXPORT void JNICALL Java_com_fennero_voicechanger_ResultActivity_setStateStop(JNIEnv *env, jobject thiz) {
    set(STOPPED, NONE, 0);
}

JNIEXPORT void JNICALL Java_com_fennero_voicechanger_ResultActivity_setStateDestroy(JNIEnv *env, jobject thiz) {
    set(DESTROYED, NONE, 0);
}

JNIEXPORT void JNICALL Java_com_fennero_voicechanger_ResultActivity_playAudio(JNIEnv *env, jobject thiz, jint e) {
    set(-1, PLAY, e);
}

JNIEXPORT void JNICALL Java_com_fennero_voicechanger_ResultActivity_saveAudio(JNIEnv *env, jobject thiz, jint e) {
    set(-1, SAVE, e);
}

JNIEXPORT void JNICALL Java_com_fennero_voicechanger_ResultActivity_cancelDecoding(JNIEnv *env, jobject thiz) {
    cancelled = 1;
}

/* 1 when saved, 0 when the input or output could not be opened, -1 when cancelled. */
static int save(const char *input, const char *output) {
    char buf[4096];
    size_t n;
    FILE *in = fopen(input, "rb");
    if (!in)
        return 0;
    FILE *out = fopen(output, "wb");
    if (!out) {
        fclose(in);
        return 0;
    }
    while (!cancelled && (n = fread(buf, 1, sizeof buf, in)) > 0)
        fwrite(buf, 1, n, out);
    fclose(in);
    if (fclose(out) != 0 || cancelled) {
        remove(output);
        return cancelled ? -1 : 0;
    }
    return 1;
}

/* The loudspeaker is not rebuilt: a preview only reads that the input is there. */
static int preview(const char *input) {
    FILE *in = fopen(input, "rb");
    if (!in)
        return 0;
    fclose(in);
    return 1;
}

JNIEXPORT void JNICALL Java_com_fennero_voicechanger_ResultActivity_main(JNIEnv *env, jobject thiz,
        jstring inputPath, jstring outputPath) {
    const char *input = (*env)->GetStringUTFChars(env, inputPath, NULL);
    const char *output = (*env)->GetStringUTFChars(env, outputPath, NULL);
    jmethodID updateScreen = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), "updateScreen", "(II)V");
    pthread_mutex_lock(&lock);
    while (state != DESTROYED) {
        if (command == NONE) {
            pthread_cond_wait(&wake, &lock);
            continue;
        }
        int todo = command, chosen = effect;
        command = NONE;
        pthread_mutex_unlock(&lock);
        int ok = todo == SAVE ? save(input, output) : preview(input);
        if (ok >= 0)
            (*env)->CallVoidMethod(env, thiz, updateScreen, chosen, ok);
        pthread_mutex_lock(&lock);
    }
    /* Ready for the next engine, whose main may start before or after its setStateCreate. */
    state = CREATED;
    command = NONE;
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, outputPath, output);
    (*env)->ReleaseStringUTFChars(env, inputPath, input);
}
