package com.daldaro.pinksisly.util;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Base64;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Sends the logged-in member's push agreement ("Y" / "N") to the shop server, so the shop's
 * member record says the same as the app's toggle.
 * execute(alimValue): the value to store (the stored PREF_ALIM_VALUE when none is given).
 * The result is true when the server has stored the value. Without a stored member id there is
 * nothing to sync and the result is false.
 * Callers run AlimUpdateTask after it: execute() runs the tasks one after another.
 */
public class AlimSyncTask extends AsyncTask<String, Void, Boolean> {

    /** The member push agreement API of the shop (also answers the drawer's member info). */
    public static final String API_PATH = "list/API/powerapp_join.html";

    private final Activity activity;
    private final boolean showProgress;
    private DialogHelper progress;
    private String serverValue;

    /**
     * @param showProgress true shows a spinner while the server is asked
     */
    public AlimSyncTask(Activity activity, boolean showProgress) {
        this.activity = activity;
        this.showProgress = showProgress;
    }

    @Override
    protected void onPreExecute() {
        // No spinner is shown when showProgress is false or the activity is finishing.
        // onPostExecute dismisses only one that was shown.
        if (showProgress && activity != null && !activity.isFinishing()) {
            progress = DialogHelper.show(activity, "", "", true, false, null);
        }
    }

    @Override
    protected Boolean doInBackground(String... values) {
        PrefStore prefStore = new PrefStore(activity);
        // A missing or null argument falls back to the stored PREF_ALIM_VALUE, which defaults to
        // "N".
        String alimValue = (values != null && values.length > 0 && values[0] != null)
                ? values[0] : prefStore.getString("PREF_ALIM_VALUE", "N");
        // Anything but exactly "Y" is sent as "N", including "y", "true" and "".
        alimValue = "Y".equals(alimValue) ? "Y" : "N";

        String userId = prefStore.getString("PREF_USER_ID", "");
        // Logged-out users have no member record, so no request is made and the result is false.
        if (userId == null || userId.length() == 0) {
            AppUtils.log(AppUtils.LogLevel.INFO, "AlimSyncTask: no member id, nothing to sync");
            return false;
        }

        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("admin_id", AppConfig.adminId));
        params.add(new BasicNameValuePair("type", "update_push_agree"));
        // Same form as the member info request: Base64 (default flags) of the stored id.
        params.add(new BasicNameValuePair("user_id", Base64.encodeToString(userId.getBytes(), Base64.DEFAULT)));
        params.add(new BasicNameValuePair("push_agree", alimValue));
        params.add(new BasicNameValuePair("device_id", AppUtils.getDeviceId(activity)));

        String response = new DrawerHelper().request(DrawerHelper.join(AppConfig.baseUrl, API_PATH), DrawerHelper.POST, params);
        AppUtils.log(AppUtils.LogLevel.INFO, "AlimSyncTask response : " + response);
        // null means the request got no answer.
        if (response == null) {
            return false;
        }

        try {
            JSONObject json = new JSONObject(response);
            // Boolean.valueOf is true only for "true" in any case, so "Y" or "1" counts as a
            // refusal. A missing "result" throws and ends as false.
            boolean ok = Boolean.valueOf(json.getString("result"));
            if (ok) {
                // The value the server reports back, or the sent value when it reports none. It is
                // used only in the log.
                serverValue = json.optString("push_agree", alimValue);
            } else {
                AppUtils.log(AppUtils.LogLevel.ERROR, "AlimSyncTask refused : " + json.optString("msg"));
            }
            return ok;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Dismissed on every outcome, including false.
        if (progress != null) {
            progress.dismiss();
            progress = null;
        }
        AppUtils.log(AppUtils.LogLevel.INFO, "AlimSyncTask done : " + result + " (server value " + serverValue + ")");
    }
}
