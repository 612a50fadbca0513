/*
 * Covers MainActivity's web-facing features: the file chooser for uploads, pull to refresh with
 * its spinner and the renew switch across pause and resume, bridge calls that change WebView
 * settings or run scripts, loading another page and going back to the built-in one, cache mode
 * that follows connectivity, and force dark that follows the night configuration unless night()
 * pins it. Touch, broadcast and configuration events are made by hand and delivered to the
 * activity, and the outcome is read from its webSettings, refreshLayout and the WebView's shadow.
 */
package mt.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Upload, pull to refresh, WebView control, network and dark mode. */
public class WebTest extends AppTestBase {

    @Test
    public void fileChooserStartsForResultAndKeepsCallback() {
        // The chooser's own createIntent result is what gets started, so the same intent object is
        // expected back.
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        ValueCallback<Uri[]> callback = value -> { };
        assertTrue(chrome().onShowFileChooser(webView, callback, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return pick; }
        }));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The picker starts for result with request code 3, and the callback is kept in
        // uploadCallback until that result arrives.
        assertEquals(3, started.requestCode);
        assertSame(pick, started.intent);
        assertSame(callback, activity.uploadCallback);
    }

    /**
     * Makes a drag down the refresh layout from y 10 to 600 in 20-pixel steps, all with the same
     * timestamp, far enough to trigger a refresh.
     */
    private void pull() throws Exception {
        long t = SystemClock.uptimeMillis();
        activity.refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 20; y <= 600; y += 20) {
            activity.refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        activity.refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
        // The spinner's move ends as a drawn frame would end it
        View spinner = activity.refreshLayout.getChildAt(1);
        // The method is looked up by reflection, since the spinner's type is not named here.
        spinner.getClass().getMethod("onAnimationEnd").invoke(spinner);
    }

    @Test
    public void pullReloadsAndProgressEndsTheSpinner() throws Exception {
        pull();
        // A completed pull starts refreshing and reloads the page once.
        assertTrue(activity.refreshLayout.isRefreshing());
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        // Progress below 100 keeps the spinner going; progress 100 ends it.
        chrome().onProgressChanged(webView, 50);
        assertTrue(activity.refreshLayout.isRefreshing());
        chrome().onProgressChanged(webView, 100);
        assertFalse(activity.refreshLayout.isRefreshing());
    }

    @Test
    public void renewOffStopsPullingThroughPauseAndResume() throws Exception {
        // Pausing turns pulling off and resuming turns it back on.
        controller.pause();
        assertFalse(activity.refreshLayout.isEnabled());
        controller.resume();
        assertTrue(activity.refreshLayout.isEnabled());
        // After renew(false), resuming no longer turns pulling on, and a pull reloads nothing.
        bridge.renew(false);
        idle();
        controller.pause().resume();
        assertFalse(activity.refreshLayout.isEnabled());
        pull();
        assertEquals(0, shadowOf(webView).getReloadInvocations());
    }

    @Test
    public void bridgeControlsTheWebView() {
        // image(true) blocks network images, video(false) lets media play without a user gesture,
        // and decide sets the user agent string.
        bridge.image(true);
        bridge.video(false);
        bridge.decide("TestAgent/1");
        assertTrue(activity.webSettings.getBlockNetworkImage());
        assertFalse(activity.webSettings.getMediaPlaybackRequiresUserGesture());
        assertEquals("TestAgent/1", activity.webSettings.getUserAgentString());
        // cache clears the WebView cache including disk files, and wicket runs its argument as a
        // javascript: script.
        bridge.cache();
        bridge.wicket("f(1)");
        idle();
        assertTrue(shadowOf(webView).didClearCacheIncludeDiskFiles());
        assertEquals("javascript:f(1)", js());
    }

    @Test
    public void webpageLoadsWithItsStartScriptAndWebmainRestores() {
        String builtIn = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        // webpage loads the URL and keeps its script, which then runs when that page starts.
        bridge.webpage("https://d.example/", "hello()");
        idle();
        assertEquals("https://d.example/", shadowOf(webView).getLastLoadedUrl());
        client().onPageStarted(webView, "https://d.example/", null);
        assertEquals("javascript:hello()", js());
        // Loading other data first makes the built-in page's reload by webmain visible in the last
        // load.
        webView.loadDataWithBaseURL(null, "other", "text/html", "utf-8", null);
        bridge.webmain();
        idle();
        assertEquals(builtIn, shadowOf(webView).getLastLoadDataWithBaseURL().data);
        assertEquals("file:///android_asset/webapp.html", shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl);
    }

    private void connect(boolean connected) {
        // Sets the active network's state and sends the connectivity broadcast that the activity
        // reacts to.
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    @Test
    public void connectivityChangeSetsCacheMode() {
        // Offline, the WebView uses its cache before the network; back online it returns to the
        // default mode.
        connect(false);
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, activity.webSettings.getCacheMode());
        connect(true);
        assertEquals(WebSettings.LOAD_DEFAULT, activity.webSettings.getCacheMode());
    }

    private void nightConfiguration(String qualifiers) {
        // New qualifiers change the resources' configuration, and configurationChange delivers it
        // to the activity.
        RuntimeEnvironment.setQualifiers(qualifiers);
        controller.configurationChange(new Configuration(activity.getResources().getConfiguration()));
    }

    @Test
    public void nightConfigurationForcesDarkUnlessNightFixedIt() {
        // Night turns force dark on and not-night turns it off.
        nightConfiguration("+night");
        assertEquals(WebSettings.FORCE_DARK_ON, activity.webSettings.getForceDark());
        nightConfiguration("+notnight");
        assertEquals(WebSettings.FORCE_DARK_OFF, activity.webSettings.getForceDark());
        // After night(true), force dark stays on even under a not-night configuration, and night()
        // reads the setting back.
        bridge.night(true);
        nightConfiguration("+notnight");
        assertEquals(WebSettings.FORCE_DARK_ON, activity.webSettings.getForceDark());
        assertTrue(bridge.night());
    }
}
