package unnamed;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import kotlin.jvm.internal.Ref;

/**
 * Keeps two check boxes from both being checked. flag must be a Ref.BooleanRef and checkBox the
 * other CheckBox.
 */
public final class CheckBoxExclusiveListener implements CompoundButton.OnCheckedChangeListener {
    // Picks which check box this listener watches; checking it unchecks the other one.
    public final int kind;

    public final Object flag;
    public final Object checkBox;

    public CheckBoxExclusiveListener(int kind, Object flag, Object checkBox) {
        this.kind = kind;
        this.flag = flag;
        this.checkBox = checkBox;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        CheckBox other;
        switch(this.kind) {
        case 0:
            ((Ref.BooleanRef)this.flag).element = isChecked;
            // Only a check clears the other box. The uncheck that follows reaches that box's
            // listener with false and stops there, so two paired listeners cannot loop.
            if (isChecked) {
                other = (CheckBox)this.checkBox;
                // isChecked ^ true is always false here.
                other.setChecked(isChecked ^ true);
            }

            return;
        case 1:
            ((Ref.BooleanRef)this.flag).element = isChecked;
            if (isChecked) {
                other = (CheckBox)this.checkBox;
                other.setChecked(isChecked ^ true);
                return;
            }

            return;
        default:
            throw null;
        }
    }
}
