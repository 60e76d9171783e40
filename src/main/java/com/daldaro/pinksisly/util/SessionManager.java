package com.daldaro.pinksisly.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.webkit.WebView;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The member's session in the app (one per process): whether the member is logged in, why a login
 * was asked for, the pages to go to around a login, and the handlers of the main screen that go on
 * with the flow once the login state is known.
 *
 * <p>Messages of the session handler (MainActivity.SessionEventHandler): 1 = carry on with the
 * login reason, 2 = go back to {@link #getBackUrl()}, 3 = go to {@link #getReturnUrl()}; arg1 = 1
 * marks the session expired first.
 */
public class SessionManager {

    /** Why a login was asked for: the action to carry on with once the member is logged in. */
    public enum LoginReason {
        NONE, DELIVERY, INVITE, REVIEW, QNA, PUSH, MORE
    }

    /** Answer of the push agreement dialog, stored by the dialog. */
    private static final String PREF_AGREE_DIALOG = "PREF_AGREE_DIALOG";

    /**
     * Only getInstance synchronizes on the class. Every state method synchronizes on the instance.
     */
    private static SessionManager instance;

    private boolean loggedIn = false;
    private boolean autoLogin = false;
    private boolean sessionExpired = false;
    private boolean needsLogin = false;
    private LoginReason loginReason = LoginReason.NONE;

    private Handler sessionHandler;
    private Handler agreeHandler;

    private String returnUrl;
    private String backUrl;
    private String currentPage;
    private String guestUrl;
    private String memberUrl;

    /**
     * The references are weak, so the process-wide session does not keep a destroyed screen or web
     * view alive. get() may return null at any time.
     */
    private WeakReference<WebView> webView = new WeakReference<WebView>(null);
    private WeakReference<Activity> activity = new WeakReference<Activity>(null);
    private Context appContext;

    private SessionManager() {
    }

    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    // ---------------------------------------------------------------------------- login state

    public synchronized boolean isLoggedIn() {
        return loggedIn;
    }

    /** Logging in also ends an expired session and the need to log in. */
    public synchronized void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
        // Logging out leaves sessionExpired and needsLogin as they are.
        if (loggedIn) {
            sessionExpired = false;
            needsLogin = false;
        }
    }

    public synchronized LoginReason getLoginReason() {
        return loginReason;
    }

    /** null counts as {@link LoginReason#NONE}. */
    public synchronized void setLoginReason(LoginReason loginReason) {
        this.loginReason = loginReason == null ? LoginReason.NONE : loginReason;
    }

    /** Whether the member chose to stay logged in (the app logs in by itself). */
    public synchronized void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    /**
     * Marks the shop's session as expired (or not). An expired session is a logged-out one, and
     * the member has to log in again: the main screen then opens the login page when it comes
     * back to the front ({@link #needsLogin()}).
     */
    public synchronized void setSessionExpired(boolean expired) {
        this.sessionExpired = expired;
        // Clearing the flag (false) leaves loggedIn and needsLogin unchanged.
        if (expired) {
            loggedIn = false;
            needsLogin = true;
        }
    }

    /** True when the main screen has to open the login page (and come back to the return url). */
    public synchronized boolean needsLogin() {
        return needsLogin;
    }

    public synchronized void setNeedsLogin(boolean needsLogin) {
        this.needsLogin = needsLogin;
    }

    /**
     * Starts a new login from the given screen (e.g. before the app's join page): the member is
     * logged out, no reason or pages are pending, and the screen is kept as the one to return to.
     */
    public synchronized void initLoginState(Context context) {
        // backUrl, currentPage, autoLogin and the handlers are kept. Going back after the new
        // login still reaches the page shown before it.
        loggedIn = false;
        sessionExpired = false;
        needsLogin = false;
        loginReason = LoginReason.NONE;
        returnUrl = null;
        guestUrl = null;
        memberUrl = null;
        // Only an activity replaces the screen to return to. Any other context just supplies the
        // application context and keeps the earlier activity.
        if (context instanceof Activity) {
            setActivity((Activity) context);
        } else if (context != null) {
            appContext = context.getApplicationContext();
        }
    }

    /**
     * True when the push agreement (alim) of the member has to be synchronised with the shop
     * server: the member has answered the push agreement dialog.
     */
    public synchronized boolean isAlimEnabled() {
        // The stored application context comes first. The weak activity is the fallback when none
        // has been set.
        Context context = appContext;
        if (context == null) {
            Activity a = activity.get();
            context = a != null ? a.getApplicationContext() : null;
        }
        if (context == null) {
            // Before any screen or web view has been set, this is false even if the member has
            // answered.
            return false;
        }
        // This flag tells only that the question was answered. The Y/N answer itself is
        // PREF_ALIM_VALUE.
        return new PrefStore(context).getBoolean(PREF_AGREE_DIALOG, false);
    }

    // ---------------------------------------------------------------------------- handlers

    /** The main screen's handler of the session messages (see the class comment). */
    public synchronized void setSessionHandler(Handler handler) {
        this.sessionHandler = handler;
    }

    public synchronized Handler getHandler() {
        return sessionHandler;
    }

    /** The main screen's handler of the push agreement's answer (message 1000). */
    public synchronized void setAgreeHandler(Handler handler) {
        this.agreeHandler = handler;
    }

    // ---------------------------------------------------------------------------- pages

    /** Page to go to once the member has logged in. */
    public synchronized String getReturnUrl() {
        return returnUrl;
    }

    public synchronized void setReturnUrl(String returnUrl) {
        this.returnUrl = returnUrl;
    }

    /** The page shown before the current one (login pages are not counted); null at first. */
    public synchronized String getBackUrl() {
        return backUrl;
    }

    /**
     * Records a page the main web view starts to show. The page before it becomes the back url;
     * login pages are skipped, so going back after a login leads to the page that asked for it.
     */
    public synchronized void recordPage(String url) {
        // Recording the same url again, as on a reload, must not turn backUrl into the current
        // page.
        if (url == null || url.isEmpty() || url.equals(currentPage)) {
            return;
        }
        // A login page does not become currentPage either. After A, then login, then B, the back
        // url is A.
        if (isLoginPage(url)) {
            return;
        }
        // On the first page recorded, backUrl stays null.
        if (currentPage != null) {
            backUrl = currentPage;
        }
        currentPage = url;
    }

    private static boolean isLoginPage(String url) {
        String loginPath = AppConfig.loginPath;
        // The match is a plain contains anywhere in the url, query included.
        if (loginPath != null && !loginPath.isEmpty() && url.contains(loginPath)) {
            return true;
        }
        // These two patterns are checked even when loginPath is set.
        return url.contains("login.html") || url.contains("type=login");
    }

    /** Page the shop asked to show a guest after the login step. */
    public synchronized void setGuestUrl(String guestUrl) {
        this.guestUrl = guestUrl;
    }

    /** Page the shop asked to show a member after the login step. */
    public synchronized void setMemberUrl(String memberUrl) {
        this.memberUrl = memberUrl;
    }

    // ---------------------------------------------------------------------------- screen

    /** The main web view (kept weakly), for screens that have to reload it. */
    public synchronized void setWebView(WebView webView) {
        this.webView = new WeakReference<WebView>(webView);
        if (webView != null) {
            // The web view's context may be an activity, so only its application context is kept
            // strongly.
            appContext = webView.getContext().getApplicationContext();
        }
    }

    /** The main screen (kept weakly), for screens opened from it that return to it. */
    public synchronized void setActivity(Activity activity) {
        this.activity = new WeakReference<Activity>(activity);
        if (activity != null) {
            appContext = activity.getApplicationContext();
        }
    }

    // ---------------------------------------------------------------------------- menu

    /**
     * The bottom bar's items and their positions, from the settings' menu list (a JSON object
     * item path -> position, e.g. {"home_path": 1, "category_path": 2}). Each key keeps its
     * JSON double quotes ("\"home_path\""), as the bottom bar code compares them. Empty when the
     * settings have no menu list; entries whose position is not a number are left out.
     */
    public Map<String, Integer> getMenuMap() {
        // This method is not synchronized: it reads only AppConfig.settings and none of this
        // object's fields.
        Map<String, Integer> menuMap = new HashMap<String, Integer>();
        String menuList = AppConfig.settings.get(AppConfig.KEY_MENU_LIST);
        if (menuList == null || menuList.trim().isEmpty()) {
            return menuMap;
        }
        try {
            JSONObject json = new JSONObject(menuList);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    // getString turns numbers into text, so 1, "1" and " 2 " all parse. 1.5 or a
                    // JSON null fails and is left out. {"home_path": 1} becomes "\"home_path\"" ->
                    // 1.
                    menuMap.put("\"" + key + "\"", Integer.parseInt(json.getString(key).trim()));
                } catch (NumberFormatException e) {
                    AppUtils.log(AppUtils.LogLevel.ERROR, "menu " + key + " has no position: " + json.opt(key));
                }
            }
        } catch (Exception e) {
            // Only the JSONObject constructor throws here, so a malformed list gives an empty map.
            AppUtils.log(AppUtils.LogLevel.ERROR, "menu list is not a JSON object: " + e);
        }
        return menuMap;
    }
}
