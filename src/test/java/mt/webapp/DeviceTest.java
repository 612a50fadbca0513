/*
 * Drives the activity's script bridge under Robolectric. Each test calls bridge methods the way a
 * page would. It then checks the platform effects through shadows: started intents, requested
 * permissions, window flags, notifications, shortcuts and broadcasts. Some checks look instead at
 * the script last evaluated in the page. Calls that post work are followed by idle() before their
 * effects are checked.
 */
package mt.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Icon;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.WindowManager;
import android.webkit.PermissionRequest;
import android.webkit.WebSettings;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSigningInfo;
import org.robolectric.shadows.ShadowToast;

import java.security.MessageDigest;
import java.util.List;

/** App and device, shortcuts, picture in picture, permissions, notification, screen, other apps, broadcasts. */
public class DeviceTest extends AppTestBase {

    @Test
    public void appAndDeviceFacts() throws Exception {
        // Name, version name and version code come from the app's build settings; packet() gives
        // the package name.
        assertEquals("webapp", bridge.getname());
        assertEquals("1.0", bridge.getpage());
        assertEquals(1, bridge.getcode());
        assertEquals("com.geats.b", bridge.packet());
        // device() must be exactly twelve decimal digits.
        assertTrue(bridge.device().matches("[0-9]{12}"));
        assertTrue(bridge.getdark());
        assertFalse(bridge.night());
        // Before any signing info is set, getsign reports the text -1.
        assertEquals("-1", bridge.getsign());
        Signature signature = new Signature(new byte[]{1, 2, 3});
        // Builds a SigningInfo holding one known signature and places it in the package info, so
        // getsign has bytes to hash.
        SigningInfo signingInfo = Shadow.newInstanceOf(SigningInfo.class);
        ((ShadowSigningInfo) Shadow.extract(signingInfo)).setSignatures(new Signature[]{signature});
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo("com.geats.b").signingInfo = signingInfo;
        // The expected value is the MD5 of the signature bytes as uppercase hex, two digits per
        // byte; getsign must produce the same string.
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(signature.toByteArray())) {
            md5.append(String.format("%02X", b));
        }
        assertEquals(md5.toString(), bridge.getsign());
    }

    @Test
    public void shortcutsAreAddedPinnedAndRemoved() {
        ShortcutManager manager = activity.getSystemService(ShortcutManager.class);
        assertTrue(bridge.getcut());
        // The icon is a data URL built from an asset read by getfile, so the dynamic shortcut gets
        // a bitmap icon; its id is the number as text and its intent action carries the script.
        bridge.setcut("Mail", "data:image/png;base64," + bridge.getfile("images/android-logo-mask.png"), "open()", 3, true);
        ShortcutInfo added = manager.getDynamicShortcuts().get(0);
        assertEquals("3", added.getId());
        assertEquals("Mail", added.getShortLabel());
        assertEquals("open()", added.getIntent().getAction());
        assertEquals(Icon.TYPE_BITMAP, added.getIcon().getType());
        // With false the shortcut is pinned rather than added as dynamic, and an icon that is not
        // a data URL leaves a resource icon.
        bridge.setcut("Home", "no icon", "home()", 4, false);
        ShortcutInfo pinned = manager.getPinnedShortcuts().get(0);
        assertEquals("4", pinned.getId());
        assertEquals(Icon.TYPE_RESOURCE, pinned.getIcon().getType());
        // endcut removes by the same numeric id, leaving no dynamic shortcuts.
        bridge.endcut(3);
        assertTrue(manager.getDynamicShortcuts().isEmpty());
    }

    @Test
    public void pictureInPictureReportsModeChanges() {
        // gopip enters picture in picture with a 16:9 ratio and records onPip as the callback for
        // mode changes.
        bridge.gopip(16, 9, "onPip");
        assertTrue(activity.isInPictureInPictureMode());
        // The mode change is delivered by hand so the callback runs; the new mode reaches the page
        // as a bare boolean argument.
        activity.onPictureInPictureModeChanged(true, new Configuration());
        assertEquals("javascript:try{onPip(true);}catch(e){}", js());
        // ispip follows the system feature, while ifpip follows the app op for picture in picture,
        // so MODE_IGNORED makes ifpip false.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        assertTrue(bridge.ispip());
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_PICTURE_IN_PICTURE,
                activity.getApplicationInfo().uid, activity.getPackageName(), AppOpsManager.MODE_IGNORED);
        assertFalse(bridge.ifpip());
        // piply opens the picture in picture settings screen.
        bridge.piply();
        assertEquals(Settings.ACTION_PICTURE_IN_PICTURE_SETTINGS, next().getAction());
    }

    @Test
    public void permissionsAreAskedAndResultsReachBehold() {
        // bestow turns true once both storage permissions are granted.
        assertFalse(bridge.bestow());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(bridge.bestow());
        bridge.rights();
        // rights requests with code 4, the same code fed to onRequestPermissionsResult below.
        assertEquals(4, shadowOf(activity).getLastRequestedPermission().requestCode);
        bridge.record();
        // record posts RecordTask, so the request only shows up after the looper runs.
        idle();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // behold names the callback that gets a result code. It gets 0 when the permission is
        // granted and 2 when it is denied with no rationale to show. It gets 1 when it is denied
        // and the rationale should be shown.
        bridge.behold("onRights");
        String[] asked = {Manifest.permission.RECORD_AUDIO};
        activity.onRequestPermissionsResult(4, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("javascript:try{onRights(0);}catch(e){}", js());
        activity.onRequestPermissionsResult(4, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("javascript:try{onRights(2);}catch(e){}", js());
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        activity.onRequestPermissionsResult(4, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("javascript:try{onRights(1);}catch(e){}", js());
        // A one-slot array lets the anonymous request record what grant received.
        String[][] granted = {null};
        chrome().onPermissionRequest(new PermissionRequest() {
            public android.net.Uri getOrigin() { return null; }
            public String[] getResources() { return new String[]{RESOURCE_AUDIO_CAPTURE}; }
            public void grant(String[] resources) { granted[0] = resources; }
            public void deny() { }
        });
        assertEquals(PermissionRequest.RESOURCE_AUDIO_CAPTURE, granted[0][0]);
    }

    @Test
    public void settingsPagesAndInstallPermission() {
        // isapp reports whether package installs may be requested; apply opens the unknown sources
        // screen.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        assertTrue(bridge.isapp());
        bridge.apply();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, next().getAction());
        // block turns false once notifications are disabled, and unseal opens this app's
        // notification settings with the package extra.
        shadowOf(activity.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        assertFalse(bridge.block());
        bridge.unseal();
        Intent unseal = next();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, unseal.getAction());
        assertEquals("com.geats.b", unseal.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        // details opens the app details page, whose data is a package: URI for this app.
        bridge.details();
        assertEquals("package:com.geats.b", next().getDataString());
    }

    @Test
    public void notifyPostsNotificationThatStartsMainActivity() {
        // notify posts under id 7; its content intent targets MainActivity and carries the script
        // as its action.
        bridge.notify(7, "Title", "Body", "act()");
        Notification notification = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(7);
        assertEquals("Title", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Body", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent action = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), action.getComponent().getClassName());
        assertEquals("act()", action.getAction());
        // Delivering that intent again makes the activity run the action with a javascript: prefix
        // and no try wrapper.
        controller.newIntent(action);
        assertEquals("javascript:act()", js());
    }

    /**
     * True when the flag's bit is set in the current window attributes.
     */
    private boolean windowFlag(int flag) {
        return (activity.getWindow().getAttributes().flags & flag) != 0;
    }

    @Test
    public void screenVolumeLightAndOrientation() {
        // voice sets and reads the music stream volume.
        bridge.voice(5);
        assertEquals(5, activity.getSystemService(AudioManager.class).getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(5, bridge.voice());
        // light() reads the system brightness setting, while light(51) changes only this window:
        // 51/255 gives 0.2.
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 120);
        assertEquals(120, bridge.light());
        bridge.light(51);
        bridge.shine(true);
        bridge.entire(true);
        // light, shine and entire post their work, so the window is checked only after idle().
        idle();
        assertEquals(0.2f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        assertTrue(windowFlag(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
        assertTrue(windowFlag(WindowManager.LayoutParams.FLAG_FULLSCREEN));
        bridge.shine(false);
        bridge.entire(false);
        idle();
        assertFalse(windowFlag(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
        assertFalse(windowFlag(WindowManager.LayoutParams.FLAG_FULLSCREEN));
        // screen(true) asks for landscape, erect(true) for portrait, and erect(false) returns to
        // unspecified.
        bridge.screen(true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        bridge.erect(true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        bridge.erect(false);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
    }

    @Test
    public void nightColorAndToast() {
        // night sets force dark on the shared webSettings, and night() reads back false after it
        // is turned off.
        bridge.night(true);
        assertEquals(WebSettings.FORCE_DARK_ON, activity.webSettings.getForceDark());
        bridge.night(false);
        assertEquals(WebSettings.FORCE_DARK_OFF, activity.webSettings.getForceDark());
        assertFalse(bridge.night());
        idle();
        // The flag is cleared first so the check after color() shows it was set again by the
        // posted bar color work.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        bridge.color();
        idle();
        assertTrue(windowFlag(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS));
        bridge.toast("hi");
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherAppsAreStartedFoundAndRemoved() {
        // intent starts an activity with the given action.
        bridge.intent("com.example.ACTION");
        assertEquals("com.example.ACTION", next().getAction());
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // A fake app with a launcher activity makes exist true and lets start launch it; starting
        // an unknown package starts nothing.
        installApp("com.example.other", launcher);
        assertTrue(bridge.exist("com.example.other"));
        assertFalse(bridge.exist("com.example.none"));
        bridge.start("com.example.other");
        assertEquals(new ComponentName("com.example.other", "com.example.other.Main"), next().getComponent());
        bridge.start("com.example.none");
        assertNull(next());
        // purge asks for an uninstall with a package: URI; share wraps a send intent in a chooser,
        // so the text is read from EXTRA_INTENT.
        bridge.purge("com.example.other");
        Intent purge = next();
        assertEquals(Intent.ACTION_DELETE, purge.getAction());
        assertEquals("package:com.example.other", purge.getDataString());
        bridge.share("text");
        assertEquals("text", next().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        // system, desktop and storage open the settings, home and downloads screens.
        bridge.system();
        assertEquals(Settings.ACTION_SETTINGS, next().getAction());
        bridge.desktop();
        assertTrue(next().hasCategory(Intent.CATEGORY_HOME));
        bridge.storage();
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, next().getAction());
        // secede finishes the activity.
        bridge.secede();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void browseOffersOtherBrowsersOrToasts() {
        // With no other app able to view https links, browse starts nothing and only shows a
        // toast.
        bridge.browse("https://e.example/");
        assertNull(next());
        assertEquals("系统不支持", ShadowToast.getTextOfLatestToast());
        // Once a browser app exists, browse starts a chooser whose main intent names that browser
        // and which lists no extra initial intents.
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addDataScheme("https");
        web.addCategory(Intent.CATEGORY_DEFAULT);
        installApp("com.example.browser", web);
        bridge.browse("https://e.example/");
        Intent chooser = next();
        Intent first = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.example.browser", first.getComponent().getPackageName());
        assertEquals(0, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);
    }

    @Test
    public void broadcastsAreSentReceivedAndStopped() {
        // blare sends a broadcast with one string extra, and the last sent broadcast carries it.
        bridge.blare("com.example.PING", "k", "v");
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        assertEquals("v", sent.get(sent.size() - 1).getStringExtra("k"));
        // fetch registers a receiver for the action that passes extra k to onPong as a quoted
        // string.
        bridge.fetch("com.example.PONG", "onPong", "k");
        activity.sendBroadcast(new Intent("com.example.PONG").putExtra("k", "got"));
        idle();
        assertEquals("javascript:try{onPong(\"got\");}catch(e){}", js());
        // radio unregisters that receiver, so a later broadcast leaves the last script unchanged.
        bridge.radio();
        activity.sendBroadcast(new Intent("com.example.PONG").putExtra("k", "late"));
        idle();
        assertEquals("javascript:try{onPong(\"got\");}catch(e){}", js());
    }
}
