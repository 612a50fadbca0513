package unnamed;

import mt.webapp.MainActivity;

/**
 * Schedules the bar color update on the UI thread
 */
public class ColorTask implements Runnable {

    private final MainActivity activity;

    public ColorTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // This only schedules the change; the bar colors change later.
        this.activity.scheduleBarColor();
    }
}
