package com.daldaro.pinksisly;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import com.daldaro.pinksisly.location.LocationAlarmReceiver;
import com.daldaro.pinksisly.location.LocationManager;
import com.daldaro.pinksisly.push.PushMessage;
import com.daldaro.pinksisly.util.AppConfig;
import com.daldaro.pinksisly.util.AppUtils;
import com.daldaro.pinksisly.util.ImageLoadTask;
import com.daldaro.pinksisly.util.PopupWebView;
import com.daldaro.pinksisly.util.PrefStore;
import com.daldaro.pinksisly.util.PushNotifyTask;
import com.daldaro.pinksisly.util.SessionManager;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

@SuppressLint("NewApi")
public class MainActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {

    public static final int RESULT_PUSH_HISTORY = 1000;


    public static final int RESULT_POPUP = 30005;

    private static final int REQUEST_CODE_LOCATION_PERMISSIONS = 128;

    public static WebView mainWebView;

    String pendingUrl = null;

    public static long lastBackTime;

    public static boolean dialogShowing;

    public static Dialog alertDialog2;
    public static String alertMessage2;
    public static View.OnClickListener clickListener2;

    private Dialog languageDialog = null;
    private long lastBackPressTime;
    private ArrayList<String> menuKeys;

    private boolean bigAnimPlayed;
    private boolean smallAnimPlayed;
    private boolean isFolderOpen;
    private boolean isConfirmShowing;
    private boolean clickBlocked;

    static Context appContext;


    private boolean awaitingLoginCheck;
    private String deferredUrl; // Deferred Deep Link
    private String msecureKey;
    private String memberKey;
    private String directLink;
    private String extraQuery;
    private String alarmState;

    boolean deferredUrlLoaded;

    private SessionManager loginManager;

    private ImageView backButton;
    private LinearLayout menuLayout;
    private LinearLayout bottomLayout;
    PopupWebView primaryPageView;
    PopupWebView secondaryPageView;
    private ImageView splashImage;
    boolean isPageLoading;
    boolean isBackLocked;
    private String lastRequestedUrl;
    private ImageView locationToggle;
    private RefreshReceiver pushBadgeReceiver;
    private FrameLayout contentLayout;
    DrawerLayout drawerLayout;
    private ImageView menuButton;
    private boolean alimEnabled;
    private boolean cancelable;
    private int screenWidth;
    ValueCallback<String> jsCallback;

