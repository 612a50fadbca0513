/*
 * Loads the stored htmlContent into activity.webView as UTF-8 HTML, with baseUrl as its base so
 * relative links resolve against it.
 */
package unnamed;

import mt.webapp.MainActivity;

/**
 * Loads the first web page again
 */
public class WebmainTask implements Runnable {

    private final MainActivity activity;

    public WebmainTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.webView.loadDataWithBaseURL(this.activity.baseUrl, this.activity.htmlContent, "text/html", "utf-8", null);
    }
}
