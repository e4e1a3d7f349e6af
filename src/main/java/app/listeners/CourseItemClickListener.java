package app.listeners;

import android.os.Bundle;
import android.view.View;

import app.model2.InspectionItem;
import app.model4.StripRecord;
import app.util.StringUtils;

import com.nortedor.mpost.ui2.frm_course_main;

/**
 * Row click handler for the strip list. 0 toggles the row's checked state, and any other value
 * broadcasts a tour event.
 */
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
				// The icon's tag must be a row holder. Its entry is the one that gets toggled.
				com.nortedor.mpost.ui2.StripAdapter.BaseRowHolder h = (com.nortedor.mpost.ui2.StripAdapter.BaseRowHolder) view.getTag();
				adapter.toggleChecked(h.entry);
				break;

			default:
				// item click
                adapter = this.target;
                Object tag = view.getTag();
                // Only tags that are inspection items trigger a broadcast. Any other tag does
                // nothing.
                if (tag instanceof InspectionItem) {
                    InspectionItem i = (InspectionItem) tag;
                    StripRecord r = i.getReference();
                    // The event id stays null when the item has no reference.
                    String eventId = null;
                    if (r != null) {
                        eventId = r.extraFour;
                    }

                    Bundle p = new Bundle();
                    p.putString("TourManager.EXTRA_EVENT_ID", eventId);
                    p.putString("TourManager.EXTRA_STRIPCHECKED_ID", i.getId());
                    StringUtils.sendBroadcast(adapter.activity, "TourManager.BROADCAST_TOUR_EVENT", p);
                }

                break;
		}
	}

}
