/*
 * Calls the activity's applyBarColor directly, unlike ColorTask, which goes through
 * scheduleBarColor.
 */
package unnamed;

import mt.webapp.MainActivity;

/**
 * Colors the bars after the page
 */
public class RestoreNavTask implements Runnable {

    private final MainActivity activity;

    public RestoreNavTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.applyBarColor();
    }
}
