package com.daldaro.pinksisly.util;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The shop's settings. They ship with the app as assets/settings.json (one JSON object) and are
 * read into {@link #settings} and the static fields below by {@link #load(Context)}.
 *
 * <p>The code reads the one settings map under several names (values, VALUES, configMap, ...) and
 * one setting under several key names; each name below is an alias of the same map or of the same
 * key string, so they all see one value.
 *
 * <p>Values are strings. A nested JSON value (array or object, e.g. the bookmark list, the title
 * config or the menu list) is kept as its JSON text; the code parses it where it is used.
 */
public class AppConfig {

    // ------------------------------------------------------------------------------------------
    // The settings map and its other names
    // ------------------------------------------------------------------------------------------

    /** Every setting of settings.json by key. Filled by {@link #load(Context)}. */
    public static final HashMap<String, String> settings = new HashMap<String, String>();

    /**
     * These names are the same object as settings, not copies, so a put through any one of them is
     * seen through all. Being final, they can only be filled in place, which is why load() uses
     * putAll.
     */
    public static final HashMap<String, String> values = settings;
    public static final HashMap<String, String> VALUES = settings;
    public static final HashMap<String, String> configValues = settings;
    public static final HashMap<String, String> configMap = settings;

    // ------------------------------------------------------------------------------------------
    // Keys of the settings map
    // ------------------------------------------------------------------------------------------

    // Shop
    /** The shop id (same value as {@link #shopId}). */
    public static final String KEY_SHOP_ID = "SHOP_ID";
    /**
     * The shop's name. It is also the name shown as the sender in the push / location consent
     * messages ("... \n%s (date)"), which the code reads under the member / user name keys.
     */
    public static final String KEY_SHOP_NAME = "SHOP_NAME";
    /**
     * Aliases of the shop name key. Reading the member or user name through them gives the shop's
     * name.
     */
    public static final String KEY_USER_NAME = KEY_SHOP_NAME;
    public static final String memberNameKey = KEY_SHOP_NAME;
    /** The shop's category, sent with the basket / search statistics. */
    public static final String KEY_SHOP_CATEGORY = "SHOP_CATEGORY";
    /** The shop's customer number at the visit log service. */
    public static final String KEY_CUSTOMER_NO = "CUSTOMER_NO";

    // Start
    /** Seconds the splash image stays before the main screen is shown. */
    public static final String SPLASH_DELAY = "SPLASH_DELAY";
    /** Splash exit animation: SLIDE_UP, SLIDE_DOWN, SLIDE_LEFT, SLIDE_RIGHT, EXPAND, REDUCE (else fade out). */
    public static final String SPLASH_ANIMATION = "SPLASH_ANIMATION";
    /** "true": the RNB feed app (maintain mode of the bottom bar, no custom splash animation). */
    public static final String RNB_MENU_ENABLED = "RNB_MENU_USE";
    /** Visit log address; no visit log when absent. */
    public static final String LOG_URL = "LOG_URL";
    /** Present: visits are logged with the customer number when the app goes to the background. */
    public static final String KEY_TRACKING = "TRACKING_USE";
    /** Present: page views (and completed orders) are reported to the page tracker. */
    public static final String keyOrderCompleted = "ORDER_COMPLETE_TRACKING";

    // Bottom bar
    /** Order of the bottom bar items: JSON object item path -> position; see SessionManager.getMenuMap(). */
    public static final String KEY_MENU_LIST = "MENU_LIST";
    /** "Y" shows the bottom bar, "N" hides it. */
    public static final String MENU_BAR_VISIBLE = "MENU_BAR_VISIBLE";
    /** Background colour of the bottom bar items, hex without '#'; "" = white. */
    public static final String MENU_BG_COLOR = "MENU_BG_COLOR";
    /** Height of the bottom bar: basic, middle, high. */
    public static final String BOTTOM_HEIGHT_LEVEL = "BOTTOM_HEIGHT_LEVEL";
    // "true" adds the item to the bottom bar (when it is in the menu list)
    public static final String MENU_BACK = "MENU_BACK";
    public static final String MENU_FORWARD = "MENU_FORWARD";
    public static final String MENU_DELIVERY = "MENU_DELIVERY";
    public static final String MENU_INVITE = "MENU_INVITE";
    public static final String MENU_REVIEW = "MENU_REVIEW";
    public static final String MENU_PUSH = "MENU_PUSH";
    public static final String MENU_MORE = "MENU_MORE";
    public static final String MENU_HOME = "MENU_HOME";
    public static final String MENU_MYPAGE = "MENU_MYPAGE";
    public static final String MENU_BASKET = "MENU_BASKET";
    public static final String MENU_REFRESH = "MENU_REFRESH";
    public static final String MENU_CATEGORY = "MENU_CATEGORY";
    public static final String MENU_SCRAP = "MENU_SCRAP";
    /** "true": the shop uses app invitations. */
    public static final String INVITE_USE = "INVITE_USE";
    /** "NOT" hides the invite button of the side menu. */
    public static final String INVITE_DISPLAY = "INVITE_DISPLAY";
    /** "true": the invitation text names the inviting member. */
    public static final String KEY_INVITE_NAME_VIEW = "INVITE_NAME_VIEW";
    /** "YES": the shop uses reviews. */
    public static final String REVIEW_USE = "REVIEW_USE";

    // Side menu (drawer)
    /** "HALF": half width drawer; anything else the full drawer. */
    public static final String KEY_DRAWER_TYPE = "DRAWER_TYPE";
    /** DEFAULT, WHITE, GRAY, BLACK. */
    public static final String KEY_MENU_THEME = "MENU_THEME";
    /** Title bar of a themed menu: JSON object {"color": BLACK|WHITE|GRAY, "align": CENTER|LEFT}. */
    public static final String KEY_TITLE_CONFIG = "TITLE_CONFIG";
    /** "Y": the member's name, id and balances are shown in the side menu. */
    public static final String KEY_SHOW_USER_INFO = "SHOW_USER_INFO";
    /**
     * Aliases of SHOW_USER_INFO; all of them read one value.
     */
    public static final String KEY_SHOW_MEMBER_INFO = KEY_SHOW_USER_INFO;
    public static final String KEY_MEMBER_INFO = KEY_SHOW_USER_INFO;
    public static final String userInfoDisplayKey = KEY_SHOW_USER_INFO;
    /** "YES": the member's id is shown as a barcode. */
    public static final String BARCODE_USE = "BARCODE_USE";
    /**
     * Alias of BARCODE_USE.
     */
    public static final String KEY_BARCODE_VISIBLE = BARCODE_USE;
    /** "Y": the language button is shown; "N" keeps the app in Korean. */
    public static final String MULTI_LANGUAGE_USE = "MULTI_LANGUAGE_USE";
    /**
     * Alias of MULTI_LANGUAGE_USE.
     */
    public static final String LANGUAGE_USE = MULTI_LANGUAGE_USE;
    /** "true" keeps the app in Korean whatever was chosen. */
    public static final String KOREAN_ONLY = "KOREAN_ONLY";
    /** Style of the toggle images: "DEFAULT" or the shop's own. */
    public static final String KEY_TOGGLE_STYLE = "TOGGLE_STYLE";
    /**
     * Aliases of TOGGLE_STYLE: the alim, alarm and state names all read the toggle style.
     */
    public static final String KEY_ALIM_MODE = KEY_TOGGLE_STYLE;
    public static final String KEY_ALARM_MODE = KEY_TOGGLE_STYLE;
    public static final String alimStateKey = KEY_TOGGLE_STYLE;

    // Members
    /** "false": joining is not possible in the mobile shop. */
    public static final String KEY_MOBILE_JOIN_ENABLED = "MOBILE_JOIN_USE";
    /**
     * Alias of MOBILE_JOIN_USE.
     */
    public static final String mobileJoinKey = KEY_MOBILE_JOIN_ENABLED;
    /** "YES": joining opens the app's own join page. */
    public static final String KEY_JOIN_STATUS = "APP_JOIN_OPEN";
    /**
     * Aliases of APP_JOIN_OPEN.
     */
    public static final String appJoinOpenKey = KEY_JOIN_STATUS;
    public static final String KEY_JOIN_ENABLED = KEY_JOIN_STATUS;
    /** "N": the app does not ask the web page for the member's login state. */
    public static final String MEMBER_LOGIN = "MEMBER_LOGIN";
    /**
     * Aliases of MEMBER_LOGIN.
     */
    public static final String KEY_LOGIN_CHECK = MEMBER_LOGIN;
    public static final String KEY_USE_WEB_LOGIN = MEMBER_LOGIN;

    // Push and alim (push agreement)
    /** "HISTORY": a push opens the push history; else its page. */
    public static final String PUSH_LANDING_PAGE = "PUSH_LANDING_PAGE";
    /**
     * Alias of PUSH_LANDING_PAGE.
     */
    public static final String KEY_PUSH_HISTORY_USE = PUSH_LANDING_PAGE;
    /** "MAIN": the badge only refreshes the badge views; else it opens the push history. */
    public static final String BADGE_LANDING_PAGE = "BADGE_LANDING_PAGE";
    /** "true": pushes carry benefits (checked at the server). */
    public static final String KEY_PUSH_BENEFIT = "PUSH_BENEFIT";
    /** "true": the alarm (keyword) setting row is shown while push is on. */
    public static final String ALIM_SETTING_USE = "ALIM_SETTING_USE";
    /** Days / hours a push-agreement benefit stays valid. */
    public static final String KEY_ALIM_VALID_DAYS = "ALIM_VALID_DAYS";
    public static final String KEY_ALIM_VALID_HOUR = "ALIM_VALID_HOUR";
    /** Coupon number and event page given for the push agreement. */
    public static final String KEY_COUPON_NUMBER = "ALIM_COUPON_NUMBER";
    public static final String KEY_EVENT_PAGE_URL = "ALIM_EVENT_PAGE_URL";
    /** "YES": a popup invites users with push off to turn it on. */
    public static final String keyAlimEnabled = "ALIM_POPUP_USE";
    /**
     * Time and text of that popup, read next to ALIM_POPUP_USE.
     */
    public static final String keyAlimTime = "ALIM_POPUP_TIME";
    public static final String keyAlimText = "ALIM_POPUP_TEXT";
    /** "Y": exiting by back opens the exit popup; "N": a second back exits. */
    public static final String KEY_BACK_EXIT_POPUP = "BACK_EXIT_POPUP";

    // Notice
    /** "YES": the daily notice is shown at start (until dismissed for the day). */
    public static final String DAILY_NOTICE_USE = "DAILY_NOTICE_USE";
    /** Page opened from the notice. */
    public static final String NOTICE_LINK_URL = "NOTICE_LINK_URL";

    // Power folder
    /** "Y": the power folder button sits in the middle of the bottom bar. */
    public static final String POWER_FOLDER_USE = "POWER_FOLDER_USE";
    /** The folder's address; the button is shown only when it is not empty. */
    public static final String FOLDER_URL = "FOLDER_URL";
    /** B, S, SS: size of the folder button. */
    public static final String FOLDER_SIZE_TYPE = "FOLDER_SIZE_TYPE";
    /** Background colour of the opened folder, hex without '#'. */
    public static final String KEY_FOLDER_BG_COLOR = "FOLDER_BG_COLOR";
    /** Opacity of the opened folder, 0.0 - 1.0. */
    public static final String KEY_FOLDER_ALPHA = "FOLDER_ALPHA";
    /**
     * The folder's bookmarks: JSON array of objects with the fields {@link #KEY_BOOKMARK_POSITION}
     * (1-based cell, as a string), {@link #KEY_BOOKMARK_TYPE} (sns, delivery, tel, product,
     * cartfree, bookmark, custom_1 .. custom_14) and {@link #KEY_BOOKMARK_VALUE} (phone number or
     * page under m/).
     */
    public static final String KEY_BOOKMARK_LIST = "BOOKMARK_LIST";
    /**
     * Field names inside each bookmark object. They are not keys of the settings map.
     */
    public static final String KEY_BOOKMARK_POSITION = "position";
    public static final String KEY_BOOKMARK_TYPE = "type";
    public static final String KEY_BOOKMARK_VALUE = "value";

    // ------------------------------------------------------------------------------------------
    // Preference keys (PrefStore) of downloaded icon files: file names in the app's files folder
    // without ".png"
    // ------------------------------------------------------------------------------------------

    public static final String CUSTOM_MENU_1_ICON = "CUSTOM_MENU_1_ICON";
    public static final String CUSTOM_MENU_2_ICON = "CUSTOM_MENU_2_ICON";
    public static final String CUSTOM_MENU_3_ICON = "CUSTOM_MENU_3_ICON";
    public static final String CUSTOM_MENU_4_ICON = "CUSTOM_MENU_4_ICON";
    public static final String CUSTOM_MENU_5_ICON = "CUSTOM_MENU_5_ICON";
    public static final String CUSTOM_MENU_6_ICON = "CUSTOM_MENU_6_ICON";
    public static final String CUSTOM_MENU_7_ICON = "CUSTOM_MENU_7_ICON";
    public static final String CUSTOM_MENU_8_ICON = "CUSTOM_MENU_8_ICON";
    public static final String CUSTOM_MENU_9_ICON = "CUSTOM_MENU_9_ICON";
    public static final String CUSTOM_MENU_10_ICON = "CUSTOM_MENU_10_ICON";
    public static final String KEY_FOLDER_OPEN_ICON = "FOLDER_OPEN_ICON";
    /**
     * Alias of the folder open icon key.
     */
    public static final String FOLDER_OPEN_ICON = KEY_FOLDER_OPEN_ICON;
    public static final String KEY_FOLDER_CLOSE_ICON = "FOLDER_CLOSE_ICON";
    public static final String KEY_ICON_SNS = "ICON_SNS";
    public static final String KEY_ICON_DELIVERY = "ICON_DELIVERY";
    public static final String KEY_ICON_TEL = "ICON_TEL";
    public static final String KEY_ICON_PRODUCT = "ICON_PRODUCT";
    public static final String KEY_ICON_CARTFREE = "ICON_CARTFREE";
    public static final String KEY_ICON_BOOKMARK = "ICON_BOOKMARK";
    public static final String KEY_ICON_CUSTOM_1 = "ICON_CUSTOM_1";
    public static final String KEY_ICON_CUSTOM_2 = "ICON_CUSTOM_2";
    public static final String KEY_ICON_CUSTOM_3 = "ICON_CUSTOM_3";
    public static final String KEY_ICON_CUSTOM_4 = "ICON_CUSTOM_4";
    public static final String KEY_ICON_CUSTOM_5 = "ICON_CUSTOM_5";
    public static final String KEY_ICON_CUSTOM_6 = "ICON_CUSTOM_6";
    public static final String KEY_ICON_CUSTOM_7 = "ICON_CUSTOM_7";
    public static final String KEY_ICON_CUSTOM_8 = "ICON_CUSTOM_8";
    public static final String KEY_ICON_CUSTOM_9 = "ICON_CUSTOM_9";
    public static final String KEY_ICON_CUSTOM_10 = "ICON_CUSTOM_10";
    public static final String KEY_ICON_CUSTOM_11 = "ICON_CUSTOM_11";
    public static final String KEY_ICON_CUSTOM_12 = "ICON_CUSTOM_12";
    public static final String KEY_ICON_CUSTOM_13 = "ICON_CUSTOM_13";
    public static final String KEY_ICON_CUSTOM_14 = "ICON_CUSTOM_14";

    /** Action of the intent a tap on the app's notifications sends to NotificationReceiver. */
    public static final String NOTIFICATION_ACTION = "com.daldaro.pinksisly.NOTIFICATION_CLICK";

    // ------------------------------------------------------------------------------------------
    // Keys of settings.json that fill the static fields (they stay in the map too)
    // ------------------------------------------------------------------------------------------

    private static final String SETTING_BASE_URL = "BASE_URL";
    /**
     * Private: only applyFields reads these keys. The rest of the code uses the static fields set
     * from them.
     */
    private static final String SETTING_ADMIN_ID = "ADMIN_ID";
    private static final String SETTING_FB_PIXEL_ID = "FB_PIXEL_ID";
    private static final String SETTING_TEST_SERVER = "TEST_SERVER";
    private static final String SETTING_STORE_URL = "STORE_URL";
    private static final String SETTING_MAIN_PATH = "MAIN_PATH";
    private static final String SETTING_LOGIN_PATH = "LOGIN_PATH";

    /** The settings file in the app's assets. */
    public static final String SETTINGS_FILE = "settings.json";

    // ------------------------------------------------------------------------------------------
    // Static fields set by load() from the settings
    // ------------------------------------------------------------------------------------------

    /**
     * The shop's address with a trailing '/', e.g. "http://localhost:18089/"; callers append
     * "m/...". BASE_URL, DOMAIN and siteUrl are the same value.
     */
    public static String baseUrl = "";
    /**
     * Unlike the map aliases, these are separate fields that get the same value only in
     * applyFields. Assigning one at run time leaves the others unchanged.
     */
    public static String BASE_URL = "";
    public static String DOMAIN = "";
    public static String siteUrl = "";
    /**
     * The shop's address without the trailing '/', e.g. "http://localhost:18089"; callers append
     * "/m/..." or "/list/...", and it is sent as the shop's domain.
     */
    public static String shopDomain = "";
    /**
     * Set together with shopDomain in applyFields; a later change to one does not reach the other.
     */
    public static String serverUrl = "";

    /** The shop id ("mk-<shop id>" is the app's link scheme). SHOP_ID and mallId are the same value. */
    public static String shopId = "";
    /**
     * Copies of shopId set in applyFields, not linked to it afterwards.
     */
    public static String SHOP_ID = "";
    public static String mallId = "";

    /** The shop's admin id at the app service (admin_id of the API requests). */
    public static String adminId = "";

    /** Facebook pixel id, added to the web view's User-Agent. FB_PIXEL_ID is the same value. */
    public static String pixelId = "";
    /**
     * Copy of pixelId, set in applyFields.
     */
    public static String FB_PIXEL_ID = "";

    /** True when the app runs against the test server. isTestServer is the same value. */
    public static boolean isTestMode = false;
    /**
     * Copy of isTestMode, set in applyFields.
     */
    public static boolean isTestServer = false;

    /** The app's store page (the latest version is looked up there). */
    public static String storeUrl = "";

    /** Path of the shop's main page: a page whose address holds it is the main page. */
    public static String mainPath = "";

    /** Path of the shop's login page: a page whose address holds it is the login page. */
    public static String loginPath = "";

    /**
     * Status of the shop's app service as the shop answers it: "403" when the service is refused;
     * the app then does not start and sends the user to the mobile web site.
     */
    public static String responseCode = "";

    // ------------------------------------------------------------------------------------------
    // Run-time state
    // ------------------------------------------------------------------------------------------

    /** Google advertising id, sent with the statistics; "" until known. */
    public static String gadId = "";

    /** Version of the app in the store; "" until the store lookup has answered. */
    public static String storeVersion = "";

    /** True when the store has a newer version than the installed one. */
    public static boolean needUpdate = false;

    /** True while the main screen is in the foreground. */
    public static boolean isForeground = false;

    /**
     * Static only; never instantiated.
     */
    private AppConfig() {
    }

    /** True once the settings have been loaded. */
    public static boolean isLoaded() {
        // An empty settings.json ("{}") or a failed load counts as not loaded, so the next load()
        // call tries the file again.
        return !settings.isEmpty();
    }

    /**
     * Reads assets/settings.json into {@link #settings} and the static fields. Loads once: when
     * the settings are already loaded, this does nothing, so changes made to the map at run time
     * (and by tests) stay. A missing or broken file is logged and leaves the map empty.
     */
    public static synchronized void load(Context context) {
        // A second call returns here and leaves both the map and the static fields as they are,
        // including run-time changes.
        if (isLoaded()) {
            return;
        }
        InputStream in = null;
        try {
            in = context.getAssets().open(SETTINGS_FILE);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // A single read may return fewer bytes than the file holds, so the loop reads until
            // -1.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Decoded as one UTF-8 string after all bytes are in, so a multi-byte character split
            // across two buffers stays whole.
            JSONObject json = new JSONObject(new String(out.toByteArray(), "UTF-8"));
            // Filled into a separate map and copied over at the end, so a failure while reading
            // leaves settings empty rather than half filled.
            HashMap<String, String> loaded = new HashMap<String, String>();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = json.get(key);
                // Nested arrays / objects are kept as their JSON text.
                loaded.put(key, value == JSONObject.NULL ? null : String.valueOf(value));
            }
            settings.putAll(loaded);
        } catch (Exception e) {
            // On failure applyFields is skipped, so the static fields keep their defaults ("" and
            // false).
            AppUtils.log(AppUtils.LogLevel.ERROR, "AppConfig.load: cannot read " + SETTINGS_FILE + " : " + e);
            return;
        } finally {
            // A close error is ignored; by then the settings are read or the failure is already
            // logged.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
        // Runs only after a successful read, because the fields are derived from the map.
        applyFields();
        AppUtils.log(AppUtils.LogLevel.INFO, "AppConfig loaded: " + settings.size() + " settings, shop " + shopId);
    }

    /** Sets the static fields from the settings map. */
    private static void applyFields() {
        // Already trimmed by valueOf.
        String base = valueOf(SETTING_BASE_URL);
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        shopDomain = base;
        serverUrl = base;
        // An empty BASE_URL gives "" rather than "/", so baseUrl + "m/x" is just "m/x".
        baseUrl = base.isEmpty() ? "" : base + "/";
        BASE_URL = baseUrl;
        DOMAIN = baseUrl;
        siteUrl = baseUrl;

        // Read from the public SHOP_ID key, which code may also read directly from the map.
        shopId = valueOf(KEY_SHOP_ID);
        SHOP_ID = shopId;
        mallId = shopId;

        adminId = valueOf(SETTING_ADMIN_ID);

        pixelId = valueOf(SETTING_FB_PIXEL_ID);
        FB_PIXEL_ID = pixelId;

        String test = valueOf(SETTING_TEST_SERVER);
        // "Y" or "true" in any case turns test mode on. Anything else, a missing key included, is
        // false.
        isTestMode = test.equalsIgnoreCase("Y") || test.equalsIgnoreCase("true");
        isTestServer = isTestMode;

        storeUrl = valueOf(SETTING_STORE_URL);
        mainPath = valueOf(SETTING_MAIN_PATH);
        loginPath = valueOf(SETTING_LOGIN_PATH);

    }

    private static String valueOf(String key) {
        String value = settings.get(key);
        // A missing or null value reads as "". Values are trimmed here only, so " Y " counts as
        // "Y" while the map keeps the untrimmed text.
        return value == null ? "" : value.trim();
    }
}
