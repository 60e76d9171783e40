package com.daldaro.pinksisly;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import com.daldaro.pinksisly.util.AlimSyncTask;
import com.daldaro.pinksisly.util.AlimUpdateTask;
import com.daldaro.pinksisly.util.AppConfig;
import com.daldaro.pinksisly.util.AppUtils;
import com.daldaro.pinksisly.util.PrefStore;
import com.daldaro.pinksisly.util.SessionManager;
import com.daldaro.pinksisly.util.ShortcutStore;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

/**
 * NewApi lint is suppressed for the whole class, so calls above the minimum API level are not
 * flagged anywhere in it.
 */
@SuppressLint("NewApi")
public class MainActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {
    private static final int MSG_LOGIN_RESTART = 1;
    public static Dialog alertDialog2;
    public static String alertMessage2;
    public static View.OnClickListener clickListener2;
    public static boolean dialogShowing;
    public static long lastBackTime;
    public static WebView mainWebView;
    static Context appContext;
    DrawerLayout drawerLayout;
    ValueCallback<String> jsCallback;
    String pendingUrl = null;
    private LinearLayout alimDetailLayout;
    private String alimValue;
    private ImageView alimToggleImage;
    private LinearLayout alimMannerLayout;
    private String managerEnabled;
    private ImageView managerToggleImage;
    private EditText managerStartInput;
    private EditText managerEndInput;
    private LinearLayout alarmTimeRow;
    private String inviteNameEnabled;
    private Bitmap barcodeBitmap;
    private String memberKey;
    private Dialog languageDialog = null;
    private String pendingMessage;

    private LinearLayout bottomLayout;
    private LinearLayout headerLayout;
    private int productIndex;
    private int alarmSelection;

    private boolean smallAnimPlayed;

    private String currentLocale;

    private WebView webView;
    private boolean clickBlocked;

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
                if (drawerLayout.g(5)) {
                    drawerLayout.f(5);
                } else {
                    drawerLayout.e(5);
                }
                mainWebView.loadUrl(AppConfig.baseUrl + "/m/product_list.html?xcode=050");

                break;

            case R.id.ly_close:
            case R.id.ly_close2:
                if (drawerLayout.g(5)) {
                    drawerLayout.f(5);
                } else {
                    drawerLayout.e(5);
                }
                break;


            case R.id.open_source_text:
                if (drawerLayout.g(5)) {
                    drawerLayout.f(5);
                } else {
                    drawerLayout.e(5);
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

                if (AppConfig.updateRequired || AppConfig.latestVersion.isEmpty()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                    startActivity(intent);
                }
                break;

            case R.id.bacode_btn:
                Intent bacodeIntent = new Intent(this, ResizeBacode.class);
                bacodeIntent.putExtra("bitmap", barcodeBitmap);
                startActivity(bacodeIntent);
                break;

            case R.id.user_point_linear:
                mainWebView.loadUrl(AppConfig.baseUrl + "/m/mypage.html?mypage_type=mypoint");
                drawerLayout.f(5);
                break;

            case R.id.user_coupon_linear:
                mainWebView.loadUrl(AppConfig.baseUrl + "/m/coupon_list.html");
                drawerLayout.f(5);
                break;

            case R.id.user_emoney_linear:
                mainWebView.loadUrl(AppConfig.baseUrl + "/m/mypage.html?mypage_type=myemoney");
                drawerLayout.f(5);
                break;

            case R.id.user_reserve_linear:
                mainWebView.loadUrl(AppConfig.baseUrl + "/m/mypage.html?mypage_type=myreserve");
                drawerLayout.f(5);
                break;

            case R.id.user_info_linear:

                mainWebView.loadUrl(AppConfig.baseUrl + "m/mypage.html");
                drawerLayout.f(5);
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
                if (drawerLayout.g(5)) {
                    drawerLayout.f(5);
                } else {
                    drawerLayout.e(5);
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

                    AppConfig.settingKeys.get(AppConfig.alarmKeyIndex).equals("DEFAULT");

                    alimToggleImage.setImageResource(R.drawable.toggle_on);
                    openDrawerState(true);
                    alimValue = "Y";
                    // The UI state and the stored preference change together, so the next launch
                    // sees the same "Y".
                    prefStore.put("PREF_ALIM_VALUE", alimValue);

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
                        try {
                            // get() blocks the calling thread until the sync finishes, so
                            // AlimUpdateTask always starts after it. Interruption or failure is
                            // only printed, and the update still runs.
                            alimSyncTask.execute(alimValue).get();
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        } catch (ExecutionException e1) {
                            e1.printStackTrace();
                        }
                    }
                    new AlimUpdateTask(this, alimValue).execute();
                    AppUtils.showToast(this, String.format(message, AppConfig.settingKeys.get(AppConfig.memberKeyIndex), currentDate));
                } else {
                    showAlarmOffDialog(currentDate);
                }
                break;
            case R.id.btn_alim_manager_setting:

