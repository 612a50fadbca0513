/*
 * Shows a short toast with the fixed save-failure text through the application context, so the
 * toast does not depend on the activity window.
 */
package unnamed;

import android.widget.Toast;

import mt.webapp.MainActivity;

/**
 * Tells that saving failed
 */
public class ErrorToastTask implements Runnable {

    private final MainActivity activity;

    public ErrorToastTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Toast.makeText(this.activity.getApplication(), "保存失败", Toast.LENGTH_SHORT).show();
    }
}
