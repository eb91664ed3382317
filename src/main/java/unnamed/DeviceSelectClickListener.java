package unnamed;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import s.x.b.p_2;
import s.x.c.w_2;
import s.x.c.y;

/**
 * The field types depend on kind. For kind 2, radio holds a two-argument callback and dialog the
 * AlertDialog; for kinds 0 and 1, dialog is the confirm Button.
 */
public final class DeviceSelectClickListener implements View.OnClickListener {
    // Picks the device option (0, 1) or the confirm action (2).
    public final int kind;

    public final Object radio;
    public final Object model;
    public final Object device;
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
        // Each option writes its model number and device string together, so the pair passed on
        // confirm always comes from one option.
        case 0:
            ((RadioButton)this.radio).setSelected(false);
            ((w_2)this.model).c = 0;
            ((y)this.device).c = "672c543f3dd3190e91fb4df744eae8aa";
            ((Button)this.dialog).setEnabled(true);
            ((Button)this.dialog).setClickable(true);
            return;
        case 1:
            ((RadioButton)this.radio).setSelected(false);
            ((w_2)this.model).c = 200;
            ((y)this.device).c = "9037be9595ef4e7186aeefc25afc8d98";
            ((Button)this.dialog).setEnabled(true);
            ((Button)this.dialog).setClickable(true);
            return;
        case 2:
            p_2 callback = (p_2)this.radio;
            selected = ((w_2)this.model).c;
            // y.c is cast to String; both options store strings there.
            String deviceValue = (String)((y)this.device).c;
            callback.invoke(selected, deviceValue);
            ((AlertDialog)this.dialog).dismiss();
            return;
        default:
            // Any other kind throws a NullPointerException.
            throw null;
        }
    }
}
