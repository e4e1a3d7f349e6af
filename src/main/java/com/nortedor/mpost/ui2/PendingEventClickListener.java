/*
 * Dialog button handler that asks the pending events screen to open the one event it was built
 * with. The button index is ignored, so any button wired to it opens the event.
 */
package com.nortedor.mpost.ui2;

import android.content.DialogInterface;

public final class PendingEventClickListener implements DialogInterface.OnClickListener {

    public final frm_pending_events owner;
    public final com.nortedor.mpost.ui2.frm_pending_events.PendingEvent event;

    public PendingEventClickListener(frm_pending_events o, com.nortedor.mpost.ui2.frm_pending_events.PendingEvent d) {
        owner = o;
        event = d;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.openEvent(event);
    }
}
