package unnamed;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import mt.webapp.MainActivity;

/**
 * Asks for the recording permission; the result goes to behold's callback
 */
public class RecordTask implements Runnable {

    private final MainActivity activity;

    public RecordTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The activity's permissionRequest code routes the answer to onRequestPermissionsResult,
        // which passes it to behold's callback.
        ActivityCompat.requestPermissions(this.activity, new String[]{Manifest.permission.RECORD_AUDIO}, this.activity.permissionRequest);
    }
}
