/*
 * Click handler for two radio options that share a Ref.BooleanRef. A click clears the radio
 * button's selected state, writes false for kind 0 or true for kind 1, and enables the button. The
 * flag is only written, never read, so the option clicked last decides its value: clicking kind 0
 * and then kind 1 leaves it true.
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import kotlin.jvm.internal.Ref;

/**
 * radio must be a RadioButton, flag a Ref.BooleanRef and button a Button.
 */
public final class RadioBooleanClickListener implements View.OnClickListener {
    // Picks whether this option sets the flag to false (0) or true (1).
    public final int kind;

    public final Object radio;
    public final Object flag;
    public final Object button;

    public RadioBooleanClickListener(int kind, Object radio, Object flag, Object button) {
        this.kind = kind;
        this.radio = radio;
        this.flag = flag;
        this.button = button;
    }

    @Override
    public final void onClick(View it) {
        switch(this.kind) {
        case 0:
            ((RadioButton)this.radio).setSelected(false);
            ((Ref.BooleanRef)this.flag).element = false;
            ((Button)this.button).setEnabled(true);
            ((Button)this.button).setClickable(true);
            return;
        case 1:
            ((RadioButton)this.radio).setSelected(false);
            ((Ref.BooleanRef)this.flag).element = true;
            ((Button)this.button).setEnabled(true);
            ((Button)this.button).setClickable(true);
            return;
        default:
            // Any other kind throws a NullPointerException.
            throw null;
        }
    }
}
