/*
 * Dialog button listener for an HTTP auth request: on click it reads the typed text from the user
 * and password fields and passes both to handler.proceed.
 */
package unnamed;

import android.content.DialogInterface;
import android.webkit.HttpAuthHandler;
import android.widget.EditText;

/**
 * Proceeds the HTTP login with the typed account and password
 */
class LoginConfirmListener implements DialogInterface.OnClickListener {

    private final HttpAuthHandler handler;
    private final EditText user;
    private final EditText password;

    LoginConfirmListener(CustomWebViewClient client, HttpAuthHandler handler, EditText user, EditText password) {
        this.handler = handler;
        this.user = user;
        this.password = password;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The fields are read at click time, so the text typed up to the click is what gets sent;
        // the client argument is not kept.
        this.handler.proceed(this.user.getText().toString(), this.password.getText().toString());
    }
}
