package com.daldaro.pinksisly;

import android.os.Bundle;
import android.webkit.WebSettings;

/**
 * A page opened over the main screen to look at it closely (product detail zoom view).
 * Extras: "mUrl" the page, "mTitle" the title. Pinch zoom is on.
 */
public class PopupWebview extends WebPageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Zoom is set only if the base screen has a web view after super.onCreate.
        if (webView != null) {
            WebSettings settings = webView.getSettings();
            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(true);
            // Pinch zoom works, but no on-screen zoom buttons are shown.
            settings.setDisplayZoomControls(false);
        }
    }
}
