/*
 * Tests MainActivity's JavaScript bridge and its session handling under Robolectric, against the
 * local test shop server that AppStart starts. Each test launches the app through AppStart.launch,
 * then calls bridge methods directly or clicks drawer and bar items. It checks the web view's last
 * loaded URL or evaluated script, the started intents, toasts, PrefStore values and the requests
 * the shop server recorded. The page's reply to the login question is acted out by calling
 * checkPowerappLoginState on the bridge and then running the looper. SessionManager and
 * AppConfig.settings are static, so every test must put back what it changes.
 */
package com.daldaro.pinksisly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.content.sdk.ContentProcessor;
import com.daldaro.pinksisly.util.AppConfig;
import com.daldaro.pinksisly.util.AppUtils;
import com.daldaro.pinksisly.util.CryptoUtil;
import com.daldaro.pinksisly.util.PrefStore;
import com.daldaro.pinksisly.util.SessionManager;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;

import shopserver.ShopServer;

/** The JavaScript bridge ("android") as the shop page calls it, and the login-required flows. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    /** The key the bridge decrypts the page's member id and name with. */
    private static final String LOGIN_KEY = "<ENCRYPTION_KEY>";

    /** The session is static: leave it logged out, with no reason or pages pending. */
    @After
    public void resetSession() {
        // Without this reset, a logged-in state from one test would decide what the next test's
        // clicks do, since the singleton outlives each test in the same JVM.
        SessionManager.getInstance().initLoginState(null);
    }

    private static MainActivity.JsBridge bridge() {
        // The bridge is looked up again on each call from the static mainWebView, so it always
        // belongs to the activity of the latest launch rather than one cached by an earlier test.
        return (MainActivity.JsBridge) shadowOf(MainActivity.mainWebView).getJavascriptInterface("android");
    }

    /** The page answers the login-state question (as its checkPowerappLoginState script does). */
    private static void answer(String loggedIn) {
        // A logged-in reply carries a non-empty second argument and a logged-out reply an empty
        // one. The following idle runs what the reply queued on the main looper before the caller
        // asserts.
        bridge().checkPowerappLoginState(loggedIn, loggedIn.equals("Y") ? "LK" : "");
        AppStart.idle(Duration.ofMillis(100));
    }

    private static String lastUrl() {
        // Both readers report the last call made on the shadow, which includes the loads the tests
        // make themselves, not only the app's.
        return shadowOf(MainActivity.mainWebView).getLastLoadedUrl();
    }

    private static String lastJs() {
        return shadowOf(MainActivity.mainWebView).getLastEvaluatedJavascript();
    }

    /** The login page with the current page to come back to, as the flows load it. */
    private static String loginWithReturn() throws Exception {
        // The return address is the current URL encoded as UTF-8, for example "?" becomes %3F.
        // Callers must build it before the click that opens the login page, or getUrl would
        // already name the login page.
        return AppConfig.baseUrl + "m/login.html?return_url=" + URLEncoder.encode(MainActivity.mainWebView.getUrl(), "utf-8");
    }

    private static View barItem(MainActivity a, int drawableId) {
        // Bar items are matched by comparing each child's view id with a drawable resource id.
        // This only finds items whose view was given its drawable's id; the first match wins, and
        // no match throws.
        ViewGroup bar = a.findViewById(R.id.bottomLayout);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i).getId() == drawableId) {
                return bar.getChildAt(i);
            }
        }
        throw new AssertionError("no bar item " + drawableId);
    }

    private static String enc(String text, String key) throws Exception {
        return CryptoUtil.encrypt(text, key);
    }

    /** Waits (in real time, the looper running) until the shop stand-in has seen n requests for path. */
    private static void awaitRequests(String path, int n) {
        // Each round gives the looper 100 ms of clock and the background threads 50 ms of real
        // time. It stops as soon as n requests are recorded and returns silently after 100 rounds,
        // leaving the caller's next assertion to fail.
        for (int i = 0; i < 100 && AppStart.server().requests(path).size() < n; i++) {
            AppStart.idle(Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    // ------------------------------------------------------------------ job 1: login-required flows

    @Test
    public void loginRequiredItemsCarryOnWhenThePageSaysLoggedIn() throws Exception {
        // launch has already run the clock past the splash delay, so MainActivity is showing and
        // its web view is set.
        MainActivity a = AppStart.launch().get();
        ShadowActivity sa = shadowOf(a);
        PrefStore prefs = new PrefStore(a);
        // The stored id and name are what the invite text later reads, so no name request goes to
        // the shop.
        prefs.putString("PREF_USER_ID", "inviter");
        prefs.putString("PREF_USER_NAME", "김초대");

        // Delivery (drawer): the page is asked, says "Y", the delivery screen opens.
        a.findViewById(R.id.btn_delivery).performClick();
        // The click starts nothing by itself: it only evaluates the login-state script and leaves
        // the decision to the page's reply.
        assertEquals("checkPowerappLoginState();", lastJs());
        answer("Y");
        // getNextStartedActivity removes the intent it returns, so each later check sees only the
        // starts made after it.
        assertEquals(DeliveryActivity.class.getName(), sa.getNextStartedActivity().getComponent().getClassName());
        assertTrue(SessionManager.getInstance().isLoggedIn());
        // A "Y" reply also stores the auto-login value, as well as setting the session logged in.
        assertEquals("Y", prefs.getString("PREF_AUTOLOGIN_VALUE", ""));

        // Invite (drawer): the invitation text with the stored name line is shared.
        a.findViewById(R.id.btn_invite).performClick();
        answer("Y");
        Intent share = sa.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(AppConfig.settings.get(AppConfig.KEY_SHOP_NAME) + " 앱을 설치하고 혜택을 받아 보세요.\n"
                + "초대한 회원 김초대님의 아이디:inviter\n" + AppConfig.baseUrl + "m/app.html", share.getStringExtra(Intent.EXTRA_TEXT));

        // Review (drawer) and QnA: their pages load once the session change has settled (2 s).
        a.findViewById(R.id.btn_review).performClick();
        answer("Y");
        // The page load for review follows the session change only after a delay, so the clock is
        // run past two seconds before the URL is read.
        AppStart.idle(Duration.ofMillis(2100));
        assertEquals(AppConfig.baseUrl + "m/simple_review.html", lastUrl());
        // onClick is called with the QnA view directly, the way the activity's own listener
        // receives it.
        a.onClick(a.findViewById(R.id.btn_qna));
        answer("Y");
        AppStart.idle(Duration.ofMillis(2100));
        assertEquals(AppConfig.baseUrl + "m/mypage.html?mypage_type=mym2mwrite", lastUrl());

        // Push (bar): message 1 asks the page and awaits its answer; "Y" opens the push history.
        barItem(a, R.drawable.push).performClick();
        // The bar click sends message 1 to the session handler; only after this idle has it
        // evaluated the script the next line checks.
        AppStart.idle(Duration.ofMillis(100));
        assertEquals("checkPowerappLoginState();", lastJs());
        answer("Y");
        ShadowActivity.IntentForResult history = sa.getNextStartedActivityForResult();
        assertEquals(PushHistoryActivity.class.getName(), history.intent.getComponent().getClassName());
        // 1000 is the request code the app uses to start the push history for a result.
        assertEquals(1000, history.requestCode);
        // Once the reply is handled, no login reason is left pending for a later answer.
        assertEquals(SessionManager.LoginReason.NONE, SessionManager.getInstance().getLoginReason());
    }

    @Test
    public void loginRequiredItemsToastAndLoadTheLoginPageWhenThePageSaysLoggedOut() throws Exception {
        MainActivity a = AppStart.launch().get();
        ShadowActivity sa = shadowOf(a);
        int[] buttons = { R.id.btn_delivery, R.id.btn_invite, R.id.btn_review, R.id.btn_qna };
        // The two arrays are paired by index, so each button is checked against its own toast
        // text.
        int[] toasts = { R.string.delivery_toast, R.string.invite_toast, R.string.review_toast, R.string.qna_toast };
        for (int i = 0; i < buttons.length; i++) {
            // A different product page each round gives each round its own return_url, so a login
            // URL left by the previous round cannot match by mistake.
            MainActivity.mainWebView.loadUrl(AppConfig.baseUrl + "m/product.html?branduid=" + i);
            String login = loginWithReturn();
            a.onClick(a.findViewById(buttons[i]));
            answer("N");
            assertEquals(a.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
            if (buttons[i] != R.id.btn_qna) { // QnA only tells (SessionEventHandler has no login load for it)
                assertEquals(login, lastUrl());
            }
            assertFalse(SessionManager.getInstance().isLoggedIn());
            assertEquals("N", new PrefStore(a).getString("PREF_AUTOLOGIN_VALUE", ""));
        }
        // None of the four logged-out replies may start an activity; the drain loop below then
        // empties the for-result list, so the final check sees only what the push click causes.
        assertNull(sa.getNextStartedActivity());
        while (sa.getNextStartedActivityForResult() != null) {
            // (the list also holds the starts made without a result)
        }

        // Push: the awaited answer "N" toasts and goes to the login page instead of the history.
        MainActivity.mainWebView.loadUrl(AppConfig.baseUrl + "m/basket.html");
        String login = loginWithReturn();
        a.onClick(a.findViewById(R.id.btn_push));
        // Running the looper first lets message 1 ask the page and start waiting before the reply
        // is given.
        AppStart.idle(Duration.ofMillis(100));
        answer("N");
        assertEquals(a.getString(R.string.alimCheckAfterLogin_txt), ShadowToast.getTextOfLatestToast());
        assertEquals(login, lastUrl());
        assertNull(sa.getNextStartedActivityForResult());
    }

    @Test
    public void theAwaitedAnswerComesOnTheBridgeThread() throws Exception {
        MainActivity a = AppStart.launch().get();
        String login = loginWithReturn();
        a.onClick(a.findViewById(R.id.btn_push));
        AppStart.idle(Duration.ofMillis(100));
        MainActivity.JsBridge bridge = bridge();
        Throwable[] failed = new Throwable[1];
        // The reply is made on a separate thread, the way a WebView calls its JavaScript interface
        // off the main thread.
        Thread page = new Thread(() -> bridge.checkPowerappLoginState("N", ""));
        // An exception on that thread would not fail the test by itself, so it is kept and checked
        // after the join.
        page.setUncaughtExceptionHandler((t, e) -> failed[0] = e);
        page.start();
        page.join();
        AppStart.idle(Duration.ofMillis(100));
        assertNull(failed[0]);
        assertEquals(a.getString(R.string.alimCheckAfterLogin_txt), ShadowToast.getTextOfLatestToast());
        assertEquals(login, lastUrl());
    }

    @Test
    public void onTheMainPageTheBarItemsUseTheStoredLoginWithoutAskingThePage() throws Exception {
        // Settings are loaded first so the puts below change the loaded map and return the
        // previous values for the finally block.
        AppStart.loadSettings();
        String[] items = { AppConfig.MENU_DELIVERY, AppConfig.MENU_INVITE, AppConfig.MENU_REVIEW };
        String[] saved = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            // put returns the previous value, null when the key was absent, and that value is put
            // back at the end.
            saved[i] = AppConfig.settings.put(items[i], "true");
        }
        try {
            MainActivity a = AppStart.launch().get();
            PrefStore prefs = new PrefStore(a);
            prefs.putString("PREF_USER_ID", "bar1");
            prefs.putString("PREF_USER_NAME", "바회원");
            // The main page as isOnMainPage sees it: an address without AppConfig.mainPath.
            MainActivity.mainWebView.loadUrl(AppConfig.baseUrl);
            SessionManager.getInstance().setLoggedIn(false);
            // The script recorded here is compared at the end: if it is unchanged, none of the
            // later clicks asked the page for the login state.
            String js = lastJs();

            // Not logged in: the reason's toast and the login page, with the page to come back to.
            String login = loginWithReturn();
            barItem(a, R.drawable.review).performClick();
            assertEquals(a.getString(R.string.review_toast), ShadowToast.getTextOfLatestToast());
            assertEquals(login, lastUrl());
            // On the main page the stored login is used directly, so no reason waits for a reply.
            assertEquals(SessionManager.LoginReason.NONE, SessionManager.getInstance().getLoginReason());

            // Logged in (auto login stored): review's page loads straight away, delivery and invite go through message 1.
            prefs.putString("PREF_AUTOLOGIN_VALUE", "Y");
            SessionManager.getInstance().setLoggedIn(true);
            // The previous click loaded another page, and the stored login is only used on the
            // main page, so the main page is loaded again before each click.
            MainActivity.mainWebView.loadUrl(AppConfig.baseUrl);
            barItem(a, R.drawable.review).performClick();
            assertEquals(AppConfig.baseUrl + "m/simple_review.html", lastUrl());
            MainActivity.mainWebView.loadUrl(AppConfig.baseUrl);
            // The test expects the bar item with the search drawable to open the delivery screen
            // while MENU_DELIVERY is on.
            barItem(a, R.drawable.search).performClick();
            // Delivery and invite still go through message 1 on the handler, which needs this
            // looper run.
            AppStart.idle(Duration.ofMillis(100));
            assertEquals(DeliveryActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            barItem(a, R.drawable.invite).performClick();
            AppStart.idle(Duration.ofMillis(100));
            assertTrue(shadowOf(a).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).contains("바회원님의 아이디:bar1\n"));
            assertEquals(js, lastJs());
        } finally {
            for (int i = 0; i < items.length; i++) {
                AppConfig.settings.put(items[i], saved[i]);
            }
        }
    }

    @Test
    public void inviteAsksTheShopForAMissingNameAndFollowsTheNameSetting() throws Exception {
        ShopServer shop = AppStart.server();
        // The member exists on the shop server so that the name request has a name to return.
        shop.addMember("friend1", "pw", "박친구");
        MainActivity a = AppStart.launch().get();
        PrefStore prefs = new PrefStore(a);
        // Only the id is stored, so the missing name makes the invite fetch it from the shop.
        prefs.putString("PREF_USER_ID", "friend1");
        String head = AppConfig.settings.get(AppConfig.KEY_SHOP_NAME) + " 앱을 설치하고 혜택을 받아 보세요.\n";
        String tail = AppConfig.baseUrl + "m/app.html";

        a.onClick(a.findViewById(R.id.btn_invite));
        // The shop's answers to GET_USER_NAME are held while the "Y" reply is handled. The step
        // fails if the main thread blocked on AsyncTask.get during that time, and the answers are
        // released when it ends.
        AppStart.stepWithoutWaiting("GET_USER_NAME", () -> answer("Y"));
        // After the release, idle waits for the pool's tasks to finish before moving the clock, so
        // the fetched name reaches the invite text.
        AppStart.idle(Duration.ofMillis(300));
        assertEquals(head + "초대한 회원 박친구님의 아이디:friend1\n" + tail,
                shadowOf(a).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        // The fetched name is also stored, so the next invite needs no request.
        assertEquals("박친구", prefs.getString("PREF_USER_NAME", ""));

        String setting = AppConfig.settings.get(AppConfig.KEY_INVITE_NAME_VIEW);
        try {
            // With the name setting "false" the whole member line is left out, so the expected
            // text is head plus tail only.
            AppConfig.settings.put(AppConfig.KEY_INVITE_NAME_VIEW, "false");
            a.onClick(a.findViewById(R.id.btn_invite));
            answer("Y");
            assertEquals(head + tail, shadowOf(a).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        } finally {
            AppConfig.settings.put(AppConfig.KEY_INVITE_NAME_VIEW, setting);
        }
    }

    @Test
    public void sessionMessagesTwoAndThreeGoToTheBackAndReturnPages() {
        // The controller is kept so that the activity can be paused and resumed later in the test.
        ActivityController<MainActivity> main = AppStart.launch();
        MainActivity a = main.get();
        WebView web = MainActivity.mainWebView;
        Handler session = SessionManager.getInstance().getHandler();

        // 2: back to the page before the current one (the login page is not counted).
        String product = AppConfig.baseUrl + "m/product.html?branduid=7";
        for (String url : new String[] { product, AppConfig.baseUrl + "m/login.html", AppConfig.baseUrl + "m/basket.html" }) {
            // Each load is also reported through the client's onPageStarted, so the app sees the
            // page starts a real load would give.
            web.loadUrl(url);
            shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        }
        // With product, login, then basket in the history and the login page skipped, the page
        // before basket is the product page.
        session.sendEmptyMessage(2);
        AppStart.idle(Duration.ofMillis(2100));
        assertEquals(product, lastUrl());

        // 3: the return URL the main screen kept when the session expired (arg1 = 1), else the main page.
        SessionManager.getInstance().setReturnUrl(null);
        // Message 3 logs out at once, as the next assertion shows, while its page load waits for
        // the clock.
        session.sendMessage(Message.obtain(session, 3, 1, 0));
        assertFalse(SessionManager.getInstance().isLoggedIn());
        AppStart.idle(Duration.ofMillis(2100));
        // The return URL was cleared just before, so the main page is loaded as the fallback.
        assertEquals(AppConfig.baseUrl + "m/main.html", lastUrl());
        web.loadUrl(product);
        // Resuming after the expiry loads the login page; the test expects the product page to be
        // kept as the return URL for the next message 3.
        main.pause().resume();
        assertEquals(AppConfig.baseUrl + "m/login.html", lastUrl());
        session.sendEmptyMessage(3);
        AppStart.idle(Duration.ofMillis(2100));
        assertEquals(product, lastUrl());
    }

    // ------------------------------------------------------------------ job 2: login state and sessions

    @Test
    public void pageLoginAndLogoutKeepTheMemberAndPushAgreement() throws Exception {
        ShopServer shop = AppStart.server();
        // The returned member is kept so that its pushAgree field can be read after the login.
        ShopServer.Member member = shop.addMember("login2", "pw", "최로그인");
        MainActivity a = AppStart.launch().get();
        PrefStore prefs = new PrefStore(a);
        // The shop keeps a push agreement for each device id, and the later checks read it by this
        // id.
        String device = AppUtils.getDeviceId(a);

        // Two arguments: the decrypted member is kept and shown; the stored agreement is synced.
        prefs.putString("PREF_ALIM_VALUE", "Y");
        // The page sends the member id and name encrypted under LOGIN_KEY; the bridge decrypts
        // them before storing and showing them.
        bridge().powerappLogin(enc("login2", LOGIN_KEY), enc("최로그인", LOGIN_KEY));
        AppStart.idle(Duration.ofMillis(100));
        assertEquals("login2", prefs.getString("PREF_USER_ID", ""));
        assertEquals("최로그인", prefs.getString("PREF_USER_NAME", ""));
        assertEquals("Y", prefs.getString("PREF_AUTOLOGIN_VALUE", ""));
        assertEquals("최로그인", ((TextView) a.findViewById(R.id.user_name_text)).getText().toString());
        assertEquals("(login2)", ((TextView) a.findViewById(R.id.user_id_text)).getText().toString());
        assertEquals("Y", member.pushAgree);
        // The device's agreement is sent by a background request, so the test waits until the shop
        // has recorded it.
        awaitRequests("/list/API/powerapp_info.html", 1);
        assertEquals("Y", shop.devicePushAgree(device));

        // Four arguments: the page's agreement is stored, told in a toast and sent for the device.
        String today = new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA).format(new Date());
        String shopName = AppConfig.settings.get(AppConfig.KEY_SHOP_NAME);
        // Counting the earlier requests lets the wait below look for exactly one new one.
        int sent = shop.requests("/list/API/powerapp_info.html").size();
        // The third argument carries the page's agreement; "N" is stored, announced with today's
        // date and sent.
        bridge().powerappLogin(enc("login2", LOGIN_KEY), enc("최로그인", LOGIN_KEY), "N", "Y");
        assertEquals("N", prefs.getString("PREF_ALIM_VALUE", ""));
        assertEquals(a.getString(R.string.joinPushNonAgree_txt, shopName, today), ShadowToast.getTextOfLatestToast());
        awaitRequests("/list/API/powerapp_info.html", sent + 1);
        assertEquals("N", shop.devicePushAgree(device));
        bridge().powerappLogin(enc("login2", LOGIN_KEY), enc("최로그인", LOGIN_KEY), "Y", "Y");
        assertEquals("Y", prefs.getString("PREF_ALIM_VALUE", ""));
        assertEquals(a.getString(R.string.joinPushAgree_txt, shopName, today), ShadowToast.getTextOfLatestToast());

        // Logout without arguments: the member is cleared.
        bridge().powerappLogout();
        AppStart.idle(Duration.ofMillis(100));
        assertFalse(SessionManager.getInstance().isLoggedIn());
        // The default "x" proves the values were stored as empty strings rather than removed.
        assertEquals("", prefs.getString("PREF_USER_ID", "x"));
        assertEquals("", prefs.getString("PREF_USER_NAME", "x"));
        assertEquals("", prefs.getString("PREF_AUTOLOGIN_VALUE", "x"));

        // Logout with a check: only "Y" logs out, then the return page loads a second later.
        bridge().powerappLogin(enc("login2", LOGIN_KEY), enc("최로그인", LOGIN_KEY), null, "Y");
        String before = lastUrl();
        // With "N" neither the session nor the page changes, even after more than a second.
        bridge().powerappLogout("N", "m/basket.html");
        AppStart.idle(Duration.ofMillis(1100));
        assertTrue(SessionManager.getInstance().isLoggedIn());
        assertEquals(before, lastUrl());
        bridge().powerappLogout("Y", "m/basket.html");
        AppStart.idle(Duration.ofMillis(1100));
        assertFalse(SessionManager.getInstance().isLoggedIn());
        assertEquals("", prefs.getString("PREF_USER_ID", "x"));
        // The relative return page is joined to AppConfig.baseUrl before it is loaded.
        assertEquals(AppConfig.baseUrl + "m/basket.html", lastUrl());
    }

    // ------------------------------------------------------------------ job 3: bridge data

    @Test
    public void bridgeDataCallsReachThePickerTheShopTheSdkAndThePage() throws Exception {
        MainActivity a = AppStart.launch().get();
        PrefStore prefs = new PrefStore(a);

        // barotalkUpload: the image picker.
        bridge().barotalkUpload(URLEncoder.encode("사진", "EUC-KR"), "msg", "ok", "cancel", "m/barotalk.html", "sub");
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(10002, pick.requestCode);

        // powerappPushRkey: the page gets the valid one-time key and the push token.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA).format(new Date());
        prefs.putString("PREF_PUSH_TOKEN", "TOKEN1");
        prefs.putString("PREF_ONETIME_RKEY_VALUE", "RK1");
        prefs.putString("PREF__ONETIME__RKEY_INPUT_TIME", now);
        bridge().powerappPushRkey();
        AppStart.idle(Duration.ofMillis(100));
        assertEquals("return_powerapp_add_data('RK1' , 'TOKEN1');", lastJs());

        // powerapp_check_usim: both answers.
        TelephonyManager tm = (TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM state decides the reply: READY gives 'Y' and ABSENT gives 'N'.
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        bridge().powerapp_check_usim();
        assertEquals("return_powerapp_check_usim('Y');", lastJs());
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        bridge().powerapp_check_usim();
        assertEquals("return_powerapp_check_usim('N');", lastJs());

        // processContent: the order goes to the conversion SDK with the member key and its time.
        bridge().processContent("12,000원", "ORDER-77", "shopA");
        ContentProcessor.Conversion c = ContentProcessor.getInstance().getConversions()
                .get(ContentProcessor.getInstance().getConversions().size() - 1);
        assertEquals(12000, c.amount);
        assertEquals("ORDER-77", c.orderNo);
        assertEquals("shopA", c.shopIds);
        // The member key and its time are the stored one-time key values set above.
        assertEquals("RK1", c.memberKey);
        assertEquals(now, c.pushInputTime);

        // closeWindow: the popup window the page opened is asked to close.
        WebView web = MainActivity.mainWebView;
        WebView.WebViewTransport transport = web.new WebViewTransport();
        // The page opening a popup is acted out: the chrome client is expected to put the new
        // WebView into the transport, which is read back as the popup.
        shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true,
                Message.obtain(new Handler(Looper.getMainLooper()), 0, transport));
        WebView popup = transport.getWebView();
        bridge().closeWindow();
        assertEquals("window.close();", shadowOf(popup).getLastEvaluatedJavascript());

        // showHTML, simpleReg, getRequestUrl(url): logged only.
        String url = lastUrl(), js = lastJs();
        bridge().showHTML("<p>x</p>");
        bridge().simpleReg();
        bridge().getRequestUrl("m/x.html");
        assertEquals(url, lastUrl());
        assertEquals(js, lastJs());
    }

    @Test
    public void basketIsSentOncePerDayForStepBOrARepeatedCategory() throws Exception {
        MainActivity a = AppStart.launch().get();
        String path = "/api/basket_info2.html";
        // The shop server is shared by all tests and keeps their requests, so counts are taken
        // relative to this start.
        int before = AppStart.server().requests(path).size();

        bridge().basket_call(basket("<basket><step>A</step></basket>"));
        bridge().basket_call(basket("<basket><cXname>원피스</cXname><cMname>롱</cMname><cSname>여름</cSname></basket>"));
        AppStart.idle(Duration.ofMillis(500));
        // Step A and a first-seen category send nothing and leave the daily date unset.
        assertEquals(before, AppStart.server().requests(path).size());
        assertEquals("", new PrefStore(a).getString("PREF_MANTOMANPUSH_DATE", ""));

        String again = basket("<basket><cXname>원피스</cXname><cMname>롱</cMname><cSname>여름</cSname></basket>");
        bridge().basket_call(again);
        // The same category a second time is sent once, with the encoded document as q and the
        // shop id.
        awaitRequests(path, before + 1);
        ShopServer.Request sent = AppStart.server().requests(path).get(before);
        assertEquals(again, sent.params.get("q"));
        assertEquals(AppConfig.shopId, sent.params.get("shop_id"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), new PrefStore(a).getString("PREF_MANTOMANPUSH_DATE", ""));

        // The same day nothing more is sent, step B included.
        bridge().basket_call(basket("<basket><step>B</step></basket>"));
        AppStart.idle(Duration.ofMillis(500));
        assertEquals(before + 1, AppStart.server().requests(path).size());

        // Another day: step B is sent.
        new PrefStore(a).putString("PREF_MANTOMANPUSH_DATE", "2000-01-01");
        bridge().basket_call(basket("<basket><step>B</step></basket>"));
        awaitRequests(path, before + 2);
        assertEquals(before + 2, AppStart.server().requests(path).size());

        // The most precise filled name counts: an empty middle name is not compared, a filled one is kept.
        PrefStore prefs = new PrefStore(a);
        prefs.putString("PREF_MANTOMANPUSH_DATE", "2000-01-01");
        bridge().basket_call(basket("<basket><cXname>원피스</cXname><cMname></cMname><cSname>여름</cSname></basket>"));
        bridge().basket_call(basket("<basket><cXname>가방</cXname><cMname></cMname><cSname>겨울</cSname></basket>"));
        AppStart.idle(Duration.ofMillis(500));
        // Two baskets whose filled names differ send nothing.
        assertEquals(before + 2, AppStart.server().requests(path).size());
        bridge().basket_call(basket("<basket><cXname>가방</cXname><cMname>백팩</cMname><cSname></cSname></basket>"));
        // A filled middle name is the one stored for comparing with the next basket.
        assertEquals("백팩", prefs.getString("PREF_MANTOMANPUSH_CNAME", ""));
    }

    /** The page's basket scheme: the URL-encoded (EUC-KR) document, Base64 three times over. */
    private static String basket(String xml) throws Exception {
        // The document is URL-encoded in EUC-KR, so Korean text and markup become ASCII escapes;
        // for example "<" becomes "%3C".
        byte[] b = URLEncoder.encode(xml, "EUC-KR").getBytes("EUC-KR");
        for (int i = 0; i < 3; i++) {
            // NO_WRAP keeps each round free of line breaks, so the next round encodes exactly the
            // previous output.
            b = Base64.encode(b, Base64.NO_WRAP);
        }
        return new String(b, "US-ASCII");
    }

    // ------------------------------------------------------------------ rule: CryptoUtil

    @Test
    public void cryptoRoundTripAndWrongKey() throws Exception {
        String secret = enc("회원 id-01", "key-1");
        // Two encryptions of the same text differ, since each one starts with a new IV.
        assertNotEquals(secret, enc("회원 id-01", "key-1"));
        assertEquals("회원 id-01", CryptoUtil.decrypt(secret, "key-1"));
        // Empty text round-trips to empty, and a null input gives null rather than throwing.
        assertEquals("", CryptoUtil.decrypt(enc("", "k"), "k"));
        assertNull(CryptoUtil.decrypt(null, "k"));
        // A fixed text (IV 0..15 || AES-CBC of the text under SHA-256("key-1")) with a wrong key: the padding check fails, as the callers catch.
        String fixed = "AAECAwQFBgcICQoLDA0OD97QmxjWVk23Pb0oNG2RsEc=";
        // A fixed text proves the stored format is still readable, not only that encrypt and
        // decrypt agree with each other.
        assertEquals("회원 id-01", CryptoUtil.decrypt(fixed, "key-1"));
        try {
            // The text is fixed, so the wrong key fails the padding check the same way on every
            // run, where a random text could pass by chance.
            CryptoUtil.decrypt(fixed, "wrong-key");
            fail("decrypted with a wrong key");
        } catch (BadPaddingException expected) {
        }
        // A text that was never encrypted (not Base64 of IV + blocks) fails with a caught type too.
        try {
            // A plain member id, as the page might send unencrypted, is expected to fail with
            // IllegalBlockSizeException, the other type the callers catch.
            CryptoUtil.decrypt("member1", "k");
            fail("decrypted a plain text");
        } catch (IllegalBlockSizeException expected) {
        }
    }
}
