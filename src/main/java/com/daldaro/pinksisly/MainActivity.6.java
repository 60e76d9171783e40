package com.daldaro.pinksisly;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomButtonsController;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import com.daldaro.pinksisly.util.AppConfig;
import com.daldaro.pinksisly.util.AppUtils;
import com.daldaro.pinksisly.util.AppUtils.LogLevel;
import com.daldaro.pinksisly.util.PrefStore;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MainActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {

    String currentCallbackName = null;

    String savedValue;

    public static WebView mainWebView;

    DrawerLayout drawerLayout;

    private boolean isMenuOpen;

    private int screenWidth;

    private boolean smallAnimPlayed, bigAnimPlayed;


    static Context appContext;

    private LinearLayout extraLayout;
    private LinearLayout closeButtonLayout;
    private LinearLayout bottomLayout2;

    ImageView bottomArrow;
    private boolean hideFolderIcon;

    private float touchStartScrollY;
    private float touchEndScrollY;

    public static boolean dialogShowing;

    public static Dialog alertDialog2;
    public static View.OnClickListener clickListener2;

    private boolean drawerReady;

    private int alarmSelection;

    private void setupLayout() {
        synchronized (MainActivity.this) {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);

            int layout = 0;
            ViewGroup layoutParent = null;

            if (AppConfig.settings.get(AppConfig.KEY_DRAWER_TYPE).equals("HALF") && !AppConfig.settings.get(AppConfig.KEY_MENU_THEME).equals("DEFAULT")) {
                layout = R.layout.drawer_type1;
                layoutParent = findViewById(R.id.fl_activity_base_container);
            } else if (AppConfig.settings.get(AppConfig.KEY_DRAWER_TYPE).equals("HALF")) {
                layout = R.layout.drawer_default;
                layoutParent = findViewById(R.id.fl_activity_base_container);
            } else {
                layout = R.layout.drawer_type2;
                layoutParent = findViewById(R.id.fl_activity_base_container);
            }

            View.inflate(this, layout, layoutParent);

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                    WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

            int menuLayout;
            ViewGroup menuParent;

            if (AppConfig.settings.get(AppConfig.KEY_MENU_THEME).equals("WHITE")) {
                menuLayout = R.layout.menu_type1;
                menuParent = findViewById(R.id.menu_right);
            } else if (AppConfig.settings.get(AppConfig.KEY_MENU_THEME).equals("GRAY")) {
                menuLayout = R.layout.menu_type2;
                menuParent = findViewById(R.id.menu_right);
            } else if (AppConfig.settings.get(AppConfig.KEY_MENU_THEME).equals("BLACK")) {
                menuLayout = R.layout.menu_type3;
                menuParent = findViewById(R.id.menu_right);
            } else {
                menuLayout = R.layout.menu_default;
                menuParent = findViewById(R.id.menu_right);
            }
            View menuLayoutView = View.inflate(this, menuLayout, menuParent);
            View.inflate(this, R.layout.main_base, (ViewGroup) findViewById(R.id.base_frame));

            if(!AppConfig.settings.get(AppConfig.KEY_MENU_THEME).equals("DEFAULT")) {
                try {
                    String titleSetting = AppConfig.settings.get(AppConfig.KEY_TITLE_CONFIG);
                    JSONObject titleObj;
                    if(titleSetting != null){
                        titleObj = new JSONObject(titleSetting);
                        String titleColor = titleObj.getString("color");
                        String titleAlign = titleObj.getString("align");

                        if(titleColor != null && titleAlign != null){
                            final float SCALE = getResources().getDisplayMetrics().density;
                            int padding = (int) (16 * SCALE + 0.5f);

                            RelativeLayout menuSettingTitleLayout = menuLayoutView.findViewById(R.id.slideMenu_setting_titleLayout);
                            LinearLayout menuSettingTitleTextLayout = menuLayoutView.findViewById(R.id.slideMenu_setting_titleTextLayout);
                            ImageView menuSettingTitleImg = menuLayoutView.findViewById(R.id.slideMenu_setting_title_img);
                            TextView menuSettingTitleText = menuLayoutView.findViewById(R.id.slideMenu_setting_title_txt);
                            View menuSettingSubline = menuLayoutView.findViewById(R.id.slideMenu_setting_sublineLayout);

                            LinearLayout easyTitleLayout = menuLayoutView.findViewById(R.id.slideMenu_easy_titleLayout);
                            ImageView easyTitleImg = menuLayoutView.findViewById(R.id.slideMenu_easy_title_img);
                            TextView easyTitleText = menuLayoutView.findViewById(R.id.slideMenu_easy_title_txt);
                            View easySubline = menuLayoutView.findViewById(R.id.slideMenu_easy_sublineLayout);

                            LinearLayout versionTitleLayout = menuLayoutView.findViewById(R.id.slideMenu_version_titleLayout);
                            ImageView versionImg = menuLayoutView.findViewById(R.id.slideMenu_version_title_img);
                            TextView versionText = menuLayoutView.findViewById(R.id.slideMenu_version_title_txt);
                            View versionSubline = menuLayoutView.findViewById(R.id.slideMenu_version_sublineLayout);

                            if(closeButtonLayout == null)
                                closeButtonLayout = (LinearLayout) findViewById(R.id.ly_close2);

                            if(titleColor.equals("BLACK")){
                                menuSettingTitleLayout.setBackgroundColor(Color.parseColor("#dd000000"));
                                menuSettingTitleImg.setImageResource(R.drawable.ic_setting_wh);
                                menuSettingTitleText.setTextColor(Color.parseColor("#ffffff"));
                                menuSettingSubline.setBackgroundColor(Color.parseColor("#444444"));
                                closeButtonLayout.setBackgroundResource(R.drawable.ic_close_wh);

                                easyTitleLayout.setBackgroundColor(Color.parseColor("#dd000000"));
                                easyTitleImg.setImageResource(R.drawable.ic_refresh_wh);
                                easyTitleText.setTextColor(Color.parseColor("#ffffff"));
                                easySubline.setBackgroundColor(Color.parseColor("#444444"));

                                versionTitleLayout.setBackgroundColor(Color.parseColor("#dd000000"));
                                versionImg.setImageResource(R.drawable.ic_version_wh);
                                versionText.setTextColor(Color.parseColor("#ffffff"));
                                versionSubline.setBackgroundColor(Color.parseColor("#444444"));
                            }else if (titleColor.equals("WHITE")){
                                menuSettingTitleLayout.setBackgroundColor(Color.parseColor("#eeffffff"));
                                menuSettingTitleImg.setImageResource(R.drawable.ic_setting_bl);
                                menuSettingTitleText.setTextColor(Color.parseColor("#555555"));
                                menuSettingSubline.setBackgroundColor(Color.parseColor("#D1D1D1"));
                                closeButtonLayout.setBackgroundResource(R.drawable.ic_close_bl);

                                easyTitleLayout.setBackgroundColor(Color.parseColor("#eeffffff"));
                                easyTitleImg.setImageResource(R.drawable.ic_refresh_bl);
                                easyTitleText.setTextColor(Color.parseColor("#555555"));
                                easySubline.setBackgroundColor(Color.parseColor("#D1D1D1"));

                                versionTitleLayout.setBackgroundColor(Color.parseColor("#eeffffff"));
                                versionImg.setImageResource(R.drawable.ic_version_grey);
                                versionText.setTextColor(Color.parseColor("#555555"));
                                versionSubline.setBackgroundColor(Color.parseColor("#D1D1D1"));
                            }else if (titleColor.equals("GRAY")){
                                menuSettingTitleLayout.setBackgroundColor(Color.parseColor("#EE737373"));
                                menuSettingTitleImg.setImageResource(R.drawable.ic_setting_wh);
                                menuSettingTitleText.setTextColor(Color.parseColor("#ffffff"));
                                menuSettingSubline.setBackgroundColor(Color.parseColor("#999999"));
                                closeButtonLayout.setBackgroundResource(R.drawable.ic_close_wh);

                                easyTitleLayout.setBackgroundColor(Color.parseColor("#EE737373"));
                                easyTitleImg.setImageResource(R.drawable.ic_refresh_wh);
                                easyTitleText.setTextColor(Color.parseColor("#ffffff"));
                                easySubline.setBackgroundColor(Color.parseColor("#999999"));

                                versionTitleLayout.setBackgroundColor(Color.parseColor("#EE737373"));
                                versionImg.setImageResource(R.drawable.ic_version_wh);
                                versionText.setTextColor(Color.parseColor("#ffffff"));
                                versionSubline.setBackgroundColor(Color.parseColor("#999999"));
                            }

                            if(titleAlign.equals("CENTER")){
                                menuSettingTitleTextLayout.setGravity(Gravity.CENTER);
                                easyTitleLayout.setGravity(Gravity.CENTER);
                                versionTitleLayout.setGravity(Gravity.CENTER);
                            }else if (titleAlign.equals("LEFT")){
                                menuSettingTitleTextLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                                menuSettingTitleTextLayout.setPadding(padding, 0, 0, 0);

                                easyTitleLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                                easyTitleLayout.setPadding(padding, 0, 0, 0);

                                versionTitleLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                                versionTitleLayout.setPadding(padding, 0, 0, 0);
                            }
                        }
                    }

                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

            mainWebView = (WebView) findViewById(R.id.web_view);
            setWebViewSettings();
            updateUserAgent();

            bottomLayout2 = findViewById(R.id.bottomLayout);
            int layoutHeight = (int) 40;
            String textSizeSetting = AppConfig.settings.get(AppConfig.KEY_TEXT_SIZE);
            if(textSizeSetting != null) {
                if (!textSizeSetting.equals("basic")) {
                    if (textSizeSetting.equals("middle")) {
                        layoutHeight = (int) 50;
                    } else if (textSizeSetting.equals("high")) {
                        layoutHeight = (int) 60;
                    }
                }
            }
            LinearLayout.LayoutParams bottomParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            bottomParams2.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, layoutHeight, getResources().getDisplayMetrics());
            bottomLayout2.setLayoutParams(bottomParams2);

            drawerLayout = findViewById(R.id.dl_activity_main_drawer);

            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

            drawerReady = true;

            mainWebView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (hideFolderIcon) {
                        if (bottomArrow != null) {
                            bottomArrow.setVisibility(View.GONE);
                        }
                        return false;
                    }
                    if (isMenuOpen) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                touchStartScrollY = mainWebView.getScrollY();
                                break;
                            case MotionEvent.ACTION_UP:

                                touchEndScrollY = mainWebView.getScrollY();

                                float diff = touchEndScrollY - touchStartScrollY;

                                int dpi;
                                if (0 < diff && !smallAnimPlayed) {
                                    Animation animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.powerfolder_ss_small_animation);
                                    String textSizeSetting = AppConfig.settings.get(AppConfig.KEY_TEXT_SIZE);
                                    if (textSizeSetting != null) {
                                        if (textSizeSetting.equals("middle")) {
                                            animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.powerfolder_ss_small_mtrans_animation);
                                        } else if (textSizeSetting.equals("high")) {
                                            animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.powerfolder_ss_small_htrans_animation);
                                        }
                                    }
                                    dpi = appContext.getResources().getDisplayMetrics().densityDpi;
                                    if (textSizeSetting != null) {
                                        if (textSizeSetting.equals("middle")) {
                                            animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.powerfolder_ss_small_mtrans_animation);
                                        } else if (textSizeSetting.equals("high")) {
                                            animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.powerfolder_ss_small_htrans_animation);
                                        }
                                    }
                                    smallAnimPlayed = true;
                                    bigAnimPlayed = false;

                                    animation.setFillAfter(true);
                                    bottomArrow.startAnimation(animation);

                                } else if (diff < 0 && !bigAnimPlayed) {
                                    Animation animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.powerfolder_ss_big_animation);
                                    dpi = appContext.getResources().getDisplayMetrics().densityDpi;
                                    String textSizeSetting = AppConfig.settings.get(AppConfig.KEY_TEXT_SIZE);
                                    if (textSizeSetting != null) {
                                        if (textSizeSetting.equals("middle")) {
                                            animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.powerfolder_ss_big_mtrans_animation);
                                        } else if (textSizeSetting.equals("high")) {
                                            animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.powerfolder_ss_big_htrans_animation);
                                        }
                                    }
                                    bigAnimPlayed = true;
                                    smallAnimPlayed = false;

                                    animation.setFillAfter(true);
                                    bottomArrow.startAnimation(animation);
                                }
                                break;
                        }
                    }
                    return false;
                }
            });
            mainWebView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    Rect r = new Rect();
                    mainWebView.getWindowVisibleDisplayFrame(r);
                    int heightDiff = mainWebView.getRootView().getHeight() - r.bottom;
                    // a large gap below the visible frame means the soft keyboard is shown
                    if (heightDiff > mainWebView.getRootView().getHeight() * 0.15) {
                        hideFolderIcon = true;
                        if (bottomArrow != null) {
                            bottomArrow.clearAnimation();
                            Animation anim = bottomArrow.getAnimation();
                            if (anim != null){
                                anim.cancel();
                            }
                            bottomArrow.setVisibility(View.GONE);
                        }
                        bottomLayout2.setVisibility(View.GONE);
                        return;
                    } else {
                        hideFolderIcon = false;
                        if (bottomArrow != null) {
                            bottomArrow.setVisibility(View.VISIBLE);
                        }
                        PrefStore pref = new PrefStore(MainActivity.this);
                        if(pref.getString("PREF_BOTTOM_DISPLAY", "Y").equals("N")){
                            return;
                        }
                    }
                    bottomLayout2.setVisibility(View.VISIBLE);
                }

            });
        }
    }

    private void setWebViewSettings() {
        AppUtils.log(LogLevel.ERROR, "++setWebViewSetting++");
        mainWebView.getSettings().setUseWideViewPort(true); // wide viewport
        mainWebView.getSettings().setLoadWithOverviewMode(true); // viewport content fits
        mainWebView.getSettings().setJavaScriptEnabled(true);
        mainWebView.getSettings().setAppCacheEnabled(true);
        mainWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mainWebView.getSettings().setAllowFileAccess(true);
        mainWebView.getSettings().setDatabaseEnabled(true);
        mainWebView.getSettings().setDomStorageEnabled(true);

        mainWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mainWebView.getSettings().setBuiltInZoomControls(true);
        mainWebView.getSettings().setSupportMultipleWindows(true);
        mainWebView.getSettings().setAllowFileAccess(true);
        mainWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        mainWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);

        mainWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String user_agent, String contentDisposition, String mimetype, long contentLength) {
                if (Build.VERSION.SDK_INT >=23) {
                    if (getApplicationContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                        return;
                    }
                }
                String originUrl = url.replace(" ", "%20");
                String fileName = "";

                AsyncTask<String, Void, String> task  = new FileNameResolver();
                task.execute(originUrl);
                try {
                    fileName = task.get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }catch (CancellationException e) {
                    e.printStackTrace();
                }
                if(fileName == null || fileName.hashCode() == "".hashCode() ){
                    fileName = URLUtil.guessFileName(originUrl, contentDisposition, mimetype);
                }

                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(originUrl));
                request.setMimeType(mimetype);
                String cookies = CookieManager.getInstance().getCookie(originUrl);
                request.addRequestHeader("Cookie", cookies);
                request.addRequestHeader("User-Agent", user_agent);
                request.setDescription("Downloading File");
                request.setTitle(fileName);
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                if (dm != null) {
                    dm.enqueue(request);
                }
                Toast.makeText(getApplicationContext(), MainActivity.this.getString(R.string.downloading_txt), Toast.LENGTH_LONG).show();
            }
        });

        if (Build.VERSION.SDK_INT > 14) {
            mainWebView.getSettings().setTextZoom(100);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(mainWebView, true);
            mainWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW );
        }

