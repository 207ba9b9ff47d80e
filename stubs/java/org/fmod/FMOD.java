/*
 * Stand-in for FMOD's Java side, a prebuilt outside library: the engine stand-in in
 * stubs/native/example.c needs nothing from it.
 */
package org.fmod;

import android.content.Context;

public class FMOD {
    /**
     * An empty body in this stub, whereas FMOD's own init prepares its Android side before the
     * engine starts.
     */
    public static void init(Context context) {
    }

    public static void close() {
    }
}
