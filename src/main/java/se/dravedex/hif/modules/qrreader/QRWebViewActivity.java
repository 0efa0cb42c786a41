/*
 * Builds a WebView in code and makes it the whole content of the activity. It loads the URL passed
 * in the launching intent's "url" extra and keeps navigation inside the view.
 */
package se.dravedex.hif.modules.qrreader;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Shows the page at the scanned "url" inside the module's tab. */
public class QRWebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // Links and redirects stay in this view instead of opening the browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    /**
     * super is not called, so the Activity's own handling is skipped for every key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key is reported as unhandled, so the parent handles back.
        return false;
    }
}
