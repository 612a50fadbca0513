/*
 * Checks the bridge's storage methods on MainActivity: saving data URLs and raw text into the
 * Downloads folder, the blob download path, two separate key-value stores and which of them a new
 * start clears, file operations under the app's own directories, and opening and sharing files
 * through a content URI. Each test calls bridge methods and checks the result through the file
 * system, the latest toast, the last script or the next started intent, with idle() before checks
 * on saves that finish on the main looper.
 */
package mt.webapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

/** Saving data, the key-value store, files, opening and sharing them. */
public class StorageTest extends AppTestBase {

    /**
     * Downloads under the external storage root that Robolectric provides for the test.
     */
    private File downloads() {
        return new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
    }

    /**
     * Requires exactly one saved file with the given suffix and returns its bytes, so a test fails
     * if a save makes no file or more than one.
     */
    private byte[] onlySaved(String suffix) throws Exception {
        File[] saved = downloads().listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(suffix));
        return Files.readAllBytes(saved[0].toPath());
    }

    @Test
    public void storageSavesDataUrlUnderDownloadsAndToasts() throws Exception {
        // The data URL's MIME type chooses the .png suffix, and its base64 part is decoded before
        // writing, giving the eight PNG signature bytes checked below.
        bridge.storage("data:image/png;base64,iVBORw0KGgo=");
        idle();
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, onlySaved(".png"));
        // With no lasting callback, a toast reports where the file went.
        assertTrue(ShadowToast.getTextOfLatestToast().contains(downloads().getAbsolutePath()));
    }

    @Test
    public void storageCallsLastingCallbackWithTheFile() {
        // With a lasting callback set, the saved file's path goes to it (slashes escaped, call
        // wrapped in try/catch) and no toast is shown.
        bridge.lasting("onSaved");
        bridge.storage("data:text/plain;base64,aGk=");
        idle();
        assertEquals("javascript:try{onSaved(\"" + downloads().listFiles()[0].getAbsolutePath().replace("/", "\\/") + "\");}catch(e){}", js());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void undecodableInputStillSaves() throws Exception {
        // Input that is not a data URL is written as it stands under a .bin name.
        bridge.storage("plain words");
        idle();
        assertEquals("plain words", new String(onlySaved(".bin")));
    }

    @Test
    public void failedSaveToasts() throws Exception {
        // A plain file named Downloads takes the folder's place, so the save cannot write there
        // and shows the failure toast.
        downloads().getParentFile().mkdirs();
        assertTrue(downloads().createNewFile());
        bridge.storage("data:text/plain;base64,aGk=");
        idle();
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void blobDownloadRunsBlobScript() {
        // An ordinary download URL runs no script.
        shadowOf(webView).getDownloadListener().onDownloadStart("https://a.example/f.zip", "", "", "", 1);
        assertNull(js());
        // A blob URL injects a script that fetches the blob with an XHR and passes the result to
        // webapp.storage, the same save path as a data URL.
        shadowOf(webView).getDownloadListener().onDownloadStart("blob:https://a.example/1", "", "", "", 1);
        assertTrue(js().contains("request.open('GET','blob:https://a.example/1',true);"));
        assertTrue(js().contains("window.webapp.storage(mtdata);"));
    }

    @Test
    public void keyValueStoreKeepsBothFilesApart() {
        // The last argument picks one of two stores, so the same key "k" holds a different value
        // in each.
        bridge.putsave("k", "first", true);
        bridge.putsave("k", "second", false);
        bridge.putinto("b", true, true);
        assertEquals("first", bridge.getsave("k", "none", true));
        assertEquals("second", bridge.getsave("k", "none", false));
        assertTrue(bridge.getinto("b", false, true));
        assertFalse(bridge.getinto("b", false, false));
        // editor(key, which) removes one key from one store; editor(which) empties one whole
        // store.
        bridge.editor("k", false);
        assertEquals("none", bridge.getsave("k", "none", false));
        assertEquals("first", bridge.getsave("k", "none", true));
        bridge.editor(true);
        assertEquals("none", bridge.getsave("k", "none", true));
        assertFalse(bridge.getinto("b", false, true));
    }

    @Test
    public void startClearsOnlyTheSecondFile() {
        bridge.putsave("k", "kept", true);
        bridge.putsave("k", "dropped", false);
        // Creating a new activity clears the store chosen by false and keeps the one chosen by
        // true.
        MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("kept", other.getsave("k", "none", true));
        assertEquals("none", other.getsave("k", "none", false));
    }

    @Test
    public void filesAreSavedReadListedRenamedAndRemoved() {
        // Works under the app's internal files directory.
        String dir = bridge.getdirc() + "/box";
        // Empty content makes a directory instead of a file.
        bridge.savefile(dir + "/sub", "");
        bridge.savefile(dir + "/a.txt", "data:text/plain;base64,aGk=");
        // gainfile returns the file's content base64-encoded, which matches the base64 part that
        // was saved.
        assertEquals("aGk=", bridge.gainfile(dir + "/a.txt"));
        // listfile joins entry names with backslashes and marks directories with a trailing slash;
        // the order is not fixed, so sets are compared.
        assertEquals(new HashSet<>(Arrays.asList("sub/", "a.txt")), new HashSet<>(Arrays.asList(bridge.listfile(dir).split("\\\\"))));
        // An empty directory lists as "/", a regular file as "\" and a missing path as null.
        assertEquals("/", bridge.listfile(dir + "/sub"));
        assertEquals("\\", bridge.listfile(dir + "/a.txt"));
        assertNull(bridge.listfile(dir + "/none"));
        assertNull(bridge.gainfile(dir + "/none"));
        // namefile takes only the new name, so the file stays in the same directory.
        bridge.namefile(dir + "/a.txt", "b.txt");
        assertFalse(bridge.stayfile(dir + "/a.txt"));
        assertTrue(bridge.stayfile(dir + "/b.txt"));
        bridge.awayfile(dir + "/b.txt");
        assertFalse(bridge.stayfile(dir + "/b.txt"));
        bridge.savefile(dir + "/sub/c.txt", "data:text/plain;base64,aGk=");
        // awayfile also removes a directory that still holds files.
        bridge.awayfile(dir);
        assertFalse(bridge.stayfile(dir));
    }

    @Test
    public void directoriesAndAssets() {
        // getdira, getdirb and getdirc map to the external storage root, the app's external files
        // directory and its internal files directory.
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), bridge.getdira());
        assertEquals(activity.getExternalFilesDir(null).getAbsolutePath(), bridge.getdirb());
        assertEquals(activity.getFilesDir().getAbsolutePath(), bridge.getdirc());
        // getfile returns an asset's bytes as base64, or null when there is no such asset.
        assertTrue(bridge.getfile("images/android-logo-mask.png").startsWith("iVBOR"));
        assertNull(bridge.getfile("missing.png"));
    }

    @Test
    public void openfileAndGivefileUseTheContentUri() {
        String path = bridge.getdirc() + "/note.txt";
        bridge.savefile(path, "data:text/plain;base64,aGk=");
        // The expected content URI is the provider authority followed by "/root" and the file's
        // absolute path.
        Uri uri = Uri.parse("content://com.geats.b.fileProvider/root" + path);
        // openfile starts a VIEW intent whose type comes from the file extension, with read
        // permission granted on the URI.
        bridge.openfile(path);
        Intent view = next();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(uri, view.getData());
        assertEquals("text/plain", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // givefile wraps a SEND intent in a chooser, with the same content URI as the stream.
        bridge.givefile(path);
        Intent shared = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals(uri, shared.getParcelableExtra(Intent.EXTRA_STREAM));
        // A file with no extension still opens through the same VIEW path.
        bridge.savefile(bridge.getdirc() + "/note", "data:text/plain;base64,aGk=");
        bridge.openfile(bridge.getdirc() + "/note");
        view = next();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("content://com.geats.b.fileProvider/root" + bridge.getdirc() + "/note"), view.getData());
        // Missing files start nothing, for both opening and sharing.
        bridge.openfile(path + ".gone");
        bridge.givefile(path + ".gone");
        assertNull(next());
    }
}
