/*
 * Builds one of three click handlers for a device choice dialog. Kinds 0 and 1 record a fixed
 * model number and a fixed string in shared Ref holders and enable a button. Kind 2 passes the
 * recorded pair to a Function2 and then dismisses the dialog. The confirm handler sees a choice
 * only when it shares the same Ref objects with the option handlers.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;

public final class DeviceSelectClickListener implements View.OnClickListener {
    // Picks the device option (0, 1) or the confirm action (2).
    public final int kind;

    /**
     * A RadioButton for kinds 0 and 1, but the Function2 callback for kind 2.
     */
    public final Object radio;
    public final Object model;
    public final Object device;
    /**
     * Despite its name, kinds 0 and 1 cast this to a Button, and only kind 2 casts it to the
     * AlertDialog.
     */
    public final Object dialog;

    public DeviceSelectClickListener(int kind, Object radio, Object model, Object device, Object dialog) {
        this.kind = kind;
        this.radio = radio;
        this.model = model;
        this.device = device;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View it) {
        int selected;
        switch(this.kind) {
        case 0:
            ((RadioButton)this.radio).setSelected(false);
            ((Ref.IntRef)this.model).element = 0;
            ((Ref.ObjectRef)this.device).element = "672c543f3dd3190e91fb4df744eae8aa";
            ((Button)this.dialog).setEnabled(true);
            ((Button)this.dialog).setClickable(true);
            return;
        case 1:
            ((RadioButton)this.radio).setSelected(false);
            ((Ref.IntRef)this.model).element = 200;
            ((Ref.ObjectRef)this.device).element = "9037be9595ef4e7186aeefc25afc8d98";
            ((Button)this.dialog).setEnabled(true);
            ((Button)this.dialog).setClickable(true);
            return;
        case 2:
            Function2 callback = (Function2)this.radio;
            selected = ((Ref.IntRef)this.model).element;
            // device.element is cast to String; both options store strings there.
            String deviceValue = (String)((Ref.ObjectRef)this.device).element;
            callback.invoke(selected, deviceValue);
            ((AlertDialog)this.dialog).dismiss();
            return;
        default:
            throw null;
        }
    }
}
