/*
 * Watches system UI visibility on the decor view. Whenever the fullscreen bit is clear, meaning
 * the bars came back, it reapplies the stored uiOptions. Only SYSTEM_UI_FLAG_FULLSCREEN is tested.
 */
package unnamed;

import android.view.View;

import mt.webapp.MainActivity;

/**
 * Hides the bars again when they come back during fullscreen video
 */
public class VisibilityChangeListener implements View.OnSystemUiVisibilityChangeListener {

    private final View decor;
    private final int uiOptions;

    public VisibilityChangeListener(MainActivity activity, View decor, int uiOptions) {
        this.decor = decor;
        this.uiOptions = uiOptions;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            this.decor.setSystemUiVisibility(this.uiOptions);
        }
    }
}
