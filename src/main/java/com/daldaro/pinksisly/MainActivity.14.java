package com.daldaro.pinksisly;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Base64;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import com.daldaro.pinksisly.util.AlimSyncTask;
import com.daldaro.pinksisly.util.AppConfig;
import com.daldaro.pinksisly.util.AppUtils;
import com.daldaro.pinksisly.util.DialogHelper;
import com.daldaro.pinksisly.util.DrawerHelper;
import com.daldaro.pinksisly.util.PrefStore;
import com.daldaro.pinksisly.util.SessionManager;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MainActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {
    public static View.OnClickListener clickListener2;
    private LinearLayout contentLayout;
    private LinearLayout loginLayout;
    private TextView nameText;
    private TextView userIdText;
    private TextView groupText;
    private LinearLayout menuGroupLayout;
    private LinearLayout reserveLayout;
    private LinearLayout emoneyLayout;
    private LinearLayout pointLayout;
    private LinearLayout couponLayout;
    private TextView reserveText;
    private TextView emoneyText;
    private TextView pointText;
    private TextView couponText;
    DrawerLayout drawerLayout;
    String pendingUrl = null;
    private boolean isMenuOpen;

    public enum AlimState {
        DEFAULT,
        ALIM_ON_ALERTPOPUP_OPEN,
        ALIM_ON_NEVER_SHOW,
        ALIM_ON_MAINTAIN,
        ALIM_ON_CHANGE_YES,
        ALIM_ON_EVENT_COMPLETE,
        ALIM_ON_EVENT_END;

        /**
         * Any name that is not an exact constant, including null, falls back to DEFAULT instead of
         * throwing; valueOf is case-sensitive, so "alim_on_maintain" also gives DEFAULT.
         */
        public static AlimState parse(String alimState) {
            try {
                return AlimState.valueOf(alimState);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return AlimState.DEFAULT;
        }
    }

    /**
     * Fetches the member's grade and balances off the main thread, then applies them to the drawer
     * views through runOnUiThread, because views may only be touched on the UI thread.
     */
    private class AlimSyncThread extends Thread {
        private String userGroup = "";
        private String userReserve = "";
        private String userEmoney = "";
        private String userPoint = "";
        private String userCoupon = "";

        private Context context;
        private DialogHelper loadingDialog;
        private String loginIdKey;

        public AlimSyncThread(Context ctx, DialogHelper dialog, String loginIdKey) {
            this.context = ctx;
            this.loadingDialog = dialog;
            this.loginIdKey = loginIdKey;
        }

        @Override
        public void run() {

            String pushAgree = "Y";
            // Stays false unless the server says otherwise and a user id is stored, so a guest or
            // a failed request keeps the refresh marker visible.
            boolean userUpdate = false; // 로그인 유저 정보 1회 업데이트 여부

            PrefStore prefStore = new PrefStore(context);
            // With no stored id this encodes an empty array, so USER_ID is empty and user_update
            // is never read below.
            final byte[] data = prefStore.getString("PREF_USER_ID", "").getBytes();
            // Flag 0 is Base64.DEFAULT, which appends a line break to the encoded text; the server
            // receives the id in that form.
            String USER_ID = Base64.encodeToString(data, 0);

            DrawerHelper drawerHelper = new DrawerHelper();

            String url = "https://" + AppConfig.values.get(AppConfig.KEY_SHOP_ID) + ".makeshop.co.kr/list/API/powerapp_join.html";
            List<NameValuePair> nameValuePairs = new ArrayList<>();

            if (AppConfig.isTestMode) {
                nameValuePairs.add(new BasicNameValuePair("admin_id", "test_admin"));
                nameValuePairs.add(new BasicNameValuePair("type", "update_user_info"));
                nameValuePairs.add(new BasicNameValuePair("user_id", USER_ID));
                nameValuePairs.add(new BasicNameValuePair("login_id_key", loginIdKey));

            } else {
                nameValuePairs.add(new BasicNameValuePair("admin_id", AppConfig.adminId));
                nameValuePairs.add(new BasicNameValuePair("type", "update_user_info"));
                nameValuePairs.add(new BasicNameValuePair("user_id", USER_ID));
                nameValuePairs.add(new BasicNameValuePair("login_id_key", loginIdKey));

            }

            // The request runs synchronously on this thread; a null result leaves every balance
            // empty and pushAgree at "Y".
            String sResult = drawerHelper.request(url, 2, nameValuePairs);


            /*
            로그인 회원등급 [사용자ID 암호화/ 고유값(isUserUpdateFlag)/ 회원 GROUP] 불러오기추가
            */
            AppUtils.log(AppUtils.LogLevel.ERROR, sResult);

            if (sResult != null) {
                try {
                    JSONObject jsonObject = new JSONObject(sResult);

                    // 응답 형식 확인용으로만 읽는다
                    Boolean.valueOf(jsonObject.getString("result"));
                    jsonObject.getString("msg");
                    pushAgree = jsonObject.getString("push_agree");

                    // user_update is required only when a user id was sent; otherwise its absence
                    // must not abort parsing.
                    if (USER_ID != null && USER_ID.length() != 0) {
                        userUpdate = Boolean.valueOf(jsonObject.getString("user_update"));
                    }

                    // The balance fields are optional; a missing one stays empty and its row stays
                    // hidden.
                    if (jsonObject.has("user_group")) {
                        userGroup = jsonObject.getString("user_group");
                    }

                    if (jsonObject.has("user_reserve")) {
                        userReserve = jsonObject.getString("user_reserve");
                    }
                    if (jsonObject.has("user_emoney")) {
                        userEmoney = jsonObject.getString("user_emoney");
                    }
                    if (jsonObject.has("user_point")) {
                        userPoint = jsonObject.getString("user_point");
                    }
                    if (jsonObject.has("user_coupon")) {
                        userCoupon = jsonObject.getString("user_coupon");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Copied into finals so the Runnable below can read them.
            final String serverAlimValue = pushAgree; // push Value for server
            final boolean userUpdateFlag = userUpdate;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }


                    // Runs before the member fields are filled, so the values set below are not
                    // overwritten by the refresh.
                    refreshMainScreen();
                    // 회원등급 "N"/"Y"
                    if (SessionManager.getInstance().isLoggedIn()) {
                        // Member details appear only when the shop config enables them; this
                        // throws if KEY_MEMBER_INFO has no value.
                        if (AppConfig.values.get(AppConfig.KEY_MEMBER_INFO).equals("Y")) {
                            String uId = prefStore.getString("PREF_USER_ID", "");
                            String uName = prefStore.getString("PREF_USER_NAME", "");

                            nameText.setText("" + uName);
                            userIdText.setText("(" + uId + ")");
                            groupText.setVisibility(View.INVISIBLE);

                            // All rows start hidden, and each one is shown only when its value
                            // arrived.
                            menuGroupLayout.setVisibility(View.VISIBLE);
                            reserveLayout.setVisibility(View.GONE);
                            pointLayout.setVisibility(View.GONE);
                            emoneyLayout.setVisibility(View.GONE);
                            couponLayout.setVisibility(View.GONE);

                            // If none of the four balances came back, the whole group is hidden
                            // rather than shown empty.
                            if ((userPoint == null || userPoint.isEmpty())
                                    && (userReserve == null || userReserve.isEmpty())
                                    && (userEmoney == null || userEmoney.isEmpty())
                                    && (userCoupon == null || userCoupon.isEmpty())
                            ) {
                                menuGroupLayout.setVisibility(View.GONE);
                            }

                            if (userGroup != null && !userGroup.isEmpty()) {
                                groupText.setVisibility(View.VISIBLE);
                                groupText.setText(userGroup);
                            }
                            if (userReserve != null && !userReserve.isEmpty()) {
                                reserveLayout.setVisibility(View.VISIBLE);
                                try {
                                    // Numeric values get locale grouping, for example "12345"
                                    // becomes "12,345"; non-integers or values beyond int range
                                    // are shown unchanged by the catch.
                                    reserveText.setText(NumberFormat.getIntegerInstance().format(Integer.parseInt(userReserve)));

                                } catch (Exception e) {
                                    reserveText.setText(userReserve);
                                }
                            }
                            if (userEmoney != null && !userEmoney.isEmpty()) {
                                emoneyLayout.setVisibility(View.VISIBLE);
                                try {
                                    emoneyText.setText(NumberFormat.getIntegerInstance().format(Integer.parseInt(userEmoney)));
                                } catch (Exception e) {
                                    emoneyText.setText(userEmoney);
                                }
                            }
                            if (userPoint != null && !userPoint.isEmpty()) {
                                pointLayout.setVisibility(View.VISIBLE);
                                try {
                                    pointText.setText(NumberFormat.getIntegerInstance().format(Integer.parseInt(userPoint)));
                                } catch (Exception e) {
                                    pointText.setText(userPoint);
                                }
                            }
                            if (userCoupon != null && !userCoupon.isEmpty()) {
                                couponLayout.setVisibility(View.VISIBLE);
                                try {
                                    // Coupons get the "장" counter suffix in both the formatted and
                                    // the raw case.
                                    couponText.setText(NumberFormat.getIntegerInstance().format(Integer.parseInt(userCoupon)) + "장");
                                } catch (Exception e) {
                                    couponText.setText(userCoupon + "장");
                                }
                            }
                        }
                    }


                    // 알림 상태 동기화
                    if (!new PrefStore(MainActivity.this).getString("PREF_ALIM_VALUE", "N").equals(serverAlimValue)) {
                        AlimSyncTask t = new AlimSyncTask(MainActivity.this, false);
                        try {
                            // get() blocks the UI thread until the task finishes, so the marker
                            // update below waits for the sync.
                            t.execute(prefStore.getString("PREF_ALIM_VALUE", "N")).get();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        }
                    }

                    // 회원정보 갱신뷰
                    ImageView ledonView = (ImageView) findViewById(R.id.ledonView);
                    // The marker hides only for a logged-in member the server reports as updated;
                    // guests, failed requests and members not yet updated keep it visible and
                    // animated.
                    if (SessionManager.getInstance().isLoggedIn() && userUpdateFlag) {
                        // 회원 업데이트 완료요청한 사람은 효과 사라짐.
                        ledonView.setVisibility(View.GONE);
                        AnimationUtils.loadAnimation(MainActivity.this, R.anim.transparent);
                        ledonView.clearAnimation();
                        ledonView.animate().cancel();
                    } else {
                        // 미로그인 또는 미갱신시 표시
                        ledonView.setVisibility(View.VISIBLE);
                        // Restarted on every sync, so repeated calls replace the running animation
                        // rather than stacking.
                        Animation leg_done_anim = AnimationUtils.loadAnimation(MainActivity.this, R.anim.transparent);
                        ledonView.startAnimation(leg_done_anim);
                    }
                }
            });


        }

    }

}
