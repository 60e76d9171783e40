package com.daldaro.pinksisly.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.daldaro.pinksisly.R;
import com.daldaro.pinksisly.push.PushMessage;
import com.daldaro.pinksisly.receiver.NotificationReceiver;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Helpers of the app: logging, strings, the app's common dialogs, toasts, sharing, the member
 * barcode, network state, device and push keys, time stamps, locale, scripts in web views.
 */
public class AppUtils {

    /** Level of a log line. */
    public enum LogLevel {
        DEBUG, INFO, ERROR
    }

    private static final String TAG = "pinksisly";

    /** Time stamps stored in the preferences and sent to the statistics: "yyyy-MM-dd HH:mm:ss". */
    public static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /** Hours a one-time key (the push a visit came from) stays valid after it was stored. */
    public static final int RKEY_VALID_HOURS = 24;

    private static final String PREF_DEVICE_ID = "PREF_DEVICE_ID";
    public static final String PREF_PUSH_TOKEN = "PREF_PUSH_TOKEN";
    private static final String PREF_INSTALL_REFERRER = "PREF_INSTALL_REFERRER";
    private static final String PREF_ONETIME_RKEY_VALUE = "PREF_ONETIME_RKEY_VALUE";
    private static final String PREF_ONETIME_RKEY_INPUT_TIME = "PREF__ONETIME__RKEY_INPUT_TIME";
    private static final String PREF_SAVED_LOCALE = "PREF_SAVED_LOCALE";

    private static Context appContext;
    /** DEBUG lines are written only for a debuggable build (known after init). */
    private static boolean debugLogging = true;

    /** The common dialogs made here, newest last (see dismissAlertDialog). */
    private static final List<WeakReference<Dialog>> dialogs = new ArrayList<WeakReference<Dialog>>();

    private AppUtils() {
    }

    // ------------------------------------------------------------------------------------ log

    /**
     * Keeps the application context for the helpers that are called without one, and turns
     * DEBUG lines off in a release (non-debuggable) build.
     */
    public static void init(Context context) {
        // Without a context nothing is kept, appContext stays unset and DEBUG lines stay on.
        if (context == null) {
            return;
        }
        // Only the application context is kept in the static field, so no activity is held for the
        // life of the process.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        ApplicationInfo info = appContext.getApplicationInfo();
        // With no ApplicationInfo, DEBUG logging stays on.
        debugLogging = info == null || (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void log(LogLevel level, String message) {
        logWithTag(level, TAG, message);
    }

    public static void logWithTag(LogLevel level, String tag, String message) {
        // A null message is still written as "null", and a null level is treated as DEBUG, so it
        // is dropped in a release build.
        String text = message == null ? "null" : message;
        if (level == null) {
            level = LogLevel.DEBUG;
        }
        switch (level) {
            case ERROR:
                Log.e(tag, text);
                break;
            case INFO:
                Log.i(tag, text);
                break;
            case DEBUG:
            default:
                if (debugLogging) {
                    Log.d(tag, text);
                }
                break;
        }
    }

    // ------------------------------------------------------------------------------ resources

    /** The string resource resId of context (of the app when context is null). */
    public static String getString(Context context, int resId) {
        // With a null context this needs init to have run first.
        Context c = context != null ? context : appContext;
        return c.getResources().getString(resId);
    }

    // -------------------------------------------------------------------------------- dialogs

    /**
     * The app's alert: message and an OK button (view id R.id.commonAlertDialog_okLayout). A tap
     * on OK is passed to listener with the OK view; the listener closes the dialog (e.g. with
     * {@link #dismissAlertDialog()}). The dialog is not shown yet.
     */
    public static Dialog createAlertDialog(Context context, String message, View.OnClickListener listener, boolean cancelable) {
        Dialog dialog = newDialog(context, R.layout.dialog_core_alert, cancelable);
        ((TextView) dialog.findViewById(R.id.dlg_core_alert_message)).setText(message);
        dialog.findViewById(R.id.commonAlertDialog_okLayout).setOnClickListener(forward(dialog, listener));
        return dialog;
    }

    /**
     * The app's confirm: message with OK (R.id.commonConfirmDialog_okLayout) and cancel
     * (R.id.commonConfirmDialog_cancelLayout). A tap on either is passed to listener with that
     * view; the listener answers and closes the dialog. The dialog is not shown yet.
     */
    public static Dialog createConfirmDialog(Context context, String message, View.OnClickListener listener, boolean cancelable) {
        Dialog dialog = newDialog(context, R.layout.dialog_core_confirm, cancelable);
        ((TextView) dialog.findViewById(R.id.dlg_core_confirm_message)).setText(message);
        View.OnClickListener forward = forward(dialog, listener);
        dialog.findViewById(R.id.commonConfirmDialog_okLayout).setOnClickListener(forward);
        dialog.findViewById(R.id.commonConfirmDialog_cancelLayout).setOnClickListener(forward);
        return dialog;
    }

    /**
     * The language choice: Korean, Japanese, English and Chinese rows
     * (R.id.commonLanguageDialog_koreaLayout / japanLayout / englishLayout / chinaLayout with the
     * check boxes koreaCheck / japanCheck / usaCheck / chinaCheck), close (closeTv) and apply
     * (applyTv). The saved language (PREF_SAVED_LOCALE, else Korean) starts checked; a tap on a
     * row moves the check there. Every tap is then passed to listener with the tapped view.
     */
    public static Dialog createLanguageDialog(Context context, final View.OnClickListener listener) {
        final Dialog dialog = newDialog(context, R.layout.dialog_core_language, true);
        final int[] layouts = {R.id.commonLanguageDialog_koreaLayout, R.id.commonLanguageDialog_japanLayout,
                R.id.commonLanguageDialog_englishLayout, R.id.commonLanguageDialog_chinaLayout};
        final int[] checks = {R.id.commonLanguageDialog_koreaCheck, R.id.commonLanguageDialog_japanCheck,
                R.id.commonLanguageDialog_usaCheck, R.id.commonLanguageDialog_chinaCheck};
        final String[] codes = {"kr", "jp", "en", "cn"};

        // A stored code not in codes leaves Korean (index 0) checked.
        String saved = new PrefStore(context).getString(PREF_SAVED_LOCALE, "kr");
        int savedIndex = 0;
        // layouts, checks and codes are parallel arrays: index i is the same language in all
        // three, so their orders must match.
        for (int i = 0; i < codes.length; i++) {
            if (codes[i].equals(saved)) {
                savedIndex = i;
            }
        }
        markLanguage(dialog, checks, savedIndex);

        View.OnClickListener onTap = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                // A tap on a row or on its check box marks that language; close and apply match no
                // index and leave the check where it is.
                for (int i = 0; i < codes.length; i++) {
                    if (id == layouts[i] || id == checks[i]) {
                        markLanguage(dialog, checks, i);
                    }
                }
                // The listener runs after the check has moved, so it can read the new choice from
                // the check boxes.
                if (listener != null) {
                    listener.onClick(view);
                }
            }
        };
        for (int i = 0; i < codes.length; i++) {
            dialog.findViewById(layouts[i]).setOnClickListener(onTap);
            dialog.findViewById(checks[i]).setOnClickListener(onTap);
        }
        dialog.findViewById(R.id.commonLanguageDialog_closeTv).setOnClickListener(onTap);
        dialog.findViewById(R.id.commonLanguageDialog_applyTv).setOnClickListener(onTap);
        return dialog;
    }

