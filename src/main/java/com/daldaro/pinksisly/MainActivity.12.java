package com.daldaro.pinksisly;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import com.analytics.visit.VisitLogger;
import com.daldaro.pinksisly.location.LocationAlarmReceiver;
import com.daldaro.pinksisly.location.LocationManager;
import com.daldaro.pinksisly.push.PushMessage;
import com.daldaro.pinksisly.receiver.NotificationReceiver;
import com.daldaro.pinksisly.util.AppConfig;
import com.daldaro.pinksisly.util.AppUtils;
import com.daldaro.pinksisly.util.PrefStore;
import com.daldaro.pinksisly.util.PushNotifyTask;
import com.daldaro.pinksisly.util.SessionManager;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

@SuppressLint("NewApi")
public class MainActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener
{
    private LinearLayout bottomLayout2, bottomLayout, topLayout, contentLayout, closeButtonLayout;
    DrawerLayout drawerLayout;
    public static WebView mainWebView;
    private ImageView splashImage;
    public static long lastBackTime = 0, lastResumeTime = 0;
    private boolean isResumed;
    private EditText managerStartInput, managerEndInput;
    private String extraQuery;
    private String mNotiTime;
    private FrameLayout frameLayout;
    private ImageView locationToggle;
    public static Dialog alertDialog2;
    public static View.OnClickListener clickListener2;
    public static String alertMessage2;
    public static boolean dialogShowing = false;
    private boolean isDialogVisible, clickBlocked, drawerOpening, drawerReady;

    private Animation slideAnimation;
    static Context appContext;
    private SessionManager mSessionManager;
    private boolean mIsLoginCallback;
    ValueCallback<String> jsCallback;
    private String mManagerEnableStatus, mMid, mSecureKey;
    private String mDirectLink;
    private ArrayList<String> mCodeList;
    private String mLastRequestUrl;
    private boolean mAlimEnableStatus;
    boolean isDeferredUrlLoad;
    private String mDeferredUrl;
    String pendingUrl = null;

