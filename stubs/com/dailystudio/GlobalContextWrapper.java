// Stand-in for the dailystudio helper library com.dailystudio, which no registry serves: the app-wide context.
package com.dailystudio;

import android.content.Context;

/** Holds the application context that PhotoPopApplication binds at start, for code that has none at hand. */
public final class GlobalContextWrapper {

    private static Context context;

    private GlobalContextWrapper() {
    }

    public static void bindContext(Context context) {
        GlobalContextWrapper.context = context;
    }

    /** The bound context, or null before PhotoPopApplication.onCreate. */
    public static Context getContext() {
        return context;
    }
}
