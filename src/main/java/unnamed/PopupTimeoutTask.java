package unnamed;

import android.widget.PopupWindow;

/**
 * Closes the popup when nobody chose in time
 */
class PopupTimeoutTask implements Runnable {

    private final PopupWindow popupWindow;

    PopupTimeoutTask(CustomWebViewClient client, PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    @Override
    public void run() {
        // If a button already closed the popup, this dismiss does nothing.
        this.popupWindow.dismiss();
    }
}
