/*
 * Drives MainActivity's page handling under Robolectric and checks the built-in start page,
 * manifest metadata that turns on fullscreen and landscape, scripts run at page start and on load
 * errors, the HTTP login dialog, request blocking through shield, handling of non-web schemes,
 * incoming links, extra windows kept as tabs, the back key and fullscreen custom views. Each test
 * calls a client callback or a bridge method, then reads the outcome from Robolectric shadows (the
 * WebView's last load, the latest dialog, popup or toast) or from the activity's own fields. Order
 * matters in most tests: a bridge setting has to be made before the callback it changes, and
 * idle() sits between a step and any check that needs the main looper to have run.
 */
package mt.webapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.geats.b.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import unnamed.FullscreenContainer;

/** Start, page start and errors, login, blocking, other schemes, outside links, tabs, video. */
public class PageTest extends AppTestBase {

    @Test
    public void startLoadsBuiltInPageWithBridgeAndClients() {
        // The built-in page is loaded as data with an asset base URL rather than through loadUrl,
        // so the check reads getLastLoadDataWithBaseURL; the span text marks that the built-in
        // markup was the data loaded.
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains(">webapp</span>"));
        assertEquals("file:///android_asset/webapp.html", shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl);
        // The activity is itself the bridge object, so bridge calls in the other tests change the
        // same instance that the clients read.
        assertSame(activity, bridge);
        assertEquals("CustomWebViewClient", client().getClass().getSimpleName());
        assertEquals("CustomWebChromeClient", chrome().getClass().getSimpleName());
        assertTrue(activity.webSettings.getJavaScriptEnabled());
        assertEquals(1, activity.tabs.size());
        // Masking out FLAG_FULLSCREEN and comparing with 0 shows that a plain start keeps the
        // status bar.
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Test
    public void metaDataMakesFullscreenAndLandscape() {
        // The package's manifest metadata is edited in place, but the shared activity was created
        // before this edit, so a second MainActivity is built afterwards to read the new values
        // when it is created.
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        // The two metadata pairs are given as they stand; together they switch the newly built
        // activity to fullscreen and landscape.
        info.applicationInfo.metaData.putString("mtqp", "qpxs");
        info.applicationInfo.metaData.putString("mthp", "hpxs");
        MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue((other.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, other.getRequestedOrientation());
    }

    @Test
    public void pageStartRunsScriptAndErrorWritesPageOrRunsCallback() {
        // The script is registered before onPageStarted so the start hook has something to run,
        // which comes out as javascript:boot().
        bridge.script("boot()");
        client().onPageStarted(webView, "https://a.example/", null);
        assertEquals("javascript:boot()", js());
        // With no error callback set, a failed load writes a fallback page into the WebView
        // through document.write; the checks only look at its opening and at one fragment of its
        // text.
        client().onReceivedError(webView, -2, "down", "https://a.example/");
        assertTrue(js().startsWith("javascript:document.write(\"<meta"));
        assertTrue(js().contains("加载失败</span></div><script>"));
        // Once bridge.error has set a callback, the same error runs that script instead of writing
        // the fallback page.
        bridge.error("failed()");
        client().onReceivedError(webView, -2, "down", "https://a.example/");
        assertEquals("javascript:failed()", js());
    }

    @Test
    public void loginProceedsWithTypedAccountAndCancelStopsLoad() {
        // A one-element-per-value array lets the anonymous handler hand back what proceed
        // received, since locals captured by an inner class must stay effectively final.
        String[] proceeded = new String[2];
        HttpAuthHandler handler = new HttpAuthHandler() {
            @Override
            public void proceed(String username, String password) {
                proceeded[0] = username;
                proceeded[1] = password;
            }
        };
        client().onReceivedHttpAuthRequest(webView, handler, "a.example", "realm");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("登录验证", shadowOf(dialog).getTitle());
        // The dialog's custom view is a LinearLayout whose first two children are the account
        // field and the password field, in that order.
        LinearLayout fields = (LinearLayout) shadowOf(dialog).getView();
        // The keyboard check only holds after the main looper has run, so showing the soft input
        // happens after the dialog is already up.
        idle();
        assertTrue(shadowOf((InputMethodManager) activity.getSystemService(InputMethodManager.class)).isSoftInputVisible());
        ((EditText) fields.getChildAt(0)).setText("ann");
        ((EditText) fields.getChildAt(1)).setText("secret");
        // The positive button passes the typed texts to proceed, giving {"ann", "secret"}.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertArrayEquals(new String[]{"ann", "secret"}, proceeded);

        boolean[] stopped = {false};
        // This WebView records stopLoading, which shows that the negative button stops the view
        // that asked for the login, not the shared webView.
        WebView loading = new WebView(activity) {
            @Override
            public void stopLoading() {
                stopped[0] = true;
            }
        };
        client().onReceivedHttpAuthRequest(loading, handler, "a.example", "realm");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(stopped[0]);
    }

    /**
     * Builds the least a request needs: a non-main-frame GET whose URL is the only part that
     * varies, with null headers.
     */
    private WebResourceResponse intercept(String url) {
        return client().shouldInterceptRequest(webView, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        });
    }

