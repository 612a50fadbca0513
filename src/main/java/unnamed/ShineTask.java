/*
 * Adds FLAG_KEEP_SCREEN_ON to the activity window when bl is true and clears it otherwise; the
 * flag keeps the screen on only while this window is visible.
 */
package unnamed;

import android.view.WindowManager;

import mt.webapp.MainActivity;

/**
 * Keeps the screen on, or lets it go off
 */
public class ShineTask implements Runnable {

    private final MainActivity activity;
    private final boolean bl;

    public ShineTask(MainActivity activity, boolean bl) {
        this.activity = activity;
        this.bl = bl;
    }

    @Override
    public void run() {
        if (this.bl) {
            this.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