// hide the on-screen zoom controls

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new Runnable() {
                @Override
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                public void run() {
                    mainWebView.getSettings().setDisplayZoomControls(false);
                }
            }.run();
        } else {
            ZoomButtonsController controller = null;
            try {
                Method m = mainWebView.getClass().getMethod("getZoomButtonsController");
                controller = (ZoomButtonsController) m.invoke(mainWebView, null);
            } catch (IllegalAccessException | NoSuchMethodException | IllegalArgumentException | InvocationTargetException e) {
                e.printStackTrace();
            }
            controller.getContainer().setVisibility(View.GONE);
        }
        mainWebView.addJavascriptInterface(new JsBridge(), "android");

        mainWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                final WebView.HitTestResult result = ((WebView)v).getHitTestResult();
                AppUtils.log(LogLevel.ERROR, "getExtra = " + result.getExtra() + "\t\t Type=" + result.getType());
                if (result.getType() == WebView.HitTestResult.IMAGE_TYPE
                        || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    // Menu options like save image
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle(AppUtils.getString(appContext, R.string.imageLongClick_txt));
                    final ArrayAdapter<String> adapter = new ArrayAdapter<>(MainActivity.this, android.R.layout.select_dialog_item);
                    adapter.add(AppUtils.getString(appContext, R.string.imageLongClickSave_txt));
                    adapter.add(AppUtils.getString(appContext, R.string.imageLongClickCopy_txt));
                    adapter.add(AppUtils.getString(appContext, R.string.imageLongClickShow_txt));
                    builder.setAdapter(adapter, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            AppUtils.log(LogLevel.ERROR,"id :"+which+", name : "+adapter.getItem(which));
                            if(which==0){
                                new DownloadTask().execute(result.getExtra());
                            } else if(which==1) {
                                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText("label", result.getExtra());
                                clipboard.setPrimaryClip(clip);
                                Toast.makeText(MainActivity.this, AppUtils.getString(appContext, R.string.clipboardCopty_txt), Toast.LENGTH_SHORT).show();
                            } else {
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(result.getExtra()));
                                startActivity(i);
                            }
                        }
                    });
                    builder.show();
                }
                return false;
            }
        });

        mainWebView.setWebViewClient(new AppUrlClient());

        mainWebView.setWebChromeClient(new FileUploadWebViewClient(this) {
        });
        AppUtils.log(LogLevel.ERROR, "--setWebViewSetting--");
    }

    public enum AlimState {
        DEFAULT,                        // 기본상태

        ALIM_ON_ALERTPOPUP_OPEN,        // 서비스 알람 ON 이벤트
        ALIM_ON_NEVER_SHOW,        		// 서비스 알람 ON - 다시보지않기
        ALIM_ON_MAINTAIN,       		// 서비스 알람 ON - 현행유지
        ALIM_ON_CHANGE_YES,        		// 서비스 알람 ON - 변경

        ALIM_ON_EVENT_COMPLETE,         // 서비스 알람 ON 완료 이벤트

        ALIM_ON_EVENT_END;        		// 서비스 알람 ON 완료 처리 종료

        public static AlimState parse(final String val) {
            try {
                return valueOf(val);
            } catch (final Exception e) {
                e.printStackTrace();
                return DEFAULT;
            }
        }
    }

    private class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateBadgeVisibility(true, true);
        }
    }
}