    private static void markLanguage(Dialog dialog, int[] checks, int index) {
        for (int i = 0; i < checks.length; i++) {
            ((CheckBox) dialog.findViewById(checks[i])).setChecked(i == index);
        }
    }

    /** Closes the newest dialog made by the create*Dialog helpers that is still showing. */
    public static void dismissAlertDialog() {
        synchronized (dialogs) {
            // The list is newest last, so scanning from the end finds the newest showing dialog.
            // Collected entries are dropped on the way; dialogs not showing are kept.
            for (int i = dialogs.size() - 1; i >= 0; i--) {
                Dialog dialog = dialogs.get(i).get();
                if (dialog == null) {
                    dialogs.remove(i);
                } else if (dialog.isShowing()) {
                    // The entry is removed before dismiss, so a dismiss that throws does not leave
                    // it listed.
                    dialogs.remove(i);
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        log(LogLevel.ERROR, "dismissAlertDialog: " + e);
                    }
                    // Only one dialog is closed per call.
                    return;
                }
            }
        }
    }

    private static Dialog newDialog(Context context, int layoutId, boolean cancelable) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        dialog.setContentView(view);
        dialog.setCancelable(cancelable);
        // A touch outside never closes the dialog; only the back key follows cancelable.
        dialog.setCanceledOnTouchOutside(false);
        // Weak references keep this list from holding dialogs, and the contexts they were made
        // with, after they are gone.
        synchronized (dialogs) {
            // forget the closed and collected ones
            for (int i = dialogs.size() - 1; i >= 0; i--) {
                if (dialogs.get(i).get() == null) {
                    dialogs.remove(i);
                }
            }
            dialogs.add(new WeakReference<Dialog>(dialog));
        }
        return dialog;
    }

    private static View.OnClickListener forward(final Dialog dialog, final View.OnClickListener listener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener, a tap only closes the dialog.
                if (listener != null) {
                    listener.onClick(view);
                } else {
                    dialog.dismiss();
                }
            }
        };
    }

    // ------------------------------------------------------------------------- toast / share

    public static void showToast(Context context, String message) {
        Context c = context != null ? context : appContext;
        Toast.makeText(c, message, Toast.LENGTH_LONG).show();
    }

    /** Offers text (e.g. the current page's address) to the apps that can send it. */
    public static void share(Context context, String text, String chooserTitle) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(send, chooserTitle);
        // Starting an activity from a non-activity context needs a new task.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    // -------------------------------------------------------------------------------- barcode

    /**
     * The barcode of contents (e.g. CODE_128 of the member id) as a width x height black on white
     * bitmap. Empty contents or characters the format cannot encode throw WriterException.
     */
    public static Bitmap encodeBarcode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        if (contents == null || contents.isEmpty()) {
            throw new WriterException("no contents to encode");
        }
        BitMatrix matrix;
        try {
            matrix = new MultiFormatWriter().encode(contents, format, width, height);
        } catch (IllegalArgumentException e) {
            throw new WriterException(e.getMessage());
        }
        // The matrix size is used instead of width and height, because the writer may return a
        // matrix of another size than the one asked for.
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        // One int per pixel, e.g. 600 x 200 = 120,000 ints (480 KB) before the bitmap is made.
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    // -------------------------------------------------------------------------------- network

    /** True when the device has a connected network. */
    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // ----------------------------------------------------------------------------- device keys

    /**
     * The device's id: Android's ANDROID_ID, or (when the device has none) a random id made once
     * and kept in the preferences.
     */
    public static String getDeviceId(Context context) {
        String id = null;
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            log(LogLevel.ERROR, "ANDROID_ID: " + e);
        }
        // An empty ANDROID_ID is treated as none.
        if (id != null && !id.isEmpty()) {
            return id;
        }
        PrefStore store = new PrefStore(context);
        id = store.getString(PREF_DEVICE_ID, null);
        if (id == null || id.isEmpty()) {
            // 32 hex characters, made only when none is stored, so the id stays the same while the
            // preferences are kept.
            id = UUID.randomUUID().toString().replace("-", "");
            store.putString(PREF_DEVICE_ID, id);
        }
        return id;
    }

    /**
     * The device's uuid for the statistics: a name-based UUID of the device id, so the device id
     * itself is not sent and the value stays the same on this device.
     */
    public static String getEncryptedUuid(Context context) {
        try {
            // nameUUIDFromBytes is deterministic: the same device id always gives the same UUID.
            return UUID.nameUUIDFromBytes(getDeviceId(context).getBytes("UTF-8")).toString();
        } catch (UnsupportedEncodingException e) {
            return UUID.nameUUIDFromBytes(getDeviceId(context).getBytes()).toString();
        }
    }

    /** The device key sent with the search statistics: the same value as getEncryptedUuid. */
    public static String getDeviceKey(Context context) {
        return getEncryptedUuid(context);
    }

    /** The device's push token (PREF_PUSH_TOKEN, stored by GCMIntentService); "" when none. */
    public static String getPushKey(Context context) {
        return new PrefStore(context).getString(PREF_PUSH_TOKEN, "");
    }

    /**
     * The one-time key: the push a visit came from (PREF_ONETIME_RKEY_VALUE), while it is valid,
     * i.e. less than {@link #RKEY_VALID_HOURS} hours after it was stored
     * (PREF__ONETIME__RKEY_INPUT_TIME). An expired key is removed. null when there is none.
     *
     * @throws ParseException when the stored time is not "yyyy-MM-dd HH:mm:ss"
     */
    public static String getRkey(Context context) throws ParseException {
        PrefStore store = new PrefStore(context);
        String rkey = store.getString(PREF_ONETIME_RKEY_VALUE, null);
        if (rkey == null || rkey.isEmpty()) {
            return null;
        }
        String inputTime = store.getString(PREF_ONETIME_RKEY_INPUT_TIME, null);
        if (inputTime == null || inputTime.isEmpty()) {
            return null;
        }
        // The stamp is read in the device's default time zone, the same zone formatNow writes it
        // in.
        Date stored = new SimpleDateFormat(TIME_PATTERN, Locale.KOREA).parse(inputTime);
        long age = System.currentTimeMillis() - stored.getTime();
        // 24 x 60 x 60 x 1000 = 86,400,000 ms; the long factors keep the product from overflowing
        // int for larger hour counts. A key exactly 24 hours old is still valid, and a stored time
        // in the future gives a negative age, which counts as valid.
        if (age > RKEY_VALID_HOURS * 60L * 60L * 1000L) {
            // Both values are cleared together, so later calls stop at the first check.
            store.putString(PREF_ONETIME_RKEY_VALUE, null);
            store.putString(PREF_ONETIME_RKEY_INPUT_TIME, null);
            return null;
        }
        return rkey;
    }

    /**
     * The member's key for the shop's order and push data: the valid one-time key (see getRkey),
     * "" when there is none.
     *
     * @throws ParseException when the stored time is not "yyyy-MM-dd HH:mm:ss"
     */
    public static String getMemberKey(Context context) throws ParseException {
        // A ParseException from getRkey is passed on, not turned into "".
        String rkey = getRkey(context);
        return rkey == null ? "" : rkey;
    }

    /** The last push the app received (see PushMessage.save), or null. */
    public static PushMessage getPushMessage(Context context) {
        return PushMessage.load(context);
    }

    /** True when the device's SIM card is ready (a phone number can be verified). */
    public static boolean isUsimAvailable(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager != null && manager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /** The install referrer the app was installed with (PREF_INSTALL_REFERRER), or null. */
    public static String getInstallReferrer(Context context) {
        String referrer = new PrefStore(context).getString(PREF_INSTALL_REFERRER, null);
        // An empty stored referrer is reported as null, like a missing one.
        return referrer == null || referrer.isEmpty() ? null : referrer;
    }

    // ----------------------------------------------------------------------------------- time

    /** Now, formatted with pattern. */
    public static String formatNow(String pattern) {
        return new SimpleDateFormat(pattern, Locale.KOREA).format(new Date());
    }

    /**
     * Now as a time stamp ("yyyy-MM-dd HH:mm:ss") for the visit log.
     *
     * @throws ParseException as getNotificationTime (same stamp form)
     */
    public static String getNowTime(Context context) throws ParseException {
        return formatNow(TIME_PATTERN);
    }

    /**
     * When the last push notification was tapped ("yyyy-MM-dd HH:mm:ss", stored by
     * NotificationReceiver); now when no tap is stored.
     *
     * @throws ParseException when the stored time is not in that form
     */
    public static String getNotificationTime(Context context) throws ParseException {
        String stored = new PrefStore(context).getString(NotificationReceiver.PREF_NOTI_CLICK_TIME, null);
        if (stored == null || stored.isEmpty()) {
            return getNowTime(context);
        }
        SimpleDateFormat format = new SimpleDateFormat(TIME_PATTERN, Locale.KOREA);
        // Parsing and formatting again returns the stored stamp in the "yyyy-MM-dd HH:mm:ss" form;
        // parse reads from the start and does not need the whole text to match.
        return format.format(format.parse(stored));
    }

    // --------------------------------------------------------------------------------- locale

    /**
     * Applies the language code ("kr", "jp", "en", "cn") to the resources of context, so its
     * strings follow it from now on; the language is stored (PREF_SAVED_LOCALE) by the caller
     * when the user applies it.
     */
    @SuppressWarnings("deprecation")
    public static void saveLocale(Context context, String code) {
        if (context == null || code == null || code.isEmpty()) {
            return;
        }
        Locale locale = new Locale(code);
        // A copy is changed, not the resources' own configuration object, and then applied through
        // updateConfiguration.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    // ---------------------------------------------------------------------------------- misc

    /** The keys of map ordered by their value (smallest first); null values go last. */
    public static List<String> sortedKeys(final Map<String, Integer> map) {
        List<String> keys = new ArrayList<String>(map.keySet());
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                Integer va = map.get(a);
                Integer vb = map.get(b);
                if (va == null) {
                    // Keys with equal or null values are ordered by key, so the result does not
                    // depend on the map's iteration order.
                    return vb == null ? a.compareTo(b) : 1;
                }
                if (vb == null) {
                    return -1;
                }
                int c = va.compareTo(vb);
                return c != 0 ? c : a.compareTo(b);
            }
        });
        return keys;
    }

    /** The image file at path turned by degrees (clockwise); null when it cannot be decoded. */
    public static Bitmap loadRotatedBitmap(String path, int degrees) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // 0, 360, -360 and other multiples of 360 return the decoded bitmap as it is; a negative
        // angle such as -90 turns it counterclockwise.
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap can return the source bitmap itself; it is recycled only when a new one was
        // made.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /**
     * Runs script in webView; the result goes to callback (may be null). A "javascript:" prefix is
     * taken off for evaluateJavascript (KitKat and later); older devices load it as a
     * javascript: address and give no result.
     */
    public static void evaluateScript(WebView webView, String script, ValueCallback<String> callback) {
        if (webView == null || script == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // evaluateJavascript takes the script itself, not a javascript: address.
            String code = script.startsWith("javascript:") ? script.substring("javascript:".length()) : script;
            webView.evaluateJavascript(code, callback);
        } else {
            // On this path the callback is never called.
            webView.loadUrl(script.startsWith("javascript:") ? script : "javascript:" + script);
        }
    }
}
