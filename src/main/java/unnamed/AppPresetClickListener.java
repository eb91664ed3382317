/*
 * Builds one of three click handlers for a preset dialog. Kinds 0 and 1 write a fixed model number
 * and fixed strings into shared Ref holders and enable the confirm button. Kind 2 reads those
 * holders, passes them to a Function4 and then dismisses the dialog. The confirm handler sees an
 * option's choice only when both are built with the same Ref objects, and then it reports
 * whichever option was clicked last.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.Ref;

public final class AppPresetClickListener implements View.OnClickListener {
    // Picks the companion app preset (0, 1) or the confirm action (2).
    public final int kind;

    /**
     * A RadioButton for kinds 0 and 1, but the Function4 callback for kind 2.
     */
    public final Object radio;
    public final Object model;
    public final Object hash;
    public final Object token;
    public final Object packageName;
    /**
     * A Button for kinds 0 and 1, but the AlertDialog to dismiss for kind 2.
     */
    public final Object button;

    public AppPresetClickListener(int kind, Object radio, Object model, Object hash, Object token, Object packageName, Object button) {
        this.kind = kind;
        this.radio = radio;
        this.model = model;
        this.hash = hash;
        this.token = token;
        this.packageName = packageName;
        this.button = button;
    }

    @Override
    public final void onClick(View it) {
        switch(this.kind) {
        // Kind 0 stores model 0 and puts the same string in both hash and token.
        case 0:
            ((RadioButton)this.radio).setSelected(false);
            ((Ref.IntRef)this.model).element = 0;
            ((Ref.ObjectRef)this.hash).element = "ebdf8d01ae673814b4b929829da36962";
            ((Ref.ObjectRef)this.token).element = "ebdf8d01ae673814b4b929829da36962";
            ((Ref.ObjectRef)this.packageName).element = "com.xiaomi.hm.health";
            ((Button)this.button).setEnabled(true);
            ((Button)this.button).setClickable(true);
            return;
        case 1:
            ((RadioButton)this.radio).setSelected(false);
            ((Ref.IntRef)this.model).element = 69;
            ((Ref.ObjectRef)this.hash).element = "5e7d1e5c82ffa8f5f773ae437dbcf397";
            ((Ref.ObjectRef)this.token).element = "76a0ad54bbf3d8b27a6b7d2e448786951615275681074";
            ((Ref.ObjectRef)this.packageName).element = "com.huami.watch.hmwatchmanager";
            ((Button)this.button).setEnabled(true);
            ((Button)this.button).setClickable(true);
            return;
        case 2:
            Function4 callback = (Function4)this.radio;
            // If no option was clicked first, these are whatever values the holders were created
            // with.
            int selected = ((Ref.IntRef)this.model).element;
            // The ObjectRef elements are cast to String; both presets store strings there.
            String hashValue = (String)((Ref.ObjectRef)this.hash).element;
            String tokenValue = (String)((Ref.ObjectRef)this.token).element;
            String packageValue = (String)((Ref.ObjectRef)this.packageName).element;
            callback.invoke(selected, hashValue, tokenValue, packageValue);
            ((AlertDialog)this.button).dismiss();
            return;
        default:
            throw null;
        }
    }
}
