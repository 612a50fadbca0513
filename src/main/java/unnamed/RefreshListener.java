/*
 * Reloads activity.webView on a pull; CustomWebChromeClient clears the spinner when progress
 * reaches 100.
 */
package unnamed;

import android.support.v4.widget.SwipeRefreshLayout;

import mt.webapp.MainActivity;

/**
 * Reloads the current page on a pull
 */
public class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    private final MainActivity activity;

    public RefreshListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        this.activity.webView.reload();
    }
}
