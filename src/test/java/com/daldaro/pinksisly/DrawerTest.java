/*
 * Drives MainActivity through Robolectric from a fresh launch and checks the right-hand drawer. It
 * covers opening the drawer with the more button, the login question it sends to the page, and the
 * member block filled from ShopServer. It also covers the ID barcode, the drawer's page buttons
 * and version row, the language dialog, and the order in which the back key closes things. Helpers
 * open and settle the drawer, replay slide offsets into the app's own DrawerListener, call the
 * page's JavaScript bridge by reflection and wait for background threads. Session and AppConfig
 * statics outlive a test, so restoreStatics puts them back after each one.
 */
package com.daldaro.pinksisly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.daldaro.pinksisly.util.AppConfig;
import com.daldaro.pinksisly.util.AppUtils;
import com.daldaro.pinksisly.util.PrefStore;
import com.daldaro.pinksisly.util.SessionManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.WriterException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.Code128Reader;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.time.Duration;
import java.util.Base64;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/** The right-hand drawer (jobs 3-7) and the back key (job 9), from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /**
     * Shop path that receives the member info posts; userInfoPosts narrows its recorded requests
     * by type.
     */
    private static final String JOIN = "/list/API/powerapp_join.html";

    /**
     * Runs after every test. The session singleton and AppConfig's statics outlive a test, so each
     * value the tests here change is set back to what the other tests start from: barcode use,
     * mobile join, Korean only, multi-language, exit popup, store version and update flag.
     */
    @After
    public void restoreStatics() {
        SessionManager.getInstance().setLoggedIn(false);
        // When no test loaded the configuration there is nothing to restore, so the settings map
        // is left alone.
        if (!AppConfig.isLoaded()) {
            return;
        }
        AppConfig.settings.put(AppConfig.BARCODE_USE, "YES");
        AppConfig.settings.put(AppConfig.KEY_MOBILE_JOIN_ENABLED, "true");
        AppConfig.settings.put(AppConfig.KOREAN_ONLY, "false");
        AppConfig.settings.put(AppConfig.MULTI_LANGUAGE_USE, "Y");
        AppConfig.settings.put(AppConfig.KEY_BACK_EXIT_POPUP, "N");
        AppConfig.storeVersion = "";
        AppConfig.needUpdate = false;
        // Clearing the server's store version leaves no store page for the next launch, the case
        // job 3 starts from.
        AppStart.server().setStoreVersion(null);
    }

    /**
     * The app's DrawerLayout from the main layout; every drawer check here goes through its
     * END-gravity drawer.
     */
    private static DrawerLayout drawer(Activity a) {
        return a.findViewById(R.id.dl_activity_main_drawer);
    }

    /** Lets the drawer slide to its end, calling the listener the app registered as it moves. */
    private static void settle(DrawerLayout drawer) {
        // 40 steps of computeScroll with 20 ms of idling each, 800 ms in all, let the drag
        // animation reach its end; isDrawerOpen reports the final state only after that.
        for (int i = 0; i < 40; i++) {
            drawer.computeScroll();
            AppStart.idle(Duration.ofMillis(20));
        }
    }

    /**
     * Clicks the view whose id is the more drawable's id, waits for the slide and fails at once if
     * the END drawer did not open, so later assertions run against an open drawer.
     */
    private static void openWithMore(MainActivity a) {
        a.findViewById(R.drawable.more).performClick();
        settle(drawer(a));
        assertTrue(drawer(a).isDrawerOpen(GravityCompat.END));
    }

    /**
     * Reads DrawerLayout's private listener list by reflection and takes entry 0 as the app's
     * listener; if the androidx field is named differently, getDeclaredField throws
     * NoSuchFieldException and the test errors.
     */
    @SuppressWarnings("unchecked")
    private static DrawerLayout.DrawerListener appListener(DrawerLayout drawer) throws Exception {
        Field f = DrawerLayout.class.getDeclaredField("mListeners");
        f.setAccessible(true);
        return ((List<DrawerLayout.DrawerListener>) f.get(drawer)).get(0);
    }

    private static void slide(DrawerLayout.DrawerListener listener, View menu, float from) {
        // Nine calls with offsets from, from+0.1 up to from+0.8: with from = 0.1 that is 0.1
        // rising to about 0.9, so the listener sees an opening under way that never reaches 1.0.
        for (int i = 0; i < 9; i++) {
            listener.onDrawerSlide(menu, from + i * 0.1f);
        }
    }

    /**
     * Text of a TextView in the activity; a ClassCastException here means the id names another
     * kind of view.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * True only for VISIBLE: INVISIBLE and GONE both count as not shown.
     */
    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The page answers the drawer's login question as the shop's page script does. */
    private static void pageSaysLoggedIn(String loginKey) throws Exception {
        // The JavaScript interface registered as "android"; its class is not referenced here, so
        // checkPowerappLoginState is found and called by name with "Y" and the page's login key.
        Object bridge = shadowOf(MainActivity.mainWebView).getJavascriptInterface("android");
        bridge.getClass().getMethod("checkPowerappLoginState", String.class, String.class).invoke(bridge, "Y", loginKey);
        // The member info sync (AlimSyncThread) talks to the stand-in in real time: wait for it.
        for (int i = 0; i < 200 && Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.getClass().getSimpleName().equals("AlimSyncThread")); i++) {
            // Idles 100 ms per turn while any live thread's class is named AlimSyncThread, for at
            // most 200 turns (20 s), so the sync can finish before the assertions.
            AppStart.idle(Duration.ofMillis(100));
        }
        // A further 500 ms lets the work the sync posts back to the main thread run and refresh
        // the drawer.
        AppStart.idle(Duration.ofMillis(500));
    }

    /**
     * Writes the user id and name to preferences after launch; the drawer uses them from the next
     * login check on, such as pageSaysLoggedIn.
     */
    private static MainActivity launchLoggedIn(String id, String name) {
        MainActivity a = AppStart.launch().get();
        new PrefStore(a).putString("PREF_USER_ID", id);
        new PrefStore(a).putString("PREF_USER_NAME", name);
        return a;
    }

    // ---------------------------------------------------------------- job 3

    @Test
    public void moreOpensDrawerThatRefreshesAsksLoginOncePerOpeningAndSavesQuietHoursOnClose() throws Exception {
        // A guest launch: the barcode button is visible until the first drawer refresh hides it.
        MainActivity a = AppStart.launch().get();
        WebView web = MainActivity.mainWebView;
        DrawerLayout drawer = drawer(a);
        assertTrue(shown(a, R.id.bacode_btn));

        openWithMore(a);
        assertFalse("the slide refreshed the screen for a guest", shown(a, R.id.bacode_btn));
        // Opening the drawer asks the page for its login state with exactly this script.
        assertEquals("checkPowerappLoginState();", shadowOf(web).getLastEvaluatedJavascript());
        // The store page is not there (404): the version row keeps searching and leads to the market.
        assertEquals(a.getString(R.string.recent_version_search_txt), text(a, R.id.btn_version_txt2));
        a.findViewById(R.id.btn_version_info).performClick();
        assertEquals(Uri.parse("market://details?id=com.daldaro.pinksisly"), shadowOf(a).getNextStartedActivity().getData());

        // The DrawerLayout's second child is handed to the listener as the drawer view it is
        // called with.
        DrawerLayout.DrawerListener listener = appListener(drawer);
        View menu = drawer.getChildAt(1);
        // Offsets come in groups of three; nine rising ones hold at least one whole rising group.
        web.evaluateJavascript("marker", null);
        // The marker evaluated just above stays the last script unless the slide sends a new login
        // question; these offsets begin a new opening, so the question replaces it.
        slide(listener, menu, 0.1f);
        assertEquals("a new opening asks again", "checkPowerappLoginState();", shadowOf(web).getLastEvaluatedJavascript());
        web.evaluateJavascript("marker", null);
        // The same rising slide again, with no onDrawerOpened between, is the same opening and
        // sends nothing, so the marker stays last.
        slide(listener, menu, 0.1f);
        assertEquals("once per opening", "marker", shadowOf(web).getLastEvaluatedJavascript());
        // onDrawerOpened ends this opening, so a later one may ask again.
        listener.onDrawerOpened(menu);

        // Quiet hours: the manager switch on, times set, saved when the drawer closes (ly_close).
        a.findViewById(R.id.btn_alim_manager_setting).performClick();
        ((EditText) a.findViewById(R.id.start_edit)).setText("22:00");
        ((EditText) a.findViewById(R.id.end_edit)).setText("07:30");
        // ly_close starts the close; the times are read back from preferences once the drawer has
        // settled.
        a.findViewById(R.id.ly_close).performClick();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.END));
        PrefStore prefs = new PrefStore(a);
        assertEquals("22:00", prefs.getString("PREF_MANAGER_START_VALUE", ""));
        assertEquals("07:30", prefs.getString("PREF_MANAGER_END_VALUE", ""));

        // The header's close button (ly_close2) and a second "more" close it too.
        openWithMore(a);
        a.findViewById(R.id.ly_close2).performClick();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.END));
        openWithMore(a);
        // A second more click while the drawer is open closes it instead of reopening it.
        a.findViewById(R.drawable.more).performClick();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.END));
    }

    // ---------------------------------------------------------------- job 4

    @Test
    public void memberAreaShowsJoinForGuestsAndTheShopsMemberInfoOverHttps() throws Exception {
        // The member's group and balances at ShopServer are what the member info answer carries
        // back to the drawer below.
        ShopServer.Member m = AppStart.server().addMember("member1", "pw", "홍길동");
        m.group = "VIP";
        m.reserve = "12345";
        m.point = "500";
        m.coupon = "3";
        MainActivity a = AppStart.launch().get();
        openWithMore(a);
        // Guest view: join and login shown, member info and member menu hidden.
        assertTrue(shown(a, R.id.btn_join));
        assertTrue(shown(a, R.id.btn_login));
        assertFalse(shown(a, R.id.user_info_linear));
        assertFalse(shown(a, R.id.ly_member_menu));
        assertEquals(a.getString(R.string.join_txt), text(a, R.id.join_txt));
        // The label follows this setting at the drawer's next refresh, hence the close and reopen
        // before the check.
        AppConfig.settings.put(AppConfig.KEY_MOBILE_JOIN_ENABLED, "false");
        a.findViewById(R.id.ly_close).performClick();
        settle(drawer(a));
        openWithMore(a);
        assertEquals("no mobile join: the other label", a.getString(R.string.btn_join), text(a, R.id.join_txt));

        // Stored login identity plus a local push agreement of Y; the member's pushAgree at the
        // shop starts out different.
        new PrefStore(a).putString("PREF_USER_ID", "member1");
        new PrefStore(a).putString("PREF_USER_NAME", "홍길동");
        new PrefStore(a).putString("PREF_ALIM_VALUE", "Y");
        // Counting the posts first lets the check single out the one post this login check adds.
        int before = userInfoPosts().size();
        // the app's push agreement differs from the shop's: synced without the main thread waiting
        AppStart.stepWithoutWaiting("update_push_agree", () -> pageSaysLoggedIn("KEY1"));
        assertEquals("Y", m.pushAgree);

        List<ShopServer.Request> posts = userInfoPosts();
        assertEquals(before + 1, posts.size());
        ShopServer.Request post = posts.get(before);
        // The post goes to the shop's own host, a subdomain named by the shop id.
        assertTrue(post.host, post.host.startsWith(AppConfig.shopId + "."));
        assertEquals("update_user_info", post.params.get("type"));
        // user_id travels Base64-encoded; trim drops surrounding whitespace and the MIME decoder
        // tolerates line breaks before the UTF-8 decode.
        assertEquals("member1", new String(Base64.getMimeDecoder().decode(post.params.get("user_id").trim()), StandardCharsets.UTF_8));
        assertEquals("KEY1", post.params.get("login_id_key"));

        assertFalse(shown(a, R.id.btn_join));
        assertTrue(shown(a, R.id.user_info_linear));
        assertEquals("홍길동", text(a, R.id.user_name_text));
        assertEquals("(member1)", text(a, R.id.user_id_text));
        assertEquals("VIP", text(a, R.id.user_group_text));
        // The reserve 12345 is shown with a thousands separator as 12,345.
        assertEquals("12,345", text(a, R.id.user_reserve_text));
        assertEquals("500", text(a, R.id.user_point_text));
        assertEquals("3장", text(a, R.id.user_coupon_text));
        assertFalse("no e-money sent: its row hidden", shown(a, R.id.user_emoney_linear));
        ImageView marker = a.findViewById(R.id.ledonView);
        // The member is not yet marked updated, so the refresh marker shows with a running
        // animation.
        assertTrue("not yet updated: the refresh marker blinks", shown(a, R.id.ledonView));
        assertNotNull(marker.getAnimation());

        // Once the shop reports the member updated, and with no balances, the marker and the block go.
        m.updated = true;
        // The chained assignment empties all four balances at once.
        m.group = m.reserve = m.point = m.coupon = "";
        // A second login check adds a second post (before + 2) and now hides both the marker and
        // the balance block.
        pageSaysLoggedIn("KEY1");
        assertEquals(before + 2, userInfoPosts().size());
        assertFalse(shown(a, R.id.ledonView));
        assertFalse(shown(a, R.id.menu_group_linear));
    }

    /**
     * The shop's recorded requests to the join path, with every request whose type is not
     * update_user_info removed.
     */
    private static List<ShopServer.Request> userInfoPosts() {
        List<ShopServer.Request> posts = AppStart.server().requests(JOIN);
        posts.removeIf(r -> !"update_user_info".equals(r.params.get("type")));
        return posts;
    }

    // ---------------------------------------------------------------- job 5

    @Test
    public void barcodeOfTheIdOpensFullScreenAndIsHiddenForHangulIds() throws Exception {
        MainActivity a = launchLoggedIn("member1", "홍길동");
        // The login check shows the barcode button with the stored id as its text.
        pageSaysLoggedIn("KEY1");
        assertTrue(shown(a, R.id.bacode_btn));
        assertEquals("member1", text(a, R.id.bacode_txt));
        // The drawer's barcode image must be a BitmapDrawable; its bitmap is decoded back to prove
        // it encodes the id.
        Bitmap drawn = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.bacode_img)).getDrawable()).getBitmap();
        assertEquals("member1", decode(drawn));

        // A tap starts ResizeBacode with the bitmap as the "bitmap" extra.
        a.findViewById(R.id.bacode_btn).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(ResizeBacode.class.getName(), started.getComponent().getClassName());
        Bitmap extra = started.getParcelableExtra("bitmap");
        assertEquals("member1", decode(extra));
        // Built from the started intent, the full-screen activity shows that same bitmap instance
        // and sets FLAG_FULLSCREEN on its window.
        ResizeBacode full = Robolectric.buildActivity(ResizeBacode.class, started).setup().get();
        assertSame(extra, ((BitmapDrawable) ((ImageView) full.findViewById(R.id.act_barcode_image)).getDrawable()).getBitmap());
        assertTrue((full.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        // A Hangul id cannot be encoded in Code 128 (see encodeBarcodeRules), so the next check
        // hides both the button and its text.
        new PrefStore(a).putString("PREF_USER_ID", "홍길동");
        pageSaysLoggedIn("KEY1");
        assertFalse(shown(a, R.id.bacode_btn));
        assertFalse(shown(a, R.id.bacode_txt));
    }

    /**
     * Copies the ARGB pixels row by row (stride w) into a luminance source, binarises it and reads
     * it as Code 128 only; a bitmap with no readable barcode throws instead of returning.
     */
    private static String decode(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return new Code128Reader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
    }

    @Test
    public void encodeBarcodeRules() throws Exception {
        // The requested 400 by 100 size comes back unchanged and the text round-trips through
        // decode.
        Bitmap b = AppUtils.encodeBarcode("AB-12", BarcodeFormat.CODE_128, 400, 100);
        assertEquals(400, b.getWidth());
        assertEquals(100, b.getHeight());
        assertEquals("AB-12", decode(b));
        // Empty, null and Hangul input must each throw WriterException; a normal return reaches
        // fail, and any other exception escapes and errors the test.
        for (String bad : new String[] { "", null, "홍길동" }) {
            try {
                AppUtils.encodeBarcode(bad, BarcodeFormat.CODE_128, 400, 100);
                fail("encoded " + bad);
            } catch (WriterException expected) {
                // the drawer keeps its earlier image
            }
        }
    }

    // ---------------------------------------------------------------- job 6

    @Test
    public void drawerButtonsLoadTheirPagesAndCheckTheStoreVersion() throws Exception {
        // Set before launch so the start-up store check finds version 9.9.9 on ShopServer.
        AppStart.server().setStoreVersion("9.9.9");
        MainActivity a = AppStart.launch().get();
        String base = AppConfig.baseUrl;
        // Polls every 100 ms for at most 20 s until AppConfig.storeVersion has been filled.
        for (int i = 0; i < 200 && AppConfig.storeVersion.isEmpty(); i++) {
            AppStart.idle(Duration.ofMillis(100)); // the store check (jsoup, https) runs in real time
        }
        openWithMore(a);
        // 9.9.9 is reported as needing an update, and the second row shows the store version after
        // its label.
        assertEquals(a.getString(R.string.need_to_update_txt), text(a, R.id.btn_version_txt2));
        assertEquals(a.getString(R.string.appCurrentVersion_txt) + " 9.9.9", text(a, R.id.btn_version_txt));
        // The store lookup reached ShopServer's details path.
        assertFalse(AppStart.server().requests("/store/apps/details").isEmpty());
        a.findViewById(R.id.btn_version_info).performClick();
        assertEquals(Uri.parse("market://details?id=com.daldaro.pinksisly"), shadowOf(a).getNextStartedActivity().getData());

        // Statics are written directly as an up-to-date check would leave them; the drawer reads
        // them at its next refresh.
        AppConfig.storeVersion = "1.0.0";
        AppConfig.needUpdate = false;
        a.findViewById(R.id.ly_close).performClick();
        settle(drawer(a));
        openWithMore(a);
        assertEquals(a.getString(R.string.recent_version_txt), text(a, R.id.btn_version_txt2));
        a.findViewById(R.id.btn_version_info).performClick();
        assertNull("latest: nothing to open", shadowOf(a).getNextStartedActivity());

        // Each page button loads its page into the main WebView; the event page is matched only by
        // its ending.
        a.findViewById(R.id.btn_event).performClick();
        assertTrue(shadowOf(MainActivity.mainWebView).getLastLoadedUrl().endsWith("/m/product_list.html?xcode=050"));
        a.findViewById(R.id.btn_update).performClick();
        assertEquals(base + "m/join_us.html", shadowOf(MainActivity.mainWebView).getLastLoadedUrl());
        a.findViewById(R.id.btn_child_login).performClick();
        assertEquals(base + "m/login.html", shadowOf(MainActivity.mainWebView).getLastLoadedUrl());
        a.findViewById(R.id.btn_join).performClick();
        assertEquals(base + "m/join_contract.html", shadowOf(MainActivity.mainWebView).getLastLoadedUrl());
        a.findViewById(R.id.open_source_text).performClick();
        // The open source screen is started only after some idling, so 200 ms run before the
        // check.
        AppStart.idle(Duration.ofMillis(200));
        assertEquals(OpenSourceActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // Joining impossible in the mobile shop: both buttons show the alert instead of a page.
        AppConfig.settings.put(AppConfig.KEY_MOBILE_JOIN_ENABLED, "false");
        for (int button : new int[] { R.id.btn_child_login, R.id.btn_join }) {
            // Loading the shop's m/ page first means an unchanged last URL proves the button
            // loaded nothing.
            MainActivity.mainWebView.loadUrl(base + "m/");
            a.findViewById(button).performClick();
            assertEquals(base + "m/", shadowOf(MainActivity.mainWebView).getLastLoadedUrl());
            // The alert is the latest dialog; its OK closes it before the next button is tried.
            Dialog alert = ShadowDialog.getLatestDialog();
            assertTrue(alert.isShowing());
            assertEquals(a.getString(R.string.impossibleJoinInMobile_txt), text(alert.getWindow().getDecorView(), R.id.dlg_core_alert_message));
            alert.findViewById(R.id.commonAlertDialog_okLayout).performClick();
            assertFalse(alert.isShowing());
        }
    }

    /**
     * Dialog form of text(): looks the id up under the given root, here a dialog's decor view.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    // ---------------------------------------------------------------- job 7

    /** System.exit (the restart after a language change) caught so the test JVM lives on. */
    private static void clickCatchingExit(View v) {
        // Keeps the JVM's current security manager so finally can put it back whatever the click
        // does.
        SecurityManager before = System.getSecurityManager();
        // Both checkPermission overrides allow everything so that only exit is refused; checkExit
        // turns System.exit into a SecurityException that unwinds out of performClick.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            v.performClick();
            // Reached only when the click returned normally, meaning apply never called
            // System.exit.
            fail("apply did not end the process");
        } catch (SecurityException expected) {
            // the restart was started before the exit
        } finally {
            System.setSecurityManager(before);
        }
    }

    /**
     * Language code of the first locale in the activity's current configuration.
     */
    private static String language(Activity a) {
        return a.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    @Test
    public void languageDialogCloseRestoresApplySavesAndRestartsAndApplyLocaleRules() throws Exception {
        MainActivity a = AppStart.launch().get();
        PrefStore prefs = new PrefStore(a);
        openWithMore(a);
        assertTrue(shown(a, R.id.btn_language));
        a.findViewById(R.id.btn_language).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Korean is checked when the dialog first opens.
        assertTrue(((CheckBox) dialog.findViewById(R.id.commonLanguageDialog_koreaCheck)).isChecked());
        // Tapping the Japan row applies its locale at once, before any apply.
        dialog.findViewById(R.id.commonLanguageDialog_japanLayout).performClick();
        assertEquals("jp", language(a));
        // Closing dismisses the dialog; the next opening shows Korean checked again.
        dialog.findViewById(R.id.commonLanguageDialog_closeTv).performClick();
        assertFalse(dialog.isShowing());

        a.findViewById(R.id.btn_language).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(((CheckBox) dialog.findViewById(R.id.commonLanguageDialog_koreaCheck)).isChecked());
        // Apply with Korean still checked saves kr and restarts.
        clickCatchingExit(dialog.findViewById(R.id.commonLanguageDialog_applyTv));
        assertEquals("close restored the previous choice", "kr", prefs.getString("PREF_SAVED_LOCALE", null));
        // The restart goes to IntroActivity; the mask keeps only the two task flags, so other
        // flags on the intent don't affect the check.
        Intent restart = shadowOf(a).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK,
                restart.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));

        // Same dialog, now with the USA box checked: apply saves en.
        dialog.findViewById(R.id.commonLanguageDialog_usaCheck).performClick();
        clickCatchingExit(dialog.findViewById(R.id.commonLanguageDialog_applyTv));
        assertEquals("en", prefs.getString("PREF_SAVED_LOCALE", null));
        // After the restart the drawer speaks English.
        a = AppStart.launch().get();
        assertEquals("Language", ((TextView) ((ViewGroup) a.findViewById(R.id.btn_language)).getChildAt(0)).getText().toString());
        openWithMore(a);

        // applyLocale (run by each drawer refresh): the saved choice unless the shop is Korean only.
        String[][] cases = { { "false", "Y", "en" }, { "true", "Y", "kr" }, { "false", "N", "kr" } };
        // Each row is {KOREAN_ONLY, MULTI_LANGUAGE_USE, expected language}: false/Y keeps the
        // saved en, true/Y gives kr, false/N gives kr; the drawer is closed and reopened so its
        // refresh applies the locale.
        for (String[] c : cases) {
            AppConfig.settings.put(AppConfig.KOREAN_ONLY, c[0]);
            AppConfig.settings.put(AppConfig.MULTI_LANGUAGE_USE, c[1]);
            a.findViewById(R.id.ly_close).performClick();
            settle(drawer(a));
            openWithMore(a);
            assertEquals(c[0] + "/" + c[1], c[2], language(a));
        }
    }

    // ---------------------------------------------------------------- job 9

    private static void back(Activity a) {
        // A full press, down then up, followed by 100 ms of idling for whatever the app posts.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppStart.idle(Duration.ofMillis(100));
    }

    /**
     * Asks the page's chrome client to open a window as WebView would. The client puts its new
     * WebView into the transport carried by the message, and that view is read back; the result is
     * null if the client set none.
     */
    private static WebView openWindow(WebView web) {
        WebView.WebViewTransport transport = web.new WebViewTransport();
        Message msg = Message.obtain(new android.os.Handler(android.os.Looper.getMainLooper()), 0, transport);
        shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true, msg);
        return transport.getWebView();
    }

    @Test
    public void backKeyClosesPopupsFolderAndDrawerWalksHistoryThenExits() throws Exception {
        MainActivity a = AppStart.launch().get();
        WebView web = MainActivity.mainWebView;
        String base = AppConfig.baseUrl;

        // Two popups stacked; back closes the top one and leaves the first attached, then closes
        // the first.
        WebView first = openWindow(web);
        WebView second = openWindow(web);
        assertNotNull(second.getParent());
        back(a);
        assertNull("the top window closes first", second.getParent());
        assertNotNull(first.getParent());
        back(a);
        assertNull(first.getParent());

        // The fab opens the folder panel that the next back closes.
        a.findViewById(R.id.fab).performClick();
        assertTrue(shown(a, R.id.folderParentLayout));
        back(a);
        assertFalse("the folder closes", shown(a, R.id.folderParentLayout));

        openWithMore(a);
        back(a);
        settle(drawer(a));
        assertFalse(drawer(a).isDrawerOpen(GravityCompat.END));

        // The page history as the WebView keeps it: back walks it one entry at a time (each passes checkLoginState).
        for (String page : new String[] { "m/", "m/a.html", "m/b.html" }) {
            // Three entries leave the current index at 2, the last page.
            shadowOf(web).pushEntryToHistory(base + page);
        }
        // Each back moves one entry, 2 to 1 and then 1 to 0, where canGoBack is false.
        back(a);
        assertEquals(1, web.copyBackForwardList().getCurrentIndex());
        back(a);
        assertEquals(0, web.copyBackForwardList().getCurrentIndex());
        assertFalse(web.canGoBack());

        // At the start: a first press toasts; one more than 2 s (real time) later is a first press again.
        ShadowToast.reset();
        // The first press at the start of the history shows the exit toast instead of leaving.
        back(a);
        assertEquals(a.getString(R.string.appExit_txt), ShadowToast.getTextOfLatestToast());
        // 2100 ms of real sleep exceed the 2 s window, so the next press counts as a first press
        // again.
        Thread.sleep(2100);
        ShadowToast.reset();
        back(a);
        assertEquals(a.getString(R.string.appExit_txt), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        // The second press within 2 s opens the exit popup when the shop uses it; its "end" decides.
        AppConfig.settings.put(AppConfig.KEY_BACK_EXIT_POPUP, "Y");
        // This press comes within 2 s of the one above, so with the popup setting Y it starts
        // PopupActivity for RESULT_POPUP.
        back(a);
        ShadowActivity.IntentForResult popup = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(PopupActivity.class.getName(), popup.intent.getComponent().getClassName());
        assertEquals(MainActivity.RESULT_POPUP, popup.requestCode);
        // For each button a PopupActivity is built from the same intent, clicked, and its result
        // fed back. Cancel runs first, so finishing is still false when it is checked, and only OK
        // leaves the activity finishing.
        for (int button : new int[] { R.id.act_exit_cancel, R.id.act_exit_ok }) {
            PopupActivity exit = Robolectric.buildActivity(PopupActivity.class, popup.intent).setup().get();
            exit.findViewById(button).performClick();
            shadowOf(a).receiveResult(popup.intent, shadowOf(exit).getResultCode(), shadowOf(exit).getResultIntent());
            assertEquals("\"end\" = " + shadowOf(exit).getResultIntent().getStringExtra("end"), button == R.id.act_exit_ok, a.isFinishing());
        }

        // Without the popup the second press within 2 s ends the app.
        AppConfig.settings.put(AppConfig.KEY_BACK_EXIT_POPUP, "N");
        // A fresh launch with the popup off: the first press keeps the app and the second, within
        // 2 s, finishes it.
        MainActivity b = AppStart.launch().get();
        back(b);
        assertFalse(b.isFinishing());
        back(b);
        assertTrue(b.isFinishing());
    }
}
