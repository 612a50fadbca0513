/*
 * Gives the EditText focus and then asks the input method service to show the soft keyboard for
 * it.
 */
package unnamed;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import mt.webapp.MainActivity;

/**
 * Focuses the field and shows the soft keyboard
 */
public class FocusDelayTask implements Runnable {

    private final MainActivity activity;
    private final EditText editText;

    public FocusDelayTask(MainActivity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public void run() {
        // Focus has to come first, because showSoftInput acts on the focused view; without it the
        // keyboard may not appear.
        this.editText.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(this.editText, 0);
    }
}