    @Test
    public void shieldBlocksMatchingUrlOrHostWithEmptyResponse() {
        // Before any shield rule exists, a null response lets the request go through as usual.
        assertNull(intercept("https://ads.example/t.js"));
        // Rules are comma-separated and each one is either a host or a full URL; the second call
        // adds to the list, as ads.example is still blocked after b.example is added.
        bridge.shield("ads.example,https://a.example/x.js");
        bridge.shield("b.example");
        // a.example itself is not a rule, only the exact URL .../x.js, so a different path on that
        // host still loads.
        assertNull(intercept("https://a.example/y.js"));
        // A blocked request gets a response object whose data is null, so the page receives an
        // empty body instead of the resource.
        assertNull(intercept("https://ads.example/t.js").getData());
        assertNull(intercept("https://a.example/x.js").getData());
        assertNull(intercept("http://b.example/").getData());
    }

    @Test
    public void shieldReplacementServesAssetAndFailureStillBlocks() throws Exception {
        // The "url|asset" form serves the named asset in place of the blocked URL.
        bridge.shield("https://a.example/ad.png|images/android-logo-mask.png");
        WebResourceResponse response = intercept("https://a.example/ad.png");
        // The byte counts of the served stream and a freshly opened asset stream are compared to
        // confirm that the asset was served.
        assertEquals(activity.getAssets().open("images/android-logo-mask.png").available(), response.getData().available());
        // A replacement rule matches only its exact URL, so a sibling file on the same host is not
        // blocked.
        assertNull(intercept("https://a.example/other.png"));
        // When the replacement asset does not exist, the URL is still blocked with an empty
        // response rather than let through.
        bridge.shield("https://a.example/gone.png|missing.png");
        assertNull(intercept("https://a.example/gone.png").getData());
    }

    @Test
    public void otherSchemesStartOrStayByUnfoldAndDirect() {
        // http(s) and about: URLs stay in the WebView (false) and start no activity.
        assertFalse(client().shouldOverrideUrlLoading(webView, "https://a.example/"));
        assertFalse(client().shouldOverrideUrlLoading(webView, "about:blank"));
        assertNull(next());
        // With unfold(false), tel:123 is handed to an activity, while the market URL is taken over
        // (true) but starts nothing.
        bridge.unfold(false);
        assertTrue(client().shouldOverrideUrlLoading(webView, "tel:123"));
        assertEquals("tel:123", next().getDataString());
        assertTrue(client().shouldOverrideUrlLoading(webView, "market://details?id=x"));
        assertNull(next());
        bridge.unfold(true);
        bridge.direct(false);
        assertTrue(client().shouldOverrideUrlLoading(webView, "market://details?id=x"));
        assertEquals("market://details?id=x", next().getDataString());
        assertTrue(client().shouldOverrideUrlLoading(webView, "intent://x#Intent;scheme=nothing;end"));
        assertNull(next());
    }

    @Test
    public void directAsksInPopupWhoseOpenButtonStartsTheApp() {
        // A package that handles market VIEW intents is installed so the URL can be resolved, and
        // with direct left at its default the popup path is taken.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("market");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        installApp("com.example.market", filter);
        assertTrue(client().shouldOverrideUrlLoading(webView, "market://details?id=x"));
        // Nothing starts at first; the popup asks before any launch.
        assertNull(next());
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The savb button starts the market URL and dismisses the popup.
        popup.getContentView().findViewById(R.id.savb).performClick();
        assertEquals("market://details?id=x", next().getDataString());
        assertFalse(popup.isShowing());
        client().shouldOverrideUrlLoading(webView, "market://details?id=y");
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The sava button only dismisses; the final next() check shows it launched nothing.
        popup.getContentView().findViewById(R.id.sava).performClick();
        assertFalse(popup.isShowing());
        client().shouldOverrideUrlLoading(webView, "market://details?id=z");
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Moving the main looper on five seconds closes the third popup without any press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(popup.isShowing());
        assertNull(next());
    }

