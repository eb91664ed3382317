/*
 * Tests the setup dialogs' click listeners directly, using hand-made views and a bare AlertDialog,
 * and then the health confirm dialog. The listeners share state through Kotlin Ref holders. A
 * selection click writes a folder number and an id into the refs and enables OK. A confirm click
 * reads the refs, hands them to a callback and dismisses the dialog. The order of calls therefore
 * matters: selections must run before the confirm that reads them.
 */
package com.welvorix.amazfitwatchface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import app.base.dialog.ConfirmDialogs;
import com.welvorix.amazfitbipwatchface.R;
import com.welvorix.amazfitwatchface.ui.MainActivity;
import helper.pref.Prefs;
import java.util.ArrayList;
import java.util.List;
import kotlin.Unit;
import kotlin.jvm.internal.Ref;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import unnamed.DevicePresetClickListener;
import unnamed.DeviceSelectClickListener;
import unnamed.ModelSelectClickListener;

/** The other flavours' setup dialogs, which MainActivity builds behind their flavour checks. */
public class FlavourDialogsTest extends AppTestBase {
    @Test
    public void optionsPassTheLastPickedValuesOnConfirm() {
        MainActivity activity = launch();
        RadioButton radio = new RadioButton(activity);
        Button ok = new Button(activity);
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.show();
        Ref.IntRef model = new Ref.IntRef();
        Ref.ObjectRef<String> hash = new Ref.ObjectRef<>();
        List<Object> stored = new ArrayList<>();
        // The same class is built as a selection handler with a radio button and OK, and as a
        // confirm handler with a callback and the dialog; the leading number picks which one runs.
        new DeviceSelectClickListener(0, radio, model, hash, ok).onClick(radio);
        // A second selection overwrites the refs written by the first.
        new DeviceSelectClickListener(1, radio, model, hash, ok).onClick(radio);
        assertTrue(ok.isEnabled());
        new DeviceSelectClickListener(2, (kotlin.jvm.functions.Function2<Integer, String, Unit>) (folder, id) -> {
            stored.add(folder);
            stored.add(id);
            return Unit.INSTANCE;
        }, model, hash, dialog).onClick(ok);
        // The confirm passes folder 200 together with the id held in the hash ref.
        assertEquals(List.of(200, "9037be9595ef4e7186aeefc25afc8d98"), stored);
        assertFalse(dialog.isShowing());
        // Shown again because the confirm above dismissed it.
        dialog.show();
        // The model dialog follows the same pattern but keeps only the folder, so the confirm
        // hands on just 209.
        new ModelSelectClickListener(1, radio, model, ok).onClick(radio);
        new ModelSelectClickListener(2, (kotlin.jvm.functions.Function1<Integer, Unit>) folder -> {
            stored.add(folder);
            return Unit.INSTANCE;
        }, model, dialog).onClick(ok);
        assertEquals(209, stored.get(2));
        // The preset listener writes the folder and the id straight into the refs; the extra
        // ObjectRef it is given is not checked here.
        new DevicePresetClickListener(2, radio, radio, model, hash, new Ref.ObjectRef<String>(), ok).onClick(radio);
        assertEquals(92, model.element);
        assertEquals("9dd4668a2762a86e8b837b933a23efe4", hash.element);
    }

    @Test
    public void healthConfirmStoresDontShowAgainAndRunsOk() {
        MainActivity activity = launch();
        boolean[] confirmed = {false};
        // The callback only records that OK ran.
        ConfirmDialogs.DialogLauncher.showConfirmDialog(activity, () -> {
            confirmed[0] = true;
            return Unit.INSTANCE;
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.chxbox_donot_show_again)).setChecked(true);
        // Ticking the box stores the flag at once, before OK is pressed.
        assertTrue(Prefs.getBoolean("CONFIRM_HEATH_ISTANLLED_BY_TAICHI"));
        dialog.findViewById(R.id.btn_ok).performClick();
        assertTrue(confirmed[0]);
        assertFalse(dialog.isShowing());
    }
}
