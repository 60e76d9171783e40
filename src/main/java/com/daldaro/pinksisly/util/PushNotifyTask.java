package com.daldaro.pinksisly.util;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Handles a push the user has opened: removes its notification, reports to the shop server that
 * the push was opened (which also uses up its benefit), then loads the push's link in the web view.
 * execute(pushKey): the push key as received (a "|makepowerapp" suffix is dropped).
 * The link is the one given with setLinkUrl; without one, the link the server keeps for the push.
 * A link without a scheme is a shop page: a path when it starts with '/', else a page under "m/".
 */
public class PushNotifyTask extends AsyncTask<String, Void, String> {

    private final Activity activity;
    private final int notifyId;
    private String linkUrl;
    private WebView webView;

    public PushNotifyTask(Activity activity, int notifyId) {
        this.activity = activity;
        this.notifyId = notifyId;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    @Override
    protected void onPreExecute() {
        // onPreExecute runs on the UI thread before the request, so the notification goes away
        // even when the server is slow or unreachable.
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(notifyId);
        }
    }

    @Override
    protected String doInBackground(String... keys) {
        // replace drops every occurrence, not only a trailing one: "abc|makepowerapp" becomes
        // "abc". A missing or null key is sent as "".
        String pushKey = (keys != null && keys.length > 0 && keys[0] != null) ? keys[0].replace("|makepowerapp", "") : "";

        List<NameValuePair> postData = new ArrayList<>();
        postData.add(new BasicNameValuePair("admin_id", AppConfig.adminId));
        postData.add(new BasicNameValuePair("type", "PUSH_NOTIFY"));
        postData.add(new BasicNameValuePair("push_key", pushKey));
        postData.add(new BasicNameValuePair("notify_id", String.valueOf(notifyId)));
        postData.add(new BasicNameValuePair("device_id", AppUtils.getDeviceId(activity)));
        // When no member id is stored, the report goes out with an empty user_id.
        postData.add(new BasicNameValuePair("user_id", new PrefStore(activity).getString("PREF_USER_ID", "")));

        // The report is always sent, even when setLinkUrl gave a link. The response only matters
        // when no link was given.
        String response = new DrawerHelper().request(DrawerHelper.join(AppConfig.baseUrl, AlimUpdateTask.API_PATH), DrawerHelper.POST, postData);
        AppUtils.log(AppUtils.LogLevel.INFO, "PushNotifyTask response : " + response);

        String link = linkUrl;
        if ((link == null || link.length() == 0) && response != null) {
            try {
                JSONObject json = new JSONObject(response);
                // A missing "result" throws and is caught below, which leaves no link.
                if (json.getBoolean("result")) {
                    link = json.optString("link_url", "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The link may be null or "". onPostExecute then loads nothing.
        return link;
    }

    @Override
    protected void onPostExecute(String link) {
        // Without a web view, the push is still reported but nothing is loaded.
        if (link == null || link.length() == 0 || webView == null) {
            return;
        }
        if (!link.startsWith("http")) {
            // "/m/x.html" is a path of the shop; "x.html" is a page under its "m/".
            link = DrawerHelper.join(AppConfig.baseUrl, link.startsWith("/") ? link : "m/" + link);
        }
        AppUtils.log(AppUtils.LogLevel.INFO, "PushNotifyTask load : " + link);
        webView.loadUrl(link);
    }
}
