/*
 * Click handler for three device presets that share their holders and radio buttons. Each kind
 * clears the selected state of both radio buttons, writes a fixed model number, hash string and
 * device name into the Ref holders, and enables the button. Each click overwrites all three
 * holders, so clicking kind 1 and then kind 2 leaves model at 92 and deviceName at "gts2mini".
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import kotlin.jvm.internal.Ref;

/**
 * radioA and radioB must be RadioButtons, model a Ref.IntRef, hash and deviceName Ref.ObjectRefs,
 * and button a Button.
 */
public final class DevicePresetClickListener implements View.OnClickListener {
    // Picks which device preset this option applies.
    public final int kind;

    public final Object radioA;
    public final Object radioB;
    public final Object model;
    public final Object hash;
    public final Object deviceName;
    public final Object button;

    public DevicePresetClickListener(int kind, Object radioA, Object radioB, Object model, Object hash, Object deviceName, Object button) {
        this.kind = kind;
        this.radioA = radioA;
        this.radioB = radioB;
        this.model = model;
        this.hash = hash;
        this.deviceName = deviceName;
        this.button = button;
    }

    @Override
    public final void onClick(View it) {
        switch(this.kind) {
        // Kind 0 stores model 78 with device name "bipv2".
        case 0:
            ((RadioButton)this.radioA).setSelected(false);
            ((RadioButton)this.radioB).setSelected(false);
            ((Ref.IntRef)this.model).element = 78;
            ((Ref.ObjectRef)this.hash).element = "6738b4b57e566f14a91365309c92448e";
            ((Ref.ObjectRef)this.deviceName).element = "bipv2";
            ((Button)this.button).setEnabled(true);
            ((Button)this.button).setClickable(true);
            return;
        // Kind 1 keeps the device name of kind 0 but stores model 210 and a different hash, so
        // only the model and hash tell these two presets apart.
        case 1:
            ((RadioButton)this.radioA).setSelected(false);
            ((RadioButton)this.radioB).setSelected(false);
            ((Ref.IntRef)this.model).element = 210;
            ((Ref.ObjectRef)this.hash).element = "b98ef674cb9571d60856310402b28fff";
            ((Ref.ObjectRef)this.deviceName).element = "bipv2";
            ((Button)this.button).setEnabled(true);
            ((Button)this.button).setClickable(true);
            return;
        // Kind 2 is the only preset with a different device name.
        case 2:
            ((RadioButton)this.radioA).setSelected(false);
            ((RadioButton)this.radioB).setSelected(false);
            ((Ref.IntRef)this.model).element = 92;
            ((Ref.ObjectRef)this.hash).element = "9dd4668a2762a86e8b837b933a23efe4";
            ((Ref.ObjectRef)this.deviceName).element = "gts2mini";
            ((Button)this.button).setEnabled(true);
            ((Button)this.button).setClickable(true);
            return;
        default:
            // A kind outside 0 to 2 throws a NullPointerException.
            throw null;
        }
    }
}
