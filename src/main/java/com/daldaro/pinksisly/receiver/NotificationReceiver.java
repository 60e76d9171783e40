package com.daldaro.pinksisly.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import com.daldaro.pinksisly.MainActivity;
import com.daldaro.pinksisly.push.PushMessage;
import com.daldaro.pinksisly.util.AppConfig;
import com.daldaro.pinksisly.util.AppUtils;
import com.daldaro.pinksisly.util.DrawerHelper;
import com.daldaro.pinksisly.util.PrefStore;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Handles a tap on a push notification ({@link AppConfig#NOTIFICATION_ACTION} with the push's
 * extras): keeps the tapped push as the app's current push, records when it was tapped and opens
 * the main screen on it.
 */
public class NotificationReceiver extends BroadcastReceiver {

    /** Time of the last notification tap, "yyyy-MM-dd HH:mm:ss". */
    public static final String PREF_NOTI_CLICK_TIME = "PREF_NOTI_CLICK_TIME";

    /**
     * A zero-padded pattern, so comparing two stored times as text gives the same order as
     * comparing them in time.
     */
    private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or any other action is ignored, so an unrelated broadcast never opens the
        // main screen or touches the stored push.
        if (intent == null || !AppConfig.NOTIFICATION_ACTION.equals(intent.getAction())) {
            return;
        }
        String pushKey = intent.getStringExtra(PushMessage.EXTRA_PUSH_KEY);
        // Without a push key the tap cannot be matched to a push, so nothing is stored, cancelled
        // or opened.
        if (pushKey == null || pushKey.isEmpty()) {
            AppUtils.log(AppUtils.LogLevel.ERROR, "notification tap without push_key");
            return;
        }

        // The stored push is the full one when the tap is for it (a local alim notification only
        // carries the push key); another push is taken from the tap's extras.
        PushMessage push = PushMessage.load(context);
        if (push == null || !pushKey.equals(push.pushKey)) {
            push = PushMessage.fromIntent(intent);
            push.save(context);
        }
        // Removes the tapped notification from the tray by the id it was posted under. For a push
        // built from the extras, that id is the one the extras carry.
        NotificationManagerCompat.from(context).cancel(push.notifyId);

        // Locale.KOREA only fixes the calendar and the digits. The time itself is the device's
        // wall clock in its default time zone.
        String clickTime = new SimpleDateFormat(TIME_PATTERN, Locale.KOREA).format(new Date());
        new PrefStore(context).putString(PREF_NOTI_CLICK_TIME, clickTime);
        AppUtils.log(AppUtils.LogLevel.INFO, "push tapped : " + push);

        // Read by MainActivity.onCreate / onNewIntent: "status" marks a push start, "direct_link"
        // starts the push flow and "noticlick" says it came from the notification.
        Intent main = new Intent(context, MainActivity.class);
        // NEW_TASK is needed because a receiver's context has no activity task of its own.
        // CLEAR_TOP with SINGLE_TOP hands the intent to a running MainActivity (onNewIntent)
        // instead of stacking a second one.
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        main.putExtra("status", true);
        // A missing or empty link is sent as "N", so the extra is never null or empty.
        main.putExtra("direct_link", push.directLink == null || push.directLink.isEmpty() ? "N" : push.directLink);
        // The same string that was just stored under PREF_NOTI_CLICK_TIME.
        main.putExtra("noticlick", clickTime);
        context.startActivity(main);
    }

    /**
     * Sends the push log (the bare key of the push the user opened) to the daily push stats page:
     * {@code prepare(key, ctx)} then {@code execute(url)}. A key is counted once a day: it is not
     * sent again on the day it was sent. On success the badge's push log is cleared when it is the
     * key sent. The result is true when the stats page took the log.
     */
    public static class DailyStatsTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Holds a single mark, "<push log>|<yyyy-MM-dd>", of the last successful send. Sending
         * another key replaces it, so the first key is no longer marked for that day.
         */
        private static final String PREF_DAILY_STATS_SENT = "PREF_DAILY_STATS_SENT";

        private String pushLog;
        private Context context;

        /**
         * Sends nothing until prepare (or setPushLog) has been called.
         */
        public DailyStatsTask() {
        }

        /** The push log to send and the context whose preferences hold the app's push state. */
        public void prepare(String pushLog, Context context) {
            this.pushLog = pushLog;
            // The application context is kept when there is one, so the background run does not
            // hold on to an activity.
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        /** Same as {@link #prepare(String, Context)}. */
        public void setPushLog(String pushLog, Context context) {
            prepare(pushLog, context);
        }

        @Override
        protected Boolean doInBackground(String... urls) {
            // Without prepare() or a URL nothing is sent and the result is false.
            if (context == null || pushLog == null || pushLog.isEmpty() || urls == null || urls.length == 0 || urls[0] == null) {
                AppUtils.log(AppUtils.LogLevel.ERROR, "daily stats : nothing prepared");
                return false;
            }
            PrefStore pref = new PrefStore(context);
            String today = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA).format(new Date());
            // E.g. key "k1" sent on the current day gives "k1|" followed by that day in
            // yyyy-MM-dd.
            String sentMark = pushLog + "|" + today;
            // The same key on the same day returns false without a request. So false means "not
            // sent", not only "refused".
            if (sentMark.equals(pref.getString(PREF_DAILY_STATS_SENT, ""))) {
                AppUtils.log(AppUtils.LogLevel.INFO, "daily stats : " + pushLog + " already sent today");
                return false;
            }

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("push_key", pushLog));
            params.add(new BasicNameValuePair("shop_id", AppConfig.shopId));
            params.add(new BasicNameValuePair("device_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)));
            params.add(new BasicNameValuePair("os", "android"));
            // Sent as "" when that preference was never written.
            params.add(new BasicNameValuePair("input_time", pref.getString("PREF__ONETIME__RKEY_INPUT_TIME", "")));
            params.add(new BasicNameValuePair("stats_date", today));

            // Any non-null answer counts as success. The body is not looked at.
            boolean ok = new DrawerHelper().request(urls[0], DrawerHelper.POST, params) != null;
            if (ok) {
                // The mark is written only after a success, so a failed send is tried again on the
                // same day.
                pref.putString(PREF_DAILY_STATS_SENT, sentMark);
                // A different key in the badge log is left alone for its own send.
                if (pushLog.equals(pref.getString("PREF_BADGE_PUSH_LOG", ""))) {
                    pref.putString("PREF_BADGE_PUSH_LOG", "");
                }
            }
            return ok;
        }

        @Override
        protected void onPostExecute(Boolean sent) {
            // Runs on the main thread after doInBackground, with its result.
            AppUtils.log(AppUtils.LogLevel.INFO, "daily stats " + pushLog + " sent : " + sent);
        }
    }
}
