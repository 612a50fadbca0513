/*
 * Passes the WebView's chrome events to the activity: fullscreen video views, file choosers, new
 * and closing windows, load progress and page permission requests. Window creation and closing
 * change the activity's tabs list, and chosen files go back through the activity's uploadCallback.
 */
package unnamed;

import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import mt.webapp.MainActivity;

class CustomWebChromeClient extends WebChromeClient {

    private final MainActivity activity;

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        this.activity.showCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        this.activity.hideCustomView();
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams params) {
        // onActivityResult hands the chosen files to this callback
        this.activity.uploadCallback = callback;
        this.activity.startActivityForResult(params.createIntent(), this.activity.chooserRequest);
        // Returning true tells WebView the callback will be answered later, by the activity rather
        // than here.
        return true;
    }

    @Override
    public boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message message) {
        // A new window opens as a new tab at the end
        this.activity.addWebView(this.activity.tabs.size());
        ((WebView.WebViewTransport) message.obj).setWebView(this.activity.webView);
        // This step relies on addWebView having made the new tab's view the current
        // activity.webView; sending the message lets WebView finish opening the window in that
        // view.
        message.sendToTarget();
        return true;
    }

    @Override
    public void onCloseWindow(WebView webView) {
        // Finds the tab whose WebView is this exact object and closes only the first match; a view
        // not found in tabs is ignored.
        for (int i = 0; i < this.activity.tabs.size(); i++) {
            if (this.activity.tabs.get(i).getWebView() == webView) {
                this.activity.closeSingleLabel(i);
                return;
            }
        }
    }

    @Override
    public void onProgressChanged(WebView webView, int progress) {
        // The page has loaded, so a pull to refresh ends
        if (progress == 100) {
            this.activity.refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        // Grants exactly the resources the page asked for, with no prompt; DeviceTest checks that
        // audio capture comes back granted.
        request.grant(request.getResources());
    }

    CustomWebChromeClient(MainActivity activity) {
        this.activity = activity;
    }
}
