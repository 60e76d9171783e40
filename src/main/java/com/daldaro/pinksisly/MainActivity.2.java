package com.daldaro.pinksisly;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import com.daldaro.pinksisly.util.AppConfig;
import com.daldaro.pinksisly.util.AppUtils;
import com.daldaro.pinksisly.util.ActionRequest;
import com.daldaro.pinksisly.util.DialogHelper;
import com.daldaro.pinksisly.util.PrefStore;
import com.daldaro.pinksisly.util.SessionManager;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Unknown or null stored names fall back to DEFAULT, so any value read back from preferences
 * always yields a usable state.
 */
@SuppressLint("NewApi")
public class MainActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {

    String pendingUrl = null;
    boolean blockUrlLoading = false;

    private ImageView alimToggleImage;
    private EditText managerStartInput;
    private EditText managerEndInput;
    private ImageView managerToggleImage;
    private boolean alimEnabled;

    public static void saveAlimPopupState(AlimState state) {
        PrefStore prefs = new PrefStore(appContext);
        // The state is stored by its enum name so that AlimState.parse can read it back.
        prefs.put("ALIM_ON_ALERTPOPUP_STATE", state.toString());
   }

    private WebView webView;
    private LinearLayout badgeLayout;
    private SessionManager loginManager;

    public enum AlimState {
        DEFAULT,
        ALIM_ON_ALERTPOPUP_OPEN,
        ALIM_ON_NEVER_SHOW,
        ALIM_ON_MAINTAIN,
        ALIM_ON_CHANGE_YES,
        ALIM_ON_EVENT_COMPLETE,
        ALIM_ON_EVENT_END,
        ;

        /**
         * Enum.valueOf throws on both null and unknown names; both are caught and DEFAULT is
         * returned.
         */
        public static AlimState parse(String value) {
            AlimState state = DEFAULT;
            try {
                state = AlimState.valueOf(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return state;
        }
    }


    @NonNull
    private FrameLayout wrapWithNoticeOverlay(@NonNull LinearLayout wrapperView, @NonNull ImageView toggleImageView) {
        FrameLayout rl = null;
        long timeInMillis = 0;

        android.widget.LinearLayout.LayoutParams contentsLayoutParams = new android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
        contentsLayoutParams.weight = 1;

        // 팝업을 보일 부모 레이아웃 설정
        rl = new FrameLayout(this);
        rl.setLayoutParams(contentsLayoutParams);

        // 대상 객체 추가
        wrapperView.addView(toggleImageView);
        // The toggle image goes into the wrapper before the wrapper enters the frame. The badge is
        // added to the frame afterwards, so the FrameLayout draws it over the wrapper.
        rl.addView(wrapperView);


        badgeLayout = new LinearLayout(this);
        android.widget.LinearLayout.LayoutParams llparam = new android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
        llparam.weight = 1;
        // The badge sits in the top-right corner and stays hidden until something makes it
        // visible.
        badgeLayout.setGravity(Gravity.RIGHT | Gravity.TOP);
        badgeLayout.setLayoutParams(llparam);
        badgeLayout.setVisibility(View.GONE);

        ImageView iv2 = new ImageView(this);
        iv2.setImageResource(R.drawable.bottom_push_n);
        // -2 is WRAP_CONTENT, so the badge icon keeps its own drawable size.
        LinearLayout.LayoutParams lParams2 = new LinearLayout.LayoutParams(-2, -2);
        iv2.setLayoutParams(lParams2);
        badgeLayout.addView(iv2);
        rl.addView(badgeLayout);


        timeInMillis = System.currentTimeMillis();
        Calendar c = Calendar.getInstance();
        SimpleDateFormat dfDate = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        dfDate.format(new Date(timeInMillis));
        c.setTimeInMillis(timeInMillis);

        return rl;
    }

    private void showNetworkError(WebView view) {
        webView = view;
        webView.stopLoading();
        // Set before the error screen opens, which uses request code 400 so its result can be told
        // apart.
        blockUrlLoading = true;

        Intent networkErrorIntent = new Intent(this, NetworkErrorActivity.class);
        startActivityForResult(networkErrorIntent, 400);
    }

    private void addProgressBar(FrameLayout contactView) {
        LinearLayout.LayoutParams progressParams;
        
        int progressbarHeight = 5;
        AppUtils.log(AppUtils.LogLevel.ERROR, "progressBarHeight : " + progressbarHeight);

        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);        

        // -1 is MATCH_PARENT, so the bar spans the full width and is 5 pixels high.
        progressParams = new LinearLayout.LayoutParams(-1, progressbarHeight);
        progressParams.gravity = Gravity.TOP;

        Resources appResource = getResources();
        Drawable mot = appResource.getDrawable(R.drawable.custom_progressbar);
        progressBar.setProgressDrawable(mot);
        progressBar.setLayoutParams(progressParams);
        // A maximum of 100 lets progress values be given directly as percentages.
        progressBar.setMax(100);

        contactView.addView(progressBar);
    }

