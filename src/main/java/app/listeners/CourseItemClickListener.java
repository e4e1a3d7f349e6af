/*
 * Click handler for rows of the strip list adapter. Action 0 toggles the checked state of the
 * row's entry, and any other action broadcasts a tour event for the clicked inspection item. The
 * clicked view's tag carries the data: a row holder for icon clicks and an InspectionItem for item
 * clicks.
 */
package app.listeners;

import android.os.Bundle;
import android.view.View;

import app.model2.InspectionItem;
import app.model4.StripRecord;
import app.util.StringUtils;

import com.nortedor.mpost.ui2.frm_course_main;

public final class CourseItemClickListener implements View.OnClickListener {

    private final int action;
    private final com.nortedor.mpost.ui2.StripAdapter target;

    public CourseItemClickListener(com.nortedor.mpost.ui2.StripAdapter target, int action) {
        this.action = action;
        this.target = target;
    }

	@Override
	public void onClick(View view) {
		switch (action) {
			case 0:
				// item icon click
				com.nortedor.mpost.ui2.StripAdapter adapter = this.target;
				// The icon view's tag must be a BaseRowHolder; the cast throws ClassCastException
				// for any other tag.
				com.nortedor.mpost.ui2.StripAdapter.BaseRowHolder holder = (com.nortedor.mpost.ui2.StripAdapter.BaseRowHolder) view.getTag();
				adapter.toggleChecked(holder.entry);
				break;

			default:
				// item click
                adapter = this.target;
                Object tag = view.getTag();
                // Views whose tag is not an InspectionItem, including a null tag, send no
                // broadcast.
                if (tag instanceof InspectionItem) {
                    InspectionItem item = (InspectionItem) tag;
                    StripRecord reference = item.getReference();
                    String eventId = null;
                    // With no reference the event id stays null and is still put into the
                    // broadcast extras, next to the item's id.
                    if (reference != null) {
                        eventId = reference.extraFour;
                    }

                    Bundle extras = new Bundle();
                    extras.putString("TourManager.EXTRA_EVENT_ID", eventId);
                    extras.putString("TourManager.EXTRA_STRIPCHECKED_ID", item.getId());
                    StringUtils.sendBroadcast(adapter.activity, "TourManager.BROADCAST_TOUR_EVENT", extras);
                }

                break;
		}
	}

}
