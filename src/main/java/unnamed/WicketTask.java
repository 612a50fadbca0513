/*
 * Evaluates the stored script in activity.webView, prefixed with javascript:, and discards any
 * result, since no callback is passed.
 */
package unnamed;

import mt.webapp.MainActivity;

/**
 * Runs a script in the current page
 */
public class WicketTask implements Runnable {

    private final MainActivity activity;
    private final String script;

    public WicketTask(MainActivity activity, String script) {
        this.activity = activity;
        this.script = script;
    }

    @Override
    public void run() {
        this.activity.webView.evaluateJavascript("javascript:" + this.script, null);
    }
}