    private class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            MainActivity.this.updateBadgeVisibility(true, true);
        }
    }

    public enum AlimAction {
        DEFAULT,
        ALIM_ON_ALERTPOPUP_OPEN,
        ALIM_ON_NEVER_SHOW,
        ALIM_ON_MAINTAIN,
        ALIM_ON_CHANGE_YES,
        ALIM_ON_EVENT_COMPLETE,
        ALIM_ON_EVENT_END;

        // Falls back to DEFAULT for unknown names
        public static AlimAction fromName(String name) {
            try {
                return valueOf(name);
            } catch (Exception e) {
                e.printStackTrace();
                return DEFAULT;
            }
        }
    }

    public enum ViewState {
        NONE,
        INIT,
        GALLY,
        SETTING,
        FILE_UPLOAD,
        COMPLETE
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                cancelable = false;
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                cancelable = true;
                break;
        }
        if (this.clickBlocked) {
            toggleFolder(true);
        }
        if (dialogShowing) {
            this.showCommonAlert();
        }
        if (this.isConfirmShowing) {
            this.showConfirmDialog();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = MainActivity.this;
         
        PrefStore prefStore = new PrefStore(this);
        DisplayMetrics displayMetrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
         
        pushBadgeReceiver = new RefreshReceiver();
        alimEnabled = false;
        AppUtils.log(AppUtils.LogLevel.ERROR, "++onCreate++");
 
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_main);
 
         
        {
            String strAutoLoginValue = prefStore.getString("PREF_AUTOLOGIN_VALUE", "");
            loginManager = SessionManager.getInstance();
            SessionEventHandler sessionHandler = new SessionEventHandler();
            loginManager.setSessionHandler(sessionHandler);

            if (strAutoLoginValue.equals("Y")) {
                SessionManager.getInstance().setAutoLogin(true);
            } else {
                SessionManager.getInstance().setAutoLogin(false);
            }
        }

        FrameLayout mainContainer = (FrameLayout) findViewById(R.id.fl_activity_main_container);

        splashImage = new ImageView(this);
        splashImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        splashImage.setBackgroundColor(Color.BLACK);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -1);
        splashImage.setLayoutParams(lp);
        mainContainer.addView(splashImage);

        Intent intent = getIntent();

        msecureKey = intent.getStringExtra("msecurekey");
        memberKey = intent.getStringExtra("mkey");
        directLink = intent.getStringExtra("direct_link");
        extraQuery = intent.getStringExtra("keywordParam");
        alarmState = intent.getStringExtra("noticlick");
        deferredUrl = intent.getStringExtra("PERF_FACEBOOK_DEFERREDURL");
        
        AppUtils.log(AppUtils.LogLevel.INFO, "mNotiTime :" + alarmState);
        AppUtils.init(getApplicationContext());

        AppUtils.logWithTag(AppUtils.LogLevel.ERROR,"ImageLoader",  AppConfig.siteUrl + "shopimages/" + AppConfig.shopId + "/powerapp_intro_android.png");

        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        ActivityHandler handler = new ActivityHandler();
        Boolean isSuccess = false;

        try {
            ImageLoadTask task = new ImageLoadTask(MainActivity.this, splashImage, handler, AppConfig.responseCode);
            isSuccess = (Boolean) task.execute().get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        
        applyLocale();

        if(AppConfig.storeVersion.isEmpty())
            new StoreVersionChecker().execute(AppConfig.storeUrl);

        AppUtils.log(AppUtils.LogLevel.ERROR, "isSuccess : " + isSuccess);

        boolean isRooted = isDeviceRooted();
        AppUtils.log(AppUtils.LogLevel.ERROR, "isRooted :" + isRooted);

        if (isRooted)
        {
            clickListener2 = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialogShowing = false;
                    alertDialog2.dismiss();
                    Intent intent = new Intent();
                    setResult(1005, intent);
                    finish();
                }
            };

            alertMessage2 = AppUtils.getString(appContext, R.string.rootingDevice_txt);
            alertDialog2 = AppUtils.createAlertDialog(appContext, alertMessage2, clickListener2, true);
            dialogShowing = true;
            alertDialog2.show();
        }

        AppUtils.log(AppUtils.LogLevel.ERROR, "--onCreate--");
    }

    @Override
    public void onDestroy() {
        AppUtils.log(AppUtils.LogLevel.ERROR, "onDestroy ++");
        AppUtils.log(AppUtils.LogLevel.ERROR, "++onDestroy preference reset++");

        AppUtils.log(AppUtils.LogLevel.ERROR, "--onDestroy preference reset--");

        
        if (!"403".equals(AppConfig.responseCode)) {
            try {
            	flushCookies();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } 
         
        if (languageDialog != null) {
            languageDialog.dismiss();
            languageDialog = null;
        }
        super.onDestroy();
        AppUtils.log(AppUtils.LogLevel.ERROR, "onDestroy --");

        unregisterReceiver(pushBadgeReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            if (this.isPageLoading && this.isBackLocked) {
                if (secondaryPageView != null) {
                    if (secondaryPageView.canGoBack()) {
                        secondaryPageView.goBack();
                    } else {
                        isBackLocked = false;
                        secondaryPageView.close();
                    }
                }
                return false;
            }

            if (isPageLoading) {
                if (primaryPageView != null) {
                    if (primaryPageView.canGoBack()) {
                        primaryPageView.goBack();
                    } else {
                        this.isPageLoading = false;
                        primaryPageView.close();
                    }
                }
                return false;
            }

            if (drawerLayout == null) {
                finish();
                return false;
            }
            if (!drawerLayout.g(Gravity.RIGHT)) {
                if (this.clickBlocked) {
                    this.toggleFolder(false);
                    return false;
                }
                if (mainWebView.canGoBack()) { // 현재 페이지가 첫번째 페이지가 아닌 경우 또 뒤로가기
                    this.handleBackPress();
                } else {
                    long currentTime = System.currentTimeMillis();
                    long backPressTime = currentTime - lastBackPressTime;
                    if (0 <= backPressTime && 2000 >= backPressTime) { // to exit
                        // App First Page End(Exit Popup)
                        if (AppConfig.settings.get(AppConfig.KEY_BACK_EXIT_POPUP).equals("Y")) {
                            Intent intent = new Intent(MainActivity.this, PopupActivity.class);
                            startActivityForResult(intent, RESULT_POPUP);
                        } else
                            finish();
                    } else { // 2000ms 초과 시
                        lastBackPressTime = currentTime;
                        String strcBackAlimPopup = AppConfig.settings.get(AppConfig.KEY_BACK_EXIT_POPUP);
                        if (strcBackAlimPopup.equals("N"))
                            Toast.makeText(this, AppUtils.getString(appContext, R.string.appExit_txt), Toast.LENGTH_SHORT).show();
                    }
                }
                return true;
            }
            drawerLayout.f(Gravity.RIGHT);
        }
        return false;
    }

    @Override
    protected void onNewIntent(Intent paramIntent) {
        AppUtils.log(AppUtils.LogLevel.ERROR, "main onNewIntent()");
        super.onNewIntent(paramIntent);
        this.isFolderOpen = true;
        if (paramIntent != null) {
            final String deferredUrl = paramIntent.getStringExtra("PERF_FACEBOOK_DEFERREDURL");
            if (deferredUrl != null && !this.deferredUrlLoaded) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (deferredUrl.startsWith("http")) {
                            mainWebView.loadUrl(deferredUrl);
                            deferredUrlLoaded = true;
                        }
                    }
                }, 2000);
            }
        }
        
        if (paramIntent != null && paramIntent.getBooleanExtra("status", false)) {
            this.directLink = paramIntent.getStringExtra("direct_link");
            this.extraQuery = paramIntent.getStringExtra("keywordParam");
            if (this.directLink != null && !this.directLink.isEmpty() && !this.directLink.equals("Y")) {
                String url = "";
                if (this.directLink != null && this.directLink.startsWith("/m/")) {
                    url = AppConfig.siteUrl + this.directLink;
                    if (this.extraQuery != null && !this.extraQuery.isEmpty())
                        url = url + (url.contains("?") ? "&" : "?") + this.extraQuery;
                    this.mainWebView.loadUrl(url);
                } else {
                    url = this.mainWebView.getUrl();
                    if (this.extraQuery != null && !this.extraQuery.isEmpty()) {
                        url = url + (url.contains("?") ? "&" : "?") + this.extraQuery;
                        this.mainWebView.loadUrl(url);
                    }
                }
            } else if (this.directLink != null && !this.directLink.isEmpty()) {
                boolean isPushBenefit = AppConfig.settings.get(AppConfig.KEY_PUSH_BENEFIT).equals("true");
                String pushHistoryUse = AppConfig.settings.get(AppConfig.KEY_PUSH_HISTORY_USE); // 푸시 수신 히스토리 사용 여부

                if (!isPushBenefit && pushHistoryUse != null && pushHistoryUse.equals("HISTORY")) { // Push History Supported
                    Intent intent = new Intent(this, PushHistoryActivity.class);
                    startActivityForResult(intent, RESULT_PUSH_HISTORY);
                    return;
                } else if (AppConfig.shopId.equals("odeshop")) {
                    Intent intent = new Intent(this, PushHistoryActivity.class);
                    startActivityForResult(intent, RESULT_PUSH_HISTORY);
                } else if (!isPushBenefit && (AppConfig.shopId.equals("curiouswiz") || AppConfig.shopId.equals("wground") || AppConfig.shopId.equals("tivamall"))) {
                    Intent intent = new Intent(this, PushHistoryActivity.class);
                    startActivityForResult(intent, RESULT_PUSH_HISTORY);
                } else {
                    if (paramIntent.getStringExtra("noticlick") != null && this.directLink.equals("Y")) {
                        String strNowTime = null;
                        try {
                            strNowTime = AppUtils.getNowTime(MainActivity.this);
                        } catch (ParseException e) {
                            strNowTime = null;
                            e.printStackTrace();
                        }
                        com.c.a.f.a().a(MainActivity.this, strNowTime);
                    }

                    SessionManager loginManager = SessionManager.getInstance();
                    final PushMessage pushMessage = AppUtils.getPushMessage(this);

                    if (pushMessage != null) {
                        BenefitTask benefitTask = new BenefitTask(MainActivity.this, pushMessage.pushKey);
                        boolean isSuccess = false;
                        try {
                            isSuccess = (Boolean) benefitTask.execute().get();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        }
                        if (isSuccess) {
                            if (pushMessage.isNonMemberPush()) {
                                if (pushMessage.targetUrl == null || pushMessage.targetUrl.length() <= 0) {

                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent  intent  = new Intent(MainActivity.this, PushHistoryActivity.class);

                                            startActivityForResult(intent, RESULT_PUSH_HISTORY);
                                        }
                                    }, 1000);

                                } else {
                                    int id = pushMessage.notificationId;
                                    PushNotifyTask task = new PushNotifyTask(MainActivity.this, id);
                                    task.setTargetUrl(pushMessage.targetUrl);
                                    task.setWebView(this.mainWebView);
                                    task.execute(pushMessage.pushKey);
                                }
                            } else {
                                if (pushMessage.targetUrl == null || pushMessage.targetUrl.length() <= 0) {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (AppConfig.settings.get(AppConfig.KEY_LOGIN_CHECK).equals("N")) {
                                                Intent  intent  = new Intent(MainActivity.this, PushHistoryActivity.class);
                                                startActivityForResult(intent, RESULT_PUSH_HISTORY);
                                            } else {
                                                awaitingLoginCheck = true;
                                                AppUtils.evaluateScript(mainWebView, "javascript:checkPowerappLoginState();", jsCallback);
                                            }
                                        }
                                    }, 1000);
                                } else {
                                    if (!pushMessage.targetUrl.startsWith("http"))
                                        pushMessage.targetUrl = AppConfig.siteUrl + "m/" + pushMessage.targetUrl;

                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            AppUtils.showMessage(MainActivity.this, AppUtils.getString(appContext, R.string.doLoginForBenefit_txt));
                                            mainWebView.loadUrl(pushMessage.targetUrl);
                                        }
                                    }, 2000);
                                }
                            }

                        } else {
                            if (pushMessage.targetUrl != null && pushMessage.targetUrl.length() > 0) {
                                if (!pushMessage.targetUrl.startsWith("http")) {
                                    pushMessage.targetUrl = AppConfig.siteUrl + "m/" + pushMessage.targetUrl;

                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            mainWebView.loadUrl(pushMessage.targetUrl);
                                        }
                                    }, 2000);
                                }

                            } else {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = null; // 최초 설정
                                        if (pushMessage.isNonMemberPush()) {
                                            intent = new Intent(MainActivity.this, PushHistoryActivity.class);
                                        } else {
                                            if(AppConfig.settings.get(AppConfig.KEY_LOGIN_CHECK).equals("N")) {
                                                intent = new Intent(MainActivity.this, PushHistoryActivity.class);
                                            } else {
                                                awaitingLoginCheck = true;
                                                AppUtils.evaluateScript(mainWebView, "javascript:checkPowerappLoginState();", jsCallback);
                                            }
                                        }
                                        if(intent != null)
                                            startActivityForResult(intent, RESULT_PUSH_HISTORY);
                                    }
                                }, 1000);
                            }
                        }
                    }
                }
            } else {
                String url = mainWebView.getUrl();
                if (this.extraQuery != null && !this.extraQuery.isEmpty()) {
                    url = url + (url.contains("?") ? "&" : "?") + this.extraQuery;
                    this.mainWebView.loadUrl(url);
                }
            }
        }

        if (paramIntent != null && paramIntent.getScheme() != null && paramIntent.getScheme().length() > 0 && paramIntent.getScheme().equals(String.format("mk-%s", AppConfig.shopId))) {
            AppUtils.log(AppUtils.LogLevel.ERROR, "Scheme  : " + paramIntent.getScheme());
            AppUtils.log(AppUtils.LogLevel.ERROR, "Data  : " + paramIntent.getDataString());

            Uri uri = paramIntent.getData();
            String targetUrl = uri.getQueryParameter("url");
            String approval_key = uri.getQueryParameter("approval_key");

            AppUtils.log(AppUtils.LogLevel.ERROR, "url : " + targetUrl);
            if (targetUrl == null) {
                if (approval_key != null && approval_key.equals("Cancel3001")) {
                    setIntent(null);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mainWebView.loadUrl(AppConfig.siteUrl + "/m/basket.html");
                        }
                    }, 1000);

                } else {
                    String data = paramIntent.getDataString();
                    AppUtils.log(AppUtils.LogLevel.ERROR, "Data : " + data);

                    int i = data.indexOf("http://");
                    if (i == -1) {
                        i = 0;
                    }
                    final String url = data.substring(i, data.length());
                    setIntent(null);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mainWebView.loadUrl(url);
                        }
                    }, 1000);
                }
            } else {
                setIntent(null);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mainWebView.loadUrl(targetUrl);
                    }
                }, 1000);

            }
        }
    }

    @Override
    protected void onPause() {
        try {
            this.flushCookies();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
        if (mainWebView != null) {
            mainWebView.onPause();
        }
        if (primaryPageView != null) {
            primaryPageView.onPause();
        }
        
        if (secondaryPageView != null) {
            secondaryPageView.onPause();
        }
        String strNowTime = null;
        try {
            strNowTime = AppUtils.getNowTime(MainActivity.this);
        } catch (ParseException e) {
            strNowTime = null;
            e.printStackTrace();
        }

        AppConfig.isForeground = false;
        if (AppConfig.settings != null && AppConfig.settings.get(AppConfig.KEY_TRACKING) != null) {
            com.c.a.f.a().a(MainActivity.this, false, strNowTime, AppConfig.settings.get(AppConfig.KEY_CUSTOMER_NO));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_LOCATION_PERMISSIONS: {
                boolean granted = true;
                for (int nRes : grantResults) {
                    if (nRes != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
                String date = new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA).format(new Date());
                PrefStore preference = new PrefStore(this);

                if (granted) {
                    LocationManager locationManager = LocationManager.getInstance();
                    try {
                        if (locationManager.isLocationEnabled(MainActivity.this)) {
                            String message = AppUtils.getString(appContext, R.string.setLocationAlim_txt) + "\n%s (%s)";
                            if(AppConfig.settings.get(AppConfig.KEY_TOGGLE_STYLE).equals("DEFAULT"))
                                locationToggle.setImageResource(R.drawable.toggle_on);
                            else
                                locationToggle.setImageResource(R.drawable.toggle_on);

                            lastRequestedUrl = "Y";
                            preference.putString("PREF_LOCATION_VALUE", "Y");
                            updateFolderState(false);
                            AppUtils.showMessage(MainActivity.this, String.format(message, AppConfig.settings.get(AppConfig.KEY_SHOP_NAME), date));

                        } else {
                            Intent locationSettingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            locationSettingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            startActivityForResult(locationSettingsIntent, 10005);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    String message = AppUtils.getString(appContext, R.string.offLocationAlim_txt) + "\n%s (%s)";
                    if(AppConfig.settings.get(AppConfig.KEY_TOGGLE_STYLE).equals("DEFAULT"))
                        locationToggle.setImageResource(R.drawable.toggle_off);
                    else
                        locationToggle.setImageResource(R.drawable.toggle_off);

                    lastRequestedUrl = "N";
                    preference.putString("PREF_LOCATION_VALUE", "N");
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(MainActivity.this, LocationAlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
                    ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);

                    LocationManager.getInstance().stopLocation(MainActivity.this);
                    AppUtils.showMessage(MainActivity.this, String.format(message, AppConfig.settings.get(AppConfig.KEY_SHOP_NAME), date));
                }

                preference.putBoolean("PREF_LOCATION_DIALOG", true);
            }
        }
    }

    
    @Override
    public void onResume() {
        applyLocale();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.daldaro.pinksisly.pushbadge");
        registerReceiver(pushBadgeReceiver, filter);

        AppUtils.log(AppUtils.LogLevel.ERROR, "onResume ++ ");
        AgreeHandler agreeHandler = new AgreeHandler();
        SessionManager.getInstance().setAgreeHandler(agreeHandler);

        super.onResume();
        if (mainWebView != null) {
            mainWebView.onResume();

            boolean jello = SessionManager.getInstance().needsLogin();

            if (mainWebView != null && mainWebView.getUrl() != null)
                if (jello) {
                    SessionManager.getInstance().setReturnUrl(mainWebView.getUrl());
                    mainWebView.loadUrl(AppConfig.siteUrl + "m/login.html");
                    SessionManager.getInstance().setNeedsLogin(false);
                }
        }
        
        if (primaryPageView != null) {
            primaryPageView.onResume();
        }
        
        if (secondaryPageView != null) {
            secondaryPageView.onResume();
        }
        
        if (isFolderOpen) {
            isFolderOpen = false;
            updateBadgeVisibility(false, false);
        }

        AppUtils.log(AppUtils.LogLevel.ERROR, "onResume -- ");
    }

}
