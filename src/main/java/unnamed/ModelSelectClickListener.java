/*
 * Builds one of three click handlers for a model choice dialog. Kinds 0 and 1 store a fixed model
 * number in a shared Ref.IntRef and enable the button. Kind 2 hands the stored number to a
 * Function1 and dismisses the dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

public final class ModelSelectClickListener implements View.OnClickListener {
    // Picks the model option (0, 1) or the confirm action (2).
    public final int kind;

    /**
     * A RadioButton for kinds 0 and 1, but the Function1 callback for kind 2. In the same way,
     * button is a Button for kinds 0 and 1 and the AlertDialog for kind 2.
     */
    public final Object radio;
    public final Object model;
    public final Object button;

    public ModelSelectClickListener(int kind, Object radio, Object model, Object button) {
        this.kind = kind;
        this.radio = radio;
        this.model = model;
        this.button = button;
    }

    @Override
    public final void onClick(View it) {
        int selected;
        switch(this.kind) {
        case 0:
            ((RadioButton)this.radio).setSelected(false);
            ((Ref.IntRef)this.model).element = 64;
            ((Button)this.button).setEnabled(true);
            ((Button)this.button).setClickable(true);
            return;
        case 1:
            ((RadioButton)this.radio).setSelected(false);
            ((Ref.IntRef)this.model).element = 209;
            ((Button)this.button).setEnabled(true);
            ((Button)this.button).setClickable(true);
            return;
        case 2:
            Function1 callback = (Function1)this.radio;
            // For example, clicking kind 1 and then kind 2 passes 209 to the callback.
            selected = ((Ref.IntRef)this.model).element;
            callback.invoke(selected);
            ((AlertDialog)this.button).dismiss();
            return;
        default:
            throw null;
        }
    }
}
