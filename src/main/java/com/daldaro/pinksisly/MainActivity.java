package com.daldaro.pinksisly;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.NotificationCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.analytics.tracker.PageTracker;
import com.analytics.visit.VisitLogger;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.content.sdk.ContentProcessor;
import com.daldaro.pinksisly.location.LocationAlarmReceiver;
import com.daldaro.pinksisly.location.LocationManager;
import com.daldaro.pinksisly.parser.BasketDocument;
import com.daldaro.pinksisly.parser.BasketNode;
import com.daldaro.pinksisly.parser.BasketParser;
import com.daldaro.pinksisly.powerfolder.BookmarkDialog;
import com.daldaro.pinksisly.push.PushMessage;
import com.daldaro.pinksisly.receiver.NotificationReceiver;
import com.daldaro.pinksisly.util.ActionRequest;
import com.daldaro.pinksisly.util.AlarmConfirmDialog;
import com.daldaro.pinksisly.util.AlimPopupDialog;
import com.daldaro.pinksisly.util.AlimSyncTask;
import com.daldaro.pinksisly.util.AlimUpdateTask;
import com.daldaro.pinksisly.util.AppConfig;
import com.daldaro.pinksisly.util.AppUtils.LogLevel;
import com.daldaro.pinksisly.util.AppUtils;
import com.daldaro.pinksisly.util.CryptoUtil;
import com.daldaro.pinksisly.util.CustomMenuStore;
import com.daldaro.pinksisly.util.DailyNoticeDialog;
import com.daldaro.pinksisly.util.DialogHelper;
import com.daldaro.pinksisly.util.DrawerHelper;
import com.daldaro.pinksisly.util.FileUploader;
import com.daldaro.pinksisly.util.FontManager;
import com.daldaro.pinksisly.util.ImageLoadTask;
import com.daldaro.pinksisly.util.NoticeDialog;
import com.daldaro.pinksisly.util.PopupData;
import com.daldaro.pinksisly.util.PopupWebView;
import com.daldaro.pinksisly.util.PrefStore;
import com.daldaro.pinksisly.util.PushAgreeDialog;
import com.daldaro.pinksisly.util.PushNotifyTask;
import com.daldaro.pinksisly.util.SessionManager;
import com.daldaro.pinksisly.util.ShortcutStore;
import com.daldaro.pinksisly.util.UserNameTask;
import com.daldaro.pinksisly.util.VersionChecker;
import com.daldaro.pinksisly.util.ViewHelper;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutionException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.select.Elements;

/**
 * NewApi lint is suppressed for the whole class, so calls above the minimum API level are not
 * flagged anywhere in it.
 */
