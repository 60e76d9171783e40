package com.daldaro.pinksisly.util;

import android.app.Activity;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Asks the shop server for a member's name (used when no name was stored at login).
 * The result is the name, which is also stored as PREF_USER_NAME, or null when the server does
 * not know the member or cannot be reached.
 */
public class UserNameTask extends AsyncTask<Void, Void, String> {

    private final Activity activity;
    private final String userId;

    public UserNameTask(Activity activity, String userId) {
        this.activity = activity;
        this.userId = userId;
    }

    @Override
    protected String doInBackground(Void... params) {
        // No request is sent without a member id.
        if (userId == null || userId.length() == 0) {
            return null;
        }

        List<NameValuePair> postData = new ArrayList<>();
        postData.add(new BasicNameValuePair("admin_id", AppConfig.adminId));
        postData.add(new BasicNameValuePair("type", "GET_USER_NAME"));
        postData.add(new BasicNameValuePair("user_id", userId));

        String response = new DrawerHelper().request(DrawerHelper.join(AppConfig.baseUrl, AlimUpdateTask.API_PATH), DrawerHelper.POST, postData);
        AppUtils.log(AppUtils.LogLevel.INFO, "UserNameTask response : " + response);
        // A null response means the server could not be reached. That gives null, the same as an
        // unknown member.
        if (response == null) {
            return null;
        }

        try {
            JSONObject json = new JSONObject(response);
            // A missing "result" throws and is caught below, which gives null.
            if (!json.getBoolean("result")) {
                return null;
            }
            String name = json.optString("user_name", "");
            // An empty name counts as unknown and is not stored, so an earlier PREF_USER_NAME
            // stays.
            if (name.length() == 0) {
                return null;
            }
            // The name is stored here, in the background, so it is saved even when no caller reads
            // the task's result.
            new PrefStore(activity).putString("PREF_USER_NAME", name);
            return name;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