    /**
     * Any broadcast to this receiver refreshes the badge views; the intent contents are ignored.
     */
    private class RefreshReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            updateBadgeVisibility(true, true);
        }
    }

    /**
     * 0: 스플래시 종료 후 메인 화면 표시, 1: 로그인 URL 로드 AND 방문로그 호출, 9999/8888: 외부 브라우저로 이동
     */
    @SuppressLint("HandlerLeak")
    public class ActivityHandler extends Handler
    {

        private boolean isEnded = false;

        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == 0)
            {
                if (!drawerReady)
                    setupLayout();

                // RNB_MENU_ENABLED must be present in settings, because equals() is called on it
                // directly.
                boolean isRnBMenuEnable = AppConfig.settings.get(AppConfig.RNB_MENU_ENABLED).equals("true");
                Map<String, Integer> menuList = SessionManager.getInstance().getMenuMap();
                setupMenu(menuList, isRnBMenuEnable);

                // "Y" shows the menu bar and "N" hides it. Any other value hides it and shows the
                // notice popup once, 2 s later, recording PREF_TOOLTIP so it never repeats.
                if (AppConfig.settings.get(AppConfig.MENU_BAR_VISIBLE).equals("Y"))
                {
                    contentLayout.setVisibility(View.VISIBLE);
                }
                else if (AppConfig.settings.get(AppConfig.MENU_BAR_VISIBLE).equals("N"))
                {
                    contentLayout.setVisibility(View.GONE);
                }
                else
                {
                    contentLayout.setVisibility(View.GONE);
                    final PrefStore prefStore = new PrefStore(MainActivity.this);
                    if (!prefStore.getBoolean("PREF_TOOLTIP", false))
                    {
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                showNoticePopup();
                                prefStore.putBoolean("PREF_TOOLTIP", true);
                            }
                        }, 2000);
                    }
                }

                new Handler().postDelayed(new Runnable()
                {
                    public void run()
                    {
                        AppUtils.log(AppUtils.LogLevel.ERROR, String.valueOf(splashImage));
                        if (splashImage != null)
                        {

                            drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener()
                            {
                                private ArrayList<Float> slideOffsetList = new ArrayList<Float>();

                                @Override
                                public void onDrawerSlide(View drawerView, float slideOffset)
                                {
                                    slideOffsetList.add(slideOffset);
                                    // Offsets are buffered in groups of three so the direction can
                                    // be judged. With 0.1, 0.2, 0.3 the drawer is opening and the
                                    // refresh runs; with 0.3, 0.2, 0.1 it is closing, so the
                                    // buffer is cleared and nothing else happens.
                                    if (slideOffsetList.size() == 3)
                                    {
                                        // 드로어가 열리는 방향으로 움직일 때만 처리
                                        if (slideOffsetList.get(0) > slideOffsetList.get(2))
                                        {
                                            slideOffsetList.clear();
                                            return;
                                        }

                                        refreshMainScreen();
                                        slideOffsetList.clear();

                                        LocationManager locationManager = LocationManager.getInstance();
                                        try
                                        {
                                            // When location access is off, the toggle, the stored
                                            // value, the repeating alarm and the location updates
                                            // are all switched off together. Any exception in this
                                            // path is only printed, so the drawer keeps working.
                                            if (!locationManager.isLocationEnabled(MainActivity.this))
                                            {
                                                locationToggle.setImageResource(R.drawable.toggle_off);
                                                // "N" here mirrors the stored PREF_LOCATION_VALUE so
                                                // the location toggle reads as off.
                                                mLastRequestUrl = "N";
                                                PrefStore prefStore = new PrefStore(MainActivity.this);
                                                prefStore.putString("PREF_LOCATION_VALUE", "N");

                                                Intent receiverIntent = new Intent(MainActivity.this, LocationAlarmReceiver.class);
                                                // The alarm is cancelled through an equal
                                                // PendingIntent: same receiver class and request
                                                // code 0. Any change to either here or where the
                                                // alarm is set makes cancel() miss it.
                                                PendingIntent pIntent = PendingIntent.getBroadcast(MainActivity.this, 0, receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                                AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                                                alarmManager.cancel(pIntent);
                                                locationManager.stopUpdates(MainActivity.this);
                                            }
                                        } catch (Exception e)
                                        {
                                            e.printStackTrace();
                                        }

                                        // drawerOpening lets the login-state script run only once
                                        // per opening, even though onDrawerSlide fires for every
                                        // group of three offsets. The flag is cleared again in
                                        // onDrawerOpened and onDrawerClosed.
                                        if (!drawerOpening)
                                        {
                                            boolean onMainPage = isOnMainPage();
                                            drawerOpening = true;
                                            // The login-state script is only evaluated when the
                                            // web view is not on the main page.
                                            if (!onMainPage)
                                            {
                                                AppUtils.evaluateScript(mainWebView, "javascript:checkPowerappLoginState();", jsCallback);
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onDrawerOpened(View drawerView)
                                {
                                    drawerOpening = false;
                                }

                                @Override
                                public void onDrawerClosed(View drawerView)
                                {
                                    PrefStore prefStore = new PrefStore(MainActivity.this);
                                    drawerOpening = false;

                                    if (mManagerEnableStatus.equals("Y"))
                                    {
                                        // The manager start and end fields are saved only when
                                        // mManagerEnableStatus is "Y". Each empty field is stored
                                        // as "".
                                        prefStore.putString("PREF_MANAGER_START_VALUE", managerStartInput.getText().toString().isEmpty() ? "" : managerStartInput.getText().toString());
                                        prefStore.putString("PREF_MANAGER_END_VALUE", managerEndInput.getText().toString().isEmpty() ? "" : managerEndInput.getText().toString());
                                    }
                                }

                                @Override
                                public void onDrawerStateChanged(int newState)
                                {
                                }
                            });


                            final FrameLayout layout = (FrameLayout) findViewById(R.id.fl_activity_main_container);
                            final Animation fadeinAnimation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.fadein);
                            fadeinAnimation.setAnimationListener(new Animation.AnimationListener()
                            {
                                @Override
                                public void onAnimationStart(Animation animation)
                                {
                                    // The splash view is removed as soon as the fade-in starts.
                                    // Nulling splashImage makes the splashImage != null check in
                                    // the delayed runnable skip all of this work on any later run.
                                    mAlimEnableStatus = true;
                                    layout.removeView(splashImage);
                                    splashImage = null;
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation)
                                {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation)
                                {
                                    // While isEnded is true, the drawer unlock, progress bar, web
                                    // view reveal and popups are all skipped.
                                    if (isEnded)
                                        return;

                                    // The drawer stays locked until the splash has faded out and
                                    // the content has faded in.
                                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

                                    addProgressBar(layout);
                                    MainActivity.mainWebView.setVisibility(View.VISIBLE);

                                    checkPushAgreement();

                                    showDailyNotice();
                                }
                            });


                            lastResumeTime = System.currentTimeMillis();
                            // The seconds since lastBackTime, e.g. 4500 ms gives 4.
                            long diff = (lastResumeTime - lastBackTime) / 1000;

                            String splashLazy = AppConfig.settings.get(AppConfig.SPLASH_DELAY);
                            if (splashLazy != null && !splashLazy.equals(""))
                            {
                                int splashLazySecond = Integer.parseInt(splashLazy);
                            }

                            Animation animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.fadeout);
                            // Custom splash animations apply only when the RNB menu is disabled. A
                            // null or unrecognised SPLASH_ANIMATION keeps the default fadeout.
                            if (!AppConfig.settings.get(AppConfig.RNB_MENU_ENABLED).equals("true"))
                            {
                                String slideType = AppConfig.settings.get(AppConfig.SPLASH_ANIMATION);
                                if (slideType != null)
                                {
                                    if (slideType.equals("SLIDE_UP"))
                                    {
                                        animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.slideup);
                                    }
                                    else if (slideType.equals("SLIDE_DOWN"))
                                    {
                                        animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.slidedown);
                                    }
                                    else if (slideType.equals("SLIDE_LEFT"))
                                    {
                                        animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.slideleft);
                                    }
                                    else if (slideType.equals("SLIDE_RIGHT"))
                                    {
                                        animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.slideright);
                                    }
                                    else if (slideType.equals("EXPAND"))
                                    {
                                        animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.expand);
                                    }
                                    else if (slideType.equals("REDUCE"))
                                    {
                                        animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.reduce);
                                    }
                                }
                            }

                            final Animation finalAnimation = animation;
                            finalAnimation.setAnimationListener(new Animation.AnimationListener()
                            {
                                @Override
                                public void onAnimationStart(Animation animation)
                                {
                                    SessionManager sessionManager = SessionManager.getInstance();

                                    // 1: 푸시 처리를 진행한 경우 (배지 처리 생략)
                                    int optionCase;
                                    // 직링 이동
                                    if ((mDirectLink == null || !mDirectLink.startsWith("/m/")) && mDirectLink != null && mDirectLink.equals("Y"))
                                    {
                                        boolean isRnBFeed = AppConfig.settings.get(AppConfig.RNB_MENU_ENABLED).equals("true");
                                        String mainPushPage = AppConfig.settings.get(AppConfig.PUSH_LANDING_PAGE);
                                        if (!isRnBFeed && mainPushPage != null && mainPushPage.equals("HISTORY"))
                                        {
                                            Intent intent = new Intent(MainActivity.this, PushHistoryActivity.class);
                                            // Returning here leaves optionCase unassigned, so the
                                            // badge handling below is skipped entirely.
                                            startActivityForResult(intent, 1000);
                                            return;
                                        }

                                        if (AppConfig.shopId.equals("alphastore"))
                                        {
                                            Intent intent = new Intent(MainActivity.this, PushHistoryActivity.class);
                                            startActivityForResult(intent, 1000);
                                            optionCase = 0;
                                        }
                                        else if (isRnBFeed || !AppConfig.shopId.equals("betastore") && !AppConfig.shopId.equals("gammastore") && !AppConfig.shopId.equals("deltastore"))
                                        {
                                            final PushMessage pushMessage = AppUtils.getPushMessage(MainActivity.this);
                                            if (null != pushMessage && pushMessage.pushKey != null && pushMessage.pushKey.length() > 0)
                                            {
                                                final String title = pushMessage.title;
                                                final String message = pushMessage.message;
                                                if (title != null && message != null)
                                                {
                                                    // 혜택 사용하여 만료된 코드
                                                    if (pushMessage.pushKey.equals("00"))
                                                    {
                                                        if (!sessionManager.isLoggedIn())
                                                        {
                                                            sessionManager.setLoginReason(SessionManager.LoginReason.PUSH);
                                                            sessionManager.getHandler().sendEmptyMessage(1);
                                                        }
                                                        else
                                                        {
                                                            new Handler().postDelayed(new Runnable()
                                                            {
                                                                @Override
                                                                public void run()
                                                                {
                                                                    Intent intent = new Intent(MainActivity.this, PushHistoryActivity.class);
                                                                    startActivityForResult(intent, 1000);
                                                                }
                                                            }, 1000);
                                                        }
                                                    }
                                                    else
                                                    {
                                                        BenefitTask benefitTask = new BenefitTask(MainActivity.this, pushMessage.pushKey);
                                                        boolean isValid = false;
                                                        try
                                                        {
                                                            // get() blocks the calling thread until the benefit
                                                            // task returns. On interruption or failure, isValid
                                                            // stays false and the push is treated as an invalid
                                                            // benefit.
                                                            isValid = benefitTask.execute().get();
                                                        } catch (InterruptedException e)
                                                        {
                                                            e.printStackTrace();
                                                        } catch (ExecutionException e)
                                                        {
                                                            e.printStackTrace();
                                                        }
                                                        if (isValid)
                                                        {
                                                            if (sessionManager.isLoggedIn())
                                                            {
                                                                //직링
                                                                if (pushMessage.linkUrl != null && pushMessage.linkUrl.length() > 0)
                                                                {
                                                                    PushNotifyTask pushNotifyTask = new PushNotifyTask(MainActivity.this, pushMessage.notifyId);
                                                                    pushNotifyTask.setLinkUrl(pushMessage.linkUrl);
                                                                    pushNotifyTask.setWebView(mainWebView);
                                                                    pushNotifyTask.execute(pushMessage.pushKey);
                                                                }
                                                                else
                                                                {
                                                                    new Handler().postDelayed(new Runnable()
                                                                    {
                                                                        @Override
                                                                        public void run()
                                                                        {
                                                                            Intent intent = new Intent(MainActivity.this, PushHistoryActivity.class);
                                                                            startActivityForResult(intent, 1000);
                                                                        }
                                                                    }, 1000);
                                                                }
                                                            }
                                                            else
                                                            {
                                                                if (pushMessage.linkUrl != null && pushMessage.linkUrl.length() > 0)
                                                                {
                                                                    // 직링시 URL 이 있다면 해당 URL 로 이동한다.
                                                                    if (!pushMessage.linkUrl.startsWith("http"))
                                                                    {
                                                                        pushMessage.linkUrl = AppConfig.DOMAIN + "m/" + pushMessage.linkUrl;
                                                                    }
                                                                    new Handler().postDelayed(new Runnable()
                                                                    {
                                                                        @Override
                                                                        public void run()
                                                                        {
                                                                            AppUtils.showToast(MainActivity.this, "혜택을 받으려면 로그인이 필요합니다.\n(푸시내용보기에서 버튼 선택)");
                                                                            MainActivity.mainWebView.loadUrl(pushMessage.linkUrl);
                                                                        }
                                                                    }, 2000);
                                                                }
                                                                else
                                                                {
                                                                    new Handler().postDelayed(new Runnable()
                                                                    {
                                                                        @Override
                                                                        public void run()
                                                                        {
                                                                            if (!SessionManager.getInstance().isLoggedIn())
                                                                            {
                                                                                String isMemLogin = AppConfig.settings.get(AppConfig.MEMBER_LOGIN);
                                                                                // Unless MEMBER_LOGIN is "N", the web page is asked
                                                                                // for its login state. mIsLoginCallback marks that
                                                                                // the script result belongs to this push flow, which
                                                                                // ends here instead of opening the history. This
                                                                                // setting must be present, because equals() is
                                                                                // called on it directly.
                                                                                if (!isMemLogin.equals("N"))
                                                                                {
                                                                                    mIsLoginCallback = true;
                                                                                    AppUtils.evaluateScript(MainActivity.mainWebView, "javascript:checkPowerappLoginState();", jsCallback);
                                                                                    return;
                                                                                }
                                                                                else
                                                                                {
                                                                                    Intent intent = new Intent(MainActivity.this, PushHistoryActivity.class);
                                                                                    startActivityForResult(intent, 1000);
                                                                                }
                                                                            }
                                                                            else
                                                                            {
                                                                                Intent intent = new Intent(MainActivity.this, PushHistoryActivity.class);
                                                                                startActivityForResult(intent, 1000);
                                                                            }
                                                                        }
                                                                    }, 1000);
                                                                }
                                                            }
                                                        }
                                                        else
                                                        {
                                                            //직링
                                                            if (pushMessage.linkUrl != null && pushMessage.linkUrl.length() > 0)
                                                            {
                                                                // In the invalid-benefit case, only a relative link
                                                                // is rewritten and loaded after 2 s. A link that
                                                                // already starts with "http" is not loaded here.
                                                                if (!pushMessage.linkUrl.startsWith("http"))
                                                                {
                                                                    pushMessage.linkUrl = AppConfig.DOMAIN + "m/" + pushMessage.linkUrl;
                                                                    new Handler().postDelayed(new Runnable()
                                                                    {
                                                                        @Override
                                                                        public void run()
                                                                        {
                                                                            MainActivity.mainWebView.loadUrl(pushMessage.linkUrl);
                                                                        }
                                                                    }, 2000);
                                                                }
                                                            }
                                                            else
                                                            {
                                                                new Handler().postDelayed(new Runnable()
                                                                {
                                                                    @Override
                                                                    public void run()
                                                                    {
                                                                        if (!SessionManager.getInstance().isLoggedIn())
                                                                        {
                                                                            String isMemLogin = AppConfig.settings.get(AppConfig.MEMBER_LOGIN);
                                                                            if (!isMemLogin.equals("N"))
                                                                            {
                                                                                mIsLoginCallback = true;
                                                                                AppUtils.evaluateScript(MainActivity.mainWebView, "javascript:checkPowerappLoginState();", jsCallback);
                                                                                return;
                                                                            }
                                                                            else
                                                                            {
                                                                                Intent intent = new Intent(MainActivity.this, PushHistoryActivity.class);
                                                                                startActivityForResult(intent, 1000);
                                                                            }
                                                                        }
                                                                        else
                                                                        {
                                                                            Intent intent = new Intent(MainActivity.this, PushHistoryActivity.class);
                                                                            startActivityForResult(intent, 1000);
                                                                        }
                                                                    }
                                                                }, 1000);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            // optionCase 1 means the push itself was handled, so
                                            // the badge flow below is skipped.
                                            optionCase = 1;
                                        }
                                        else
                                        {
                                            Intent intent = new Intent(MainActivity.this, PushHistoryActivity.class);
                                            startActivityForResult(intent, 1000);
                                            optionCase = 0;
                                        }
                                    }
                                    else
                                    {
                                        optionCase = 0;
                                    }

                                    PrefStore prefStore = new PrefStore(MainActivity.this);
                                    int badge = prefStore.getInt("PREF_BADGE_COUNT", 0);
                                    // The badge flow runs only with a positive stored badge count
                                    // and no push already handled.
                                    if (badge > 0 && optionCase == 0)
                                    {
                                        boolean isRnBFeed = AppConfig.settings.get(AppConfig.RNB_MENU_ENABLED).equals("true");
                                        String mainPushPage = AppConfig.settings.get(AppConfig.BADGE_LANDING_PAGE);
                                        // The badge opens the push history unless the RNB feed is
                                        // off and BADGE_LANDING_PAGE is "MAIN". In that case only
                                        // the badge views are refreshed.
                                        if (isRnBFeed || mainPushPage == null || !mainPushPage.equals("MAIN"))
                                        {
                                            final PushMessage pushMessage = AppUtils.getPushMessage(MainActivity.this);

                                            final PrefStore writePrefs = new PrefStore(MainActivity.this);
                                            // The stored push key must be present here. Its suffix
                                            // is stripped so that the bare id can be compared and
                                            // stored.
                                            String pushId = pushMessage.pushKey.replace("|makepowerapp", "");
                                            boolean isPointPush = pushId.equals("location");

                                            String isAlim = prefStore.getString("PREF_ALIM_VALUE", "N");
                                            // Daily stats are sent only for numeric ids, when the
                                            // alim setting is "Y". Key "00" and location pushes
                                            // are excluded first.
                                            if (!pushId.equals("00") && !isPointPush && isAlim.equals("Y"))
                                            {
                                                // parseInt throws for any id that is not an integer,
                                                // so by this point the id must be numeric.
                                                if (Integer.parseInt(pushId) > -2)
                                                {
                                                    // The one-time key and its input time are stored
                                                    // together, in the same "yyyy-MM-dd HH:mm:ss" form
                                                    // that is used elsewhere.
                                                    writePrefs.putString("PREF_ONETIME_RKEY_VALUE", pushMessage.pushKey.replace("|makepowerapp", ""));
                                                    String curTime = AppUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss");
                                                    writePrefs.putString("PREF__ONETIME__RKEY_INPUT_TIME", curTime);

                                                    NotificationReceiver.DailyStatsTask mDailyStatsTask = new NotificationReceiver.DailyStatsTask();
                                                    mDailyStatsTask.prepare(pushMessage.pushKey.replace("|makepowerapp", ""), getApplicationContext());
                                                    AppUtils.log(AppUtils.LogLevel.INFO, "delieveryKey :" + pushMessage.pushKey.replace("|makepowerapp", ""));
                                                    mDailyStatsTask.execute("http://pushstats.example/api/daily_push_stats2.html");
                                                }
                                            }

                                            new Handler().postDelayed(new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    // 로그인 체크후 처리
                                                    if (!SessionManager.getInstance().isLoggedIn())
                                                    {
                                                        String isMemberLogin = AppConfig.settings.get(AppConfig.MEMBER_LOGIN);
                                                        if (!isMemberLogin.equals("N"))
                                                        {
                                                            mIsLoginCallback = true;
                                                            AppUtils.evaluateScript(MainActivity.mainWebView, "javascript:checkPowerappLoginState();", jsCallback);
                                                            return;
                                                        }
                                                        else
                                                        {
                                                            Intent intent = new Intent(MainActivity.this, PushHistoryActivity.class);
                                                            startActivityForResult(intent, 1000);
                                                        }
                                                    }
                                                    else
                                                    {
                                                        Intent intent = new Intent(MainActivity.this, PushHistoryActivity.class);
                                                        startActivityForResult(intent, 1000);
                                                    }
                                                }
                                            }, 1000);

                                        }
                                        else
                                        {
                                            updateBadgeVisibility(true, true);
                                        }
                                    }
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation)
                                {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation)
                                {
                                    // The content fade-in is started only after the splash
                                    // animation ends, which is what triggers the splash removal
                                    // above.
                                    layout.startAnimation(fadeinAnimation);
                                    // The alim popup is reconsidered only in the ALIM_ON_MAINTAIN
                                    // state, and only when push is enabled.
                                    if (getAlarmState() == AlimState.ALIM_ON_MAINTAIN)
                                    {
                                        if (!GCMIntentService.isPushEnabled())
                                        {
                                            return;
                                        }

                                        PrefStore prefStore = new PrefStore(appContext);
                                        Calendar curCal = Calendar.getInstance();

                                        // 저장 형식: yyyy-MM-dd HH:mm:ss
                                        String validDay = prefStore.getString("ALIM_ON_ALERTPOPUP_VALIDDAY", null);
                                        // No stored valid day resets the popup state to DEFAULT.
                                        if (validDay != null)
                                        {
                                            // The stored value is split on the space and then on
                                            // '-' and ':'. A value in any other form throws here.
                                            String[] validStr = validDay.split(" ");
                                            String[] validDayStr = validStr[0].split("-");
                                            String[] validTimeStr = validStr[1].split(":");

                                            if (Integer.valueOf(validDayStr[0]) == curCal.get(Calendar.YEAR))
                                            {
                                                // Calendar.MONTH is zero-based, hence the +1: a
                                                // stored month 3 matches Calendar.MONTH 2.
                                                if (Integer.valueOf(validDayStr[1]) == Integer.valueOf(curCal.get(Calendar.MONTH)) + 1)
                                                {
                                                    // Year and month must match exactly, while the day
                                                    // and hour only need to have been reached. Once the
                                                    // stored hour has passed on the stored day or a
                                                    // later one in that month, the popup is shown.
                                                    if (Integer.valueOf(validDayStr[2]) <= curCal.get(Calendar.DATE))
                                                    {
                                                        if (Integer.valueOf(validTimeStr[0]) <= Integer.valueOf(curCal.get(Calendar.HOUR_OF_DAY)))
                                                        {
                                                            showAlarmNotification(false);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        else
                                        {
                                            saveAlimPopupState(AlimState.DEFAULT);
                                        }
                                    }
                                }
                            });

                            layout.startAnimation(finalAnimation);
                        }
                    }
                }, Integer.parseInt(AppConfig.settings.get(AppConfig.SPLASH_DELAY)) * 1000);
            }
            else if (msg.what == 1)
            {
                AppUtils.log(AppUtils.LogLevel.INFO, "logUrl :" + AppConfig.settings.get(AppConfig.LOG_URL));
                if (AppConfig.settings.get(AppConfig.LOG_URL) != null)
                {
                    VisitLogger.getInstance().sendVisitLog(MainActivity.this, false, AppConfig.settings.get(AppConfig.LOG_URL));
                    AppUtils.log(AppUtils.LogLevel.INFO, "mNotiTime :" + mNotiTime);
                    if (mNotiTime != null)
                    {
                        String notiTime = null;
                        try
                        {
                            notiTime = AppUtils.getNotificationTime(MainActivity.this);
                        }
                        catch (ParseException e)
                        {
                            e.printStackTrace();
                        }
                        VisitLogger.getInstance().sendNotificationTime(MainActivity.this, notiTime);
                    }
                }

                // Message 1 can arrive before message 0, so the layout is built here too when it
                // is not ready yet.
                if (!drawerReady)
                    setupLayout();

                String loginUrl;
                if(AppConfig.isTestServer)
                {
                    // The test server takes the same login query as the live domain.
                    loginUrl = "http://testserver.example/m/member.html?type=login&msecure_key=" + mSecureKey + "&mkey=" + mMid + "&auto_login=Y";
                }
                else
                {
                    loginUrl = AppConfig.DOMAIN + "m/member.html?type=login&msecure_key=" + mSecureKey + "&mkey=" + mMid + "&auto_login=Y";
                }

                if(extraQuery != null)
                {
                    // extraQuery is joined with "&" because the login URL already has a query
                    // string.
                    loginUrl += "&" + extraQuery;
                }

                String mobileCompleteUrl = "";

                // Without a secure key, automatic login is dropped and the plain mobile home is
                // loaded. There, extraQuery becomes the first parameter, after "?".
                if (mSecureKey == null || mSecureKey.isEmpty())
                {
                    mobileCompleteUrl += AppConfig.DOMAIN + "m/";
                    if (extraQuery != null)
                        mobileCompleteUrl += ("?" + extraQuery);

                    loginUrl = mobileCompleteUrl;
                }

                Map<String, String> aExtraHeader = new HashMap<String, String>();
                // Every load made with this map carries the PowerApp header, including the delayed
                // direct-link load.
                aExtraHeader.put("PowerApp", "PowerApp");

                mainWebView.loadUrl(loginUrl, aExtraHeader);

                // A "/m/" direct link is loaded 2 s after the login URL, so that it replaces the
                // login page once the login page has started loading.
                if (mDirectLink != null && mDirectLink.startsWith("/m/"))
                {
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            AppUtils.log(AppUtils.LogLevel.ERROR, "AppConfig.DOMAIN+mDirectLink is " + AppConfig.DOMAIN + mDirectLink);
                            mainWebView.loadUrl(AppConfig.DOMAIN + mDirectLink, aExtraHeader);
                        }
                    }, 2000);
                }

                // The deferred URL is loaded at most once. The flag is set only when the URL
                // starts with "http", so other values stay pending and are retried on the next
                // message 1.
                if (!isDeferredUrlLoad && mDeferredUrl != null)
                {
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (mDeferredUrl.startsWith("http"))
                            {
                                mainWebView.loadUrl(mDeferredUrl);
                                isDeferredUrlLoad = true;
                            }
                        }
                    }, 2000);
                }

                CookieManager cookieManager = CookieManager.getInstance();
                // The cookie is bound to the login URL's host, and it is flushed right away so the
                // page can read it.
                cookieManager.setCookie(loginUrl, "refurl=powerapp");
                flushCookies();

                // The session manager needs the web view after the first load has been issued.
                mSessionManager.setWebView(mainWebView);

                boolean isDeviceRooted = isDeviceRooted();
                AppUtils.log(AppUtils.LogLevel.ERROR, "isRooted :" + isDeviceRooted);
                if (isDeviceRooted)
                {
                    // On a rooted device, the only way out of the alert is OK. It opens the mobile
                    // site in the browser package and finishes this activity.
                    clickListener2 = new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            if (v.getId() == R.id.commonAlertDialog_okLayout)
                            {
                                AppUtils.closeAlertDialog();
                                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(AppConfig.DOMAIN + "m/"));
                                intent.setPackage("com.android.chrome");
                                startActivity(intent);
                                finish();
                                dialogShowing = false;
                            }
                        }
                    };
                    alertMessage2 = AppUtils.getResourceString(appContext, R.string.rootingDevice_txt);
                    alertDialog2 = AppUtils.createAlertDialog(appContext, alertMessage2, clickListener2, true);
                    // dialogShowing is a static flag that others can read, and it is cleared only
                    // on the OK path.
                    dialogShowing = true;
                    alertDialog2.show();
                }

            }
            else if (msg.what == 9999)
            {
                runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(AppConfig.DOMAIN));
                        ResolveInfo info = getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                        if (info != null)
                        {
                            // A resolver result means there is no default browser, so the intent
                            // is pinned to one package on Lollipop and above. Below that, the
                            // chooser is shown.
                            if (info.activityInfo.name.equals("com.android.internal.app.ResolverActivity") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                            {
                                intent.setPackage("com.android.chrome");
                            }
                            appContext.startActivity(intent);
                        }
                        else
                        {
                            // When nothing can open the domain, the activity simply finishes.
                            finish();
                        }
                    }
                });
            }
            else if (msg.what == 8888)
            {
                runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(AppConfig.DOMAIN));
                        ResolveInfo info = getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                        if (info != null)
                        {
                            // This is the same browser-handoff rule as message 9999.
                            if (info.activityInfo.name.equals("com.android.internal.app.ResolverActivity") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                            {
                                intent.setPackage("com.android.chrome");
                            }
                            appContext.startActivity(intent);
                        }
                        else
                        {
                            finish();
                        }
                    }
                });
            }
        }
    }

    // 화면 진행 상태
    public enum PageState
    {
        NONE, INIT, GALLY, SETTING, FILE_UPLOAD, COMPLETE
    }

    public enum AlimState
    {
        // 기본값
        DEFAULT,
        ALIM_ON_ALERTPOPUP_OPEN,
        ALIM_ON_NEVER_SHOW,
        ALIM_ON_MAINTAIN,
        ALIM_ON_CHANGE_YES,
        ALIM_ON_EVENT_COMPLETE,
        ALIM_ON_EVENT_END;

        /**
         * A null or unknown name falls back to DEFAULT instead of throwing, so stale stored values
         * stay usable.
         */
        public static AlimState parse(String str)
        {
            try
            {
                return valueOf(str);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return DEFAULT;
            }
        }
    }
}
