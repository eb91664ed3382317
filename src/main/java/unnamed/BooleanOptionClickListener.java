/*
 * Click handler for one of two options that share a Ref.BooleanRef. A click clears the label's
 * selected state, writes the option's value into the flag and turns the button on. Neither kind
 * reads the flag first, so the option clicked last sets its value.
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import kotlin.jvm.internal.Ref;

/**
 * label must be a TextView, flag a Ref.BooleanRef and button a Button.
 */
public final class BooleanOptionClickListener implements View.OnClickListener {
    // Picks whether this option sets the flag to false (0) or true (1).
    public final int kind;

    public final Object label;
    public final Object flag;
    public final Object button;

    public BooleanOptionClickListener(int kind, Object label, Object flag, Object button) {
        this.kind = kind;
        this.label = label;
        this.flag = flag;
        this.button = button;
    }

    @Override
    public final void onClick(View it) {
        switch(this.kind) {
        // The button is enabled and made clickable on every click, even when the flag already held
        // this value.
        case 0:
            ((TextView)this.label).setSelected(false);
            ((Ref.BooleanRef)this.flag).element = false;
            ((Button)this.button).setEnabled(true);
            ((Button)this.button).setClickable(true);
            return;
        case 1:
            ((TextView)this.label).setSelected(false);
            ((Ref.BooleanRef)this.flag).element = true;
            ((Button)this.button).setEnabled(true);
            ((Button)this.button).setClickable(true);
            return;
        default:
            throw null;
        }
    }
}