    ProgressBar progressBar;
    DrawerLayout drawerLayout;

    // 파일의 이미지를 보이고, 없거나 읽을 수 없으면 기본 이미지를 보인다
    private void setImageFileOrDefault(@NonNull ImageView view, @NonNull String path, @DrawableRes int defaultResource) {
        File file = new File(path);
        Bitmap image = null;
        // decodeFile returns null for a file it cannot decode, so an existing but unreadable file
        // still shows the default image.
        if (image == null && file.exists()) {
            image = BitmapFactory.decodeFile(path);
        }
        if (image == null) {
            view.setImageResource(defaultResource);
        } else {
            view.setImageBitmap(image);
        }
    }


    // 웹뷰의 User-Agent 에 픽셀 문자열과 앱 표식을 덧붙인다
    private void configureUserAgent(@NonNull ActionRequest settings) {
        String agentValue = settings.getSettings().getUserAgentString();
        String userAgent = ("FBPixel_" + AppConfig.pixelId);

        AppUtils.log(AppUtils.LogLevel.ERROR, "User-Agent before: " + settings.getSettings().getUserAgentString());
        // The suffix check stops the markers from being appended a second time when this runs
        // again on the same settings.
        if (agentValue.endsWith(";powerapp_build_20160615; makeshopapp")) {
            AppUtils.log(AppUtils.LogLevel.ERROR, "User-Agent : " + settings.getSettings().getUserAgentString());
        } else {
            // add UserAgent
            agentValue = agentValue
                    + ";" + userAgent
                    + ";" + buildAgentSuffix()
                    + ";powerapp_build_20160615; makeshopapp";
            settings.getSettings().setUserAgentString(agentValue);
            AppUtils.log(AppUtils.LogLevel.ERROR, "User-Agent after: " + settings.getSettings().getUserAgentString());
        }
    }

    /**
     * 알림 설정 값을 동기화하고 토글 이미지를 갱신
     */
    private void updateToggleImages(String value) {
        // Nothing is synced or redrawn while alerts are disabled.
        if (!alimEnabled) return;

        DialogHelper pd = null;

        // The server sync runs only for a logged-in user, but the toggles below are still redrawn
        // from local preferences either way.
        if(SessionManager.getInstance().isLoggedIn()){
            pd = DialogHelper.show(this, "", "", true, false, null);
            AlimSyncThread alimSyncThread = new AlimSyncThread(this, pd, value);
            alimSyncThread.start();
        }

        // 네이티브 수신동의 값이 Y 라면
        PrefStore prefStore = new PrefStore(this);
        // A missing preference counts as "N", so a fresh install shows the toggle off.
        String pref = prefStore.getString("PREF_ALIM_VALUE", "N");

        // 알림 상태 값은 조회만 하고 토글 이미지에는 영향을 주지 않는다
        if (pref.equals("Y")) {
            AppConfig.alarmStates.get(AppConfig.alarmKey).equals("DEFAULT");
            alimToggleImage.setImageResource(R.drawable.toggle_on);
        } else {
            AppConfig.alarmStates.get(AppConfig.alarmKey).equals("DEFAULT");
            alimToggleImage.setImageResource(R.drawable.toggle_off);
        }

        // Same rule for the manager toggle: a missing value shows it off.
        String prevValue = prefStore.getString("PREF_MANAGER_VALUE", "N");

        if (prevValue.equals("Y")) {
            AppConfig.alarmStates.get(AppConfig.alarmKey).equals("DEFAULT");
            managerToggleImage.setImageResource(R.drawable.toggle_on);
        } else {
            AppConfig.alarmStates.get(AppConfig.alarmKey).equals("DEFAULT");
            managerToggleImage.setImageResource(R.drawable.toggle_off);
        }

    }

