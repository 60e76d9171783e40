/*
 * Robolectric tests that launch MainActivity under changed global settings and check the bottom
 * menu bar, what each bar item does when clicked, and how the side drawer looks.
 * AppConfig.settings is static and shared by every launch, so each test changes it only through
 * set() and undoes it in a finally block with restore(). Helpers read the bar's children by
 * resource entry name, dig an item down to its icon, and click an item and then run queued work.
 * The last test calls AppUtils.sortedKeys directly, without launching.
 */
package com.daldaro.pinksisly;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.daldaro.pinksisly.util.AppConfig;
import com.daldaro.pinksisly.util.AppUtils;
import com.daldaro.pinksisly.util.SessionManager;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The bottom menu bar, its clicks, and the drawer / menu themes, as the settings shape them. */
@RunWith(RobolectricTestRunner.class)
public class MenuBarTest {

    /**
     * Holds the value each key had before set() first changed it in the current test; a null value
     * means the key was absent, so restore() removes it rather than storing null.
     */
    private final Map<String, String> saved = new HashMap<>();

    /** Sets settings for the next launch; restore() puts the old values back. */
    private void set(String... keyValues) {
        // Settings are loaded first, so the remembered originals and the overrides both apply to
        // the values loadSettings() leaves in AppConfig.settings.
        AppStart.loadSettings();
        // Arguments alternate key and value, so set("A","1","B","2") visits i = 0 and i = 2; an
        // odd count throws at keyValues[i + 1].
        for (int i = 0; i < keyValues.length; i += 2) {
            // Only the first override of a key records its original; the drawer test sets
            // DRAWER_TYPE twice, and the second call must not save the first override as the value
            // to restore.
            if (!saved.containsKey(keyValues[i])) {
                saved.put(keyValues[i], AppConfig.settings.get(keyValues[i]));
            }
            AppConfig.settings.put(keyValues[i], keyValues[i + 1]);
        }
    }

    private void restore() {
        for (Map.Entry<String, String> e : saved.entrySet()) {
            if (e.getValue() == null) {
                AppConfig.settings.remove(e.getKey());
            } else {
                AppConfig.settings.put(e.getKey(), e.getValue());
            }
        }
        saved.clear();
        // The login reason lives on a singleton that the click-flow test changes to DELIVERY,
        // INVITE or REVIEW, so it is reset here to keep later tests independent.
        SessionManager.getInstance().setLoginReason(SessionManager.LoginReason.NONE);
    }

