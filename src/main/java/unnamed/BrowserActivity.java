/*
 * Builds one tab's WebView and ties it to the activity. It writes the new view's settings into the
 * activity's shared webSettings field and turns on scripts, DOM storage and multiple windows. It
 * also sets the user agent, installs the page and chrome clients, and exposes the activity to page
 * scripts as "webapp". Downloads reach onDownloadStart, which passes on only blob: URLs.
 */
package unnamed;

import android.content.Context;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import mt.webapp.MainActivity;

/**
 * One tab: its WebView, joined to the activity
 */
public class BrowserActivity implements DownloadListener {

    private final MainActivity activity;
    private final WebView webView;

    public BrowserActivity(Context context, MainActivity activity) {
        this.activity = activity;
        this.webView = new WebView(context);
        // activity.webSettings is reassigned by each new tab, so it always points at the settings
        // of the most recently built WebView.
        activity.webSettings = this.webView.getSettings();
        activity.webSettings.setJavaScriptEnabled(true);
        activity.webSettings.setDomStorageEnabled(true);
        activity.webSettings.setSupportMultipleWindows(true);
        activity.webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        activity.webSettings.setUserAgentString(activity.userAgentMeta.toString());
        this.webView.setWebViewClient(new CustomWebViewClient(activity));
        this.webView.setWebChromeClient(new CustomWebChromeClient(activity));
        this.webView.addJavascriptInterface(activity, "webapp");
        this.webView.setDownloadListener(this);
    }

    public WebView getWebView() {
        return this.webView;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        if (url.startsWith("blob:")) {
            this.activity.blob(url);
        }
    }
}
