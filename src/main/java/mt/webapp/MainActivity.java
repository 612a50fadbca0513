/*
 * Hosts a web app in one or more WebView tabs and exposes many @JavascriptInterface methods
 * through which the page drives native features: storage, files, shortcuts, notifications,
 * broadcasts, picture-in-picture, orientation, brightness, volume and dark mode. onCreate reads
 * three encoded raw resources and decodes each line by stripping a prefix, Base64-decoding,
 * shifting bytes and decrypting with the Cipher; the results become the start page, a startup
 * script and a blocking list. Page callbacks are kept as script strings in fields and evaluated in
 * the current webView when back is pressed, or when links, broadcasts, permission results or
 * picture-in-picture changes arrive. Bridge methods run off the UI thread, so view work is handed
 * to runOnUiThread tasks, and bar colors are resampled from a rendered bitmap 200 ms after theme
 * or window changes.
 */
package mt.webapp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Rational;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.geats.b.R;

import org.json.JSONObject;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import unnamed.FocusDelayTask;
import unnamed.Cipher;
import unnamed.OutUrlTask;
import unnamed.ColorTask;
import unnamed.CacheTask;
import unnamed.DebugTask;
import unnamed.WebmainTask;
import unnamed.RecordTask;
import unnamed.WebpageTask;
import unnamed.WicketTask;
import unnamed.EntireTask;
import unnamed.RenewTask;
import unnamed.LightTask;
import unnamed.ShineTask;
import unnamed.SaveFileTask;
import unnamed.ErrorToastTask;
import unnamed.ExternalLinkClickListener;
import unnamed.RefreshListener;
import unnamed.VisibilityChangeListener;
import unnamed.RestoreNavTask;
import unnamed.FullscreenContainer;
import unnamed.ConnectionReceiver;
import unnamed.BrowserActivity;

/**
 * Fields are shared between the bridge methods, the lifecycle callbacks and the helper objects
 * that are constructed with this activity.
 */
public class MainActivity extends Activity {

    /**
     * Result of text decoding operation
     */
    private static String decodedText;

