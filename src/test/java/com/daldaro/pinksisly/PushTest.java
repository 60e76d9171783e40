/*
 * Exercises the app's push paths end to end under Robolectric: the first-start agreement dialog
 * and its handler, taps on notifications posted by GCMIntentService, pushes arriving with the
 * launch intent, the badge, the alert popup that follows page loads, the daily notice, quiet
 * hours, the registration id and the push history. Most tests seed PrefStore, launch MainActivity
 * through AppStart, then drive it through dialogs, intents, activity results or the page's
 * JavaScript bridge. Outcomes are read from the web view's last URL, started activities, posted
 * notifications and requests on ShopServer. Pushes are built as PushMessage objects or as intents
 * handed to the service. Tests that log a user in or change AppConfig.settings undo it in finally,
 * since both are shared across tests.
 */
package com.daldaro.pinksisly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.daldaro.pinksisly.push.PushMessage;
import com.daldaro.pinksisly.util.AppConfig;
import com.daldaro.pinksisly.util.AppUtils;
import com.daldaro.pinksisly.util.PrefStore;
import com.daldaro.pinksisly.util.SessionManager;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/** Push agreement, push landing, badge, alim-on popup and daily notice, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static PrefStore prefs() {
        return new PrefStore(app());
    }

    /** The push question already answered (so later starts sync instead of asking). */
    private static void answered(String alim) {
        // PREF_AGREE_DIALOG true marks the question as answered; alim is the stored answer, Y or
        // N.
        prefs().putBoolean("PREF_AGREE_DIALOG", true);
        prefs().putString("PREF_ALIM_VALUE", alim);
    }

    /**
     * Returns the last showing dialog, in the order shown, that holds a view with id and is not in
     * except, or null; except lets a test ignore dialogs already up before a later launch.
     */
    private static Dialog dialogWith(int id, List<Dialog> except) {
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null && !except.contains(d)) found = d;
        }
        return found;
    }

    private static Dialog dialogWith(int id) {
        return dialogWith(id, new ArrayList<Dialog>());
    }

    /**
     * The URL last loaded into the static main web view, whichever MainActivity instance loaded
     * it.
     */
    private static String lastUrl() {
        return shadowOf(MainActivity.mainWebView).getLastLoadedUrl();
    }

    private static String today(String pattern) {
        return new SimpleDateFormat(pattern, Locale.KOREA).format(new Date());
    }

    /**
     * Pops the next activity started for a result: null when there is none, otherwise it asserts
     * the request code and returns the short class name, such as .PushHistoryActivity.
     */
    private static String nextStarted(MainActivity a, int requestCode) {
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        if (next == null) return null;
        assertEquals(requestCode, next.requestCode);
        return next.intent.getComponent().getShortClassName();
    }

    /** Forgets the starts recorded so far (the launcher's start of the main screen among them). */
    private static MainActivity cleared(MainActivity a) {
        // Each call removes one entry, so the loop empties the queue and later pops see only new
        // starts.
        while (shadowOf(a).getNextStartedActivityForResult() != null) { }
        return a;
    }

    /** The page's answer to javascript:checkPowerappLoginState(), through the bridge the app added. */
    private static void pageAnswersLogin(String loggedIn) throws Exception {
        // The bridge is looked up by its JavaScript name and the method called by reflection, so
        // no bridge type is needed; the second argument is passed empty.
        Object bridge = shadowOf(MainActivity.mainWebView).getJavascriptInterface("android");
        bridge.getClass().getMethod("checkPowerappLoginState", String.class, String.class).invoke(bridge, loggedIn, "");
        // 300 ms lets the work the callback posts run.
        AppStart.idle(Duration.ofMillis(300));
    }

    private static void waitFor(ShopServer server, String path, int count) {
        // Polls up to 50 times at 100 ms, five seconds at most, and returns quietly when the count
        // is never reached, so callers assert on the count afterwards.
        for (int i = 0; i < 50 && server.requests(path).size() < count; i++) {
            AppStart.idle(Duration.ofMillis(100));
        }
    }

    /** A push as the push service hands it in, tapped in the notification shade: the intent the main screen gets. */
    private static Intent tap(PushMessage push) throws Exception {
        // Posts the notification as the service would, finds it by the push's notifyId and fires
        // its content intent; the start that intent causes is taken from the application's queue
        // and must be MainActivity.
        GCMIntentService.showNotification(app(), push, true);
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(push.notifyId);
        n.contentIntent.send();
        AppStart.idle(Duration.ofMillis(200));
        Intent main = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return main;
    }

    private static PushMessage push(String key, String link, String nonMember) {
        // Keys carry the |makepowerapp suffix the tests compare against and directLink is always
        // Y; only link and nonMember vary between cases.
        PushMessage p = new PushMessage();
        p.pushKey = key + "|makepowerapp";
        p.title = "title " + key;
        p.message = "message " + key;
        p.linkUrl = link;
        p.directLink = "Y";
        p.nonMember = nonMember;
        return p;
    }

    // Job 6
    @Test
    public void firstStartAsksPushAgreementAndLaterStartsSync() throws Exception {
        // A launch with no stored answer must show the agreement dialog, and agreeing brings a
        // toast dated today.
        MainActivity a = AppStart.launch().get();
        Dialog agree = dialogWith(R.id.pushDialog_agreeLayout);
        assertNotNull("push agreement dialog on the first start", agree);
        agree.findViewById(R.id.pushDialog_agreeLayout).performClick();
        AppStart.idle(Duration.ofMillis(500));
        assertTrue(ShadowToast.getTextOfLatestToast().contains(today("yyyy.MM.dd")));

        // Agreeing stores the coupon number and the event page from AppConfig for the keep-period
        // dialog.
        PrefStore p = new PrefStore(a);
        assertEquals("1001", p.getString("ALIM_ON_ALERTPOPUP_COUPONNUM", null));
        assertEquals(AppConfig.settings.get(AppConfig.KEY_EVENT_PAGE_URL), p.getString("ALIM_ON_ALERTPOPUP_EVENTPAGEURL", null));
        Dialog keep = dialogWith(R.id.alimOnPushDialog_okLayout);
        assertNotNull("keep-period dialog", keep);
        // The message is the day count followed by the string resource; 7 is the day count this
        // test expects, as the valid-day check below also assumes.
        assertEquals("7" + a.getString(R.string.maintainAlimPush_txt),
                ((TextView) keep.findViewById(R.id.alimOnPushDialog_messageTv)).getText().toString());
        // The settings rows are redrawn for "Y".
        assertEquals(View.VISIBLE, a.findViewById(R.id.noti_config_ly).getVisibility());

        keep.findViewById(R.id.alimOnPushDialog_okLayout).performClick();
        AppStart.idle(Duration.ofMillis(500));
        // Confirming stores the valid day as midnight seven days ahead: confirming on the 10th
        // stores the 17th at 00:00:00.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 7);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA).format(c.getTime()) + " 00:00:00",
                p.getString("ALIM_ON_ALERTPOPUP_VALIDDAY", null));
        // 1000: the benefit push is taken in and the history opens; 2000: the setting is kept.
        assertEquals("1001|makepowerapp", PushMessage.load(a).pushKey);
        assertEquals(MainActivity.AlimState.ALIM_ON_MAINTAIN, MainActivity.getAlarmState());
        assertEquals(".PushHistoryActivity", nextStarted(a, 1000));

        // A later start does not ask again: it reports the stored answer to the shop (for a member
        // too, without the main thread waiting for the shop).
        int shown = ShadowDialog.getShownDialogs().size();
        // The launch runs inside AppStart.stepWithoutWaiting, and the one-element array carries
        // the activity out of the lambda, which can only assign through an effectively final
        // reference.
        p.putString("PREF_USER_ID", "agree1");
        SessionManager.getInstance().setLoggedIn(true);
        MainActivity[] started = new MainActivity[1];
        try {
            AppStart.stepWithoutWaiting("update_push_agree", () -> started[0] = AppStart.launch().get());
        } finally {
            SessionManager.getInstance().setLoggedIn(false);
        }
        MainActivity again = started[0];
        // The later start reports asynchronously, so the test waits for the first info request
        // before reading the device's stored agreement on ShopServer.
        waitFor(AppStart.server(), "/list/API/powerapp_info.html", 1);
        // Only dialogs shown after the saved count are searched, so the first launch's agreement
        // dialog cannot match.
        assertNull(dialogWith(R.id.pushDialog_agreeLayout, ShadowDialog.getShownDialogs().subList(0, shown)));
        assertEquals("Y", AppStart.server().devicePushAgree(AppUtils.getDeviceId(again)));
        assertEquals(View.VISIBLE, again.findViewById(R.id.btn_alim_keyword).getVisibility());
    }

    // Job 6: the branches of the answer's handler
    @Test
    public void agreeHandlerBranches() throws Exception {
        // cleared drops the launch's own starts, so the history start below is the only one
        // queued.
        MainActivity a = cleared(AppStart.launch().get());
        // The three values are saved so finally can restore them; AppConfig.settings is static and
        // would otherwise carry into later tests.
        String days = AppConfig.settings.get(AppConfig.KEY_ALIM_VALID_DAYS);
        String coupon = AppConfig.settings.get(AppConfig.KEY_COUPON_NUMBER);
        String event = AppConfig.settings.get(AppConfig.KEY_EVENT_PAGE_URL);
        try {
            // Disagreeing redraws the rows off.
            dialogWith(R.id.pushDialog_disagreeLayout).findViewById(R.id.pushDialog_disagreeLayout).performClick();
            AppStart.idle(Duration.ofMillis(300));
            assertEquals("N", prefs().getString("PREF_ALIM_VALUE", null));
            assertEquals(View.GONE, a.findViewById(R.id.noti_config_ly).getVisibility());
            assertNull(dialogWith(R.id.alimOnPushDialog_okLayout));

            // No period to keep: straight to the history, no keep-period dialog.
            prefs().putString("PREF_ALIM_VALUE", "Y");
            // Zero valid days skips the keep-period dialog: message 1000 sent to a new
            // AgreeHandler goes straight to the history with request code 1000 and redraws the
            // rows for Y.
            AppConfig.settings.put(AppConfig.KEY_ALIM_VALID_DAYS, "0");
            a.new AgreeHandler().sendEmptyMessage(1000);
            AppStart.idle(Duration.ofMillis(300));
            assertNull(dialogWith(R.id.alimOnPushDialog_okLayout));
            assertEquals(".PushHistoryActivity", nextStarted(a, 1000));
            assertEquals(View.VISIBLE, a.findViewById(R.id.noti_config_ly).getVisibility());

            // Neither coupon nor event page: nothing follows.
            AppConfig.settings.put(AppConfig.KEY_COUPON_NUMBER, "");
            // With coupon and event page both empty, the same message starts nothing and stores
            // the empty coupon number.
            AppConfig.settings.put(AppConfig.KEY_EVENT_PAGE_URL, "");
            a.new AgreeHandler().sendEmptyMessage(1000);
            AppStart.idle(Duration.ofMillis(300));
            assertNull(shadowOf(a).getNextStartedActivityForResult());
            assertEquals("", prefs().getString("ALIM_ON_ALERTPOPUP_COUPONNUM", null));

            // A member's answer is synced without the main thread waiting for the shop.
            prefs().putString("PREF_USER_ID", "agree2");
            // handleMessage is called directly with a blank Message, whose what is 0, inside the
            // step for update_push_agree; nothing beyond the step itself is asserted.
            SessionManager.getInstance().setLoggedIn(true);
            AppStart.stepWithoutWaiting("update_push_agree", () -> a.new AgreeHandler().handleMessage(new Message()));
        } finally {
            SessionManager.getInstance().setLoggedIn(false);
            AppConfig.settings.put(AppConfig.KEY_ALIM_VALID_DAYS, days);
            AppConfig.settings.put(AppConfig.KEY_COUPON_NUMBER, coupon);
            AppConfig.settings.put(AppConfig.KEY_EVENT_PAGE_URL, event);
        }
    }

    // Job 7: a tapped push reaching the running app (onNewIntent)
    @Test
    public void tappedPushLandsOnItsLinkOrHistory() throws Exception {
        answered("Y");
        ShopServer server = AppStart.server();
        ActivityController<MainActivity> c = AppStart.launch();
        MainActivity a = c.get();
        // Logged out for the member cases below, whose hint, login and history paths depend on it.
        SessionManager.getInstance().setLoggedIn(false);

        // A direct link of the shop with the keyword query.
        c.newIntent(new Intent().putExtra("status", true).putExtra("direct_link", "/m/event.html").putExtra("keywordParam", "kw=1"));
        // The direct link is appended to siteUrl and the keyword parameter joined with ?, giving
        // siteUrl + /m/event.html?kw=1.
        assertEquals(AppConfig.siteUrl + "/m/event.html?kw=1", lastUrl());

        // Non-member push with a benefit: the shop is asked, told of the opening, and the link loads.
        server.addPush("501", true, null);
        // Counting first lets the checks index only what this push causes: the benefit query at
        // asked and the opening report at asked + 1.
        int asked = server.requests("/list/API/powerapp_info.html").size();
        Intent tapped = tap(push("501", "product.html?branduid=5", "Y"));
        // newIntent runs inside the step for GET_PUSH_BENEFIT_LIST, and waitFor needs both
        // requests before they are read.
        AppStart.stepWithoutWaiting("GET_PUSH_BENEFIT_LIST", () -> c.newIntent(tapped));
        waitFor(server, "/list/API/powerapp_info.html", asked + 2);
        List<ShopServer.Request> info = server.requests("/list/API/powerapp_info.html");
        assertEquals("GET_PUSH_BENEFIT_LIST", info.get(asked).params.get("type"));
        assertEquals("501", info.get(asked).params.get("push_list"));
        assertEquals("PUSH_NOTIFY", info.get(asked + 1).params.get("type"));
        assertEquals("501", info.get(asked + 1).params.get("push_key"));
        AppStart.idle(Duration.ofMillis(300));
        // A relative link is placed under baseUrl + m/.
        assertEquals(AppConfig.baseUrl + "m/product.html?branduid=5", lastUrl());

        // Member push with a benefit and a link, logged out: a login hint and the link.
        server.addPush("502", true, null);
        // A member push while logged out shows the login hint yet still loads the link, here under
        // siteUrl; 2.5 s of idling lets the delayed handling finish.
        c.newIntent(tap(push("502", "event.html", "N")));
        AppStart.idle(Duration.ofMillis(2500));
        assertEquals(a.getString(R.string.doLoginForBenefit_txt), ShadowToast.getTextOfLatestToast());
        assertEquals(AppConfig.siteUrl + "m/event.html", lastUrl());

        // No benefit (a push the shop does not know) and a full address: the address loads.
        c.newIntent(tap(push("505", AppConfig.baseUrl + "m/sale.html", "N")));
        // 505 was never added to ShopServer, so it has no benefit, and a link that is already a
        // full address loads unchanged.
        AppStart.idle(Duration.ofMillis(2500));
        assertEquals(AppConfig.baseUrl + "m/sale.html", lastUrl());

        // Member push without benefit or link: the page says whether the user is logged in.
        c.newIntent(tap(push("503", "", "N")));
        // Push 503 is tapped twice: the page answering N brings a toast and the login page with a
        // return_url, answering Y opens the history.
        AppStart.idle(Duration.ofMillis(1500));
        pageAnswersLogin("N");
        assertEquals(a.getString(R.string.alimCheckAfterLogin_txt), ShadowToast.getTextOfLatestToast());
        assertTrue(lastUrl().startsWith(AppConfig.BASE_URL + "m/login.html?return_url="));
        c.newIntent(tap(push("503", "", "N")));
        AppStart.idle(Duration.ofMillis(1500));
        pageAnswersLogin("Y");
        assertEquals(".PushHistoryActivity", nextStarted(a, 1000));

        // With the history as push landing page, it opens straight away.
        String landing = AppConfig.settings.get(AppConfig.PUSH_LANDING_PAGE);
        try {
            // With the landing page set to HISTORY the history opens right after the tap, without
            // asking the page.
            AppConfig.settings.put(AppConfig.PUSH_LANDING_PAGE, "HISTORY");
            c.newIntent(tap(push("504", "", "N")));
            assertEquals(".PushHistoryActivity", nextStarted(a, 1000));
        } finally {
            AppConfig.settings.put(AppConfig.PUSH_LANDING_PAGE, landing);
        }
    }

    // Job 7: a push that starts the app (ActivityHandler, end of the splash)
    @Test
    public void pushStartingTheAppIsHandledAtSplashEnd() throws Exception {
        answered("Y");
        ShopServer server = AppStart.server();
        // The launch intent only marks a push start; the push itself is the PushMessage saved just
        // before each launch.
        Intent launch = new Intent(Intent.ACTION_MAIN).putExtra("status", true).putExtra("direct_link", "Y");

        // "00" (benefit used up), logged out: the login check goes through the page.
        push("00", "", "N").save(app());
        SessionManager.getInstance().setLoggedIn(false);
        MainActivity a = AppStart.launch(launch).get();
        // A push start must not record a login reason, and the page's Y answer then opens the
        // history.
        assertEquals(SessionManager.LoginReason.NONE, SessionManager.getInstance().getLoginReason());
        pageAnswersLogin("Y");
        assertEquals(".PushHistoryActivity", nextStarted(a, 1000));

        // Benefit push with a link, logged in: reported to the shop, its link loads.
        server.addPush("601", true, null);
        push("601", "/m/event.html?e=6", "N").save(app());
        SessionManager.getInstance().setLoggedIn(true);
        try {
            // The launch runs inside the step for GET_PUSH_BENEFIT_LIST; waitFor plus half a
            // second lets the report and the page load finish.
            AppStart.stepWithoutWaiting("GET_PUSH_BENEFIT_LIST", () -> AppStart.launch(launch));
            waitFor(server, "/list/API/powerapp_info.html", 1);
            AppStart.idle(Duration.ofMillis(500));
        } finally {
            SessionManager.getInstance().setLoggedIn(false);
        }
        // Every info request is scanned, since the report's position among the others is not fixed
        // here.
        boolean notified = false;
        for (ShopServer.Request r : server.requests("/list/API/powerapp_info.html")) {
            notified |= "PUSH_NOTIFY".equals(r.params.get("type")) && "601".equals(r.params.get("push_key"));
        }
        assertTrue(notified);
        assertEquals(AppConfig.baseUrl + "m/event.html?e=6", lastUrl());

        // No benefit and a full address: the address loads.
        push("602", AppConfig.baseUrl + "m/sale.html", "N").save(app());
        // A further launch with saved push 602, which ShopServer does not know.
        AppStart.launch(launch);
        AppStart.idle(Duration.ofMillis(2500));
        assertEquals(AppConfig.baseUrl + "m/sale.html", lastUrl());
    }

    // Job 8
    @Test
    public void badgeBroadcastShowsBadgeAndHidingItSendsDailyStats() {
        // Alim N with the question answered keeps the agreement dialog away and sends the first
        // badge click down the off path.
        answered("N");
        ShopServer server = AppStart.server();
        MainActivity a = AppStart.launch().get();
        View badge = a.findViewById(R.id.pushBadgeBtn);
        assertEquals(View.GONE, badge.getVisibility());

        // Posting a push through the service must make the badge visible on the running activity.
        GCMIntentService.showNotification(a, "m", "", "t", "701|makepowerapp", "", "N", "Y", "N");
        AppStart.idle(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, badge.getVisibility());

        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 100, posted directly, lets the click show that hiding the badge cancels it.
        nm.notify(100, new NotificationCompat.Builder(a, "x").setSmallIcon(R.drawable.noti_bell).build());
        // Stats requests are counted from here, so earlier ones do not matter.
        int sent = server.requests("/api/daily_push_stats2.html").size();
        // Notifications off: hidden, notification 100 gone, no stats.
        a.findViewById(R.drawable.push).performClick();
        AppStart.idle(Duration.ofSeconds(1));
        assertEquals(View.GONE, badge.getVisibility());
        assertNull(shadowOf(nm).getNotification(100));
        // No new stats request is sent while alim is N.
        assertEquals(sent, server.requests("/api/daily_push_stats2.html").size());

        // Notifications on: the stats of the stored push log are sent.
        prefs().putString("PREF_ALIM_VALUE", "Y");
        // With alim Y the same click sends one stats request for stored push 701 and keeps its key
        // in PREF_ONETIME_RKEY_VALUE.
        a.findViewById(R.drawable.push).performClick();
        waitFor(server, "/api/daily_push_stats2.html", sent + 1);
        List<ShopServer.Request> stats = server.requests("/api/daily_push_stats2.html");
        assertEquals(sent + 1, stats.size());
        assertEquals("701", stats.get(sent).params.get("push_key"));
        assertEquals("701", prefs().getString("PREF_ONETIME_RKEY_VALUE", null));
    }

    /**
     * Result data with one boolean extra set to true, or empty when extra is null.
     */
    private static Intent alimResult(String extra) {
        Intent data = new Intent();
        if (extra != null) data.putExtra(extra, true);
        return data;
    }

    // Job 9 and the valid-day rule
    @Test
    public void alimOnPopupOnFourthPageAndItsResults() throws Exception {
        answered("N");
        MainActivity a = cleared(AppStart.launch().get());
        android.webkit.WebViewClient client = shadowOf(MainActivity.mainWebView).getWebViewClient();
        // Three finished pages start nothing; the fourth starts AlimOnAlertPopupActivity with
        // request code 6666 and moves the state to ALIM_ON_ALERTPOPUP_OPEN, and a fifth starts
        // nothing more.
        for (int i = 0; i < 3; i++) {
            client.onPageFinished(MainActivity.mainWebView, AppConfig.siteUrl + "m/p" + i + ".html");
            assertNull(shadowOf(a).getNextStartedActivityForResult());
        }
        client.onPageFinished(MainActivity.mainWebView, AppConfig.siteUrl + "m/p3.html");
        ShadowActivity.IntentForResult popup = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(".AlimOnAlertPopupActivity", popup.intent.getComponent().getShortClassName());
        assertEquals(6666, popup.requestCode);
        assertEquals(MainActivity.AlimState.ALIM_ON_ALERTPOPUP_OPEN, MainActivity.getAlarmState());
        client.onPageFinished(MainActivity.mainWebView, AppConfig.siteUrl + "m/p4.html");
        assertNull(shadowOf(a).getNextStartedActivityForResult());

        // A week from today as yyyy-MM-dd; only this prefix of the stored valid day is compared.
        Calendar week = Calendar.getInstance();
        week.add(Calendar.DATE, 7);
        String inAWeek = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA).format(week.getTime());
        // The first two closes each raise the count and set NEVER_SHOW with a valid day a week
        // ahead; the third close, with the count at 2, ends the event instead.
        for (int close = 1; close <= 2; close++) {
            shadowOf(a).receiveResult(popup.intent, MainActivity.RESULT_OK, alimResult("isCloseAlimOnAlertPopup"));
            assertEquals(MainActivity.AlimState.ALIM_ON_NEVER_SHOW, MainActivity.getAlarmState());
            assertEquals(close, prefs().getInt("ALIM_ON_CLOSE_COUNT", 0));
            assertTrue(prefs().getString("ALIM_ON_ALERTPOPUP_VALIDDAY", "").startsWith(inAWeek));
        }
        shadowOf(a).receiveResult(popup.intent, MainActivity.RESULT_OK, alimResult("isCloseAlimOnAlertPopup"));
        assertEquals(MainActivity.AlimState.ALIM_ON_EVENT_END, MainActivity.getAlarmState());
        shadowOf(a).receiveResult(popup.intent, MainActivity.RESULT_OK, alimResult("isNeverNonShowAlimOnAlertPopup"));
        assertEquals(MainActivity.AlimState.ALIM_ON_EVENT_COMPLETE, MainActivity.getAlarmState());
        // With the valid day cleared, a result with no extra falls back to NEVER_SHOW and sets a
        // new valid day a week out.
        prefs().putString("ALIM_ON_ALERTPOPUP_VALIDDAY", null);
        shadowOf(a).receiveResult(popup.intent, MainActivity.RESULT_OK, alimResult(null));
        assertEquals(MainActivity.AlimState.ALIM_ON_NEVER_SHOW, MainActivity.getAlarmState());
        assertTrue(prefs().getString("ALIM_ON_ALERTPOPUP_VALIDDAY", "").startsWith(inAWeek));
        // "Agree": the push question is asked again.
        int shown = ShadowDialog.getShownDialogs().size();
        // The agree result resets PREF_AGREE_DIALOG to false and shows the agreement dialog again,
        // found among dialogs shown after the count.
        shadowOf(a).receiveResult(popup.intent, MainActivity.RESULT_OK, alimResult("isShowPushAgreeDialog"));
        assertFalse(prefs().getBoolean("PREF_AGREE_DIALOG", true));
        assertNotNull(dialogWith(R.id.pushDialog_agreeLayout, ShadowDialog.getShownDialogs().subList(0, shown)));

        // isAlertValidToday
        Method valid = MainActivity.class.getDeclaredMethod("isAlertValidToday");
        valid.setAccessible(true);
        prefs().putString("ALIM_ON_ALERTPOPUP_VALIDDAY", null);
        // No stored valid day counts as valid.
        assertTrue((Boolean) valid.invoke(a));
        String now = today("yyyy-MM-dd") + " 10:00:00";
        // Today at 10:00 with EVENT_COMPLETE is not valid and keeps the state; the same day with
        // NEVER_SHOW is valid and resets the state to DEFAULT.
        prefs().putString("ALIM_ON_ALERTPOPUP_VALIDDAY", now);
        MainActivity.saveAlimPopupState(MainActivity.AlimState.ALIM_ON_EVENT_COMPLETE);
        assertFalse((Boolean) valid.invoke(a));
        assertEquals(MainActivity.AlimState.ALIM_ON_EVENT_COMPLETE, MainActivity.getAlarmState());
        MainActivity.saveAlimPopupState(MainActivity.AlimState.ALIM_ON_NEVER_SHOW);
        assertTrue((Boolean) valid.invoke(a));
        assertEquals(MainActivity.AlimState.DEFAULT, MainActivity.getAlarmState());
        // A long-past day with NEVER_SHOW is not valid and leaves the state unchanged.
        prefs().putString("ALIM_ON_ALERTPOPUP_VALIDDAY", "2001-01-01 00:00:00");
        MainActivity.saveAlimPopupState(MainActivity.AlimState.ALIM_ON_NEVER_SHOW);
        assertFalse((Boolean) valid.invoke(a));
        assertEquals(MainActivity.AlimState.ALIM_ON_NEVER_SHOW, MainActivity.getAlarmState());
    }

    // Job 9: the kept setting's valid day brings the benefit notification
    @Test
    public void maintainedAlimBringsBenefitNotificationOnItsDay() {
        answered("Y");
        PrefStore p = prefs();
        p.putString("ALIM_ON_ALERTPOPUP_COUPONNUM", "1001");
        p.putString("ALIM_ON_ALERTPOPUP_EVENTPAGEURL", AppConfig.siteUrl + "m/event.html");
        // A valid day of today at 00:00:00, state ALIM_ON_MAINTAIN, a coupon number and an event
        // page: launching must post notification 100 with the benefit title, save the 1001 push
        // and mark the event complete.
        p.putString("ALIM_ON_ALERTPOPUP_VALIDDAY", today("yyyy-MM-dd") + " 00:00:00");
        p.putString("ALIM_ON_ALERTPOPUP_STATE", "ALIM_ON_MAINTAIN");
        MainActivity a = AppStart.launch().get();
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(100);
        assertNotNull("benefit notification 100", n);
        assertEquals(a.getString(R.string.alimOnBenifitTitle_txt), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("1001|makepowerapp", PushMessage.load(a).pushKey);
        assertEquals(MainActivity.AlimState.ALIM_ON_EVENT_COMPLETE, MainActivity.getAlarmState());
    }

    // Job 9: a benefit with an event page and no coupon number, and the next start's badge
    @Test
    public void benefitWithoutCouponNumberIsNotifiedAndItsBadgeOpensTheHistory() throws Exception {
        answered("Y");
        // Only the event page is stored, with no coupon number, and notification 100 must still
        // appear.
        prefs().putString("ALIM_ON_ALERTPOPUP_EVENTPAGEURL", AppConfig.siteUrl + "m/event.html");
        prefs().putString("ALIM_ON_ALERTPOPUP_VALIDDAY", today("yyyy-MM-dd") + " 00:00:00");
        prefs().putString("ALIM_ON_ALERTPOPUP_STATE", "ALIM_ON_MAINTAIN");
        MainActivity a = AppStart.launch().get();
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull("benefit notification 100", shadowOf(nm).getNotification(100));
        assertEquals(MainActivity.AlimState.ALIM_ON_EVENT_COMPLETE, MainActivity.getAlarmState());

        // A second launch, logged out, opens the history once the page answers Y.
        SessionManager.getInstance().setLoggedIn(false);
        MainActivity again = AppStart.launch().get();
        pageAnswersLogin("Y");
        assertEquals(".PushHistoryActivity", nextStarted(again, 1000));
    }

    // Job 10
    @Test
    public void dailyNoticeDeepLinksAndNotificationSettingFromHistory() throws Exception {
        ActivityController<MainActivity> c = AppStart.launch();
        MainActivity a = c.get();
        Dialog notice = dialogWith(R.id.dlg_daily_notice_open);
        assertNotNull("daily notice", notice);
        ((CheckBox) notice.findViewById(R.id.dlg_daily_notice_today_check)).setChecked(true);
        notice.findViewById(R.id.dlg_daily_notice_open).performClick();
        assertEquals(AppConfig.settings.get(AppConfig.NOTICE_LINK_URL), lastUrl());
        assertEquals("PowerApp", shadowOf(MainActivity.mainWebView).getLastAdditionalHttpHeaders().get("PowerApp"));
        assertEquals(today("yyyyMMdd"), prefs().getString("PREF_CHECKONEDAY_VALUE", null));

        // mk-<shop id> links: url, the cancelled payment, the data itself.
        String scheme = "mk-" + AppConfig.shopId + "://open";
        // Uri.encode keeps the nested address as one query value; each link gets 1.2 s to be
        // handled.
        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + "?url=" + Uri.encode(AppConfig.siteUrl + "m/a.html"))));
        AppStart.idle(Duration.ofMillis(1200));
        assertEquals(AppConfig.siteUrl + "m/a.html", lastUrl());
        // An approval_key such as Cancel3001 leads to the basket page under siteUrl.
        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + "?approval_key=Cancel3001")));
        AppStart.idle(Duration.ofMillis(1200));
        assertEquals(AppConfig.siteUrl + "/m/basket.html", lastUrl());
        // A go parameter is loaded as given, here a localhost address.
        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + "?go=http://localhost/m/b.html")));
        AppStart.idle(Duration.ofMillis(1200));
        assertEquals("http://localhost/m/b.html", lastUrl());

        // The push history asks for the notification setting: drawer, then the notification row.
        prefs().putString("PREF_ALIM_VALUE", "N");
        // cleared empties the start queue; the push button and the page's Y answer must then open
        // the history.
        cleared(a).findViewById(R.drawable.push).performClick();
        AppStart.idle(Duration.ofMillis(300));
        pageAnswersLogin("Y");
        ShadowActivity.IntentForResult history = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(".PushHistoryActivity", history.intent.getComponent().getShortClassName());
        // A result with isNotiSettingY opens the drawer and turns alim on; twelve passes of 100 ms
        // with computeScroll let the drawer settle.
        shadowOf(a).receiveResult(history.intent, MainActivity.RESULT_OK, new Intent().putExtra("isNotiSettingY", true));
        DrawerLayout drawer = a.findViewById(R.id.dl_activity_main_drawer);
        for (int i = 0; i < 12; i++) {
            AppStart.idle(Duration.ofMillis(100));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.END));
        assertEquals("Y", prefs().getString("PREF_ALIM_VALUE", null));

        // Next start the same day: no daily notice; with the menu bar neither shown nor hidden,
        // the notice popup (tooltip) comes once.
        String bar = AppConfig.settings.get(AppConfig.MENU_BAR_VISIBLE);
        // Dialogs shown so far are copied, so only the new launch's dialogs are searched.
        List<Dialog> before = new ArrayList<>(ShadowDialog.getShownDialogs());
        try {
            // TOOLTIP shows the notice popup once, sets PREF_TOOLTIP and keeps the bottom bar
            // hidden, and the popup's action opens the drawer.
            AppConfig.settings.put(AppConfig.MENU_BAR_VISIBLE, "TOOLTIP");
            MainActivity again = AppStart.launch().get();
            assertNull(dialogWith(R.id.dlg_daily_notice_open, before));
            Dialog tooltip = dialogWith(R.id.dlg_notice_action, before);
            assertNotNull("notice popup", tooltip);
            assertTrue(prefs().getBoolean("PREF_TOOLTIP", false));
            assertEquals(View.GONE, again.findViewById(R.id.bottomLayout).getVisibility());
            tooltip.findViewById(R.id.dlg_notice_action).performClick();
            DrawerLayout drawer2 = again.findViewById(R.id.dl_activity_main_drawer);
            for (int i = 0; i < 8; i++) {
                AppStart.idle(Duration.ofMillis(100));
                drawer2.computeScroll();
            }
            assertTrue(drawer2.isDrawerOpen(GravityCompat.END));
        } finally {
            AppConfig.settings.put(AppConfig.MENU_BAR_VISIBLE, bar);
        }
    }

    /** A push or a registration id, handed to GCMIntentService as the push host does. */
    private static void fromPushHost(Intent intent) {
        // Creates the service and calls handleIntent on the test thread, so storing the push and
        // any notification happen before the call returns.
        Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
    }

    /**
     * Extras a push intent carries for the service: key, title, message, and badge Y.
     */
    private static Intent pushIntent(String key) {
        return new Intent().putExtra("push_key", key).putExtra("title", "title " + key)
                .putExtra("message", "message " + key).putExtra("badge", "Y");
    }

    /** Quiet hours from startMinute to endMinute of the day (taken modulo a day), as "HH:mm". */
    private static void quietHours(String on, int startMinute, int endMinute) {
        prefs().putString("PREF_MANAGER_VALUE", on);
        // Minutes are shifted by a day before reducing, so values from -1440 upward work: -60
        // gives 1380, that is 23:00, and 1500 gives 60, that is 01:00.
        prefs().putString("PREF_MANAGER_START_VALUE", String.format(Locale.KOREA, "%02d:%02d", (startMinute + 1440) % 1440 / 60, (startMinute + 1440) % 60));
        prefs().putString("PREF_MANAGER_END_VALUE", String.format(Locale.KOREA, "%02d:%02d", (endMinute + 1440) % 1440 / 60, (endMinute + 1440) % 60));
    }

    // Quiet hours: the push is taken in, its notification held back
    @Test
    public void quietHoursHoldBackTheNotificationOnly() {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Calendar c = Calendar.getInstance();
        // Minute of the day now, from 0 to 1439.
        int now = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
        // A span across midnight (start after end) that holds the time of day.
        int start = now >= 720 ? now - 60 : now + 120;
        int end = now >= 720 ? now - 120 : now + 60;
        quietHours("Y", start, end);
        fromPushHost(pushIntent("801"));
        // In quiet hours no notification 801 is posted, yet the push is saved and the badge count
        // reaches 1.
        assertNull(shadowOf(nm).getNotification(801));
        assertEquals("801", PushMessage.load(app()).pushKey);
        assertEquals(1, prefs().getInt("PREF_BADGE_COUNT", 0));

        // The same span with the switch N lets notification 802 through.
        quietHours("N", start, end);
        fromPushHost(pushIntent("802"));
        assertNotNull("switch off", shadowOf(nm).getNotification(802));

        // A span one to two hours ahead excludes now, wrapping past midnight where needed: at
        // minute 1400, 23:20, it is 00:20 to 01:20.
        quietHours("Y", now + 60, now + 120);
        fromPushHost(pushIntent("803"));
        assertNotNull("outside the span", shadowOf(nm).getNotification(803));
    }

    // The push token: the registration id reaches the page
    @Test
    public void registrationIdReachesThePage() {
        AppStart.launch();
        // The id goes through the service; asking the bridge for it then evaluates
        // return_powerapp_add_data with an empty first argument and the id.
        fromPushHost(new Intent().putExtra("registration_id", "REG-1"));
        ((MainActivity.JsBridge) shadowOf(MainActivity.mainWebView).getJavascriptInterface("android")).powerappPushRkey();
        AppStart.idle(Duration.ofMillis(100));
        assertEquals("return_powerapp_add_data('' , 'REG-1');", shadowOf(MainActivity.mainWebView).getLastEvaluatedJavascript());
    }

    // The history lists every push received, newest first; showing it clears the badge count
    @Test
    public void historyListsPushesNewestFirstAndClearsTheBadge() throws Exception {
        answered("Y");
        // Two pushes arrive before the app starts, and the page's Y answer then opens the history.
        fromPushHost(pushIntent("901"));
        fromPushHost(pushIntent("902"));
        MainActivity a = AppStart.launch().get();
        pageAnswersLogin("Y");
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(".PushHistoryActivity", next.intent.getComponent().getShortClassName());
        // The history is built from the very intent MainActivity started, so it sees the same
        // extras.
        PushHistoryActivity history = Robolectric.buildActivity(PushHistoryActivity.class, next.intent).setup().get();
        ListView list = history.findViewById(R.id.act_push_list);
        // Two rows, newest first, 902 at position 0 and 901 at 1; showing them sets the badge
        // count to 0, and the -1 default fails if the key is missing.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("title 902", ((Map<?, ?>) list.getAdapter().getItem(0)).get("title"));
        assertEquals("message 901", ((Map<?, ?>) list.getAdapter().getItem(1)).get("message"));
        assertEquals(0, prefs().getInt("PREF_BADGE_COUNT", -1));

        // Once the history has been shown, a later start with the same answer opens nothing.
        MainActivity again = cleared(AppStart.launch().get());
        pageAnswersLogin("Y");
        assertNull("a later start does not open the history again", shadowOf(again).getNextStartedActivityForResult());
    }

    @Test
    public void alimStateParseFallsBackToDefault() {
        // Only the exact constant name maps to a value; other letter case, unknown text and null
        // all give DEFAULT.
        assertEquals(MainActivity.AlimState.ALIM_ON_MAINTAIN, MainActivity.AlimState.parse("ALIM_ON_MAINTAIN"));
        assertEquals(MainActivity.AlimState.DEFAULT, MainActivity.AlimState.parse("alim_on_maintain"));
        assertEquals(MainActivity.AlimState.DEFAULT, MainActivity.AlimState.parse("SOMETHING"));
        assertEquals(MainActivity.AlimState.DEFAULT, MainActivity.AlimState.parse(null));
    }
}
