package unnamed;

import android.view.View;
import android.widget.TextView;

import kotlin.jvm.internal.Ref;

/**
 * All eight kinds run identical code. state must be a Ref.BooleanRef and label a TextView.
 */
public final class ChipToggleClickListener implements View.OnClickListener {
    // Picks which option chip this listener toggles.
    public final int kind;

    public final Object state;
    public final Object label;
    public ChipToggleClickListener(int kind, Object state, Object label) {
        this.kind = kind;
        this.state = state;
        this.label = label;
    }

    @Override
    public final void onClick(View it) {
        switch(this.kind) {
        // Flips element in place, so two clicks restore the first value. The chip's selected state is
        // then set from the new value, which keeps the chip and the flag in step.
        case 0:
            ((Ref.BooleanRef)this.state).element ^= true;
            TextView chip = (TextView)this.label;
            chip.setSelected(((Ref.BooleanRef)this.state).element);
            return;
        case 1:
            ((Ref.BooleanRef)this.state).element ^= true;
            chip = (TextView)this.label;
            chip.setSelected(((Ref.BooleanRef)this.state).element);
            return;
        case 2:
            ((Ref.BooleanRef)this.state).element ^= true;
            chip = (TextView)this.label;
            chip.setSelected(((Ref.BooleanRef)this.state).element);
            return;
        case 3:
            ((Ref.BooleanRef)this.state).element ^= true;
            chip = (TextView)this.label;
            chip.setSelected(((Ref.BooleanRef)this.state).element);
            return;
        case 4:
            ((Ref.BooleanRef)this.state).element ^= true;
            chip = (TextView)this.label;
            chip.setSelected(((Ref.BooleanRef)this.state).element);
            return;
        case 5:
            ((Ref.BooleanRef)this.state).element ^= true;
            chip = (TextView)this.label;
            chip.setSelected(((Ref.BooleanRef)this.state).element);
            return;
        case 6:
            ((Ref.BooleanRef)this.state).element ^= true;
            chip = (TextView)this.label;
            chip.setSelected(((Ref.BooleanRef)this.state).element);
            return;
        case 7:
            ((Ref.BooleanRef)this.state).element ^= true;
            chip = (TextView)this.label;
            chip.setSelected(((Ref.BooleanRef)this.state).element);
            return;
        default:
            // Kinds outside 0 to 7 throw a NullPointerException.
            throw null;
        }
    }
}
