package com.daldaro.pinksisly;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;

import com.a.a.e_2;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.daldaro.pinksisly.util.AppConfig;
import com.daldaro.pinksisly.util.AppUtils;
import com.daldaro.pinksisly.util.DailyNoticeDialog;
import com.daldaro.pinksisly.util.FontManager;
import com.daldaro.pinksisly.util.NoticeDialog;
import com.daldaro.pinksisly.util.PopupData;
import com.daldaro.pinksisly.util.PrefStore;
import com.daldaro.pinksisly.util.SessionManager;
import com.daldaro.pinksisly.util.VersionChecker;
import com.daldaro.pinksisly.util.ViewHelper;
import java.util.ArrayList;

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

    public static WebView mainWebView;
    public static long lastBackTime;
    public static long lastResumeTime;
    public static boolean dialogShowing;
    public static Dialog alertDialog2;
    public static String alertMessage2;
    public static JsResult result;
    public static View.OnClickListener clickListener2;
    static Context appContext;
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
    private LinearLayout folderLayout;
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
    ValueCallback<Uri> uploadMessage;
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
    private CoordinatorLayout.e drawerBehavior;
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

            pref.setBoolean(key, value);
        }
    };

    private boolean isTimePickerShown = false;
    private boolean isEndTimePickerShown = false;

    /**
     * Start and end pickers share saveAlarmTime. The "1" and "2" tags pick which slot is saved.
     */
    private TimePickerDialog.OnTimeSetListener startTimeListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker picker, int hourOfDay, int minute) {
            saveAlarmTime("1", hourOfDay, minute);
        }
    };

    private TimePickerDialog.OnTimeSetListener endTimeListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker picker, int hourOfDay, int minute) {
            saveAlarmTime("2", hourOfDay, minute);
        }
    };

    ValueCallback<String> mValueCallback = new ValueCallback<String>() {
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
                AppUtils.closeDialog();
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
        // prevUrl1 is read but not used.
        if (currentIndex == 1) {
            String prevUrl1 = webBackForwardList.getItemAtIndex(1).getUrl();
            String prevUrl2 = webBackForwardList.getItemAtIndex(0).getUrl();
            if (checkLoginState(prevUrl2)) {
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


            // The join label depends on two settings. KEY_JOIN_BUTTON_HIDDEN must not be "false"
            // and KEY_JOIN_ENABLED must be "YES"; otherwise the other label is used.
            if (!AppConfig.settings.get(AppConfig.KEY_JOIN_BUTTON_HIDDEN).equals("false") && AppConfig.settings.get(AppConfig.KEY_JOIN_ENABLED).equals("YES")) {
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
                drawerLayout.e(Gravity.RIGHT);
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
                    View ii = inflater.inflate(R.layout.powerfolder_product_dialog, null);
                    final LinearLayout layout = (LinearLayout) ii.findViewById(R.id.powerFolderProductDialog_contentLayout);
                    final TextView clicktext = (TextView) ii.findViewById(R.id.powerFolderProductDialog_closeTv);
                    clicktext.setTypeface(companyFont);
                    final TextView cancelText = (TextView) ii.findViewById(R.id.powerFolderProductDialog_cancleTv);
                    clicktext.setOnClickListener(new View.OnClickListener() {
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

                    dialog.setContentView(ii);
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
                                    LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(drawableSize, drawableSize);
                                    bg.setLayoutParams(layoutParams1);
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

                                            com.a.a.g.b.d target = new com.a.a.g.b.d(bg);
                                            e_2.c(appContext).a(imgPath).a(target);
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


}
