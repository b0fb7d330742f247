// Stand-in for the photomovie library's MLog (working replacement): logs through android.util.Log.
package com.hw.photomovie.util;

import android.util.Log;

public final class MLog {

    private MLog() {
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
