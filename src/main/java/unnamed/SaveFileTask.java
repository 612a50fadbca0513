/*
 * Reports a saved file's absolute path. When activity.lastCallback is null or empty, it shows a
 * toast with the path. Otherwise it calls the page function named by lastCallback, passing the
 * path as a quoted JS string.
 */
package unnamed;

import android.text.TextUtils;
import android.widget.Toast;

import org.json.JSONObject;

import java.io.File;

import mt.webapp.MainActivity;

/**
 * Tells where a file was saved: a toast, or the page's lasting callback
 */
public class SaveFileTask implements Runnable {

    private final MainActivity activity;
    private final File file;

    public SaveFileTask(MainActivity activity, File file) {
        this.activity = activity;
        this.file = file;
    }

    @Override
    public void run() {
        String path = this.file.getAbsolutePath();
        // TextUtils.isEmpty treats null and an empty callback name alike, so either one leads to
        // the toast.
        if (TextUtils.isEmpty(this.activity.lastCallback)) {
            Toast.makeText(this.activity.getApplication(), "已保存至" + path, Toast.LENGTH_SHORT).show();
        } else {
            this.activity.webView.evaluateJavascript("javascript:try{" + this.activity.lastCallback + "(" + JSONObject.quote(path) + ");}catch(e){}", null);
        }
    }
}
