/*
 * Runs the app once under Robolectric as a report rather than an assertion test. It builds a
 * launch intent from system properties, gets the MainActivity that AppStart returns, optionally
 * steps the drawer open, then prints what the web view loaded, the bottom bar, the drawer, what is
 * visible and any dialog. Last it draws the decor view to a PNG, so the drawer has to finish
 * moving before anything is read or drawn.
 */
package com.daldaro.pinksisly;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start for a user, run by the README's command (not one of the tests): it starts the
 * shop server stand-in on port 18089, launches IntroActivity in Robolectric, runs the main looper
 * through the splash and its animations, prints what the WebView loaded and the main screen's
 * state, and writes a screenshot of the main screen.
 * Options (system properties): app.extras=key=value,key=value (launch intent extras),
 * app.drawer=open (open the right-hand drawer before the screenshot), app.screenshot=PATH
 * (default target/main-screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // Keeps a port already given on the command line and otherwise sets 18089, before the
        // launch below.
        System.setProperty("shop.port", System.getProperty("shop.port", "18089"));
        Intent launch = new Intent(Intent.ACTION_MAIN);
        // An empty property splits to one empty entry, which the '=' check skips; each pair splits
        // at its first '=', so "a=b=c" gives key "a" the String value "b=c".
        for (String pair : System.getProperty("app.extras", "").split(",")) {
            if (pair.contains("=")) {
                launch.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
        }
        MainActivity activity = AppStart.launch(launch).get();
        DrawerLayout drawer = activity.findViewById(R.id.dl_activity_main_drawer);
        if ("open".equals(System.getProperty("app.drawer"))) {
            drawer.openDrawer(GravityCompat.END);
            // Fifty steps of 20 ms give about one second of looper time, and computeScroll moves
            // the drawer's settle animation forward on each step.
            for (int i = 0; i < 50; i++) {
                drawer.computeScroll();
                AppStart.idle(Duration.ofMillis(20));
            }
        }

        System.out.println("WebView loaded: " + shadowOf(MainActivity.mainWebView).getLastLoadedUrl());
        ViewGroup bar = activity.findViewById(R.id.bottomLayout);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            View item = bar.getChildAt(i);
            // Children without an id (getId() of -1 or 0) are listed as "(gap)" rather than passed
            // to getResourceEntryName.
            items.add(item.getId() > 0 ? activity.getResources().getResourceEntryName(item.getId()) : "(gap)");
        }
        System.out.println("Bottom menu: " + items);
        int lock = drawer.getDrawerLockMode(GravityCompat.END);
        // A lock mode other than unlocked is printed as its raw number.
        System.out.println("Drawer: " + (lock == DrawerLayout.LOCK_MODE_UNLOCKED ? "unlocked" : "locked (" + lock + ")")
                + ", " + (drawer.isDrawerOpen(GravityCompat.END) ? "open" : "closed"));
        System.out.println("Visible: web_view=" + shown(activity, R.id.web_view) + ", bottomLayout=" + shown(activity, R.id.bottomLayout)
                + ", folder button=" + shown(activity, R.id.fab) + ", progress bar=" + (activity.progressBar != null && activity.progressBar.isShown()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("Dialog over the screen: " + (dialog != null && dialog.isShowing() ? "yes" : "none"));

        View root = activity.getWindow().getDecorView();
        // createBitmap throws on a width or height of zero, so the decor view has to be laid out
        // by now.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String path = System.getProperty("app.screenshot", "target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + path + " (" + root.getWidth() + "x" + root.getHeight() + ")");
    }

    private static boolean shown(MainActivity activity, int id) {
        View view = activity.findViewById(id);
        // isShown is true only when the view and all its ancestors are visible and it is attached
        // to a window.
        return view != null && view.isShown();
    }
}
