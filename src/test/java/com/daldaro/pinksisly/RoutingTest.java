/*
 * Robolectric tests that launch MainActivity through AppStart and then call the WebViewClient
 * installed on MainActivity.mainWebView directly: both shouldOverrideUrlLoading overloads,
 * onPageStarted, onPageFinished and onLoadResource. Each test checks the results through shadows:
 * started activities, loaded URLs, evaluated JavaScript, toasts and dialogs, plus the requests
 * recorded by the local ShopServer. The SessionManager singleton, AppConfig.settings and the
 * emulated network are shared across tests, so each is saved and restored around the test that
 * changes it. The helpers build a tap-like request, route a link through either overload, and pull
 * started activities off the shadow queues.
 */
package com.daldaro.pinksisly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.analytics.tracker.PageTracker;
import com.content.sdk.ContentProcessor;
import com.daldaro.pinksisly.util.AppConfig;
import com.daldaro.pinksisly.util.CryptoUtil;
import com.daldaro.pinksisly.util.PrefStore;
import com.daldaro.pinksisly.util.SessionManager;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import shopserver.ShopServer;

/** The page's links routed by the app's WebViewClient, network loss, and the page hooks. */
@RunWith(RobolectricTestRunner.class)
public class RoutingTest {
    /**
     * Login flags read from the SessionManager singleton before each test. The singleton outlives
     * the test, so a login link handled in one test would otherwise change the state the next test
     * starts with.
     */
    private boolean loggedIn, needsLogin;

    @Before
    public void keepLoginState() {
        SessionManager m = SessionManager.getInstance();
        loggedIn = m.isLoggedIn();
        needsLogin = m.needsLogin();
    }

    /** The login links and the join link change the login state: put it back. */
    @After
    public void restoreLoginState() {
        SessionManager m = SessionManager.getInstance();
        m.setLoggedIn(loggedIn);
        m.setNeedsLogin(needsLogin);
    }

    /**
     * A minimal request for the newer overload: a GET in the main frame, with a user gesture and
     * no redirect, which looks like a tap on a link in the top page. Headers are null because no
     * test reads them.
     */
    private static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    private static WebViewClient client() {
        // Read again on each call so it always matches the view held in the static
        // MainActivity.mainWebView at that moment.
        return shadowOf(MainActivity.mainWebView).getWebViewClient();
    }

    /** Both overloads route the link the same way; returns what the newer one answered. */
    private static boolean route(String url) {
        // True means the client handled the link itself and the WebView must not load it. False
        // leaves the load to the WebView.
        return client().shouldOverrideUrlLoading(MainActivity.mainWebView, request(url));
    }

    /**
     * Calls the deprecated String overload. The tests run it next to route to check that both
     * overloads answer alike, and the annotation only silences the deprecation warning.
     */
    @SuppressWarnings("deprecation")
    private static boolean routeOld(String url) {
        return client().shouldOverrideUrlLoading(MainActivity.mainWebView, url);
    }

    /** The next activity started for a result (also taken off the list of started activities). */
    private static ShadowActivity.IntentForResult nextForResult(Activity a) {
        // Robolectric records a start-for-result in both queues. Popping the plain queue first
        // keeps a later getNextStartedActivity from returning this same intent again.
        shadowOf(a).getNextStartedActivity();
        return shadowOf(a).getNextStartedActivityForResult();
    }

    private static ShadowWebView web() {
        return shadowOf(MainActivity.mainWebView);
    }

