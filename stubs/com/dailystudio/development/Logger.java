// Stand-in for the dailystudio helper library com.dailystudio, which no registry serves: debug logging.
package com.dailystudio.development;

import android.util.Log;

import java.util.Locale;

public final class Logger {

    private static final String TAG = "PhotoPop";

    private Logger() {
    }

    /** Logs {@code String.format(format, args)} at debug level. */
    public static void debug(String format, Object... args) {
        Log.d(TAG, String.format(Locale.US, format, args));
    }
}
