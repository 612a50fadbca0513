/*
 * Runs MainActivity through Robolectric's full setup before each test. It keeps the first WebView
 * and the object that view exposes to scripts as "webapp". Helpers read the current tab's clients
 * and last evaluated script through Robolectric shadows. Others advance the main looper, read
 * started activities, send a back key and register fake apps in the package manager.
 */
package mt.webapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Starts MainActivity as Robolectric does and reaches its tab as a page would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    ActivityController<MainActivity> controller;
    MainActivity activity;
    /** The object the tab registered as "webapp". */
    MainActivity bridge;
    WebView webView;

    @Before
    public void startApp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        webView = activity.webView;
        // Tests call methods on this object the way page scripts would; it is read from the first
        // tab's WebView.
        bridge = (MainActivity) shadowOf(webView).getJavascriptInterface("webapp");
    }

    /**
     * client(), chrome() and js() read activity.webView on each call, so after a tab change they
     * follow the current view, not the webView field.
     */
    WebViewClient client() {
        return shadowOf(activity.webView).getWebViewClient();
    }

    WebChromeClient chrome() {
        return shadowOf(activity.webView).getWebChromeClient();
    }

    /** The script the current page ran last. */
    String js() {
        return shadowOf(activity.webView).getLastEvaluatedJavascript();
    }

    void idle() {
        // Runs the tasks posted to the main looper that fall due within the next 300 ms, such as
        // the task classes the bridge posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    Intent next() {
        // Each call takes the next recorded started intent off the queue, or returns null when
        // none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    void back() {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** Installs another app whose activity takes the filter. */
    void installApp(String pkg, IntentFilter filter) {
        // The fake app's activity is named pkg + ".Main", which DeviceTest expects when it starts
        // that app.
        ComponentName component = new ComponentName(pkg, pkg + ".Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(component, filter);
    }
}
