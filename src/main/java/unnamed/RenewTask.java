/*
 * Stores bl in the activity's rebound flag and enables or disables the refresh layout to match, so
 * the two stay in step.
 */
package unnamed;

import mt.webapp.MainActivity;

/**
 * Turns pull to refresh on or off
 */
public class RenewTask implements Runnable {

    private final MainActivity activity;
    private final boolean bl;

    public RenewTask(MainActivity activity, boolean bl) {
        this.activity = activity;
        this.bl = bl;
    }

    @Override
    public void run() {
        this.activity.rebound = this.bl;
        this.activity.refreshLayout.setEnabled(this.bl);
    }
}
