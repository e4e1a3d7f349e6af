/*
 * Starts the order screen or the event screen for the tag shown in the info panel, passing the
 * tag's ids as intent extras.
 */
package app.dorlatec;

import android.content.Intent;
import android.view.View;

import com.nortedor.mpost.ui2.frm_event_main;
import com.nortedor.mpost.ui2.frm_order_show;
import com.nortedor.mpost.ui2.dorlatec.frm_tour_map;

import app.ui.list.ListRow;

/**
 * Opens a tag's screens: act 0 opens the order screen for tag.extraFive, and any other value
 * opens the event screen for tag.extraFour.
 */
public final class TagClickListener implements View.OnClickListener {
    public final int act;
    public final frm_tour_map owner;
    public final ListRow tag;

    public TagClickListener(frm_tour_map c, ListRow tag, int action) {
        this.owner = c;
        this.tag = tag;
        this.act = action;
    }

    @Override
    public void onClick(View v) {
        frm_tour_map context;
        ListRow tag;
        Intent intent;
        switch(act){
            case 0:
                context = owner;
                tag = this.tag;
                String orderId = tag.extraFive;
                intent = new Intent(context, frm_order_show.class);
                // The order screen receives only the order id, under InstructionId.
                intent.putExtra("InstructionId", orderId);
                context.startActivity(intent);
                return;
            default:
                context = owner;
                tag = this.tag;
                String eventId = tag.extraFour;
                intent = new Intent(context, frm_event_main.class);
                intent.putExtra("EventId", eventId);
                intent.putExtra("IsMandatory", true);
                intent.putExtra("StripCheckedId", tag.itemId);
                // The event screen is started for a result with request code 1, so the owner's
                // onActivityResult hears back. It also gets IsMandatory set to true and the tag's
                // itemId as StripCheckedId.
                context.startActivityForResult(intent, 1);
        }
    }
}
