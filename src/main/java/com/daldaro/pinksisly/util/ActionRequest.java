package com.daldaro.pinksisly.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * A WebView made for a page's window.open request (WebChromeClient.onCreateWindow). It starts
 * with the settings the shop pages need in the main WebView (JavaScript, DOM storage, popups,
 * mixed content, third-party cookies, no text zoom) and fills its parent. The caller adds its
 * own clients and the app's user-agent marks (MainActivity.configureUserAgent). PopupWebView
 * adds close() on top of it.
 */
public class ActionRequest extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public ActionRequest(Context context) {
        super(context);

        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        // 100 keeps page text at the page's own size whatever the system font scale is.
        settings.setTextZoom(100);
        settings.setBuiltInZoomControls(false);
        // Mixed content mode and per-WebView third-party cookies exist only from Lollipop (API
        // 21). Older versions keep the WebView defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
        }

        // MATCH_PARENT in both directions, so the view covers whatever parent it is added to.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
