package unnamed;

import android.content.DialogInterface;
import android.webkit.WebView;

/**
 * Stops the load that asked for the HTTP login
 */
class LoginCancelListener implements DialogInterface.OnClickListener {

    private final WebView webView;

    LoginCancelListener(CustomWebViewClient client, WebView webView) {
        this.webView = webView;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Stops the tab that asked for the login, not whichever tab is current.
        this.webView.stopLoading();
    }
}
