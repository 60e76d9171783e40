/*
 * Drives app start-up under Robolectric through the AppStart helpers and checks what the user
 * would see. The checks cover the main web view's URL and headers, the bottom bar, the drawer lock
 * and the intents started. MainActivity.mainWebView and the AppConfig settings and response code
 * are static and shared between tests. Each test that changes a shared value restores it in a
 * finally block so later tests see the defaults.
 */
package com.daldaro.pinksisly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.ViewGroup;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.daldaro.pinksisly.util.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start as a user makes it: the launcher, the splash from the shop, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsTheShopWithMenuBarAndUnlockedDrawer() throws Exception {
        AppStart.loadSettings();
        // A one-slot array lets the lambda hand out the activity, because a lambda can only
        // capture effectively final locals.
        MainActivity[] started = new MainActivity[1];
        // a slow splash image does not hold the main thread
        AppStart.stepWithoutWaiting("/shopimages/" + AppConfig.shopId + "/powerapp_intro_android.png", () -> started[0] = AppStart.launch().get());
        MainActivity activity = started[0];

        // The static web view belongs to the activity just launched, so its last loaded URL is the
        // one start-up chose.
        assertEquals(AppConfig.DOMAIN + "m/", shadowOf(MainActivity.mainWebView).getLastLoadedUrl());
        assertEquals("PowerApp", shadowOf(MainActivity.mainWebView).getLastAdditionalHttpHeaders().get("PowerApp"));
        assertFalse(AppStart.server().requests("/shopimages/" + AppConfig.shopId + "/powerapp_intro_android.png").isEmpty());
        ViewGroup bar = activity.findViewById(R.id.bottomLayout);
        assertTrue(bar.isShown());
        // The bar's first child uses the home drawable's resource id as its view id.
        assertEquals(R.drawable.home, bar.getChildAt(0).getId());
        DrawerLayout drawer = activity.findViewById(R.id.dl_activity_main_drawer);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.END));
    }

    @Test
    public void withoutSplashDelayTheMainScreenComesAtOnce() {
        AppStart.loadSettings();
        // The put call returns the previous value, which is kept so the finally block can put it
        // back.
        String delay = AppConfig.settings.put(AppConfig.SPLASH_DELAY, "");
        try {
            MainActivity activity = AppStart.launch().get();
            DrawerLayout drawer = activity.findViewById(R.id.dl_activity_main_drawer);
            assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.END));
        } finally {
            AppConfig.settings.put(AppConfig.SPLASH_DELAY, delay);
        }
    }

    @Test
    public void secureKeyFromTheLauncherLoadsTheAutoLoginPage() {
        // With extras SK1 and MK1, the expected URL carries msecure_key=SK1&mkey=MK1&auto_login=Y.
        Intent launch = new Intent(Intent.ACTION_MAIN).putExtra("msecurekey", "SK1").putExtra("mkey", "MK1");
        AppStart.launch(launch);

        assertEquals(AppConfig.DOMAIN + "m/member.html?type=login&msecure_key=SK1&mkey=MK1&auto_login=Y",
                shadowOf(MainActivity.mainWebView).getLastLoadedUrl());
    }

    @Test
    public void refusedServiceHandsTheShopToTheBrowser() {
        AppStart.loadSettings();
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        // A browser activity is registered so that a VIEW intent for the shop domain resolves
        // under Robolectric.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.DOMAIN)), browser);
        String code = AppConfig.responseCode;
        AppConfig.responseCode = "403";
        try {
            MainActivity activity = AppStart.launch().get();
            Intent started;
            // Other started intents are skipped; when no VIEW intent was started, the loop ends on
            // null and getData fails the test.
            do {
                started = shadowOf(activity).getNextStartedActivity();
            } while (started != null && !Intent.ACTION_VIEW.equals(started.getAction()));
            assertEquals(Uri.parse(AppConfig.DOMAIN), started.getData());
        } finally {
            AppConfig.responseCode = code;
        }
    }
}
