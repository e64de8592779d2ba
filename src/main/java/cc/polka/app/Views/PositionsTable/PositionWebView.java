/*
 * Shows a single fixed web page in a WebView with JavaScript turned on. The plain WebViewClient
 * keeps link navigation inside this WebView rather than handing it to a browser.
 */
package cc.polka.app.Views.PositionsTable;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cc.polka.app.R;

import com.actionbarsherlock.app.SherlockActivity;

public class PositionWebView extends SherlockActivity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.position_webview);
        webView = (WebView)findViewById(R.id.webView);
        webView.loadUrl("http://www.apf.org.py/tablas");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() );
    }
}
