package com.daldaro.pinksisly.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the shop's splash image (shopimages/<shop id>/powerapp_intro_android.png on the shop
 * server), shows it in the splash view, then tells the activity's handler how to go on:
 * <ul>
 * <li>normal start: message 0 (finish the splash, show the main screen) then message 1 (log the
 *     visit and load the login / main page). A missing image does not stop the start.</li>
 * <li>responseCode "403" (the shop's app service is refused): the app does not start; message 9999
 *     when the splash image was shown, 8888 when it could not be loaded. Both send the user to the
 *     shop's mobile web site.</li>
 * </ul>
 * The result of the task is true when the image was loaded.
 */
public class ImageLoadTask extends AsyncTask<Void, Void, Boolean> {

    public static final String SPLASH_FILE = "powerapp_intro_android.png";

    public static final int MSG_SHOW_MAIN = 0;
    public static final int MSG_LOAD_START_PAGE = 1;
    public static final int MSG_REFUSED_WITH_SPLASH = 9999;
    public static final int MSG_REFUSED_NO_SPLASH = 8888;

    private static final int TIMEOUT_MS = 10000;

    private final Activity activity;
    private final ImageView imageView;
    private final Handler handler;
    private final String responseCode;
    private Bitmap bitmap;

    public ImageLoadTask(Activity activity, ImageView imageView, Handler handler, String responseCode) {
        this.activity = activity;
        this.imageView = imageView;
        this.handler = handler;
        this.responseCode = responseCode;
    }

    /** The splash address: <base url>/shopimages/<shop id>/powerapp_intro_android.png */
    public static String splashUrl() {
        // join makes exactly one '/' between the base url and the path, whether or not the base
        // ends with a slash.
        return DrawerHelper.join(AppConfig.baseUrl, "shopimages/" + AppConfig.shopId + "/" + SPLASH_FILE);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        String url = splashUrl();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoInput(true);
            int status = connection.getResponseCode();
            // Only 200 counts; any other status gives no image.
            if (status != HttpURLConnection.HTTP_OK) {
                AppUtils.log(AppUtils.LogLevel.ERROR, "ImageLoadTask " + url + " -> " + status);
                return false;
            }
            InputStream in = connection.getInputStream();
            try {
                byte[] data = DrawerHelper.readBytes(in);
                // decodeByteArray gives null for bytes it cannot decode, which counts as not
                // loaded.
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            AppUtils.log(AppUtils.LogLevel.ERROR, "ImageLoadTask failed: " + url + " : " + e);
            // Reset so an exception never leaves a bitmap behind that would count as loaded.
            bitmap = null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return bitmap != null;
    }

    @Override
    protected void onPostExecute(Boolean loaded) {
        boolean shown = false;
        // Nothing is set on a finishing activity, and then the image counts as not shown.
        if (loaded != null && loaded && bitmap != null && imageView != null && !activity.isFinishing()) {
            imageView.setImageBitmap(bitmap);
            shown = true;
        }

        // Without a handler the task only shows the image.
        if (handler == null) {
            return;
        }
        // The refusal comes only from the responseCode passed in; the download result only chooses
        // between 9999 and 8888.
        if ("403".equals(responseCode)) {
            handler.sendEmptyMessage(shown ? MSG_REFUSED_WITH_SPLASH : MSG_REFUSED_NO_SPLASH);
        } else {
            // Sent in this order to the same handler, so message 0 is handled before message 1; a
            // failed image still sends both.
            handler.sendEmptyMessage(MSG_SHOW_MAIN);
            handler.sendEmptyMessage(MSG_LOAD_START_PAGE);
        }
    }
}
