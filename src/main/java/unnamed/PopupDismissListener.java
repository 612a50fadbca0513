package unnamed;

import android.view.View;
import android.widget.PopupWindow;

/**
 * Closes the popup that asks to open another app
 */
class PopupDismissListener implements View.OnClickListener {

    private final PopupWindow popupWindow;

    PopupDismissListener(CustomWebViewClient client, PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    @Override
    public void onClick(View view) {
        // This only dismisses the popup; no intent is started.
        this.popupWindow.dismiss();
    }
}
