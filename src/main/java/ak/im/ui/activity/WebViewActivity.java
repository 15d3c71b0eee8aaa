/*
 * The "url" extra picks the content. A null or empty value falls back to an IntentExtrasView
 * listing the intent's extras; any other value is loaded in a WebView with JavaScript enabled.
 * Back first walks the page history, and it leaves the screen only when there is none.
 */
package ak.im.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ak.im.ui.view.IntentExtrasView;

/**
 * Shows the web page of its "url" extra; opened without one, it shows the extras it got.
 */
public class WebViewActivity extends SwipeBackActivity {
    public static final String EXTRA_URL = "url";

    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra(EXTRA_URL);
        if (TextUtils.isEmpty(url)) {
            setContentView(new IntentExtrasView(this, "网页", getIntent()));
        } else {
            webView = new WebView(this);
            webView.getSettings().setJavaScriptEnabled(true);
            // links open in this screen
            webView.setWebViewClient(new WebViewClient());
            setContentView(webView);
            webView.loadUrl(url);
        }
        getIBaseActivity().hideRightOtherIV();
    }

    @Override
    public void onBackPressed() {
        // webView stays null on the extras path, so Back there goes straight to the default
        // handling.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
