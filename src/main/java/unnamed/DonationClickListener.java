/*
 * Handles the two closing buttons of a donation dialog. Each button logs its own analytics event
 * through ViewHelper and then dismisses the dialog, and only kind 0 also stores a preference.
 */
package unnamed;

import helper.pref.Prefs;
import android.app.Dialog;
import android.view.View;

import app.base.core.util.helper.ViewHelper;
import com.google.firebase.analytics.FirebaseAnalytics;

public final class DonationClickListener implements View.OnClickListener {
    // Picks which of the donation dialog buttons this listener serves.
    public final int kind;

    public final Object analytics;
    public final Object dialog;
    public DonationClickListener(int kind, Object analytics, Object dialog) {
        this.kind = kind;
        this.analytics = analytics;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View it) {
        switch(this.kind) {
        case 0:
            ViewHelper.logEvent((FirebaseAnalytics)this.analytics, "donation_dont_ask_again");
            // Kind 1 writes nothing here, so only this kind changes DONT_ASK_DONATION_AGAIN.
            Prefs.putBoolean("DONT_ASK_DONATION_AGAIN", true);
            ((Dialog)this.dialog).dismiss();
            return;
        case 1:
            // Only the event is logged, and the preference is left as it was.
            ViewHelper.logEvent((FirebaseAnalytics)this.analytics, "donation_canceled");
            ((Dialog)this.dialog).dismiss();
            return;
        default:
            throw null;
        }
    }
}
