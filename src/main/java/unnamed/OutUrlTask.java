package unnamed;

import mt.webapp.MainActivity;

/**
 * Parses the intent that started the app again
 */
public class OutUrlTask implements Runnable {

    private final MainActivity activity;

    public OutUrlTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // launchIntent is read when the task runs, not when it is built, so the latest intent is
        // used.
        this.activity.parseSendReq(this.activity.launchIntent);
    }
}
