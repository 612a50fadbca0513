/*
 * Launches MainActivity as the launcher would, under Robolectric, optionally hands it the link
 * given by the "link" system property, and prints the page loaded, the loading text, the tab count
 * and any dialog on screen; it asserts nothing and serves as a way to look at the start state from
 * the command line.
 */
package mt.webapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.geats.b.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/**
 * Starts the app as the launcher does, under Robolectric, and prints what the screen holds.
 * mvn -q test -Dtest=Start [-Dlink=https://example.com/]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() runs the activity through create, start and resume, so the page is already
        // loading when the link arrives.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        String link = System.getProperty("link");
        // An empty or absent property sends no link, leaving the plain launcher start.
        if (link != null && !link.isEmpty()) {
            // The link arrives as a new intent to the running activity, the way a link opened
            // while the app runs is delivered.
            controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        }
        // Work posted to the main looper, such as a link dialog or a page load, runs before
        // anything is printed.
        ShadowLooper.idleMainLooper();
        MainActivity activity = controller.get();
        ShadowWebView page = shadowOf(activity.webView);
        // A loaded URL is printed when there is one; otherwise the built-in page's data is
        // printed.
        System.out.println("page: " + (page.getLastLoadedUrl() != null ? page.getLastLoadedUrl()
                : page.getLastLoadDataWithBaseURL().data));
        System.out.println("loading text: " + ((TextView) activity.findViewById(R.id.bzyqd)).getText());
        System.out.println("tabs: " + activity.tabs.size());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only a dialog that is still showing is printed, so one already closed is left out.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
        }
    }
}
