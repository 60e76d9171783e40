package com.daldaro.pinksisly;

import com.daldaro.pinksisly.util.SessionManager;

/**
 * A shop page in its own screen. Extras: "mUrl" the page, "mTitle" the title, "isJoin" true for
 * the member join page, "isAd" (every caller passes false; an ad page is shown the same way).
 * When the join page reaches its completion page the screen closes and the main screen is asked
 * to show the login page (SessionManager needsLogin, handled in MainActivity.onResume).
 */
public class CommonWebView extends WebPageActivity {

    private static final String JOIN_COMPLETE_PAGE = "join_complete.html";

    @Override
    protected boolean onPageAddress(String url) {
        // A substring match, so the completion page counts with any path prefix or query. Without
        // isJoin it loads like any other page.
        if (getIntent().getBooleanExtra("isJoin", false) && url.contains(JOIN_COMPLETE_PAGE)) {
            // This is set before finish, so MainActivity.onResume finds it on return.
            SessionManager.getInstance().setNeedsLogin(true);
            finish();
            return true;
        }
        return false;
    }
}