    private void setTimeText(String id, int hour, int minute) {

        // Single-digit values are zero-padded, so 7 and 5 give "07:05", while 12 and 30 give
        // "12:30".
        String hourText = String.valueOf(hour).length() == 1 ? "0" + String.valueOf(hour) : String
            .valueOf(hour);
        String minuteText = String.valueOf(minute).length() == 1 ? "0" + String.valueOf(minute)
            : String.valueOf(minute);
        // An id of "1" fills the start field; any other id fills the end field.
        if (id.equals("1"))
            managerStartInput.setText(hourText + ":" + minuteText);
        else
            managerEndInput.setText(hourText + ":" + minuteText);
    }

    /**
     * 로그인 페이지 처리
     */
    private void handleLoginRedirect(@Nullable final String initQueryFullUrl, SessionManager.LoginReason loginReason) {

        String message = null;
        String url = "";

        PrefStore preferences = new PrefStore(this);

        // Auto-login applies only when the stored value is exactly "Y". A missing value reads as
        // "", which takes the manual login path.
        if (preferences.getString("PREF_AUTOLOGIN_VALUE", "").equals("Y")) {

            // If an initial URL was passed it is loaded directly, and the auto-login message is
            // not sent.
            if (initQueryFullUrl != null) {
                mainWebView.loadUrl(initQueryFullUrl);
            } else {
                new AutoLoginHandler().sendEmptyMessage(1);
            }
        } else {
            if (loginReason.equals(SessionManager.LoginReason.DELIVERY)) { // 배송조회
                message = AppUtils.getString(MainActivity.appContext, R.string.delivery_toast);
                try {
                    url = URLEncoder.encode(mainWebView.getUrl(), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                mainWebView.loadUrl(AppConfig.baseUrl + "m/login.html?return_url=" + url);
            } else if (loginReason.equals(SessionManager.LoginReason.INVITE)) { // 초대장
                message = AppUtils.getString(MainActivity.appContext, R.string.invite_toast);
                try {
                    url = URLEncoder.encode(mainWebView.getUrl(), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                mainWebView.loadUrl(AppConfig.baseUrl + "m/login.html?return_url=" + url);
            } else if (loginReason.equals(SessionManager.LoginReason.REVIEW)) { // 리뷰
                message = AppUtils.getString(MainActivity.appContext, R.string.review_toast);
                try {
                    url = URLEncoder.encode(mainWebView.getUrl(), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                mainWebView.loadUrl(AppConfig.baseUrl + "m/login.html?return_url=" + url);
            } else if (loginReason.equals(SessionManager.LoginReason.QNA)) { // 1:1 문의
                message = AppUtils.getString(MainActivity.appContext, R.string.qna_toast);
                try {
                    url = URLEncoder.encode(mainWebView.getUrl(), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                mainWebView.loadUrl(AppConfig.baseUrl + "m/login.html?return_url=" + url);
            }
            // 5 is Gravity.RIGHT, the edge this drawer is attached to.
            if(drawerLayout.isDrawerOpen(5)) {
                drawerLayout.closeDrawer(5);
            }
            // The reason is cleared so a later redirect does not reuse the one handled here.
            loginManager.setLoginReason(SessionManager.LoginReason.NONE);
            if (message != null)
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            // This runs for every reason, including ones not matched above. It is issued after any
            // reason-specific login load.
            mainWebView.loadUrl(AppConfig.baseUrl + "m/login.html");

        }
    }

    public static WebView mainWebView;
    static Context appContext;
    public static long lastBackTime;

    boolean isLoaded;

    private class RefreshReceiver extends BroadcastReceiver{
        @SuppressLint("RestrictedApi")
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each refresh broadcast re-evaluates the badge with both flags set.
            updateBadgeVisibility(true, true );
        }
    }

}
