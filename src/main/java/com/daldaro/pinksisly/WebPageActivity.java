package com.daldaro.pinksisly;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;

/**
 * A screen that shows one web page of the shop under a title bar with a close button
 * (CommonWebView, PopupWebview, DeliveryActivity, BlankActivity). The page shares the app's
 * cookies, so the member stays logged in. Back goes back in the page's history, then closes.
 */
abstract class WebPageActivity extends AppCompatActivity {

    protected WebView webView;
    private ProgressBar progressBar;

    /** Title shown in the title bar; null hides the title bar. By default the "mTitle" extra. */
    protected String getPageTitle() {
        // A missing extra gives "", so by default the title bar stays visible but empty. Only an
        // override that returns null hides it.
        String title = getIntent().getStringExtra("mTitle");
        return title == null ? "" : title;
    }

    /** Page to open; null or empty closes the screen. By default the "mUrl" extra. */
    protected String getPageUrl() {
        return getIntent().getStringExtra("mUrl");
    }

    /**
     * Called when a page starts loading. Returns true when the screen has dealt with the address
     * itself (the load is then stopped).
     */
    protected boolean onPageAddress(String url) {
        // By default no address is handled here, so every page loads.
        return false;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_page);

        String title = getPageTitle();
        if (title == null) {
            findViewById(R.id.act_title_bar).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.act_title_text)).setText(title);
        }
        findViewById(R.id.act_title_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // This must be set before the chrome client is attached, because its progress callback
        // uses it.
        progressBar = findViewById(R.id.act_web_progress);
        webView = findViewById(R.id.act_web_view);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        webView.setWebViewClient(new PageClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
            }
        });

        // The URL is checked only after the WebView is set up. On finish, onDestroy therefore
        // still finds a WebView to stop and destroy.
        String url = getPageUrl();
        if (url == null || url.isEmpty()) {
            finish();
            return;
        }
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // webView is null after onDestroy.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The load is stopped before destroy(), and the field is cleared. Later lifecycle
            // calls then skip the destroyed view.
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    private class PageClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load http and https pages itself.
            if (url.startsWith("http://") || url.startsWith("https://")) {
                return false;
            }
            // tel:, mailto:, market: and other app schemes are for other apps.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            // The load counts as handled even when no app takes the scheme. The WebView never
            // tries to open it itself.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // When the subclass takes the address, the load stops and the progress bar is left as
            // it was.
            if (onPageAddress(url)) {
                view.stopLoading();
                return;
            }
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }
    }
}