                // Turning the manager on restores the last saved start and end times. An empty
                // string is used when none were saved.
                if (managerEnabled.equals("N")) {
                    AppConfig.settingKeys.get(AppConfig.alarmKeyIndex).equals("DEFAULT");

                    managerToggleImage.setImageResource(R.drawable.toggle_on);
                    managerEnabled = "Y";
                    prefStore.put("PREF_MANAGER_VALUE", managerEnabled);

                    String managerStartTime = prefStore.get("PREF_MANAGER_START_VALUE", "");
                    String managerEndTime = prefStore.get("PREF_MANAGER_END_VALUE", "");

                    alimMannerLayout.setVisibility(View.VISIBLE);
                    managerStartInput.setText(managerStartTime);
                    managerEndInput.setText(managerEndTime);

                } else {
                    AppConfig.settingKeys.get(AppConfig.alarmKeyIndex).equals("DEFAULT");

                    managerToggleImage.setImageResource(R.drawable.toggle_off);
                    managerEnabled = "N";
                    prefStore.put("PREF_MANAGER_VALUE", managerEnabled);

                    // Turning the manager off hides the times but leaves the stored start and end
                    // values as they are.
                    alimMannerLayout.setVisibility(View.GONE);
                }

                break;
            case R.id.btn_review:
                SessionManager.getInstance().setLoginReason(SessionManager.LoginReason.REVIEW);
                if (drawerLayout.g(5)) {
                    drawerLayout.f(5);
                } else {
                    drawerLayout.e(5);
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
                if (drawerLayout.g(5)) {
                    drawerLayout.f(5);
                    sessionHandler.sendEmptyMessage(MSG_LOGIN_RESTART);
                } else {
                    drawerLayout.e(5);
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
                if (drawerLayout.g(5)) {
                    drawerLayout.f(5);
                } else {
                    drawerLayout.e(5);
                }
                // The flag is true when the invite-name setting equals "false". In that case
                // joining is refused with a dialog instead of loading the page.
                boolean isInviteNameEnabled = AppConfig.settingKeys.get(AppConfig.inviteNameKeyIndex).equals("false");
                View.OnClickListener listener;
                if (isInviteNameEnabled) {
                    listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case R.id.commonAlertDialog_okLayout:
                                    AppUtils.dismissAll();
                                    dialogShowing = false;
                                    break;
                            }

                        }
                    };
                    // The listener, message and dialog are kept in static fields so they can be
                    // reached outside this instance.
                    clickListener2 = listener;
                    alertMessage2 = getString(R.string.impossibleJoinInMobile_txt);
                    alertDialog2 = AppUtils.createDialog(appContext, alertMessage2, clickListener2, true);

                    // dialogShowing is set before show() and cleared only by the OK button, so it
                    // marks the dialog as open.
                    dialogShowing = true;
                    alertDialog2.show();
                } else {
                    mainWebView.loadUrl(AppConfig.baseUrl + "m/login.html");
                }
                break;
            case R.id.btn_join:
                if (drawerLayout.g(5)) {
                    drawerLayout.f(5);
                } else {
                    drawerLayout.e(5);
                }
                boolean isInviteNameEnabed = AppConfig.settingKeys.get(AppConfig.inviteNameKeyIndex).equals("false");
                if (isInviteNameEnabed) {
                    listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case R.id.commonAlertDialog_okLayout:
                                    AppUtils.dismissAll();
                                    dialogShowing = false;
                                    break;
                            }

                        }
                    };
                    clickListener2 = listener;
                    alertMessage2 = getString(R.string.impossibleJoinInMobile_txt);
                    alertDialog2 = AppUtils.createDialog(appContext, alertMessage2, clickListener2, true);

                    dialogShowing = true;
                    alertDialog2.show();
                } else {
                    mainWebView.loadUrl(AppConfig.baseUrl + "m/join_contract.html");
                }
                break;
            case R.id.btn_update:

                if (drawerLayout.g(5)) {
                    drawerLayout.f(5);
                } else {
                    drawerLayout.e(5);
                }
                mainWebView.loadUrl(AppConfig.baseUrl + "m/join_us.html");

                break;
            case R.id.btn_language:
                View.OnClickListener dialogClickListener2 = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Remember the locale in effect before the dialog changed it
                        if (pendingMessage == null) {
                            pendingMessage = currentLocale;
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
                                if (pendingMessage != null) {
                                    currentLocale = pendingMessage;
                                    pendingMessage = null;
                                }
                                languageDialog.dismiss();
                                languageDialog = null;
                                break;
                            case R.id.commonLanguageDialog_applyTv:
                                // Apply persists the locale, clears the task's activities and
                                // starts IntroActivity in a new cleared task. It then ends the
                                // process, so the app restarts with the chosen locale. The start
                                // must come before System.exit, or nothing would be launched.
                                prefStore.put("PREF_SAVED_LOCALE", currentLocale);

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

                    languageDialog = AppUtils.createLanguageDialog(appContext, dialogClickListener2);
                }
                languageDialog.show();
                // The current locale is saved each time the dialog is shown.
                AppUtils.saveLocale(appContext, currentLocale);

                break;

        }
    }

    public enum PageState {
        NONE,
        INIT,
        GALLY,
        SETTING,
        FILE_UPLOAD,
        COMPLETE
    }

    public enum AlimState {
        DEFAULT,
        ALIM_ON_ALERTPOPUP_OPEN,
        ALIM_ON_NEVER_SHOW,
        ALIM_ON_MAINTAIN,
        ALIM_ON_CHANGE_YES,
        ALIM_ON_EVENT_COMPLETE,
        ALIM_ON_EVENT_END;

        /**
         * Unknown names and null both make valueOf throw. Either way the exception is printed and
         * DEFAULT is returned, so parse never fails.
         */
        public static AlimState parse(String value) {
            try {
                return AlimState.valueOf(value);
            } catch (Exception e) {
                e.printStackTrace();
                return DEFAULT;
            }
        }
    }

    /**
     * Any broadcast this receiver gets makes the badges visible, whatever the intent carries.
     */
    private class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateBadgeVisibility(true, true);
        }
    }

}
