/*
 * Shows the page from the intent's url extra in a WebView with JavaScript and DOM storage on and
 * file and content access off. The title comes from the title extra when one is given. Links with
 * a scheme other than http or https go to balanceHelper.openUrl instead of loading in the view,
 * and Back steps through the WebView history before closing the screen.
 */
package id.te.bisabayar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import id.te.duniapulsaku.R;

public class WebViewActivity extends BaseActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_webview);
        this.webView = this.findViewById(R.id.webviewne);
        Intent intent = this.getIntent();
        String title = intent.getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            this.setTitle(title);
        }

        WebSettings settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowContentAccess(false);
        settings.setAllowFileAccess(false);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(true);
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean result;
                // non-web schemes are handed to the app instead of the WebView
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    balanceHelper.openUrl(url);
                    // Returning true keeps the WebView from loading the URL itself. False lets
                    // http and https pages load in place.
                    result = true;
                } else {
                    result = false;
                }

                return result;
            }
        });
        this.webView.setWebChromeClient(new WebChromeClient());
        String url = intent.getStringExtra("url");
        this.webView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Any load in progress is stopped before going back or finishing. Back is always
            // consumed here, so the activity's own back handling never runs.
            this.webView.stopLoading();
            if (this.webView.canGoBack()) {
                this.webView.goBack();
            } else {
                this.finish();
            }

            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }
}
