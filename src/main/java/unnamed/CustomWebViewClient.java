package unnamed;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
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

class CustomWebViewClient extends WebViewClient {

    private final MainActivity activity;
    private String appLabel;
    private boolean preferStartIfNeeded;

    @Override
    public void onPageStarted(WebView webView, String str, Bitmap bitmap) {
        if (this.activity.scriptContent != null) {
            this.activity.webView.evaluateJavascript(new StringBuffer().append("javascript:").append(this.activity.scriptContent).toString(), null);
        }
        super.onPageStarted(webView, str, bitmap);
    }

    @Override
    public void onReceivedError(WebView webView, int i, String str, String str2) {
        // The built-in error page is written only when no custom errorScript is configured.
        if (TextUtils.isEmpty(this.activity.errorCallback)) {
            this.activity.webView.evaluateJavascript(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append("javascript:document.write(\"").append(this.activity.htmlHead).toString()).append("<div ").toString()).append(this.activity.htmlBody).toString()).append("style='display:none;").toString()).append(this.activity.htmlStyle).toString()).append("加载失败</span></div>").toString()).append(this.activity.htmlScript).toString()).append("\");document.close();").toString(), null);
        } else {
            this.activity.webView.evaluateJavascript(new StringBuffer().append("javascript:").append(this.activity.errorCallback).toString(), null);
        }
        super.onReceivedError(webView, i, str, str2);
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView webView, HttpAuthHandler handler, String str, String str2) {
        if (webView != null) {
            EditText editText = new EditText(this.activity);
            editText.setHint("请输入账号");
            editText.setLines(1);
            editText.setInputType(1);
            EditText editText2 = new EditText(this.activity);
            editText2.setHint("请输入密码");
            editText2.setLines(1);
            // 129 is TYPE_CLASS_TEXT (1) plus TYPE_TEXT_VARIATION_PASSWORD (128), so input is
            // masked.
            editText2.setInputType(129);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
            LinearLayout linearLayout = new LinearLayout(this.activity);
            linearLayout.setOrientation(1);
            editText.setLayoutParams(layoutParams);
            editText2.setLayoutParams(layoutParams);
            // These margins still apply because both fields hold this same params object.
            layoutParams.setMargins(40, 0, 40, 0);
            linearLayout.addView(editText);
            linearLayout.addView(editText2);
            // The dialog is not cancelable, so the request stays open until one of the two buttons
            // is pressed.
            new AlertDialog.Builder(this.activity).setTitle("登录验证").setView((View) linearLayout).setCancelable(false).setPositiveButton("确定", new LoginConfirmListener(this, handler, editText, editText2)).setNegativeButton("取消", new LoginCancelListener(this, webView)).create().show();
            this.activity.tqsrf(editText);
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        String str;
        String valueOf = webResourceRequest.getUrl().toString();
        try {
            str = new URL(valueOf).getHost();
        } catch (Exception e) {
            // A URL that cannot be parsed leaves the host null, and it is still checked below.
            str = null;
        }
        try {
            boolean webad = this.activity.webad(valueOf);
            boolean webad2 = this.activity.webad(str);
            // Blocked requests get the configured replacement (remote URL or asset) or an empty response
            if (webad | webad2) {
                return this.activity.shieldUrl != null ? (this.activity.shieldUrl.startsWith("http://") || this.activity.shieldUrl.startsWith("https://")) ? new WebResourceResponse("*", "utf-8", new URL(this.activity.shieldUrl).openConnection().getInputStream()) : new WebResourceResponse("*", "utf-8", this.activity.getAssets().open(this.activity.shieldUrl)) : new WebResourceResponse(null, null, null);
            }
        } catch (Exception e2) {
            // Any failure, such as an unreachable remote replacement, still blocks the request
            // with an empty response.
            return new WebResourceResponse(null, null, null);
        }
        return super.shouldInterceptRequest(webView, valueOf);
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        // Every SSL error cancels the load, with no prompt to proceed.
        sslErrorHandler.cancel();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Web, file and about URLs go to the default handling, which lets the WebView load them in
        // place.
        if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://") || url.startsWith("about:")) {
            return super.shouldOverrideUrlLoading(view, url);
        } else
            try {
                if (url.startsWith("intent://")) {
                    // Flag 1 is Intent.URI_INTENT_SCHEME. Clearing the component and selector and
                    // adding BROWSABLE limits the target to activities that accept browser links.
                    Intent i = Intent.parseUri(url, 1);
                    i.addCategory("android.intent.category.BROWSABLE");
                    i.setComponent(null);
                    i.setSelector(null);
                    // If no activity matches, the link is dropped silently.
                    if (activity.getPackageManager().queryIntentActivities(i, 0).size() > 0) {
                        preferStartIfNeeded = true;
                        launchIntent(i, url);
                    }
                } else {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    if (url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("mailto:")) {
                        // tel, sms and mailto start at once and skip both the openExternalApps and
                        // confirmExternalApps checks.
                        activity.startActivity(i);
                    } else {
                        preferStartIfNeeded = false;
                        launchIntent(i, url);
                    }
                }
            } catch (Exception ignored) {
            }
        // Every non-web scheme is consumed here, even when no app is launched or an exception is
        // swallowed, so the WebView never tries to load it itself.
        return true;
    }

    private void launchIntent(Intent paramIntent, String url) {
        // When external apps are disabled, the URL has already been claimed and nothing opens.
        if (this.activity.unfold) {
            if (this.activity.click) {
                try {
                    PackageManager packageManager = this.activity.getPackageManager();
                    // If resolveActivity finds no app, this throws, the catch below swallows it,
                    // and no popup appears.
                    CharSequence loadLabel = this.activity.getPackageManager().getApplicationInfo(paramIntent.resolveActivity(packageManager).getPackageName(), 0).loadLabel(this.activity.getPackageManager());
                    this.appLabel = new StringBuffer().append(" ").append(loadLabel.toString()).toString();
                    View inflate = this.activity.getLayoutInflater().inflate(R.layout.popup, null);
                    PopupWindow popupWindow = new PopupWindow(inflate, -1, -2);
                    Button button = (Button) inflate.findViewById(R.id.sava);
                    Button button2 = (Button) inflate.findViewById(R.id.savb);
                    ((TextView) inflate.findViewById(R.id.savv)).setText(new StringBuffer().append("请求打开").append(this.appLabel).toString());
                    button.setOnClickListener(new PopupDismissListener(this, popupWindow));
                    button2.setOnClickListener(new PopupOpenListener(this, paramIntent, popupWindow));
                    // The popup is handed to PopupTimeoutTask after 5000 ms, whether or not the
                    // user has chosen.
                    new Handler().postDelayed(new PopupTimeoutTask(this, popupWindow), 5000);
                    // Gravity 80 is BOTTOM, so the popup sits 300 px above the bottom edge.
                    popupWindow.showAtLocation(inflate, 80, 0, 300);
                } catch (Exception ignored) {
                }
            } else {
                startIntent(paramIntent);
            }
        }

    }

    public void startIntent(Intent intent) {
        if (this.preferStartIfNeeded) {
            activity.startActivityIfNeeded(intent, -1);
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    public void onPageFinished(WebView webView, String str) {
        super.onPageFinished(webView, str);
        if (this.activity.pageReady) {
            // The flag is cleared first, so the pending data is parsed once, on the first page
            // finish after it was set.
            this.activity.pageReady = false;
            this.activity.parseSendReq(this.activity.launchIntent);
        }
        this.activity.yssz();
    }

    CustomWebViewClient(MainActivity activity) {
        this.activity = activity;
        this.appLabel = "";
    }
}
