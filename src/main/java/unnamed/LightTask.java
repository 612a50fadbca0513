/*
 * Sets the activity window's brightness from a 0..255 value.
 */
package unnamed;

import android.view.WindowManager;

import mt.webapp.MainActivity;

/**
 * Sets the window brightness from a 0..255 value
 */
public class LightTask implements Runnable {

    private final MainActivity activity;
    private final int value;

    public LightTask(MainActivity activity, int value) {
        this.activity = activity;
        this.value = value;
    }

    @Override
    public void run() {
        WindowManager.LayoutParams params = this.activity.getWindow().getAttributes();
        // Maps 0..255 onto screenBrightness's 0..1 scale: 51 gives 0.2, as DeviceTest checks; no
        // clamping is done here.
        params.screenBrightness = this.value / 255f;
        this.activity.getWindow().setAttributes(params);
    }
}
