package com.daldaro.pinksisly.util;

import android.content.Context;
import android.view.ViewGroup;

/**
 * A window a page opened (window.open), shown over the main page. close() takes it off the
 * screen and frees it; MainActivity calls it from the back key once the popup has no history
 * left, and from WebChromeClient.onCloseWindow. A closed popup may still be held in a field and
 * get onPause / onResume / back-key calls: those are ignored, and it has no history.
 */
public class PopupWebView extends ActionRequest {

    private boolean closed = false;

    public PopupWebView(Context context) {
        super(context);
    }

    /**
     * Stops loading, removes the view from its parent and destroys it. A second call does
     * nothing, so the page's window.close() and the back key may both end up here.
     */
    public void close() {
        if (closed) return;
        // The flag is set before the teardown, so a call that re-enters close() while stopLoading
        // or removeView runs returns at once.
        closed = true;

        stopLoading();
        // A popup that was never attached, or is already detached, has no ViewGroup parent; then
        // only stopLoading and destroy run.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        AppUtils.log(AppUtils.LogLevel.DEBUG, "PopupWebView closed : " + getUrl());
        // A destroyed WebView must not be used again, which is why the overrides below check
        // closed first.
        destroy();
    }

    @Override
    public boolean canGoBack() {
        // A closed popup reports no history, so the back key never calls goBack on it.
        return !closed && super.canGoBack();
    }

    @Override
    public void goBack() {
        if (closed) return;
        super.goBack();
    }

    @Override
    public void onPause() {
        if (closed) return;
        super.onPause();
    }

    @Override
    public void onResume() {
        if (closed) return;
        super.onResume();
    }
}
