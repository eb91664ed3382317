/*
 * Click handler for a dialog button whose kinds 0 and 1 run the same steps: invoke action as a
 * Function0, then dismiss dialog as an AlertDialog. Any other kind throws a NullPointerException.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

import kotlin.jvm.functions.Function0;

public final class ActionDialogClickListener implements View.OnClickListener {
    // Picks which dialog button this listener serves; both run the action and close.
    public final int kind;

    public final Object action;
    public final Object dialog;
    public ActionDialogClickListener(int kind, Object action, Object dialog) {
        this.kind = kind;
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View it) {
        switch(this.kind) {
        // The action runs first, so if it throws, dismiss is never reached and the dialog stays
        // open.
        case 0:
            ((Function0)this.action).invoke();
            ((AlertDialog)this.dialog).dismiss();
            return;
        case 1:
            ((Function0)this.action).invoke();
            ((AlertDialog)this.dialog).dismiss();
            return;
        default:
            throw null;
        }
    }
}
