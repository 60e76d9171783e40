package com.daldaro.pinksisly.util;

import android.app.Activity;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Tells the shop server whether this device agrees to receive pushes ("Y" / "N"), logged in or
 * not, so the shop sends pushes only to agreeing devices. Runs after AlimSyncTask, which handles
 * the member side. The result is true when the server has stored the value.
 */
public class AlimUpdateTask extends AsyncTask<Void, Void, Boolean> {

    /** The push API of the shop (device agreement, benefits, user name, push reports). */
    public static final String API_PATH = "list/API/powerapp_info.html";

    private final Activity activity;
    private final String alimValue;

    public AlimUpdateTask(Activity activity, String alimValue) {
        this.activity = activity;
        // Anything but exactly "Y", null included, is sent as "N".
        this.alimValue = "Y".equals(alimValue) ? "Y" : "N";
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        PrefStore prefStore = new PrefStore(activity);

        List<NameValuePair> postData = new ArrayList<>();
        postData.add(new BasicNameValuePair("admin_id", AppConfig.adminId));
        // Goes to the push API page, unlike AlimSyncTask's member request to the join page.
        postData.add(new BasicNameValuePair("type", "UPDATE_PUSH_AGREE"));
        postData.add(new BasicNameValuePair("device_id", AppUtils.getDeviceId(activity)));
        postData.add(new BasicNameValuePair("push_agree", alimValue));
        // The stored id as it is, not Base64 as in AlimSyncTask. It is "" when logged out, and the
        // request is still sent.
        postData.add(new BasicNameValuePair("user_id", prefStore.getString("PREF_USER_ID", "")));
        postData.add(new BasicNameValuePair("os", "android"));

        String response = new DrawerHelper().request(DrawerHelper.join(AppConfig.baseUrl, API_PATH), DrawerHelper.POST, postData);
        AppUtils.log(AppUtils.LogLevel.INFO, "AlimUpdateTask response : " + response);
        // null means the request got no answer.
        if (response == null) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(response);
            // Accepts a JSON boolean or the strings "true" and "false". A missing or other value
            // throws and ends as false.
            return json.getBoolean("result");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        AppUtils.log(AppUtils.LogLevel.INFO, "AlimUpdateTask " + alimValue + " : " + result);
    }
}
