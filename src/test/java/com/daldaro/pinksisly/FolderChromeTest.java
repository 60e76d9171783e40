/*
 * Launches MainActivity under Robolectric and checks the power folder button and its bookmark
 * grid, and the WebChromeClient's dialogs, file choosers, popups, full-screen video and progress.
 * It also checks file downloads and the image long-press menu, gallery uploads to ShopServer, and
 * the rooted-device alert with dialogs re-shown on rotation. Helpers reach the static main
 * WebView, tap grid cells by tag, dispatch touches at a set scroll, call the page's JavaScript
 * bridge by reflection and find showing dialogs by their text. Local com.sun HttpServer instances
 * serve files for downloads and image saves, and the Gallery provider supplies the picked image.
 */
package com.daldaro.pinksisly;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.daldaro.pinksisly.util.AppConfig;
import com.daldaro.pinksisly.util.PrefStore;
import com.daldaro.pinksisly.util.SessionManager;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager.ShadowRequest;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Power folder, web chrome, downloads, gallery upload and device checks, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class FolderChromeTest {

    /**
     * The static main WebView that every test and helper here acts on.
     */
    private static WebView web() { return MainActivity.mainWebView; }

    /**
     * Last URL passed to loadUrl on the main WebView, as its shadow recorded it.
     */
    private static String loaded() { return shadowOf(web()).getLastLoadedUrl(); }

    /**
     * Frame holding the folder's bookmark grid; cells are found in it by tag.
     */
    private static FrameLayout grid(Activity a) { return a.findViewById(R.id.folderFrameLayout); }

    /** Opens the folder when closed and taps the bookmark cell of that type. */
    private static void tapBookmark(Activity a, String type) {
        // The fab toggles the panel, so it is clicked only while the panel is not visible;
        // clicking it with the panel open would close it.
        if (a.findViewById(R.id.folderParentLayout).getVisibility() != View.VISIBLE) {
            a.findViewById(R.id.fab).performClick();
        }
        // Each cell carries its bookmark type as its view tag.
        View cell = grid(a).findViewWithTag(type);
        assertNotNull("cell " + type, cell);
        cell.performClick();
        // A second of idling lets the work the tap posts, such as loads or server calls, finish
        // before the caller checks.
        AppStart.idle(Duration.ofSeconds(1));
    }

    /**
     * Scrolls the page first, then sends one touch event at (10, 10) with the given action; the
     * return value tells whether the view tree consumed it.
     */
    private static boolean touchPage(float scrollY, int action) {
        web().scrollTo(0, (int) scrollY);
        long t = SystemClock.uptimeMillis();
        return web().dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, 10, 0));
    }

    /**
     * Records the result a JsResult completes with; value stays null until the result completes.
     */
    private static final class Answer implements JsResult.ResultReceiver {
        Boolean value;

        @Override
        public void onJsResultComplete(JsResult result) { value = result.getResult(); }
    }

    /** The last (or the first) showing dialog with that text. */
    private static Dialog shownWithText(int textId, String text, boolean... first) {
        // Walks every dialog shown so far; a match must be showing and hold exactly that text in
        // the given view. With no extra argument each later match replaces found (the last wins),
        // with one the first is kept, and null means none.
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView tv = d.findViewById(textId);
            if (d.isShowing() && tv != null && text.contentEquals(tv.getText()) && (found == null || first.length == 0)) {
                found = d;
            }
        }
        return found;
    }

    @Test
    public void folderButtonOpensTheGridBlocksThePageAndFollowsScrollAndKeyboard() {
        // Settings are loaded so the folder size can be saved here and set back in finally,
        // leaving other tests on the shop's value.
        AppStart.loadSettings();
        String sizeType = AppConfig.settings.get(AppConfig.FOLDER_SIZE_TYPE);
        AppConfig.settings.put(AppConfig.FOLDER_SIZE_TYPE, "SS");
        try {
            MainActivity a = AppStart.launch().get();
            ImageView fab = a.findViewById(R.id.fab);
            View panel = a.findViewById(R.id.folderParentLayout);
            float density = a.getResources().getDisplayMetrics().density;
            assertTrue(fab.isShown());
            // SS gives a 68.5 dp button width, truncated to whole pixels: at density 2.0 that is
            // 137.
            assertEquals((int) (density * 68.5), fab.getLayoutParams().width);
            assertEquals(R.id.fl_activity_child_container,
                    ((CoordinatorLayout.LayoutParams) fab.getLayoutParams()).getAnchorId());
            assertEquals(View.GONE, panel.getVisibility());

            // Scrolling down shrinks the button, scrolling up grows it again.
            fab.performClick();
            // Together with the click above this opens and closes the panel once, leaving it
            // closed before the scroll checks.
            fab.performClick();
            // Down at scroll 0 and up at 300 is a downward scroll, so the button gets its shrink
            // animation.
            touchPage(0, MotionEvent.ACTION_DOWN);
            touchPage(300, MotionEvent.ACTION_UP);
            assertNotNull("shrink", fab.getAnimation());
            Animation shrink = fab.getAnimation();
            // The reverse, 300 back to 0, replaces it with a different animation object.
            touchPage(300, MotionEvent.ACTION_DOWN);
            touchPage(0, MotionEvent.ACTION_UP);
            assertNotSame("grow", shrink, fab.getAnimation());
            assertNotNull(fab.getAnimation());

            // A tap opens the grid: 7 bookmarks in two rows of five, bundled icons, colour and alpha.
            fab.performClick();
            assertEquals(View.VISIBLE, panel.getVisibility());
            FrameLayout frame = grid(a);
            // The frame holds two children: a background at alpha 0.95 under the layout of rows.
            assertEquals(2, frame.getChildCount());
            assertEquals(0.95f, frame.getChildAt(0).getAlpha(), 0.001f);
            LinearLayout rows = (LinearLayout) frame.getChildAt(1);
            assertEquals(2, rows.getChildCount());
            assertEquals(5, ((ViewGroup) rows.getChildAt(0)).getChildCount());
            // Seven cells at five per row give two rows (5 and 2); each icon is the bundled
            // bookmark drawable and the fab switches to its close image.
            String[] types = {"bookmark", "tel", "product", "cartfree", "sns", "delivery", "custom_1"};
            for (String type : types) {
                ImageView icon = frame.findViewWithTag(type);
                assertNotNull(type, icon);
                assertEquals(R.drawable.powerfolder_bookmark, shadowOf(icon.getDrawable()).getCreatedFromResId());
            }
            assertEquals(R.drawable.powerfolder_close, shadowOf(fab.getDrawable()).getCreatedFromResId());
            // While the panel is open, page touches are consumed.
            assertTrue("page touches blocked", touchPage(0, MotionEvent.ACTION_DOWN));

            // A second tap closes it; back closes it too.
            fab.performClick();
            assertEquals(View.GONE, panel.getVisibility());
            // Once closed, the same touch is no longer consumed.
            assertFalse(touchPage(0, MotionEvent.ACTION_DOWN));
            fab.performClick();
            // Back with the panel open closes it, and onKeyDown returns false.
            assertFalse(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            assertEquals(View.GONE, panel.getVisibility());
            assertEquals(R.drawable.powerfolder_open, shadowOf(fab.getDrawable()).getCreatedFromResId());

            // The keyboard (visible frame well above the bottom of the window) hides the button.
            View root = web().getRootView();
            // Laying the root out at three times its height puts the visible frame far above the
            // window bottom. The global layout dispatch then runs the app's listener, which hides
            // the fab, and the original layout brings it back.
            int w = root.getWidth(), h = root.getHeight();
            root.layout(0, 0, w, h * 3);
            web().getViewTreeObserver().dispatchOnGlobalLayout();
            assertEquals(View.GONE, fab.getVisibility());
            root.layout(0, 0, w, h);
            web().getViewTreeObserver().dispatchOnGlobalLayout();
            assertEquals(View.VISIBLE, fab.getVisibility());
        } finally {
            AppConfig.settings.put(AppConfig.FOLDER_SIZE_TYPE, sizeType);
        }
    }

    @Test
    public void eachBookmarkDoesItsJob() throws Exception {
        MainActivity a = AppStart.launch().get();
        String page = loaded();

        // sns starts a chooser wrapping an ACTION_SEND of the current page URL.
        tapBookmark(a, "sns");
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(web().getUrl(), share.getStringExtra(Intent.EXTRA_TEXT));

        // tel opens the dialer with the shop's number rather than calling it.
        tapBookmark(a, "tel");
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0212345678", dial.getDataString());

        // As a guest, delivery shows a toast and loads the login page with a return URL.
        SessionManager.getInstance().setLoggedIn(false);
        tapBookmark(a, "delivery");
        assertEquals(a.getString(R.string.delivery_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(loaded(), loaded().startsWith(AppConfig.baseUrl + "m/login.html?return_url="));
        // Logged in, it starts DeliveryActivity; finally logs out again because the session
        // singleton outlives the test.
        SessionManager.getInstance().setLoggedIn(true);
        try {
            tapBookmark(a, "delivery");
            assertEquals(DeliveryActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        } finally {
            SessionManager.getInstance().setLoggedIn(false);
        }

        tapBookmark(a, "cartfree");
        assertEquals(AppConfig.baseUrl + "m/basket.html", loaded());
        tapBookmark(a, "custom_1");
        assertEquals(AppConfig.baseUrl + "m/event.html", loaded());

        // bookmark: the page answers og:title, then og:image
        tapBookmark(a, "bookmark");
        ShadowWebView sw = shadowOf(web());
        assertTrue(sw.getLastEvaluatedJavascript().contains("og:title"));
        // Callback values arrive JSON-encoded, so the title comes with quotes that are gone in the
        // dialog.
        sw.getLastEvaluatedJavascriptCallback().onReceiveValue("\"Spring sale\"");
        assertTrue(sw.getLastEvaluatedJavascript().contains("og:image"));
        sw.getLastEvaluatedJavascriptCallback().onReceiveValue("\"http://img.example/og.png\"");
        // After both answers, the bookmark dialog holds the title and the page URL.
        Dialog bookmark = ShadowDialog.getLatestDialog();
        assertTrue(bookmark.isShowing());
        assertEquals("Spring sale", ((TextView) bookmark.findViewById(R.id.powerFolderBookmarkDialog_titleEt)).getText().toString());
        assertEquals(web().getUrl(), ((TextView) bookmark.findViewById(R.id.powerFolderBookmarkDialog_urlTv)).getText().toString());
        // Dismissed so the product step's latest dialog is its own.
        bookmark.dismiss();

        // product: nothing viewed yet opens the recently viewed goods
        tapBookmark(a, "product");
        // 2 s of idling let the shop query the product cell sends finish.
        AppStart.idle(Duration.ofSeconds(2));
        assertEquals(AppConfig.baseUrl + "m/mypage.html?mypage_type=myseegoods", loaded());
        // The tap asked ShopServer's product list path even though no viewed goods came back.
        assertFalse(AppStart.server().requests("/m/neoproduct_list.action.html").isEmpty());

        // after viewing products the shop lists them: up to six in the dialog, a tap loads one
        for (int i = 1; i <= 7; i++) {
            // Seven direct visits to product pages P1 to P7 give ShopServer a viewing history.
            HttpURLConnection c = (HttpURLConnection) new URL(AppConfig.baseUrl + "m/product.html?branduid=P" + i).openConnection();
            // getResponseCode sends the request; the body is never read.
            c.getResponseCode();
            c.disconnect();
        }
        tapBookmark(a, "product");
        AppStart.idle(Duration.ofSeconds(2));
        Dialog products = ShadowDialog.getLatestDialog();
        assertTrue(products.isShowing());
        LinearLayout content = products.findViewById(R.id.powerFolderProductDialog_contentLayout);
        List<View> cells = new ArrayList<>();
        // Only row children with a tag count as product cells; untagged children are skipped.
        for (int r = 0; r < content.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) content.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                if (row.getChildAt(c).getTag() != null) cells.add(row.getChildAt(c));
            }
        }
        // Seven products viewed, six shown.
        assertEquals(6, cells.size());
        // The first cell is the latest view, P7, and tapping it also closes the dialog.
        cells.get(0).performClick();
        assertTrue(loaded(), loaded().startsWith(AppConfig.baseUrl) && loaded().endsWith("/m/product.html?branduid=P7"));
        assertFalse(products.isShowing());
    }
    @Test
    public void pageDialogsFileChooserPopupsFullscreenAndProgress() {
        MainActivity a = AppStart.launch().get();
        WebChromeClient chrome = shadowOf(web()).getWebChromeClient();

        // onJsAlert returns true, handling the page alert with the app's own dialog; OK confirms
        // the JsResult.
        Answer alert = new Answer();
        assertTrue(chrome.onJsAlert(web(), loaded(), "Sold out", new JsResult(alert)));
        Dialog alertDialog = shownWithText(R.id.dlg_core_alert_message, "Sold out");
        assertNotNull(alertDialog);
        alertDialog.findViewById(R.id.commonAlertDialog_okLayout).performClick();
        assertEquals(Boolean.TRUE, alert.value);
        assertFalse(alertDialog.isShowing());

        // Cancel on this confirm cancels its JsResult; its receiver is never consulted.
        JsResult no = new JsResult(new Answer());
        chrome.onJsConfirm(web(), loaded(), "Delete?", no);
        shownWithText(R.id.dlg_core_confirm_message, "Delete?").findViewById(R.id.commonConfirmDialog_cancelLayout).performClick();
        assertTrue(shadowOf(no).wasCancelled());
        Answer yes = new Answer();
        chrome.onJsConfirm(web(), loaded(), "Buy?", new JsResult(yes));
        shownWithText(R.id.dlg_core_confirm_message, "Buy?").findViewById(R.id.commonConfirmDialog_okLayout).performClick();
        assertEquals(Boolean.TRUE, yes.value);

        // file chooser (10004), then the older form (10001)
        final Uri[][] picked = new Uri[1][];
        // The lambda keeps the URI array the client delivers; 10004 is the request code of this
        // chooser.
        assertTrue(chrome.onShowFileChooser(web(), value -> picked[0] = value, null));
        IntentForResult chooser = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(10004, chooser.requestCode);
        shadowOf(a).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://files/7")));
        assertEquals(Uri.parse("content://files/7"), picked[0][0]);
        final Uri[] single = new Uri[1];
        ((MainActivity.FullscreenChromeClient) chrome).openFileChooser(value -> single[0] = value, "image/*", "");
        // The older openFileChooser, reached through the app's client class, uses request code
        // 10001 and delivers a single URI.
        chooser = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(10001, chooser.requestCode);
        shadowOf(a).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://files/8")));
        assertEquals(Uri.parse("content://files/8"), single[0]);

        // window.open: a popup over the page; the page's closeWindow asks it to close, back closes it
        ViewGroup container = a.findViewById(R.id.fl_activity_main_container);
        // The popup joins the main container and becomes primaryPageView.
        WebView popup = openWindow(chrome, container);
        assertSame(popup, a.primaryPageView);
        // The page's closeWindow only makes the popup run window.close(); onCloseWindow does the
        // removing.
        callBridge("closeWindow");
        assertEquals("window.close();", shadowOf(popup).getLastEvaluatedJavascript());
        chrome.onCloseWindow(popup);
        assertNull(popup.getParent());
        WebView popup2 = openWindow(chrome, container);
        // Back removes the second popup and leaves isPageLoading false.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(popup2.getParent());
        assertFalse(a.isPageLoading);

        // fullscreen video
        View video = new View(a);
        final boolean[] hidden = {false};
        // The custom view is put into a box added to the decor view and the window goes full
        // screen; hiding removes the box, runs the callback and clears the flag.
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        ViewGroup box = (ViewGroup) video.getParent();
        assertSame(a.getWindow().getDecorView(), box.getParent());
        assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        chrome.onHideCustomView();
        assertNull(box.getParent());
        assertTrue(hidden[0]);
        assertEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The reported progress is copied onto the progress bar.
        chrome.onProgressChanged(web(), 40);
        assertEquals(40, a.progressBar.getProgress());
    }

    /**
     * Like window.open: the client must accept (true), fill the transport and add the popup to the
     * main container.
     */
    private static WebView openWindow(WebChromeClient chrome, ViewGroup container) {
        WebView.WebViewTransport transport = web().new WebViewTransport();
        Message msg = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        assertTrue(chrome.onCreateWindow(web(), false, true, msg));
        WebView popup = transport.getWebView();
        assertSame(container, popup.getParent());
        return popup;
    }

    /**
     * Finds the bridge's first public method with that name and argument count, calls it, then
     * drains the main looper so whatever it posts runs. Reflection errors become an
     * AssertionError, and no match fails the test.
     */
    private static void callBridge(String method, Object... args) {
        Object bridge = shadowOf(web()).getJavascriptInterface("android");
        try {
            for (java.lang.reflect.Method m : bridge.getClass().getMethods()) {
                if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                    m.invoke(bridge, args);
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("no bridge method " + method);
    }

    @Test
    public void downloadsAndImageLongPress() throws Exception {
        MainActivity a = AppStart.launch().get();
        // Port 0 lets the system pick a free local port.
        HttpServer files = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // /get answers 302 with no body (-1), pointing to /file on the same port.
        files.createContext("/get", ex -> {
            ex.getResponseHeaders().add("Location", "http://localhost:" + ex.getLocalAddress().getPort() + "/file");
            ex.sendResponseHeaders(302, -1);
            ex.close();
        });
        files.createContext("/file", ex -> {
            // /file waits one second, then sends three bytes with a filename in
            // Content-Disposition.
            LockSupport.parkNanos(1_000_000_000L); // a slow file server
            ex.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"catalog.pdf\"");
            ex.sendResponseHeaders(200, 3);
            ex.getResponseBody().write("pdf".getBytes());
            ex.close();
        });
        files.start();
        try {
            String url = "http://localhost:" + files.getAddress().getPort() + "/get?id=1";
            // With storage permission denied, the download asks for it and queues nothing.
            shadowOf(a).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            shadowOf(web()).getDownloadListener().onDownloadStart(url, "UA", "", "application/pdf", 3);
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
            DownloadManager dm = (DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE);
            assertEquals(0, shadowOf(dm).getRequestCount());

            // Once granted the download is queued; its title comes from the redirected file's
            // header while the request keeps the original /get URL.
            shadowOf(a).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            AppStart.stepWithoutWaiting("/file", () -> shadowOf(web()).getDownloadListener().onDownloadStart(url, "UA", "", "application/pdf", 3));
            AppStart.idle(Duration.ofSeconds(2));
            assertEquals(1, shadowOf(dm).getRequestCount());
            DownloadManager.Request first = shadowOf(dm).getRequest(0) != null ? shadowOf(dm).getRequest(0) : shadowOf(dm).getRequest(1);
            ShadowRequest req = shadowOf(first);
            assertEquals("catalog.pdf", req.getTitle().toString());
            assertEquals(url, req.getUri().toString());
        } finally {
            // Stopped in finally so the port is freed even when an assertion fails.
            files.stop(0);
        }

        // long press on an image, after the folder was opened and closed: save, copy its address, open it
        a.findViewById(R.id.fab).performClick();
        a.findViewById(R.id.fab).performClick();
        String image = AppConfig.baseUrl + "shopimages/" + AppConfig.shopId + "/powerapp_intro_android.png";
        // The hit test reports an image at the shop's intro picture URL; the long-press menu items
        // are 0 save, 1 copy address, 2 open.
        shadowOf(web()).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, image));
        longPress();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The save runs in the background; after 2 s of idling the toast and a non-empty saved
        // file are checked.
        AppStart.idle(Duration.ofSeconds(2));
        assertEquals(a.getString(R.string.completeImgSave_txt), ShadowToast.getTextOfLatestToast());
        String saved = ShadowMediaScannerConnection.getSavedPaths().iterator().next();
        assertTrue(new File(saved).length() > 0);

        longPress();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(image, clip.getPrimaryClip().getItemAt(0).getText().toString());

        longPress();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(image, view.getDataString());
    }

    @Test
    public void imageSaveWritesABodyWithoutLengthAndTellsNoFailureAsSaved() throws Exception {
        MainActivity a = AppStart.launch().get();
        HttpServer files = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // gone.png gets 404 with no body; a.png gets 200 with length 0, which HttpServer sends
        // chunked, followed by three bytes.
        files.createContext("/img", ex -> {
            boolean found = ex.getRequestURI().getPath().endsWith("a.png");
            ex.sendResponseHeaders(found ? 200 : 404, found ? 0 : -1); // 0: chunked, no length
            if (found) {
                ex.getResponseBody().write("png".getBytes());
            }
            ex.close();
        });
        files.start();
        // Reset so the count below covers only this test's toasts.
        ShadowToast.reset();
        try {
            // The missing image first, then the real one, each saved through item 0 of the
            // long-press menu.
            for (String name : new String[] { "gone.png", "a.png" }) {
                shadowOf(web()).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE,
                        "http://localhost:" + files.getAddress().getPort() + "/img/" + name));
                longPress();
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
                AppStart.idle(Duration.ofSeconds(2));
            }
        } finally {
            files.stop(0);
        }
        // One toast in all: the 404 save shows none, and the chunked save shows the saved message.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(a.getString(R.string.completeImgSave_txt), ShadowToast.getTextOfLatestToast());
        List<String> saved = new ArrayList<>();
        // Reads every saved file; one of them holds the three bytes the server sent.
        for (String path : ShadowMediaScannerConnection.getSavedPaths()) {
            saved.add(new String(java.nio.file.Files.readAllBytes(new File(path).toPath())));
        }
        assertTrue(saved.contains("png"));
    }

    /**
     * Runs the WebView's long-click listener directly, which opens the menu for the hit test set
     * beforehand.
     */
    private static void longPress() {
        shadowOf(web()).getOnLongClickListener().onLongClick(web());
    }

    /** The gallery: one picked image (a 40x20 PNG), rotated by 90 degrees. */
    public static class Gallery extends ContentProvider {
        /**
         * Set by the test before the provider is used; every query and open serves this file.
         */
        static File file;

        @Override
        public boolean onCreate() { return true; }
        /**
         * With a projection the cursor has one row with 90 in its column; without one it has
         * orientation 90 and _data, the file's path.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[] {"orientation", "_data"});
            c.addRow(new Object[] {90, file.getPath()});
            if (projection != null) {
                MatrixCursor o = new MatrixCursor(projection);
                o.addRow(new Object[] {90});
                return o;
            }
            return c;
        }

        /**
         * Opens the picked file read-only for whoever reads the image bytes.
         */
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException { return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY); }
        @Override
        public String getType(Uri uri) { return "image/png"; }

        /**
         * Writes do nothing: insert gives null, and delete and update report 0 rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override
        public int delete(Uri uri, String s, String[] a) { return 0; }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Expects the gallery pick with request code 10002 and ACTION_PICK, then answers with image 1
     * under the gallerytest authority and idles 2 s for the upload.
     */
    private static void pick(MainActivity a) throws Exception {
        IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(10002, picker.requestCode);
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallerytest/images/1")));
        AppStart.idle(Duration.ofSeconds(2));
    }

    @Test
    public void galleryUploadCallsThePageBack() throws Exception {
        MainActivity a = AppStart.launch().get();
        // A blank 40x20 PNG written to the cache directory is the picked file.
        Gallery.file = new File(a.getCacheDir(), "pic.png");
        try (FileOutputStream out = new FileOutputStream(Gallery.file)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Registers Gallery under the authority the picked URI uses.
        Robolectric.setupContentProvider(Gallery.class, "gallerytest");
        String uploadPath = "/list/API/powerapp_upload.html";

        // Barotalk: the plain answer goes to barotalkCallBackMessage
        callBridge("barotalkUpload", "chat", "mode1", "auth1", "user1", "no1", "host1");
        // Six arguments select the six-parameter barotalkUpload; its last one is sent as host.
        pick(a);
        List<shopserver.ShopServer.Request> sent = AppStart.server().requests(uploadPath);
        assertEquals(1, sent.size());
        assertEquals("true", sent.get(0).params.get("isBaroTalk"));
        assertEquals("host1", sent.get(0).params.get("host"));
        // The upload is a JPEG; turned by 90 degrees, the 40x20 picture becomes 20 wide and 40
        // high.
        byte[] jpeg = sent.get(0).files.values().iterator().next();
        Bitmap up = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(20, up.getWidth());
        assertEquals(40, up.getHeight());
        // The plain answer reaches the page through a javascript: URL load naming the uploaded
        // pic.png.
        assertTrue(loaded(), loaded().matches("javascript:barotalkCallBackMessage\\(\".*upload.*pic\\.png\"\\);"));

        // an upload page: the JSON answer calls return_app_path
        web().getWebViewClient().shouldOverrideUrlLoading(web(), "powerapp://powerappUpload?isBaroTalk=false&fileobj_name=review_img&mode=m&no=5");
        pick(a);
        assertEquals("review_img", AppStart.server().requests(uploadPath).get(1).params.get("fileobj_name"));
        // This answer is evaluated as script rather than loaded as a URL.
        String js = shadowOf(web()).getLastEvaluatedJavascript();
        assertTrue(js, js.matches("return_app_path\\(\"review_img\",\".*upload.*pic\\.png\"\\)"));

        // the shop out of reach: its failure message is shown
        String base = AppConfig.baseUrl;
        // Port 1 on localhost gives the shop address nothing to connect to; baseUrl is set back in
        // finally.
        AppConfig.baseUrl = "http://localhost:1/";
        try {
            web().getWebViewClient().shouldOverrideUrlLoading(web(), "powerapp://powerappUpload?fileobj_name=review_img");
            pick(a);
        } finally {
            AppConfig.baseUrl = base;
        }
        assertNotNull(shownWithText(R.id.dlg_core_alert_message, "파일 업로드에 실패했습니다. 잠시 후 다시 시도해 주세요."));
    }

    @Test
    public void rootedAlertRotationAndLocale() {
        // Build tags of test-keys are set before launch, so the start-up check treats the device
        // as rooted.
        ShadowBuild.setTags("test-keys");
        ActivityController<MainActivity> controller = AppStart.launch();
        MainActivity a = controller.get();
        // a rooted device: the start-up alert, whose OK ends the app with 1005
        Dialog rooted = shownWithText(R.id.dlg_core_alert_message, a.getString(R.string.rootingDevice_txt), true);
        // The true argument kept the first matching dialog, the one start-up showed.
        assertNotNull(rooted);

        // rotation re-shows the open folder, the alert and the confirm; landscape ones can't be cancelled
        a.findViewById(R.id.fab).performClick();
        WebChromeClient chrome = shadowOf(web()).getWebChromeClient();
        Answer alert = new Answer();
        chrome.onJsAlert(web(), loaded(), "Rotate me", new JsResult(alert));
        Answer confirm = new Answer();
        chrome.onJsConfirm(web(), loaded(), "Still there?", new JsResult(confirm));
        // Landscape adds two dialogs, the alert and the confirm shown again, neither cancellable;
        // the folder stays visible.
        int before = ShadowDialog.getShownDialogs().size();
        Configuration land = new Configuration(a.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        a.onConfigurationChanged(land);
        assertEquals(before + 2, ShadowDialog.getShownDialogs().size());
        Dialog again = shownWithText(R.id.dlg_core_confirm_message, "Still there?");
        assertFalse(shadowOf(again).isCancelable());
        assertFalse(shadowOf(shownWithText(R.id.dlg_core_alert_message, "Rotate me")).isCancelable());
        assertEquals(View.VISIBLE, a.findViewById(R.id.folderParentLayout).getVisibility());
        // Answering the re-shown confirm completes the page's JsResult and leaves no confirm
        // showing.
        again.findViewById(R.id.commonConfirmDialog_okLayout).performClick();
        assertEquals(Boolean.TRUE, confirm.value);
        assertNull("one copy of the confirm, answered", shownWithText(R.id.dlg_core_confirm_message, "Still there?"));
        Configuration port = new Configuration(land);
        port.orientation = Configuration.ORIENTATION_PORTRAIT;
        // Back to portrait the alert shows again, cancellable this time.
        a.onConfigurationChanged(port);
        Dialog alertAgain = ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(alertAgain).isCancelable());
        alertAgain.findViewById(R.id.commonAlertDialog_okLayout).performClick();
        assertEquals(Boolean.TRUE, alert.value);
        assertNull("one copy of the alert, answered", shownWithText(R.id.dlg_core_alert_message, "Rotate me"));

        // the saved language is applied when the app comes back
        new PrefStore(a).putString("PREF_SAVED_LOCALE", "en");
        // Pause and resume apply the locale just saved.
        controller.pause().resume();
        assertEquals("en", a.getResources().getConfiguration().getLocales().get(0).getLanguage());

        // OK on the rooted alert sets result code 1005 and finishes the activity.
        rooted.findViewById(R.id.commonAlertDialog_okLayout).performClick();
        assertEquals(1005, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }
}
