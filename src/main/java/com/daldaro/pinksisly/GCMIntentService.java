package com.daldaro.pinksisly;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.daldaro.pinksisly.push.PushMessage;
import com.daldaro.pinksisly.receiver.NotificationReceiver;
import com.daldaro.pinksisly.util.AppConfig;
import com.daldaro.pinksisly.util.AppUtils;
import com.daldaro.pinksisly.util.PrefStore;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Receives the shop's push messages and shows them as notifications. A push arrives as an intent
 * whose extras are those of {@link PushMessage} (push_key, title, message, url, ...); the
 * notification honours the user's LED / vibration / sound / screen-on settings and quiet hours,
 * and tapping it goes through {@link NotificationReceiver}. An intent with
 * {@link #EXTRA_REGISTRATION_ID} instead hands in the device's push token.
 */
public class GCMIntentService extends IntentService {

    /** Broadcast that makes the main screen refresh its push badge. */
    public static final String ACTION_PUSH_BADGE = "com.daldaro.pinksisly.pushbadge";

    private static final int LED_COLOR = Color.parseColor("#FF4500");
    /**
     * Android patterns begin with a pause: wait 100 ms, then vibrate 1000 ms. The builder and the
     * channel share it so both behave the same.
     */
    private static final long[] VIBRATE_PATTERN = new long[]{100, 1000};
    /**
     * Used for both connect and read, so one picture fetch can take about 20 s before giving up.
     */
    private static final int IMAGE_TIMEOUT_MS = 10000;
    /** Extra of the intent by which the push host hands the app its registration id (the push token). */
    public static final String EXTRA_REGISTRATION_ID = "registration_id";

    public GCMIntentService() {
        super("GCMIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A token intent only stores the token and never shows a notification.
        if (intent != null && intent.getStringExtra(EXTRA_REGISTRATION_ID) != null) {
            new PrefStore(this).putString(AppUtils.PREF_PUSH_TOKEN, intent.getStringExtra(EXTRA_REGISTRATION_ID));
            return;
        }
        PushMessage push = PushMessage.fromIntent(intent);
        // A push that cannot be read is logged and dropped, so showNotification never gets a null
        // push.
        if (push == null) {
            AppUtils.log(AppUtils.LogLevel.ERROR, "push without push_key ignored");
            return;
        }
        // Pushes from an intent always ask for an alert; quiet hours and the system switch can
        // still suppress it.
        showNotification(this, push, true);
    }

    /**
     * The notification options the user chose in the alim settings. applyOptions puts them on a
     * notification builder.
     */
    public static class NotificationOptions {
        public boolean ledEnabled = true;
        public boolean vibrationEnabled = true;
        public boolean soundEnabled = true;
        public boolean screenOn = true;

        public NotificationOptions() {
        }

        /** The options stored in the app's preferences (PREF_LED_VALUE, ...; all on by default). */
        public static NotificationOptions fromPreferences(Context context) {
            PrefStore pref = new PrefStore(context);
            NotificationOptions options = new NotificationOptions();
            options.ledEnabled = pref.getBoolean("PREF_LED_VALUE", true);
            options.vibrationEnabled = pref.getBoolean("PREF_VIBRATION_VALUE", true);
            options.soundEnabled = pref.getBoolean("PREF_SOUND_VALUE", true);
            options.screenOn = pref.getBoolean("PREF_SCREEN_VALUE", true);
            return options;
        }

        /**
         * Sets the LED, vibration and sound of {@code builder} from these options and, when the
         * screen-on option is set and the screen is off, wakes the screen for 3 seconds.
         * Returns the same builder.
         */
        public NotificationCompat.Builder applyOptions(Context context, NotificationCompat.Builder builder) {
            // On Android 8+ the channel's LED, vibration and sound take effect instead of these.
            // These matter on older versions.
            if (ledEnabled) {
                // Blinks 2000 ms on, 5000 ms off.
                builder.setLights(LED_COLOR, 2000, 5000);
            }
            if (vibrationEnabled) {
                builder.setVibrate(VIBRATE_PATTERN);
            } else {
                builder.setVibrate(null);
            }
            if (soundEnabled) {
                builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            } else {
                builder.setSound(null);
            }
            // Fully silent only when all three are off. Any one left on keeps the alert.
            if (!ledEnabled && !vibrationEnabled && !soundEnabled) {
                builder.setSilent(true);
            }
            if (screenOn) {
                // The screen wakes as a side effect of building the notification, before it is
                // posted.
                wakeScreen(context);
            }
            return builder;
        }

        /**
         * Channel id for these options: a channel's LED / vibration / sound are fixed when it is
         * created (Android 8+), so each combination of options has its own channel.
         */
        String channelId(Context context) {
            // Example: LED on, vibration off, sound on gives "<app_name>_push_LvS". At most eight
            // ids. app_name is a string resource, so a different app_name value yields a new set
            // of channels.
            return context.getString(R.string.app_name) + "_push_"
                    + (ledEnabled ? "L" : "l") + (vibrationEnabled ? "V" : "v") + (soundEnabled ? "S" : "s");
        }
    }

    private static void wakeScreen(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Nothing to do when the screen is already on or there is no power service.
        if (powerManager == null || powerManager.isInteractive()) {
            return;
        }
        @SuppressWarnings("deprecation")
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
                PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "powerapp:pushLock");
        // Released by its own timeout.
        wakeLock.acquire(3000);
    }

    /**
     * True when pushes can reach the user: the user's push (alim) setting is on and the system
     * lets the app post notifications. Uses the app's context kept by MainActivity; false before
     * the app has started.
     */
    public static boolean isPushEnabled() {
        Context context = MainActivity.appContext;
        if (context == null) {
            return false;
        }
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            return false;
        }
        // A never-set preference reads as "N", so push is off until the user turns it on.
        return "Y".equals(new PrefStore(context).getString("PREF_ALIM_VALUE", "N"));
    }

    /**
     * Takes in a push: stores it as the app's last push and in the history, counts it into the
     * badge when {@code badge} is "Y", and, when {@code alert} is "Y" and it is not the quiet
     * hours, shows it as a notification (id
     * {@link PushMessage#notifyId}). With {@code alert} "N" the push is only taken in (the caller
     * shows its own notification, or none). Tapping the notification sends
     * {@link AppConfig#NOTIFICATION_ACTION} with the push's extras to NotificationReceiver.
     *
     * @param imageUrl   picture shown in the expanded notification, "" for none
     * @param pushKey    the push's id at the push server
     * @param linkUrl    page the push leads to
     * @param directLink "Y": tapping opens linkUrl directly
     * @param badge      "Y": the push counts towards the badge and its daily stats log
     * @param alert      "Y": post a notification for it
     */
    public static void showNotification(Context context, String message, String imageUrl, String title,
                                        String pushKey, String linkUrl, String directLink, String badge,
                                        String alert) {
        PushMessage push = new PushMessage();
        push.pushKey = pushKey;
        push.title = title;
        push.message = message;
        push.imageUrl = imageUrl;
        push.linkUrl = linkUrl;
        push.directLink = directLink;
        push.badge = badge;
        showNotification(context, push, "Y".equals(alert));
    }

    /** As above, for a push read from a push intent (which also says whether it is for non-members). */
    static void showNotification(Context context, PushMessage push, boolean alert) {
        // The application context outlives the service or activity, which matters because the
        // picture thread keeps using it.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;

        // Defaults make every field below non-null. An empty title gets the default title, and the
        // flags default to "N".
        if (push.title == null || push.title.isEmpty()) {
            push.title = appContext.getString(R.string.svc_push_default_title);
        }
        if (push.message == null) {
            push.message = "";
        }
        if (push.imageUrl == null) {
            push.imageUrl = "";
        }
        if (push.directLink == null) {
            push.directLink = "N";
        }
        if (push.badge == null) {
            push.badge = "N";
        }
        if (push.nonMember == null) {
            push.nonMember = "N";
        }
        push.notifyId = PushMessage.notifyIdFor(push.pushKey);
        // The push is stored and counted before alert, quiet hours or the system switch are
        // checked. A push that is never shown still reaches the history and the badge.
        push.save(appContext);
        push.addToHistory(appContext);

        if ("Y".equals(push.badge)) {
            PrefStore pref = new PrefStore(appContext);
            // The count only grows here; PushHistoryActivity sets it back to 0.
            pref.putInt("PREF_BADGE_COUNT", pref.getInt("PREF_BADGE_COUNT", 0) + 1);
            if (push.getBareKey() != null) {
                pref.putString("PREF_BADGE_PUSH_LOG", push.getBareKey());
            }
            Intent badgeIntent = new Intent(ACTION_PUSH_BADGE);
            // The package restriction keeps the badge broadcast inside this app.
            badgeIntent.setPackage(appContext.getPackageName());
            appContext.sendBroadcast(badgeIntent);
        }

        if (!alert) {
            return;
        }
        if (isQuietTime(appContext)) {
            AppUtils.log(AppUtils.LogLevel.INFO, "quiet hours, push " + push.pushKey + " only stored");
            return;
        }
        final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(appContext);
        if (!notificationManager.areNotificationsEnabled()) {
            AppUtils.log(AppUtils.LogLevel.INFO, "notifications are off, push " + push.pushKey + " only stored");
            return;
        }

        NotificationOptions options = NotificationOptions.fromPreferences(appContext);
        String channelId = options.channelId(appContext);
        // On Android 8+ the channel must exist before notify. An id that already exists is left as
        // it is.
        createChannel(appContext, channelId, options);

        Intent tapIntent = new Intent(appContext, NotificationReceiver.class);
        tapIntent.setAction(AppConfig.NOTIFICATION_ACTION);
        push.putInto(tapIntent);
        // notifyId is both the notification id and the request code. Pushes with different ids
        // keep separate tap intents, and FLAG_UPDATE_CURRENT refreshes the extras of one with the
        // same id. Android 12+ requires a mutability flag.
        PendingIntent contentIntent = PendingIntent.getBroadcast(appContext, push.notifyId, tapIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, channelId)
                .setSmallIcon(R.drawable.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(appContext.getResources(), R.drawable.ic_launcher))
                .setContentTitle(push.title)
                .setContentText(push.message)
                .setTicker(push.message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(push.message))
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setWhen(System.currentTimeMillis())
                .setShowWhen(true);
        options.applyOptions(appContext, builder);
        final int notifyId = push.notifyId;
        notificationManager.notify(notifyId, builder.build());

        // imageUrl is non-null here because of the default above.
        if (!push.imageUrl.isEmpty()) {
            // The picture is fetched off the caller's thread; the notification is then replaced
            // by one showing it (same id, no second alert).
            final String pictureUrl = push.imageUrl;
            final String summary = push.message;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap picture = loadBitmap(pictureUrl);
                    // If the fetch or decode fails, the text-only notification stays as posted.
                    if (picture == null) {
                        return;
                    }
                    builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(picture).setSummaryText(summary))
                            .setOnlyAlertOnce(true);
                    notificationManager.notify(notifyId, builder.build());
                }
            }, "push-image").start();
        }
    }

    /**
     * True while the user's quiet hours hold the time of day: PREF_MANAGER_VALUE "Y", from
     * PREF_MANAGER_START_VALUE up to PREF_MANAGER_END_VALUE ("HH:mm"; a start after the end spans
     * midnight). An empty time means no quiet hours.
     */
    private static boolean isQuietTime(Context context) {
        PrefStore pref = new PrefStore(context);
        String start = pref.getString("PREF_MANAGER_START_VALUE", "");
        String end = pref.getString("PREF_MANAGER_END_VALUE", "");
        // With the feature off or either time empty, it is never quiet.
        if (!"Y".equals(pref.getString("PREF_MANAGER_VALUE", "N")) || start.isEmpty() || end.isEmpty()) {
            return false;
        }
        // Zero-padded 24-hour "HH:mm" strings compare like times, so stored times must have
        // exactly that form; "9:00" would sort after "10:00". The device time zone applies.
        String now = new SimpleDateFormat("HH:mm", Locale.KOREA).format(new Date());
        // Example: 09:00–18:00 is quiet at 09:00 but not at 18:00. Equal start and end is never
        // quiet.
        if (start.compareTo(end) <= 0) {
            return start.compareTo(now) <= 0 && now.compareTo(end) < 0;
        }
        // Example: 22:00–07:00 is quiet at 23:30 and 06:59, but not at 07:00.
        return start.compareTo(now) <= 0 || now.compareTo(end) < 0;
    }

    private static void createChannel(Context context, String channelId, NotificationOptions options) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // An existing channel is not updated, since Android fixes its LED, vibration and sound
        // once created. New options get a new id instead.
        if (manager == null || manager.getNotificationChannel(channelId) != null) {
            return;
        }
        NotificationChannel channel = new NotificationChannel(channelId,
                context.getString(R.string.svc_push_channel_name), NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription(context.getString(R.string.svc_push_channel_description));
        channel.enableLights(options.ledEnabled);
        if (options.ledEnabled) {
            channel.setLightColor(LED_COLOR);
        }
        channel.enableVibration(options.vibrationEnabled);
        if (options.vibrationEnabled) {
            channel.setVibrationPattern(VIBRATE_PATTERN);
        }
        if (options.soundEnabled) {
            Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            channel.setSound(sound, new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build());
        } else {
            channel.setSound(null, null);
        }
        manager.createNotificationChannel(channel);
    }

    /**
     * Returns null on a non-200 answer, an I/O error, or data BitmapFactory cannot decode.
     */
    private static Bitmap loadBitmap(String imageUrl) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(imageUrl).openConnection();
            connection.setConnectTimeout(IMAGE_TIMEOUT_MS);
            connection.setReadTimeout(IMAGE_TIMEOUT_MS);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                AppUtils.log(AppUtils.LogLevel.ERROR, "push image " + imageUrl + " : HTTP " + connection.getResponseCode());
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            AppUtils.log(AppUtils.LogLevel.ERROR, "push image " + imageUrl + " : " + e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
