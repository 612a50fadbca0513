/*
 * Sets WebView's process-wide web contents debugging flag to bl; the activity argument is not
 * kept.
 */
package unnamed;

import android.webkit.WebView;

import mt.webapp.MainActivity;

/**
 * Turns WebView debugging on or off
 */
public class DebugTask implements Runnable {

    private final boolean bl;

    public DebugTask(MainActivity activity, boolean bl) {
        this.bl = bl;
    }

    @Override
    public void run() {
        WebView.setWebContentsDebuggingEnabled(this.bl);
    }
}