@SuppressLint("NewApi")
public class MainActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Any broadcast this receiver gets refreshes the badge. The intent's contents are never read.
     */
    private class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateBadgeVisibility(true, true);
        }
    }

    public enum AlimState {
        DEFAULT(),
        ALIM_ON_ALERTPOPUP_OPEN(),
        ALIM_ON_NEVER_SHOW(),
        ALIM_ON_MAINTAIN(),
        ALIM_ON_CHANGE_YES(),
        ALIM_ON_EVENT_COMPLETE(),
        ALIM_ON_EVENT_END();

        private AlimState() {}

        /**
         * Turns a stored name into a state. An unknown name, wrong letter case or null makes
         * valueOf throw. That is caught and mapped to DEFAULT, so callers never get null back.
         */
        public static AlimState parse(String id) {
            AlimState state = null;
            try {
                state = AlimState.valueOf(id); // static으로 선언되어
                // 있으므로 즉시 참조가 가능함. 단,
                // AlimState를 먼저줘야함
            } catch (Exception ex) {
                ex.printStackTrace();
                state = AlimState.DEFAULT;
                // 없는 케이스일경우 Default로 가져간다
            }
            return state;
        }
    }

    /**
     * Screen phases. openImagePicker moves INIT to GALLY. The other transitions are made outside
     * this file.
     */
    public enum PageState {
        NONE, INIT, GALLY, SETTING, FILE_UPLOAD, COMPLETE
    }

    public static WebView mainWebView = null;
    public static long lastBackTime = 0;
    public static long lastResumeTime = 0;
    public static boolean dialogShowing = false;
    public static Dialog alertDialog2;
    public static String alertMessage2;
    public static View.OnClickListener clickListener2;
    public static Context appContext;
    private ImageView alimToggleImage;
    private Bitmap barcodeBitmap;
    private LinearLayout headerLayout;
    private LinearLayout closeLayout;
    private LinearLayout bottomLayout;
    private LinearLayout contentLayout;
    private LinearLayout alimLocationLayout;
    private LinearLayout bottomLayout2;
    private LinearLayout eventLayout;
    private FrameLayout userInfoFrame;
    private LinearLayout userDetailLayout;
    private TextView nameText;
    private TextView userIdText;
    private TextView infoText;
    private LinearLayout shortcutLayout;
    private LinearLayout alimSettingLayout;
    private LinearLayout pushLayout;
    private LinearLayout timeLayout;
    private LinearLayout optionLayout;
    private TextView alimText;
    private TextView timeText;
    private TextView startTimeText;
    private TextView endTimeText;
    private LinearLayout contentLayout2;
    private TextView titleText;
    private LinearLayout loginLayout;
    private LinearLayout joinLayout;
    private TextView joinButtonText;
    PopupData popupData;
    PopupData nextPopupData;
    private ImageView folderIcon;
    private LinearLayout folderContainer;
    ValueCallback<Uri[]> filePathCallback;
    ProgressBar progressBar;
    private ViewHelper viewHelper;
    private LinearLayout alimDetailLayout;
    boolean isLoaded;
    boolean isError;
    private DailyNoticeDialog dailyNoticeDialog;
    private String extraQuery;
    private LinearLayout bannerLayout;
    private ImageView bannerImage;
    private TextView bannerText;
    private NoticeDialog noticeDialog;
    private VersionChecker versionChecker;
    private View.OnClickListener noticeDismissListener;
    private LinearLayout noticeLayout;
    private SessionManager sessionManager;
    private LinearLayout settingLayout;
    private ImageView managerToggleImage;
    private String alimValue;
    private String managerEnabled;
    private LinearLayout barcodeButton;
    private String locationValue;
    private String largeModeValue;
    private String largeModeLabelValue;
    private TextView barcodeText;
    private LinearLayout largeModeLayout;
    private String alarmSelection1;
    private String alarmSelection2;
    private String locationEnabled;
    private LinearLayout locationLayout;
    private LinearLayout barcodeLine;
    private LinearLayout alimMannerLayout;
    private EditText managerStartInput;
    private EditText managerEndInput;
    private LinearLayout alarmTimeRow;
    private ImageView locationToggle;
    private CoordinatorLayout.Behavior drawerBehavior;
    private int screenHeight;
    private int scrollOffset;
    private float touchStartX;
    private float touchStartY;
    private LinearLayout menuLayout;
    private TextView bottomText;
    private TextView bottomSubText;
    private RefreshReceiver pushBadgeReceiver;
    private String itemValue;
    ImageView topButton;
    private LinearLayout barcodeContainer;
    private FrameLayout webViewContainer;
    private LinearLayout popupLayout;
    private ArrayList<String> bookmarkTags;
    private ArrayList<String> bookmarkKeys;
    private WebView popupWebView;
    DrawerLayout drawerLayout;
    private ImageView bannerView;
    String pendingUrl = null;
    boolean pageFinished = false;
    private Dialog alertDialogNull = null;
    private final long backPressWindow = 2000L;
    private long lastBackPressTime = 0L;
    private final Handler mainHandler = new Handler();
    private ArrayList<String> urlHistory = new ArrayList<>();
    private String deferredUrl = null;
    boolean isResultCalled = false;
    private boolean drawerInitialized = false;
    private String savedQuery = "";
    private final int loadTimeoutMs = 500;
    private boolean isMenuOpen = false;
    private PageState pageState = PageState.NONE;
    private String alertTitle = null;
    private String alertMessage = null;
    private String alertOkText = null;
    private String alertCancelText = null;
    private String mainUrlOverride = null;
    private String menuSubtitle = null;
    private boolean cancelable = true;
    private boolean isDialogVisible = true;
    private String currentUrl = null;
    private boolean deferredUrlLoaded = false;
    private boolean clickBlocked = false;
    private int pageCount = 0;
    private boolean smallAnimPlayed = false;
    private int animCount = 0;
    private boolean bigAnimPlayed = false;
    private int screenWidth = 0;
    private boolean hideFolderIcon = false;
    private boolean isFolderOpen = false;
    private boolean isScrolling = false;
    private boolean isKeyboardShown = false;
    private Animation slideAnimation = null;
    String currentCallbackName = null;
    private int productIndex = 0;
    private boolean isPushReceived = false;
    private boolean isAlimChecked = false;
    private boolean isInitDone = false;
    private boolean isConfirmShowing = false;
    private Dialog alertDialog = null;
    String confirmMessage = null;
    JsResult confirmResult = null;
    private View.OnClickListener clickListener = null;
    private String directLink = null;
    private String directTitle = null;

    /**
     * Writes each notification switch straight to its own preference key. A switch with an
     * unlisted id returns early, so nothing is stored for it.
     */
    private CompoundButton.OnCheckedChangeListener alimSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton select, boolean value) {
            int id = select.getId();
            PrefStore pref = new PrefStore(MainActivity.this);
            String key = null;

            if (id == R.id.select_led) {
                key = "PREF_LED_VALUE";
            } else if (id == R.id.select_vibration) {
                key = "PREF_VIBRATION_VALUE";
            } else if (id == R.id.select_sound) {
                key = "PREF_SOUND_VALUE";
            } else if (id == R.id.select_screen) {
                key = "PREF_SCREEN_VALUE";
            } else {
                return;
            }

            pref.putBoolean(key, value);
        }
    };

    private boolean isTimePickerShown = false;
    private boolean isEndTimePickerShown = false;

    /**
     * Start and end pickers share setTimeText. The "1" and "2" tags pick which slot is saved.
     */
    private TimePickerDialog.OnTimeSetListener startTimeListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker picker, int hourOfDay, int minute) {
            setTimeText("1", hourOfDay, minute);
        }
    };

    private TimePickerDialog.OnTimeSetListener endTimeListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker picker, int hourOfDay, int minute) {
            setTimeText("2", hourOfDay, minute);
        }
    };

    ValueCallback<String> jsCallback = new ValueCallback<String>() {
        @Override
        public void onReceiveValue(String value) {
            AppUtils.log(AppUtils.LogLevel.DEBUG, "mValueCallback onReceiveValue : " + value);
        }
    };

    boolean isActivityVisible = false;


    /**
     * Shows a JavaScript confirm as the app's own dialog. Exactly one of confirm() or cancel()
     * must reach confirmResult, or the page stays blocked waiting for the answer.
     */
    final void showConfirmDialog() {
        isConfirmShowing = true;
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                // A click on any view other than OK or Cancel returns here. The dialog stays open
                // and isConfirmShowing stays true.
                if (id == R.id.commonConfirmDialog_cancelLayout) {
                    if (confirmResult != null) {
                        confirmResult.cancel();
                    }
                } else if (id == R.id.commonConfirmDialog_okLayout) {
                    if (confirmResult != null) {
                        confirmResult.confirm();
                    }
                } else {
                    return;
                }
                AppUtils.dismissAlertDialog();
                isConfirmShowing = false;
            }
        };
        // cancelable is passed through as given. If the dialog can be dismissed without either
        // button, confirmResult is never answered by this listener.
        alertDialog = AppUtils.createConfirmDialog(appContext, confirmMessage, clickListener, cancelable);
        isConfirmShowing = true;
        alertDialog.show();

    }


    /**
     * Only INIT becomes GALLY. Other states are left alone so a later phase is not reset. The
     * result comes back to onActivityResult under request code 10002.
     */
    private void openImagePicker() {
        if (this.pageState == PageState.INIT) {
            this.pageState = PageState.GALLY;
        }
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("vnd.android.cursor.dir/image");
        startActivityForResult(intent, 10002);
    }


    /**
     * Goes back to the nearest earlier history entry that passes checkLoginState, skipping entries
     * that fail it. When no such entry exists, a second back press within backPressWindow (2000
     * ms) closes the activity.
     */
    private void handleBackPress() {
        WebBackForwardList webBackForwardList = mainWebView.copyBackForwardList();

        int currentIndex = webBackForwardList.getCurrentIndex();
        AppUtils.log(AppUtils.LogLevel.ERROR, "currentIndex is : " + currentIndex);
        AppUtils.log(AppUtils.LogLevel.ERROR, "webBackForwardList size is : " + webBackForwardList.getSize());
        int nextIndex = -1;

        // The search runs only from index 2 up. Index 1 has its own branch below. Index 0 has
        // nothing behind it, so it falls to the exit handling.
        if (currentIndex > 1) {
            for (int i = currentIndex - 1; i > -1; i--) {

                if (checkLoginState(webBackForwardList.getItemAtIndex(i).getUrl())) {
                    nextIndex = i;
                    break;
                }
            }
        }


        // With exactly two entries only entry 0 can be the target, so plain goBack() is enough.
        // currentEntryUrl is read but not used.
        if (currentIndex == 1) {
            String currentEntryUrl = webBackForwardList.getItemAtIndex(1).getUrl();
            String previousUrl = webBackForwardList.getItemAtIndex(0).getUrl();
            if (checkLoginState(previousUrl)) {
                mainWebView.goBack();
            } else {
                long currentTime = System.currentTimeMillis();
                long lastTime = currentTime - lastBackPressTime;
                // The lower bound rejects a negative gap. That happens if the wall clock moved
                // backwards since the last press, and it must not count as a quick second press.
                if (0 <= lastTime && backPressWindow >= lastTime) {
                    finish();
                } else {
                    // The first press only records its time and shows the exit hint. The activity
                    // is not closed.
                    lastBackPressTime = currentTime;
                    Toast.makeText(MainActivity.this, AppUtils.getString(appContext, R.string.appExit_txt), Toast.LENGTH_SHORT).show();
                }
            }


        } else {
            if (nextIndex != -1) {
                // The offset is negative: a match at index 3 while at index 5 gives
                // goBackOrForward(-2), skipping the failing entry at 4.
                int index = nextIndex - currentIndex;
                AppUtils.log(AppUtils.LogLevel.ERROR, "goBackOrForward : " + index);
                mainWebView.goBackOrForward(index);
            } else {
                long currentTime = System.currentTimeMillis();
                long lastTime = currentTime - lastBackPressTime;
                if (0 <= lastTime && backPressWindow >= lastTime) {
                    finish();
                } else {
                    lastBackPressTime = currentTime;
                    Toast.makeText(MainActivity.this, AppUtils.getString(appContext, R.string.appExit_txt), Toast.LENGTH_SHORT).show();
                }
            }

        }
    }

    /**
     * Rebuilds the side-menu state: login views, barcode, notification and manager toggles, and
     * version text. It does nothing while drawerInitialized is false, because the drawer views it
     * touches are not bound yet.
     */
    private void refreshMainScreen() {

        applyLocale();
        if (drawerInitialized) {
            final PrefStore prefStore = new PrefStore(this);
            boolean isLoggedIn = SessionManager.getInstance().isLoggedIn();
            if (!isLoggedIn) {
                barcodeButton.setVisibility(View.GONE);
                barcodeLine.setVisibility(View.GONE);
                barcodeText.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
                bannerView.setVisibility(View.GONE);
                joinLayout.setVisibility(View.VISIBLE);

                // The login-dependent views are switched 20 ms later on the main looper, after the
                // visibility changes made directly above. KEY_SHOW_MEMBER_INFO must be present: a
                // missing value would make equals throw inside the runnable.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        userDetailLayout.setVisibility(View.GONE);
                        if (AppConfig.settings.get(AppConfig.KEY_SHOW_MEMBER_INFO).equals("Y")) {
                            contentLayout2.setVisibility(View.VISIBLE);
                            userInfoFrame.setVisibility(View.VISIBLE);
                        } else {
                            userInfoFrame.setVisibility(View.GONE);
                            contentLayout2.setVisibility(View.GONE);
                            if (closeLayout != null)
                                closeLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }, 20);
            } else {
                // An empty string when no id is stored. An empty id skips the letter check and is
                // passed to the barcode encoder as is.
                String currentId = prefStore.getString("PREF_USER_ID", "");
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        joinLayout.setVisibility(View.GONE);
                        contentLayout2.setVisibility(View.GONE);
                        if (AppConfig.settings.get(AppConfig.KEY_SHOW_MEMBER_INFO).equals("Y")) {
                            userInfoFrame.setVisibility(View.VISIBLE);
                            userDetailLayout.setVisibility(View.VISIBLE);
                            nameText.setText((""+prefStore.getString("PREF_USER_NAME","")));
                            userIdText.setText("("+prefStore.getString("PREF_USER_ID","")+")");
                        } else {
                            userInfoFrame.setVisibility(View.GONE);
                            userDetailLayout.setVisibility(View.GONE);
                            if (closeLayout != null)
                                closeLayout.setVisibility(View.VISIBLE);
                        }
                        contentLayout.setVisibility(View.VISIBLE);
                    }
                }, 20);

                // This check writes "NO" into the shared AppConfig.settings. Once an id with such
                // a letter is seen, the barcode stays hidden on every later refresh, even for
                // another id, until the setting is written again elsewhere.
                if (AppConfig.settings.get(AppConfig.KEY_BARCODE_VISIBLE).equals("YES")) {
                    // An id holding letters such as Hangul cannot be shown as a barcode
                    for (int i = 0; i < currentId.length(); i++) {
                        // OTHER_LETTER covers scripts without letter case, such as Hangul, CJK
                        // ideographs and kana. Latin letters and digits pass this check.
                        if (Character.getType(currentId.charAt(i)) == Character.OTHER_LETTER) {
                            barcodeButton.setVisibility(View.GONE);
                            barcodeText.setVisibility(View.GONE);
                            barcodeLine.setVisibility(View.GONE);
                            AppConfig.settings.put(AppConfig.KEY_BARCODE_VISIBLE, "NO");
                            break;
                        }
                    }
                }

                    // This runs after the letter check, so a "NO" written just above hides the
                    // barcode in this same pass.
                    if (!AppConfig.settings.get(AppConfig.KEY_BARCODE_VISIBLE).equals("YES")) {
                        barcodeButton.setVisibility(View.GONE);
                        barcodeText.setVisibility(View.GONE);
                        barcodeLine.setVisibility(View.GONE);
                    } else {
                        barcodeButton.setVisibility(View.VISIBLE);
                        barcodeLine.setVisibility(View.VISIBLE);
                        barcodeText.setVisibility(View.VISIBLE);
                        barcodeText.setText(currentId);
                        bannerView.setVisibility(View.VISIBLE);
                        try {
                            // A CODE_128 bitmap of 400x100 px, stretched to the view by FIT_XY. If
                            // encoding fails, the views above are already visible but keep their
                            // previous image.
                            barcodeBitmap = AppUtils.encodeBarcode(currentId, BarcodeFormat.CODE_128, 400, 100);
                            bannerView.setScaleType(ImageView.ScaleType.FIT_XY);
                            bannerView.setImageBitmap(barcodeBitmap);
                        } catch (WriterException e) {
                            e.printStackTrace();
                        }
                }
            }
            // Any stored value other than "Y" is treated as off and normalised to "N". Both
            // branches of the mode check choose the same toggle image.
            alimValue = prefStore.getString("PREF_ALIM_VALUE", "N");
            if (alimValue.equals("Y")) {
                if (AppConfig.settings.get(AppConfig.KEY_ALIM_MODE).equals("DEFAULT")) {
                    alimToggleImage.setImageResource(R.drawable.toggle_on);
                } else {
                    alimToggleImage.setImageResource(R.drawable.toggle_on);
                }
                alimValue = "Y";
                alimMannerLayout.setVisibility(View.VISIBLE);
                alarmTimeRow.setVisibility(View.VISIBLE);
                alimDetailLayout.setVisibility(View.VISIBLE);
            } else {
                if (AppConfig.settings.get(AppConfig.KEY_ALIM_MODE).equals("DEFAULT")) {
                    alimToggleImage.setImageResource(R.drawable.toggle_off);
                } else {
                    alimToggleImage.setImageResource(R.drawable.toggle_off);
                }
                alimValue = "N";
                alimMannerLayout.setVisibility(View.GONE);
                alarmTimeRow.setVisibility(View.GONE);
                alimDetailLayout.setVisibility(View.GONE);
            }

            // Same rule as above: anything but "Y" counts as "N". The manner layout is shown only
            // when both the manager flag and the notification flag are on.
            managerEnabled = prefStore.getString("PREF_MANAGER_VALUE", "N");
            String startDate = prefStore.getString("PREF_MANAGER_START_VALUE", "");
            String endDate = prefStore.getString("PREF_MANAGER_END_VALUE", "");

            if (!managerEnabled.equals("Y")) {
                managerEnabled = "N";
                alimMannerLayout.setVisibility(View.GONE);
                managerStartInput.setText("");
                managerEndInput.setText("");
            } else {
                managerEnabled = "Y";
                if (alimValue.equals("N")) {
                    alimMannerLayout.setVisibility(View.GONE);
                } else {
                    alimMannerLayout.setVisibility(View.VISIBLE);
                }
                managerStartInput.setText(startDate);
                managerEndInput.setText(endDate);
            }

            // When both manager times are empty, the flag is forced off and "N" is saved back.
            // This overrides a stored "Y" from the branch above.
            if ((startDate == null || startDate.length() == 0) && (endDate == null || endDate.length() == 0)) {
                managerEnabled = "N";
                alimMannerLayout.setVisibility(View.GONE);
                prefStore.putString("PREF_MANAGER_VALUE", "N");
            }


            // The join label depends on two settings. KEY_MOBILE_JOIN_ENABLED must not be "false"
            // and KEY_JOIN_ENABLED must be "YES"; otherwise the other label is used.
            if (!AppConfig.settings.get(AppConfig.KEY_MOBILE_JOIN_ENABLED).equals("false") && AppConfig.settings.get(AppConfig.KEY_JOIN_ENABLED).equals("YES")) {
                joinButtonText.setText(AppUtils.getString(appContext, R.string.join_txt));
            } else {
                joinButtonText.setText(AppUtils.getString(appContext, R.string.btn_join));
            }
            // These views are looked up and the listener is set again on every refresh. This is
            // repeated work, but setOnClickListener replaces the old listener, so clicks are not
            // doubled.
            menuLayout = (LinearLayout) findViewById(R.id.btn_version_info);
            AppUtils.log(AppUtils.LogLevel.ERROR, "mVersionInfo_btn" + " :" + menuLayout);
            menuLayout.setOnClickListener(this);

            bottomText = (TextView) findViewById(R.id.btn_version_txt);


            bottomSubText = (TextView) findViewById(R.id.btn_version_txt2);
            String txtVersion = AppUtils.getString(appContext, R.string.appCurrentVersion_txt);
            bottomText.setText(txtVersion + " " + AppConfig.storeVersion);
            AppUtils.log(AppUtils.LogLevel.ERROR, "==>STOREVERSION" + " :" + AppConfig.storeVersion);

            // An empty store version means the lookup has not returned yet, so a "searching" text
            // is shown rather than a compare result.
            if (AppConfig.storeVersion.isEmpty()) {
                bottomSubText.setText(AppUtils.getString(appContext, R.string.recent_version_search_txt));
            } else {
                if (AppConfig.needUpdate && !AppConfig.storeVersion.isEmpty()) {
                    bottomSubText.setText(AppUtils.getString(appContext, R.string.need_to_update_txt));
                    bottomSubText.setTextColor(Color.rgb(249, 118, 118));
                    bottomSubText.setPaintFlags(bottomSubText.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
                } else {
                    bottomSubText.setText(AppUtils.getString(appContext, R.string.recent_version_txt));

                }
            }

        }
    }


    /**
     * Returns true when the current address does NOT contain AppConfig.mainPath. It uses the
     * WebView URL first, falls back to currentUrl, and returns false when both are null.
     */
    private boolean isOnMainPage() {
        String url = mainWebView.getUrl();
        if (url != null) {
            return !url.contains(AppConfig.mainPath);
        }
        if (currentUrl != null) {
            return !currentUrl.contains(AppConfig.mainPath);
        }
        return false;
    }


    /**
     * The notice's action button opens the right-hand drawer. The separate dismiss listener only
     * closes the dialog.
     */
    private void showNoticePopup() {
        noticeDismissListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noticeDialog.dismiss();
            }
        };
        noticeDialog = new NoticeDialog(this, noticeDismissListener, new NoticeDialog.Callback() {
            @Override
            public void onAction() {
                drawerLayout.openDrawer(Gravity.RIGHT);
            }
        });
        noticeDialog.show();
    }


    /**
     * Posted to the main looper so it can be called from any thread, including JavaScript bridge
     * callbacks. With no bookmarked tags, it opens the recently viewed goods page instead of the
     * dialog.
     */
    private void showProductRecommendation() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (bookmarkTags == null || bookmarkTags.isEmpty()) {
                    String url = AppConfig.baseUrl + "m/mypage.html?mypage_type=" + "myseegoods";
                    mainWebView.loadUrl(url);
                } else {
                    Typeface companyFont = FontManager.getTypeface(appContext, FontManager.FontType.TITLE_FONT);

                    final Dialog dialog = new Dialog(appContext);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View dialogView = inflater.inflate(R.layout.powerfolder_product_dialog, null);
                    final LinearLayout layout = dialogView.findViewById(R.id.powerFolderProductDialog_contentLayout);
                    final TextView closeText = dialogView.findViewById(R.id.powerFolderProductDialog_closeTv);
                    closeText.setTypeface(companyFont);
                    final TextView cancelText = dialogView.findViewById(R.id.powerFolderProductDialog_cancleTv);
                    closeText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    cancelText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    dialog.setContentView(dialogView);
                    WindowManager wm = (WindowManager) getApplicationContext().getSystemService(getApplicationContext().WINDOW_SERVICE);
                    WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                    Point size = new Point();
                    // size is filled here but not read afterwards. The dialog width comes from
                    // screenWidth, so it is 0 until screenWidth is set.
                    if (Build.VERSION.SDK_INT > 11) {
                        wm.getDefaultDisplay().getSize(size);
                    }
                    params.width = (int) (screenWidth * 0.95);
                    dialog.getWindow().setAttributes(params);

                    // The grid has three cells per row. More than three tags gives two rows (up to
                    // six cells), otherwise one row, so at most six items are shown.
                    int length;
                    if (bookmarkTags.size() > 3) {
                        length = 2;
                    } else {
                        length = 1;
                    }
                    // productIndex is shared by all row runnables and advanced inside them. It
                    // must be reset here before they run, or a second opening would start past the
                    // list.
                    productIndex = 0;

                    for (int i = 0; i < length; i++) {
                        LinearLayout child = new LinearLayout(appContext);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        child.setOrientation(LinearLayout.HORIZONTAL);

                        if (i != 0) {
                            layoutParams.topMargin = 10;
                        }
                        child.setLayoutParams(layoutParams);
                        // Rows are filled in a post so the layout already has a width. Cells are
                        // width/3 square: a 900 px layout gives 300 px cells.
                        layout.post(new Runnable() {
                            @Override
                            public void run() {
                                int drawableSize = layout.getWidth() / 3;
                                for (int j = 0; j < 3; j++) {
                                    ImageView bg = new ImageView(appContext);
                                    LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(drawableSize, drawableSize);
                                    bg.setLayoutParams(cellParams);
                                    bg.setScaleType(ImageView.ScaleType.FIT_XY);
                                    try {
                                        // With 4 tags there are 6 cells, so indices 4 and 5 are
                                        // out of range. get() then throws, and the catch leaves
                                        // those cells transparent. bookmarkKeys is indexed with
                                        // the same counter, so it must be at least as long as
                                        // bookmarkTags for every tag to show.
                                        if (bookmarkKeys.get(productIndex) == null) {
                                            bg.setBackgroundColor(Color.TRANSPARENT);
                                        } else {
                                            String imgKeyPath = AppConfig.baseUrl + bookmarkTags.get(productIndex);
                                            String imgPath = AppConfig.baseUrl + bookmarkKeys.get(productIndex);

                                            DrawableImageViewTarget target = new DrawableImageViewTarget(bg);
                                            Glide.with(appContext).load(imgPath).into(target);
                                            // The tag stores the full target address, which the
                                            // click handler reads back. Images load from
                                            // bookmarkKeys, but clicks go to bookmarkTags.
                                            bg.setTag(AppConfig.baseUrl + bookmarkTags.get(productIndex));


                                            bg.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    dialog.dismiss();
                                                    mainWebView.loadUrl(v.getTag().toString());
                                                }
                                            });
                                        }
                                    } catch (Exception e) {
                                        bg.setBackgroundColor(Color.TRANSPARENT);
                                        e.printStackTrace();
                                    }
                                    child.addView(bg);
                                    // The counter advances even for empty or failed cells, so cell
                                    // positions always match list indices.
                                    productIndex++;
                                }
                                layout.addView(child);
                            }
                        });
                    }
                    dialog.show();
                }
            }
        });
    }
    boolean blockUrlLoading = false;
    private boolean alimEnabled;

    public static void saveAlimPopupState(AlimState state) {
        PrefStore prefs = new PrefStore(appContext);
        // The state is stored by its enum name so that AlimState.parse can read it back.
        prefs.putString("ALIM_ON_ALERTPOPUP_STATE", state.toString());
   }

    private WebView webView;
    private LinearLayout badgeLayout;
    private SessionManager loginManager;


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

        ImageView badgeIcon = new ImageView(this);
        badgeIcon.setImageResource(R.drawable.bottom_push_n);
        // The badge icon keeps its own drawable size.
        LinearLayout.LayoutParams badgeIconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        badgeIcon.setLayoutParams(badgeIconParams);
        badgeLayout.addView(badgeIcon);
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

    // 파일의 이미지를 보이고, 없거나 읽을 수 없으면 기본 이미지를 보인다
    private void setImageFileOrDefault(@NonNull ImageView view, @NonNull String path, @DrawableRes int defaultResource) {
        File file = new File(path == null ? "" : path);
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
            AppConfig.settings.get(AppConfig.KEY_TOGGLE_STYLE).equals("DEFAULT");
            alimToggleImage.setImageResource(R.drawable.toggle_on);
        } else {
            AppConfig.settings.get(AppConfig.KEY_TOGGLE_STYLE).equals("DEFAULT");
            alimToggleImage.setImageResource(R.drawable.toggle_off);
        }

        // Same rule for the manager toggle: a missing value shows it off.
        String prevValue = prefStore.getString("PREF_MANAGER_VALUE", "N");

        if (prevValue.equals("Y")) {
            AppConfig.settings.get(AppConfig.KEY_TOGGLE_STYLE).equals("DEFAULT");
            managerToggleImage.setImageResource(R.drawable.toggle_on);
        } else {
            AppConfig.settings.get(AppConfig.KEY_TOGGLE_STYLE).equals("DEFAULT");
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
                new SessionEventHandler().sendEmptyMessage(1);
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
            if(drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                drawerLayout.closeDrawer(Gravity.RIGHT);
            }
            // The reason is cleared so a later redirect does not reuse the one handled here.
            loginManager.setLoginReason(SessionManager.LoginReason.NONE);
            if (message != null)
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            // A reason not matched above gets the plain login page; the matched ones loaded theirs
            // with the page to come back to.
            if (message == null)
                mainWebView.loadUrl(AppConfig.baseUrl + "m/login.html");

        }
    }
    static Context mContext;
    private LinearLayout closeButtonLayout;
    private LinearLayout alimButton;
    private LinearLayout updateButton;
    private LinearLayout reviewButton;
    private LinearLayout deliveryButton;
    private LinearLayout languageButton;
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
    private LinearLayout loginButton;
    private TextView childLoginText;
    private LinearLayout alarmSettingLayout;
    private TextView openSourceText;
    private LinearLayout slideScrollLayout;
    private LinearLayout pushButton;
    private ImageView badgeImage;
    ValueCallback<Uri> fileUploadCallback;
    private LinearLayout inviteButton;
    private CoordinatorLayout.LayoutParams params;
    private int buttonHeight;
    private LinearLayout viewBarLayout;
    private TextView subtitleText;
    ImageView bottomArrow;
    private FrameLayout contentContainer;
    private ImageView barcodeImage;
    private ArrayList<String> mMenus = new ArrayList<>();
    private boolean isDoubleBackKeyPressed;
    private String searchKeyWord;
    private boolean isSmallFolder;
    String powerFolderUse;
    private String barotalkTermsLink;
    private boolean drawerOpening;
    boolean hasPushMenu;

    /**
     * Builds the bottom bar from menuMap and binds the side menu views. Items are appended to
     * mMenus in the iteration order of AppUtils.sortedKeys(menuMap), so that order is the
     * left-to-right order of the bar. mMenus is only appended to here and never cleared, so every
     * call adds more entries.
     */
    private void setupMenu(Map<String, Integer> menuMap, boolean isMaintain) {
        this.powerFolderUse = AppConfig.values.get(AppConfig.POWER_FOLDER_USE);
        PrefStore prefStore = new PrefStore(this);
        for (String menuKey : (List<String>) AppUtils.sortedKeys(menuMap)) {
            // Every menu key and its value is logged at error level, whether or not it produces an
            // item.
            AppUtils.log(AppUtils.LogLevel.ERROR, menuKey + "///" + String.valueOf(menuMap.get(menuKey)));
            // Keys carry their surrounding double quotes, so a key without them matches no branch.
            // Unknown keys are skipped without adding anything.
            if (menuKey.equals("\"back_path\"")) {
                if (AppConfig.values.get(AppConfig.MENU_BACK).equals("true")) {
                    this.mMenus.add("back");
                }
            } else if (menuKey.equals("\"forward_path\"")) {
                if (AppConfig.values.get(AppConfig.MENU_FORWARD).equals("true")) {
                    // The token "forword" must stay spelled as it is. It is both the drawable name
                    // used for the item id and the string compared again in the icon loop below.
                    this.mMenus.add("forword");
                }
            } else if (menuKey.equals("\"delivery_path\"")) {
                if (AppConfig.values.get(AppConfig.MENU_DELIVERY).equals("true")) {
                    // The delivery key produces the "search" item, which uses the delivery icon
                    // file and the search drawable.
                    this.mMenus.add("search");
                }
            } else if (menuKey.equals("\"invite_path\"")) {
                // Invite needs both INVITE_USE and MENU_INVITE set to "true". Review, below, needs
                // REVIEW_USE set to "YES", not "true".
                if (AppConfig.values.get(AppConfig.INVITE_USE).equals("true")) {
                    if (AppConfig.values.get(AppConfig.MENU_INVITE).equals("true")) {
                        this.mMenus.add("invite");
                    }
                }
            } else if (menuKey.equals("\"review_path\"")) {
                if (AppConfig.values.get(AppConfig.REVIEW_USE).equals("YES")) {
                    if (AppConfig.values.get(AppConfig.MENU_REVIEW).equals("true")) {
                        this.mMenus.add("review");
                    }
                }
            } else if (menuKey.equals("\"push_path\"")) {
                if (AppConfig.values.get(AppConfig.MENU_PUSH).equals("true")) {
                    this.mMenus.add("push");
                }
            } else if (menuKey.equals("\"menu_path\"")) {
                if (AppConfig.values.get(AppConfig.MENU_MORE).equals("true")) {
                    this.mMenus.add("more");
                }
            } else if (menuKey.equals("\"home_path\"")) {
                if (AppConfig.values.get(AppConfig.MENU_HOME).equals("true")) {
                    this.mMenus.add("home");
                }
            } else if (menuKey.equals("\"mypage_path\"")) {
                if (AppConfig.values.get(AppConfig.MENU_MYPAGE).equals("true")) {
                    this.mMenus.add("my");
                }
            } else if (menuKey.equals("\"basket_path\"")) {
                if (AppConfig.values.get(AppConfig.MENU_BASKET).equals("true")) {
                    this.mMenus.add("basket");
                }
            } else if (menuKey.equals("\"refresh_path\"")) {
                if (AppConfig.values.get(AppConfig.MENU_REFRESH).equals("true")) {
                    this.mMenus.add("refresh");
                }
            } else if (menuKey.equals("\"custom_menu_1_path\"")) {
                // Custom menus are indexed from 0, so custom_menu_N maps to getMenu(N - 1). A null
                // MenuItem adds no item. In maintain mode, only an item whose type is exactly
                // "barotalk" is dropped; an item with a null type is still shown.
                CustomMenuStore.MenuItem customMenuInfo = CustomMenuStore.getInstance().getMenu(0);
                if (customMenuInfo != null) {
                    if (!isMaintain || customMenuInfo.type == null || !customMenuInfo.type.equals("barotalk")) {
                        this.mMenus.add("custom_1");
                    }
                }
            } else if (menuKey.equals("\"custom_menu_2_path\"")) {
                CustomMenuStore.MenuItem customMenuInfo2 = CustomMenuStore.getInstance().getMenu(1);
                if (customMenuInfo2 != null) {
                    if (!isMaintain || customMenuInfo2.type == null || !customMenuInfo2.type.equals("barotalk")) {
                        this.mMenus.add("custom_2");
                    }
                }
            } else if (menuKey.equals("\"custom_menu_3_path\"")) {
                CustomMenuStore.MenuItem customMenuInfo3 = CustomMenuStore.getInstance().getMenu(2);
                if (customMenuInfo3 != null) {
                    if (!isMaintain || customMenuInfo3.type == null || !customMenuInfo3.type.equals("barotalk")) {
                        this.mMenus.add("custom_3");
                    }
                }
            } else if (menuKey.equals("\"custom_menu_4_path\"")) {
                CustomMenuStore.MenuItem customMenuInfo4 = CustomMenuStore.getInstance().getMenu(3);
                if (customMenuInfo4 != null) {
                    if (!isMaintain || customMenuInfo4.type == null || !customMenuInfo4.type.equals("barotalk")) {
                        this.mMenus.add("custom_4");
                    }
                }
            } else if (menuKey.equals("\"custom_menu_5_path\"")) {
                CustomMenuStore.MenuItem customMenuInfo5 = CustomMenuStore.getInstance().getMenu(4);
                if (customMenuInfo5 != null) {
                    if (!isMaintain || customMenuInfo5.type == null || !customMenuInfo5.type.equals("barotalk")) {
                        this.mMenus.add("custom_5");
                    }
                }
            } else if (menuKey.equals("\"custom_menu_6_path\"")) {
                CustomMenuStore.MenuItem customMenuInfo6 = CustomMenuStore.getInstance().getMenu(5);
                if (customMenuInfo6 != null) {
                    if (!isMaintain || customMenuInfo6.type == null || !customMenuInfo6.type.equals("barotalk")) {
                        this.mMenus.add("custom_6");
                    }
                }
            } else if (menuKey.equals("\"custom_menu_7_path\"")) {
                CustomMenuStore.MenuItem customMenuInfo7 = CustomMenuStore.getInstance().getMenu(6);
                if (customMenuInfo7 != null) {
                    if (!isMaintain || customMenuInfo7.type == null || !customMenuInfo7.type.equals("barotalk")) {
                        this.mMenus.add("custom_7");
                    }
                }
            } else if (menuKey.equals("\"custom_menu_8_path\"")) {
                CustomMenuStore.MenuItem customMenuInfo8 = CustomMenuStore.getInstance().getMenu(7);
                if (customMenuInfo8 != null) {
                    if (!isMaintain || customMenuInfo8.type == null || !customMenuInfo8.type.equals("barotalk")) {
                        this.mMenus.add("custom_8");
                    }
                }
            } else if (menuKey.equals("\"custom_menu_9_path\"")) {
                CustomMenuStore.MenuItem customMenuInfo9 = CustomMenuStore.getInstance().getMenu(8);
                if (customMenuInfo9 != null) {
                    if (!isMaintain || customMenuInfo9.type == null || !customMenuInfo9.type.equals("barotalk")) {
                        this.mMenus.add("custom_9");
                    }
                }
            } else if (menuKey.equals("\"custom_menu_10_path\"")) {
                CustomMenuStore.MenuItem customMenuInfo10 = CustomMenuStore.getInstance().getMenu(9);
                if (customMenuInfo10 != null) {
                    if (!isMaintain || customMenuInfo10.type == null || !customMenuInfo10.type.equals("barotalk")) {
                        this.mMenus.add("custom_10");
                    }
                }
            } else if (menuKey.equals("\"category_path\"")) {
                if (AppConfig.values.get(AppConfig.MENU_CATEGORY).equals("true")) {
                    this.mMenus.add("category");
                }
            } else if (menuKey.equals("\"scrap_path\"")) {
                if (AppConfig.values.get(AppConfig.MENU_SCRAP).equals("true")) {
                    this.mMenus.add("scrap");
                }
            }
        }
        // Reserve the middle slot of the bottom bar for the power folder button
        if (this.powerFolderUse != null && this.powerFolderUse.equals("Y")) {
            // The placeholder counts toward mMenus.size(), so the bar gets one more equal-width
            // cell.
            this.mMenus.add(this.mMenus.size() / 2, "powerFolder_empty");
        }
        // hasPushMenu has to be known before the layout loop. That loop gives the notice overlay
        // to "more" only when no "push" item exists.
        int size = this.mMenus.size();
        for (int i = 0; i < size; i++) {
            if (this.mMenus.get(i).equals("push")) {
                this.hasPushMenu = true;
                break;
            }
        }
        this.bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT. With a weight of 1, every item takes an equal
        // share of the bar width.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -1);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(-2, -2);
        layoutParams.weight = 1.0f;
        String heightLevel = AppConfig.values.get(AppConfig.BOTTOM_HEIGHT_LEVEL);
        if (heightLevel != null && !heightLevel.equals("basic") && !heightLevel.equals("middle")) {
            heightLevel.equals("high");
        }
        // Unit 1 is dip, so icons are 40dp square. At density 2.75, that is 40 × 2.75 = 110 px.
        iconParams.width = (int) TypedValue.applyDimension(1, 40.0f, getResources().getDisplayMetrics());
        iconParams.height = (int) TypedValue.applyDimension(1, 40.0f, getResources().getDisplayMetrics());
        // buttonHeight holds the icon height in pixels, not the height of the bar.
        this.buttonHeight = iconParams.height;
        // Besides building the bar, this loop binds the side menu views and listeners once per
        // menu item. With an empty mMenus list, none of those views are looked up or given
        // listeners.
        for (int position = 0; position < this.mMenus.size(); position++) {
            ImageView imageView = new ImageView(this);
            LinearLayout itemLayout = new LinearLayout(this);
            LinearLayout iconLayout = new LinearLayout(this);
            itemLayout.setLayoutParams(layoutParams);
            iconLayout.setLayoutParams(layoutParams);
            // MENU_BG_COLOR is stored without a leading '#', and it must be a hex colour that
            // Color.parseColor accepts, or the call throws. Maintain mode always uses #F5F5F5. An
            // empty value falls back to white outside maintain mode.
            itemLayout.setBackgroundColor(Color.parseColor(!AppConfig.values.get(AppConfig.MENU_BG_COLOR).isEmpty() ? !isMaintain ? "#" + AppConfig.values.get(AppConfig.MENU_BG_COLOR) : "#F5F5F5" : !isMaintain ? "#ffffff" : "#F5F5F5"));
            iconLayout.setGravity(Gravity.CENTER);
            // The item id is the resource id of the drawable named after the menu token.
            // getIdentifier returns 0 when no drawable has that name.
            itemLayout.setId(getResources().getIdentifier(this.mMenus.get(position), "drawable", getPackageName()));
            itemLayout.setOnClickListener(this);
            if (this.mMenus.get(position).equals("back")) {
                StringBuilder iconPath = new StringBuilder();
                iconPath.append(getFilesDir());
                iconPath.append("/powerapp_back.png");
                // An icon file in the app files directory takes priority. The bundled drawable is
                // used when that file is not available.
                setImageFileOrDefault(imageView, iconPath.toString(), R.drawable.back);
            }
            if (this.mMenus.get(position).equals("forword")) {
                StringBuilder iconPath = new StringBuilder();
                iconPath.append(getFilesDir());
                iconPath.append("/powerapp_forward.png");
                setImageFileOrDefault(imageView, iconPath.toString(), R.drawable.forword);
            }
            if (this.mMenus.get(position).equals("home")) {
                StringBuilder iconPath = new StringBuilder();
                iconPath.append(getFilesDir());
                iconPath.append("/powerapp_home.png");
                setImageFileOrDefault(imageView, iconPath.toString(), R.drawable.home);
            }
            if (this.mMenus.get(position).equals("category")) {
                StringBuilder iconPath = new StringBuilder();
                iconPath.append(getFilesDir());
                iconPath.append("/powerapp_category.png");
                setImageFileOrDefault(imageView, iconPath.toString(), R.drawable.category);
            }
            if (this.mMenus.get(position).equals("basket")) {
                StringBuilder iconPath = new StringBuilder();
                iconPath.append(getFilesDir());
                iconPath.append("/powerapp_basket.png");
                setImageFileOrDefault(imageView, iconPath.toString(), R.drawable.basket);
            }
            if (this.mMenus.get(position).equals("search")) {
                StringBuilder iconPath = new StringBuilder();
                iconPath.append(getFilesDir());
                iconPath.append("/powerapp_delivery.png");
                setImageFileOrDefault(imageView, iconPath.toString(), R.drawable.search);
            }
            if (this.mMenus.get(position).equals("my")) {
                StringBuilder iconPath = new StringBuilder();
                iconPath.append(getFilesDir());
                iconPath.append("/powerapp_mypage.png");
                setImageFileOrDefault(imageView, iconPath.toString(), R.drawable.my);
            }
            if (this.mMenus.get(position).equals("invite")) {
                StringBuilder iconPath = new StringBuilder();
                iconPath.append(getFilesDir());
                iconPath.append("/powerapp_invite.png");
                setImageFileOrDefault(imageView, iconPath.toString(), R.drawable.invite);
            }
            if (this.mMenus.get(position).equals("review")) {
                StringBuilder iconPath = new StringBuilder();
                iconPath.append(getFilesDir());
                iconPath.append("/powerapp_review.png");
                setImageFileOrDefault(imageView, iconPath.toString(), R.drawable.review);
            }
            if (this.mMenus.get(position).equals("push")) {
                StringBuilder iconPath = new StringBuilder();
                iconPath.append(getFilesDir());
                iconPath.append("/powerapp_push.png");
                setImageFileOrDefault(imageView, iconPath.toString(), R.drawable.push);
            }
            if (this.mMenus.get(position).equals("more")) {
                StringBuilder iconPath = new StringBuilder();
                iconPath.append(getFilesDir());
                iconPath.append("/powerapp_menu.png");
                setImageFileOrDefault(imageView, iconPath.toString(), R.drawable.more);
            }
            if (this.mMenus.get(position).equals("custom_1")) {
                StringBuilder iconPath = new StringBuilder();
                iconPath.append(getFilesDir());
                iconPath.append("/");
                // Custom icon file names come from stored preferences, falling back to
                // powerapp_custom_menu_N, and always get ".png" appended.
                iconPath.append(prefStore.getString(AppConfig.CUSTOM_MENU_1_ICON, "powerapp_custom_menu_1"));
                iconPath.append(".png");
                setImageFileOrDefault(imageView, iconPath.toString(), R.drawable.custom_1);
            }
            if (this.mMenus.get(position).equals("custom_2")) {
                StringBuilder iconPath = new StringBuilder();
                iconPath.append(getFilesDir());
                iconPath.append("/");
                iconPath.append(prefStore.getString(AppConfig.CUSTOM_MENU_2_ICON, "powerapp_custom_menu_2"));
                iconPath.append(".png");
                setImageFileOrDefault(imageView, iconPath.toString(), R.drawable.custom_2);
            }
            if (this.mMenus.get(position).equals("custom_3")) {
                StringBuilder iconPath = new StringBuilder();
                iconPath.append(getFilesDir());
                iconPath.append("/");
                iconPath.append(prefStore.getString(AppConfig.CUSTOM_MENU_3_ICON, "powerapp_custom_menu_3"));
                iconPath.append(".png");
                setImageFileOrDefault(imageView, iconPath.toString(), R.drawable.custom_3);
            }
            if (this.mMenus.get(position).equals("custom_4")) {
                StringBuilder iconPath = new StringBuilder();
                iconPath.append(getFilesDir());
                iconPath.append("/");
                iconPath.append(prefStore.getString(AppConfig.CUSTOM_MENU_4_ICON, "powerapp_custom_menu_4"));
                iconPath.append(".png");
                setImageFileOrDefault(imageView, iconPath.toString(), R.drawable.custom_3);
            }
            if (this.mMenus.get(position).equals("custom_5")) {
                StringBuilder iconPath = new StringBuilder();
                iconPath.append(getFilesDir());
                iconPath.append("/");
                iconPath.append(prefStore.getString(AppConfig.CUSTOM_MENU_5_ICON, "powerapp_custom_menu_5"));
                iconPath.append(".png");
                setImageFileOrDefault(imageView, iconPath.toString(), R.drawable.custom_3);
            }
            if (this.mMenus.get(position).equals("custom_6")) {
                StringBuilder iconPath = new StringBuilder();
                iconPath.append(getFilesDir());
                iconPath.append("/");
                iconPath.append(prefStore.getString(AppConfig.CUSTOM_MENU_6_ICON, "powerapp_custom_menu_6"));
                iconPath.append(".png");
                setImageFileOrDefault(imageView, iconPath.toString(), R.drawable.custom_3);
            }
            if (this.mMenus.get(position).equals("custom_7")) {
                StringBuilder iconPath = new StringBuilder();
                iconPath.append(getFilesDir());
                iconPath.append("/");
                iconPath.append(prefStore.getString(AppConfig.CUSTOM_MENU_7_ICON, "powerapp_custom_menu_7"));
                iconPath.append(".png");
                setImageFileOrDefault(imageView, iconPath.toString(), R.drawable.custom_3);
            }
            if (this.mMenus.get(position).equals("custom_8")) {
                StringBuilder iconPath = new StringBuilder();
                iconPath.append(getFilesDir());
                iconPath.append("/");
                iconPath.append(prefStore.getString(AppConfig.CUSTOM_MENU_8_ICON, "powerapp_custom_menu_8"));
                iconPath.append(".png");
                setImageFileOrDefault(imageView, iconPath.toString(), R.drawable.custom_3);
            }
            if (this.mMenus.get(position).equals("custom_9")) {
                StringBuilder iconPath = new StringBuilder();
                iconPath.append(getFilesDir());
                iconPath.append("/");
                iconPath.append(prefStore.getString(AppConfig.CUSTOM_MENU_9_ICON, "powerapp_custom_menu_9"));
                iconPath.append(".png");
                setImageFileOrDefault(imageView, iconPath.toString(), R.drawable.custom_3);
            }
            if (this.mMenus.get(position).equals("custom_10")) {
                StringBuilder iconPath = new StringBuilder();
                iconPath.append(getFilesDir());
                iconPath.append("/");
                iconPath.append(prefStore.getString(AppConfig.CUSTOM_MENU_10_ICON, "powerapp_custom_menu_10"));
                iconPath.append(".png");
                setImageFileOrDefault(imageView, iconPath.toString(), R.drawable.custom_3);
            }
            if (this.mMenus.get(position).equals("refresh")) {
                StringBuilder iconPath = new StringBuilder();
                iconPath.append(getFilesDir());
                iconPath.append("/powerapp_refresh.png");
                setImageFileOrDefault(imageView, iconPath.toString(), R.drawable.refresh);
            }
            if (this.mMenus.get(position).equals("scrap")) {
                StringBuilder iconPath = new StringBuilder();
                iconPath.append(getFilesDir());
                iconPath.append("/powerapp_scrap.png");
                setImageFileOrDefault(imageView, iconPath.toString(), R.drawable.scrap);
            }
            if (this.mMenus.get(position).equals("powerFolder_empty")) {
                StringBuilder iconPath = new StringBuilder();
                iconPath.append(getFilesDir());
                iconPath.append("/test.png");
                // The placeholder passes 0 as the fallback resource, so it has no bundled icon. It
                // only reserves the space the floating folder button sits over.
                setImageFileOrDefault(imageView, iconPath.toString(), 0);
            }
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setLayoutParams(iconParams);
            // The push item, or the more item when there is no push item, carries the notice overlay
            if (!this.mMenus.get(position).equals("push") && !this.mMenus.get(position).equals("more")) {
                iconLayout.addView(imageView);
                itemLayout.addView(iconLayout);
                this.bottomLayout.addView(itemLayout);
            } else if (this.hasPushMenu && this.mMenus.get(position).equals("push")) {
                // The notice overlay wraps the icon layout, and the wrapper replaces the plain
                // icon layout as the child of the item.
                itemLayout.addView(wrapWithNoticeOverlay(iconLayout, imageView));
                this.bottomLayout.addView(itemLayout);
            } else if (this.hasPushMenu || !this.mMenus.get(position).equals("more")) {
                iconLayout.addView(imageView);
                itemLayout.addView(iconLayout);
                this.bottomLayout.addView(itemLayout);
            } else {
                // This branch is reached only for "more" when there is no push item, so exactly
                // one item carries the overlay.
                itemLayout.addView(wrapWithNoticeOverlay(iconLayout, imageView));
                this.bottomLayout.addView(itemLayout);
            }

            this.closeLayout = (LinearLayout) findViewById(R.id.ly_close);
            this.closeButtonLayout = findViewById(R.id.ly_close2);
            this.alimButton = (LinearLayout) findViewById(R.id.btn_alim);
            this.alimMannerLayout = (LinearLayout) findViewById(R.id.btn_alim_manner);
            this.managerStartInput = (EditText) findViewById(R.id.start_edit);
            this.managerEndInput = (EditText) findViewById(R.id.end_edit);
            this.updateButton = (LinearLayout) findViewById(R.id.btn_update);
            this.languageButton = (LinearLayout) findViewById(R.id.btn_language);
            this.reviewButton = (LinearLayout) findViewById(R.id.btn_review);
            this.deliveryButton = (LinearLayout) findViewById(R.id.btn_delivery);
            this.pushButton = (LinearLayout) findViewById(R.id.btn_push);
            this.alimToggleImage = (ImageView) findViewById(R.id.iconAlim);
            this.managerToggleImage = (ImageView) findViewById(R.id.iconAlim2);
            this.inviteButton = (LinearLayout) findViewById(R.id.btn_invite);
            this.locationToggle = (ImageView) findViewById(R.id.locationAlim2);
            this.alimLocationLayout = (LinearLayout) findViewById(R.id.btn_alim_location_setting);
            this.userDetailLayout = (LinearLayout) findViewById(R.id.user_info_linear);
            this.userDetailLayout.setOnClickListener(this);
            this.userInfoFrame = (FrameLayout) findViewById(R.id.menu_user_info_frame);
            this.slideScrollLayout = (LinearLayout) findViewById(R.id.slide_scroll);
            this.slideScrollLayout.setOnClickListener(this);
            this.nameText = (TextView) findViewById(R.id.user_name_text);
            this.userIdText = (TextView) findViewById(R.id.user_id_text);
            this.groupText = (TextView) findViewById(R.id.user_group_text);
            this.menuGroupLayout = (LinearLayout) findViewById(R.id.menu_group_linear);
            this.reserveLayout = (LinearLayout) findViewById(R.id.user_reserve_linear);
            this.reserveLayout.setOnClickListener(this);
            this.emoneyLayout = (LinearLayout) findViewById(R.id.user_emoney_linear);
            this.emoneyLayout.setOnClickListener(this);
            this.pointLayout = (LinearLayout) findViewById(R.id.user_point_linear);
            this.pointLayout.setOnClickListener(this);
            this.couponLayout = (LinearLayout) findViewById(R.id.user_coupon_linear);
            this.couponLayout.setOnClickListener(this);
            this.reserveText = (TextView) findViewById(R.id.user_reserve_text);
            this.emoneyText = (TextView) findViewById(R.id.user_emoney_text);
            this.pointText = (TextView) findViewById(R.id.user_point_text);
            this.couponText = (TextView) findViewById(R.id.user_coupon_text);
            this.loginButton = (LinearLayout) findViewById(R.id.btn_login);
            this.childLoginText = (TextView) findViewById(R.id.btn_child_login);
            this.childLoginText.setOnClickListener(this);
            // "NOT" is the only value that hides invite. Any other value leaves the layout default
            // visibility in place.
            if (AppConfig.values.get(AppConfig.INVITE_DISPLAY).equals("NOT")) {
                this.inviteButton.setVisibility(View.GONE);
            }
            this.joinButtonText = (TextView) findViewById(R.id.join_txt);
            this.alarmTimeRow = (LinearLayout) findViewById(R.id.btn_alim_manager_setting);
            this.joinLayout = (LinearLayout) findViewById(R.id.btn_join);
            if (AppConfig.values.get(AppConfig.REVIEW_USE).equals("YES")) {
                this.reviewButton.setVisibility(View.VISIBLE);
            } else {
                this.reviewButton.setVisibility(View.GONE);
            }
            this.alarmSettingLayout = (LinearLayout) findViewById(R.id.btn_alim_keyword);
            if (AppConfig.values.get(AppConfig.REVIEW_USE).equals("YES")) {
                this.reviewButton.setVisibility(View.VISIBLE);
            } else {
                this.reviewButton.setVisibility(View.GONE);
            }
            this.badgeImage = (ImageView) findViewById(R.id.pushBadgeBtn);
            // The push badge starts hidden every time this runs.
            this.badgeImage.setVisibility(View.GONE);
            this.alimDetailLayout = (LinearLayout) findViewById(R.id.noti_config_ly);
            // All four notification switches default to on when no preference has been saved.
            boolean ledEnabled = prefStore.getBoolean("PREF_LED_VALUE", true);
            boolean vibrationEnabled = prefStore.getBoolean("PREF_VIBRATION_VALUE", true);
            boolean soundEnabled = prefStore.getBoolean("PREF_SOUND_VALUE", true);
            boolean screenEnabled = prefStore.getBoolean("PREF_SCREEN_VALUE", true);
            CheckBox ledCheckBox = (CheckBox) findViewById(R.id.select_led);
            CheckBox vibrationCheckBox = (CheckBox) findViewById(R.id.select_vibration);
            CheckBox soundCheckBox = (CheckBox) findViewById(R.id.select_sound);
            CheckBox screenCheckBox = (CheckBox) findViewById(R.id.select_screen);
            // The checked states are restored before the listener is attached. This way, restoring
            // them does not trigger alimSwitchListener as if the user had tapped.
            screenCheckBox.setChecked(screenEnabled);
            ledCheckBox.setChecked(ledEnabled);
            vibrationCheckBox.setChecked(vibrationEnabled);
            soundCheckBox.setChecked(soundEnabled);
            ledCheckBox.setOnCheckedChangeListener(this.alimSwitchListener);
            vibrationCheckBox.setOnCheckedChangeListener(this.alimSwitchListener);
            soundCheckBox.setOnCheckedChangeListener(this.alimSwitchListener);
            screenCheckBox.setOnCheckedChangeListener(this.alimSwitchListener);
            this.joinLayout.setOnClickListener(this);
            this.closeLayout.setOnClickListener(this);
            LinearLayout closeButton = this.closeButtonLayout;
            // ly_close2 may be absent from the layout, so it is null-checked. The other looked-up
            // views are used without a check and must exist.
            if (closeButton != null) {
                closeButton.setOnClickListener(this);
            }
            this.alimButton.setOnClickListener(this);
            this.alimMannerLayout.setOnClickListener(this);
            this.alarmTimeRow.setOnClickListener(this);
            this.updateButton.setOnClickListener(this);
            this.languageButton.setOnClickListener(this);
            this.reviewButton.setOnClickListener(this);
            this.deliveryButton.setOnClickListener(this);
            this.pushButton.setOnClickListener(this);
            this.inviteButton.setOnClickListener(this);
            this.alarmSettingLayout.setOnClickListener(this);
            this.managerStartInput.setOnTouchListener(this);
            this.managerEndInput.setOnTouchListener(this);
            this.alimLocationLayout.setOnClickListener(this);
            this.barcodeImage = (ImageView) findViewById(R.id.bacode_img);
            this.barcodeButton = (LinearLayout) findViewById(R.id.bacode_btn);
            this.barcodeLine = (LinearLayout) findViewById(R.id.bacode_line);
            this.barcodeText = (TextView) findViewById(R.id.bacode_txt);
            this.eventLayout = (LinearLayout) findViewById(R.id.btn_event);
            this.openSourceText = (TextView) findViewById(R.id.open_source_text);
            // The footer text is HTML, so the bold tag is rendered rather than shown literally.
            this.openSourceText.setText(Html.fromHtml("Serviced by <b>Storefront.</b> opensource license."));
            this.openSourceText.setOnClickListener(this);
            String barcodeUse = AppConfig.values.get(AppConfig.BARCODE_USE);
            this.eventLayout.setOnClickListener(this);
            // BARCODE_USE must be present in AppConfig.values; only "YES" shows the barcode views
            // and fills in the saved user id.
            if (!barcodeUse.equals("YES")) {
                this.barcodeButton.setVisibility(View.GONE);
                this.barcodeText.setVisibility(View.GONE);
                this.barcodeLine.setVisibility(View.GONE);
            } else {
                this.barcodeButton.setVisibility(View.VISIBLE);
                this.barcodeLine.setVisibility(View.VISIBLE);
                this.barcodeText.setVisibility(View.VISIBLE);
                // An empty default means a user who is not logged in sees an empty barcode label.
                String savedUserId = prefStore.getString("PREF_USER_ID", "");
                this.barcodeText.setText(savedUserId);
            }
            LinearLayout qnaLayout = (LinearLayout) findViewById(R.id.btn_qna);
            // This makes the barcode line visible regardless of the BARCODE_USE branch above.
            this.barcodeLine.setVisibility(View.VISIBLE);
            this.eventLayout.setVisibility(View.GONE);
            qnaLayout.setVisibility(View.GONE);
            // Any stored value other than "Y" is normalised to "N", so later code can compare
            // against these two values only.
            this.alimValue = prefStore.getString("PREF_ALIM_VALUE", "N");
            if (this.alimValue.equals("Y")) {
                this.alimValue = "Y";
                // With notifications on, the detail, manner and time rows are shown. The manager
                // branch below may hide the manner row again.
                this.alimDetailLayout.setVisibility(View.VISIBLE);
                this.alimMannerLayout.setVisibility(View.VISIBLE);
                this.alarmTimeRow.setVisibility(View.VISIBLE);
            } else {
                this.alimValue = "N";
                this.alimDetailLayout.setVisibility(View.GONE);
                this.alimMannerLayout.setVisibility(View.GONE);
                this.alarmTimeRow.setVisibility(View.GONE);
            }
            this.managerEnabled = prefStore.getString("PREF_MANAGER_VALUE", "N");
            String managerStart = prefStore.getString("PREF_MANAGER_START_VALUE", "");
            String managerEnd = prefStore.getString("PREF_MANAGER_END_VALUE", "");
            // This runs after the notification branch and has the final say on alimMannerLayout.
            // The manner row is visible only when both the manager value and the notification
            // value are "Y".
            if (this.managerEnabled.equals("Y")) {
                this.managerEnabled = "Y";
                if (this.alimValue.equals("N")) {
                    this.alimMannerLayout.setVisibility(View.GONE);
                } else {
                    this.alimMannerLayout.setVisibility(View.VISIBLE);
                }
                this.managerStartInput.setText(managerStart);
            } else {
                // When the manager is off, both time fields are shown empty. The saved start and
                // end values stay in preferences untouched.
                this.managerEnabled = "N";
                this.alimMannerLayout.setVisibility(View.GONE);
                this.managerStartInput.setText("");
                managerEnd = "";
            }
            this.managerEndInput.setText(managerEnd);
            this.barcodeButton.setOnClickListener(this);
            // A fresh PrefStore reads the same preference as the barcode text above. If no id is
            // stored, the barcode is generated from an empty string.
            String userId = new PrefStore(this).getString("PREF_USER_ID", "");
            int charIndex = 0;
            // Hide the barcode when the user id holds a character of type OTHER_LETTER
            while (charIndex < userId.length()) {
                if (Character.getType(userId.charAt(charIndex)) == Character.OTHER_LETTER) {
                    this.barcodeButton.setVisibility(View.GONE);
                    this.barcodeText.setVisibility(View.GONE);
                    this.barcodeLine.setVisibility(View.GONE);
                    // Writing "NO" back into AppConfig.values changes BARCODE_USE for every later
                    // reader of that map, not just for this screen.
                    AppConfig.values.put(AppConfig.BARCODE_USE, "NO");
                    break;
                }
                charIndex++;
            }
            // The bitmap is reset first so that a WriterException leaves it null, rather than
            // keeping an earlier barcode. The barcode is still generated when the views above are
            // hidden. It is a 400 × 100 CODE_128 image, stretched with FIT_XY to fill the view.
            this.barcodeBitmap = null;
            try {
                this.barcodeBitmap = AppUtils.encodeBarcode(userId, BarcodeFormat.CODE_128, 400, 100);
                this.barcodeImage.setScaleType(ImageView.ScaleType.FIT_XY);
                this.barcodeImage.setImageBitmap(this.barcodeBitmap);
            } catch (WriterException e) {
                e.printStackTrace();
            }
            // A missing LANGUAGE_USE value leaves the language button at its layout default. Only
            // "Y" makes it visible.
            String languageUse = AppConfig.values.get(AppConfig.LANGUAGE_USE);
            if (languageUse != null) {
                if (languageUse.equals("Y")) {
                    this.languageButton.setVisibility(View.VISIBLE);
                }
            }
            this.drawerInitialized = true;
        }
        // The folder button is set up only when the bottom bar is displayed and both
        // POWER_FOLDER_USE and a non-empty FOLDER_URL are present.
        if (!new PrefStore(this).getString("PREF_BOTTOM_DISPLAY", "Y").equals("N")) {
            String folderUse = this.powerFolderUse;
            if (folderUse != null) {
                if (folderUse.equals("Y")) {
                    this.folderContainer = findViewById(R.id.folderParentLayout);
                    this.contentContainer = findViewById(R.id.folderFrameLayout);
                    this.bottomArrow = findViewById(R.id.fab);
                    String folderUrl = AppConfig.values.get(AppConfig.FOLDER_URL);
                    if (folderUrl != null) {
                        if (!folderUrl.isEmpty()) {
                            StringBuilder folderIconPath = new StringBuilder();
                            folderIconPath.append(getFilesDir());
                            folderIconPath.append("/");
                            // The open-icon file name comes from preferences. The bundled
                            // powerfolder_open drawable is the fallback.
                            folderIconPath.append(prefStore.getString(AppConfig.FOLDER_OPEN_ICON, "FOLDER_TYPE_URL_OPEN_PATH"));
                            folderIconPath.append(".png");
                            setImageFileOrDefault(this.bottomArrow, folderIconPath.toString(), R.drawable.powerfolder_open);
                            this.params = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.WRAP_CONTENT, CoordinatorLayout.LayoutParams.WRAP_CONTENT);
                            DisplayMetrics displayMetrics = new DisplayMetrics();
                            // Only the metrics width is used. The Point filled by getSize is
                            // discarded.
                            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                            getWindowManager().getDefaultDisplay().getSize(new Point());
                            // screenWidth is the display width in pixels at the time this runs.
                            this.screenWidth = displayMetrics.widthPixels;
                            String folderSizeType = AppConfig.values.get(AppConfig.FOLDER_SIZE_TYPE);
                            float density = getResources().getDisplayMetrics().density;
                            CoordinatorLayout.LayoutParams folderParams = this.params;
                            // The base size is 68.5dp, truncated to whole pixels. At density 3.0,
                            // that is 205 px square.
                            double scale = (double) density;
                            folderParams.width = (int) (scale * 68.5d);
                            folderParams.height = (int) (scale * 68.5d);
                            // FOLDER_SIZE_TYPE must be set. "B" keeps the base size, "S" shrinks
                            // it, and "SS" keeps the base size but sets isSmallFolder. Any other
                            // value keeps the base size with no bottom margin.
                            if (folderSizeType.equals("B")) {
                                String bottomLevel = AppConfig.values.get(AppConfig.BOTTOM_HEIGHT_LEVEL);
                                if (bottomLevel != null) {
                                    if (bottomLevel.equals("middle")) {
                                        // The bottom margin follows the bar height level. "basic"
                                        // or a missing level leaves the margin at 0.
                                        this.params.bottomMargin = getDensityPadding(false);
                                    } else if (bottomLevel.equals("high")) {
                                        this.params.bottomMargin = getDensityPadding(true);
                                    }
                                }
                            } else if (folderSizeType.equals("S")) {
                                String bottomLevel = AppConfig.values.get(AppConfig.BOTTOM_HEIGHT_LEVEL);
                                if (bottomLevel != null) {
                                    if (bottomLevel.equals("middle")) {
                                        // The "S" size uses fixed pixel margins of 12 and 25,
                                        // which are not scaled by density, unlike "B" and "SS".
                                        this.params.bottomMargin = 12;
                                    } else if (bottomLevel.equals("high")) {
                                        this.params.bottomMargin = 25;
                                    }
                                }
                                CoordinatorLayout.LayoutParams sizeParams = this.params;
                                double width = (double) sizeParams.width;
                                // Dividing by 1.5 shrinks the button to two thirds of its size. A
                                // 205 px button becomes (int)(205 / 1.5) = 136 px.
                                sizeParams.width = (int) (width / 1.5d);
                                double height = (double) sizeParams.height;
                                sizeParams.height = (int) (height / 1.5d);
                            } else if (folderSizeType.equals("SS")) {
                                String bottomLevel = AppConfig.values.get(AppConfig.BOTTOM_HEIGHT_LEVEL);
                                if (bottomLevel != null) {
                                    if (bottomLevel.equals("middle")) {
                                        this.params.bottomMargin = getDensityPadding(false);
                                    } else if (bottomLevel.equals("high")) {
                                        this.params.bottomMargin = getDensityPadding(true);
                                    }
                                }
                                // isSmallFolder is set only for "SS". Switching to "S" or "B" does
                                // not reset it here.
                                this.isSmallFolder = true;
                            }
                            // The button is anchored to the child container, so it is positioned
                            // relative to that view rather than to the screen.
                            this.params.setAnchorId(R.id.fl_activity_child_container);
                            this.params.anchorGravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                            this.bottomArrow.setLayoutParams(this.params);
                            // The listener reads folderContainer when it runs, so folderContainer must
                            // be bound before the first tap.
                            this.bottomArrow.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // A tap closes the folder when
                                    // it is showing and opens it otherwise.
                                    if ((MainActivity.this.folderContainer.getVisibility() == View.VISIBLE ? 1 : 0) != 0) {
                                        MainActivity.this.toggleFolder(false);
                                    } else {
                                        MainActivity.this.toggleFolder(true);
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }
    }
    private LinearLayout rootLayout; // 자바스크립트 결과값을 담기위한 콜백

    private int alarmSelection;

    //  수직 방향 스크롤 위치
    private float touchStartScrollY, touchEndScrollY;

    private String pendingData;

    private boolean awaitingLoginCheck;
    private boolean awaitingSettingsReturn;

    private void updateFolderState(boolean isOpen) {
    }

    private JSONObject getBookmarkAt(int position) {

        JSONObject bookmarkJObj = null;

        try {

            String jStr = AppConfig.configValues.get(AppConfig.KEY_BOOKMARK_LIST);
            JSONArray bookmarkJArr = new JSONArray(jStr);
            int bookmarkJArrLength = bookmarkJArr.length();

            for (int i = 0; i < bookmarkJArrLength; i++) {

                JSONObject bookmarkData = bookmarkJArr.getJSONObject(i);
                int bPosition = Integer.parseInt(bookmarkData.getString(AppConfig.KEY_BOOKMARK_POSITION));

                // Stored positions are 1-based while the grid index is 0-based, so cell 0 matches
                // the entry whose position is "1". If no entry matches, null is returned and the
                // caller's getString on it throws, which ends the whole grid build in the outer
                // catch.
                if (position+1 == bPosition) {
                    bookmarkJObj = bookmarkData;
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return  bookmarkJObj;
    }

    /**
     * Maps a bookmark type to the icon file stored in the app files directory; an unknown type or
     * a missing preference gives null.
     */
    private String getIconPath(String type) {

        PrefStore ps = new PrefStore(this);
        String iconName = null;
        if (type.equals("sns")) {

            iconName =  ps.getString(AppConfig.KEY_ICON_SNS,  null);

        } else if (type.equals("delivery")) {

            iconName =  ps.getString(AppConfig.KEY_ICON_DELIVERY,  null);

        } else if (type.equals("tel")) {

            iconName =  ps.getString(AppConfig.KEY_ICON_TEL,  null);

        } else if (type.equals("product")) {

            iconName =  ps.getString(AppConfig.KEY_ICON_PRODUCT,  null);

        } else if (type.equals("cartfree")) {

            iconName =  ps.getString(AppConfig.KEY_ICON_CARTFREE,  null);

        } else if (type.equals("bookmark")) {

            iconName =  ps.getString(AppConfig.KEY_ICON_BOOKMARK,  null);

        } else if (type.equals("custom_1")) {

            iconName =  ps.getString(AppConfig.KEY_ICON_CUSTOM_1,  null);
        } else if (type.equals("custom_2")) {

            iconName =  ps.getString(AppConfig.KEY_ICON_CUSTOM_2,  null);
        } else if (type.equals("custom_3")) {

            iconName =  ps.getString(AppConfig.KEY_ICON_CUSTOM_3,  null);
        } else if (type.equals("custom_4")) {

            iconName =  ps.getString(AppConfig.KEY_ICON_CUSTOM_4,  null);
        } else if (type.equals("custom_5")) {

            iconName =  ps.getString(AppConfig.KEY_ICON_CUSTOM_5,  null);
        } else if (type.equals("custom_6")) {

            iconName =  ps.getString(AppConfig.KEY_ICON_CUSTOM_6,  null);

        } else if (type.equals("custom_7")) {

            iconName =  ps.getString(AppConfig.KEY_ICON_CUSTOM_7,  null);

        } else if (type.equals("custom_8")) {

            iconName =  ps.getString(AppConfig.KEY_ICON_CUSTOM_8,  null);

        } else if (type.equals("custom_9")) {

            iconName =  ps.getString(AppConfig.KEY_ICON_CUSTOM_9,  null);

        } else if (type.equals("custom_10")) {

            iconName =  ps.getString(AppConfig.KEY_ICON_CUSTOM_10,  null);

        } else if (type.equals("custom_11")) {

            iconName =  ps.getString(AppConfig.KEY_ICON_CUSTOM_11,  null);

        } else if (type.equals("custom_12")) {

            iconName =  ps.getString(AppConfig.KEY_ICON_CUSTOM_12,  null);

        } else if (type.equals("custom_13")) {

            iconName =  ps.getString(AppConfig.KEY_ICON_CUSTOM_13,  null);

        } else if (type.equals("custom_14")) {

            iconName =  ps.getString(AppConfig.KEY_ICON_CUSTOM_14,  null);

        } else {
            return  null;
        }

        if(iconName == null) {
            return null;
        } else {
            return  getFilesDir() + "/" + iconName + ".png";
        }
    }

    private void toggleFolder(boolean isOpen) {

        if (isOpen) {

            // 닫기 아이콘 변경
            String imagePath =  getFilesDir() + "/" + new PrefStore(this).getString(AppConfig.KEY_FOLDER_CLOSE_ICON, "FOLDER_TYPE_URL_CLOSE_PATH") + ".png";
            setImageFileOrDefault(bottomArrow, imagePath, R.drawable.powerfolder_close);

            //  웹뷰 터치 차단
            mainWebView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            mainWebView.setOnClickListener(null);
            mainWebView.setOnLongClickListener(null);
            clickBlocked = true;

            //  화면 크기 조회 (결과는 사용하지 않음)
            Point size = new Point();
            getWindowManager().getDefaultDisplay().getSize(size);

            //  화면 가로 픽셀 크기
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int screenWidth = displayMetrics.widthPixels;

            String bookmarkData = AppConfig.configValues.get(AppConfig.KEY_BOOKMARK_LIST);

            // With no bookmark list the method returns after the page touches are already blocked
            // and the close icon set, and the folder container is left as it was.
            if (bookmarkData == null || bookmarkData.isEmpty()) {
                return;
            }

            try {
                //  1. 즐겨찾기 사이즈 가져오기
                JSONArray bookmarkArray = new JSONArray(bookmarkData);
                int bookmarkArraySize = bookmarkArray.length();

                //  2. 행, 열 갯수 확인하기
                int rows, cols;
                int currentOrientation = getResources().getConfiguration().orientation;

                if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    cols = 5;
                    alarmSelection = screenWidth/ cols;
                } else {
                    // In landscape the column count reuses the tile width saved as alarmSelection
                    // from the last portrait layout, so tiles keep their portrait size and more
                    // fit across; e.g. portrait width 1080 gives 216, then landscape width 1920
                    // gives 1920/216 = 8 columns. If no portrait layout has run yet, a fifth of
                    // the field screenWidth is used instead, and that must be nonzero or this
                    // divides by zero.
                    cols = screenWidth / (alarmSelection == 0 ? this.screenWidth/5 : alarmSelection);
                }
                if (bookmarkArraySize <= cols) {
                    rows = 1;
                } else {
                    // An exact multiple of the column count needs no extra row, but only when
                    // there are more than five bookmarks; e.g. 10 bookmarks in 5 columns give 2
                    // rows, while 7 give 7/5+1 = 2.
                    if (5 < bookmarkArraySize &&
                            (bookmarkArraySize % cols) == 0) {
                        rows = bookmarkArraySize/cols;
                    } else {
                        rows = bookmarkArraySize/cols + 1;
                    }
                }

                // Landscape always gets at least two rows, so a single row of bookmarks is
                // followed by a row of empty cells.
                if ((currentOrientation != Configuration.ORIENTATION_PORTRAIT) && rows == 1) {
                    rows += 1;
                }

                //  3. 하단 그리드 레이아웃에 들어갈 이미지뷰 크기를 화면 폭과 열 수로 나눈다.
                float perSize = screenWidth / cols;
                // Cell height keeps a 200:300 width-to-height ratio; e.g. a 216 px cell gives 324,
                // and 57 px is taken off that when the cell is laid out.
                float normalSwipeBarHeight = perSize / 200.0f * 300.0f;

                String bg_style = AppConfig.configValues.get( AppConfig.KEY_FOLDER_BG_COLOR );
                String alpha = AppConfig.configValues.get( AppConfig.KEY_FOLDER_ALPHA );

                // 최상단
                LinearLayout restoreContainer = new LinearLayout(appContext);
                LinearLayout.LayoutParams restoreContainerParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );

                float topR = 45f; float rightBottomR = 75f; float bottomLeftR = 75f;
                float[] radii1 = { topR, topR, topR, topR, 0f, 0f, 0f, 0f};
                float[] radii2 = { bottomLeftR, bottomLeftR, bottomLeftR, bottomLeftR, rightBottomR, rightBottomR, rightBottomR, rightBottomR };

                restoreContainer.setOrientation(LinearLayout.VERTICAL);
                restoreContainer.setLayoutParams(restoreContainerParams);

                ShapeDrawable whiteBackground = new ShapeDrawable(new RoundRectShape(radii1, null, null));
                ShapeDrawable colorDrawable = new ShapeDrawable(new RoundRectShape(radii1, null, radii2));

                // 배경 색상 설정
                colorDrawable.getPaint().setColor(Color.parseColor("#" + bg_style));
                colorDrawable.getPaint().setStyle(Paint.Style.FILL);
                colorDrawable.getPaint().setAntiAlias(true);

                // 레이어 배열 생성
                Drawable[] layers = new Drawable[2];
                layers[0] = whiteBackground;
                layers[1] = colorDrawable;

                // 레이어 드로어블 생성
                LayerDrawable layerDrawable = new LayerDrawable(layers);

                // contentContainer 초기화
                contentContainer.removeAllViews();

                LinearLayout colorLayout2 = new LinearLayout(appContext);
                colorLayout2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

                // contentContainer에 레이아웃 추가
                colorLayout2.setBackground(layerDrawable);
                // The alpha setting must parse as a float and the background setting must be a hex
                // colour without the leading "#"; either failing throws into the outer catch and
                // the folder is not shown.
                colorLayout2.setAlpha(Float.parseFloat(alpha));
                contentContainer.addView(colorLayout2);

                //  4. 리니어 컨테이너 생성하기
                int bookmarkDataIndex = 0;

                for (int i = 0; i < rows; i++) {
                    LinearLayout buttonContainer = new LinearLayout(this);
                    LinearLayout.LayoutParams bContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    buttonContainer.setLayoutParams(bContainerParams);
                    buttonContainer.setOrientation(LinearLayout.HORIZONTAL);
                    buttonContainer.setBackgroundColor(Color.parseColor("#00000000"));

                    for (int j = 0; j < cols; j++) {

                        LinearLayout linearLayout = new LinearLayout(this);
                        LinearLayout.LayoutParams lContainerParams = new LinearLayout.LayoutParams((int)perSize, (int)normalSwipeBarHeight-57);
                        linearLayout.setLayoutParams(lContainerParams);
                        linearLayout.setOrientation(LinearLayout.VERTICAL);
                        linearLayout.setGravity(Gravity.CENTER);
                        linearLayout.setBackgroundColor(Color.parseColor("#00000000"));

                        int v = (screenWidth / 25);

                        // 가로모드이거나 밀도가 2인 기기에서는 패딩을 절반으로 줄인다.
                        if ((getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) || getResources().getDisplayMetrics().density == 2) {
                            v = v / 2;
                        }
                        linearLayout.setPadding(v, v, v, v);

                        ImageView imageView = new ImageView(this);
                        LinearLayout.LayoutParams iViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        imageView.setLayoutParams(iViewParams);

                        // Cells past the last bookmark are still added as transparent placeholders
                        // so every row keeps the full column count.
                        if (bookmarkArraySize <= bookmarkDataIndex) {
                            imageView.setBackgroundColor(Color.parseColor("#00000000"));
                        } else {
                            JSONObject bookmarkObj = getBookmarkAt(bookmarkDataIndex);

                            String type = bookmarkObj.getString(AppConfig.KEY_BOOKMARK_TYPE);
                            String iconPath =  getIconPath(type);
                            String folderValue = bookmarkObj.getString(AppConfig.KEY_BOOKMARK_VALUE);

                            try {

                                setImageFileOrDefault(imageView, iconPath, R.drawable.powerfolder_bookmark);

                            } catch (Exception ex) {
                                ex.printStackTrace();
                                // Skipping here leaves this cell out of the row and does not
                                // advance bookmarkDataIndex, so the next cell retries the same
                                // bookmark.
                                continue;
                            }

                            imageView.setTag(type);

                            //  버튼에 기능 부여
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // The folder is closed before the action runs, which restores
                                    // the web view's touch handling before any new page loads.
                                    toggleFolder(false);

                                    String tag = (String) v.getTag();

                                    if (tag.equals("bookmark")) {

                                        mainWebView.evaluateJavascript("(function() { const metas = document.getElementsByTagName('meta'); for(i = 0; i < metas.length; i++) { if(metas[i].getAttribute('property') == 'og:title') { " +
                                                "return metas[i].getAttribute('content'); }} })();", new ValueCallback<String>() {
                                            @Override
                                            public void onReceiveValue(String title) {
                                                // 가져온 title 사용
                                                if(title == null || title.isEmpty() || title.equals("null")) {
                                                    pendingData = mainWebView.getTitle();
                                                } else {
                                                    pendingData = title;
                                                    // The script result comes back JSON-encoded, so the
                                                    // surrounding quotes are stripped; a page with no
                                                    // og:title yields the string "null" and falls back
                                                    // to the page title.
                                                    pendingData = pendingData.substring(1, pendingData.length()-1);
                                                }
                                                mainWebView.evaluateJavascript("(function() { const metas = document.getElementsByTagName('meta'); for(i = 0; i < metas.length; i++) { if(metas[i].getAttribute('property') == 'og:image') { " +
                                                        "return metas[i].getAttribute('content'); }} })();", new ValueCallback<String>() {
                                                    @Override
                                                    public void onReceiveValue(String imageurl) {
                                                        // 가져온 imageurl 사용
                                                        String targaetUrl = mainWebView.getUrl();
                                                        // The quote characters are removed from the
                                                        // JSON-encoded image URL; the string "null" is not
                                                        // filtered out and is passed on as is.
                                                        String imagePath = (imageurl != null && !imageurl.isEmpty()) ? imageurl.replace("\"", "") : null;
                                                        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                                                        View inflate = inflater.inflate(R.layout.powerfolder_bookmark_dialog, null);
                                                        BookmarkDialog apd = new BookmarkDialog(MainActivity.this, inflate);
                                                        apd.setBookmark(-1, pendingData, targaetUrl, imagePath, true);
                                                        apd.show();
                                                    }
                                                });
                                            }
                                        });

                                    } else if (tag.equals("tel")) {

                                        String directTel = folderValue;
                                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + directTel));
                                        startActivity(intent);

                                    } else if (tag.equals("product")) {

                                        new ProductListLoader().execute(new String[0]);

                                    } else if (tag.equals("delivery")) {

                                        if (SessionManager.getInstance().isLoggedIn()) {
                                            Intent intent = new Intent(MainActivity.this, DeliveryActivity.class);
                                            startActivity(intent);
                                        } else {
                                            Toast.makeText(MainActivity.this, AppUtils.getString(appContext, R.string.delivery_toast), Toast.LENGTH_LONG).show();
                                            String sourceUrl = "";
                                            try {
                                                // The current URL is percent-encoded so it can be
                                                // passed safely as the return_url query value.
                                                sourceUrl = URLEncoder.encode(mainWebView.getUrl(), "utf-8");
                                            } catch (UnsupportedEncodingException e) {
                                                e.printStackTrace();
                                            }
                                            mainWebView.loadUrl(AppConfig.baseUrl + "m/login.html?return_url=" + sourceUrl);
                                        }

                                        loginManager.setLoginReason(SessionManager.LoginReason.NONE);

                                    } else if (tag.equals("cartfree")) {

                                        toggleFolder(false);
                                        mainWebView.loadUrl(AppConfig.baseUrl + "m/" + folderValue);

                                    } else if (tag.equals("sns")) {

                                        Intent intent = new Intent(Intent.ACTION_SEND);
                                        intent.setType("text/plain");

                                        String shareUrl = mainWebView.getUrl();
                                        intent.putExtra(Intent.EXTRA_TEXT, shareUrl);

                                        Intent chooser = Intent.createChooser(intent, "퍼가기");
                                        startActivity(chooser);

                                    } else if (tag.startsWith("custom")) {

                                        mainWebView.loadUrl(AppConfig.baseUrl + "m/" + folderValue);

                                    }

                                }
                            });
                        }
                        linearLayout.addView(imageView);
                        buttonContainer.addView(linearLayout);
                        bookmarkDataIndex += 1;
                    }
                    restoreContainer.addView(buttonContainer);
                }

                // 가로일 때
                if (currentOrientation != Configuration.ORIENTATION_PORTRAIT) {
                    // 행이 2개를 넘으면 스크롤 뷰에 넣기
                    if (rows > 2) {
                        ScrollView sv = new ScrollView(appContext);
                        // The scroll view is two tile heights tall, so only two rows show at once
                        // and the rest scroll.
                        FrameLayout.LayoutParams svParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) normalSwipeBarHeight * 2);
                        sv.setLayoutParams(svParams);
                        sv.addView(restoreContainer);
                        contentContainer.addView(sv);
                    } else {
                        contentContainer.addView(restoreContainer);
                    }
                } else {
                    // 그 외 일반적인
                    contentContainer.addView(restoreContainer);
                }

                folderContainer.setVisibility(View.VISIBLE);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // 메뉴창 닫기 분기
            String imagePath =  getFilesDir() + "/" + new PrefStore(this).getString(AppConfig.KEY_FOLDER_OPEN_ICON, "FOLDER_TYPE_URL_OPEN_PATH") + ".png";
            // 열기 아이콘 변경
            setImageFileOrDefault(bottomArrow, imagePath, R.drawable.powerfolder_open);
            // 스크롤 방향에 따라 폴더 아이콘 애니메이션을 주는 터치 리스너
            mainWebView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    //  파워 스와이프 숨김 처리
                    if (hideFolderIcon) {
                        // While the icon is set to be hidden, each touch keeps it gone and none of
                        // the scroll animation logic runs.
                        if (bottomArrow != null) {
                            bottomArrow.setVisibility(View.GONE);
                        }
                        return false;
                    }

                    if (isSmallFolder) {
                        switch (event.getAction()) {

                            case MotionEvent.ACTION_DOWN:
                                touchStartScrollY = mainWebView.getScrollY();
                                break;

                            case MotionEvent.ACTION_UP:
                                touchEndScrollY = mainWebView.getScrollY();
                                float calculateDir = touchEndScrollY - touchStartScrollY;
                                //  스크롤 값이 내려가면 작게 접히는 애니메이션
                                if(0 < calculateDir && !smallAnimPlayed) {
                                    Animation smallAnim = AnimationUtils.loadAnimation(MainActivity.this, R.anim.powerfolder_ss_small_animation);
                                    smallAnimPlayed = true;
                                    bigAnimPlayed = false; // 크게 커지는 플래그 off
                                    smallAnim.setFillAfter(true);
                                    bottomArrow.startAnimation(smallAnim);
                                    // 스크롤 값이 올라가면 크게 펼쳐지는 애니메이션
                                } else if(calculateDir < 0 && !bigAnimPlayed) {
                                    Animation bigAnim = AnimationUtils.loadAnimation(MainActivity.this, R.anim.powerfolder_ss_big_animation);
                                    bigAnimPlayed = true;
                                    smallAnimPlayed = false; // 작게 줄어드는 플래그 off
                                    bigAnim.setFillAfter(true);
                                    bottomArrow.startAnimation(bigAnim);
                                }
                                break;
                        }
                    }

                    return false;
                }
            });
            mainWebView.setOnLongClickListener(imageLongClickListener);
            clickBlocked = false;
            folderContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Always returns true whatever the login state is.
     */
    private boolean checkLoginState(String url) {
        SessionManager.getInstance().isLoggedIn();

        return true;

    }

    private void openCallPage(String urlStr) {

        boolean networkConnected = AppUtils.isNetworkAvailable(this);

        // Without a network an alert is shown and the call page is not opened; the static fields
        // keep the dialog and its state.
        if (!networkConnected) {

            clickListener2	= new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if(v.getId() == R.id.commonAlertDialog_okLayout){
                        AppUtils.dismissAlertDialog();

                        dialogShowing = false;
                    }
                }
            };
            alertMessage2 = AppUtils.getString(appContext, R.string.networkError_txt);
            alertDialog2 = AppUtils.createAlertDialog(appContext, alertMessage2, clickListener2, true);
            dialogShowing = true;
            alertDialog2.show();
            return;
        }

        Intent intent = new Intent(this, BlankActivity.class);
        intent.putExtra("return_url", mainWebView.getUrl());
        // The call page is opened with the current URL so it has a place to return to.
        intent.putExtra("call_url", AppConfig.baseUrl + "/m/" + urlStr);
        startActivity(intent);

    }
	private String memberKey;

	private AlarmConfirmDialog confirmDialog;
	private int currentState;

	// When skipLocalNotification is true, only the push is sent and no local notification is posted.
	private void showAlarmNotification(boolean skipLocalNotification){
		PrefStore pref = new PrefStore(appContext);
		String alertMessage_couponNum = pref.getString("ALIM_ON_ALERTPOPUP_COUPONNUM", "");
		String alertMessage_benefitUrl = pref.getString("ALIM_ON_ALERTPOPUP_EVENTPAGEURL", null);
		// Runs only if at least one of the coupon number or the benefit URL is non-empty. With
		// both missing or empty, nothing is sent and the alim state stays unchanged.
		if ((alertMessage_couponNum != null && !alertMessage_couponNum.isEmpty()) || ( alertMessage_benefitUrl != null && ! alertMessage_benefitUrl.isEmpty() )) {

			String title   = AppUtils.getString(appContext,R.string.alimOnBenifitTitle_txt);
			String message = AppUtils.getString(appContext,R.string.alimOnBenefitMessage_txt);

			// The suffix is appended only once, so a key already ending in "|makepowerapp" is
			// passed on unchanged. Without a coupon number the key is the suffix alone.
			if(!alertMessage_couponNum.endsWith("|makepowerapp")){
				alertMessage_couponNum += "|makepowerapp";
			}

			GCMIntentService.showNotification(appContext, message, "", title, alertMessage_couponNum, alertMessage_benefitUrl, "Y", "Y", "N");

			// The state is saved as ALIM_ON_EVENT_COMPLETE once the push is sent, whether or not a
			// local notification follows.
			saveAlimPopupState(AlimState.ALIM_ON_EVENT_COMPLETE);

			if (!skipLocalNotification) {
				GCMIntentService.NotificationOptions options = new GCMIntentService.NotificationOptions();
				options.ledEnabled = pref.getBoolean("PREF_LED_VALUE", true);
				options.vibrationEnabled = pref.getBoolean("PREF_VIBRATION_VALUE", true);
				options.soundEnabled = pref.getBoolean("PREF_SOUND_VALUE", true);
				options.screenOn = pref.getBoolean("PREF_SCREEN_VALUE", true);

				Notification notification = null;
				NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				Intent intent = new Intent(appContext, NotificationReceiver.class);

				intent.setAction(AppConfig.NOTIFICATION_ACTION);
				intent.putExtra("push_key", alertMessage_couponNum);
				// FLAG_CANCEL_CURRENT with request code 0 replaces any earlier pending broadcast,
				// so only the latest push_key reaches NotificationReceiver.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

				String sTitle = getString(R.string.app_name);
				String sCHANNEL_ID = getString(R.string.app_name) + "_1";
				String description = getString(R.string.app_name);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					// A channel is created only on first use. Its vibration setting is fixed at
					// creation, so a later change to PREF_VIBRATION_VALUE does not affect an
					// existing channel.
					if (notificationManager.getNotificationChannel(sCHANNEL_ID) == null) {
						NotificationChannel notificationChannel = new NotificationChannel(sCHANNEL_ID, sTitle, NotificationManager.IMPORTANCE_HIGH);
						if (options.vibrationEnabled) {
							notificationChannel.enableVibration(true);
							notificationChannel.setVibrationPattern(new long[]{100, 1000});
						} else {
							notificationChannel.enableVibration(false);
						}
						notificationChannel.setDescription(description);
						notificationManager.createNotificationChannel(notificationChannel);
					}
					NotificationCompat.Builder builder = new NotificationCompat.Builder(this, sCHANNEL_ID);
					if (options.ledEnabled) {
						builder.setLights(Color.parseColor("#FF4500"), 2000, 5000);
					}
					if(options.screenOn) {
						PowerManager powerManager = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
						boolean powerIsOn = Build.VERSION.SDK_INT >= 20 ? powerManager.isInteractive() : powerManager.isScreenOn();
						if (!powerIsOn) {
							// Wakes the screen only when it is off, and the lock is released after
							// 3000 ms on its own timeout.
							PowerManager.WakeLock wl2 = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "powerapp:notificationLock");
							wl2.acquire(3000);
						}
					}
					builder.setContentTitle(title)
							.setSmallIcon(R.drawable.noti_bell)
							.setContentText(message)
							.setAutoCancel(true)
							.setContentIntent(pendingIntent)
							.setTicker(message)
							.setVibrate(new long[]{100, 1000});

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						builder.setSmallIcon(R.drawable.noti_bell);
						builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher));
						builder.setColor(Color.parseColor("#7A7A7A"));
					}

					notification = builder.build();
				} else {
					Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher);
					NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(appContext);
					mBuilder.setSmallIcon(R.drawable.ic_launcher);

					mBuilder.setTicker(message);
					mBuilder.setContentTitle(title);
					mBuilder.setContentText(message);
					mBuilder.setAutoCancel(true);

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						mBuilder.setSmallIcon(R.drawable.noti_bell);
						mBuilder.setLargeIcon(icon);
						mBuilder.setColor(Color.parseColor("#7A7A7A"));
					}
					NotificationCompat.Builder builder2 = options.applyOptions(appContext, mBuilder);
					builder2
							.setContentIntent(pendingIntent)
							.setPriority(NotificationCompat.PRIORITY_MAX);
					notification = builder2.build();
				}

				// Fixed id 100, so each new alarm notification replaces the previous one instead
				// of stacking.
				notificationManager.notify(100, notification);
			}
		}
	}


	private void showAlarmOffDialog(final String alarmName){
		confirmDialog =
				new AlarmConfirmDialog(this,
						new AlarmConfirmDialog.ConfirmListener() {
							@Override
							public void onConfirm() {
								PrefStore pref = new PrefStore(MainActivity.this);

								String alimOffDialogOkText = AppUtils.getString(appContext, R.string.push_off_toast_msg) + "\n%s (%s)";
								// Result is not used.
								AppConfig.settings.get(AppConfig.alimStateKey).equals("DEFAULT");

								alimToggleImage.setImageResource(R.drawable.toggle_off);
								updateBenefitLayout(false);
								alimValue = "N";
								pref.putString("PREF_ALIM_VALUE", alimValue);

								alimMannerLayout.setVisibility(View.GONE);
								alarmTimeRow.setVisibility(View.GONE);
								alimDetailLayout.setVisibility(View.GONE);

								if (SessionManager.getInstance().isLoggedIn()) {
									AlimSyncTask alimSyncTask = new AlimSyncTask(MainActivity.this, false);
									// execute() queues the tasks one after another, so the toggle
									// change is sent to the server before AlimUpdateTask starts.
									alimSyncTask.execute(alimValue);
								}
								AlimUpdateTask alimUpdateTask = new AlimUpdateTask(MainActivity.this, alimValue);
								alimUpdateTask.execute();
								// Fills the two %s with the member name and alarmName. For
								// example, "...\nKim (Morning)".
								String message = String.format(alimOffDialogOkText, AppConfig.settings.get(AppConfig.memberNameKey), alarmName);
								AppUtils.showToast(MainActivity.this, message);
								resetAlertSettings();
							}
						});

		confirmDialog.show();
	}

	private void updateBenefitLayout (boolean isOn) {
		// The layout shows only when alim is on and ALIM_SETTING_USE holds exactly "true". A
		// missing key throws here.
		if(isOn && AppConfig.settings.get(AppConfig.ALIM_SETTING_USE).equals("true")) {
			alarmSettingLayout.setVisibility(View.VISIBLE);
		} else {
			alarmSettingLayout.setVisibility(View.GONE);
		}
	}

	public static AlimState getAlarmState () {
		PrefStore pref = new PrefStore(appContext);
		// A stored value is always parsed with parse, so a stale or unknown name reads back as
		// DEFAULT.
		String v = pref.getString("ALIM_ON_ALERTPOPUP_STATE", AlimState.DEFAULT.toString());
		return AlimState.parse(v);
	}

	private boolean isDeviceRooted () {
		boolean suExists = false;
		// An exec that starts without throwing counts as root. The spawned process is not waited
		// on or closed.
		try { Runtime.getRuntime().exec("su"); suExists = true; } catch (Exception e) { }

		// Root is reported as soon as one signal matches: a successful "su" exec, "test-keys" in
		// the build tags, or any listed path existing either at its absolute location or under
		// external storage.
		if (!suExists){
			if (Build.TAGS != null && Build.TAGS.contains("test-keys")) return true;
			final String[] paths = {"/sbin/su","/system/bin/su","/system/xbin/su","/data/local/xbin/su","/data/local/bin/su","/data/data/com.noshufou.android.su","/system/sd/xbin/su","/system/bin/failsafe/su","/data/local/su","/system/app/SuperUser.apk","/data/app/com.android.rooting.apk"};
			final String extPath = Environment.getExternalStorageDirectory() + "";
			for (String path : paths) {
				// Each path is checked twice, once as given and once appended to the external
				// storage root, so "/sbin/su" also tests "<external>/sbin/su".
				File f = new File(path); File f2 = new File(extPath + path);
				if (f.exists() || f2.exists()) return true;
			}
		}
		return suExists;
	}

    String savedValue;

    private LinearLayout extraLayout;

    private boolean drawerReady;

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
            String textSizeSetting = AppConfig.settings.get(AppConfig.BOTTOM_HEIGHT_LEVEL);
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

            webViewContainer = findViewById(R.id.fl_activity_main_container);
            contentLayout = findViewById(R.id.ly_member_menu);
            contentLayout2 = findViewById(R.id.btn_login);
            bannerView = findViewById(R.id.bacode_img);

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
                    if (isSmallFolder) {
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
                                    String textSizeSetting = AppConfig.settings.get(AppConfig.BOTTOM_HEIGHT_LEVEL);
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
                                    String textSizeSetting = AppConfig.settings.get(AppConfig.BOTTOM_HEIGHT_LEVEL);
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

                AsyncTask<String, String, String> task  = new FileNameResolver() {
                    @Override
                    protected void onPostExecute(String fileName) {
                        super.onPostExecute(fileName);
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
                };
                task.execute(originUrl);
            }
        });

        if (Build.VERSION.SDK_INT > 14) {
            mainWebView.getSettings().setTextZoom(100);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(mainWebView, true);
            mainWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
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

        mainWebView.setOnLongClickListener(imageLongClickListener = new View.OnLongClickListener() {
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

        mainWebView.setWebChromeClient(new FullscreenChromeClient(this) {
        });
        AppUtils.log(LogLevel.ERROR, "--setWebViewSetting--");
    }
    private FileUploader appSettings;
    /** The page's long-press menu for images, given back when the folder closes. */
    private View.OnLongClickListener imageLongClickListener;
	private String currentLocale;
	private LinearLayout containerLayout;
    public static JsResult activeJsResult;

    private void showDailyNotice() {
        PrefStore pref = new PrefStore(this);
        Calendar calendar = Calendar.getInstance();
        int y = calendar.get(Calendar.YEAR);
        int m = calendar.get(Calendar.MONTH);
        int d = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH starts at 0 for January.
        m = m + 1;
        String mStr;
        String dStr;
        // Month and day are padded to two digits; for example, month 3 and day 7 become "03" and
        // "07".
        if(m < 10)
            mStr = "0" + String.valueOf(m);
        else
            mStr = String.valueOf(m);
        if(d < 10)
            dStr = "0" + String.valueOf(d);
        else
            dStr = String.valueOf(d);
        // This yyyyMMdd string is compared with the date saved when the notice was dismissed for
        // the day.
        String today = String.valueOf(y) + mStr + dStr;

        String checkYnValue = "";
        // If configMap is not loaded yet, the lookup throws and no notice is shown.
        try {
            checkYnValue = AppConfig.configMap.get(AppConfig.DAILY_NOTICE_USE);
        } catch (NullPointerException e) {
            return;
        }
        String dailyNoticeValue = pref.getString("PREF_CHECKONEDAY_VALUE", "");
        // The notice is shown only when enabled in config and not already dismissed today.
        if(checkYnValue.equals("YES") && (dailyNoticeValue.isEmpty() || !today.equals(dailyNoticeValue))) {
            dailyNoticeDialog = new DailyNoticeDialog(this, new DailyNoticeDialog.Callback() {
                @Override
                public void onResult(String result) {
                    dailyNoticeDialog = null;
                    // "Y" means the user chose the link. It opens with the same PowerApp header
                    // used elsewhere for the notice page.
                    if(result.equals("Y")) {
                        String url = AppConfig.configMap.get(AppConfig.NOTICE_LINK_URL);
                        Map<String, String> extraHeader = new HashMap<>();
                        extraHeader.put("PowerApp", "PowerApp");
                        mainWebView.loadUrl(url, extraHeader);
                    }
                }
            });

            dailyNoticeDialog.show();
        }
    }

	@SuppressLint({ "NewApi", "ClickableViewAccessibility" })
	private void checkPushAgreement() {
		PrefStore pref = new PrefStore(this);
		LayoutInflater mInflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		View layout = mInflater.inflate(R.layout.push_dialog_new, (ViewGroup)findViewById(R.id.rootLayout));

		// Until the user has answered the agreement dialog, no sync or update is started. The
		// dialog's handler takes over from there.
		if(!pref.getBoolean("PREF_AGREE_DIALOG", false)){
            android.os.Handler mHandler = new AgreeHandler();
			new PushAgreeDialog(MainActivity.this, layout, mHandler).open();
		}
		else{
			if (SessionManager.getInstance().isLoggedIn()){
                AlimSyncTask syncTask = new AlimSyncTask(MainActivity.this, false);
				// execute() queues the tasks one after another, so the update task starts after
				// the sync ends.
				syncTask.execute(pref.getString("PREF_ALIM_VALUE", "N"));
			}
			AlimUpdateTask alimUpdateTask = new AlimUpdateTask(MainActivity.this, pref.getString("PREF_ALIM_VALUE", "N"));
			alimUpdateTask.execute();
			// Missing values default to "N", which hides the alarm setting row.
			alimValue = pref.getString("PREF_ALIM_VALUE", "N");
			// The row is shown only when the user opted in and the server config enables the
			// setting. A missing ALIM_SETTING_USE entry throws here.
			if(alimValue.equals("Y") && AppConfig.configMap.get(AppConfig.ALIM_SETTING_USE).equals("true")){
				alarmSettingLayout.setVisibility(LinearLayout.VISIBLE);
			}
			else{
				alarmSettingLayout.setVisibility(LinearLayout.GONE);
			}
		}
	}

    private void updateUserAgent() {
        String currentUserAgent = mainWebView.getSettings()
                .getUserAgentString();
        String pixelStr = "FBPixel_" + AppConfig.FB_PIXEL_ID;
        AppUtils.log(AppUtils.LogLevel.ERROR,"User-Agent before: "+mainWebView.getSettings().getUserAgentString());
        // The suffix check stops the same tokens being added again each time this runs. Without
        // it, every call would make the User-Agent longer.
        if (!currentUserAgent.endsWith(";powerapp_build_20160615; vendorapp")) {
            // The order is: original agent, pixel tag, encrypted device tag (which may be empty),
            // then the fixed build marker. The check above only looks at that marker at the end.
            mainWebView.getSettings().setUserAgentString(currentUserAgent + ";" + pixelStr + ";" + buildAgentSuffix() +";powerapp_build_20160615; vendorapp");
            AppUtils.log(AppUtils.LogLevel.ERROR,"User-Agent after: " + mainWebView.getSettings().getUserAgentString());
        } else {
            AppUtils.log(AppUtils.LogLevel.ERROR,"User-Agent : " + mainWebView.getSettings().getUserAgentString());
        }
    }

    private String buildAgentSuffix() {
        String agentSuffix = "";
        try {
            agentSuffix =  CryptoUtil.encrypt(AppUtils.getDeviceId(this), "ENCRYPTION_KEY_PLACEHOLDER");
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        // The "PowerApp_" prefix is added only when encryption worked. Any of the caught
        // exceptions leaves the suffix empty, so the User-Agent gets an empty segment between its
        // semicolons.
        if (!agentSuffix.isEmpty()) {
            agentSuffix = "PowerApp_" + agentSuffix;
        }
        // Line breaks are removed because an HTTP header value must stay on a single line.
        return agentSuffix.replace("\n", "");
    }
    private void flushCookies() {
        //쿠키 저장소 플러시
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            CookieManager.getInstance().flush();
        } else{
            CookieSyncManager.getInstance().sync();
        }
    }
    private void goBackOrToast() {
        // When there is no history to go back to, a toast is shown and nothing else happens.
        if (mainWebView.canGoBack())
            mainWebView.goBack();
        else
            Toast.makeText(this, AppUtils.getString(appContext,R.string.notFindMovePage_txt), Toast.LENGTH_SHORT)
                    .show();
    }
    private void applyLocale() {
        PrefStore pref = new PrefStore(this);
        currentLocale = pref.getString("PREF_SAVED_LOCALE", null);
        if (currentLocale == null) {
            // When no locale has been saved, "kr" is used.
            currentLocale = "kr";
        }
        // KOREAN_ONLY set to "true", or MULTI_LANGUAGE_USE set to "N", forces "kr" over the saved
        // choice.
        if (AppConfig.configMap != null && AppConfig.configMap.get(AppConfig.KOREAN_ONLY) != null) {
            if (AppConfig.configMap.get(AppConfig.KOREAN_ONLY).equals("true")) {
                currentLocale = "kr";
            }
            if (AppConfig.configMap.get(AppConfig.MULTI_LANGUAGE_USE) != null) {
                if (AppConfig.configMap.get(AppConfig.MULTI_LANGUAGE_USE).equals("N")) {
                    currentLocale = "kr";
                }
            }
        }
        Locale locale = new Locale(currentLocale);
        Configuration config = new Configuration();
        config.setLocale(locale);
        getResources().updateConfiguration(config, null);
    }
    private void saveAlertValidDay() {
        Calendar cal = Calendar.getInstance();
        // The popup stays hidden until seven days from now, stored with the time of day.
        cal.add(Calendar.DAY_OF_MONTH, 7);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String fmt = formatter.format(cal.getTime());

        PrefStore pref = new PrefStore(this);
        pref.putString("ALIM_ON_ALERTPOPUP_VALIDDAY", fmt);
    }
    /**
     * Returns true when no valid day is stored. When the stored day is today and the state is
     * ALIM_ON_NEVER_SHOW, it resets the state and returns true. When the stored day is later in
     * the same month and year, it resets the state but returns false. Any other case returns false
     * without changes.
     */
    private boolean isAlertValidToday() {
        Calendar now = Calendar.getInstance();
        PrefStore pref = new PrefStore(this);
        String validDayString = pref.getString("ALIM_ON_ALERTPOPUP_VALIDDAY", null);
        if (validDayString != null) {
            // The stored format is "yyyy-MM-dd HH:mm:ss", so the part before the space splits into
            // year, month and day.
            String dateOnly = validDayString.split(" ")[0];
            String[] dateArray = dateOnly.split("-");
            // Calendar months are zero-based, so 1 is added before comparing with the stored
            // month.
            if (Integer.valueOf(dateArray[0]) == (now.get(Calendar.YEAR)) && Integer.valueOf(dateArray[1]) == (now.get(Calendar.MONTH) + 1)
                    && Integer.valueOf(dateArray[2]) == now.get(Calendar.DATE) && getAlarmState() == AlimState.ALIM_ON_NEVER_SHOW) {
                saveAlimPopupState(AlimState.DEFAULT);
                return true;
            } else if (Integer.valueOf(dateArray[0]) == (now.get(Calendar.YEAR)) && Integer.valueOf(dateArray[1]) == (now.get(Calendar.MONTH) + 1)
                    && Integer.valueOf(dateArray[2]) > now.get(Calendar.DATE)) {
                saveAlimPopupState(AlimState.DEFAULT);
                return false;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }
	@SuppressLint("InlinedApi")
	final void showCommonAlert() {
		//Common alert
		dialogShowing = true;

        clickListener2 = new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                switch (v.getId()) {
                    case R.id.commonAlertDialog_okLayout:
                        // Confirming releases the JavaScript alert that is waiting. A null means
                        // no page alert is pending.
                        if(activeJsResult != null) {
                            activeJsResult.confirm();
                        }
                        AppUtils.dismissAlertDialog();
                        dialogShowing = false;
                        break;
                }
            }
        };

        alertDialog2 = AppUtils.createAlertDialog(MainActivity.appContext, alertMessage2, clickListener2, cancelable);
        dialogShowing = true;
        alertDialog2.show();
	}

    public int getDensityPadding(boolean isTopHeaderPadding) {
        DisplayMetrics display = appContext.getResources().getDisplayMetrics();
        int density = display.densityDpi;
        int densityPadding;

        if(!isTopHeaderPadding)
            densityPadding = (density / DisplayMetrics.DENSITY_MEDIUM) * 9;
        else
            densityPadding = (density / DisplayMetrics.DENSITY_MEDIUM) * 20;

        return densityPadding;
    }
    public void setState(PageState state)
    {
        this.pageState = state;
    }

    public PageState getState()
    {
        return this.pageState;
    }

	public void resetAlertSettings() {
		saveAlimPopupState(AlimState.DEFAULT);
        PrefStore pref = new PrefStore(this);
		pref.putString("ALIM_ON_ALERTPOPUP_EVENTPAGEURL", null);
		pref.putString("ALIM_ON_ALERTPOPUP_VALIDDAY", null);
	}
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		if (requestCode == 10000) {
			if(intent != null && intent.getStringExtra("linkYn").equals("Y")){
                String url = AppConfig.configMap.get(AppConfig.NOTICE_LINK_URL);
                Map<String, String> extraHeader = new HashMap<>();
                extraHeader.put("PowerApp","PowerApp");
                mainWebView.loadUrl(url, extraHeader);
			}
		}
		else if (requestCode == 10004) {
            Uri[] results = null;
            if (resultCode == RESULT_OK && intent != null) {
                String dataString = intent.getDataString();
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
            // The WebView chooser callback must always get a value, even null for a cancel.
            // Otherwise the page cannot open the chooser again. It is cleared so a later result
            // cannot call it twice.
            filePathCallback.onReceiveValue(results);
			filePathCallback = null;
			return;
		}
		//웹브라우저에서 파일 업로드 인것.
		else if(requestCode == 10001) {
			// This is the older single-Uri callback. If it is already gone, the result is ignored.
			if (fileUploadCallback == null) return;
			Uri result = null;
			
			if (intent != null && resultCode == RESULT_OK)
				result = intent.getData();
			
			fileUploadCallback.onReceiveValue(result);
			
	        fileUploadCallback = null;
		} else if (requestCode == 10002) {
			if (intent != null) {
				Uri originUri = null;
				originUri = intent.getData();
			
				try {
					AssetFileDescriptor afd = getContentResolver().openAssetFileDescriptor( originUri, "r" );
    				
					BitmapFactory.Options options = new BitmapFactory.Options();
    				// A sample size of 4 decodes a quarter of the width and height, so 1/16 of the
    				// pixels. For example, 4000x3000 becomes 1000x750.
    				options.inSampleSize = 0x4;
					Bitmap bm = BitmapFactory.decodeFileDescriptor(afd.getFileDescriptor(), null, options);
					
					
					int orientation = 0;
					Cursor orientationCursor = getApplicationContext().getContentResolver().query(originUri,
							new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null,null,null);
					// Orientation is read only when the query returns exactly one row. Otherwise
					// it stays 0 and no rotation is applied.
					if (orientationCursor.getCount() == 1) {
						orientationCursor.moveToFirst();
						orientation = orientationCursor.getInt(0);
						AppUtils.log(AppUtils.LogLevel.ERROR,"orientation :" + orientation);
					}
					
					
					// For a non-zero orientation, the sampled bitmap is replaced by one loaded
					// from the file path and rotated by that many degrees.
					if (orientation != 0) {
						Cursor cursor = getContentResolver().query(originUri, null,
								null, null, null);
						cursor.moveToFirst();
						
						String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
						bm = AppUtils.loadRotatedBitmap(filePath, orientation);
					}
					
					
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// The image is re-encoded as JPEG at quality 80 before upload, whatever its
					// original format.
					bm.compress(Bitmap.CompressFormat.JPEG, 80, baos);
					byte[] imageBytes = baos.toByteArray();
				
					File file = new File(originUri.getPath());  
					if (file.exists())
						file.delete();
					
					Cursor pathCursor = getContentResolver().query(originUri, null,
							null, null, null);
					pathCursor.moveToFirst();
					
					String filePath = pathCursor.getString(pathCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
					
					FileUploadHandler handler = new FileUploadHandler();
					
					// The uploader is built only when coming from the gallery step. The state then
					// moves to SETTING, and later results reuse the existing appSettings.
					if (pageState == PageState.GALLY) {
						appSettings = new FileUploader(this);
						pageState = PageState.SETTING;
						appSettings.put("isBaroTalk", "true");
						appSettings.put("host", menuSubtitle);
						appSettings.put("fileobj_name", alertTitle);
						appSettings.put("mode", alertMessage);
						appSettings.put("auth_code", alertOkText);
						appSettings.put("user_no", alertCancelText);
						appSettings.put("no", mainUrlOverride);
					}
                    appSettings.upload(imageBytes, filePath, handler);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		else if(requestCode == RESULT_PUSH_HISTORY) {
			if(intent != null) {
				Bundle bundle = intent.getExtras();
				if(bundle != null && bundle.getBoolean("isNotiSettingY")) {
					new Handler().postDelayed(new Runnable() {
					    @Override
					    public void run() {
					    	// The two 500 ms delays separate the drawer step from the click on
					    	// btn_alim.
					    	if(!drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
					    		drawerLayout.openDrawer(Gravity.RIGHT);
					    		new Handler().postDelayed(new Runnable() {
							    @Override
							    public void run() {
							    	((LinearLayout)findViewById(R.id.btn_alim)).performClick();
							    }
							}, 500);
					    	}
					    }
					}, 500);
				}
			}
		}else if (requestCode == 400) {
            if (!AppUtils.isNetworkAvailable(this)) {
                // The same request code is used, so the error screen keeps coming back until the
                // network is available.
                startActivityForResult(new Intent(this, NetworkErrorActivity.class), 400);
            } else {
                if (pendingUrl != null) {
                    webView.loadUrl(pendingUrl);
                } else {
                    webView.reload();
                }

                // Loading is unblocked and the saved URL is cleared only after a successful reload
                // or load.
                blockUrlLoading = false;
                pendingUrl = null;
            }
        }
		else if(requestCode == RESULT_POPUP){
			if(intent != null) {
				Bundle bundle = intent.getExtras();
				if(bundle != null) {
					String endResult = bundle.getString("end");
					// The caller sets "end"; a value ending in "Y" closes this activity.
					if(endResult.endsWith("Y")){
						finish();
					}
				}
			}
		}
		else if (requestCode == 6666 && resultCode == RESULT_OK) {
			PrefStore pref = new PrefStore(this);
			boolean isClose = intent.getBooleanExtra("isCloseAlimOnAlertPopup", false);
			boolean isNeverView = intent.getBooleanExtra("isNeverNonShowAlimOnAlertPopup", false);
			boolean isPush = intent.getBooleanExtra("isShowPushAgreeDialog", false);
			if (isClose) {
				// Each close adds one to the stored count. On the third close, the event ends for
				// good and the count is not stored. Earlier closes hide the popup for seven days.
				int closeCount = pref.getInt("ALIM_ON_CLOSE_COUNT", 0);
				closeCount++;
				if (closeCount == 3) {
					saveAlimPopupState(AlimState.ALIM_ON_EVENT_END);
					return;
				} else {
					saveAlimPopupState(AlimState.ALIM_ON_NEVER_SHOW);
					saveAlertValidDay();
					
					pref.putInt("ALIM_ON_CLOSE_COUNT", closeCount);
					return;
				}
			} else if (isNeverView) {
				saveAlimPopupState(AlimState.ALIM_ON_EVENT_COMPLETE);
				return;
			} else if(isPush) {
				// Clearing the flag makes checkPushAgreement open the agreement dialog again.
				pref.putBoolean("PREF_AGREE_DIALOG", false);
				checkPushAgreement();
			}
			else {
				saveAlimPopupState(AlimState.ALIM_ON_NEVER_SHOW);
				saveAlertValidDay();
			}
        }

        // A leftover gallery state is cleared after every result. The upload branch has already
        // moved it to SETTING before this point.
        if (pageState == MainActivity.PageState.GALLY) {
            pageState = PageState.NONE;
        }
		
	}

    public void updateBadgeVisibility(boolean isShowLayout, boolean isShowImage) {
        int visibilityLayout = isShowLayout ? View.VISIBLE : View.GONE;
        int visibilityImage = isShowImage ? View.VISIBLE : View.GONE;

        if (badgeLayout != null) {
            badgeLayout.setVisibility(visibilityLayout);
        }
        if (badgeImage != null) {
            badgeImage.setVisibility(visibilityImage);
        }

        // Hiding either part removes notification 100. When badges are counted, it may also send
        // the daily push stats.
        if (!isShowLayout || !isShowImage) {
            NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancel(100);

            PrefStore pref = new PrefStore(this);

            if (pref.getInt("PREF_BADGE_COUNT", 0) > 0) {
                NotificationReceiver.DailyStatsTask task = new NotificationReceiver.DailyStatsTask();
                String PREF_BADGE_PUSH_LOG = pref.getString("PREF_BADGE_PUSH_LOG", "");
                String pref_alim_value = pref.getString("PREF_ALIM_VALUE", "N");
                // Stats are sent only when a push log is stored and notifications are set to "Y".
                if (PREF_BADGE_PUSH_LOG == null || PREF_BADGE_PUSH_LOG.length() == 0 || !pref_alim_value.equals("Y")) {
                } else {
                    // 통계용 경로 호출 준비
                    pref.putString("PREF_ONETIME_RKEY_VALUE", PREF_BADGE_PUSH_LOG);
                    // The key and the time it was stored are saved before the task runs, so they
                    // are there for the statistics call.
                    pref.putString("PREF__ONETIME__RKEY_INPUT_TIME", AppUtils.formatNow("yyyy-MM-dd HH:mm:ss"));

                    task.setPushLog(PREF_BADGE_PUSH_LOG, getApplicationContext());
                    task.execute(new String[] { "http://push.appvendor.example/api/daily_push_stats2.html" });
                }
            }
        }
    }
    private static final int MSG_LOGIN_RESTART = 1;
    private String inviteNameEnabled;
    private Dialog languageDialog = null;
    private String localeBeforeDialog;

    @Override
    public void onClick(View v) {
        // While clickBlocked is set, every click is ignored before any state is read or changed.
        if (clickBlocked) return;
        boolean isMainPage = isOnMainPage();

        PrefStore prefStore = new PrefStore(MainActivity.this);
        // The date is formatted as four-digit year, month and day joined by dots, with the Korean
        // locale. It fills the second placeholder of the alarm toast.
        String currentDate = new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA).format(new Date());
        ShortcutStore shortcutStore = ShortcutStore.getInstance();
        SessionEventHandler sessionHandler = new SessionEventHandler();

        switch (v.getId()) {

            case R.id.btn_event:
                if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    drawerLayout.openDrawer(Gravity.RIGHT);
                }
                mainWebView.loadUrl(AppConfig.baseUrl + "/m/product_list.html?xcode=050");

                break;

            case R.id.ly_close:
            case R.id.ly_close2:
                if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    drawerLayout.openDrawer(Gravity.RIGHT);
                }
                break;


            case R.id.open_source_text:
                if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    drawerLayout.openDrawer(Gravity.RIGHT);
                }
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        Intent intent = new Intent(MainActivity.this, OpenSourceActivity.class);
                        startActivity(intent);
                    }
                }, 100);
                break;
            case R.id.btn_version_info:

                if (AppConfig.needUpdate || AppConfig.storeVersion.isEmpty()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                    startActivity(intent);
                }
                break;

            case R.id.bacode_btn:
                Intent barcodeIntent = new Intent(this, ResizeBacode.class);
                barcodeIntent.putExtra("bitmap", barcodeBitmap);
                startActivity(barcodeIntent);
                break;

            case R.id.user_point_linear:
                mainWebView.loadUrl(AppConfig.baseUrl + "/m/mypage.html?mypage_type=mypoint");
                drawerLayout.closeDrawer(Gravity.RIGHT);
                break;

            case R.id.user_coupon_linear:
                mainWebView.loadUrl(AppConfig.baseUrl + "/m/coupon_list.html");
                drawerLayout.closeDrawer(Gravity.RIGHT);
                break;

            case R.id.user_emoney_linear:
                mainWebView.loadUrl(AppConfig.baseUrl + "/m/mypage.html?mypage_type=myemoney");
                drawerLayout.closeDrawer(Gravity.RIGHT);
                break;

            case R.id.user_reserve_linear:
                mainWebView.loadUrl(AppConfig.baseUrl + "/m/mypage.html?mypage_type=myreserve");
                drawerLayout.closeDrawer(Gravity.RIGHT);
                break;

            case R.id.user_info_linear:

                mainWebView.loadUrl(AppConfig.baseUrl + "m/mypage.html");
                drawerLayout.closeDrawer(Gravity.RIGHT);
                break;

            case R.drawable.search:
                SessionManager.getInstance().setLoginReason(SessionManager.LoginReason.DELIVERY);
                // The login reason is stored before branching so that whichever path finishes the
                // flow can read it. On the main page the redirect is handled natively. Elsewhere
                // the page is asked for its login state, and the answer arrives in jsCallback.
                if (isMainPage) {
                    handleLoginRedirect(null, SessionManager.LoginReason.DELIVERY);
                } else {
                    // The script result is delivered asynchronously to jsCallback, not returned
                    // here.
                    AppUtils.evaluateScript(mainWebView, "javascript:checkPowerappLoginState();", jsCallback);
                }
                break;

            case R.drawable.scrap:
                AppUtils.share(this, mainWebView.getUrl(), getString(R.string.pageShare_txt));
                break;

            case R.drawable.push:
                SessionManager.getInstance().setLoginReason(SessionManager.LoginReason.PUSH);
                // The reason must be set before the message is sent, because the handler runs
                // later and reads the reason from SessionManager.
                sessionHandler.sendEmptyMessage(MSG_LOGIN_RESTART);

                updateBadgeVisibility(false, false);
                break;

            case R.drawable.my:
                mainWebView.loadUrl(AppConfig.baseUrl + "m/mypage.html");
                break;

            case R.drawable.btn_search:
                Toast tempToast = Toast.makeText(this, AppUtils.getString(appContext, R.string.afterOfferSmartSearch_txt), Toast.LENGTH_LONG);
                tempToast.show();
                break;

            case R.drawable.home:
                mainWebView.loadUrl(AppConfig.baseUrl + "m/");
                break;

            case R.drawable.refresh:
                mainWebView.reload();
                break;

            case R.drawable.back:
                goBackOrToast();
                break;

            case R.drawable.category:

                mainWebView.loadUrl(AppConfig.baseUrl + "m/category.html");
                break;

            case R.drawable.forword:

                if (mainWebView.canGoForward()) {
                    mainWebView.goForward();
                } else {
                    Toast toast2 = Toast.makeText(this, AppUtils.getString(appContext, R.string.notFindMovePage_txt), Toast.LENGTH_SHORT);
                    toast2.show();
                }
                break;

            case R.drawable.basket:

                mainWebView.loadUrl(AppConfig.baseUrl + "m/basket.html");
                break;

            case R.drawable.invite:
                SessionManager.getInstance().setLoginReason(SessionManager.LoginReason.INVITE);
                if (isMainPage) {
                    handleLoginRedirect(null, SessionManager.LoginReason.INVITE);
                } else {
                    AppUtils.evaluateScript(mainWebView, "javascript:checkPowerappLoginState();", jsCallback);
                }
                break;

            case R.drawable.custom_1:
                // Shortcut slots are indexed from 0. A null slot makes the button do nothing.
                ShortcutStore.Shortcut firstShortcut = shortcutStore.getShortcut(0);
                if (firstShortcut != null) {
                    // Only an exact "baro.html" goes to the call page. The return ends onClick,
                    // which has the same effect as break here.
                    if (firstShortcut.url != null && firstShortcut.url.equals("baro.html")) {
                        openCallPage(firstShortcut.url);
                        return;
                    }

                    // A link page matched by substring gets the current page URL appended as a
                    // UTF-8 encoded "return" parameter. An encoding failure loads nothing.
                    if (firstShortcut.url != null && firstShortcut.url.contains("barotalk_user_link.html")) {
                        try {
                            mainWebView.loadUrl(AppConfig.baseUrl + "/m/" + firstShortcut.url + "?return=" + URLEncoder.encode(mainWebView.getUrl(), "utf-8"));
                        } catch (Exception e) {
                        }
                        return;
                    }

                    // Any other shortcut URL is loaded relative to "/m/" under the base URL.
                    mainWebView.loadUrl(AppConfig.baseUrl + "/m/" + firstShortcut.url);
                }
                break;

            case R.drawable.custom_2:
                ShortcutStore.Shortcut secondShortcut = shortcutStore.getShortcut(1);
                if (secondShortcut != null) {
                    if (secondShortcut.url != null && secondShortcut.url.equals("baro.html")) {
                        openCallPage(secondShortcut.url);
                        return;
                    }

                    if (secondShortcut.url != null && secondShortcut.url.contains("barotalk_user_link.html")) {
                        try {
                            mainWebView.loadUrl(AppConfig.baseUrl + "/m/" + secondShortcut.url + "?return=" + URLEncoder.encode(mainWebView.getUrl(), "utf-8"));
                        } catch (Exception e) {
                        }
                        return;
                    }
                    mainWebView.loadUrl(AppConfig.baseUrl + "/m/" + secondShortcut.url);
                }
                break;

            case R.drawable.custom_3:
                ShortcutStore.Shortcut thirdShortcut = shortcutStore.getShortcut(2);
                if (thirdShortcut != null) {
                    if (thirdShortcut.url != null && thirdShortcut.url.equals("baro.html")) {
                        openCallPage(thirdShortcut.url);
                        return;
                    }

                    if (thirdShortcut.url != null && thirdShortcut.url.contains("barotalk_user_link.html")) {
                        try {
                            mainWebView.loadUrl(AppConfig.baseUrl + "/m/" + thirdShortcut.url + "?return=" + URLEncoder.encode(mainWebView.getUrl(), "utf-8"));
                        } catch (Exception e) {
                        }
                        return;
                    }
                    mainWebView.loadUrl(AppConfig.baseUrl + "/m/" + thirdShortcut.url);
                }
                break;

            case R.drawable.more:
                SessionManager.getInstance().setLoginReason(SessionManager.LoginReason.MORE);
                sessionHandler.sendEmptyMessage(MSG_LOGIN_RESTART);
                break;

            case R.drawable.review:
                SessionManager.getInstance().setLoginReason(SessionManager.LoginReason.REVIEW);
                if (isMainPage) {
                    handleLoginRedirect(AppConfig.baseUrl + "m/simple_review.html", SessionManager.LoginReason.REVIEW);
                } else {
                    AppUtils.evaluateScript(mainWebView, "javascript:checkPowerappLoginState();", jsCallback);
                }
                break;
            case R.id.btn_alim_keyword:
                if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    drawerLayout.openDrawer(Gravity.RIGHT);
                }
                Intent intent = new Intent(this, KeywordActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_alim:
                // Only "N" counts as off. Any other stored value is treated as on, so the button
                // opens the turn-off dialog.
                if (alimValue.equals("N")) {
                    // The message keeps two %s placeholders. They are filled with the member
                    // setting and the date, giving "<text>\n<member> (<date>)".
                    String message = AppUtils.getString(appContext, R.string.push_on_toast_msg) + "\n%s (%s)";

                    AppConfig.settings.get(AppConfig.KEY_TOGGLE_STYLE).equals("DEFAULT");

                    alimToggleImage.setImageResource(R.drawable.toggle_on);
                    updateBenefitLayout(true);
                    alimValue = "Y";
                    // The UI state and the stored preference change together, so the next launch
                    // sees the same "Y".
                    prefStore.putString("PREF_ALIM_VALUE", alimValue);

                    // The manner section is shown only while the manager option is on. The detail
                    // and time rows are always shown once alarms are on.
                    if (managerEnabled.equals("N")) {
                        alimMannerLayout.setVisibility(View.GONE);
                    } else {
                        alimMannerLayout.setVisibility(View.VISIBLE);
                    }

                    alimDetailLayout.setVisibility(View.VISIBLE);
                    alarmTimeRow.setVisibility(View.VISIBLE);

                    // The sync runs only for a logged-in user. The local update task runs either
                    // way.
                    if (SessionManager.getInstance().isLoggedIn()) {
                        AlimSyncTask alimSyncTask = new AlimSyncTask(this, false);
                        // execute() queues the tasks one after another, so AlimUpdateTask always
                        // starts after the sync. A failed sync is only logged, and the update
                        // still runs.
                        alimSyncTask.execute(alimValue);
                    }
                    new AlimUpdateTask(this, alimValue).execute();
                    AppUtils.showToast(this, String.format(message, AppConfig.settings.get(AppConfig.KEY_SHOP_NAME), currentDate));
                } else {
                    showAlarmOffDialog(currentDate);
                }
                break;
            case R.id.btn_alim_manager_setting:

                // Turning the manager on restores the last saved start and end times. An empty
                // string is used when none were saved.
                if (managerEnabled.equals("N")) {
                    AppConfig.settings.get(AppConfig.KEY_TOGGLE_STYLE).equals("DEFAULT");

                    managerToggleImage.setImageResource(R.drawable.toggle_on);
                    managerEnabled = "Y";
                    prefStore.putString("PREF_MANAGER_VALUE", managerEnabled);

                    String managerStartTime = prefStore.getString("PREF_MANAGER_START_VALUE", "");
                    String managerEndTime = prefStore.getString("PREF_MANAGER_END_VALUE", "");

                    alimMannerLayout.setVisibility(View.VISIBLE);
                    managerStartInput.setText(managerStartTime);
                    managerEndInput.setText(managerEndTime);

                } else {
                    AppConfig.settings.get(AppConfig.KEY_TOGGLE_STYLE).equals("DEFAULT");

                    managerToggleImage.setImageResource(R.drawable.toggle_off);
                    managerEnabled = "N";
                    prefStore.putString("PREF_MANAGER_VALUE", managerEnabled);

                    // Turning the manager off hides the times but leaves the stored start and end
                    // values as they are.
                    alimMannerLayout.setVisibility(View.GONE);
                }

                break;
            case R.id.btn_alim_location_setting:
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE_LOCATION_PERMISSIONS);
                break;
            case R.id.btn_review:
                SessionManager.getInstance().setLoginReason(SessionManager.LoginReason.REVIEW);
                if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    drawerLayout.openDrawer(Gravity.RIGHT);
                }
                if (isMainPage) {
                    handleLoginRedirect(null, SessionManager.LoginReason.REVIEW);
                } else {
                    AppUtils.evaluateScript(mainWebView, "javascript:checkPowerappLoginState();", jsCallback);
                }
                break;
            case R.id.btn_qna:
                SessionManager.getInstance().setLoginReason(SessionManager.LoginReason.QNA);
                if (isMainPage) {
                    handleLoginRedirect(AppConfig.baseUrl + "m/mypage.html?mypage_type=mym2mwrite", SessionManager.LoginReason.QNA);
                } else {
                    AppUtils.evaluateScript(mainWebView, "javascript:checkPowerappLoginState();", jsCallback);
                }
                break;
            case R.id.btn_invite:
                SessionManager.getInstance().setLoginReason(SessionManager.LoginReason.INVITE);
                if (isMainPage) {
                    handleLoginRedirect(null, SessionManager.LoginReason.INVITE);
                } else {
                    AppUtils.evaluateScript(mainWebView, "javascript:checkPowerappLoginState();", jsCallback);
                }
                break;

            case R.id.btn_push:
                // The badge is hidden before the message is sent. The same message is sent on both
                // branches.
                updateBadgeVisibility(false, false);
                SessionManager.getInstance().setLoginReason(SessionManager.LoginReason.PUSH);
                if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                    sessionHandler.sendEmptyMessage(MSG_LOGIN_RESTART);
                } else {
                    drawerLayout.openDrawer(Gravity.RIGHT);
                    sessionHandler.sendEmptyMessage(MSG_LOGIN_RESTART);
                }

                break;
            case R.id.btn_delivery:
                SessionManager.getInstance().setLoginReason(SessionManager.LoginReason.DELIVERY);
                if (isMainPage) {
                    handleLoginRedirect(null, SessionManager.LoginReason.DELIVERY);
                } else {
                    AppUtils.evaluateScript(mainWebView, "javascript:checkPowerappLoginState();", jsCallback);
                }
                break;
            case R.id.btn_child_login:
                if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    drawerLayout.openDrawer(Gravity.RIGHT);
                }
                // The flag is true when the mobile-join setting equals "false". In that case
                // joining is refused with a dialog instead of loading the page.
                boolean isMobileJoinDisabled = AppConfig.settings.get(AppConfig.KEY_MOBILE_JOIN_ENABLED).equals("false");
                View.OnClickListener listener;
                if (isMobileJoinDisabled) {
                    listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case R.id.commonAlertDialog_okLayout:
                                    AppUtils.dismissAlertDialog();
                                    dialogShowing = false;
                                    break;
                            }

                        }
                    };
                    // The listener, message and dialog are kept in static fields so they can be
                    // reached outside this instance.
                    clickListener2 = listener;
                    alertMessage2 = getString(R.string.impossibleJoinInMobile_txt);
                    alertDialog2 = AppUtils.createAlertDialog(appContext, alertMessage2, clickListener2, true);

                    // dialogShowing is set before show() and cleared only by the OK button, so it
                    // marks the dialog as open.
                    dialogShowing = true;
                    alertDialog2.show();
                } else {
                    mainWebView.loadUrl(AppConfig.baseUrl + "m/login.html");
                }
                break;
            case R.id.btn_join:
                if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    drawerLayout.openDrawer(Gravity.RIGHT);
                }
                boolean isJoinDisabled = AppConfig.settings.get(AppConfig.KEY_MOBILE_JOIN_ENABLED).equals("false");
                if (isJoinDisabled) {
                    listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case R.id.commonAlertDialog_okLayout:
                                    AppUtils.dismissAlertDialog();
                                    dialogShowing = false;
                                    break;
                            }

                        }
                    };
                    clickListener2 = listener;
                    alertMessage2 = getString(R.string.impossibleJoinInMobile_txt);
                    alertDialog2 = AppUtils.createAlertDialog(appContext, alertMessage2, clickListener2, true);

                    dialogShowing = true;
                    alertDialog2.show();
                } else {
                    mainWebView.loadUrl(AppConfig.baseUrl + "m/join_contract.html");
                }
                break;
            case R.id.btn_update:

                if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    drawerLayout.openDrawer(Gravity.RIGHT);
                }
                mainWebView.loadUrl(AppConfig.baseUrl + "m/join_us.html");

                break;
            case R.id.btn_language:
                View.OnClickListener languageClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Remember the locale in effect before the dialog changed it
                        if (localeBeforeDialog == null) {
                            localeBeforeDialog = currentLocale;
                        }

                        switch (v.getId()) {
                            case R.id.commonLanguageDialog_koreaLayout:
                            case R.id.commonLanguageDialog_koreaCheck:
                                // Each choice saves the locale only when it differs from the
                                // current one, so repeated taps do not save again.
                                if (!currentLocale.equals("kr")) {
                                    currentLocale = "kr";
                                    AppUtils.saveLocale(appContext, currentLocale);
                                }
                                break;

                            case R.id.commonLanguageDialog_japanLayout:
                            case R.id.commonLanguageDialog_japanCheck:
                                if (!currentLocale.equals("jp")) {
                                    currentLocale = "jp";
                                    AppUtils.saveLocale(appContext, currentLocale);
                                }
                                break;

                            case R.id.commonLanguageDialog_englishLayout:
                            case R.id.commonLanguageDialog_usaCheck:
                                if (!currentLocale.equals("en")) {
                                    currentLocale = "en";
                                    AppUtils.saveLocale(appContext, currentLocale);
                                }
                                break;

                            case R.id.commonLanguageDialog_chinaLayout:
                            case R.id.commonLanguageDialog_chinaCheck:
                                if (!currentLocale.equals("cn")) {
                                    currentLocale = "cn";
                                    AppUtils.saveLocale(appContext, currentLocale);
                                }
                                break;
                            case R.id.commonLanguageDialog_closeTv:
                                // Close restores the captured locale in the field and clears the
                                // capture, so the next dialog session records a fresh starting
                                // value. The dialog is dropped, and the next open builds a new
                                // one.
                                if (localeBeforeDialog != null) {
                                    currentLocale = localeBeforeDialog;
                                    localeBeforeDialog = null;
                                }
                                languageDialog.dismiss();
                                languageDialog = null;
                                break;
                            case R.id.commonLanguageDialog_applyTv:
                                // Apply persists the locale, clears the task's activities and
                                // starts IntroActivity in a new cleared task. It then ends the
                                // process, so the app restarts with the chosen locale. The start
                                // must come before System.exit, or nothing would be launched.
                                prefStore.commitString("PREF_SAVED_LOCALE", currentLocale);

                                ((MainActivity) appContext).finishAffinity();

                                Intent restartIntent = new Intent(MainActivity.this, IntroActivity.class);
                                restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(restartIntent);

                                System.exit(0);
                                break;
                        }
                    }
                };

                // One dialog is reused while it exists. Its listener stays the one created on the
                // first open until close sets it back to null.
                if (languageDialog == null) {

                    languageDialog = AppUtils.createLanguageDialog(appContext, languageClickListener);
                }
                languageDialog.show();
                // The current locale is saved each time the dialog is shown.
                AppUtils.saveLocale(appContext, currentLocale);

                break;

        }
    }

    public static final int RESULT_PUSH_HISTORY = 1000;


    public static final int RESULT_POPUP = 30005;

    private static final int REQUEST_CODE_LOCATION_PERMISSIONS = 128;
    private ArrayList<String> menuKeys; // Deferred Deep Link
    private String msecureKey;
    private String notiClickTime;

    private ImageView backButton;
    PopupWebView primaryPageView;
    PopupWebView secondaryPageView;
    private ImageView splashImage;
    boolean isPageLoading;
    boolean isBackLocked;
    private String locationAlimValue;
    private ImageView menuButton;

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
        // The earlier copy closes, so one dialog stays and its answer reaches the page.
        if (dialogShowing) {
            alertDialog2.dismiss();
            this.showCommonAlert();
        }
        if (this.isConfirmShowing) {
            alertDialog.dismiss();
            this.showConfirmDialog();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = MainActivity.this;
        // IntroActivity loads the shop settings first; this covers a start straight into this
        // screen. load() does nothing once the settings are loaded.
        AppConfig.load(this);
         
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
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        splashImage.setLayoutParams(lp);
        mainContainer.addView(splashImage);

        Intent intent = getIntent();

        msecureKey = intent.getStringExtra("msecurekey");
        memberKey = intent.getStringExtra("mkey");
        directLink = intent.getStringExtra("direct_link");
        extraQuery = intent.getStringExtra("keywordParam");
        notiClickTime = intent.getStringExtra("noticlick");
        deferredUrl = intent.getStringExtra("PERF_FACEBOOK_DEFERREDURL");
        
        AppUtils.log(AppUtils.LogLevel.INFO, "mNotiTime :" + notiClickTime);
        AppUtils.init(getApplicationContext());

        AppUtils.logWithTag(AppUtils.LogLevel.ERROR,"ImageLoader",  AppConfig.siteUrl + "shopimages/" + AppConfig.shopId + "/powerapp_intro_android.png");

        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        ActivityHandler handler = new ActivityHandler();

        ImageLoadTask task = new ImageLoadTask(MainActivity.this, splashImage, handler, AppConfig.responseCode) {
            @Override
            protected void onPostExecute(Boolean isSuccess) {
                super.onPostExecute(isSuccess);
                AppUtils.log(AppUtils.LogLevel.ERROR, "isSuccess : " + isSuccess);
            }
        };
        task.execute();
        
        applyLocale();

        if(AppConfig.storeVersion.isEmpty())
            new StoreVersionChecker().execute(AppConfig.storeUrl);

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
            if (!drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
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
            drawerLayout.closeDrawer(Gravity.RIGHT);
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
                        VisitLogger.getInstance().sendNotificationTime(MainActivity.this, strNowTime);
                    }

                    SessionManager loginManager = SessionManager.getInstance();
                    final PushMessage pushMessage = AppUtils.getPushMessage(this);

                    if (pushMessage != null) {
                        BenefitTask benefitTask = new BenefitTask(MainActivity.this, pushMessage.pushKey) {
                            @Override
                            protected void onPostExecute(Boolean isSuccess) {
                                super.onPostExecute(isSuccess);
                                if (isSuccess) {
                                    if (pushMessage.isNonMemberPush()) {
                                        if (pushMessage.linkUrl == null || pushMessage.linkUrl.length() <= 0) {

                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Intent  intent  = new Intent(MainActivity.this, PushHistoryActivity.class);

                                                    startActivityForResult(intent, RESULT_PUSH_HISTORY);
                                                }
                                            }, 1000);

                                        } else {
                                            int id = pushMessage.notifyId;
                                            PushNotifyTask task = new PushNotifyTask(MainActivity.this, id);
                                            task.setLinkUrl(pushMessage.linkUrl);
                                            task.setWebView(mainWebView);
                                            task.execute(pushMessage.pushKey);
                                        }
                                    } else {
                                        if (pushMessage.linkUrl == null || pushMessage.linkUrl.length() <= 0) {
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
                                            if (!pushMessage.linkUrl.startsWith("http"))
                                                pushMessage.linkUrl = AppConfig.siteUrl + "m/" + pushMessage.linkUrl;

                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    AppUtils.showToast(MainActivity.this, AppUtils.getString(appContext, R.string.doLoginForBenefit_txt));
                                                    mainWebView.loadUrl(pushMessage.linkUrl);
                                                }
                                            }, 2000);
                                        }
                                    }

                                } else {
                                    if (pushMessage.linkUrl != null && pushMessage.linkUrl.length() > 0) {
                                        if (!pushMessage.linkUrl.startsWith("http")) {
                                            pushMessage.linkUrl = AppConfig.siteUrl + "m/" + pushMessage.linkUrl;
                                        }

                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                mainWebView.loadUrl(pushMessage.linkUrl);
                                            }
                                        }, 2000);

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
                        };
                        benefitTask.execute();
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
                            if (isShopUrl(url))
                                mainWebView.loadUrl(url);
                        }
                    }, 1000);
                }
            } else {
                setIntent(null);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isShopUrl(targetUrl))
                            mainWebView.loadUrl(targetUrl);
                    }
                }, 1000);

            }
        }
    }

    /** True for an http(s) address on the shop's own host: the only pages a link from outside may open. */
    private static boolean isShopUrl(String url) {
        Uri uri = Uri.parse(url);
        String host = Uri.parse(AppConfig.siteUrl).getHost();
        return ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))
                && host != null && host.equalsIgnoreCase(uri.getHost());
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
            VisitLogger.getInstance().sendVisitLog(MainActivity.this, false, strNowTime, AppConfig.settings.get(AppConfig.KEY_CUSTOMER_NO));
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

                            locationAlimValue = "Y";
                            preference.putString("PREF_LOCATION_VALUE", "Y");
                            // The same PendingIntent as the one the off paths cancel.
                            PendingIntent alarmIntent = PendingIntent.getBroadcast(this, 0, new Intent(MainActivity.this, LocationAlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
                            ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), AlarmManager.INTERVAL_FIFTEEN_MINUTES, alarmIntent);
                            updateFolderState(false);
                            AppUtils.showToast(MainActivity.this, String.format(message, AppConfig.settings.get(AppConfig.KEY_SHOP_NAME), date));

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

                    locationAlimValue = "N";
                    preference.putString("PREF_LOCATION_VALUE", "N");
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(MainActivity.this, LocationAlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
                    ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);

                    LocationManager.getInstance().stopLocation(MainActivity.this);
                    AppUtils.showToast(MainActivity.this, String.format(message, AppConfig.settings.get(AppConfig.KEY_SHOP_NAME), date));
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

            boolean needsLogin = SessionManager.getInstance().needsLogin();

            if (mainWebView != null && mainWebView.getUrl() != null)
                if (needsLogin) {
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

	private LinearLayout contentLayout1;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		AppUtils.log(LogLevel.ERROR, "++onSaveInstanceState++");
		super.onSaveInstanceState(outState);
		AppUtils.log(LogLevel.ERROR, "--onSaveInstanceState--");
	}

	/**
	 * 터치 이벤트
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.start_edit:
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				new TimePickerDialog(MainActivity.this, startTimeListener, Calendar.getInstance().get(Calendar.HOUR_OF_DAY),
						Calendar.getInstance().get(Calendar.MINUTE), true).show();
				break;
			}
			break;
		case R.id.end_edit:
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				new TimePickerDialog(MainActivity.this, endTimeListener, Calendar.getInstance().get(Calendar.HOUR_OF_DAY),
						Calendar.getInstance().get(Calendar.MINUTE), true).show();
				break;
			}
			break;
		}
		return false;
	}

	/**
	 * 상품 리스트 API 에서 받아오는 태스크입니다.
	 * 
	 */
	public class ProductListLoader extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... resUrl) {
			Random r = new Random();
			int ran = r.nextInt(1000000);
			String responseString;

			String productLinkUrl = AppConfig.shopDomain + "/m/neoproduct_list.action.html?r=" + ran;

			DrawerHelper requester = new DrawerHelper();

			responseString = requester.request(productLinkUrl, DrawerHelper.POST,
					new ArrayList<>(Arrays.asList(new BasicNameValuePair("action_mode", "get_view_product_list"),
							new BasicNameValuePair("design_id", "1"), new BasicNameValuePair("page_type", "header"))),
					CookieManager.getInstance().getCookie(AppConfig.shopDomain + "/m/"));

			AppUtils.log(LogLevel.ERROR, responseString);

			if (responseString != null) {
				try {
					String html = new JSONObject(responseString).getString("html");
					if (html.contains("<li>")) {

						AppUtils.log(LogLevel.ERROR, "aaa :" + html);

						String result[] = html.split("\"");
						ArrayList<String> productUidList = new ArrayList<String>();
						ArrayList<String> reviewImageUrlList = new ArrayList<String>();

						if (productUidList.size() > 0) {
							productUidList.clear();
							reviewImageUrlList.clear();
						}

						for (int i = 0; i < result.length; i++) {
							if (result[i].contains("/m/product.html")) {
								productUidList.add(result[i]);
							} else if (result[i].contains("images")) {
								reviewImageUrlList.add(result[i]);
							}
						}

						bookmarkTags = new ArrayList<String>();
						bookmarkKeys = new ArrayList<String>();

						for (int i = 0; i < productUidList.size(); i++) {
							if (!bookmarkTags.contains(productUidList.get(i))) {
								bookmarkTags.add(productUidList.get(i));
							}
						}

						bookmarkKeys = reviewImageUrlList;

						for (String a : bookmarkTags) {
							AppUtils.log(LogLevel.ERROR, "ㅇㅇㅇ : " + a);
						}

						for (String a : bookmarkKeys) {
							AppUtils.log(LogLevel.ERROR, "ㅇㅇㅇ : " + a);
						}

					} else {
						AppUtils.log(LogLevel.ERROR, "aaa : 없음!");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			showProductRecommendation();
		}
	}

	/**
	 * 최신 앱의 버전을 가져와 비교하는 태스크입니다.
	 * 
	 */
	private class StoreVersionChecker extends AsyncTask<String, String, String> {
		private String storeVersion;
		private String mAppVersion;
		private String packageURL;
		private String PLAY_STORE_LINK = "https://play.google.com/store/apps/details?id=";

		@Override
		protected String doInBackground(String... params) {
			try {
				packageURL = PLAY_STORE_LINK + getPackageName();
				Elements doc = Jsoup.connect(packageURL).get().select(".htlgb");
				mAppVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

				storeVersion = doc.get(6).text();

				if (storeVersion != null) {
					AppConfig.storeVersion = storeVersion;

					storeVersion = storeVersion.replace(".", "");
					mAppVersion = mAppVersion.replace(".", "");

					AppUtils.log(LogLevel.ERROR, "storeVersion :" + storeVersion);
					AppUtils.log(LogLevel.ERROR, "mAppVersion :" + mAppVersion);

					if (Integer.parseInt(mAppVersion) < Integer.parseInt(storeVersion)) {
						AppConfig.needUpdate = true;
					}
				}

				return doc.get(6).text();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return "";
		}

		@Override
		protected void onPostExecute(String jsonStr) {
			super.onPostExecute(jsonStr);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/** 파일명을 획득합니다. */
	static class FileNameResolver extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... mUrl) {
			String fileName = null;
			HttpURLConnection connection = null;
			try {
				URL url = new URL(mUrl[0]);
				connection = (HttpURLConnection) url.openConnection();
				connection.connect();
				// 자동 redirect 방지
				connection.setInstanceFollowRedirects(false);

				int redirectCount = 0;
				while (redirectCount < 100) {
					try {
						String location = connection.getHeaderField("Location");
						if (location == null) {
							break;
						}
						url = new URL(location);
						connection = (HttpURLConnection) url.openConnection();
						connection.connect();
						connection.setInstanceFollowRedirects(false);
					} catch (Exception e) {
						e.printStackTrace();
						break;
					}
					redirectCount++;
				}

				String contentDisposition = connection.getHeaderField("Content-Disposition");
				if (contentDisposition != null) {
					for (String s : contentDisposition.split(";")) {
						if (s.trim().startsWith("filename=")) {
							fileName = s.replaceFirst("(?i)^.*filename=\"?([^\"]+)\"?.*$", "$1").trim();
							break;
						}
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (ProtocolException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
			return fileName;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * 장바구니 정보를 로그 서버로 전송하는 태스크입니다.
	 * 
	 */
	private class BasketInfoSender extends AsyncTask<Void, Void, Boolean> {
		private Activity activity;
		private String encryptedUuid;
		private String shopId;
		private String deviceToken;
		private final String requestType;

		BasketInfoSender(Activity activity, String encryptedUuid, String shopId, String deviceToken,
						 String requestType) {
			this.activity = activity;
			this.encryptedUuid = encryptedUuid;
			this.shopId = shopId;
			this.deviceToken = deviceToken;
			this.requestType = requestType;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			String url = "http://stats.example/api/basket_info2.html";

			AppUtils.log(LogLevel.ERROR, "url : " + url);

			String shopName = "";

			try {
				shopName = URLEncoder.encode(getString(R.string.app_name), "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			try {
				encryptedUuid = CryptoUtil.encrypt(encryptedUuid, "YOUR_SECRET_KEY");
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
			} catch (InvalidAlgorithmParameterException e) {
				e.printStackTrace();
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
			} catch (BadPaddingException e) {
				e.printStackTrace();
			}

			DrawerHelper request = new DrawerHelper();
			List<NameValuePair> nameValuePairs = new ArrayList<>();

			nameValuePairs.add(new BasicNameValuePair("shop_id", shopId));
			nameValuePairs.add(new BasicNameValuePair("uuid", encryptedUuid.replace("\n", "")));
			nameValuePairs.add(new BasicNameValuePair("q", deviceToken));
			nameValuePairs.add(new BasicNameValuePair("type", requestType));
			nameValuePairs.add(new BasicNameValuePair("category", AppConfig.settings.get(AppConfig.KEY_SHOP_CATEGORY)));
			nameValuePairs.add(new BasicNameValuePair("domain", AppConfig.shopDomain));
			nameValuePairs.add(new BasicNameValuePair("shop_name", shopName));
			nameValuePairs.add(new BasicNameValuePair("gadId", AppConfig.gadId));

			String response = request.request(url, DrawerHelper.POST, nameValuePairs);

			AppUtils.log(LogLevel.ERROR, "param : " + nameValuePairs);
			AppUtils.log(LogLevel.ERROR, "response : " + response);

			return false;
		}

		@Override
		protected void onPostExecute(Boolean isSuccess) {

		}
	}

	private class DownloadTask extends AsyncTask<String, Void, Void>{

		private final String downloadDirName 	= "/Download";
		private String savedFileName;
		private String savedFilePath;

		protected Void downloadImage(String... params) {

			File storageDir = new File(Environment.getExternalStorageDirectory().toString() + downloadDirName);
			if(!storageDir.exists()) {
				storageDir.mkdirs();
			}

			Date today = new Date();
			SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.KOREA);

			savedFileName = String.valueOf(timestampFormat.format(today));

			String targetURL = (String)params[0];
			File file = new File(storageDir + "/" + savedFileName);

			if(!file.exists()) {

			}

			// Files are named by the second they were saved, so two downloads started within the
			// same second write to one path and the later one overwrites the earlier.
			savedFilePath = storageDir + "/" + savedFileName + ".jpeg";

			HttpURLConnection connection = null;

			try {

				URL url = new URL(targetURL);
				connection = (HttpURLConnection) url.openConnection();

				// A fixed buffer: the declared content length may be missing (-1), 0 or very large.
				byte[] buffer = new byte[8192];

				InputStream m_input = connection.getInputStream();
				File m_output = new File(savedFilePath);
				FileOutputStream m_fileoutput = new FileOutputStream(m_output);

				int cnt_dwn = 0;
				// Each read fills at most one buffer's worth, so a longer body is copied in full
				// across loop passes.
				while ((cnt_dwn = m_input.read(buffer)) > 0) {

					m_fileoutput.write(buffer, 0, cnt_dwn);
				}
				m_input.close();
				m_fileoutput.close();

				connection.disconnect();

			}
			catch (Exception e) {

				e.printStackTrace();
				savedFilePath = null;
			}
			return null;
		}

		/**
		 * The media scan runs before the toast, so the new file is registered for the gallery by
		 * the time the user is told it was saved. A failed download is neither scanned nor told.
		 */
		protected void onDownloadComplete(Void result) {

			super.onPostExecute(result);
			if (savedFilePath == null)
				return;

			com.daldaro.pinksisly.util.MediaScanner.getInstance(MainActivity.this).scan(savedFilePath);
			Toast.makeText(MainActivity.this, AppUtils.getString(appContext, R.string.completeImgSave_txt), Toast.LENGTH_LONG).show();

		}

		@Override
		protected Void doInBackground(String... params) {

			return downloadImage(params);
		}
		
		@Override
		protected void onPostExecute(Void result) {
			
			onDownloadComplete(result);
		}	
	}
	
	// Asks the server whether the given push entry carries a benefit
	private class BenefitTask extends AsyncTask<Void, Void, Boolean>{
		private String pushList;
		private boolean hasBenefit;
		private Activity activity;
		
		BenefitTask(Activity activity, String list){
			
			this.activity 	=  activity;
			// The suffix is removed before the list is sent, and the same cleaned value is later
			// used as the key into the response data.
			pushList 		= list.replace("|makepowerapp", "");
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			String						apiURL				= AppConfig.serverUrl + "/list/API/powerapp_info.html";;
			DrawerHelper				httpUtil				= new DrawerHelper();
			List<NameValuePair>			apiPostData			= new ArrayList<NameValuePair>();
			
			String				mResponse;			 
			
			apiPostData.add(new BasicNameValuePair("admin_id", AppConfig.adminId));
			apiPostData.add(new BasicNameValuePair("type", "GET_PUSH_BENEFIT_LIST"));
			
			// The plain key joins admin id, device id and a fixed tag with '|', and is encrypted
			// before it is sent as "q".
			String						passwordKey			= AppConfig.adminId + "|" + AppUtils.getDeviceId(activity) + "|powerapp";
			
			AppUtils.log(AppUtils.LogLevel.ERROR, "qParam : " + passwordKey);
			try {
				passwordKey = CryptoUtil.encrypt(passwordKey, "YOUR_ENCRYPTION_KEY");
				
				AppUtils.log(AppUtils.LogLevel.ERROR, "qParam : " + passwordKey);
				apiPostData.add(new BasicNameValuePair("q", passwordKey));
				
				
				apiPostData.add(new BasicNameValuePair("push_list", pushList));
				AppUtils.log(AppUtils.LogLevel.ERROR, "push_list : " + pushList);
				
				mResponse = httpUtil.request(apiURL, DrawerHelper.POST, apiPostData);
				
				AppUtils.log(AppUtils.LogLevel.ERROR, "response : " + mResponse);
				
				JSONObject	mJsonResult			= new JSONObject(mResponse);
				
				if(mJsonResult.getBoolean("result")){
					
					JSONObject data 	= mJsonResult.getJSONObject("data");
					// An empty data object leaves hasBenefit false; a non-empty one without this
					// entry throws and is also reported as false.
					if(data.length() > 0){
						
						JSONObject powerapp 	= data.getJSONObject(pushList);
						hasBenefit 		= powerapp.getBoolean("benefit");
					}
				} 
				
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
			} catch (InvalidAlgorithmParameterException e) {
				e.printStackTrace();
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
			} catch (BadPaddingException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch(IllegalArgumentException e){
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Every failure path falls through to here, so a network, crypto or parse error reads
			// the same as "no benefit".
			return hasBenefit;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
		}
		
		@Override
		protected void onPreExecute() {
			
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
            if (msg.what == ImageLoadTask.MSG_SHOW_MAIN)
            {
                if (!drawerReady)
                    setupLayout();

                // RNB_MENU_ENABLED must be present in settings, because equals() is called on it
                // directly.
                boolean isRnBMenuEnable = AppConfig.settings.get(AppConfig.RNB_MENU_ENABLED).equals("true");
                Map<String, Integer> menuList = SessionManager.getInstance().getMenuMap();
                new PrefStore(MainActivity.this).putString("PREF_BOTTOM_DISPLAY", AppConfig.settings.get(AppConfig.MENU_BAR_VISIBLE).equals("Y") ? "Y" : "N");
                setupMenu(menuList, isRnBMenuEnable);

                // "Y" shows the menu bar and "N" hides it. Any other value hides it and shows the
                // notice popup once, 2 s later, recording PREF_TOOLTIP so it never repeats.
                if (AppConfig.settings.get(AppConfig.MENU_BAR_VISIBLE).equals("Y"))
                {
                    bottomLayout.setVisibility(View.VISIBLE);
                }
                else if (AppConfig.settings.get(AppConfig.MENU_BAR_VISIBLE).equals("N"))
                {
                    bottomLayout.setVisibility(View.GONE);
                }
                else
                {
                    bottomLayout.setVisibility(View.GONE);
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

                // A missing or empty splash delay ends the splash without waiting.
                String splashDelay = AppConfig.settings.get(AppConfig.SPLASH_DELAY);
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
                                                locationAlimValue = "N";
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

                                    if (managerEnabled.equals("Y"))
                                    {
                                        // The manager start and end fields are saved only when
                                        // managerEnabled is "Y". Each empty field is stored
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
                                    alimEnabled = true;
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
                                    if ((directLink == null || !directLink.startsWith("/m/")) && directLink != null && directLink.equals("Y"))
                                    {
                                        boolean isRnBFeed = AppConfig.settings.get(AppConfig.RNB_MENU_ENABLED).equals("true");
                                        String mainPushPage = AppConfig.settings.get(AppConfig.PUSH_LANDING_PAGE);
                                        if (!isRnBFeed && mainPushPage != null && mainPushPage.equals("HISTORY"))
                                        {
                                            Intent intent = new Intent(MainActivity.this, PushHistoryActivity.class);
                                            // Returning here leaves optionCase unassigned, so the
                                            // badge handling below is skipped entirely.
                                            startActivityForResult(intent, RESULT_PUSH_HISTORY);
                                            return;
                                        }

                                        if (AppConfig.shopId.equals("alphastore"))
                                        {
                                            Intent intent = new Intent(MainActivity.this, PushHistoryActivity.class);
                                            startActivityForResult(intent, RESULT_PUSH_HISTORY);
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
                                                            sessionManager.getHandler().sendEmptyMessage(MSG_LOGIN_RESTART);
                                                        }
                                                        else
                                                        {
                                                            new Handler().postDelayed(new Runnable()
                                                            {
                                                                @Override
                                                                public void run()
                                                                {
                                                                    Intent intent = new Intent(MainActivity.this, PushHistoryActivity.class);
                                                                    startActivityForResult(intent, RESULT_PUSH_HISTORY);
                                                                }
                                                            }, 1000);
                                                        }
                                                    }
                                                    else
                                                    {
                                                        BenefitTask benefitTask = new BenefitTask(MainActivity.this, pushMessage.pushKey)
                                                        {
                                                            // On failure the task's result is false and the push is
                                                            // treated as an invalid benefit.
                                                            @Override
                                                            protected void onPostExecute(Boolean isValid)
                                                            {
                                                                super.onPostExecute(isValid);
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
                                                                                    startActivityForResult(intent, RESULT_PUSH_HISTORY);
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
                                                                                        // for its login state. awaitingLoginCheck marks that
                                                                                        // the script result belongs to this push flow, which
                                                                                        // ends here instead of opening the history. This
                                                                                        // setting must be present, because equals() is
                                                                                        // called on it directly.
                                                                                        if (!isMemLogin.equals("N"))
                                                                                        {
                                                                                            awaitingLoginCheck = true;
                                                                                            AppUtils.evaluateScript(MainActivity.mainWebView, "javascript:checkPowerappLoginState();", jsCallback);
                                                                                            return;
                                                                                        }
                                                                                        else
                                                                                        {
                                                                                            Intent intent = new Intent(MainActivity.this, PushHistoryActivity.class);
                                                                                            startActivityForResult(intent, RESULT_PUSH_HISTORY);
                                                                                        }
                                                                                    }
                                                                                    else
                                                                                    {
                                                                                        Intent intent = new Intent(MainActivity.this, PushHistoryActivity.class);
                                                                                        startActivityForResult(intent, RESULT_PUSH_HISTORY);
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
                                                                        // In the invalid-benefit case, a relative link is
                                                                        // rewritten; the link is loaded after 2 s.
                                                                        if (!pushMessage.linkUrl.startsWith("http"))
                                                                        {
                                                                            pushMessage.linkUrl = AppConfig.DOMAIN + "m/" + pushMessage.linkUrl;
                                                                        }
                                                                        new Handler().postDelayed(new Runnable()
                                                                        {
                                                                            @Override
                                                                            public void run()
                                                                            {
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
                                                                                    if (!isMemLogin.equals("N"))
                                                                                    {
                                                                                        awaitingLoginCheck = true;
                                                                                        AppUtils.evaluateScript(MainActivity.mainWebView, "javascript:checkPowerappLoginState();", jsCallback);
                                                                                        return;
                                                                                    }
                                                                                    else
                                                                                    {
                                                                                        Intent intent = new Intent(MainActivity.this, PushHistoryActivity.class);
                                                                                        startActivityForResult(intent, RESULT_PUSH_HISTORY);
                                                                                    }
                                                                                }
                                                                                else
                                                                                {
                                                                                    Intent intent = new Intent(MainActivity.this, PushHistoryActivity.class);
                                                                                    startActivityForResult(intent, RESULT_PUSH_HISTORY);
                                                                                }
                                                                            }
                                                                        }, 1000);
                                                                    }
                                                                }
                                                            }
                                                        };
                                                        benefitTask.execute();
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
                                            startActivityForResult(intent, RESULT_PUSH_HISTORY);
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
                                            // alim setting is "Y". Key "00", location pushes and
                                            // the empty id of a benefit without coupon number are
                                            // excluded first.
                                            if (!pushId.equals("00") && !isPointPush && !pushId.isEmpty() && isAlim.equals("Y"))
                                            {
                                                // parseInt throws for any id that is not an integer,
                                                // so by this point the id must be numeric.
                                                if (Integer.parseInt(pushId) > -2)
                                                {
                                                    // The one-time key and its input time are stored
                                                    // together, in the same "yyyy-MM-dd HH:mm:ss" form
                                                    // that is used elsewhere.
                                                    writePrefs.putString("PREF_ONETIME_RKEY_VALUE", pushMessage.pushKey.replace("|makepowerapp", ""));
                                                    String curTime = AppUtils.formatNow("yyyy-MM-dd HH:mm:ss");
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
                                                            awaitingLoginCheck = true;
                                                            AppUtils.evaluateScript(MainActivity.mainWebView, "javascript:checkPowerappLoginState();", jsCallback);
                                                            return;
                                                        }
                                                        else
                                                        {
                                                            Intent intent = new Intent(MainActivity.this, PushHistoryActivity.class);
                                                            startActivityForResult(intent, RESULT_PUSH_HISTORY);
                                                        }
                                                    }
                                                    else
                                                    {
                                                        Intent intent = new Intent(MainActivity.this, PushHistoryActivity.class);
                                                        startActivityForResult(intent, RESULT_PUSH_HISTORY);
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
                }, (splashDelay == null || splashDelay.isEmpty() ? 0 : Integer.parseInt(splashDelay)) * 1000);
            }
            else if (msg.what == ImageLoadTask.MSG_LOAD_START_PAGE)
            {
                AppUtils.log(AppUtils.LogLevel.INFO, "logUrl :" + AppConfig.settings.get(AppConfig.LOG_URL));
                if (AppConfig.settings.get(AppConfig.LOG_URL) != null)
                {
                    VisitLogger.getInstance().sendVisitLog(MainActivity.this, false, AppConfig.settings.get(AppConfig.LOG_URL));
                    AppUtils.log(AppUtils.LogLevel.INFO, "alarmState :" + notiClickTime);
                    if (notiClickTime != null)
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
                    loginUrl = "http://testserver.example/m/member.html?type=login&msecure_key=" + msecureKey + "&mkey=" + memberKey + "&auto_login=Y";
                }
                else
                {
                    loginUrl = AppConfig.DOMAIN + "m/member.html?type=login&msecure_key=" + msecureKey + "&mkey=" + memberKey + "&auto_login=Y";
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
                if (msecureKey == null || msecureKey.isEmpty())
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
                if (directLink != null && directLink.startsWith("/m/"))
                {
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            AppUtils.log(AppUtils.LogLevel.ERROR, "AppConfig.DOMAIN+directLink is " + AppConfig.DOMAIN + directLink);
                            mainWebView.loadUrl(AppConfig.DOMAIN + directLink, aExtraHeader);
                        }
                    }, 2000);
                }

                // The deferred URL is loaded at most once. The flag is set only when the URL
                // starts with "http", so other values stay pending and are retried on the next
                // message 1.
                if (!deferredUrlLoaded && deferredUrl != null)
                {
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (deferredUrl.startsWith("http"))
                            {
                                mainWebView.loadUrl(deferredUrl);
                                deferredUrlLoaded = true;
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
                loginManager.setWebView(mainWebView);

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
                                AppUtils.dismissAlertDialog();
                                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(AppConfig.DOMAIN + "m/"));
                                intent.setPackage("com.android.chrome");
                                startActivity(intent);
                                finish();
                                dialogShowing = false;
                            }
                        }
                    };
                    alertMessage2 = AppUtils.getString(appContext, R.string.rootingDevice_txt);
                    alertDialog2 = AppUtils.createAlertDialog(appContext, alertMessage2, clickListener2, true);
                    // dialogShowing is a static flag that others can read, and it is cleared only
                    // on the OK path.
                    dialogShowing = true;
                    alertDialog2.show();
                }

            }
            else if (msg.what == ImageLoadTask.MSG_REFUSED_WITH_SPLASH)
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
            else if (msg.what == ImageLoadTask.MSG_REFUSED_NO_SPLASH)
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
    private LinearLayout topLayout;
    private boolean isResumed;
    private FrameLayout frameLayout;
    private ArrayList<String> mCodeList;

	private boolean isCustomize;

	private View.OnClickListener clickListener1;

	private String currentTel;

	@SuppressLint("HandlerLeak")
    public class SessionEventHandler extends Handler {

	    @Override
	    public void handleMessage(Message msg){

	        // arg1 == 1 marks the session expired before the login reason is looked at, so the
	        // branches below see the expired state.
	        if(msg.what == MSG_LOGIN_RESTART){
	            if(msg.arg1 == 1){
	                SessionManager.getInstance().setSessionExpired(true);
	            }
				AppUtils.log(AppUtils.LogLevel.ERROR, "SessionEventHandler ++ ");

				SessionManager manager = SessionManager.getInstance();
				SessionManager.LoginReason loginReason = manager.getLoginReason();
				// A missing login reason is treated as NONE so the switch does not throw on null.
				loginReason =( loginReason ==null) ?  SessionManager.LoginReason.NONE :  loginReason;
				switch(loginReason){
				case QNA:
					if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            			drawerLayout.closeDrawer(Gravity.RIGHT);
            		}
					if( SessionManager.getInstance().isLoggedIn() ){
                        Handler h=new Handler();
                        Runnable r=new Runnable(){
                            @Override
                            public void run() {
                            	// Runs 2000 ms later, after the session change has been applied;
                            	// the reason is cleared right away, not when this runs.
                            	mainWebView.loadUrl(AppConfig.baseUrl + "m/mypage.html?mypage_type=mym2mwrite");
                            }
                        };
                        h.postDelayed(r, 2000);
						manager.setLoginReason(SessionManager.LoginReason.NONE);
					}else{
	                	Toast.makeText(MainActivity.this, AppUtils.getString(appContext, R.string.qna_toast), Toast.LENGTH_LONG).show();
						manager.setLoginReason(SessionManager.LoginReason.NONE);
	                }
					break;
				case DELIVERY:
	                if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            			drawerLayout.closeDrawer(Gravity.RIGHT);
            		}
	                if( SessionManager.getInstance().isLoggedIn() ){
                        final Intent intent = new Intent(MainActivity.this, DeliveryActivity.class);
                        startActivity(intent);
						manager.setLoginReason(SessionManager.LoginReason.NONE);
	                }else{
	                    Toast.makeText(MainActivity.this, AppUtils.getString(appContext, R.string.delivery_toast), Toast.LENGTH_LONG).show();
						// If encoding fails, the login page gets an empty return_url instead of
						// the current address.
						String return_url = "";
						try {
							return_url = URLEncoder.encode(mainWebView.getUrl(), "utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
                        mainWebView.loadUrl(AppConfig.baseUrl + "m/login.html?return_url=" + return_url);
						manager.setLoginReason(SessionManager.LoginReason.NONE);
	                }
					break;
				case INVITE:
	                if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            			drawerLayout.closeDrawer(Gravity.RIGHT);
            		}
	                if( SessionManager.getInstance().isLoggedIn() ){
                        PrefStore pref = new PrefStore(MainActivity.this);
                        String userId = pref.getString("PREF_USER_ID", "");
                        String userName = pref.getString("PREF_USER_NAME", "");

                        // Shares the invitation: at once with a stored name, else when the name lookup
                        // below ends.
                        class InviteTask extends UserNameTask {
                            InviteTask() {
                                super(MainActivity.this, userId);
                            }

                            @Override
                            protected void onPostExecute(String userName) {
                                super.onPostExecute(userName);
			                	String inviteAppMsg = "";

								inviteNameEnabled = AppConfig.settings.get(AppConfig.KEY_INVITE_NAME_VIEW);

								// Only a value of exactly "true" (any case) turns the name line on; null
								// or anything else leaves it off.
								boolean isInviteNameEnabled = Boolean.parseBoolean(inviteNameEnabled);

			                	if (isInviteNameEnabled) {
			            			if(userName == null || userName.length() == 0){
			            				inviteAppMsg = String.format(AppUtils.getString(appContext, R.string.edit_invite) + ":%s\n", userId);
			            			}else{
			            				inviteAppMsg = String.format(AppUtils.getString(appContext, R.string.edit_inviteFirst) + " %s" + AppUtils.getString(appContext, R.string.edit_inviteLast) + ":%s\n", userName, userId);
			            			}
			                	}

			                	// Reorders the text: shop install line first, then the optional name line,
			                	// then the app page link. With the name line off, the message is just the
			                	// first and last parts.
			                	String nameLine = inviteAppMsg;
			                	String inviteDownAddress = AppConfig.settings.get(AppConfig.KEY_SHOP_NAME) + " "+ AppUtils.getString(appContext, R.string.shopAppInstall_txt)+"\n";
			        			inviteAppMsg = inviteDownAddress;
			        			inviteAppMsg += nameLine;
								inviteAppMsg += AppConfig.baseUrl + "m/app.html";

			        			Intent sendIntent = new Intent();
			        			sendIntent.setAction(Intent.ACTION_SEND);
			        			sendIntent.putExtra(Intent.EXTRA_TEXT, inviteAppMsg);
			        			sendIntent.setType("text/plain");
			        			sendIntent.putExtra(Intent.EXTRA_TITLE, getResources().getText(R.string.send_to ));
									startActivity(sendIntent);
								manager.setLoginReason(SessionManager.LoginReason.NONE);
                            }
                        }

						// 저장된 이름이 없으면 서버에서 조회
	                    if(userName == null || userName.length() == 0){
	                    	new InviteTask().execute();
	                    } else {
	                    	new InviteTask().onPostExecute(userName);
	                    }
	                }else{
	                	Toast.makeText(MainActivity.this, AppUtils.getString(appContext, R.string.invite_toast), Toast.LENGTH_LONG).show();
						String return_url = "";
						try {
							return_url = URLEncoder.encode(mainWebView.getUrl(), "utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
                        mainWebView.loadUrl(AppConfig.baseUrl + "m/login.html?return_url=" + return_url);
						manager.setLoginReason(SessionManager.LoginReason.NONE);
	                }
					break;
				case REVIEW:
	                 if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            			drawerLayout.closeDrawer(Gravity.RIGHT);
            		}
	                 if( SessionManager.getInstance().isLoggedIn() ){
                            Handler h=new Handler();
                            Runnable r=new Runnable(){
                                @Override
                                public void run() {
									mainWebView.loadUrl(AppConfig.baseUrl + "m/simple_review.html");
                                }
                            };
                            h.postDelayed(r, 2000);
							manager.setLoginReason(SessionManager.LoginReason.NONE);
	                 }else{
	                	Toast.makeText(MainActivity.this, AppUtils.getString(appContext, R.string.review_toast), Toast.LENGTH_LONG).show();
						String return_url = "";
						try {
							return_url = URLEncoder.encode(mainWebView.getUrl(), "utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
                        mainWebView.loadUrl(AppConfig.baseUrl + "m/login.html?return_url=" + return_url);
						manager.setLoginReason(SessionManager.LoginReason.NONE);
	                 }
					break;
                case PUSH:
                    if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                        drawerLayout.closeDrawer(Gravity.RIGHT);
                    }
                    // Any value other than "N" sends login through the web page. The result comes
                    // back asynchronously through jsCallback, which is why awaitingLoginCheck is set first.
                    if(!AppConfig.settings.get(AppConfig.KEY_USE_WEB_LOGIN).equals("N")){
                    	//메인웹페이지로 로그인 
                    	awaitingLoginCheck = true;
                    	AppUtils.evaluateScript(mainWebView, "javascript:checkPowerappLoginState();", jsCallback);
						manager.setLoginReason(SessionManager.LoginReason.NONE);
                    }else{
	                    final Intent intent = new Intent(MainActivity.this, PushHistoryActivity.class);
	                    startActivityForResult(intent, RESULT_PUSH_HISTORY);
						manager.setLoginReason(SessionManager.LoginReason.NONE);
					}
                    break;
                case MORE:
                    if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            			// MORE only toggles the right drawer and needs no login state. Every
            			// branch clears the login reason so it acts once.
            			drawerLayout.closeDrawer(Gravity.RIGHT);
						manager.setLoginReason(SessionManager.LoginReason.NONE);
            		}else{
            			drawerLayout.openDrawer(Gravity.RIGHT);
						manager.setLoginReason(SessionManager.LoginReason.NONE);
                    }
					break;
                case NONE:
                default:
                    break;
               }
    		AppUtils.log(AppUtils.LogLevel.ERROR, "SessionEventHandler -- ");
	        }
	        else if(msg.what == 2){
	            Handler h=new Handler();
	            Runnable r=new Runnable(){
	              @Override
	              public void run() { 
	            	  
		            SessionManager manager = SessionManager.getInstance();
		            String backurl = manager.getBackUrl();
		            // With no back URL, this falls back to the WebView's own history, and only
		            // when there is a page to go back to.
		            if(backurl == null || backurl.length() == 0){
		            	if (mainWebView.canGoBack() == true)
		        		{
		        	        handleBackPress();
		        		}
		            }else{
		           	 AppUtils.log(AppUtils.LogLevel.ERROR, "backurl : "+backurl);
		           	 mainWebView.loadUrl(backurl);
		            }
	              }
	            };
	            h.postDelayed(r, 2000);
	        }else if(msg.what == 3){
	            if(msg.arg1 == 1){
	                SessionManager.getInstance().setSessionExpired(true);
	            }
	            Handler h=new Handler();
	            Runnable r=new Runnable(){
	              @Override
	              public void run() { 

			    	final SessionManager manager = SessionManager.getInstance();

	                  String backurl = manager.getReturnUrl();
			        	 // A null or empty return URL falls back to the main page, so something is
			        	 // always loaded.
			        	 if(backurl == null || backurl.length() == 0){
			           	 		backurl=AppConfig.baseUrl + "m/main.html";
			        	 }
			        	 mainWebView.loadUrl(backurl);
	              }
	            };
	            h.postDelayed(r, 2000);
	        }
	    }
	}
	
	@SuppressLint("HandlerLeak")
	public class AlimPopupHandler extends Handler {		
		@Override
		public void handleMessage(Message msg){
			PrefStore pref = new PrefStore(appContext);
			
			switch (msg.what)
			{
			// 1000 opens the push history after turning the alarm indicator on. 2000 keeps the
			// current push setting until a computed expiry.
			case 1000:
						showAlarmNotification(true);
						
						final Intent intent = new Intent(MainActivity.this, PushHistoryActivity.class); 
						startActivityForResult(intent, RESULT_PUSH_HISTORY);
						break;
			case 2000:
				// 알림 설정 유지 기간 저장
				String validDay = AppConfig.settings.get(AppConfig.KEY_ALIM_VALID_DAYS); 
				String validHour = AppConfig.settings.get(AppConfig.KEY_ALIM_VALID_HOUR); 

				Calendar c = Calendar.getInstance();
				// Calendar.set with an out-of-range day rolls into later months, e.g. day 30 plus
				// 5 days lands on the 4th or 5th of the next month. The time is then set to
				// validHour:00:00.
				c.set(Calendar.DATE, c.get(Calendar.DATE) + Integer.parseInt(validDay));
				c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(validHour));		
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.SECOND, 0);

				// Stored as text in this exact pattern, so whatever reads
				// ALIM_ON_ALERTPOPUP_VALIDDAY must parse the same format.
				String formatDay = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime());
				pref.putString("ALIM_ON_ALERTPOPUP_VALIDDAY", formatDay);		
				saveAlimPopupState(AlimState.ALIM_ON_MAINTAIN);	
				break;
			}
		}	
	}
	
	@SuppressLint("HandlerLeak")
	public class AgreeHandler extends Handler {
		@Override
		public void handleMessage(Message msg){
			PrefStore pref = new PrefStore(MainActivity.this);
		
			if (msg.what == 1000)
			{
				String validDay = AppConfig.settings.get(AppConfig.KEY_ALIM_VALID_DAYS);
				String validHour = AppConfig.settings.get(AppConfig.KEY_ALIM_VALID_HOUR);
				String couponNum = AppConfig.settings.get(AppConfig.KEY_COUPON_NUMBER);
				String eventPageUrl = AppConfig.settings.get(AppConfig.KEY_EVENT_PAGE_URL);
				
				// The coupon number and event URL are saved even when empty, so any older values
				// are overwritten.
				pref.putString("ALIM_ON_ALERTPOPUP_COUPONNUM", couponNum);
				pref.putString("ALIM_ON_ALERTPOPUP_EVENTPAGEURL", eventPageUrl);
				
				// With neither a coupon nor an event page, the handler returns here and the
				// settings screen below is not refreshed.
				if ((couponNum == null || couponNum.isEmpty()) && (eventPageUrl == null || eventPageUrl.isEmpty()))
				{
					return;
				}
				
				// Non-numeric or missing day/hour values throw NumberFormatException here. With
				// both at zero there is no period to keep, so the handler skips the dialog and
				// goes straight to push history.
				if (Integer.parseInt(validDay) != 0 || Integer.parseInt(validHour) != 0)
				{
					View layout;
					LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
					layout = inflater.inflate(R.layout.alimonpush_dialog,	(ViewGroup)findViewById(R.id.rootLayout)); // inflate 시킨다
					
					AlimPopupHandler alim = new AlimPopupHandler();
					AlimPopupDialog dialog = new AlimPopupDialog(MainActivity.this, layout, alim);
					dialog.show(validDay + AppUtils.getString(appContext, R.string.maintainAlimPush_txt));
				}
				else
				{		
					AlimPopupHandler alim = new AlimPopupHandler();
					Message historyMessage = new Message();
					historyMessage.what = 1000;		
					alim.sendMessage(historyMessage);
				}
			}
		
			// The values read from prefs are normalized to exactly "Y" or "N" so later equals
			// checks only ever see those two.
			alimValue = pref.getString("PREF_ALIM_VALUE", "N");
			
			if (alimValue.equals("Y"))
			{
				alimValue = "Y";
				AppConfig.settings.get(AppConfig.KEY_ALARM_MODE).equals("DEFAULT");
				
				alimToggleImage.setImageResource(R.drawable.toggle_on);
				alimDetailLayout.setVisibility(View.VISIBLE);
				alimMannerLayout.setVisibility(View.VISIBLE);
				alarmTimeRow.setVisibility(View.VISIBLE);								
			}
			else 
			{
				alimValue = "N";
				AppConfig.settings.get(AppConfig.KEY_ALARM_MODE).equals("DEFAULT");

				alimToggleImage.setImageResource(R.drawable.toggle_off);
				alimDetailLayout.setVisibility(View.GONE);
				alimMannerLayout.setVisibility(View.GONE);
				alarmTimeRow.setVisibility(View.GONE);
			}
			
			// The night-push row only appears while alerts are on and the server flag is exactly
			// "true"; a missing flag throws here.
			if (alimValue.equals("N"))
			{
				alimMannerLayout.setVisibility(View.GONE);
			}
			else
			{
				alimMannerLayout.setVisibility(View.VISIBLE);
				if (AppConfig.settings.get(AppConfig.ALIM_SETTING_USE).equals("true")) {
					alarmSettingLayout.setVisibility(View.VISIBLE);
				} else {
					alarmSettingLayout.setVisibility(View.GONE);
				}		
			}
			
			managerEnabled = pref.getString("PREF_MANAGER_VALUE", "N");
			String managerStart = pref.getString("PREF_MANAGER_START_VALUE", "");
			String managerEnd = pref.getString("PREF_MANAGER_END_VALUE", "");
			
			// The manner section stays visible only when both the manager setting and alerts are
			// "Y". With manager off, the stored start and end times are cleared from the inputs,
			// not from prefs.
			if (managerEnabled.equals("Y"))
			{
				managerEnabled = "Y";

				if (alimValue.equals("N"))
				{
					alimMannerLayout.setVisibility(View.GONE);
				}
				else 
					alimMannerLayout.setVisibility(View.VISIBLE);	
				
				managerStartInput.setText(managerStart);
				managerEndInput.setText(managerEnd);
			}
			else 
			{
				managerEnabled = "N";

				alimMannerLayout.setVisibility(View.GONE);		
								
				managerStartInput.setText("");
				managerEndInput.setText("");
			}
			
			if (SessionManager.getInstance().isLoggedIn()) {	
				AlimSyncTask alim = new AlimSyncTask(MainActivity.this, false);
				
				String preVal = pref.getString("PREF_ALIM_VALUE", "N");
				
				// execute() queues the tasks one after another, so the AlimUpdateTask below
				// starts after the server sync. Errors are only logged.
				alim.execute(preVal);
			}
			new AlimUpdateTask(MainActivity.this, pref.getString("PREF_ALIM_VALUE", "N")).execute();
			
		}
	}

	@SuppressLint("HandlerLeak")
	public class FileUploadHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				try {
					String returnValue = (String) msg.obj;

					// The reply must have result, msg, file_name and fileobj_name; if any is
					// missing, or the reply is not JSON, the catch below is used.
					JSONObject ja = new JSONObject(returnValue);
					Boolean resultvalue = Boolean.valueOf(ja.getString("result"));

					String msg2 = ja.getString("msg");
					String file_name = ja.getString("file_name");
					String fileobj_name = ja.getString("fileobj_name");

					if (resultvalue) {
							// Both names are JSON-quoted so quotes or backslashes in them cannot
							// break the JavaScript call.
							AppUtils.evaluateScript(mainWebView, "javascript:return_app_path" +
					"(" + JSONObject.quote(fileobj_name) + "," + JSONObject.quote(file_name) + ")", jsCallback);

					}
					else
					{
						clickListener2 = new View.OnClickListener() 
						{
							@Override
							public void onClick(final View v)
							{
								if (v.getId() == R.id.commonAlertDialog_okLayout)
								{
									AppUtils.dismissAlertDialog();
									dialogShowing = false;						
								}
							}
						};

						// The server message arrives URL-encoded; it is decoded before display.
						// The dialog state is kept in static fields so it can be restored later.
						alertMessage2 = URLDecoder.decode(msg2);
						alertDialog2 = AppUtils.createAlertDialog(appContext, alertMessage2, clickListener2, true);
						dialogShowing = true;
						alertDialog2.show();
					}

				} catch (JSONException e) {
                    e.printStackTrace();
                    String returnValue = (String) msg.obj;

                    // A non-JSON reply is handed to the page unchanged only when the upload flow
                    // is at COMPLETE. Afterward the state is reset and the queued files are
                    // cleared so they are not sent again.
                    if (returnValue != null && pageState == PageState.COMPLETE) {
						mainWebView.loadUrl("javascript:barotalkCallBackMessage(" + JSONObject.quote(returnValue) + ");");
                        pageState = PageState.NONE;
                        appSettings.getUploadFiles().clear();
                    }
				}
			}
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
            // Base64.DEFAULT appends a line break to the encoded text; the server
            // receives the id in that form.
            String USER_ID = Base64.encodeToString(data, Base64.DEFAULT);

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
                        t.execute(prefStore.getString("PREF_ALIM_VALUE", "N"));
                    }

                    // 회원정보 갱신뷰
                    ImageView ledonView = findViewById(R.id.ledonView);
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
                        Animation ledonAnimation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.transparent);
                        ledonView.startAnimation(ledonAnimation);
                    }
                }
            });


        }

    }

    public class JsBridge {
        @android.webkit.JavascriptInterface
        public void barotalkUpload(String title, String message, String okText, String cancelText, String url, String subtitle) {
            pageState = PageState.INIT;
            try {
                alertTitle = URLDecoder.decode(title, "EUC-KR");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            alertMessage = message;
            alertOkText = okText;
            alertCancelText = cancelText;
            mainUrlOverride = url;
            menuSubtitle = subtitle;

            openImagePicker();
        }

        @SuppressWarnings("deprecation")
        @android.webkit.JavascriptInterface
        public void basket_call(String scheme) {
            if (scheme == null || scheme.isEmpty()) {
                return;
            }
            long mylong = System.currentTimeMillis();
            Date mDate = new Date(mylong);
            SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");
            String today = simpleDate.format(mDate).toString();
            PrefStore store = new PrefStore(MainActivity.this);
            String checkDate = store.getString("PREF_MANTOMANPUSH_DATE", null);

            if (checkDate != null) {
                String[] splitCheckDate = checkDate.split("-");
                String tempcheckDate = "";
                for (int i = 0; i < splitCheckDate.length; i++) {
                    tempcheckDate += splitCheckDate[i];
                }
                String[] splitDate = today.split("-");
                String tempDate = "";
                for (int i = 0; i < splitDate.length; i++) {
                    tempDate += splitDate[i];
                }
                if (Integer.parseInt(tempcheckDate) >= Integer.parseInt(tempDate)) {
                    return;
                }
            }

            byte[] encoded = scheme.getBytes();
            byte[] decodedOnce = Base64.decode(encoded, Base64.DEFAULT);
            byte[] decodedTwice = Base64.decode(decodedOnce, Base64.DEFAULT);
            byte[] decodeval = Base64.decode(decodedTwice, Base64.DEFAULT);

            String DecodeBasket = "";
            try {
                String BasketDoc = new String(decodeval, "EUC-KR");
                DecodeBasket = URLDecoder.decode(BasketDoc, "EUC-KR");
                BasketDocument doc = BasketParser.parse(DecodeBasket);
                if (doc == null) {
                    return;
                }
                BasketNode root = doc.getRoot();
                if (root == null) {
                    return;
                }
                if (root.getChild("step") != null) {
                    String step = root.getValue("step");

                    if (step == null) {
                        return;
                    }

                    if (!step.equals("B")) {
                        return;
                    }
                    new BasketInfoSender(MainActivity.this, AppUtils.getEncryptedUuid(MainActivity.this), AppConfig.SHOP_ID, scheme, "N").execute();
                    store.putString("PREF_MANTOMANPUSH_DATE", today);
                    return;
                } else {
                    // category name compared with the one saved last time
                    String cXname = root.getValue("cXname");
                    String cMname = root.getValue("cMname");
                    String cSname = root.getValue("cSname");
                    String newCname;
                    if (cXname != null && !cXname.isEmpty()) {
                        if (cMname != null && !cMname.isEmpty()) {
                            if (cSname == null || cSname.isEmpty()) {
                                newCname = cMname;
                            } else {
                                newCname = cSname;
                            }
                        } else {
                            newCname = cXname;
                        }
                    } else {
                        newCname = null;
                    }
                    if (newCname != null) {
                        String oldCname = store.getString("PREF_MANTOMANPUSH_CNAME", null);

                        if (oldCname != null) {
                            if (newCname.equals(oldCname)) {
                                new BasketInfoSender(MainActivity.this, AppUtils.getEncryptedUuid(MainActivity.this), AppConfig.SHOP_ID, scheme, "N").execute();
                                store.putString("PREF_MANTOMANPUSH_DATE", today);
                            }
                        }
                        store.putString("PREF_MANTOMANPUSH_CNAME", newCname);
                    }
                    return;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        @android.webkit.JavascriptInterface
        public void checkPowerappLoginState(final String loginResult, final String token) {
            AppUtils.log(AppUtils.LogLevel.ERROR, "checkPowerappLoginState Login :" + loginResult);
            AppUtils.log(AppUtils.LogLevel.ERROR, "checkPowerappLoginState LoginKey :" + (token == null ? "null" : "***"));
            PrefStore store = new PrefStore(MainActivity.this);

            String isAlimSync = "";
            if (loginResult.equals("N")) {
                AppUtils.log(AppUtils.LogLevel.ERROR, loginResult);
                SessionManager.getInstance().setLoggedIn(false);
                isAlimSync = "N";
            } else {
                SessionManager.getInstance().setLoggedIn(true);
                isAlimSync = "Y";
            }

            store.putString("PREF_AUTOLOGIN_VALUE", isAlimSync);

            if (awaitingLoginCheck) {
                awaitingLoginCheck = false;

                runOnUiThread(new Runnable() {
                    public void run() {
                        if (!loginResult.equals("N")) {
                            Intent intent = new Intent(MainActivity.this, PushHistoryActivity.class);
                            startActivityForResult(intent, RESULT_PUSH_HISTORY);
                        } else {
                            Toast.makeText(MainActivity.this, AppUtils.getString(appContext, R.string.alimCheckAfterLogin_txt), Toast.LENGTH_SHORT).show();
                            String url = "";

                            try {
                                url = URLEncoder.encode(mainWebView.getUrl(), "utf-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                            mainWebView.loadUrl(AppConfig.BASE_URL + "m/login.html?return_url=" + url);
                        }

                        loginManager.setLoginReason(SessionManager.LoginReason.NONE);
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    public void run() {
                        new SessionEventHandler().sendEmptyMessage(MSG_LOGIN_RESTART);
                        refreshMainScreen();
                        updateToggleImages(token);
                    }
                });
            }
        }

        @android.webkit.JavascriptInterface
        public void powerappLogin(String id, String name) {
            SessionManager.getInstance().setLoggedIn(true);

            final PrefStore prefs = new PrefStore(MainActivity.this);

            String savedId = prefs.getString("PREF_USER_ID", "");
            String savedName = prefs.getString("PREF_USER_NAME", "");

            try {
                id = CryptoUtil.decrypt(id, "<ENCRYPTION_KEY>");
                name = CryptoUtil.decrypt(name, "<ENCRYPTION_KEY>");
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            } catch (InvalidAlgorithmParameterException e) {
                e.printStackTrace();
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            }

            if (id != null && !id.equals(savedId)) {
                prefs.putString("PREF_USER_ID", id);
            }
            if (name != null && !name.equals(savedName)) {
                prefs.putString("PREF_USER_NAME", name);
            }

            runOnUiThread(new Runnable() {
                public void run() {
                    if (AppConfig.VALUES.get(AppConfig.KEY_SHOW_USER_INFO).equals("Y")) {
                        nameText.setText("" + prefs.getString("PREF_USER_NAME", ""));
                        userIdText.setText("(" + prefs.getString("PREF_USER_ID", "") + ")");
                    }
                }
            });

            String autoLoginYn = "Y";
            prefs.putString("PREF_AUTOLOGIN_VALUE", autoLoginYn);

            if (SessionManager.getInstance().isLoggedIn()) {
                String alimYn = prefs.getString("PREF_ALIM_VALUE", "N");
                AlimSyncTask task = new AlimSyncTask(MainActivity.this, false);

                try {
                    task.execute(new String[]{alimYn}).get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }
            AlimUpdateTask upTask = new AlimUpdateTask(MainActivity.this, prefs.getString("PREF_ALIM_VALUE", "N"));
            upTask.execute(new Void[0]);
        }

        @android.webkit.JavascriptInterface
        public void powerappLogin(String id, String name, String allow, String autologin) {
            SessionManager.getInstance().setLoggedIn(true);
            final PrefStore store = new PrefStore(MainActivity.this);

            String savedId = store.getString("PREF_USER_ID", "");
            String savedName = store.getString("PREF_USER_NAME", "");
            try {
                id = CryptoUtil.decrypt(id, "<ENCRYPTION_KEY>");
                name = CryptoUtil.decrypt(name, "<ENCRYPTION_KEY>");
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            } catch (InvalidAlgorithmParameterException e) {
                e.printStackTrace();
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            }

            if (id != null && !id.equals(savedId)) {
                store.putString("PREF_USER_ID", id);
            }
            if (name != null && !name.equals(savedName)) {
                store.putString("PREF_USER_NAME", name);
            }

            String autoLoginYn = "Y";
            store.putString("PREF_AUTOLOGIN_VALUE", autoLoginYn);

            if (SessionManager.getInstance().isLoggedIn()) {
                if (allow != null) {
                    if (allow.equals("Y")) {
                        String alimYn = "Y";
                        store.putString("PREF_ALIM_VALUE", alimYn);
                        String string = AppUtils.getString(appContext, R.string.joinPushAgree_txt);
                        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA);

                        String today = format.format(new Date());
                        string = String.format(string, AppConfig.VALUES.get(AppConfig.KEY_USER_NAME), today);

                        AppUtils.showToast(MainActivity.this, string);
                    } else {
                        String alimYn = "N";
                        store.putString("PREF_ALIM_VALUE", alimYn);
                        String string = AppUtils.getString(appContext, R.string.joinPushNonAgree_txt);
                        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA);

                        String today = format.format(new Date());
                        string = String.format(string, AppConfig.VALUES.get(AppConfig.KEY_USER_NAME), today);

                        AppUtils.showToast(MainActivity.this, string);
                    }
                }

                String alimYn = store.getString("PREF_ALIM_VALUE", "N");
                AlimUpdateTask task = new AlimUpdateTask(MainActivity.this, alimYn);
                task.execute(new Void[0]);
            }
        }

        @android.webkit.JavascriptInterface
        public void powerappLogout() {
            mainHandler.post(new Runnable() {
                public void run() {
                    AppUtils.log(AppUtils.LogLevel.ERROR, "powerappLogout ++");
                    if (SessionManager.getInstance().isLoggedIn()) {
                        AppUtils.log(AppUtils.LogLevel.ERROR, "is Login");
                        PrefStore store = new PrefStore(MainActivity.this);
                        store.putString("PREF_USER_ID", "");
                        store.putString("PREF_USER_NAME", "");

                        String autoLoginYn = store.getString("PREF_AUTOLOGIN_VALUE", "");

                        if (autoLoginYn.equals("Y")) {
                            store.putString("PREF_AUTOLOGIN_VALUE", "");
                        }

                        flushCookies();
                    }

                    SessionManager.getInstance().setLoggedIn(false);
                    AppUtils.log(AppUtils.LogLevel.ERROR, "powerappLogout --");
                }
            });
        }

        @android.webkit.JavascriptInterface
        public void powerappLogout(String check, final String return_url) {
            AppUtils.log(AppUtils.LogLevel.ERROR, "powerappLogout2 check :" + check);
            AppUtils.log(AppUtils.LogLevel.ERROR, "powerappLogout2 returnUrl :" + return_url);

            final String targetUrl = return_url.startsWith("http://") || return_url.startsWith("https://")
                    ? return_url : AppConfig.BASE_URL + return_url;

            mainHandler.post(new Runnable() {
                @android.webkit.JavascriptInterface
                public void powerappAgree(String agree) {
                    AppUtils.log(AppUtils.LogLevel.ERROR, "powerappAgree ++" + agree);
                }

                public void run() {
                    AppUtils.log(AppUtils.LogLevel.ERROR, "powerappLogout2 ++");
                    if (check.equals("Y")) {
                        if (SessionManager.getInstance().isLoggedIn()) {
                            PrefStore store = new PrefStore(MainActivity.this);

                            store.putString("PREF_USER_ID", "");
                            store.putString("PREF_USER_NAME", "");

                            String autoLoginYn = store.getString("PREF_AUTOLOGIN_VALUE", "");
                            if (autoLoginYn.equals("Y")) {
                                store.putString("PREF_AUTOLOGIN_VALUE", "");
                            }
                            flushCookies();
                        }

                        SessionManager.getInstance().setLoggedIn(false);

                        android.os.Handler handler = new android.os.Handler();

                        handler.postDelayed(new Runnable() {
                            public void run() {
                                mainWebView.loadUrl(targetUrl);
                            }
                        }, 1000);
                    }
                    AppUtils.log(AppUtils.LogLevel.ERROR, "powerappLogout2 --");
                }
            });
        }

        @android.webkit.JavascriptInterface
        public void powerappPushRkey() {
            String encryptedPushKey = AppUtils.getPushKey(MainActivity.this);
            String encryptedUserKey = null;
            try {
                encryptedUserKey = AppUtils.getMemberKey(MainActivity.this);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if ((encryptedUserKey == null) && (encryptedPushKey != null) && (encryptedPushKey.equals(""))) {
                return;
            }

            if (encryptedUserKey == null) {
                encryptedUserKey = "";
            }

            final String postUrl = "javascript:return_powerapp_add_data('" + encryptedUserKey + "' , '" + encryptedPushKey + "');";

            if (mainWebView != null) {
                mainWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.evaluateScript(mainWebView, postUrl, jsCallback);
                    }
                });
            }
        }

        @android.webkit.JavascriptInterface
        public void powerapp_check_usim() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!AppUtils.isUsimAvailable(MainActivity.this)) {
                        AppUtils.evaluateScript(mainWebView, "javascript:return_powerapp_check_usim('N');", jsCallback);
                    } else {
                        AppUtils.evaluateScript(mainWebView, "javascript:return_powerapp_check_usim('Y');", jsCallback);
                    }
                }
            });
        }

        @android.webkit.JavascriptInterface
        public void getRequestUrl(String memberUrl, String guestUrl) {
            AppUtils.log(AppUtils.LogLevel.ERROR, "getRequestUrl ++");
            if ((memberUrl != null) && (memberUrl.length() > 0)) {
                memberUrl = URLDecoder.decode(memberUrl);

                if (!memberUrl.startsWith("http://") && !memberUrl.startsWith("https://")) {
                    AppUtils.log(AppUtils.LogLevel.ERROR, "memberUrl.startsWith(http:// or http://) == false");
                    memberUrl = AppConfig.BASE_URL + memberUrl;
                }
            }
            if ((guestUrl != null) && (guestUrl.length() > 0)) {
                guestUrl = URLDecoder.decode(guestUrl);

                if (!guestUrl.startsWith("http://") && !guestUrl.startsWith("https://")) {
                    guestUrl = AppConfig.BASE_URL + guestUrl;
                }
            }

            AppUtils.log(AppUtils.LogLevel.ERROR, "memberUrl : " + memberUrl);
            AppUtils.log(AppUtils.LogLevel.ERROR, "guestUrl : " + guestUrl);

            SessionManager sessionManager = SessionManager.getInstance();

            sessionManager.setGuestUrl(guestUrl);
            sessionManager.setMemberUrl(memberUrl);
            AppUtils.log(AppUtils.LogLevel.ERROR, "getRequestUrl --");
        }

        @android.webkit.JavascriptInterface
        public void getRequestUrl(String url) {
            AppUtils.log(AppUtils.LogLevel.ERROR, "memberUrl : " + url);
        }


        @android.webkit.JavascriptInterface
        public void showHTML(String html) {
            AppUtils.log(AppUtils.LogLevel.ERROR, "++showHTML++");
        }

        @android.webkit.JavascriptInterface
        public void simpleReg() {
            AppUtils.log(AppUtils.LogLevel.ERROR, "++simpleReg++");
        }

        @android.webkit.JavascriptInterface
        public void closeWindow() {
            runOnUiThread(new Runnable() {
                public void run() {
                    AppUtils.evaluateScript(primaryPageView, "javascript:window.close();", jsCallback);
                }
            });
        }

        @SuppressWarnings("deprecation")
        @android.webkit.JavascriptInterface
        public void processContent(String price, String odrr, String shopIds) {
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String intime = "";
                    String memberKey = "";

                    try {
                        memberKey = AppUtils.getMemberKey(MainActivity.this);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    String mkey = memberKey;
                    AppUtils.log(AppUtils.LogLevel.ERROR, "get price :" + price);
                    AppUtils.log(AppUtils.LogLevel.ERROR, "get value :" + itemValue);
                    AppUtils.log(AppUtils.LogLevel.ERROR, "get mKey :" + (mkey == null ? "null" : "***"));
                    AppUtils.log(AppUtils.LogLevel.ERROR, "get var :" + odrr);
                    AppUtils.log(AppUtils.LogLevel.ERROR, "get addr :" + shopIds);
                    if (!mkey.isEmpty()) {
                        PrefStore store = new PrefStore(MainActivity.this);
                        intime = store.getString("PREF__ONETIME__RKEY_INPUT_TIME", "");
                    }

                    ContentProcessor.getInstance().process(MainActivity.this, false, price, "", itemValue, mkey, intime, odrr, shopIds);
                }
            });
        }
    }

    // Routes app schemes, payment app links and the login/modify/upload callbacks of the web page.
    private class AppUrlClient extends WebViewClient {
        @Override
        public void onLoadResource(WebView view, String url) {
            if (url.contains("instagram_link=") && view.getHitTestResult().getType() > 0) {
                view.getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));

                AppUtils.log(AppUtils.LogLevel.ERROR, "view.getHitTestResult().getType() : " + view.getHitTestResult().getType());

                view.stopLoading();

                AppUtils.log(AppUtils.LogLevel.ERROR, "RESLOAD : " + Uri.parse(url).toString());
            }
        }

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// While blockUrlLoading is set, page starts are ignored entirely: no network check,
			// URL tracking, progress bar or redirects.
			if (blockUrlLoading) return;

			if(!AppUtils.isNetworkAvailable(MainActivity.this)) {
				showNetworkError(view);
				return;
			}

			url.contains("join_complete.html");
			
			super.onPageStarted(view, url, favicon);

			AppUtils.log(AppUtils.LogLevel.ERROR, "onPageStarted : " + url);
			
			currentUrl = url;

			// The login-state script runs once per shown dialog; the flag is cleared so later
			// login page loads do not call it again.
			if (isDialogVisible && url.contains(AppConfig.loginPath)) {
				AppUtils.evaluateScript(mainWebView, "javascript:checkPowerappLoginState();", jsCallback);
				isDialogVisible = false;
			}

            String cookies = CookieManager.getInstance().getCookie(url);
            if(cookies != null && cookies.length()  > 0) {
                AppUtils.log(AppUtils.LogLevel.ERROR, "cookie length : " + cookies.length());
            }

			SessionManager.getInstance().recordPage(url);
			if (progressBar != null) progressBar.setVisibility(View.VISIBLE);


			// Tracking runs for every URL except one containing "logout.html" without
			// "login.html", and only when the order-completed config key is present.
			if(!url.contains("logout.html") || url.contains("login.html")){
				if (AppConfig.configMap.get(AppConfig.keyOrderCompleted)!=null){

					String rkey = null;
					try {
						rkey = AppUtils.getRkey(MainActivity.this);
					} catch (ParseException e) {
						e.printStackTrace();
					}

					PageTracker.getInstance().trackPage(MainActivity.this, rkey, url);
				}
			}

            // YouTube URLs are stopped in the WebView and handed to the YouTube app by package
            // name; the page start bookkeeping above has already run for them.
            if (url.contains("youtube.com")) {
                mainWebView.stopLoading();
                Intent myIntent = new Intent(Intent.ACTION_VIEW);
                myIntent.setData(Uri.parse(url));
                myIntent.setPackage("com.google.android.youtube");
                startActivity(myIntent);
            }
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// The superclass is notified before the blockUrlLoading check, so errors are still
			// passed up while loading is blocked.
			if (blockUrlLoading) return;

			if(!AppUtils.isNetworkAvailable(MainActivity.this))
				showNetworkError(view);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// The scroll is posted with a zero delay so it runs after the current layout pass
			// instead of inside onPageFinished.
			if(url != null && url.contains("m/login.html")) {
				mainWebView.postDelayed(new Runnable() {
					public void run() {
						mainWebView.scrollTo(0, 0);
					}
				}, 0);
			}

            // Only these three mall ids get the UTM parameters appended to "/m/" links; the
            // appended value includes a trailing semicolon.
            if(AppConfig.mallId.equals("naning9") || AppConfig.mallId.equals("naning0") || AppConfig.mallId.equals("neufhotel")){
                AppUtils.evaluateScript(view, "javascript:aTagArr = document.getElementsByTagName(\"a\");for(var i = 0; i < aTagArr.length; i++){var hrefValue =aTagArr[i].href;var n = hrefValue.indexOf(\"/m/\"); var m = hrefValue.indexOf(\".html\");if(n > 0){ if(m > 0){ if(aTagArr[i].href.indexOf(\"?\") > 0){aTagArr[i].href=hrefValue+\"&utm_source=APP&utm_medium=hybrid&utm_campaign=Appandroid;\"}else{aTagArr[i].href=aTagArr[i].href+\"?utm_source=APP&utm_medium=hybrid&utm_campaign=Appandroid;\"}}else{aTagArr[i].href=aTagArr[i].href+\"?utm_source=APP&utm_medium=hybrid&utm_campaign=Appandroid;\"}}}", jsCallback);
            }

            if (progressBar != null) progressBar.setVisibility(View.GONE);

			if(url.contains("http://pggw.kcp.co.kr/card.do")) {
                AppUtils.evaluateScript(view, "javascript:metaArr = document.getElementsByTagName(\"meta\");for(var i = 0; i < metaArr.length; i++){metaName = metaArr[i].name;if(metaName==\"viewport\"){metaArr[i].content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0\"}}", jsCallback);
			}

			if (url.contains("m/order.html")) {
				String install_referrer = AppUtils.getInstallReferrer(MainActivity.this);
				String rkey = null;
				try {
					rkey = AppUtils.getRkey(MainActivity.this);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// values are placed inside a quoted JS string, so backslashes and quotes are escaped
				if (rkey != null && rkey.length() > 0) {
					AppUtils.evaluateScript(view, String.format("javascript:document.form1.powerapp_rkey.value = '%s';", rkey.replace("\\", "\\\\").replace("'", "\\'")), jsCallback);
				}
				if (install_referrer != null && install_referrer.length() > 0)
					AppUtils.evaluateScript(view, String.format("javascript:document.form1.powerapp_install_referrer.value = '%s';", install_referrer.replace("\\", "\\\\").replace("'", "\\'")), jsCallback);
			}

			if(url.contains("order_complete.html") && AppConfig.configMap.get(AppConfig.keyOrderCompleted) != null) {
				try {
					AppUtils.getRkey(MainActivity.this);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// ordernum is read from the query string and is null when the URL has no such
				// parameter.
				Uri uri = Uri.parse(url);
				itemValue =uri.getQueryParameter("ordernum");
				AppUtils.log(AppUtils.LogLevel.ERROR, "url getQueryParameter : "+itemValue);


				// The script returns the region word found in the first matching td and the word
				// after it, e.g. "서울 강남구"; it returns undefined when no td matches.
				AppUtils.evaluateScript(view, "javascript:function getDeliveryInfo() { " +
						"    var getTd = document.getElementsByTagName('td'); " +
						"    var localEight = new Array('서울', '경기','경기도','경남','경상남도','경북','경상북도','부산','전남','전라남도','전북','전라북도','충남','충청남도','충북','충청북도','대전','강원','강원도','제주','제주도','대구','울산','인천','광주','세종');" +
						"    for (i = 0; i < getTd.length; i++) { " +
						"        for (j = 0; j < localEight.length; j++) { " +
						"            var tdTxt = document.getElementsByTagName('td')[i].outerText; " +
						"            if (tdTxt.match(localEight[j])) { " +
						"                var sign = /^[가-힣a-zA-Z\\s]+$/; " +
						"                var out_text = ''; " +
						"                for (var j = 0; j < tdTxt.length; j++) { " +
						"                    if (sign.test(tdTxt.charAt(j))) { " +
						"                        out_text += tdTxt.charAt(j); " +
						"                    } " +
						"                } " +
						"                var outTxtArray = out_text.split(' '); " +
						"                for (var i1 = 0; i1 < outTxtArray.length; i1++) { " +
						"                    for (var i2 = 0; i2 < localEight.length; i2++) { " +
						"                        var txt = String(outTxtArray[i1]); " +
						"                        if (txt.match(localEight[i2])) { " +
						"                            out_text = outTxtArray[i1] + ' ' + outTxtArray[i1 + 1]; " +
						"                            return out_text; " +
						"                        } " +
						"                    } " +
						"                } " +
						"                break; " +
						"            } " +
						"        } " +
						"    } " +
						"}; getDeliveryInfo();", new ValueCallback() {
					@Override
					public void onReceiveValue(Object o) {
						onValueReceived((String)o);
					}
					public void onValueReceived(String value) {
						AppUtils.log(AppUtils.LogLevel.DEBUG, "================= onReceiveValue : " + value);
						// The delivery value is placed into the script unquoted, as received from
						// the JS callback; a null value leaves an empty argument.
						String script = "javascript:window.android.processContent("
								+"document.getElementById('mk_totalprice').innerHTML"
								+","+"MSLOG_var"
								+","+ (value == null ? "" : value)
								+");";

						AppUtils.evaluateScript(view, script, jsCallback);

					}
				});
			}

			if (url.contains("search.html")) {
				AppUtils.evaluateScript(view, "javascript:document.getElementById('keyword_search').value;", new ValueCallback() {
					@Override
					public void onReceiveValue(Object o) {
						onValueReceived((String)o);
					}
					public void onValueReceived(String value) {
						AppUtils.log(AppUtils.LogLevel.DEBUG, "================= onReceiveValue : " + value.replaceAll("\"", ""));
						// The JSON-quoted string from evaluate is stripped of double quotes and
						// URL-encoded as UTF-8 before being sent; on an encoding failure the
						// unencoded keyword is sent.
						String keyword = value.replaceAll("\"", "");
						try {
							keyword = URLEncoder.encode(keyword, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						BasketInfoSender basketInfoSender = new BasketInfoSender(MainActivity.this, AppUtils.getDeviceKey(MainActivity.this), AppConfig.mallId, keyword, "Y");
						basketInfoSender.execute(new Void[0]);
					}
				});
			}

			// The alim popup check runs only on the fourth finished page (pageCount starts at 0
			// and is incremented below), and each early return here also skips the increment, so
			// it stays at 3 and the check repeats on every later page.
			if (pageCount == 3){
				String alim_value = AppConfig.configMap.get(AppConfig.keyAlimEnabled);
				if (alim_value == null || alim_value.isEmpty())
					return;

				if (!alim_value.equals("YES")) {
					return;
				}

				String alim_time = AppConfig.configMap.get(AppConfig.keyAlimTime);
				String alim_text = AppConfig.configMap.get(AppConfig.keyAlimText);

				if (getAlarmState() == AlimState.ALIM_ON_EVENT_END)
					return;

				// After ALIM_ON_EVENT_COMPLETE the check goes on only while isAlertValidToday()
				// holds.
				if (getAlarmState() == AlimState.ALIM_ON_EVENT_COMPLETE) {
                    if(!isAlertValidToday()){
                        return;
                    }
				}

				// The popup opens only from DEFAULT with PREF_ALIM_VALUE unset or "N"; the state
				// is saved as ALIM_ON_ALERTPOPUP_OPEN before launching, so a later page does not
				// open it again.
				if(getAlarmState() == AlimState.DEFAULT && new PrefStore(MainActivity.this).getString("PREF_ALIM_VALUE", "N").equals("N")) {
					saveAlimPopupState(AlimState.ALIM_ON_ALERTPOPUP_OPEN);
					Intent intent = new Intent(MainActivity.this, AlimOnAlertPopupActivity.class);
					MainActivity.this.startActivityForResult(intent, 6666);
				}
			}
			pageCount++;
		}

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

            String url = request.getUrl().toString();

            if (blockUrlLoading) return false;

            //네트웍 연결 상태 체크


            if (! AppUtils.isNetworkAvailable(MainActivity.this)) {

                pendingUrl = url;
                showNetworkError(view);

                return false;

            } else {

                blockUrlLoading = false;

            }

            AppUtils.log(AppUtils.LogLevel.DEBUG,"shouldOverrideUrlLoading : " + url);



            /*
             * url 호출시 지정한 값에 매칭되어 처리하는 부분입니다.
             *
             * powerapp 시작 문자열로 호출하는 부분은 각각 지정하는 작업을 합니다.
             *
             */
            if (url.startsWith("intent://addshortcut") && url.contains("naversearchapp")) {
                try {
                    Intent intent = parseExternalIntent(url);
                    startActivity(intent);
                } catch (android.content.ActivityNotFoundException anfe) {
                    Toast.makeText(MainActivity.this, AppUtils.getString(appContext, R.string.launchAfterAppInstall_txt), Toast.LENGTH_LONG).show();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                return true;
            }

            if (url.startsWith("naversearchapp://addshortcut")) {

                try {
                    Intent intent = parseExternalIntent(url);
                    startActivity(intent);
                } catch (android.content.ActivityNotFoundException anfe) {
                    anfe.printStackTrace();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }

                return true;
            }

            if (url.startsWith("intent:bandapp")) {

                try {
                    Intent intent = parseExternalIntent(url);
                    startActivity(intent);
                } catch (android.content.ActivityNotFoundException anfe) {
                    Toast.makeText(MainActivity.this, AppUtils.getString(appContext, R.string.launchAfterAppInstall_txt), Toast.LENGTH_LONG).show();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }

                return true;
            }

            if (url.contains("about:blank")) {

                return false;

            }  else if (url.contains("app.html")) { // 예외처리

                Toast.makeText(MainActivity.this, AppUtils.getString(appContext, R.string.alreadyAppLanched_txt), Toast.LENGTH_LONG).show();
                return true;

            } else if (url.contains("powerapp://powerappReg")) {// 회원가입 버튼 링크

                if (AppConfig.configMap.get(AppConfig.mobileJoinKey).equals("false")) { // 모바일회원가입 비허용

                    clickListener2 = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getId() == R.id.commonAlertDialog_okLayout) {
                                AppUtils.dismissAlertDialog();
                                dialogShowing = false;
                            }
                        }
                    };

                    alertMessage2 = getString(R.string.impossibleJoinInMobile_txt);

                    alertDialog2 = AppUtils.createAlertDialog(appContext, alertMessage2, clickListener2, true);

                    dialogShowing = true;

                    alertDialog2.show();


                } else if (AppConfig.configMap.get(AppConfig.appJoinOpenKey).equals("YES")) {

                    SessionManager.getInstance().initLoginState(MainActivity.this);


                    String mUrl = AppConfig.baseUrl + "m/powerapp_join.html"; // join url 만들기

                    Intent intent = new Intent(MainActivity.this, CommonWebView.class);
                    intent.putExtra("isAd", false);
                    intent.putExtra("mUrl", mUrl);
                    intent.putExtra("isJoin", true);
                    intent.putExtra("mTitle", getString(R.string.btn_join));
                    startActivity(intent);

                    mainWebView.goBack();

                } else {// 가입 약관 페이지로 이동

                    mainWebView.loadUrl(AppConfig.baseUrl + "m/join_contract.html");

                }

                return true;
            } else if (url.contains("powerapp://login")) { // 로그인시 app에서 처리해야하는 로직


                PrefStore prefStore = new PrefStore(MainActivity.this);

                Uri uri = Uri.parse(url);

                msecureKey = uri.getQueryParameter("msecure_key");
                memberKey = uri.getQueryParameter("mkey"); // 회원 키

                String type = uri.getQueryParameter("sns_login_type");
                String returnUrl = uri.getQueryParameter("returnurl");

                String user_name = uri.getQueryParameter("user_name");
                String user_id = uri.getQueryParameter("u_id"); // url에서 숨김처리된 ID 값
                String user_name_enc = uri.getQueryParameter("u_name"); // url에서 숨김처리된 이름 값

                String decryptedId = null;
                String decryptedUserName = null;

                try {
                    decryptedId = CryptoUtil.decrypt(user_id, "YOUR_DECRYPTION_KEY");
                    decryptedUserName = CryptoUtil.decrypt(user_name_enc, "YOUR_DECRYPTION_KEY");

                } catch (InvalidKeyException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (NoSuchPaddingException e) {
                    e.printStackTrace();
                } catch (InvalidAlgorithmParameterException e) {
                    e.printStackTrace();
                } catch (IllegalBlockSizeException e) {
                    e.printStackTrace();
                } catch (BadPaddingException e) {
                    e.printStackTrace();
                }

                SessionManager.getInstance().setLoggedIn(true); // 로그인 되었기 때문에 해당 값 true

                String decodeUserId = null;
                String decodeUserName = "";

                String[] paramArray = url.split("&");
                if (paramArray == null || paramArray.length == 0) return false;

                String user_id_enc = null;

                for (int i = 0; i < paramArray.length; i++) {

                    if (paramArray[i].contains("user_id")) {
                        user_id_enc = paramArray[i].substring(paramArray[i].indexOf('?') + 1).replace("user_id=", "");
                    }

                }

                if (user_id_enc == null) {
                    return false;
                }

                if (user_name == null || user_name.length() == 0) {

                    user_name = "";

                }

                try {

                    decodeUserName = URLDecoder.decode(user_name, "EUC-KR");
                    decodeUserId = URLDecoder.decode(user_id_enc, "EUC-KR");

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                AppUtils.log(AppUtils.LogLevel.ERROR, "decodedUserName : " + decodeUserName);

                if (decodeUserId == null) return false;

                prefStore.putString("PREF_USER_ID", decodeUserId); // SharedPreference ID 저장
                prefStore.putString("PREF_USER_NAME", decodeUserName); // SharedPreference Name 저장

                /**
                 * 설정에 따라 사용자 이름과 ID 표시
                 */
                if (AppConfig.configMap.get(AppConfig.userInfoDisplayKey).equals("Y")) {

                    nameText.setText("" + prefStore.getString("PREF_USER_NAME", ""));
                    userIdText.setText("(" + prefStore.getString("PREF_USER_ID", "") + ")");

                }



                /* Query String의 USER_ID 값이 복호화한 값과 다르면 복호화한 값으로 교체하는 로직 */
                if (decryptedId != null && ! decodeUserId.equals(decryptedId)) {
                    prefStore.putString("PREF_USER_ID", decryptedId);
                }

                if (decryptedUserName != null && ! decodeUserName.equals(decryptedUserName)) {
                    prefStore.putString("PREF_USER_NAME", decryptedUserName);
                }


                prefStore.putString("PREF_AUTOLOGIN_VALUE", "Y"); // 로그인 되었기 때문에 무조건 "Y"

                if (SessionManager.getInstance().isAlimEnabled()) {

                    AlimSyncTask alimSyncTask = new AlimSyncTask(MainActivity.this, false);

                    alimSyncTask.execute(prefStore.getString("PREF_ALIM_VALUE", "N"));

                }

                AlimUpdateTask alimUpdateTask = new AlimUpdateTask(MainActivity.this, prefStore.getString("PREF_ALIM_VALUE", "N"));
                alimUpdateTask.execute();

                if (type == null || type.length() == 0) {

                    //웹뷰의 caching 초기화
                    mainWebView.clearCache(true);
                    flushCookies();

                }

                String _url = AppConfig.baseUrl + "m/member.html";

                String type2 = "type=login&";

                _url += "?" + type2;
                _url += "msecure_key=" + msecureKey + "&";
                _url += "mkey=" + memberKey + "&";
                _url += "auto_login=Y&";
                _url += "returnurl=" + returnUrl;

                if (type != null && type.length() > 0) {
                    _url += "&sns_login_type=" + type;
                }

                final String loginUrl = _url;

                Map<String, String> extraHeaders = new HashMap<String, String>();
                extraHeaders.put("PowerApp", "PowerApp");

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mainWebView.loadUrl(loginUrl, extraHeaders);
                    }
                }, 500);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    CookieManager.getInstance().flush();

                } else {

                    CookieSyncManager.getInstance().sync();

                }

                return true;

            } else if (url.contains("powerapp://modify")) { // 정보수정시 app에서 처리해야하는 로직

                PrefStore prefStore = new PrefStore(MainActivity.this);

                Uri uri = Uri.parse(url);

                String returnUrl = uri.getQueryParameter("returnurl");

                String user_name = uri.getQueryParameter("user_name");
                String user_id = uri.getQueryParameter("u_id"); // url에서 숨김처리된 ID 값
                String user_name_enc = uri.getQueryParameter("u_name"); // url에서 숨김처리된 Name 값

                String decryptedId = null;
                String decryptedUserName = null;

                try {
                    decryptedId = CryptoUtil.decrypt(user_id, "YOUR_DECRYPTION_KEY");
                    decryptedUserName = CryptoUtil.decrypt(user_name_enc, "YOUR_DECRYPTION_KEY");


                } catch (InvalidKeyException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (NoSuchPaddingException e) {
                    e.printStackTrace();
                } catch (InvalidAlgorithmParameterException e) {
                    e.printStackTrace();
                } catch (IllegalBlockSizeException e) {
                    e.printStackTrace();
                } catch (BadPaddingException e) {
                    e.printStackTrace();
                }

                String decodeUserName = "";

                if (user_name == null || user_name.length() == 0) {

                    user_name = "";

                }

                try {

                    decodeUserName = URLDecoder.decode(user_name, "EUC-KR");

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                AppUtils.log(AppUtils.LogLevel.ERROR, "decodedUserName : " + decodeUserName);

                prefStore.putString("PREF_USER_NAME", decodeUserName); // SharedPreference Name 저장

                String savedId = prefStore.getString("PREF_USER_ID", "");

                /* SharedPreference에 저장된 USER_ID 값이 있고 복호화한 USER_ID와 다를때 복호화한 값으로 교체하는 로직 */
                if (savedId != null && savedId.length() != 0 && decryptedId != null && ( ! savedId.equals(decryptedId) )) {
                    prefStore.putString("PREF_USER_ID", decryptedId);
                }


                if (decryptedUserName != null && ! decodeUserName.equals(decryptedUserName)) {
                    prefStore.putString("PREF_USER_NAME", decryptedUserName);
                }


                if (SessionManager.getInstance().isAlimEnabled()) {

                    AlimSyncTask alimSyncTask = new AlimSyncTask(MainActivity.this, false);

                    alimSyncTask.execute(prefStore.getString("PREF_ALIM_VALUE", "N"));

                }

                AlimUpdateTask alimUpdateTask = new AlimUpdateTask(MainActivity.this, prefStore.getString("PREF_ALIM_VALUE", "N"));
                alimUpdateTask.execute();


                String _url = AppConfig.baseUrl + "" + returnUrl;

                mainWebView.loadUrl(_url);

                return true;

            } else if (url.contains("m/product_detail.html")) { // 상품 상세를 팝업 웹뷰로 띄우는 부분

                Intent intent = new Intent(MainActivity.this, PopupWebview.class);
                intent.putExtra("mTitle", AppUtils.getString(appContext, R.string.zoomView_txt));
                intent.putExtra("mUrl", url);
                startActivity(intent);

                return true;
            } else if ( url.startsWith("powerapp://powerappUpload") ) {

                Uri uri = Uri.parse(url);

                appSettings = new FileUploader(MainActivity.this);

                for (int i = 0; i < appSettings.getCount(); i++) {

                    String val = uri.getQueryParameter(appSettings.getKey(i));

                    appSettings.put(appSettings.getKey(i), val);

                }

                openImagePicker();

                return true;

            } else if (url.startsWith("powerappad://powerappAD")) {
                Uri uri = Uri.parse(url);
                String load_url = uri.getQueryParameter("load_url");

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(load_url));
                startActivity(intent);

                return true;
            } else if (url.startsWith("lguthepay")) {

                try {
                    Intent intent = parseExternalIntent(url);

                    startActivity(intent);

                } catch (URISyntaxException e) {

                    e.printStackTrace();

                } catch (android.content.ActivityNotFoundException e) {
                    e.printStackTrace();
                }

                return true;

            } else if (url.contains("ispmobile")) {
                try {

                    Intent i = parseExternalIntent(url);
                    startActivity(i);

                } catch (ActivityNotFoundException e) { // 앱이 설치되지 않았을 때 Exception

                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=kvp.jjy.MispAndroid320"));
                    startActivity(i);

                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                return true;

            } else if (url.startsWith("intent://") && url.contains("lottecard")) {
                try {

                    Intent i = parseExternalIntent(url);
                    startActivity(i);

                } catch (ActivityNotFoundException e) { // 앱이 설치되지 않았을 때 Exception

                    String installPackage = url.substring(url.lastIndexOf("package=") + 8, url.indexOf(";end"));
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + installPackage)));

                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                return true;
            } else if (url.contains("mpocket.online.ansimclick")) {
                try {

                    Intent i = parseExternalIntent(url);
                    startActivity(i);

                } catch (ActivityNotFoundException e) {

                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=kr.co.samsungcard.mpocket"));
                    startActivity(i);

                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }

                return true;
            } else if (url.startsWith("vguardcheck://") || url.startsWith("vguardstart://") || url.startsWith("vguardend://") || url.startsWith("ahnlabv3mobileplus") || url.startsWith("intent://mvaccine")) {
                try {

                    Intent i = parseExternalIntent(url);
                    startActivity(i);

                } catch (ActivityNotFoundException e) {
                    if (url.startsWith("intent://mvaccine")) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.TouchEn.mVaccine.webs"));
                        startActivity(i);
                    } else {
                        e.printStackTrace();
                    }
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }

                return true;
            } else if (url.contains("shinhan-sr-ansimclick") || url.contains("com.shcard.smartpay")) {
                try {

                    flushCookies();

                    Intent i = parseExternalIntent(url);
                    startActivity(i);


                } catch (ActivityNotFoundException e) {

                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.shcard.smartpay"));
                    startActivity(i);

                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }

                return true;
            } else if (url.contains("hdcardappcardansimclick://")) {

                try {

                    Intent i = parseExternalIntent(url);
                    startActivity(i);

                } catch (ActivityNotFoundException e) {

                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.hyundaicard.appcard"));
                    startActivity(i);

                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }

                return true;
            } else if (url.startsWith("wallet")) {

                try {

                    Intent i = parseExternalIntent(url);
                    startActivity(i);

                } catch (ActivityNotFoundException e) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("samsungapps://ProductDetail/com.sec.android.wallet"));
                    startActivity(i);

                    e.printStackTrace();

                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }

                return true;
            } else if (url.startsWith("intent://")) {

                try {

                    Intent i = parseExternalIntent(url);
                    startActivity(i);

                } catch (ActivityNotFoundException e) {

                    if (url.contains("com.hanaskcard.paycla")) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.hanaskcard.paycla"));
                        startActivity(i);
                    } else if (url.contains("com.skp.android.paypin")) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.skp.android.paypin"));
                        startActivity(i);
                    } else if (url.indexOf("intent://citispayapp") > -1) {

                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.citibank.cardapp"));
                        startActivity(i);

                    } else {
                        try {

                            Intent i2 = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            if (i2.getPackage().equals("com.kakao.talk")
                                    || i2.getPackage().equals("com.kakao.story")
                                    || i2.getPackage().equals("jp.naver.line.android")
                                    || i2.getPackage().equals("com.nhn.android.band")) {

                                mainWebView.stopLoading();
                                Toast.makeText(MainActivity.this, AppUtils.getString(appContext, R.string.launchAfterAppInstall_txt), Toast.LENGTH_LONG).show();

                                return true;
                            }
                            i.setData(Uri.parse("market://details?id=" + i2.getPackage()));
                            startActivity(i);

                        } catch (Exception e1) {
                            e1.printStackTrace();

                            mainWebView.stopLoading();
                            Toast.makeText(MainActivity.this, AppUtils.getString(appContext, R.string.launchAfterAppInstall_txt), Toast.LENGTH_LONG).show();

                            return true;
                        }
                    }

                    e.printStackTrace();

                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                return true;
            } else if (url.startsWith("market://details?id=")) {

                try {

                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);

                } catch (android.content.ActivityNotFoundException e) {
                }
                return true;
            } else if (url.startsWith("http://") || url.startsWith("https://")) {
                return super.shouldOverrideUrlLoading(view, url);
            } else if (url.startsWith("intent:kakaolink://send")) {

                try {
                    Intent i = parseExternalIntent(url);
                    startActivity(i);
                } catch (android.content.ActivityNotFoundException anfe) {
                    Toast.makeText(MainActivity.this, AppUtils.getString(appContext, R.string.launchAfterAppInstall_txt), Toast.LENGTH_LONG).show();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }

                return true;
            } else if (url.startsWith("intent:storylink://posting")) {

                try {
                    Intent i = parseExternalIntent(url);
                    startActivity(i);
                } catch (android.content.ActivityNotFoundException anfe) {
                    Toast.makeText(MainActivity.this, AppUtils.getString(appContext, R.string.launchAfterAppInstall_txt), Toast.LENGTH_LONG).show();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }

                return true;
            } else {

                try {

                    Intent i = parseExternalIntent(url);
                    startActivity(i);

                } catch (ActivityNotFoundException e) {

                    if (url.indexOf("paypin://") > -1) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.skp.android.paypin"));
                        startActivity(i);
                    } else {
                        try {

                            Intent i2 = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse("market://details?id=" + i2.getPackage()));
                            startActivity(i);

                        } catch (URISyntaxException e1) {
                            e1.printStackTrace();
                        }
                    }

                    e.printStackTrace();

                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                return true;
            }

        } // end of main web client

        private Intent parseExternalIntent(String url) throws URISyntaxException {
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            return intent;
        }

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, final String url) {
			if (blockUrlLoading)
				return false;
			if (!AppUtils.isNetworkAvailable(MainActivity.this)) {
				pendingUrl = url;
				showNetworkError(view);
				return false;
			}
			blockUrlLoading = false;
			
			AppUtils.log(AppUtils.LogLevel.DEBUG, "shouldOverrideUrlLoading : " + url);

			if(url.startsWith("intent://addshortcut") && url.contains("naversearchapp")){
				view.stopLoading();
				Intent intent;
				try {
					intent = parseExternalIntent(url);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(MainActivity.this,
							AppUtils.getString(appContext, R.string.launchAfterAppInstall_txt),
							Toast.LENGTH_LONG).show();
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}

				return true;
			}


			if(url.startsWith("naversearchapp://addshortcut")){
				Intent intent;
				try {
					intent = parseExternalIntent(url);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				return true;
			}



			if (url.startsWith("intent:bandapp")) {
				//코리아 밴드로 연결되는 URL
				Intent intent;
				try {
					intent = parseExternalIntent(url);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(MainActivity.this,
							AppUtils.getString(appContext, R.string.launchAfterAppInstall_txt),
							Toast.LENGTH_LONG).show();
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				return true;
			} else if (url.contains("about:blank")) {
				return false;
			} else if (url.contains("app.html")) {
				Toast.makeText(MainActivity.this, AppUtils.getString(appContext, R.string.alreadyAppLanched_txt), Toast.LENGTH_LONG).show();
				return true;
			} else if(url.contains("powerapp://powerappReg")){

				if (AppConfig.settings.get(AppConfig.KEY_MOBILE_JOIN_ENABLED).equals("false")) {
					clickListener2 = new OnClickListener() {

						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.commonAlertDialog_okLayout:
								AppUtils.dismissAlertDialog();
								dialogShowing = false;
								break;
							}
						}
					};

					alertMessage2 = getString(R.string.impossibleJoinInMobile_txt);

					alertDialog2 = AppUtils.createAlertDialog(appContext,
							alertMessage2, clickListener2, true);

					dialogShowing = true;
					alertDialog2.show();


				} else {

					if(AppConfig.settings.get(AppConfig.KEY_JOIN_STATUS).equals("YES")){
						SessionManager.getInstance().setActivity(MainActivity.this);
						String joinUrl = AppConfig.baseUrl + "m/powerapp_join.html";

						Intent intent = new Intent(MainActivity.this,CommonWebView.class);
						intent.putExtra("isAd", false);
						intent.putExtra("mUrl", joinUrl);
						intent.putExtra("isJoin", true);
						intent.putExtra("mTitle", getString(R.string.btn_join));
						startActivity(intent);
						mainWebView.goBack();
					}else{
						mainWebView.loadUrl(AppConfig.baseUrl + "m/join_contract.html");
					}
				}
				return true;
			} else if(url.contains("powerapp://login")){

				final PrefStore store = new PrefStore(MainActivity.this);

				Uri uri = Uri.parse(url);
				msecureKey = uri.getQueryParameter("msecure_key");
				memberKey = uri.getQueryParameter("mkey");


				String snsLoginType = uri.getQueryParameter("sns_login_type");
				String returnUrl = uri.getQueryParameter("returnurl");
				String userName = uri.getQueryParameter("user_name");


				String encryptedId = uri.getQueryParameter("u_id");
				String encryptedUserName = uri.getQueryParameter("u_name");

				String decryptedId = null;
				String decryptedUserName = null;

				try {
					decryptedId = CryptoUtil.decrypt(encryptedId,"YOUR_DECRYPTION_KEY");
					decryptedUserName = CryptoUtil.decrypt(encryptedUserName,"YOUR_DECRYPTION_KEY");
				} catch (InvalidKeyException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (NoSuchPaddingException e) {
					e.printStackTrace();
				} catch (InvalidAlgorithmParameterException e) {
					e.printStackTrace();
				} catch (IllegalBlockSizeException e) {
					e.printStackTrace();
				} catch (BadPaddingException e) {
					e.printStackTrace();
				}



				SessionManager.getInstance().setAutoLogin(true);
				String[] urlSplit = url.split("&");

				if(urlSplit == null || urlSplit.length == 0)
					return false;

				String userId = null;

				for(int i=0; i<urlSplit.length; i++){
					if(urlSplit[i].contains("user_id")){
						userId = urlSplit[i].substring(urlSplit[i].indexOf('?') + 1).replace("user_id=", "");
					}

				}

				if(userId == null)
					return false;

				if(userName == null || userName.length() == 0)
					userName = "";

				String decodedUserName = "";
				String decodedUserId = null;

				try {
					decodedUserName = URLDecoder.decode(userName, "EUC-KR");
					decodedUserId = URLDecoder.decode(userId, "EUC-KR");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				AppUtils.log(AppUtils.LogLevel.ERROR, "decodedUserName : " + decodedUserName);

				if(decodedUserId == null)
					return false;
				store.putString("PREF_USER_ID", decodedUserId);
				store.putString("PREF_USER_NAME", decodedUserName);
				if(AppConfig.settings.get(AppConfig.KEY_SHOW_USER_INFO).equals("Y")){
					nameText.setText(""+store.getString("PREF_USER_NAME", ""));
					userIdText.setText("("+store.getString("PREF_USER_ID","")+")");
				}


				//암호화된 아이디와 파라미터 값이 다르면 강제 치환
				if(decryptedId != null && !decodedUserId.equals(decryptedId)){
					store.putString("PREF_USER_ID", decryptedId);
				}

				//암호화된 이름과 파라미터 값이 다르면 강제 치환
				if(decryptedUserName != null && !decodedUserName.equals(decryptedUserName)){
					store.putString("PREF_USER_NAME", decryptedUserName);
				}
				store.putString("PREF_AUTOLOGIN_VALUE", "Y");


				if(SessionManager.getInstance().isAlimEnabled()) {
					AlimSyncTask asyncTask = new AlimSyncTask(MainActivity.this, false);
					asyncTask.execute(new String[]{store.getString("PREF_ALIM_VALUE", "N")});
				}

				AlimUpdateTask updateAsyncTask = new AlimUpdateTask(MainActivity.this, store.getString("PREF_ALIM_VALUE", "N"));
				updateAsyncTask.execute();

				if(snsLoginType == null || snsLoginType.length() == 0) {
					mainWebView.clearCache(true);
					flushCookies();
				}



				String loginUrl = AppConfig.baseUrl + "m/member.html?type=login&msecure_key=" + msecureKey + "&mkey=" + memberKey + "&auto_login=Y&returnurl="+returnUrl;

				if(snsLoginType != null && snsLoginType.length() > 0) {
					loginUrl += "&sns_login_type="+snsLoginType;
				}

				final Map<String, String> requestHeaders = new HashMap<String, String>();
				requestHeaders.put("PowerApp", "PowerApp");

				final String finalUrl = loginUrl;
				new Handler().postDelayed(new Runnable() {
					public void run() {
						mainWebView.loadUrl(finalUrl, requestHeaders);
					}
				}, 500);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					CookieManager.getInstance().flush();
				} else {
					CookieSyncManager.getInstance().sync();
				}

				return true;
			} else if(url.contains("powerapp://modify")){

				PrefStore store = new PrefStore(MainActivity.this);

				Uri uri = Uri.parse(url);
				String returnUrl = uri.getQueryParameter("returnurl");
				String userName = uri.getQueryParameter("user_name");

				String encryptedId = uri.getQueryParameter("u_id");
				String encryptedUserName = uri.getQueryParameter("u_name");

				String decryptedId = null;
				String decryptedUserName = null;

				try {
					decryptedId = CryptoUtil.decrypt(encryptedId,"YOUR_DECRYPTION_KEY");
					decryptedUserName = CryptoUtil.decrypt(encryptedUserName,"YOUR_DECRYPTION_KEY");
				} catch (InvalidKeyException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (NoSuchPaddingException e) {
					e.printStackTrace();
				} catch (InvalidAlgorithmParameterException e) {
					e.printStackTrace();
				} catch (IllegalBlockSizeException e) {
					e.printStackTrace();
				} catch (BadPaddingException e) {
					e.printStackTrace();
				}

				if(userName == null || userName.length() == 0)
					userName = "";

				String decodedUserName = "";

				try {
					decodedUserName = URLDecoder.decode(userName, "EUC-KR");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				AppUtils.log(AppUtils.LogLevel.ERROR, "decodedUserName : " + decodedUserName);
				store.putString("PREF_USER_NAME", decodedUserName);

				String savedId = store.getString("PREF_USER_ID", "");

				if (savedId != null && savedId.length() != 0) {// 이전에 저장된 아이디가 있을경우
					if (decryptedId != null && !savedId.equals(decryptedId)) {// 서버에 저장된 아이디와 비교하여
						// 로그인한 아이디가 다를경우
						store.putString("PREF_USER_ID", decryptedId);
					}
				}

				//암호화된 이름과 파라미터 값이 다르면 강제 치환
				if(decryptedUserName != null && !decodedUserName.equals(decryptedUserName)){
					store.putString("PREF_USER_NAME", decryptedUserName);
				}

				if(SessionManager.getInstance().isAlimEnabled()) {
					AlimSyncTask asyncTask = new AlimSyncTask(MainActivity.this,false);
					asyncTask.execute(new String[]{store.getString("PREF_ALIM_VALUE", "N")});
				}

				AlimUpdateTask updateAsyncTask = new AlimUpdateTask(MainActivity.this, store.getString("PREF_ALIM_VALUE", "N"));
				updateAsyncTask.execute();



				mainWebView.loadUrl(AppConfig.baseUrl + returnUrl);
				return true;
			} else if(url.contains("m/product_detail.html")) {
				//상품평 이미지 줌뷰
				Intent detailIntent = new Intent(MainActivity.this, PopupWebview.class);
				detailIntent.putExtra("mTitle", AppUtils.getString(appContext, R.string.zoomView_txt));
				detailIntent.putExtra("mUrl", url);
				startActivity(detailIntent);
				return true;
			} else if (url.startsWith("powerapp://powerappUpload")) {
				Uri uri = Uri.parse(url);
				appSettings = new FileUploader(MainActivity.this);

				for (int i = 0; i < appSettings.getCount(); i++) {
					String val = uri.getQueryParameter(appSettings.getKey(i));
					appSettings.put(appSettings.getKey(i), val);
				}

				openImagePicker();
				return true;
			} else if (url.startsWith("powerappad://powerappAD")){
				Uri uri = Uri.parse(url);
				String loadUrl = uri.getQueryParameter("load_url");
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(loadUrl));
				startActivity(intent);
				return true;
			} else if (url.startsWith("lguthepay")) {
				Intent intent = null;
				try {
					intent = parseExternalIntent(url);
					startActivity(intent);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				return true;
			}else if (url.contains("ispmobile")) {
				try {
					Intent intent = parseExternalIntent(url);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=kvp.jjy.MispAndroid320"));
					startActivity(intent);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				return true;
			} else if(url.startsWith("intent://") && url.contains("lottecard")){
				try {
					Intent intent = parseExternalIntent(url);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					String packageName = url.substring(url.lastIndexOf("package=") + 8,url.indexOf(";end"));
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + packageName)));
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				return true;
			} else if (url.contains("mpocket.online.ansimclick")) {
				try {
					Intent intent = parseExternalIntent(url);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=kr.co.samsungcard.mpocket"));
					startActivity(intent);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				return true;
			} else if ((url.startsWith("vguardcheck://")) || (url.startsWith("vguardstart://")) || (url.startsWith("vguardend://")) || url.startsWith("ahnlabv3mobileplus") || (url.startsWith("intent://mvaccine"))) {
				try {
					Intent intent = parseExternalIntent(url);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					if (url.startsWith("intent://mvaccine")) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.TouchEn.mVaccine.webs"));
						startActivity(intent);
					} else {
						e.printStackTrace();
					}
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				return true;
			} else if (url.contains("shinhan-sr-ansimclick") || url.contains("com.shcard.smartpay")) {// 신한체크카드 안심클릭 예외처리
				try {
					flushCookies();
					Intent intent = parseExternalIntent(url);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.shcard.smartpay"));
					startActivity(intent);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				return true;
			} else if (url.contains("hdcardappcardansimclick://")) {// 현대카드 안심클릭 예외처리
				try {
					Intent intent = parseExternalIntent(url);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.hyundaicard.appcard"));
					startActivity(intent);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				return true;
			} else if (url.startsWith("wallet")) {
				try {
					Intent intent = parseExternalIntent(url);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("samsungapps://ProductDetail/com.sec.android.wallet"));
					startActivity(intent);
					e.printStackTrace();
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				return true;
			} else if (url.startsWith("intent://")) {// 안드로이드웹에서 예외처리
				try {
					Intent intent = parseExternalIntent(url);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					if (url.contains("com.hanaskcard.paycla")) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.hanaskcard.paycla"));
						startActivity(intent);
					} else if (url.contains("com.skp.android.paypin")) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.skp.android.paypin"));
						startActivity(intent);
					} else if (url.indexOf("intent://citispayapp") > -1) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.citibank.cardapp"));
						startActivity(intent);
					} else {
						try {
							Intent i = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
							Intent intent = new Intent(Intent.ACTION_VIEW);
							if(i.getPackage().equals("com.kakao.talk") || i.getPackage().equals("com.kakao.story") || i.getPackage().equals("jp.naver.line.android") ||  i.getPackage().equals("com.nhn.android.band")) {
								mainWebView.stopLoading();
								Toast.makeText(MainActivity.this,
										AppUtils.getString(appContext, R.string.launchAfterAppInstall_txt),
										Toast.LENGTH_LONG).show();
								return true;
							}
							intent.setData(Uri.parse("market://details?id=" + i.getPackage()));
							startActivity(intent);
						} catch (Exception e1) {
							e1.printStackTrace();
							mainWebView.stopLoading();
							Toast.makeText(MainActivity.this,
									AppUtils.getString(appContext, R.string.launchAfterAppInstall_txt),
									Toast.LENGTH_LONG).show();
							return true;
						}
					}

					e.printStackTrace();
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				return true;
			} else if (url.startsWith("market://details?id=")) {
				try {
					Intent exceptionIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(exceptionIntent);
				} catch (android.content.ActivityNotFoundException anfe) {
				}
				return true;
			} else if (url.contains("youtube.com")) {
				mainWebView.stopLoading();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				intent.setPackage("com.google.android.youtube");
				startActivity(intent);
				return true;
			} else if (url.startsWith("http://") || url.startsWith("https://")) {
				return super.shouldOverrideUrlLoading(view, url);
			} else if (url.startsWith("intent:kakaolink://send")) {
				Intent intent;
				try {
					intent = parseExternalIntent(url);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					//앱이 설치되어 있지 않을 경우 해당 메시지 리턴. 플레이스토어에 가지 않는다.
					Toast.makeText(MainActivity.this,
							AppUtils.getString(appContext, R.string.launchAfterAppInstall_txt),
							Toast.LENGTH_LONG).show();
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				return true;
			} else if (url.startsWith("intent:storylink://posting")) {
				Intent intent;
				try {
					intent = parseExternalIntent(url);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					//앱이 설치되어 있지 않을 경우 해당 메시지 리턴. 플레이스토어에 가지 않는다.
					Toast.makeText(MainActivity.this,
							AppUtils.getString(appContext, R.string.launchAfterAppInstall_txt),
							Toast.LENGTH_LONG).show();
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				return true;
			} else {
				Intent intent;
				try {
					// 이미 입력된 url 정보중에서 intent: 지움
					intent = parseExternalIntent(url);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					if (url.indexOf("paypin://") > -1) {
						Intent hdIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.skp.android.paypin"));
						startActivity(hdIntent);
					} else {
						Intent i;
						try {
							i = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
							Intent exePayIntent = new Intent(
									Intent.ACTION_VIEW);
							exePayIntent.setData(Uri.parse("market://details?id="
									+ i.getPackage()));
							startActivity(exePayIntent);
						} catch (URISyntaxException e1) {
							e1.printStackTrace();
						}
					}
					e.printStackTrace();
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				return true;
			}
		}

    }

    private String portalYN;

    private WebView subWebView;

    public class FullscreenChromeClient extends WebChromeClient {
        private Activity activity = null;
        private View customView;
        private int originalOrientation;
        private CustomViewCallback customViewCallback;
        private final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        private FrameLayout customViewContainer;

        public FullscreenChromeClient(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

                // A second show request while one is active is refused at once via its callback,
                // so only one custom view is attached at a time.
                if (customView != null) {
                    callback.onCustomViewHidden();
                    return;
                }
                // Saved so onHideCustomView can put the activity's orientation back as it was.
                originalOrientation = activity.getRequestedOrientation();
                FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
                // Wrapped in a black container that swallows touches, so the page under the
                // fullscreen view cannot be touched through it.
                customViewContainer = new FullscreenContainer(activity);
                customViewContainer.addView(view, layoutParams);
                customViewContainer.setBackgroundColor(Color.BLACK);
                decorView.addView(customViewContainer, layoutParams);
                customView = view;
                setFullscreen(true);
                customViewCallback = callback;
            }
            // The super call still runs when the SDK check fails, so on older versions nothing is
            // attached.
            super.onShowCustomView(view, callback);
        }

        @Override
        public void onShowCustomView(View view, int requestedOrientation, final CustomViewCallback callback) {
            onShowCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            // Nothing to undo unless a view was shown; repeated hide calls are ignored.
            if (customView == null) return;

            // Must run before customView is cleared, since setFullscreen only resets the view's
            // system UI flags while it is set.
            setFullscreen(false);
            FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
            decorView.removeView(customViewContainer);
            customViewContainer = null;
            customView = null;
            // Tells WebChromeClient the view is gone only after it is detached and the state
            // reset, so a new show request is accepted.
            customViewCallback.onCustomViewHidden();
            activity.setRequestedOrientation(originalOrientation);
        }

        // Consumes every touch so nothing beneath the fullscreen view receives it.
        private class FullscreenContainer extends FrameLayout {
            public FullscreenContainer(Context context) {
                super(context);
            }

            @Override
            public boolean onTouchEvent(MotionEvent evt) {
                return true;
            }
        }

        /**
         * Sets or clears only FLAG_FULLSCREEN, leaving all other window flags as they were.
         */
        private void setFullscreen(boolean enabled) {
            Window win = activity.getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_FULLSCREEN;
            if (enabled) {
                winParams.flags |= bits;
            } else {
                winParams.flags &= ~bits;
                if (customView != null) {
                    customView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
            }
            win.setAttributes(winParams);
        }

        /**
         * A page's file input (Android 5.0 and later). The chosen file comes back to
         * onActivityResult under request code 10004, which hands it to filePathCallback.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams fileChooserParams) {
            // A chooser left open before is answered with no file, so its page does not keep waiting.
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
            }
            filePathCallback = callback;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            try {
                activity.startActivityForResult(Intent.createChooser(intent, "File Chooser"), 10004);
            } catch (ActivityNotFoundException e) {
                filePathCallback = null;
                return false;
            }
            return true;
        }

        /**
         * A page's file input before Android 5.0. The file comes back under request code 10001 to
         * fileUploadCallback.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            fileUploadCallback = uploadMsg;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            activity.startActivityForResult(Intent.createChooser(intent, "File Chooser"), 10001);
        }

        /**
         * A page's alert() is shown as the app's common alert; its OK button confirms
         * activeJsResult.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            activeJsResult = result;
            alertMessage2 = message;
            showCommonAlert();
            return true;
        }

        /**
         * A page's confirm() is shown as the app's confirm dialog, which answers confirmResult.
         */
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            confirmResult = result;
            confirmMessage = message;
            showConfirmDialog();
            return true;
        }

        /**
         * window.open() from a page. The first window becomes primaryPageView (isPageLoading), a
         * window opened over it becomes secondaryPageView (isBackLocked). onKeyDown sends the back
         * key to the top one and closes it when it has no history left.
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            PopupWebView newWindow = new PopupWebView(activity);
            newWindow.getSettings().setJavaScriptEnabled(true);
            newWindow.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            newWindow.getSettings().setSupportMultipleWindows(true);
            newWindow.getSettings().setDomStorageEnabled(true);
            newWindow.setWebViewClient(new AppUrlClient());
            newWindow.setWebChromeClient(this);
            newWindow.addJavascriptInterface(new JsBridge(), "android");
            webViewContainer.addView(newWindow, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (isPageLoading) {
                secondaryPageView = newWindow;
                isBackLocked = true;
            } else {
                primaryPageView = newWindow;
                isPageLoading = true;
            }
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWindow);
            resultMsg.sendToTarget();
            return true;
        }

        /**
         * window.close() in a popup window closes it and clears its flag.
         */
        @Override
        public void onCloseWindow(WebView window) {
            if (window == secondaryPageView) {
                isBackLocked = false;
                secondaryPageView.close();
                secondaryPageView = null;
            } else if (window == primaryPageView) {
                isPageLoading = false;
                primaryPageView.close();
                primaryPageView = null;
            }
            super.onCloseWindow(window);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (progressBar != null) {
                progressBar.setProgress(newProgress);
            }
        }
    }
}
