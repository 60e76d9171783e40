/*
 * Stand-in for the visit-log SDK (com.analytics.visit) which cannot be had here. Only the
 * members the app calls: getInstance(),
 * sendVisitLog(...) and sendNotificationTime(...). It posts each visit event as a form to the
 * shop's log URL that the app gives it (on a background thread), and keeps every event with its
 * outcome in memory. Events logged before a log URL is known wait and go with the first visit.
 */
package com.analytics.visit;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VisitLogger {

    /** What became of an event. */
    public enum Status { WAITING, SENT, FAILED, TEST }

    /** One visit event: its kind, its form fields, and where and how it was sent. */
    public static final class Event {
        public final String type;
        public final Map<String, String> params;
        public volatile String url;
        public volatile Status status = Status.WAITING;

        Event(String type, Map<String, String> params) {
            this.type = type;
            this.params = params;
        }
    }

    private static final int TIMEOUT_MS = 10000;

    private static VisitLogger instance;

    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private final List<Event> events = new ArrayList<Event>();
    private String logUrl;

    private VisitLogger() {
    }

    public static synchronized VisitLogger getInstance() {
        if (instance == null) {
            instance = new VisitLogger();
        }
        return instance;
    }

    /**
     * Logs the start of a visit to {@code logUrl}, which is kept for the later events; any
     * events waiting for a URL are sent with it. In test mode nothing is posted.
     */
    public void sendVisitLog(Context context, boolean testMode, String logUrl) {
        Map<String, String> params = baseParams(context);
        Event event = new Event("visit", params);
        List<Event> waiting = new ArrayList<Event>();
        synchronized (this) {
            if (logUrl != null && !logUrl.isEmpty()) {
                this.logUrl = logUrl;
            }
            events.add(event);
            for (Event e : events) {
                if (e.status == Status.WAITING && e != event) {
                    waiting.add(e);
                }
            }
        }
        dispatch(event, testMode);
        for (Event e : waiting) {
            dispatch(e, testMode);
        }
    }

    /**
     * Logs the end of a visit (the app going to the background) at {@code time}
     * ("yyyy-MM-dd HH:mm:ss") for the shop's customer {@code customerNo}.
     */
    public void sendVisitLog(Context context, boolean testMode, String time, String customerNo) {
        Map<String, String> params = baseParams(context);
        params.put("time", time == null ? "" : time);
        params.put("customer_no", customerNo == null ? "" : customerNo);
        Event event = new Event("leave", params);
        synchronized (this) {
            events.add(event);
        }
        dispatch(event, testMode);
    }

    /** Logs that the app was opened from a notification at {@code time} ("yyyy-MM-dd HH:mm:ss"). */
    public void sendNotificationTime(Context context, String time) {
        Map<String, String> params = baseParams(context);
        params.put("noti_time", time == null ? "" : time);
        Event event = new Event("notification", params);
        synchronized (this) {
            events.add(event);
        }
        dispatch(event, false);
    }

    private static Map<String, String> baseParams(Context context) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("device_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        params.put("package", context.getPackageName());
        String version = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // version stays empty
        }
        params.put("app_version", version);
        params.put("os", "android");
        params.put("logged_at", String.valueOf(System.currentTimeMillis()));
        return params;
    }

    private void dispatch(final Event event, boolean testMode) {
        final String url;
        synchronized (this) {
            url = logUrl;
        }
        if (testMode) {
            event.url = url;
            event.status = Status.TEST;
            return;
        }
        if (url == null) {
            return; // waits for the first sendVisitLog with a URL
        }
        event.url = url;
        sender.execute(new Runnable() {
            @Override
            public void run() {
                post(event, url);
            }
        });
    }

    private static void post(Event event, String url) {
        Map<String, String> params = new LinkedHashMap<String, String>(event.params);
        params.put("event", event.type);
        HttpURLConnection connection = null;
        try {
            byte[] body = formEncode(params).getBytes("UTF-8");
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in != null) {
                byte[] buffer = new byte[1024];
                while (in.read(buffer) != -1) {
                    // drain the answer
                }
                in.close();
            }
            event.status = code >= 200 && code < 300 ? Status.SENT : Status.FAILED;
        } catch (IOException e) {
            event.status = Status.FAILED;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String formEncode(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        return sb.toString();
    }
}
