package unnamed;

import mt.webapp.MainActivity;

/**
 * Clears the current WebView's cache, disk files included
 */
public class CacheTask implements Runnable {

    private final MainActivity activity;

    public CacheTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Passing true clears the disk cache as well as the memory cache.
        this.activity.webView.clearCache(true);
    }
}