    /**
     * Predefined layout parameters for the fullscreen video container
     */
    protected static final FrameLayout.LayoutParams fullscreenParams =
            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);

    /**
     * Tracks if fullscreen mode is active
     */
    private boolean fullscreen;

    /**
     * Raw data from external URI intent
     */
    private String intentData;

    /**
     * Main UI element containers
     */
    public RelativeLayout webArea;
    /**
     * Root view that applyBarColor renders and samples to pick the status and navigation bar
     * color.
     */
    private RelativeLayout rootLayout;
    /**
     * onCreate sets a loading message here only when the start page is loaded by URL rather than
     * as local HTML.
     */
    private TextView loadingText; // Displays loading status

    /**
     * Activity request codes
     */
    private int readRequest = 1;
    /**
     * Request codes route results in onActivityResult: 2 for the single-file upload callback, 3
     * for the multi-file chooser and 1 for a plain file read.
     */
    private int uploadRequest = 2;
    public int chooserRequest = 3;
    /**
     * Being final and initialized with a constant makes this a compile-time constant, which the
     * switch in onRequestPermissionsResult needs for its case label.
     */
    public final int permissionRequest = 4;

    /**
     * Number of leading characters skipped before Base64 decoding
     */
    private int decodeOffset = 16;

    /**
     * WebSettings and WebView management
     */
    public WebSettings webSettings;
    /**
     * This is always the WebView of the current tab: addWebView and closeSingleLabel reassign it,
     * and every callback script in this class is evaluated in it.
     */
    public WebView webView;
    /**
     * Prepended to the fallback page built in onCreate; the viewport settings turn off user zoom.
     */
    public String htmlHead = "<meta charset='utf-8'><meta name='viewport' content='width=device-width,initial-scale=1.0,user-scalable=no'><title>webapp</title>";     // HTML head content (meta, title)
    public String htmlBody = "onclick='bzydg()' id='bzyxs' ";     // HTML body attributes
    /**
     * Starts inside a style attribute: onCreate opens <div style='display:flex; and this string
     * finishes the rules, closes the attribute and the tag, and opens the span that holds the
     * label.
     */
    public String htmlStyle = "height:100%;width:100%;align-items:center;justify-content:center;'><span style='user-select:none;font-size:20px;color:#505050'>";    // CSS styles
    public String htmlScript = "<script>setTimeout(\\\"document.getElementById('bzyxs').style.display='flex'\\\",30);function bzydg(){setTimeout(\\\"location.reload()\\\",30);}</script>";   // JS script for WebView
    /**
     * Used as the base for loadDataWithBaseURL, so relative references in injected markup resolve
     * against the app's asset folder.
     */
    public String baseUrl = "file:///android_asset/webapp.html"; // Base URL for WebView content
    /**
     * Markup most recently passed to loadLocalHtml.
     */
    public String htmlContent;

    /**
     * Receiver registered from web content
     */
    private ConnectionReceiver receiver;

    /**
     * Decrypts the raw resource contents
     */
    private Cipher cipher;

    /**
     * Pull-to-refresh container
     */
    public SwipeRefreshLayout refreshLayout;

    /**
     * Event callback functions from web content
     */
    public String taskCallback;  // Callback for received broadcasts
    public String taskExtra;     // Extra value for received broadcasts
    public String errorCallback; // Error callback
    /**
     * Each callback is checked with TextUtils.isEmpty before use. ranceCallback receives 0, 1 or 2
     * from onRequestPermissionsResult, pipCallback receives true or false, and exlinkCallback
     * receives the quoted URL.
     */
    private String ranceCallback; // Permission result callback
    /**
     * When set, backCallback replaces all default back handling except leaving fullscreen video.
     */
    private String backCallback;  // Back button callback
    public String lastCallback;  // Persistent data callback
    private String exlinkCallback; // External link callback
    private String pipCallback;   // Picture-in-Picture state callback

    /**
     * WebView content filtering
     */
    public String scriptContent;   // Script received from web
    /**
     * Rules are separated by newlines or commas and matched by isBlocked; the list is filled from
     * the mtszc resource and extended by shield().
     */
    private String shieldList;      // Content blocking list
    public String adReplacement;   // Last part of the most recently parsed blocking rule

    /**
     * Notification component
     */
    private String channelId = "webapp";
    /**
     * Rebuilt on every sendNotification call.
     */
    private Notification.Builder notificationBuilder;

    /**
     * SharedPreferences storage
     */
    private String saveAn = "webspa";
    /**
     * saveAn names the persistent preference file. saveAl names one that onCreate clears on every
     * launch, so values stored there last only until the next start.
     */
    private String saveAl = "webspb";

    /**
     * Application metadata
     */
    private String appName = channelId; // Application Name
    /**
     * Raw manifest meta-data values. fullscreenMeta and landscapeMeta are compared as strings in
     * onCreate; userAgentMeta is only stored here.
     */
    private Object fullscreenMeta;
    private Object landscapeMeta;
    public Object userAgentMeta;

    /**
     * Flags and configuration states
     */
    public boolean unity = true;
    /**
     * Cleared by night(true) so that onConfigurationChanged stops replacing the forced dark
     * setting with the system's.
     */
    private boolean followSystemDark = true;
    public boolean openExternalApps = true;
    public boolean confirmExternalApps = true;
    public boolean hidden = true;
    /**
     * Last dark state applied by forceDarkOn or forceDarkOff; night() reports it to the page.
     */
    private boolean darkMode = false;
    private boolean starter = true;    // Whether the loading text is shown
    public boolean sendReqPending = true;
    /**
     * Cleared by gopip before entering picture-in-picture, so onPause leaves the WebView running.
     * onResume sets it again once the window has left that mode.
     */
    private boolean isInit = true;
    /**
     * True while no external-link callback is set. parseSendReq then asks with a dialog instead of
     * handing the URL to the page.
     */
    private boolean askExternalLink = true;
    public boolean girth = true;
    public boolean shade = true;
    public boolean entire = true;
    public boolean rebound = true;
    /**
     * Mirrors the picture-in-picture state. onResume treats false as the signal that the window
     * has just left that mode.
     */
    private boolean blend = true;
    public boolean pursue = true;
    public boolean fling = true;

    /**
     * Time of the last back press
     */
    private long lastBackPress;

    /**
     * ShortCuts
     * Android 8.0 and above
     */
    private ShortcutManager shortcutManager;
    /**
     * Icon state of the most recent setcut call.
     */
    private Bitmap shortcutBitmap;
    private Icon shortcutIcon;
    private String shortcutIconData;


    /**
     * File chooser callbacks
     */
    private ValueCallback<Uri> uploadMsg;
    /**
     * Each file-chooser callback is invoked once and then set to null in onActivityResult, which
     * marks that chooser as finished.
     */
    public ValueCallback<Uri[]> uploadCallback;

    /**
     * Handles hardware back button press events
     *
     * @param keycode Key code identifier
     * @param event   Key event details
     * @return true if the event was handled, false otherwise
     */
    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        // Back is always consumed in this branch; other keys go to the default handling.
        if ((keycode == KeyEvent.KEYCODE_BACK)) {
            // Handle fullscreen video exit first
            if (videoView != null) {
                // An open fullscreen video takes priority over page history, tabs and any page
                // callback.
                hideCustomView();
            } else if (TextUtils.isEmpty(backCallback)) {
                // Default back behavior when no custom callback is set
                if (webView.canGoBack()) {
                    // Return to previous page in WebView history
                    webView.goBack();
                } else if (tabs.size() > 1) {
                    // Close tab if multiple tabs exist
                    closeSingleLabel(currentTab);
                } else if (System.currentTimeMillis() - lastBackPress > 2000) {
                    // Require double-press to exit app
                    Toast.makeText(getApplication(), "再按一次退出", Toast.LENGTH_SHORT).show();
                    // Example: a first press at time t shows the toast and stores t. A second
                    // press before t + 2000 ms reaches finish(); a later press shows the toast
                    // again.
                    lastBackPress = System.currentTimeMillis();
                } else {
                    // Exit application
                    finish();
                }
            } else {
                // Execute custom JavaScript callback
                webView.evaluateJavascript("javascript:" + backCallback, null);
            }
            return true;
        }

        return super.onKeyDown(keycode, event);
    }

    /**
     * Completely terminates the application process
     */
    @Override
    protected void onDestroy() {
        // Ending the process resets every static field, such as decodedText and connected, for the
        // next launch.
        super.onDestroy();
        // Force-exit the Java virtual machine
        System.exit(0);
    }

    /**
     * Reads all bytes from the specified URI into a byte array
     *
     * @param uri The content URI pointing to the file to read
     * @return Byte array containing all data from the input stream
     * @throws IOException If reading from the stream fails
     */
    public byte[] readBytes(Uri uri) throws IOException {
        // Each read fills at most 1024 bytes, so a 2500-byte file needs at least three reads
        // before read returns -1. Try-with-resources closes the stream, and read failures reach
        // the caller as IOException.
        try (InputStream inputStream = getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];

            int bytesRead;

            // Read data in chunks until end of stream is reached
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                byteBuffer.write(buffer, 0, bytesRead);
            }

            return byteBuffer.toByteArray();
        }
    }

    /**
     * Hides system navigation bar for fullscreen video experience
     */
    private void hideNavigationBar() {
        // IMMERSIVE_STICKY lets a swipe reveal the bars only temporarily. The listener receives
        // the same flags along with the decor view.
        View decor = getWindow().getDecorView();

        // Hides the status bar and the navigation bar
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        // Apply the UI flags
        decor.setSystemUiVisibility(uiOptions);

        // Listener for visibility changes
        decor.setOnSystemUiVisibilityChangeListener(new VisibilityChangeListener(this, decor, uiOptions));
    }

    /**
     * Restores the system navigation bar visibility
     */
    private void showNavigationBar() {
        //Hides the status bar in restore mode
        View decor = getWindow().getDecorView();

        // Only SYSTEM_UI_FLAG_FULLSCREEN is kept, which brings the navigation bar back while the
        // status bar stays hidden.
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        decor.setSystemUiVisibility(uiOptions);

        // Dropping the listener stops it reacting to later visibility changes once the video is
        // gone.
        decor.setOnSystemUiVisibilityChangeListener(null);
    }

    /**
     * Restores window flags after video fullscreen mode ends
     */
    private void restoreFullscreen() {
        // fullscreen holds the state captured by syncFullscreen. true re-applies the window flag
        // that setStatusBarVisibility(true) cleared; false leaves it cleared and resamples the bar
        // colors, which become visible again.
        if (fullscreen == true) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(
                    WindowManager.LayoutParams
                            .FLAG_FULLSCREEN);
            scheduleBarColor();
        }
    }


    /**
     * Fullscreen video management fields
     */
    private View videoView;                      // Current video view
    private FrameLayout videoContainer;          // Fullscreen video container
    private WebChromeClient.CustomViewCallback videoCallback; // Callback when video exits

    /**
     * Displays video in fullscreen mode
     *
     * @param view The video view to display
     * @param callback Callback notified when the custom view is hidden
     */
    public final void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {

        // Only one fullscreen view is allowed at a time. A second request is dismissed at once
        // through its own callback, and the current view stays.
        if (videoView != null) {
            // Video already being played in fullscreen
            callback.onCustomViewHidden();
            return;
        }
        // The decor view is a FrameLayout, so a container added to it is drawn over the whole
        // window, including the WebView area.
        FrameLayout decor = (FrameLayout) this.getWindow()
                .getDecorView();

        // Create fullscreen container
        videoContainer = new FullscreenContainer(this);
        videoContainer.addView(view, fullscreenParams);
        decor.addView(videoContainer, fullscreenParams);

        // A non-null videoView marks fullscreen video as active; onKeyDown and hideCustomView test
        // it.
        videoView = view;

        // Set fullscreen flags
        setStatusBarVisibility(false);
        videoCallback = callback;

        // Hide WebView and navigation bar
        webView.setVisibility(View.GONE);
        // The WebView is hidden so that it neither shows nor takes input behind the video.
        hideNavigationBar();
    }

    /**
     * Hides the custom video view and restores WebView
     */
    public final void hideCustomView() {
        // The WebView is made visible before the null check, so a call without an active video
        // still restores it.
        webView.setVisibility(View.VISIBLE);
        if (videoView == null) {
            return;
        }

        // Restore system UI
        setStatusBarVisibility(true);
        FrameLayout decor = (FrameLayout) this.getWindow()
                .getDecorView();
        // The container is removed and the fields are cleared before the callback is notified. A
        // showCustomView made from inside that callback therefore finds videoView null and is
        // accepted.
        decor.removeView(videoContainer);
        videoContainer = null;
        videoView = null;
        videoCallback.onCustomViewHidden();

        // Remove fullscreen flags and show navigation bar
        restoreFullscreen();
        showNavigationBar();
    }

    /**
     * Controls status bar visibility
     *
     * @param visible Whether to show the status bar
     */
    private void setStatusBarVisibility(boolean visible) {
        // The mask limits the change to FLAG_FULLSCREEN. visible passes 0 to clear it, hidden
        // passes the flag itself to set it, and other window flags are untouched.
        int flag = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Activity lifecycle method - called when App goes to background
     */
    @Override
    protected void onPause() {
        super.onPause();
        // While the page has put the app into picture-in-picture (isInit false), the WebView is
        // not paused, so playback continues in the small window.
        if (isInit == true) {
            webView.onPause();
        }
        // Clear intent data
        intentData = null;
        // 若不处于刷新状态，则禁用刷新布局
        if (rebound && refreshLayout.isRefreshing() == false) {
            // Pull-to-refresh is turned off while paused unless a refresh is running; onResume
            // turns it back on under the same test.
            refreshLayout.setEnabled(false);
        }
    }

    /**
     * Activity lifecycle method - called when app returns to foreground
     */
    @Override
    protected void onResume() {
        super.onResume();

        // isInit is still false on the first resume after picture-in-picture, so the WebView is
        // not resumed here; the block below sets it back for later lifecycle calls.
        if (isInit == true) {
            webView.onResume();
        }

        // Resume WebView handling after leaving picture-in-picture
        if (blend == false) {
            // blend false means onPictureInPictureModeChanged reported leaving picture-in-picture.
            // Both flags are reset so the next pause and resume handle the WebView normally.
            blend = true;

            isInit = true;
        }
        // 若不处于刷新状态，则启用刷新布局
        if (rebound && refreshLayout.isRefreshing() == false) {
            refreshLayout.setEnabled(true);
        }
    }

    /**
     * Handles results from file selection and other intents
     *
     * @param requestCode The request code passed to startActivityForResult()
     * @param resultCode The result code returned by the child activity
     * @param intent An intent, which can return result data to the caller
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // File upload
        if (requestCode == uploadRequest) {

            // Single-file result for the legacy upload path. A cancelled or empty result is
            // delivered as null, and the callback is cleared so it fires only once.
            if (uploadMsg == null) {
                return;
            }

            Uri result = intent == null || resultCode != RESULT_OK ? null
                    : intent.getData();
            uploadMsg.onReceiveValue(result);
            uploadMsg = null;

            // Multi-file select
        } else if (requestCode == chooserRequest) {
            if (uploadCallback == null) {
                return;
            }
            // parseResult turns the result code and intent into a Uri array, or null on cancel.
            // WebView expects exactly one onReceiveValue per chooser, after which the field is
            // cleared.
            uploadCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(
                    resultCode, intent));
            uploadCallback = null;

        }
        //Select file
        if (resultCode == RESULT_OK) {
            // Read requests are handled only on RESULT_OK. Any failure here, including a null
            // intent, shows an error toast.
            if (requestCode == readRequest) {
                try {
                    Uri get = intent.getData();
                    readBytes(get);

                } catch (Exception e) {
                    Toast.makeText(getApplication(), "读取错误",
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Storage for multiple WebView instances (tabs)
     */
    public List<BrowserActivity> tabs;          // List of WebView containers
    private FrameLayout webContainer;           // Root container for all WebViews
    private int currentTab;                    // Index of the currently active tab
    // Variables to store encoded file contents
    private String firstContent;

    /**
     * Startup order matters: initView must run before the resource reads because it creates the
     * cipher, and tabs and webContainer must be assigned before addWebView, which uses both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Clear secondary preferences
        clearPrefEntry(true, null, saveAl);

        // Manifest meta-data is read once; if the lookup fails, the three meta fields stay null.
        PackageManager pm = getPackageManager();
        ApplicationInfo appInfo;
        try {
            appInfo = pm.getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                fullscreenMeta = appInfo.metaData.get("mtqp");
                landscapeMeta = appInfo.metaData.get("mthp");
                userAgentMeta = appInfo.metaData.get("mtua");
            }
        } catch (Exception e) {
        }

        // Matching values request a fullscreen window and landscape orientation from the start.
        // The page can change orientation later through screen() and erect().
        if (fullscreenMeta.toString().equals("qpxs")) {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        if (landscapeMeta.toString().equals("hpxs")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // initView below needs this layout inflated to find the refresh container.
        setContentView(R.layout.main);
        rootLayout = findViewById(R.id.activity);
        initView();

        // Load encoded file contents first decode
        try {
            // A line whose decoding throws is skipped, and each success overwrites firstContent.
            // With several lines, the last one that decodes is kept; a resource that cannot be
            // opened leaves the field null.
            InputStream inputStream = getResources().openRawResource(R.raw.mtsza);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            String receiveString = "";

            // Read file line by line
            while ((receiveString = bufferedReader.readLine()) != null) {
                try {
                    // First decode Base64
                    // Then decode custom algorithm
                    // Finally decrypt DES
                    firstContent = cipher.decrypt(decode(decode(receiveString.toString(), decodeOffset)));
                } catch (Exception e) {
                }
            }
            bufferedReader.close();
        } catch (Exception e) {
        }

        // Load encoded file contents
        try {
            // Same scheme as above. The result becomes scriptContent, which script() can replace
            // later.
            InputStream inputStream = getResources().openRawResource(R.raw.mtszb);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            String receiveString = "";

            // Read file line by line
            while ((receiveString = bufferedReader.readLine()) != null) {
                try {
                    // First decode Base64
                    // Then decode custom algorithm
                    // Finally decrypt DES
                    scriptContent = cipher.decrypt(decode(decode(receiveString.toString(), decodeOffset)));
                } catch (Exception e) {
                }
            }
            bufferedReader.close();
        } catch (Exception e) {
        }
        try {
            // Same scheme again for the blocking list; shield() appends to whatever this produces.
            InputStream inputStream = getResources().openRawResource(R.raw.mtszc);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            String receiveString = "";

            // Read file line by line
            while ((receiveString = bufferedReader.readLine()) != null) {
                try {
                    // First decode Base64
                    // Then decode custom algorithm
                    // Finally decrypt DES
                    shieldList = cipher.decrypt(decode(decode(receiveString.toString(), decodeOffset)));
                } catch (Exception e) {
                }
            }
            bufferedReader.close();
        } catch (Exception e) {
        }
        // Get application information
        try {
            // Get App Name
            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // The label replaces the default appName, which stays equal to channelId if the lookup
            // fails.
            appName = applicationInfo.loadLabel(getPackageManager()).toString();
        } catch (Exception e) {
        }

        // tabs and webContainer must exist before addWebView, which inserts into the list and the
        // container.
        tabs = new ArrayList<>();
        webContainer = findViewById(R.id.webView);
        webArea = findViewById(R.id.webar);
        loadingText = findViewById(R.id.bzyqd); // Loading indicator text

        // Create browser tab instance immediately
        addWebView(0);

        // loading - Get the first logical html file
        if (firstContent != null) {
            if (firstContent.startsWith("http://") || firstContent.startsWith("https://")) {
                if (firstContent.contains("\n") || firstContent.contains("\r" + "\n")) {
                    loadLocalHtml(firstContent);
                } else {
                    // Single URL, load directly
                    webView.loadUrl(firstContent);
                }
            } else {
                loadLocalHtml(firstContent);
            }
        } else {
            // Fallback when the first resource yields nothing: a centered placeholder label.
            loadLocalHtml(htmlHead + "<div style='display:flex;" + htmlStyle + "webapp</span></div>");
        }

        // starter is still true only on the URL path, because loadLocalHtml clears it. The loading
        // text therefore appears only while a remote start page loads.
        if (starter) {
            loadingText.setText("正在加载");
        }
    }

    /**
     * Set up local HTML
     *
     * @param html HTML string
     */
    private void loadLocalHtml(String html) {
        // Clearing sendReqPending and starter records that the page came from local markup;
        // onCreate relies on starter to skip the loading text.
        sendReqPending = false;
        starter = false;

        htmlContent = html;
        // Loading through the asset base URL lets relative paths in the markup resolve against the
        // app's assets.
        webView.loadDataWithBaseURL(
                baseUrl,
                html,
                "text/html",
                "utf-8",
                null
        );
    }

    /**
     * Create a new tab containing a fresh WebView instance
     */
    public final void addWebView(int index) {
        // Only the new tab's WebView stays attached: the container is emptied first, and the other
        // tabs keep their views in the list. Inserting at index shifts later tabs right; with two
        // tabs, addWebView(0) makes the new one index 0 and the old ones 1 and 2.
        BrowserActivity tab = new BrowserActivity(MainActivity.this, this);
        webView = tab.getWebView();

        webContainer.removeAllViews();
        webContainer.addView(webView);

        tabs.add(index, tab);
        // currentTab must be set before pauseLabel, which resumes only that index.
        currentTab = index;

        // Control tab switching
        pauseLabel();
    }

    /**
     * Close the tab at the given index
     *
     * @param index The index of the tab to close
     */
    public void closeSingleLabel(int index) {
        // An index at or past the end is ignored. After removal the last tab becomes current, not
        // a neighbour: closing index 1 of three leaves two tabs and selects index 1, which was
        // index 2 before.
        if (index < tabs.size()) {
            // Remove current tab UI
            webContainer.removeView(tabs.get(index).getWebView());
            // If this was the only tab, a fresh tab is created below, so webView always belongs to
            // some tab.
            tabs.remove(index);

            // Activate previous tab if available
            if (tabs.size() > 0) {
                WebView webView = tabs.get(tabs.size() - 1).getWebView();
                webContainer.addView(webView);
                this.webView = webView;
                currentTab = tabs.size() - 1;
            } else {
                // Create default tab if no tabs remain
                addWebView(0);
            }
            // Control tab switching
            pauseLabel();
        }
    }

    /**
     * Pause inactive WebViews to save resources
     * Iterates through tabs to ensure only the current tab remains active
     */
    public void pauseLabel() {
        // Pause all tabs except the current one
        for (int i = 0; i < tabs.size(); i++) {
            // Example: with three tabs and currentTab 1, tab 1 is resumed and tabs 0 and 2 are
            // paused.
            if (i == currentTab) {
                tabs.get(i).getWebView().onResume();
            } else {
                tabs.get(i).getWebView().onPause();
            }
        }
    }

    /**
     * Decodes Base64 content after skipping a prefix
     *
     * @param url Encoded content string
     * @param offset Number of characters to skip before decoding
     *
     * @return Decoded string, or the last decoded value if decoding fails
     */
    public static String decode(String url, int offset) {
        // On any failure, such as a string shorter than offset or text that does not decode,
        // decodedText is left as it was. The call then returns the previous success, or null
        // before any. Example: sixteen filler characters followed by aGk= give hi.
        String decoded;
        try {
            // Skip initial characters without decoding
            String skipped = url.substring(offset, url.length());
            decoded = new String(Base64.decode(skipped.getBytes("UTF-8"), Base64.NO_WRAP));
            decodedText = decoded;
        } catch (Exception e) {
        }
        return decodedText;
    }

    /**
     * Synchronizes the fullscreen state flag with actual window flags
     */
    public final void syncFullscreen() {
        // Masking with FLAG_FULLSCREEN keeps other window flags from affecting the result;
        // restoreFullscreen later uses this snapshot.
        if ((getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
            fullscreen = true;
        } else {
            fullscreen = false;
        }
    }

    /**
     * bestow() checks these and rights() requests them together; bestow() returns true only when
     * both are granted.
     */
    private static final String[] storagePermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    // Shifts every byte down by two
    public static String decode(String url) {
        // Example: c (byte 99) becomes a (97). Each byte wraps within the byte range, and the
        // bytes are converted with the platform default charset in both directions.
        byte[] arrayOfByte = url.getBytes();
        for (int i = 0; i < arrayOfByte.length; ++i) {
            arrayOfByte[i] = (byte) (arrayOfByte[i] - 2);
        }
        return new String(arrayOfByte);
    }

    /**
     * 焦点
     */
    public final void focusField(EditText editText) {
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, such as the UI thread; FocusDelayTask runs 200 ms later.
        new Handler().postDelayed(new FocusDelayTask(this, editText), 200); // 200ms延迟
    }


    /**
     * 匹配拦截规则（以逗号或换行分隔）
     * 每条规则取第一个“|”之前的地址与 url 比较，最后一个“|”之后的部分存入 adReplacement
     */
    public final boolean isBlocked(String url) {
        // An empty or absent list blocks nothing.
        if (TextUtils.isEmpty(shieldList)) {
            return false;
        }
        // The regex splits on a newline or a comma, so a|x,b gives the rules a|x and b.
        String[] rules = shieldList.split("\n|,");
        boolean shouldBlock = false;
        for (int i = 0; i < rules.length; i++) {
            String blockRule = rules[i];
            // adReplacement is reset for each rule and the loop does not stop at a match. On
            // return it therefore holds the value parsed from the final rule in the list.
            adReplacement = null;
            try {
                // The address is the text before the first bar and the replacement is the text
                // after the last; for a|x|y that is a and y. A rule with no bar throws here, so it
                // is compared whole and leaves adReplacement null.
                blockRule = rules[i].substring(0, rules[i].indexOf("|"));
                adReplacement = rules[i].substring(rules[i].lastIndexOf("|") + 1);
            } catch (Exception e) {
            }
            // Plain string equality: a rule matches only a URL that is identical character for
            // character.
            if (blockRule.equals(url)) {
                shouldBlock = true;
            }
        }
        return shouldBlock;
    }

    /**
     * 处理Blob资源的读取和传递
     * 流程：
     * 1.创建HTTP请求获取Blob资源
     * 2.将Blob转换为Base64字符串
     * 3.回调到Web页面处理存储
     */
    public final void blob(String blobUrl) {
        // 构建Blob资源请求脚本
        String blobScript = "" +
                "" +
                "!function() {" +
                // 创建XMLHttpRequest获取Blob数据
                "var request = new XMLHttpRequest();" +
                "request.open('GET','" + blobUrl + "',true);" +
                // 设置响应类型为Blob
                "request.responseType = 'blob';" +
                // 请求完成后处理Blob数据
                " request.onload = function () {" +
                "   if (this.status === 200) {" +
                "    var mtblob = this.response;" +
                // 将Blob转换为Base64字符串
                "    var reader = new FileReader();" +
                "    reader.readAsDataURL(mtblob);" +
                "    reader.onload = function() {" +
                "    var mtdata = reader.result;" +
                // 回调到Android接口处理Base64数据
                "    window.webapp.storage(mtdata);" +
                "   }" +
                "  }" +
                " };" +
                // 发送请求
                "request.send();}();" +
                "";
        // 在WebView中执行资源请求脚本
        webView.evaluateJavascript("javascript:" + blobScript, null);
    }

    /**
     * 【返回字符】开启页面代码
     */
    @JavascriptInterface
    public void script(String setScript) {
        // Replaces the script decoded from the mtszb resource.
        scriptContent = setScript;
    }

    /**
     * 【写入字符，Base64图标，动作，下标，重复】创建快捷方式
     */
    @JavascriptInterface
    public void setcut(String pName, String icon, String action,
                       int index, boolean repeat) {
        // 检查Android版本是否支持快捷方式功能（Android 8.0+）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Guarded by the version check because initView sets shortcutManager only on Android
            // 8.0 and later.
            if (shortcutManager.isRequestPinShortcutSupported()) {
                // 设置快捷方式的Intent
                Intent intent = new Intent(Intent.ACTION_MAIN, null, this,
                        MainActivity.class);
                // The shortcut relaunches this activity with the page's action and the install
                // mark. parseSendReq evaluates the action as script only if the mark matches
                // ownMark().
                intent.setAction(action);
                intent.putExtra("mark", ownMark());

                // 获取图标Base64编码
                try {
                    // For a data URL such as data:image/png;base64,XXXX only the part after the
                    // comma is kept; a string without a comma throws here and is used whole.
                    shortcutIconData = icon.split(",")[1];
                } catch (Exception e) {
                    shortcutIconData = icon;
                }
                // 构建快捷方式对象
                if (isBase64(shortcutIconData)) {
                    // 将Base64编码的图标转换为Bitmap
                    try {
                        byte[] imgByte = Base64.decode(shortcutIconData.getBytes("UTF-8"), Base64.NO_WRAP);
                        for (int a = 0; a < imgByte.length; ++a) {
                            if (imgByte[a] < 0) {
                                imgByte[a] = (byte) (imgByte[a] + 256);
                            }
                        }
                        shortcutBitmap = BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length);
                        shortcutIcon = Icon.createWithBitmap(shortcutBitmap);
                    } catch (Exception e) {
                    }
                } else {
                    // Input that is not strict Base64 falls back to the app icon.
                    shortcutIcon = Icon.createWithResource(this, R.mipmap.icon);
                }

                // The index doubles as the shortcut id, so setcut and endcut called with the same
                // index refer to the same shortcut.
                String paText = String.valueOf(index);
                ShortcutInfo shortcut = new ShortcutInfo.Builder(this, paText)
                        .setShortLabel(pName)
                        .setIcon(shortcutIcon)
                        .setIntent(intent)
                        .build();
                // 请求系统添加快捷方式
                if (repeat) {
                    // repeat true publishes a dynamic shortcut. false asks the launcher to pin
                    // one, which the user must confirm.
                    shortcutManager.addDynamicShortcuts(Collections.singletonList(shortcut));
                } else {
                    shortcutManager.requestPinShortcut(shortcut, null);
                }
            }
        }
    }

    /**
     * 【下标】Delete shortcuts
     */
    @JavascriptInterface
    public void endcut(int index) {
        // 检查Android版本是否支持快捷方式管理API（Android 8.0+）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 检查设备是否支持固定快捷方式功能
            if (shortcutManager.isRequestPinShortcutSupported()) {
                // Removes only the dynamic shortcut whose id is the decimal string of index.
                List<String> shutl = new ArrayList<>();
                String paText = String.valueOf(index);
                shutl.add(paText);
                shortcutManager.removeDynamicShortcuts(shutl);
            }
        }
    }

    /**
     * 【】Get ShortCut
     */
    @JavascriptInterface
    public boolean getcut() {
        // 检查Android版本是否支持快捷方式功能（Android 8.0+）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // false below Android 8.0 or when the launcher cannot pin shortcuts.
            if (shortcutManager.isRequestPinShortcutSupported()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 【赋值字符】本地存储回调
     */
    @JavascriptInterface
    public void lasting(String value) {
        lastCallback = value;
    }

    /**
     * 【】获取包名签名
     */
    @JavascriptInterface
    public String getsign() {
        return PackageSign();
    }

    /**
     * 【宽度高度，赋值字符】小窗播放
     */
    @JavascriptInterface
    public void gopip(int wide, int high, String value) {
        // isInit is cleared before entering so the following onPause keeps the WebView running.
        // pipCallback is stored only if entering succeeds, because an exception skips the rest.
        // Example: 16 and 9 request a 16:9 window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                isInit = false;
                PictureInPictureParams.Builder params = new PictureInPictureParams.Builder();
                params.setAspectRatio(new Rational(wide, high));
                enterPictureInPictureMode(params.build());
                pipCallback = value;
            } catch (Exception e) {
            }
        }
    }

    /**
     * 【】Set the permission of PIP（Picture in Picture）
     */
    @JavascriptInterface
    public void piply() {
        // 检查Android版本是否支持画中画功能（Android 8.0+）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 尝试跳转到画中画设置页面
            try {
                // 创建设置页面的URI
                Uri packageUri = Uri.parse("package:" + getPackageName());
                Intent intent = new Intent(Settings.ACTION_PICTURE_IN_PICTURE_SETTINGS,
                        packageUri);
                startActivity(intent);
            } catch (Exception e) {

            }
        }
    }

    /**
     * 【】PIP（Picture in Picture）permissions
     */
    @JavascriptInterface
    public boolean ifpip() {
        // 检查Android版本是否支持画中画功能（Android 8.0+）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Checks the picture-in-picture app-op for this uid; any mode other than MODE_ALLOWED
            // reports false.
            AppOpsManager aom = (AppOpsManager) getSystemService(APP_OPS_SERVICE);
            if (aom.checkOpNoThrow(AppOpsManager.OPSTR_PICTURE_IN_PICTURE,
                    getApplicationInfo().uid, getPackageName()) != AppOpsManager.MODE_ALLOWED) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * 【】PIP（Picture in Picture)
     */
    @JavascriptInterface
    public boolean ispip() {
        // 检查Android版本是否支持画中画功能（Android 8.0+）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE);
        } else {
            return false;
        }
    }

    /**
     * 【】安装权限
     */
    @JavascriptInterface
    public void apply() {
        // Android 8.0+ 才有安装未知应用设置
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 尝试跳转到安装未知应用设置页面
            try {
                // 创建设置页面的URI
                Uri packageUri = Uri.parse("package:" + getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                        packageUri);
                startActivity(intent);
            } catch (Exception e) {

            }
        }
    }

    /**
     * 【】Install permission
     */
    @JavascriptInterface
    public boolean isapp() {
        // Android 8.0+ 才需要检查安装未知应用权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Below Android 8.0 there is no per-app install permission to check, so this reports
            // true.
            return getPackageManager().canRequestPackageInstalls();
        } else {
            return true;
        }
    }

    /**
     * 【】Desktop
     */
    @JavascriptInterface
    public void desktop() {
        // Starts the home screen, which sends the app to the background without finishing it.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * 【真假】Image loading
     */
    @JavascriptInterface
    public void image(boolean bl) {
        // true blocks network images and false loads them.
        webSettings.setBlockNetworkImage(bl);
    }

    /**
     * 【开或关】Sets the hidden flag
     */
    @JavascriptInterface
    public void hidden(boolean bl) {
        hidden = bl;
    }

    /**
     * 【开或关】Sets the forbid flag
     */
    @JavascriptInterface
    public void forbid(boolean bl) {
        entire = bl;
    }

    /**
     * 【赋值字符】外部链接回调
     */
    @JavascriptInterface
    public void outurl(String value) {
        // An empty value switches external links back to the confirmation dialog; any other value
        // makes parseSendReq pass links to that callback.
        exlinkCallback = value;
        if (TextUtils.isEmpty(exlinkCallback) == true) {
            askExternalLink = true;
        } else {
            askExternalLink = false;
        }
        runOnUiThread(new OutUrlTask(this));
    }

    /**
     * 【写入字符】Open specific program
     */
    @JavascriptInterface
    public void intent(String content) {
        try {
            // content is used as an intent action; if no activity handles it, the exception is
            // ignored.
            startActivity(new Intent(content));
        } catch (Exception e) {
        }
    }

    /**
     * 【写入字符，赋值字符，赋值字符】Open BroadCast
     */
    @JavascriptInterface
    public void blare(String string, String str1, String str2) {
        // Sends an implicit broadcast with a single string extra, where str1 is the extra's key
        // and str2 its value.
        Intent intent = new Intent();
        intent.setAction(string);
        intent.putExtra(str1, str2);
        sendBroadcast(intent);
    }

    /**
     * 【写入字符，赋值字符，赋值字符】Receive BroadCast
     */
    @JavascriptInterface
    public void fetch(String string, String str1, String str2) {
        // radio() first unregisters any earlier receiver, so at most one ConnectionReceiver from
        // this method is registered at a time; the callback and extra are then stored in
        // taskCallback and taskExtra.
        radio();
        IntentFilter myIntentFilter = new IntentFilter();
        receiver = new ConnectionReceiver(this);
        myIntentFilter.addAction(string);
        registerReceiver(receiver, myIntentFilter);
        taskCallback = str1;
        taskExtra = str2;
    }

    /**
     * 【】Stop listening BroadCast
     */
    @JavascriptInterface
    public void radio() {
        try {
            // Unregistering when nothing is registered throws, and that is ignored, so this can be
            // called at any time.
            unregisterReceiver(receiver);
        } catch (Exception e) {
        }
    }

    /**
     * 【】Set the status bar color
     */
    @JavascriptInterface
    public void color() {
        // Bridge methods run on a WebView background thread, so this and the other view-changing
        // tasks are posted to the UI thread.
        runOnUiThread(new ColorTask(this));
    }

    /**
     * 【真或假】Video autoplay
     */
    @JavascriptInterface
    public void video(boolean bool) {
        // true requires a user gesture before media plays; false allows autoplay.
        webSettings.setMediaPlaybackRequiresUserGesture(bool);
    }

    /**
     * 【】Get the current URL link protocol type
     */
    @JavascriptInterface
    public String scheme() {
        // Holds the non-http URI of the last VIEW intent. onPause clears it, so it is null once
        // the app has been in the background.
        return intentData;
    }

    /**
     * 【写入字符】Open the app
     */
    @JavascriptInterface
    public void start(String pName) {
        try {
            PackageManager packageManager = getPackageManager();
            // Any failure, such as an unknown package, is ignored.
            Intent intent = packageManager.getLaunchIntentForPackage(pName);
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * 【写入字符】Detect whether an app is installed
     */
    @JavascriptInterface
    public boolean exist(String pName) {
        ApplicationInfo applicationInfo = null;
        try {
            // Flag 0 requests only basic info; NameNotFoundException leaves the value null, which
            // gives false.
            applicationInfo = getPackageManager().getApplicationInfo(pName, 0);
        } catch (Exception e) {
        }

        if (applicationInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 【写入字符】Delete an app
     */
    @JavascriptInterface
    public void purge(String str) {
        // Opens the system uninstall prompt for the package, which the user must confirm.
        Uri packageUri = Uri.fromParts("package", str, null);
        Intent intent = new Intent(Intent.ACTION_DELETE, packageUri);
        startActivity(intent);
    }

    /**
     * 【】WebView cache
     */
    @JavascriptInterface
    public void cache() {
        runOnUiThread(new CacheTask(this));
    }

    /**
     * 【真或假】Debugging mode
     */
    @JavascriptInterface
    public void debug(boolean bl) {
        runOnUiThread(new DebugTask(this, bl));
    }

    /**
     * 【写入字符】External browser
     */
    @JavascriptInterface
    public void browse(String url) {
        // Only http and https URLs are handled; other input is ignored without feedback.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            Uri uri = Uri.parse(url);
            Intent main = new Intent(Intent.ACTION_VIEW, uri);
            PackageManager packageManager = getPackageManager();
            List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(
                    main, 0);
            List<LabeledIntent> intentList = new ArrayList<>();
            for (ResolveInfo resolveInfo : resolveInfos) {
                String pName = resolveInfo.activityInfo.packageName;
                // This app's own activities are left out, so the chooser lists only other apps
                // that can view the URL.
                if (!getPackageName().equals(pName)) {
                    Intent mainIntent = new Intent(Intent.ACTION_VIEW, uri);
                    mainIntent.setClassName(pName,
                            resolveInfo.activityInfo.name);
                    LabeledIntent labeledIntent = new LabeledIntent(
                            mainIntent, pName,
                            resolveInfo.loadLabel(packageManager),
                            resolveInfo.icon);
                    intentList.add(labeledIntent);
                }
            }
            if (intentList.size() > 0) {
                // pop up the selection page
                Intent openBrowserIntent = Intent.createChooser(
                        intentList.remove(0), "选择打开");
                // The first candidate becomes the chooser's target and the rest are offered
                // through EXTRA_INITIAL_INTENTS, so each candidate appears once.
                LabeledIntent[] extraLabeledIntents = new LabeledIntent[intentList
                        .size()];
                extraLabeledIntents = intentList.toArray(extraLabeledIntents);
                openBrowserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                        extraLabeledIntents);
                startActivity(openBrowserIntent);
            } else {
                // No other app can open the link.
                showUnsupportedToast();
            }
        }
    }

    /**
     * 【】Restore the first web page
     */
    @JavascriptInterface
    public void webmain() {
        runOnUiThread(new WebmainTask(this));
    }

    /**
     * 【】Recording permissions
     */
    @JavascriptInterface
    public void record() {
        runOnUiThread(new RecordTask(this));
    }

    /**
     * 【真或假】Sets the unfold flag
     */
    @JavascriptInterface
    public void unfold(boolean bool) {
        openExternalApps = bool;
    }

    /**
     * 【真或假】Sets the direct flag
     */
    @JavascriptInterface
    public void direct(boolean bool) {
        confirmExternalApps = bool;
    }

    /**
     * 【】Open system settings
     */
    @JavascriptInterface
    public void system() {
        try {
            startActivity(new Intent(Settings.ACTION_SETTINGS));
        } catch (Exception e) {
            showUnsupportedToast();
        }
    }

    /**
     * 【开或关】Clear data content specified storage file
     */
    @JavascriptInterface
    public void editor(boolean bl) {
        // true clears the persistent file and false clears the per-launch one.
        String str = bl ? saveAn : saveAl;
        clearPrefEntry(true, null, str);
    }

    /**
     * 【写入数据，开或关】Remove one entry from the specified storage file
     */
    @JavascriptInterface
    public void editor(String key, boolean bl) {
        String str = bl ? saveAn : saveAl;
        clearPrefEntry(false, key, str);
    }

    /**
     * 【写入数据，返回数据,开或关】Save String data
     */
    @JavascriptInterface
    public void putsave(String str1, String str2, boolean bl) {
        String str = bl ? saveAn : saveAl;
        // commit writes synchronously on the bridge thread, so the value is stored before the call
        // returns to the page.
        getSharedPreferences(str, 0).edit()
                .putString(str1, str2).commit();
    }

    /**
     * 【】Fetch String data
     */
    @JavascriptInterface
    public String getsave(String str1, String str2, boolean bl) {
        String str = bl ? saveAn : saveAl;
        // str2 is the default returned when the key is absent.
        String string = getSharedPreferences(str, 0).getString(str1, str2);
        return string;
    }

    /**
     * 【写入数据，真或假，开或关】Save Boolean data
     */
    @JavascriptInterface
    public void putinto(String str1, boolean bl, boolean gl) {
        String str = gl ? saveAn : saveAl;
        getSharedPreferences(str, 0).edit()
                .putBoolean(str1, bl).commit();
    }

    /**
     * 【开或关】Take Boolean data
     */
    @JavascriptInterface
    public boolean getinto(String str1, boolean bl, boolean gl) {
        String str = gl ? saveAn : saveAl;
        // bl is the default returned when the key is absent.
        boolean bol = getSharedPreferences(str, 0)
                .getBoolean(str1, bl);
        return bol;
    }

    /**
     * 【写入字符，赋值字符】Open the website homepage
     */
    @JavascriptInterface
    public void webpage(String url, String js) {
        runOnUiThread(new WebpageTask(this, url, js));
    }

    /**
     * 【写入字符】Saving text, images
     */
    @JavascriptInterface
    public void storage(String string) {
        // Expects a data URL; saveDataUrl picks the extension and writes the file under Downloads.
        saveDataUrl(string);
    }

    /**
     * 写入字符
     */
    @JavascriptInterface
    public void decide(String UA) {
        webSettings.setUserAgentString(UA);
    }

    /**
     * 【写入字符】share
     */
    @JavascriptInterface
    public void share(String text) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setType("text/plain");
        startActivity(Intent.createChooser(intent, "分享内容"));
    }

    /**
     * 【写入字符】Advertising filtering
     * <p>
     * 追加拦截规则，格式见 isBlocked()
     */
    @JavascriptInterface
    public void shield(String string) {
        // Appends with a newline, one of the separators isBlocked splits on, so an appended rule
        // never merges with the previous last rule.
        if (TextUtils.isEmpty(shieldList) == true) {
            shieldList = string;
        } else {
            shieldList = shieldList + "\n" + string;
        }
    }

    /**
     * 【写入字符】Execute JS
     */
    @JavascriptInterface
    public void wicket(String script) {
        runOnUiThread(new WicketTask(this, script));
    }

    /**
     * 【赋值字符】Return to monitor
     */
    @JavascriptInterface
    public void revert(String taskCall) {
        // Once set, every back press runs this script instead of the default behaviour; an empty
        // value restores the default.
        backCallback = taskCall;
    }

    /**
     * 【赋值字符】Load monitor
     */
    @JavascriptInterface
    public void error(String errCall) {
        errorCallback = errCall;
    }

    /**
     * 【真或假】Full screen
     */
    @JavascriptInterface
    public void entire(boolean bl) {
        runOnUiThread(new EntireTask(this, bl));
    }

    /**
     * 【真或假】Locked to horizontal screen mode
     */
    @JavascriptInterface
    public void screen(boolean bl) {
        // false releases the lock to the system default orientation, which also undoes a lock set
        // by erect().
        if (bl) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /**
     * 【真或假】Locked to vertical screen mode
     */
    @JavascriptInterface
    public void erect(boolean bl) {
        if (bl) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /**
     * 【真或假】Sets the circle flag
     */
    @JavascriptInterface
    public void circle(boolean bl) {
        shade = bl;
    }

    /**
     * 【真或假】Refresh control
     */
    @JavascriptInterface
    public void renew(boolean bl) {
        runOnUiThread(new RenewTask(this, bl));
    }

    /**
     * 【】Read system volume
     */
    @JavascriptInterface
    public int voice() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int value = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        return value;
    }

    /**
     * 【赋值数据】Modify system volume
     */
    @JavascriptInterface
    public void voice(int value) {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Flags 0 change the volume without showing the system volume panel.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value,
                0);
    }

    /**
     * 【】Read system light
     */
    @JavascriptInterface
    public int light() {
        // Returns -1 when the setting cannot be read; otherwise the system brightness on the 0 to
        // 255 scale of SCREEN_BRIGHTNESS.
        int systemLight = -1;
        try {
            systemLight = Settings.System.getInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
        }
        return systemLight;
    }

    /**
     * 【赋值数据】Modify system light
     */
    @JavascriptInterface
    public void light(int value) {
        runOnUiThread(new LightTask(this, value));
    }

    //【真或假】Automatic screen light up
    @JavascriptInterface
    public void shine(boolean bool) {
        runOnUiThread(new ShineTask(this, bool));
    }

    /**
     * 【真或假】Force dark mode
     */
    @JavascriptInterface
    public void night(boolean bl) {
        // Android 10 and later only. true forces dark mode and stops following the system; false
        // turns dark mode off and resumes following system changes from the next configuration
        // change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (bl == true) {
                followSystemDark = false;
                forceDarkOn();
            } else {
                followSystemDark = true;
                forceDarkOff();

            }
        } else {
            showUnsupportedToast();
        }
    }

    /**
     * 【】Open the storage directory
     */
    @JavascriptInterface
    public void storage() {
        try {
            // Opens the system downloads view, the folder where base64ToFile writes its files.
            Intent intent = new Intent();
            intent.setAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } catch (Exception e) {
            showUnsupportedToast();
        }
    }

    /**
     * 【写入字符】Pop-up box
     */
    @JavascriptInterface
    public void toast(String text) {
        Toast.makeText(getApplication(), text, Toast.LENGTH_SHORT).show();
    }


    /**
     * 【】Get notification permission
     */
    @JavascriptInterface
    public boolean block() {
        return NotificationManagerCompat.from(this).areNotificationsEnabled();
    }

    /**
     * 【】Turn on notification permission
     */
    @JavascriptInterface
    public void unseal() {
        openNotificationSettings();
    }

    /**
     * 【获取】Send notification
     */

    @JavascriptInterface
    public void notify(int id, String title, String text, String action) {
        sendNotification(id, title, text, action);
    }

    /**
     * 【】关闭页面
     */
    @JavascriptInterface
    public void secede() {
        // finish() leads to onDestroy, which ends the whole process.
        finish();
    }

    /**
     * 【】授权详情
     */
    @JavascriptInterface
    public void details() {
        Intent intent2 = new Intent();
        intent2.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent2.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent2);
    }

    /**
     * 【】获取机器码，通用
     */
    @JavascriptInterface
    public String device() {
        // Builds a twelve-digit string from the last digit of each build field's length, in the
        // order shown; for example, a 12-character MODEL contributes 2. Different devices can
        // produce the same result.
        return "" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10
                + Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10
                + Build.DISPLAY.length() % 10 + Build.HOST.length() % 10
                + Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10
                + Build.MODEL.length() % 10 + Build.TAGS.length() % 10
                + Build.SERIAL.length() % 10 + Build.USER.length() % 10;
    }

    /**
     * 【】获取应用名，通用
     */
    @JavascriptInterface
    public String getname() {
        return appName;
    }

    /**
     * 【】获取应用版本名，通用
     */
    @JavascriptInterface
    public String getpage() {
        // Falls back to 1.0 if the package info cannot be read.
        String vers = "1.0";
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
            vers = info.versionName;
        } catch (Exception e) {
        }
        return vers;
    }

    /**
     * 【】获取应用版本号，通用
     */
    @JavascriptInterface
    public int getcode() {
        // Falls back to 1 if the package info cannot be read.
        int code = 1;
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
            code = info.versionCode;
        } catch (Exception e) {
        }
        return code;
    }

    /**
     * 【】获取包名，通用
     */
    @JavascriptInterface
    public String packet() {
        return getPackageName();
    }

    /**
     * 【】判断是否支持自动黑夜
     */
    @JavascriptInterface
    public boolean getdark() {
        // Uses the same Android 10 check as night(boolean) and the force-dark methods.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 【】判断是否开启自动黑夜
     */
    @JavascriptInterface
    public boolean night() {
        return darkMode;
    }

    /**
     * 【】Check for permission
     */
    @JavascriptInterface
    public boolean bestow() {
        // Below Android 6.0 permissions are granted at install time, so this reports true;
        // otherwise it is true only when none of storagePermissions is missing.
        boolean act = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (lacksPermission(storagePermissions) == false) {
                act = true;
            }
        } else {
            act = true;
        }
        return act;
    }

    /**
     * 【写入字符】Monitor permission result
     */
    @JavascriptInterface
    public void behold(String value) {
        // onRequestPermissionsResult calls this script with 0 when all are granted, and with 1 or
        // 2 on a denial.
        ranceCallback = value;
    }

    /**
     * 【】加载权限
     */
    @JavascriptInterface
    public void rights() {
        // The result arrives in onRequestPermissionsResult under permissionRequest.
        ActivityCompat.requestPermissions(this, storagePermissions, permissionRequest);
    }

    /**
     * 【写入字符】Get the file
     */
    @JavascriptInterface
    public String getfile(String url) {
        // Opens a path inside the APK assets and returns its bytes as unwrapped Base64, or null if
        // it cannot be opened. The buffer is sized by available() and filled with one read call.
        String result = null;
        AssetManager am = null;
        InputStream is = null;
        byte[] buffer = null;
        try {
            am = getResources().getAssets();
            is = am.open(url);
            int length = is.available();
            buffer = new byte[length];
            is.read(buffer);
            is.close();
        } catch (Exception e) {
        }
        if (buffer != null) {
            result = new String(Base64.encode(buffer, Base64.NO_WRAP));
        }
        return result;
    }

    /**
     * 【】分享文件
     */
    @JavascriptInterface
    public void givefile(String path) {
        File file = new File(path);
        if (file.exists() == true) {

            Intent intent;
            intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);

            intent.setType("*/*");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From Android 7.0 a file URI may not leave the app, so a FileProvider content URI
                // is used; its authority is the package name plus .fileProvider and must match the
                // provider registered under it.
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(MainActivity.this, getPackageName() + ".fileProvider", file));
            } else {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }
            startActivity(Intent.createChooser(intent, "分享文件"));
        }
    }

    /**
     * 【写入字符】Open a file
     */
    @JavascriptInterface
    public void openfile(String path) {
        File file = new File(path);
        if (file.isFile() == true) {
            //Get file extension
            String ext = null;
            // Example: Report.PDF gives .PDF, which splits on the dot into an empty part and PDF,
            // so ext is pdf. A name without a dot throws here and leaves ext null.
            try {
                ext = file.getName().substring(file.getName().lastIndexOf("."), file.getName().length())
                        .split("\\.")[1].toLowerCase();
            } catch (Exception e) {
            }
            Intent intent = new Intent();
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            Uri uri = null;
            if (TextUtils.isEmpty(type)) {
                type = "*/*";
            }
            intent.setAction(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(MainActivity.this, getPackageName() + ".fileProvider", file);
            } else {
                uri = Uri.fromFile(file);
            }
            // The read grant lets the receiving app open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, type);
            startActivity(intent);
        }
    }

    /**
     * 【】Get the root directory
     */
    @JavascriptInterface
    public String getdira() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * 【】Get the storage directory
     */
    @JavascriptInterface
    public String getdirb() {
        return getExternalFilesDir(null).getAbsolutePath();
    }

    /**
     * 【】Get the disk directory
     */
    @JavascriptInterface
    public String getdirc() {
        return getFilesDir().getAbsolutePath();
    }

    /**
     * 【写入字符，写入字符】Change filename
     */
    @JavascriptInterface
    public void namefile(String path, String name) {
        File file = new File(path);
        String parent = file.getParent() + "/";
        String file1 = parent + name;
        File mFile = new File(file1);
        file.renameTo(mFile);
    }

    /**
     * 【写入字符】判断文件是否存在
     */
    @JavascriptInterface
    public boolean stayfile(String path) {
        File file = new File(path);
        return file.exists();
    }

    /**
     * 【写入字符】Get the file
     */
    @JavascriptInterface
    public String gainfile(String path) {
        // Same as getfile, but for a filesystem path.
        String result = null;
        FileInputStream fis = null;
        byte[] buffer = null;
        try {
            File f = new File(path);
            fis = new FileInputStream(f);
            int length = fis.available();
            buffer = new byte[length];
            fis.read(buffer);
            fis.close();
        } catch (Exception e) {
        }
        if (buffer != null) {

            result = new String(Base64.encode(buffer, Base64.NO_WRAP));
        }

        return result;
    }


    /**
     * 【写入字符】save the file
     */
    @JavascriptInterface
    public void savefile(String path, String encode) {
        // An empty encode means creating a directory at path instead of writing a file.
        byte[] imgByte_ = null;

        if (TextUtils.isEmpty(encode) == false) {
            try {
                // Keeps the text after the first comma of a data URL; text without a comma throws
                // and stays whole. Example: data:text/plain;base64,aGk= becomes aGk=, which
                // decodes to the two bytes of hi.
                encode = encode.split(",")[1];
            } catch (Exception e) {
            }
            if (isBase64(encode)) {
                try {
                    imgByte_ = Base64.decode(encode.getBytes("UTF-8"), Base64.NO_WRAP);
                    for (int a_ = 0; a_ < imgByte_.length; ++a_) {
                        if (imgByte_[a_] < 0) {
                            imgByte_[a_] = (byte) (imgByte_[a_] + 256);
                        }
                    }
                } catch (Exception e) {
                }
            } else {
                // Text that is not strict Base64 is written as its own bytes.
                imgByte_ = encode.getBytes();
            }
            try {
                File file = new File(path);
                // A new file gets its parent directories created; an existing file is deleted and
                // then rewritten.
                if (!file.exists()) {
                    file.getParentFile().mkdirs();
                } else {
                    file.delete();
                }

                try (FileOutputStream out = new FileOutputStream(file);
                     BufferedOutputStream bo = new BufferedOutputStream(out)) {
                    bo.write(imgByte_);
                }

            } catch (Exception e) {
            }

        } else {
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
    }

    /**
     * 【写入字符】Delete File
     */
    @JavascriptInterface
    public void awayfile(String path) {
        // Directories go through deleteFolderFile because File.delete removes only empty
        // directories.
        File file = new File(path);
        if (file.isDirectory() == true) {
            deleteFolderFile(file);
        } else if (file.isFile() == true) {
            file.delete();
        }
    }

    /**
     * 【写入字符】List Files
     */
    @JavascriptInterface
    public String listfile(String path) {
        // Returns entry names joined by backslashes, with a slash after directory names, for
        // example notes.txt\img/. An empty directory gives /, a regular file gives a single
        // backslash and a missing path gives null. The order follows listFiles.
        String linetext = "";
        File file = new File(path);
        File[] files;
        String text = null;
        if (file.exists() == true) {
            if (file.isDirectory() == true) {
                try {
                    files = file.listFiles();
                    if (files.length > 0) {
                        for (int i = 0; i < files.length; i++) {
                            if (files[i].isDirectory() == true) {

                                linetext = linetext + files[i].getName() + "/\\";
                            } else {
                                linetext = linetext + files[i].getName() + "\\";
                            }
                        }
                        // Drops the backslash added after the last entry.
                        text = linetext.substring(0, linetext.length() - 1);
                    } else {
                        text = "/";
                    }
                } catch (Exception e) {
                }
            } else {
                text = "\\";
            }
        }
        return text;
    }

    /**
     * Depth first: children are removed before the directory itself, which File.delete requires.
     * Any exception stops the walk silently and can leave part of the tree.
     */
    private void deleteFolderFile(File file) {
        try {
            File[] temps = file.listFiles();
            for (int i = 0; i < temps.length; i++) {
                File temp = temps[i];
                if (temp.isFile()) {
                    temp.delete();
                } else if (temp.isDirectory()) {
                    deleteFolderFile(temp);
                }
            }
            file.delete();
        } catch (Exception e) {
        }
    }

    /**
     * Clears the whole preference file or removes a single key from it
     */
    private void clearPrefEntry(boolean all, String key, String name) {
        // all true empties the file and ignores key; otherwise only key is removed. commit writes
        // synchronously.
        SharedPreferences.Editor editor = getSharedPreferences(name, 0).edit();
        if (all) {
            editor.clear();
        } else {
            editor.remove(key);
        }
        editor.commit();
    }

    /**
     * 初始化
     */
    private void initView() {
        // ShortcutManager exists only from Android 8.0; on older versions the field stays null,
        // and the shortcut methods check the version before using it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            shortcutManager = getSystemService(ShortcutManager.class);

        }
        // The static algorithm and option are set before the Cipher is constructed, and onCreate's
        // resource reads depend on this object.
        Cipher.algorithm = "DES";
        Cipher.option = 18;
        cipher = new Cipher("");
        // The connectivity receiver calls onConnectivityChange, which keeps the cache mode and
        // dark mode in step with the network state.
        detection broadcastReceiver = new detection();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(broadcastReceiver, filter);

        // 初始化刷新布局容器
        refreshLayout = findViewById(R.id.swipe_contain);
        // 设置下拉刷新监听
        refreshLayout.setOnRefreshListener(new RefreshListener(this));
        refreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_light, // 下拉图标颜色
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_green_light
        );
    }

    /**
     * Receives the sampled pixel color from applyBarColor. DRAWS_SYSTEM_BAR_BACKGROUNDS is needed
     * for setStatusBarColor to take effect.
     */
    private void setWindowStatusBarColor(int colorResId) {
        try {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(colorResId);
        } catch (Exception e) {
        }
    }

    /**
     * Renders only the top half of the view into an RGB_565 bitmap, which is enough for
     * applyBarColor's sample at y = 10. The background, or white when there is none, is drawn
     * first so transparent areas get a color. A zero-sized view makes createBitmap throw, which
     * applyBarColor catches.
     */
    private Bitmap getBitmapFromView(View view) {
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(),
                view.getHeight() / 2, Bitmap.Config.RGB_565);
        try {
            Canvas canvas = new Canvas(returnedBitmap);
            view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
            Drawable bgDrawable = view.getBackground();
            if (bgDrawable != null) {
                bgDrawable.draw(canvas);
            } else {
                canvas.drawColor(Color.WHITE);
            }
            view.draw(canvas);
        } catch (Exception e) {
        }
        return returnedBitmap;
    }

    /**
     * Authorize when not open
     */
    private void openNotificationSettings() {
        // Android 8.0 and later use the platform package extra; 5.0 to 7.1 pass app_package and
        // app_uid extras instead.
        Intent localIntent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            localIntent
                    .setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            localIntent.putExtra(
                    Settings.EXTRA_APP_PACKAGE, getPackageName());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            localIntent
                    .setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            localIntent.putExtra("app_package", getPackageName());
            localIntent.putExtra("app_uid", getApplicationInfo().uid);
        }
        localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(localIntent);
    }

    /**
     * Send notification
     */
    private void sendNotification(int id, String title, String text, String action) {
        // Creating a channel whose id already exists keeps the existing one, so this runs before
        // every notification; below Android 8.0 there are no channels.
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //创建 NotificationChannel
            notificationManager.createNotificationChannel(new NotificationChannel(channelId, "消息通知",
                    NotificationManager.IMPORTANCE_HIGH));
            //创建 Notification
            notificationBuilder = new Notification.Builder(this, channelId);
        } else {
            notificationBuilder = new Notification.Builder(this);
        }

        // Tapping opens this activity with the action and the install mark, and parseSendReq runs
        // the action as script only when the mark matches.
        Intent intent = new Intent(this, MainActivity.class);
        intent.setAction(action);
        intent.putExtra("mark", ownMark());
        // With request code 0 and no flags, a second notification with the same action reuses the
        // first PendingIntent; the mark is constant, so the extras are the same anyway.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setSmallIcon(R.mipmap.icon);
        notificationBuilder.setColor(Color.RED);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(text);
        notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
        notificationBuilder.setAutoCancel(true);
        // Reusing an id replaces the notification already shown under it.
        notificationManager.notify(id, notificationBuilder.build());
    }

    /**
     * Extension function judgment
     *
     * @param dataUrl data URL to save
     */
    public final void saveDataUrl(String dataUrl) {
        // Example: data:image/png;base64,... gives image/png, a known type, so extension becomes
        // .png. An unknown type, or a value without the colon and semicolon layout, falls back to
        // guessExtension.
        try {
            String types = dataUrl.split(":")[1].split(";")[0];
            if (isKnownMimeType(types) == true) {
                String suffix = MimeTypeMap.getSingleton().getExtensionFromMimeType(types);
                // extension must be set before imgLoad, because base64ToFile reads it to name the
                // file.
                extension = "." + suffix;
                imgLoad(dataUrl);
            } else {
                guessExtension(dataUrl);
            }
        } catch (Exception e) {
            guessExtension(dataUrl);
        }
    }

    //获取签名的MD5
    public String PackageSign() {
        // Above P (Android 10 and later) signing info is used; older versions read the signatures
        // field. Returns the uppercase MD5 of the first signer, 32 hex characters, or -1 when none
        // is found.
        PackageManager packageManager = getPackageManager();
        String packageName = getPackageName();
        PackageInfo packageInfo = null;
        Signature[] signatures = null;
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                packageInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                SigningInfo signingInfo = packageInfo.signingInfo;
                signatures = signingInfo.getApkContentsSigners();
            } else {
                packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                signatures = packageInfo.signatures;
            }
        } catch (Exception e) {
        }
        if (signatures != null && signatures.length > 0) {
            return md5(signatures[0].toByteArray()).toUpperCase();
        } else {
            return "-1";
        }
    }


    /**
     * MD5加密
     */
    private static String md5(byte[] plainText) {
        // Each digest byte becomes two lowercase hex digits, with a leading zero added when
        // needed, so byte 0x0a gives 0a rather than a. If the algorithm is unavailable the result
        // is an empty string.
        StringBuffer sb = new StringBuffer();
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(plainText);
            byte b[] = md.digest();
            int i;
            for (int j = 0; j < b.length; j++) {
                i = b[j];
                if (Integer.toHexString(0xFF & i).length() == 1) {
                    sb.append("0").append(Integer.toHexString(0xFF & i));
                } else {
                    sb.append(Integer.toHexString(0xFF & i));
                }
            }
        } catch (Exception e) {
        }
        return sb.toString();
    }


    /**
     * Extension judgment function
     */
    private void guessExtension(String text) {
        try {
            if (text.startsWith("data:") == true && text.startsWith("data:text") == true) {
                if (text.split(",")[1].startsWith("R0l") == true) {
                    extension = ".gif";
                } else if (text.split(",")[1].startsWith("iVB") == true) {
                    extension = ".png";
                } else if (text.split(",")[1].startsWith("AAA") == true) {
                    extension = ".png";
                } else if (text.split(",")[1].startsWith("/9j") == true) {
                    extension = ".jpg";
                } else if (text.startsWith("data:text/javascript") == true) {
                    extension = ".js";
                } else if (text.startsWith("data:text/css") == true) {
                    extension = ".css";
                } else if (text.startsWith("data:text/html") == true) {
                    extension = ".html";
                } else {
                    extension = ".txt";
                }
            } else if (text.startsWith("data:image") == true) {
                if (text.startsWith("data:image/gif") == true) {
                    extension = ".gif";
                } else if (text.startsWith("data:image/png") == true) {
                    extension = ".png";
                } else if (text.startsWith("data:image/jpeg") == true) {
                    extension = ".jpg";
                } else {
                    extension = ".png";
                }
            } else if (text.startsWith("data:application") == true) {
                if (text.split(",")[1].startsWith("R0l") == true) {
                    extension = ".gif";
                } else if (text.split(",")[1].startsWith("iVB") == true) {
                    extension = ".png";
                } else if (text.split(",")[1].startsWith("AAA") == true) {
                    extension = ".png";
                } else if (text.split(",")[1].startsWith("/9j") == true) {
                    extension = ".jpg";
                } else {
                    extension = ".txt";
                }
            } else {
                extension = ".bin";
            }
        } catch (Exception e) {
        }

        // Runs even if classification failed, so the file is written with whatever extension was
        // last set.
        imgLoad(text);
    }

    /**
     * img loading
     */
    private void imgLoad(String text) {
        // Tries the part after the first comma. Without a comma, split throws and
        // substring(indexOf + 1) becomes substring(0), the whole text. Any further exception falls
        // back to the whole text once more.
        try {
            base64ToFile(text.split(",")[1]);
        } catch (Exception e) {
            try {
                base64ToFile(text.substring(text.indexOf(",") + 1));
            } catch (Exception es) {
                base64ToFile(text);
            }
        }
    }

    /**
     * Check if it is Base64 format
     */
    public static boolean isBase64(String text) {
        // Round-trip test: decoding then re-encoding must reproduce the trimmed input. aGk=
        // passes; abc fails because it re-encodes as abc=, and characters outside the alphabet do
        // not survive the round trip either.
        boolean result = false;
        try {
            result = Base64.encodeToString(Base64.decode(text, Base64.NO_WRAP), Base64.NO_WRAP).trim().equals(text.trim());
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * File extension for the next saved file
     */
    private String extension;

    /**
     * Base64 save file
     */
    public boolean base64ToFile(String base64) {
        // Non-Base64 input is written as its raw bytes, so plain text from a data URL still
        // produces a file.
        byte[] imgByte = null;
        if (isBase64(base64) == true) {
            try {
                imgByte = Base64.decode(base64.getBytes("UTF-8"), Base64.NO_WRAP);
                for (int a = 0; a < imgByte.length; ++a) {
                    if (imgByte[a] < 0) {
                        imgByte[a] = (byte) (imgByte[a] + 256);
                    }
                }
            } catch (Exception e) {
            }
        } else {
            imgByte = base64.getBytes();
        }
        boolean saved;
        try {
            // Files go to the Download folder of shared storage, named by the current time in
            // milliseconds plus extension, such as 1234567890123.png. If that name already exists,
            // the old file is deleted first.
            String home = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/";
            File file = new File(home);
            if (!file.exists()) {
                file.getParentFile().mkdirs();
            }
            String path = home + System.currentTimeMillis() + extension;
            File files = new File(path);
            if (!files.exists()) {
                files.getParentFile().mkdirs();
            } else {
                files.delete();
            }

            // On success SaveFileTask is posted with the written file. An IOException posts the
            // error toast instead and the method returns false.
            try (OutputStream out = new FileOutputStream(path)) {
                out.write(imgByte);
                out.flush();
            }
            save(files);
            saved = true;
        } catch (IOException e) {
            showSaveError();
            saved = false;
        }

        return saved;
    }

    /**
     * scheduleBarColor replaces both on every call; restoreTask is the pending RestoreNavTask.
     */
    private Handler handler;// Handler for the delayed bar color update
    private Runnable restoreTask; // Pending bar color update

    /**
     * Unsupported operation notice
     */
    private void showUnsupportedToast() {
        Toast.makeText(getApplication(), "系统不支持", Toast.LENGTH_SHORT).show();
    }

    /**
     * Save the file
     */
    private void save(File file) {
        // Posted to the UI thread because base64ToFile can be reached from the bridge thread
        // through storage().
        runOnUiThread(new SaveFileTask(this, file));
    }

    /**
     * Save loading error
     */
    private void showSaveError() {
        runOnUiThread(new ErrorToastTask(this));
    }

    /**
     * Whether the MIME type is known
     */
    private boolean isKnownMimeType(String types) {
        return MimeTypeMap.getSingleton().hasMimeType(types);
    }

    /**
     * The intent that created this activity, captured in onPostCreate; later intents arrive
     * through onNewIntent instead.
     */
    public Intent launchIntent;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Start intent for later
        launchIntent = getIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents delivered to the already running activity go straight to parseSendReq.
        parseSendReq(intent);
    }

    /**
     * Process the startup intent
     * Parse sending a request
     */
    public final void parseSendReq(Intent intent) {
        // A VIEW intent with an http(s) link either asks the user or passes the link to
        // exlinkCallback. A VIEW intent with another scheme is stored in intentData for scheme().
        // Any other non-MAIN action runs as script only when its mark extra equals ownMark(); a
        // null action matches none of these cases.
        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
            if (uri != null) {
                if (uri.toString().startsWith("http://") == true
                        || uri.toString().startsWith("https://") == true) {
                    if (askExternalLink == true) {
                        new AlertDialog.Builder(this).setTitle("外部链接")
                                .setMessage("获取到外部链接是否打开?")
                                .setPositiveButton("确定",
                                        new ExternalLinkClickListener(this, uri))
                                .setNegativeButton("取消",
                                        null)
                                .create().show();
                    } else {
                        // url回传回调
                        if (TextUtils.isEmpty(exlinkCallback) == false) {
                            // JSONObject.quote turns the URL into a quoted, escaped JavaScript
                            // string literal, and the try/catch keeps a missing callback function
                            // from raising a page error.
                            webView.evaluateJavascript(
                                    "javascript:try{" + exlinkCallback + "("
                                            + JSONObject.quote(uri.toString()) + ");}catch(e){}",
                                    null);
                        }
                    }
                } else {
                    intentData = uri.toString();
                }
            }
        } else if (!Intent.ACTION_MAIN.equals(action)) {
            // Requiring the stored mark limits script execution to intents built by setcut and
            // sendNotification, which both attach it.
            if (TextUtils.isEmpty(action) == false && ownMark().equals(intent.getStringExtra("mark"))) {
                webView.evaluateJavascript(
                        "javascript:" + action,
                        null);
            }
        }
    }

    /**
     * Marks the intents that this app builds for itself (shortcuts, notifications):
     * only their action runs as script
     */
    private String ownMark() {
        // Generated once as a random UUID and stored in the mark preference file, so it stays the
        // same across launches until the app's data is cleared.
        SharedPreferences preferences = getSharedPreferences("mark", MODE_PRIVATE);
        String mark = preferences.getString("mark", null);
        if (mark == null) {
            mark = UUID.randomUUID().toString();
            preferences.edit().putString("mark", mark).commit();
        }
        return mark;
    }

    /**
     * Updates the static connected flag, then reapplies the cache mode and dark mode;
     * applyDarkMode runs here regardless of followSystemDark.
     */
    public final void onConnectivityChange() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            connected = true;
        } else {
            connected = false;
        }
        applyCacheMode();
        applyDarkMode();
    }

    /**
     * Whether the network is currently connected
     */
    public static boolean connected;

    /**
     * Follows connectivity changes
     */
    public class detection extends BroadcastReceiver {
        /**
         * An inner, non-static receiver, so onReceive can call onConnectivityChange on the
         * enclosing activity.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            onConnectivityChange();
        }
    }

    /**
     * Re-evaluates dark mode from the new uiMode unless night(true) has forced it.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Follow the system dark mode unless it was forced through night()
        if (followSystemDark) {
            applyDarkMode();
        }
    }

    /**
     * blend takes the new state, and on leaving, its false value tells onResume to restore isInit.
     * The page callback receives true or false.
     */
    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration configuration) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, configuration);
        blend = isInPictureInPictureMode;
        // Report the picture-in-picture state to the page
        if (TextUtils.isEmpty(pipCallback) == false) {
            webView.evaluateJavascript(
                    "javascript:try{" + pipCallback + "("
                            + isInPictureInPictureMode + ");}catch(e){}",
                    null);
        }
    }

    /**
     * Offline, cached pages are used even if stale and the network is tried only on a cache miss;
     * online, normal HTTP caching applies.
     */
    public void applyCacheMode() {
        if (connected == true) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
    }

    /**
     * Follows the system night setting as reported by getDark.
     */
    private void applyDarkMode() {
        if (getDark() == true) {
            forceDarkOn();
        } else {
            forceDarkOff();
        }
    }

    /**
     * close force dark mode
     */
    private void forceDarkOff() {
        // The version check keeps setForceDark, added in Android 10, from running on older
        // systems. The theme and the WebView setting change together, and the bar colors are
        // resampled after the 200 ms delay.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            darkMode = false;
            setTheme(R.style.appme);
            webSettings.setForceDark(WebSettings.FORCE_DARK_OFF);
            scheduleBarColor();
        }
    }

    /**
     * open force dark mode
     */
    private void forceDarkOn() {
        // Mirror of forceDarkOff, with the dark theme and FORCE_DARK_ON.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            darkMode = true;
            setTheme(R.style.appmr);
            webSettings.setForceDark(WebSettings.FORCE_DARK_ON);
            scheduleBarColor();
        }
    }

    /**
     * Schedules the bar color update after a short delay
     */
    public final void scheduleBarColor() {
        // Cancels the pending task first, so rapid calls collapse into one run 200 ms after the
        // last one. On the first call handler is still null, and the resulting exception is
        // ignored.
        try {
            handler.removeCallbacks(restoreTask);
        } catch (Exception e) {
        }
        // 创建延时处理器
        handler = new Handler();
        restoreTask = new RestoreNavTask(this);
        handler.postDelayed(restoreTask, 200); // 200ms延迟
    }

    /**
     * Read internal and external color
     */
    public void applyBarColor() {
        // Samples the pixel at half the display width and 10 px down in the rendered top half of
        // rootLayout. If red, green and blue all exceed 200, as with (240, 240, 240), dark icons
        // are requested for light bars; otherwise, as with (30, 30, 30), the flags are reset. The
        // same color then fills the status bar, the navigation bar and the decor background.
        try {
            Bitmap viewBitmap = getBitmapFromView(rootLayout);
            if (viewBitmap != null) {
                Display display = getWindowManager().getDefaultDisplay();
                int x = display.getWidth() / 2;
                int y = 10;
                int pixel = viewBitmap.getPixel(x, y);
                int redValue = Color.red(pixel);
                int blueValue = Color.blue(pixel);
                int greenValue = Color.green(pixel);

                if (redValue > 200 && blueValue > 200 && greenValue > 200) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);

                    }

                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

                    }
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    setWindowStatusBarColor(pixel);
                    getWindow().setNavigationBarColor(pixel);
                }
                getWindow().getDecorView().setBackgroundColor(pixel);
                viewBitmap.recycle();
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Masks uiMode to its night bits; only UI_MODE_NIGHT_YES counts as dark, while NO and
     * UNDEFINED do not.
     */
    public boolean getDark() {
        int mode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * permission
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Reports to ranceCallback: 0 when nothing was denied; otherwise, for the first denied
        // permission, 1 if a rationale can still be shown, or 2 if not, which usually means it was
        // denied permanently. Example: READ granted and WRITE denied with a rationale available
        // gives 1.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case permissionRequest:
                boolean hasPermissionDismiss = false;
                // Look for a denied permission
                for (int y = 0; y < grantResults.length; y++) {
                    // Check if authorization was rejected
                    if (grantResults[y] == PackageManager.PERMISSION_DENIED) {
                        hasPermissionDismiss = true;
                        break;
                    }
                }

                if (hasPermissionDismiss) {
                    int denial = 0;
                    for (int y2 = 0; y2 < grantResults.length; y2++) {
                        // Check if authorization was rejected
                        if (grantResults[y2] == PackageManager.PERMISSION_DENIED) {
                            boolean config = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[y2]);
                            if (config) {
                                denial = 1;// Denied, rationale can be shown
                                break;
                            } else {
                                denial = 2;// Denied, rationale will not be shown
                                break;
                            }
                        }
                    }
                    if (TextUtils.isEmpty(ranceCallback) == false) {
                        webView.evaluateJavascript(
                                "javascript:try{" + ranceCallback + "("
                                        + denial + ");}catch(e){}",
                                null);
                    }
                } else {
                    if (TextUtils.isEmpty(ranceCallback) == false) {
                        webView.evaluateJavascript(
                                "javascript:try{" + ranceCallback + "("
                                        + 0 + ");}catch(e){}",
                                null);
                    }
                }
                break;
            default:
                break;
        }
    }

    // Check for unauthorized permissions
    public boolean lacksPermission(String[] permissArr) {
        // Stops at the first permission that is not granted; an empty array returns false.
        boolean lacks = false;
        for (int v = 0; v < permissArr.length; v++) {
            int ret = ContextCompat.checkSelfPermission(this, permissArr[v]);
            if (ret != PackageManager.PERMISSION_GRANTED) {
                lacks = true;
                break;
            }
        }
        return lacks;
    }

    /**
     * Runs on every getResources call. Whenever the system font scale differs from 1, the
     * configuration is reset to defaults so that text keeps its designed size regardless of the
     * user's font setting.
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // 禁止app字体大小跟随系统字体大小调节
        if (resources.getConfiguration().fontScale != 1) {
            Configuration configuration = new Configuration();
            configuration.setToDefaults();// 恢复Configuration到默认状态
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                createConfigurationContext(configuration);
            } else {
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            }
        }
        return resources;
    }

}