    private static void setNetwork(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // On gives a connected, available wifi network. Off sets the active network to null, which
        // the app is expected to read as no network.
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    // ------------------------------------------------------------------------------ job 4

    @Test
    public void loginLinkFromTheShopsLoginFormSavesTheMemberAndLoadsTheMemberPage() throws Exception {
        MainActivity a = AppStart.launch().get();
        ShopServer shop = AppStart.server();
        shop.addMember("hong", "pw", "홍길동");
        PrefStore prefs = new PrefStore(a);
        // Marks the agreement dialog as already answered and stores Y as the push choice. The sync
        // checks at the end of this test expect that Y to reach the shop and the device record.
        prefs.putBoolean("PREF_AGREE_DIALOG", true);
        prefs.putString("PREF_ALIM_VALUE", "Y");
        // u_id carries the id encrypted with CryptoUtil and then Uri-encoded, and the client is
        // expected to decrypt it with the same key.
        String uid = CryptoUtil.encrypt("hong", "YOUR_DECRYPTION_KEY");
        // as the shop's login form hands it on (user_name EUC-KR, then URL-encoded)
        String link = "powerapp://login?msecure_key=SK9&mkey=MK9&user_id=hong&user_name=%25C8%25AB%25B1%25E6%25B5%25BF"
                + "&u_id=" + Uri.encode(uid) + "&returnurl=m%2Fbasket.html";

        // Routed inside the AppStart step named update_push_agree. The link must be taken over
        // (true), not loaded by the WebView.
        AppStart.stepWithoutWaiting("update_push_agree", () -> assertTrue(route(link)));
        assertEquals("hong", prefs.getString("PREF_USER_ID", ""));
        assertEquals("홍길동", prefs.getString("PREF_USER_NAME", ""));
        assertEquals("홍길동", ((TextView) a.findViewById(R.id.user_name_text)).getText().toString());
        // The member page load is checked only after the clock has moved a second on.
        AppStart.idle(Duration.ofSeconds(1));
        // Worked example: msecure_key=SK9 and mkey=MK9 are kept from the link, type=login and
        // auto_login=Y are added, and returnurl arrives decoded, m%2Fbasket.html becoming
        // m/basket.html. user_id, user_name and u_id are not passed on.
        assertEquals(AppConfig.DOMAIN + "m/member.html?type=login&msecure_key=SK9&mkey=MK9&auto_login=Y&returnurl=m/basket.html",
                web().getLastLoadedUrl());
        // The load also carries an extra HTTP header named PowerApp whose value is PowerApp.
        assertEquals("PowerApp", web().getLastAdditionalHttpHeaders().get("PowerApp"));
        // the push agreement is synced for the member and for the device
        assertEquals("Y", shop.member("hong").pushAgree);
        // The last powerapp_info request recorded is taken as the device sync, and it must carry
        // the member id and push_agree=Y.
        List<ShopServer.Request> info = shop.requests("/list/API/powerapp_info.html");
        assertEquals("hong", info.get(info.size() - 1).params.get("user_id"));
        assertEquals("Y", info.get(info.size() - 1).params.get("push_agree"));
    }

    @Test
    public void loginAndModifyTakeTheDecryptedIdOverTheLinksInBothOverloads() throws Exception {
        MainActivity a = AppStart.launch().get();
        PrefStore prefs = new PrefStore(a);
        String uid = Uri.encode(CryptoUtil.encrypt("realid", "YOUR_DECRYPTION_KEY"));
        // Both the id and the name are encrypted. The link below also carries user_id=shown and
        // user_name=x, and the decrypted u_id and u_name must win over them.
        String uname = Uri.encode(CryptoUtil.encrypt("진짜", "YOUR_DECRYPTION_KEY"));
        prefs.putBoolean("PREF_AGREE_DIALOG", true);

        AppStart.stepWithoutWaiting("update_push_agree", () -> assertTrue(routeOld("powerapp://login?msecure_key=S&mkey=M&user_id=shown&user_name=x&u_id="
                + uid + "&u_name=" + uname + "&returnurl=m%2F&sns_login_type=kakao")));
        assertEquals("realid", prefs.getString("PREF_USER_ID", ""));
        assertEquals("진짜", prefs.getString("PREF_USER_NAME", ""));
        AppStart.idle(Duration.ofSeconds(1));
        // Parameters after returnurl, here sns_login_type, are passed on after the decoded return
        // path.
        assertTrue(web().getLastLoadedUrl().endsWith("&returnurl=m/&sns_login_type=kakao"));

        // a login link without user_id is not taken
        prefs.putString("PREF_USER_ID", "");
        // Without user_id the client returns false, which leaves the load to the WebView, and
        // saves no id.
        assertFalse(route("powerapp://login?msecure_key=S&mkey=M&user_name=x"));
        assertEquals("", prefs.getString("PREF_USER_ID", ""));

        // modify: the name of the link, the saved id replaced by the decrypted one
        prefs.putString("PREF_USER_ID", "old");
        // One round per overload. The saved id is reset to old after each round, so each round
        // proves the replacement on its own.
        for (boolean old : new boolean[] { false, true }) {
            // The name is percent-encoded twice (%25 is an encoded percent sign), as in the login
            // link. Modify loads DOMAIN plus the decoded returnurl with no login parameters.
            String link = "powerapp://modify?user_name=%25B1%25E8&u_id=" + uid + "&returnurl=m%2Fmypage.html";
            AppStart.stepWithoutWaiting("update_push_agree", () -> assertTrue(old ? routeOld(link) : route(link)));
            assertEquals("realid", prefs.getString("PREF_USER_ID", ""));
            assertEquals("김", prefs.getString("PREF_USER_NAME", ""));
            assertEquals(AppConfig.DOMAIN + "m/mypage.html", web().getLastLoadedUrl());
            prefs.putString("PREF_USER_ID", "old");
        }

        // the id as the link's first parameter, no u_id: that id; modify without u_id keeps it
        for (boolean old : new boolean[] { false, true }) {
            // No u_id: user_id in the first position is saved as is. The modify link after it has
            // no u_id either, so the saved first stays.
            String link = "powerapp://login?user_id=first&msecure_key=S&mkey=M&user_name=x";
            assertTrue(old ? routeOld(link) : route(link));
            assertEquals("first", prefs.getString("PREF_USER_ID", ""));
            link = "powerapp://modify?user_name=x&returnurl=m%2F";
            assertTrue(old ? routeOld(link) : route(link));
            assertEquals("first", prefs.getString("PREF_USER_ID", ""));
        }
    }

    /** mk-<shop id> links of other apps (payment apps coming back): only the shop's own pages load. */
    @Test
    public void appLinksLoadTheShopsPagesOnly() {
        ActivityController<MainActivity> main = AppStart.launch();
        // Links of the form mk-<shopId>://. The URL comes either in a pay?url= parameter or
        // straight after the scheme.
        String link = "mk-" + AppConfig.shopId + "://", start = AppConfig.DOMAIN + "m/main.html";
        String order = AppConfig.DOMAIN + "m/order.html?ordernum=1";
        // The two outside-host cases expect start only because start is loaded just before each
        // case and the outside URL is never loaded. The last loaded URL therefore stays start.
        String[][] cases = {
            { link + "pay?url=" + Uri.encode(order), order },
            { link + order, order },
            { link + "pay?url=" + Uri.encode("https://other.example/m/"), start },
            { link + "http://other.example/m/", start },
        };
        for (String[] c : cases) {
            MainActivity.mainWebView.loadUrl(start);
            // Delivers the link as a new VIEW intent, as when another app opens it, and then waits
            // 1.1 s before reading the last load.
            main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(c[0])));
            AppStart.idle(Duration.ofMillis(1100));
            // The link is used as the assertion message, so a failure names its case.
            assertEquals(c[0], c[1], web().getLastLoadedUrl());
        }
    }

    @Test
    public void joinLinkFollowsTheJoinSettings() {
        MainActivity a = AppStart.launch().get();
        Map<String, String> s = AppConfig.settings;
        // AppConfig.settings is a shared static map, so both values are saved here and put back in
        // finally, even when an assertion fails.
        String mobile = s.get(AppConfig.KEY_MOBILE_JOIN_ENABLED), open = s.get(AppConfig.KEY_JOIN_STATUS);
        try {
            for (boolean old : new boolean[] { false, true }) {
                s.put(AppConfig.KEY_MOBILE_JOIN_ENABLED, "true");
                s.put(AppConfig.KEY_JOIN_STATUS, "YES");
                // With mobile join enabled and the status YES, the join page opens in
                // CommonWebView with isJoin set.
                assertTrue(old ? routeOld("powerapp://powerappReg") : route("powerapp://powerappReg"));
                Intent join = shadowOf(a).getNextStartedActivity();
                assertEquals(CommonWebView.class.getName(), join.getComponent().getClassName());
                assertEquals(AppConfig.DOMAIN + "m/powerapp_join.html", join.getStringExtra("mUrl"));
                assertTrue(join.getBooleanExtra("isJoin", false));

                // With the status NO, the main view loads the join contract page instead, and no
                // activity starts.
                s.put(AppConfig.KEY_JOIN_STATUS, "NO");
                assertTrue(old ? routeOld("powerapp://powerappReg") : route("powerapp://powerappReg"));
                assertEquals(AppConfig.DOMAIN + "m/join_contract.html", web().getLastLoadedUrl());

                // With mobile join disabled, an alert is shown and MainActivity.dialogShowing is
                // set. Pressing OK clears the flag, and no activity starts.
                s.put(AppConfig.KEY_MOBILE_JOIN_ENABLED, "false");
                assertTrue(old ? routeOld("powerapp://powerappReg") : route("powerapp://powerappReg"));
                Dialog d = ShadowDialog.getLatestDialog();
                assertTrue(d.isShowing());
                assertTrue(MainActivity.dialogShowing);
                d.findViewById(R.id.commonAlertDialog_okLayout).performClick();
                assertFalse(MainActivity.dialogShowing);
                assertNull(shadowOf(a).getNextStartedActivity());
            }
        } finally {
            s.put(AppConfig.KEY_MOBILE_JOIN_ENABLED, mobile);
            s.put(AppConfig.KEY_JOIN_STATUS, open);
        }
    }

    @Test
    public void appLinksOpenTheirScreens() {
        MainActivity a = AppStart.launch().get();

        // The upload link opens an ACTION_PICK chooser for a result with request code 10002.
        assertTrue(route("powerapp://powerappUpload?fileobj_name=review_img&mode=add&no=7"));
        ShadowActivity.IntentForResult pick = nextForResult(a);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(10002, pick.requestCode);

        // The powerappad scheme opens the decoded load_url as the data of a new activity.
        assertTrue(route("powerappad://powerappAD?load_url=" + Uri.encode("https://ad.example/x")));
        assertEquals("https://ad.example/x", shadowOf(a).getNextStartedActivity().getDataString());

        String detail = AppConfig.DOMAIN + "m/product_detail.html?branduid=5";
        // Product detail links sent through the old overload open PopupWebview with the link in
        // mUrl.
        assertTrue(routeOld(detail));
        Intent popup = shadowOf(a).getNextStartedActivity();
        assertEquals(PopupWebview.class.getName(), popup.getComponent().getClassName());
        assertEquals(detail, popup.getStringExtra("mUrl"));

        // The app page is taken over with an already-launched toast. The three links after it
        // return false, so the WebView loads them itself, and none starts an activity.
        assertTrue(route(AppConfig.DOMAIN + "m/app.html"));
        assertEquals(a.getString(R.string.alreadyAppLanched_txt), ShadowToast.getTextOfLatestToast());
        assertFalse(route("about:blank"));
        assertFalse(route(AppConfig.DOMAIN + "m/basket.html"));
        assertFalse(routeOld("https://shop.example/m/"));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** Payment and share links with the apps missing: each falls back to its store page or a toast. */
    @Test
    public void paymentAndShareLinksFallBackWhenTheAppIsMissing() {
        MainActivity a = AppStart.launch().get();
        // With checkActivities on, starting an intent that no activity resolves throws, so the
        // payment apps count as not installed. Only the store activity registered below resolves.
        shadowOf(a.getApplication()).checkActivities(true);
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addDataScheme("market");
        market.addDataScheme("samsungapps");
        market.addCategory(Intent.CATEGORY_DEFAULT);
        // A store activity that answers VIEW intents with the market and samsungapps schemes, so
        // the fallback store links resolve.
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.Store");
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(store, market);

        // Each row pairs a link with the store URL expected as fallback. intent: links fall back
        // to market details for their package, the wallet link goes to the samsungapps page, and a
        // market link is opened as it is.
        String[][] cases = {
            { "ispmobile://TID=1", "market://details?id=kvp.jjy.MispAndroid320" },
            { "intent://pay#Intent;scheme=lottecard;package=com.lcacApp;end", "market://details?id=com.lcacApp" },
            { "hdcardappcardansimclick://x", "market://details?id=com.hyundaicard.appcard" },
            { "wallet://pay", "samsungapps://ProductDetail/com.sec.android.wallet" },
            { "intent://pay#Intent;scheme=paycla;package=com.hanaskcard.paycla;end", "market://details?id=com.hanaskcard.paycla" },
            { "intent://x#Intent;scheme=any;package=com.other.pay;end", "market://details?id=com.other.pay" },
            { "market://details?id=com.some.app", "market://details?id=com.some.app" },
        };
        for (String[] c : cases) {
            for (boolean old : new boolean[] { false, true }) {
                assertTrue(c[0], old ? routeOld(c[0]) : route(c[0]));
                Intent next = shadowOf(a).getNextStartedActivity();
                assertNotNull(c[0], next);
                assertEquals(c[0], c[1], next.getDataString());
            }
        }
        // The share links get no store page: nothing starts, only an install-first toast. The
        // toasts are reset before each link so the check reads this link's toast.
        for (String share : new String[] { "intent://send#Intent;scheme=kakaolink;package=com.kakao.talk;end",
                "intent://msg#Intent;scheme=line;package=jp.naver.line.android;end", "intent:bandapp://create#Intent;package=com.nhn.android.band;end" }) {
            ShadowToast.reset();
            assertTrue(share, route(share));
            assertNull(share, shadowOf(a).getNextStartedActivity());
            assertEquals(share, a.getString(R.string.launchAfterAppInstall_txt), ShadowToast.getTextOfLatestToast());
        }
    }

    // ------------------------------------------------------------------------------ job 5

    @Test
    public void linkWithoutNetworkOpensTheErrorScreenAndIsLoadedOnceBack() {
        MainActivity a = AppStart.launch().get();
        String basket = AppConfig.DOMAIN + "m/basket.html";
        // Network off for this test. finally turns it back on even if an assertion fails, so later
        // tests start online.
        setNetwork(false);
        try {
            // Offline, the link is not taken over (false), yet NetworkErrorActivity is started for
            // a result with request code 400.
            assertFalse(route(basket));
            ShadowActivity.IntentForResult err = nextForResult(a);
            assertEquals(NetworkErrorActivity.class.getName(), err.intent.getComponent().getClassName());
            assertEquals(400, err.requestCode);
            // loading is blocked: another link is not routed
            assertFalse(route("powerapp://powerappReg"));
            assertNull(shadowOf(a).getNextStartedActivity());

            // back while still offline: the error screen again
            shadowOf(a).receiveResult(err.intent, Activity.RESULT_CANCELED, null);
            err = nextForResult(a);
            assertEquals(400, err.requestCode);

            setNetwork(true);
            // An OK result with the network back loads the link that was blocked, and routing
            // works again.
            shadowOf(a).receiveResult(err.intent, Activity.RESULT_OK, null);
            assertEquals(basket, web().getLastLoadedUrl());
            assertTrue(route("powerapp://powerappReg"));
        } finally {
            setNetwork(true);
        }
    }

    @Test
    public void pageStartWithoutNetworkOpensTheErrorScreenAndReloadsOnceBack() {
        MainActivity a = AppStart.launch().get();
        setNetwork(false);
        try {
            // onPageStarted offline opens the same error screen. An OK result afterwards must
            // reload the WebView exactly once, counted through getReloadInvocations.
            client().onPageStarted(MainActivity.mainWebView, AppConfig.DOMAIN + "m/", null);
            ShadowActivity.IntentForResult err = nextForResult(a);
            assertEquals(NetworkErrorActivity.class.getName(), err.intent.getComponent().getClassName());
            assertEquals(400, err.requestCode);
            setNetwork(true);
            int reloads = web().getReloadInvocations();
            shadowOf(a).receiveResult(err.intent, Activity.RESULT_OK, null);
            assertEquals(reloads + 1, web().getReloadInvocations());
        } finally {
            setNetwork(true);
        }
    }

    // ------------------------------------------------------------------------------ job 6

    @Test
    public void pageStartAndFinishShowProgressTrackThePageAndHandOffYouTube() {
        MainActivity a = AppStart.launch().get();
        PrefStore prefs = new PrefStore(a);
        prefs.putString("PREF_ONETIME_RKEY_VALUE", "RK1");
        // The one-time rkey is stamped with the current time in this format. The page view tracked
        // below must carry it.
        prefs.putString("PREF__ONETIME__RKEY_INPUT_TIME", com.daldaro.pinksisly.util.AppUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
        WebView w = MainActivity.mainWebView;
        String page = AppConfig.DOMAIN + "m/product.html?branduid=77";

        // Finishing a page hides the progress bar. Starting one shows it and records a PageTracker
        // view with the URL and the rkey.
        client().onPageFinished(w, AppConfig.DOMAIN + "m/");
        assertEquals(View.GONE, a.progressBar.getVisibility());
        client().onPageStarted(w, page, null);
        assertEquals(View.VISIBLE, a.progressBar.getVisibility());
        List<PageTracker.PageView> views = PageTracker.getInstance().getTrackedPages();
        assertEquals(page, views.get(views.size() - 1).url);
        assertEquals("RK1", views.get(views.size() - 1).rkey);
        client().onPageFinished(w, page);
        assertEquals(View.GONE, a.progressBar.getVisibility());
        String logout = AppConfig.DOMAIN + "m/logout.html";
        // The logout page adds no tracked view, and the back URL stays the last tracked page.
        client().onPageStarted(w, logout, null);
        assertEquals(views.size(), PageTracker.getInstance().getTrackedPages().size());
        assertEquals(page, SessionManager.getInstance().getBackUrl());

        String yt = "https://m.youtube.com/watch?v=abc";
        // A YouTube watch link starts an intent aimed at the YouTube app package, with the link as
        // data.
        client().onPageStarted(w, yt, null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals("com.google.android.youtube", next.getPackage());
        assertEquals(yt, next.getDataString());
    }

    @Test
    public void finishedPagesGetTheirScripts() throws Exception {
        MainActivity a = AppStart.launch().get();
        PrefStore prefs = new PrefStore(a);
        WebView w = MainActivity.mainWebView;

        // Pages on this payment host get a script that sets a device-width viewport.
        client().onPageFinished(w, "http://pggw.kcp.co.kr/card.do?x=1");
        assertTrue(web().getLastEvaluatedJavascript().contains("width=device-width"));

        prefs.putString("PREF_ONETIME_RKEY_VALUE", "RK2");
        prefs.putString("PREF__ONETIME__RKEY_INPUT_TIME", com.daldaro.pinksisly.util.AppUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
        client().onPageFinished(w, AppConfig.DOMAIN + "m/order.html");
        // Order pages write the rkey into a hidden field of form1. Once an install referrer is
        // stored, the last script writes it instead, with the quote escaped: x'y becomes x\'y.
        assertEquals("document.form1.powerapp_rkey.value = 'RK2';", web().getLastEvaluatedJavascript());
        prefs.putString("PREF_INSTALL_REFERRER", "utm_source=x'y");
        client().onPageFinished(w, AppConfig.DOMAIN + "m/order.html");
        assertEquals("document.form1.powerapp_install_referrer.value = 'utm_source=x\\'y';", web().getLastEvaluatedJavascript());

        // The completed order page first runs a getDeliveryInfo script with a callback. Feeding
        // the region as a JSON string triggers a second script that calls
        // window.android.processContent and ends with that region.
        client().onPageFinished(w, AppConfig.DOMAIN + "m/order_complete.html?ordernum=2024A1");
        ValueCallback<String> region = web().getLastEvaluatedJavascriptCallback();
        assertTrue(web().getLastEvaluatedJavascript().contains("getDeliveryInfo"));
        region.onReceiveValue("\"서울 강남구\"");
        assertTrue(web().getLastEvaluatedJavascript().contains("window.android.processContent("));
        assertTrue(web().getLastEvaluatedJavascript().endsWith(",\"서울 강남구\");"));
        // the page answers through the bridge: the order is handed on with its number
        MainActivity.JsBridge bridge = (MainActivity.JsBridge) web().getJavascriptInterface("android");
        // The bridge is expected to turn 12,000원 into the amount 12000 and to take 2024A1, the
        // ordernum of the page URL, as the item value. The 200 ms idle lets that work finish
        // before the conversions are read.
        bridge.processContent("12,000원", "var1", "서울 강남구");
        AppStart.idle(Duration.ofMillis(200));
        List<ContentProcessor.Conversion> orders = ContentProcessor.getInstance().getConversions();
        assertEquals("2024A1", orders.get(orders.size() - 1).itemValue);
        assertEquals(12000, orders.get(orders.size() - 1).amount);

        ShopServer shop = AppStart.server();
        // Request count taken before the search page, so the check below needs exactly one new
        // request. The callback answer 원피스 must be sent UTF-8 URL-encoded as q, with type=Y,
        // within two seconds.
        int sent = shop.requests("/api/basket_info2.html").size();
        client().onPageFinished(w, AppConfig.DOMAIN + "m/search.html");
        web().getLastEvaluatedJavascriptCallback().onReceiveValue("\"원피스\"");
        AppStart.idle(Duration.ofSeconds(2));
        List<ShopServer.Request> reqs = shop.requests("/api/basket_info2.html");
        assertEquals(sent + 1, reqs.size());
        assertEquals(java.net.URLEncoder.encode("원피스", "UTF-8"), reqs.get(reqs.size() - 1).params.get("q"));
        assertEquals("Y", reqs.get(reqs.size() - 1).params.get("type"));

        // Scrolled to 300 before the login page finishes. 100 ms later the view must be back at
        // the top.
        w.scrollTo(0, 300);
        client().onPageFinished(w, AppConfig.DOMAIN + "m/login.html");
        AppStart.idle(Duration.ofMillis(100));
        assertEquals(0, w.getScrollY());
    }

    @Test
    public void instagramLinkLoadedByATapOpensOutside() {
        MainActivity a = AppStart.launch().get();
        WebView w = MainActivity.mainWebView;
        String link = AppConfig.DOMAIN + "m/insta.html?instagram_link=https%3A%2F%2Finstagram.com%2Fp%2F1";
        // Without a hit-test result the resource load opens nothing. With a tapped anchor on the
        // same link, the link is started from the application, which is why the second check reads
        // the application's shadow.
        client().onLoadResource(w, link);
        assertNull(shadowOf(a).getNextStartedActivity());
        web().setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, link));
        client().onLoadResource(w, link);
        assertEquals(link, shadowOf(a.getApplication()).getNextStartedActivity().getDataString());
    }
}
