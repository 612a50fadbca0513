/*
 * Bridges a WebView to the shared state of MainActivity: each page callback reads its scripts,
 * block rules, HTML fragments and launch flags from the activity and acts on the activity's
 * WebView. Page starts inject the activity's script, load errors show either a built-in page or
 * the activity's error callback, and HTTP auth requests open a login dialog. Each request is
 * checked against the block rules and may get a replacement response. Links outside the web
 * schemes become intents, which may first go through a confirmation popup. preferStartIfNeeded
 * must be set in shouldOverrideUrlLoading before launchIntent runs, because startIntent reads it
 * to choose how to start.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.geats.b.R;

import mt.webapp.MainActivity;

import java.net.URL;

/**
 * Apart from the launch mode and the app label, it keeps no state of its own, and it rereads all
 * configuration from the activity on each callback.
 */
class CustomWebViewClient extends WebViewClient {

    private final MainActivity activity;
    private String appLabel;
    private boolean preferStartIfNeeded;

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The script runs at every page start, and a null script skips injection.
        if (this.activity.scriptContent != null) {
            this.activity.webView.evaluateJavascript("javascript:" + this.activity.scriptContent, null);
        }
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The built-in error page is written only when no error callback is set.
        if (TextUtils.isEmpty(this.activity.errorCallback)) {
            // The page is built from the activity's fragments in the order head, div with body and
            // style, fixed text, then script, and document.close ends the write so that the page
            // renders.
            this.activity.webView.evaluateJavascript("javascript:document.write(\"" + this.activity.htmlHead + "<div " + this.activity.htmlBody + "style='display:none;" + this.activity.htmlStyle + "加载失败</span></div>" + this.activity.htmlScript + "\");document.close();", null);
        } else {
            this.activity.webView.evaluateJavascript("javascript:" + this.activity.errorCallback, null);
        }
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        // With a null view, no dialog appears and the handler is neither used nor cancelled here.
        if (view != null) {
            EditText user = new EditText(this.activity);
            user.setHint("请输入账号");
            user.setLines(1);
            user.setInputType(InputType.TYPE_CLASS_TEXT);
            EditText password = new EditText(this.activity);
            password.setHint("请输入密码");
            password.setLines(1);
            password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout linearLayout = new LinearLayout(this.activity);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            user.setLayoutParams(layoutParams);
            password.setLayoutParams(layoutParams);
            // Both fields share this params object, so setting the margins after assigning it
            // still gives each field 40 px on the left and right.
            layoutParams.setMargins(40, 0, 40, 0);
            linearLayout.addView(user);
            linearLayout.addView(password);
            // The dialog cannot be cancelled, so the user must press a button: the confirm
            // listener gets the handler and both fields, and the cancel listener gets the view.
            new AlertDialog.Builder(this.activity).setTitle("登录验证").setView(linearLayout).setCancelable(false).setPositiveButton("确定", new LoginConfirmListener(this, handler, user, password)).setNegativeButton("取消", new LoginCancelListener(this, view)).create().show();
            this.activity.focusField(user);
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        String host;
        String url = request.getUrl().toString();
        try {
            // For a malformed URL, host stays null and is still passed to isBlocked.
            host = new URL(url).getHost();
        } catch (Exception e) {
            host = null;
        }
        try {
            boolean urlBlocked = this.activity.isBlocked(url);
            boolean hostBlocked = this.activity.isBlocked(host);
            // Blocked requests get the configured replacement (remote URL or asset) or an empty response
            if (urlBlocked | hostBlocked) {
                return this.activity.adReplacement != null ? (this.activity.adReplacement.startsWith("http://") || this.activity.adReplacement.startsWith("https://")) ? new WebResourceResponse("*", "utf-8", new URL(this.activity.adReplacement).openConnection().getInputStream()) : new WebResourceResponse("*", "utf-8", this.activity.getAssets().open(this.activity.adReplacement)) : new WebResourceResponse(null, null, null);
            }
        } catch (Exception e2) {
            // A failure here, including while opening the replacement, still returns an empty
            // response, so the request stays blocked.
            return new WebResourceResponse(null, null, null);
        }
        // Requests that are not blocked fall through to the default loading.
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        // Every SSL error cancels the load without asking the user.
        sslErrorHandler.cancel();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Web, file and about links are left to the WebView's default handling.
        if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://") || url.startsWith("about:")) {
            return super.shouldOverrideUrlLoading(view, url);
        } else
            try {
                if (url.startsWith("intent://")) {
                    // Clearing the component and selector and adding BROWSABLE limits the target
                    // to activities that accept browser links.
                    Intent i = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    i.addCategory(Intent.CATEGORY_BROWSABLE);
                    i.setComponent(null);
                    i.setSelector(null);
                    // The intent is launched only when at least one activity resolves it, and
                    // otherwise the link is dropped.
                    if (activity.getPackageManager().queryIntentActivities(i, 0).size() > 0) {
                        preferStartIfNeeded = true;
                        launchIntent(i, url);
                    }
                } else {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // Phone, SMS and mail links start at once and skip the openExternalApps and
                    // confirmExternalApps flags.
                    if (url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("mailto:")) {
                        activity.startActivity(i);
                    } else {
                        preferStartIfNeeded = false;
                        launchIntent(i, url);
                    }
                }
            } catch (Exception ignored) {
            }
        // Returning true for each non-web scheme keeps the WebView from loading it, even when
        // nothing was launched.
        return true;
    }

    private void launchIntent(Intent intent, String url) {
        // When openExternalApps is false, the intent is discarded.
        if (this.activity.openExternalApps) {
            if (this.activity.confirmExternalApps) {
                try {
                    PackageManager packageManager = this.activity.getPackageManager();
                    // The label comes from the package that the intent resolves to, and if nothing
                    // resolves, the exception is swallowed and no popup appears.
                    CharSequence label = packageManager.getApplicationInfo(intent.resolveActivity(packageManager).getPackageName(), 0).loadLabel(packageManager);
                    // The leading space separates the label from the prompt text that precedes it.
                    this.appLabel = " " + label;
                    View popupView = this.activity.getLayoutInflater().inflate(R.layout.popup, null);
                    PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    Button cancelButton = popupView.findViewById(R.id.sava);
                    Button openButton = popupView.findViewById(R.id.savb);
                    ((TextView) popupView.findViewById(R.id.savv)).setText("请求打开" + this.appLabel);
                    cancelButton.setOnClickListener(new PopupDismissListener(this, popupWindow));
                    openButton.setOnClickListener(new PopupOpenListener(this, intent, popupWindow));
                    // A PopupTimeoutTask holding the popup is posted to run 5000 ms after this
                    // point.
                    new Handler().postDelayed(new PopupTimeoutTask(this, popupWindow), 5000);
                    // The popup sits 300 px above the bottom edge.
                    popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 300);
                } catch (Exception ignored) {
                }
            } else {
                // Without confirmation, the intent starts immediately.
                startIntent(intent);
            }
        }

    }

    public void startIntent(Intent intent) {
        if (this.preferStartIfNeeded) {
            // startActivityIfNeeded with request code -1 asks for no result, and it does not start
            // the target when that target would be this activity itself.
            activity.startActivityIfNeeded(intent, -1);
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The flag is cleared before parseSendReq runs, so each request set by the activity is
        // handled once, on the next finished page.
        if (this.activity.sendReqPending) {
            this.activity.sendReqPending = false;
            this.activity.parseSendReq(this.activity.launchIntent);
        }
        // The bar color is rescheduled after every finished page.
        this.activity.scheduleBarColor();
    }

    CustomWebViewClient(MainActivity activity) {
        this.activity = activity;
        // The label stays empty until a confirmation popup is built.
        this.appLabel = "";
    }
}
