package unnamed;

import mt.webapp.MainActivity;

/**
 * Loads a page with the script that runs when it starts
 */
public class WebpageTask implements Runnable {

    private final MainActivity activity;
    private final String url;
    private final String js;

    public WebpageTask(MainActivity activity, String url, String js) {
        this.activity = activity;
        this.url = url;
        this.js = js;
    }

    @Override
    public void run() {
        // The script is set before loading, so it is in place when the page starts.
        this.activity.scriptContent = this.js;
        this.activity.webView.loadUrl(this.url);
    }
}
