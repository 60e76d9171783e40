package com.daldaro.pinksisly;

/**
 * Opens a shop page that must be left to come back ("call" pages such as baro.html), without a
 * title bar. Extras: "call_url" the page to open, "return_url" the main screen's page: when the
 * call page goes to that address, the screen closes and the main screen is shown as it was.
 */
public class BlankActivity extends WebPageActivity {

    @Override
    protected String getPageTitle() {
        return null;
    }

    @Override
    protected String getPageUrl() {
        return getIntent().getStringExtra("call_url");
    }

    @Override
    protected boolean onPageAddress(String url) {
        String returnUrl = getIntent().getStringExtra("return_url");
        // Without a return_url the screen never closes by itself. A match finishes the screen
        // instead of loading the main screen's page here.
        if (returnUrl != null && !returnUrl.isEmpty() && sameAddress(url, returnUrl)) {
            finish();
            return true;
        }
        return false;
    }

    /** Equal addresses, ignoring a trailing slash and a fragment. */
    private static boolean sameAddress(String a, String b) {
        return normalize(a).equals(normalize(b));
    }

    private static String normalize(String url) {
        int hash = url.indexOf('#');
        String s = hash >= 0 ? url.substring(0, hash) : url;
        while (s.endsWith("/")) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }
}
