/*
 * Dialog button listener that loads the stored URI as a string into whichever view is
 * activity.webView at click time, not necessarily the one current when the dialog was built.
 */
package unnamed;

import android.content.DialogInterface;
import android.net.Uri;

import mt.webapp.MainActivity;

/**
 * Opens the external link in the current WebView
 */
public class ExternalLinkClickListener implements DialogInterface.OnClickListener {

    private final MainActivity activity;
    private final Uri uri;

    public ExternalLinkClickListener(MainActivity activity, Uri uri) {
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.activity.webView.loadUrl(this.uri.toString());
    }
}
