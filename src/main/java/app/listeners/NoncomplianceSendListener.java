/*
 * Sends the noncompliance being edited and then closes its screen, filling in a missing guardroom
 * id first.
 */
package app.listeners;

import android.content.DialogInterface;

import app.model4.NonCompliance;
import app.sync.AppBootstrap;
import app.sync.ItemAction;
import app.util.StringUtils;

import com.nortedor.mpost.ui2.frm_noncompliance_main;

public final class NoncomplianceSendListener implements DialogInterface.OnClickListener {

    public final frm_noncompliance_main activity;

    public NoncomplianceSendListener(frm_noncompliance_main activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        final frm_noncompliance_main activity = this.activity;
        String gr = ((NonCompliance) activity.noncompliance.entity).guardroomId;
        // The guardroom id comes from AppBootstrap only when the stored one counts as blank, and
        // it is set before sync so the sent record carries it; an existing non-blank id is kept.
        if (StringUtils.isBlank(gr)) {
            gr = AppBootstrap.getGuardroomId();
            ((NonCompliance) activity.noncompliance.entity).guardroomId = gr;
        }
        activity.noncompliance.sync(ItemAction.Send, false);
        activity.finish();
    }
}
