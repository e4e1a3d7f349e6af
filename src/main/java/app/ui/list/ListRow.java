/*
 * Overlay item for one strip record. It pairs the strip's four display strings with the key, date
 * and flag of its inspection item, when there is one. Rows without an inspection item have a null
 * id and date and are never flagged. ListRowAdapter uses the date to choose how the row is drawn.
 */
package app.ui.list;

import android.view.View;
import app.model2.InspectionItem;
import app.model4.StripCheckedRecord;
import app.model4.StripRecord;
import com.nortedor.widget.mapview.OverlayItem;
import java.util.Date;

public final class ListRow extends OverlayItem {
    public View.OnClickListener clickListener;
    public final boolean flagged;
    public final String extraOne;
    public final String extraTwo;
    public final String extraFour;
    public final String extraFive;
    public final String itemId;
    public final Date date;

    public ListRow(StripRecord stripRecord, InspectionItem inspectionItem, String key, float x, float y) {
        super(key, x, y);
        // Throws NullPointerException for a null strip record before any field is read.
        stripRecord.getClass();
        this.extraOne = stripRecord.extraOne;
        this.extraTwo = stripRecord.extraTwo;
        this.extraFive = stripRecord.extraFive;
        this.extraFour = stripRecord.extraFour;
        this.itemId = inspectionItem != null ? inspectionItem.getRecordKey() : null;
        this.date = inspectionItem != null ? inspectionItem.getDate() : null;
        // Reads the flag straight from the inspection record.
        this.flagged = inspectionItem != null && ((StripCheckedRecord) inspectionItem.entity).flagged;
    }

    @Override
    public final String getKey() {
        return key;
    }

    @Override
    public final float getX() {
        return x;
    }

    @Override
    public final float getY() {
        return y;
    }
}
