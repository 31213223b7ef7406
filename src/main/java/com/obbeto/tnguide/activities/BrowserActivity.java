/*
 * Shows web content in a WebView: either an HTML body or a URL, both taken from the intent extras,
 * with an optional title. A progress spinner in the title bar runs until loading reaches 100. tel:
 * links open the dialer, and http/https links stay in the view or go to an external viewer,
 * depending on an extra.
 */
package com.obbeto.tnguide.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.obbeto.tnguide.R;
import com.obbeto.tnguide.helpers.StringUtils;

public class BrowserActivity extends GuideActivity {

    private static final String TAG = BrowserActivity.class.getName();
    /**
     * Read from the extras on each resume, with true as the default there. This field value
     * applies only until onResume runs.
     */
    private boolean openLinksInWebview = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);

        WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setScrollBarStyle(8);

        setProgressBarIndeterminateVisibility(true);

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int progress) {
                Log.d(TAG, "Current load progress=" + progress);
                // Progress counts up to 100, and the spinner is hidden once it gets there.
                if (progress >= 100) {
                    BrowserActivity.this.setProgressBarIndeterminateVisibility(false);
                }
            }
        });

        webView.setWebViewClient(new GuideWebViewClient());

        Bundle bundle = getIntent().getExtras();
        String urlTitle = bundle.getString("KEY_TITLE");
        // Without a non-empty title extra, the action bar keeps its default title.
        if (urlTitle != null && !"".equals(urlTitle)) {
            getSupportActionBar().setTitle(urlTitle);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The extras are read and loaded on every resume, so the content is loaded again whenever
        // the activity comes back to the front.
        Bundle bundle = getIntent().getExtras();
        String contentURL = bundle.getString("KEY_URL");
        String contentBody = bundle.getString("KEY_BODY");
        openLinksInWebview = bundle.getBoolean("KEY_BROWSER_OPEN_LINKS_IN_WEBVIEW", true);

        WebView webView = (WebView) findViewById(R.id.webview);

        // A body takes precedence over a URL. It is converted with StringUtils before being loaded
        // as UTF-8 HTML.
        if (contentBody != null) {
            contentBody = StringUtils.unicodeLettersToHTMLString(contentBody);
            Log.d(TAG, "Showing content body w/o baseUrl");
            webView.loadData(contentBody, "text/html", "UTF-8");
        } else if (contentURL != null) {
            Log.d(TAG, "Loading URL=" + contentURL);
            webView.loadUrl(contentURL);
        } else {
            Log.d(TAG, "Neither url nor data given. Aborting.");
            // With neither extra there is nothing to show, so the activity closes.
            finish();
        }
    }

    private class GuideWebViewClient extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Load errors are only reported in a short toast; the WebView stays as it is.
            Toast.makeText(BrowserActivity.this, "Error: " + description, Toast.LENGTH_SHORT).show();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // tel: links open the dialer. http/https links either stay in the WebView or go to an
            // external viewer; both are handled here. Other schemes get only the default handling.
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(intent);
                return true;
            } else if (url.startsWith("http:") || url.startsWith("https:")) {
                if (openLinksInWebview) {
                    view.loadUrl(url);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

    }
}
