/*
 * Sets or clears the window's FLAG_FULLSCREEN according to bl, then calls the activity's
 * syncFullscreen once the flag has changed, so the activity can act on the new state.
 */
package unnamed;

import android.view.WindowManager;

import mt.webapp.MainActivity;

/**
 * Enters or leaves full screen
 */
public class EntireTask implements Runnable {

    private final MainActivity activity;
    private final boolean bl;

    public EntireTask(MainActivity activity, boolean bl) {
        this.activity = activity;
        this.bl = bl;
    }

    @Override
    public void run() {
        if (this.bl) {
            this.activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        this.activity.syncFullscreen();
    }
}
