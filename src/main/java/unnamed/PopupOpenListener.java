/*
 * Popup button listener that starts the stored intent through the client's startIntent, then
 * dismisses the popup.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Opens the other app, then closes the popup
 */
class PopupOpenListener implements View.OnClickListener {

    private final CustomWebViewClient client;
    private final Intent intent;
    private final PopupWindow popupWindow;

    PopupOpenListener(CustomWebViewClient client, Intent intent, PopupWindow popupWindow) {
        this.client = client;
        this.intent = intent;
        this.popupWindow = popupWindow;
    }

    @Override
    public void onClick(View view) {
        this.client.startIntent(this.intent);
        // Dismissing comes after the start, so if startIntent throws, this line is not reached and
        // the popup stays open.
        this.popupWindow.dismiss();
    }
}