    /**
     * Each bar child's view id is a drawable id, so its resource entry name is the drawable name,
     * such as "home" or "powerFolder_empty"; the list keeps the bar's child order.
     */
    private static List<String> items(MainActivity a) {
        ViewGroup bar = a.findViewById(R.id.bottomLayout);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            names.add(a.getResources().getResourceEntryName(bar.getChildAt(i).getId()));
        }
        return names;
    }

    /**
     * Fails the test with a ClassCastException if the view's background is not a plain
     * ColorDrawable.
     */
    private static int background(View v) {
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    private static ImageView icon(View item) {
        View v = item;
        // Follows first children down to the icon; a plain item wraps a LinearLayout, while the
        // item with the badge wraps a FrameLayout whose first child is the icon and second the
        // badge.
        while (!(v instanceof ImageView)) {
            v = ((ViewGroup) v).getChildAt(0);
        }
        return (ImageView) v;
    }

    private static void click(MainActivity a, int drawableId) {
        ViewGroup bar = a.findViewById(R.id.bottomLayout);
        bar.findViewById(drawableId).performClick();
        // The click may post work to the main looper, so the clock is advanced 300 ms before the
        // caller checks the result.
        AppStart.idle(Duration.ofMillis(300));
    }

    @Test
    public void barShowsTheEnabledItemsInMenuMapOrderWithIconsColourAndBadge() throws Exception {
        try {
            // Default settings, a red bar, a barotalk custom menu (kept outside maintain mode) and a
            // home icon file downloaded into the files folder.
            set("MENU_BG_COLOR", "FF0000", "custom_menu_1_type", "barotalk");
            // A 7 by 3 bitmap gives a width that no packaged drawable is expected to have, so a
            // width of 7 on the home icon shows it came from this file.
            Bitmap file = Bitmap.createBitmap(7, 3, Bitmap.Config.ARGB_8888);
            File home = new File(RuntimeEnvironment.getApplication().getFilesDir(), "powerapp_home.png");
            try (FileOutputStream out = new FileOutputStream(home)) {
                file.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            MainActivity a = AppStart.launch().get();
            // The icon is read during launch, so the file can be deleted now; this keeps later
            // launches on the packaged home icon.
            home.delete();
            // With the default settings the bar holds seven items in this order, with the barotalk
            // custom menu as custom_1.
            assertEquals(List.of("home", "category", "custom_1", "powerFolder_empty", "basket", "push", "more"), items(a));
            ViewGroup bar = a.findViewById(R.id.bottomLayout);
            for (int i = 0; i < bar.getChildCount(); i++) {
                assertEquals(Color.RED, background(bar.getChildAt(i)));
            }
            assertEquals(7, ((BitmapDrawable) icon(bar.getChildAt(0)).getDrawable()).getBitmap().getWidth());
            // The category item keeps its packaged drawable, which the shadow reports by the
            // resource id it was created from.
            assertEquals(R.drawable.category, shadowOf(icon(bar.getChildAt(1)).getDrawable()).getCreatedFromResId());
            // The notice badge sits on "push" only; a badge broadcast shows it, the push click hides it.
            View pushItem = bar.findViewById(R.drawable.push);
            assertTrue(((ViewGroup) pushItem).getChildAt(0) instanceof FrameLayout);
            assertTrue(((ViewGroup) bar.findViewById(R.drawable.more)).getChildAt(0) instanceof LinearLayout);
            // Index 1 of the push item's FrameLayout is the badge view, drawn over the icon at
            // index 0.
            View badge = ((ViewGroup) ((ViewGroup) pushItem).getChildAt(0)).getChildAt(1);
            // The broadcast runs on the main looper, hence the 200 ms idle before the badge is
            // checked.
            a.sendBroadcast(new Intent("com.daldaro.pinksisly.pushbadge"));
            AppStart.idle(Duration.ofMillis(200));
            assertEquals(View.VISIBLE, badge.getVisibility());
            pushItem.performClick();
            // No idle is needed here, because the click hides the badge before performClick
            // returns.
            assertEquals(View.GONE, badge.getVisibility());
        } finally {
            restore();
        }
    }

    @Test
    public void maintainModeReordersDropsBarotalkAndMovesTheBadgeToMore() {
        try {
            set("MENU_LIST", "{\"scrap_path\":1,\"back_path\":2,\"invite_path\":3,\"custom_menu_1_path\":4,"
                            + "\"review_path\":5,\"push_path\":6,\"menu_path\":10,\"forward_path\":9}",
                    "RNB_MENU_USE", "true", "custom_menu_1_type", "barotalk", "POWER_FOLDER_USE", "N",
                    "MENU_BACK", "true", "MENU_SCRAP", "true", "MENU_PUSH", "false",
                    "INVITE_USE", "false", "MENU_INVITE", "true", "REVIEW_USE", "YES", "MENU_REVIEW", "true",
                    "MENU_BG_COLOR", "FF0000");
            MainActivity a = AppStart.launch().get();
            // MENU_LIST ranks scrap 1, back 2, invite 3, custom menu 4, review 5, push 6, forward
            // 9 and menu 10; only scrap, back and review survive, in rank order, with more last.
            assertEquals(List.of("scrap", "back", "review", "more"), items(a));
            ViewGroup bar = a.findViewById(R.id.bottomLayout);
            // In maintain mode the bar uses #F5F5F5 and ignores the red MENU_BG_COLOR.
            assertEquals(Color.parseColor("#F5F5F5"), background(bar.getChildAt(0)));
            // The fourth item, more, now wraps a FrameLayout, meaning the badge moved to it from
            // the dropped push item.
            assertTrue(((ViewGroup) bar.getChildAt(3)).getChildAt(0) instanceof FrameLayout);
        } finally {
            restore();
        }
    }

    @Test
    public void eachBarItemClickReachesItsPageOrFlow() throws Exception {
        try {
            set("MENU_LIST", "{\"back_path\":1,\"forward_path\":2,\"home_path\":3,\"category_path\":4,\"basket_path\":5,"
                            + "\"mypage_path\":6,\"refresh_path\":7,\"scrap_path\":8,\"delivery_path\":9,\"invite_path\":10,"
                            + "\"review_path\":11,\"push_path\":12,\"menu_path\":13,\"custom_menu_1_path\":14,"
                            + "\"custom_menu_2_path\":15,\"custom_menu_3_path\":16}",
                    "MENU_BACK", "true", "MENU_FORWARD", "true", "MENU_MYPAGE", "true", "MENU_REFRESH", "true",
                    "MENU_SCRAP", "true", "MENU_DELIVERY", "true", "MENU_INVITE", "true", "MENU_REVIEW", "true",
                    "custom_menu_1_url", "baro.html", "custom_menu_2_type", "barotalk",
                    "custom_menu_2_url", "barotalk_user_link.html", "custom_menu_3_type", "link", "custom_menu_3_url", "sale.html");
            MainActivity a = AppStart.launch().get();
            // The shadow records loaded URLs, back and reload calls, and the last script
            // evaluated, which the steps below read.
            ShadowWebView web = shadowOf(MainActivity.mainWebView);
            String base = AppConfig.baseUrl;
            String none = a.getString(R.string.notFindMovePage_txt);

            // With canGoBack still false, back cannot move, so only the "page not found" toast
            // appears.
            click(a, R.drawable.back);
            assertEquals(none, ShadowToast.getTextOfLatestToast());
            web.setCanGoBack(true);
            click(a, R.drawable.back);
            assertEquals(1, web.getGoBackInvocations());
            // The toast record is cleared so the next assertion proves the forward click raised
            // its own toast.
            ShadowToast.reset();
            click(a, R.drawable.forword);
            assertEquals(none, ShadowToast.getTextOfLatestToast());

            // Each pair is a drawable name and the page path expected under baseUrl; "my" is the
            // drawable for the mypage item.
            String[][] pages = {{"home", "m/"}, {"category", "m/category.html"}, {"basket", "m/basket.html"}, {"my", "m/mypage.html"}};
            for (String[] page : pages) {
                click(a, a.getResources().getIdentifier(page[0], "drawable", a.getPackageName()));
                // The page name is the assertion message, so a failure shows which item loaded the
                // wrong URL.
                assertEquals(page[0], base + page[1], web.getLastLoadedUrl());
            }
            click(a, R.drawable.refresh);
            assertEquals(1, web.getReloadInvocations());

            // The current URL is captured before the scrap click because scrap shares it as
            // EXTRA_TEXT inside a chooser intent.
            String page = MainActivity.mainWebView.getUrl();
            click(a, R.drawable.scrap);
            Intent chooser = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            assertEquals(page, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

            // The login-bound items ask the shop page for its login state under their reason.
            Object[][] flows = {{R.drawable.search, SessionManager.LoginReason.DELIVERY},
                    {R.drawable.invite, SessionManager.LoginReason.INVITE}, {R.drawable.review, SessionManager.LoginReason.REVIEW}};
            for (Object[] flow : flows) {
                // A dummy script overwrites the last evaluated one, so the following check shows
                // this click itself asked for the login state.
                MainActivity.mainWebView.evaluateJavascript("none", null);
                click(a, (Integer) flow[0]);
                // The search drawable is the delivery item, so its reason is DELIVERY.
                assertEquals(flow[1], SessionManager.getInstance().getLoginReason());
                assertEquals("checkPowerappLoginState();", web.getLastEvaluatedJavascript());
            }
            MainActivity.mainWebView.evaluateJavascript("none", null);
            // Push also checks the login state, but its reason is not asserted.
            click(a, R.drawable.push);
            assertEquals("checkPowerappLoginState();", web.getLastEvaluatedJavascript());

            DrawerLayout drawer = a.findViewById(R.id.dl_activity_main_drawer);
            click(a, R.drawable.more);
            // The drawer animates, so computeScroll is called 50 times with 20 ms of idle each,
            // about one simulated second, before it is checked as open.
            for (int i = 0; i < 50; i++) {
                drawer.computeScroll();
                AppStart.idle(Duration.ofMillis(20));
            }
            assertTrue(drawer.isDrawerOpen(GravityCompat.END));
            // Closed without animation so the drawer is already shut for the custom menu clicks.
            drawer.closeDrawer(GravityCompat.END, false);

            // Custom menus: baro.html opens the call page, the barotalk link carries the page to
            // return to, any other page is loaded under /m/.
            page = MainActivity.mainWebView.getUrl();
            // custom_1 has url baro.html and no type set in this test, and it starts BlankActivity
            // with the call URL and the current page as return_url.
            click(a, R.drawable.custom_1);
            Intent call = shadowOf(a).getNextStartedActivity();
            assertEquals(BlankActivity.class.getName(), call.getComponent().getClassName());
            assertTrue(call.getStringExtra("call_url").endsWith("/m/baro.html"));
            assertEquals(page, call.getStringExtra("return_url"));
            click(a, R.drawable.custom_2);
            // The return page is URL-encoded as UTF-8, so its slashes and colon arrive escaped in
            // the query.
            assertTrue(web.getLastLoadedUrl().endsWith("/m/barotalk_user_link.html?return=" + URLEncoder.encode(page, "utf-8")));
            click(a, R.drawable.custom_3);
            // A link-type custom menu loads its page path under /m/ in the main web view.
            assertTrue(web.getLastLoadedUrl().endsWith("/m/sale.html"));
        } finally {
            restore();
        }
    }

    @Test
    public void drawerTypeMenuThemeTitleAndBarHeightFollowTheSettings() {
        try {
            // Default: half-width drawer, default theme (title left untouched), basic 40dp bar.
            MainActivity a = AppStart.launch().get();
            float dp = a.getResources().getDisplayMetrics().density;
            View menu = a.findViewById(R.id.menu_right);
            // The default half drawer is 300 dp wide, converted to pixels with the screen density
            // and rounded.
            assertEquals(Math.round(300 * dp), menu.getLayoutParams().width);
            assertEquals(a.getColor(R.color.menu_bg_default), background(menu));
            assertEquals(a.getColor(R.color.menu_title_default), background(a.findViewById(R.id.slideMenu_setting_titleLayout)));
            // The basic bar height is 40 dp; high gives 60 dp and middle 50 dp below.
            assertEquals(Math.round(40 * dp), a.findViewById(R.id.bottomLayout).getLayoutParams().height);

            // Full drawer, BLACK theme with a white centred title, high bar.
            set("DRAWER_TYPE", "FULL", "MENU_THEME", "BLACK", "TITLE_CONFIG", "{\"color\":\"WHITE\",\"align\":\"CENTER\"}",
                    "BOTTOM_HEIGHT_LEVEL", "high");
            // Settings are read at launch, so each new configuration needs a fresh activity.
            a = AppStart.launch().get();
            menu = a.findViewById(R.id.menu_right);
            assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, menu.getLayoutParams().width);
            // With the full drawer the theme colour sits on the menu's first child rather than on
            // the menu view itself.
            assertEquals(a.getColor(R.color.menu_bg_black), background(((ViewGroup) menu).getChildAt(0)));
            assertEquals(Color.parseColor("#eeffffff"), background(a.findViewById(R.id.slideMenu_setting_titleLayout)));
            // The WHITE title setting gives a #eeffffff background with #555555 text, centred by
            // the CENTER align.
            assertEquals(Color.parseColor("#555555"), ((TextView) a.findViewById(R.id.slideMenu_setting_title_txt)).getCurrentTextColor());
            assertEquals(Gravity.CENTER, ((LinearLayout) a.findViewById(R.id.slideMenu_setting_titleTextLayout)).getGravity());
            assertEquals(Math.round(60 * dp), a.findViewById(R.id.bottomLayout).getLayoutParams().height);

            // Half drawer with a coloured theme: GRAY menu, black left-aligned title, middle bar.
            set("DRAWER_TYPE", "HALF", "MENU_THEME", "GRAY", "TITLE_CONFIG", "{\"color\":\"BLACK\",\"align\":\"LEFT\"}",
                    "BOTTOM_HEIGHT_LEVEL", "middle");
            a = AppStart.launch().get();
            menu = a.findViewById(R.id.menu_right);
            assertEquals(Math.round(300 * dp), menu.getLayoutParams().width);
            // A half drawer with a coloured theme leaves the outer menu transparent and paints the
            // colour on its first child.
            assertEquals(Color.TRANSPARENT, background(menu));
            assertEquals(a.getColor(R.color.menu_bg_gray), background(((ViewGroup) menu).getChildAt(0)));
            // The BLACK title setting colours the version title bar #dd000000 as well.
            assertEquals(Color.parseColor("#dd000000"), background(a.findViewById(R.id.slideMenu_version_titleLayout)));
            LinearLayout title = a.findViewById(R.id.slideMenu_setting_titleTextLayout);
            assertEquals(Gravity.LEFT | Gravity.CENTER_VERTICAL, title.getGravity());
            // Left alignment adds 16 dp of left padding to the title text layout.
            assertEquals(Math.round(16 * dp), title.getPaddingLeft());
            assertEquals(Math.round(50 * dp), a.findViewById(R.id.bottomLayout).getLayoutParams().height);
        } finally {
            restore();
        }
    }

    @Test
    public void sortedKeysOrdersBottomMenuKeysByTheirNumber() {
        Map<String, Integer> map = new HashMap<>();
        // Keys keep their JSON quotes, the form in which sortedKeys receives them here.
        map.put("\"menu_path\"", 10);
        map.put("\"home_path\"", 2);
        map.put("\"back_path\"", 1);
        map.put("\"push_path\"", 9);
        // Ordering is by the numeric value, 1, 2, 9, 10, not by key text, so menu_path with 10
        // comes last, after push_path with 9.
        assertArrayEquals(new Object[] {"\"back_path\"", "\"home_path\"", "\"push_path\"", "\"menu_path\""},
                AppUtils.sortedKeys(map).toArray());
    }
}
