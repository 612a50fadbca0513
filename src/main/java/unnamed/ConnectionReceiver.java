/*
 * Receives a broadcast, reads the string extra named by the activity's taskExtra, and calls the
 * page function named by taskCallback with it.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

import mt.webapp.MainActivity;

/**
 * Hands a received broadcast's extra to the page's fetch callback
 */
public class ConnectionReceiver extends BroadcastReceiver {

    private final MainActivity activity;

    public ConnectionReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String extra = intent.getStringExtra(this.activity.taskExtra);
        // JSONObject.quote turns the extra into a JS string literal, so "got" arrives as
        // onPong("got"); the try wrapper swallows errors thrown by the callback.
        this.activity.webView.evaluateJavascript("javascript:try{" + this.activity.taskCallback + "(" + JSONObject.quote(extra) + ");}catch(e){}", null);
    }
}
