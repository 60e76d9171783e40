package com.daldaro.pinksisly.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Registers a saved file (e.g. a downloaded image) with the system media scanner, so it shows up
 * in the gallery. One instance for the app: MediaScanner.getInstance(ctx).scan(path).
 */
public class MediaScanner implements MediaScannerConnection.OnScanCompletedListener {

    private static MediaScanner instance;

    private final Context context;

    private MediaScanner(Context context) {
        this.context = context;
    }

    public static synchronized MediaScanner getInstance(Context context) {
        if (instance == null) {
            // The singleton lives for the whole process, so it holds the application context
            // rather than an activity. The given context is used only when getApplicationContext()
            // returns null.
            Context app = context.getApplicationContext();
            instance = new MediaScanner(app != null ? app : context);
        }
        return instance;
    }

    /** Asks the media scanner to scan the file at path; a null or empty path is ignored. */
    public void scan(String path) {
        if (path == null || path.length() == 0) {
            return;
        }
        AppUtils.log(AppUtils.LogLevel.INFO, "MediaScanner scan : " + path);
        // The scan runs asynchronously and this call returns at once. The singleton is the
        // listener, so every completed scan ends up in onScanCompleted, which only logs it.
        MediaScannerConnection.scanFile(context, new String[] { path }, null, this);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        AppUtils.log(AppUtils.LogLevel.INFO, "MediaScanner scanned : " + path + " -> " + uri);
    }
}