    @Test
    public void externalLinkAsksThenLoads() {
        // newIntent delivers the VIEW link to the running activity, as a later launch with a link
        // would.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://b.example/")));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("外部链接", shadowOf(dialog).getTitle());
        // Accepting the dialog loads the link in the WebView.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("https://b.example/", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void outurlCallbackOtherSchemeAndOtherAction() {
        // Once a callback name is set through outurl, incoming links go to it instead of to a
        // dialog.
        bridge.outurl("onLink");
        idle();
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://b.example/")));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The URL is passed as a string with its slashes escaped, and the call is wrapped in
        // try/catch so a missing function in the page does nothing.
        assertEquals("javascript:try{onLink(\"https:\\/\\/b.example\\/\");}catch(e){}", js());
        // A non-web scheme is not passed to the callback; it is kept and read back through
        // scheme().
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("myapp://open")));
        assertEquals("myapp://open", bridge.scheme());
        // An intent whose action is not VIEW leaves the last script unchanged, so it triggers
        // nothing.
        controller.newIntent(new Intent("go()"));
        assertEquals("javascript:try{onLink(\"https:\\/\\/b.example\\/\");}catch(e){}", js());
    }

    @Test
    public void launchLinkIsParsedOnFirstFinishWhilePageReadyAndByOuturl() {
        // The link comes with the launching intent itself, not through newIntent.
        MainActivity other = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://c.example/"))).setup().get();
        WebView view = other.webView;
        // While sendReqPending is false, a finished load shows no link dialog.
        shadowOf(view).getWebViewClient().onPageFinished(view, "https://c.example/");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        other.sendReqPending = true;
        // With sendReqPending set, the next finished load shows the external link dialog.
        shadowOf(view).getWebViewClient().onPageFinished(view, "https://c.example/");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("外部链接", shadowOf(dialog).getTitle());
        // A further finished load does not open a second dialog, so the link is handled only once.
        shadowOf(view).getWebViewClient().onPageFinished(view, "https://c.example/");
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        // Setting outurl afterwards still hands the pending launch link to the callback.
        other.outurl("onLink");
        idle();
        assertEquals("javascript:try{onLink(\"https:\\/\\/c.example\\/\");}catch(e){}", shadowOf(view).getLastEvaluatedJavascript());
    }

    /**
     * Plays the WebView's side of a new-window request: the transport rides in a message whose
     * handler records that it was sent, and after the chrome client accepts and the looper runs,
     * the transport holds the new WebView.
     */
    private WebView openWindow() {
        WebView.WebViewTransport transport = webView.new WebViewTransport();
        boolean[] sent = {false};
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                sent[0] = true;
            }
        };
        // The arguments ask for a non-dialog window opened by a user gesture.
        assertTrue(chrome().onCreateWindow(webView, false, true, Message.obtain(handler, 0, transport)));
        idle();
        assertTrue(sent[0]);
        return transport.getWebView();
    }

    @Test
    public void newWindowOpensTabAndClosingReturnsToLast() {
        WebView opened = openWindow();
        assertEquals(2, activity.tabs.size());
        // The new window becomes the activity's current webView and the first child of the webView
        // container, in place of the first page.
        assertSame(activity.webView, opened);
        assertNotSame(webView, opened);
        assertSame(opened, ((ViewGroup) activity.findViewById(R.id.webView)).getChildAt(0));
        // Closing the window drops its tab and makes the first page current again.
        chrome().onCloseWindow(opened);
        assertEquals(1, activity.tabs.size());
        assertSame(webView, activity.webView);
    }

    @Test
    public void backGoesBackThenClosesTabThenAsksThenFinishes() {
        // Back first goes back in history while the page can go back.
        shadowOf(webView).setCanGoBack(true);
        back();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        shadowOf(webView).setCanGoBack(false);
        openWindow();
        // With no history, back closes the extra tab and returns to the first page.
        back();
        assertEquals(1, activity.tabs.size());
        assertSame(webView, activity.webView);
        back();
        // At the last tab, the first back only shows a toast; the second one within the check
        // finishes the activity.
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void revertMakesBackCallThePage() {
        shadowOf(webView).setCanGoBack(true);
        // After revert sets a script, back runs it instead of goBack, even though the page could
        // go back.
        bridge.revert("onBack()");
        back();
        assertEquals("javascript:onBack()", js());
        assertEquals(0, shadowOf(webView).getGoBackInvocations());
    }

    @Test
    public void customViewCoversWindowAndBackRestores() {
        View video = new View(activity);
        boolean[] hidden = {false};
        chrome().onShowCustomView(video, () -> hidden[0] = true);
        assertEquals(View.GONE, webView.getVisibility());
        // The shown view is wrapped in a FullscreenContainer placed directly on the window's decor
        // view, and the page is hidden under it.
        View container = (View) video.getParent();
        assertTrue(container instanceof FullscreenContainer);
        assertSame(activity.getWindow().getDecorView(), container.getParent());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        View decor = activity.getWindow().getDecorView();
        // The system bars are shown again from outside, and the visibility listener sets
        // HIDE_NAVIGATION back at once.
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        decor.dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_VISIBLE);
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
        // Back leaves fullscreen: the page is visible again, the callback runs, the container is
        // detached and the fullscreen flag is cleared.
        back();
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertTrue(hidden[0]);
        assertNull(container.getParent());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Test
    public void secondCustomViewIsRefusedAndHideRestores() {
        boolean[] hidden = {false, false};
        chrome().onShowCustomView(new View(activity), () -> hidden[0] = true);
        // A second custom view while one is showing is refused by calling its own hide callback
        // right away, and the first one stays.
        chrome().onShowCustomView(new View(activity), () -> hidden[1] = true);
        assertFalse(hidden[0]);
        assertTrue(hidden[1]);
        // onHideCustomView ends the first view and calls its callback.
        chrome().onHideCustomView();
        assertTrue(hidden[0]);
        assertEquals(View.VISIBLE, webView.getVisibility());
    }
}
