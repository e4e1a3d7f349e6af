/*
 * Builds a cancellable list dialog for one visit, titled with the visit name and listing the names
 * of its custom list items. A choice goes to ActionClickListener with id 8 and this object, and
 * checkoutScreen and itemsRecord must be set first.
 */
package app.listeners;

import android.app.AlertDialog;
import android.app.Dialog;

import app.db.CursorAccessors;
import app.model2.FieldResponse;
import app.model2.VisitContext;
import app.model4.CustomListItem;
import app.dialog.ActionClickListener;

import com.nortedor.mpost.ui2.frm_visitor_checkout;

import java.util.List;

public final class VisitorCheckoutItemsDialog extends CursorAccessors {
    public frm_visitor_checkout checkoutScreen;
    public VisitContext itemsRecord;

    @Override
    public Dialog createDialog(FieldResponse fieldResponse) {
        AlertDialog.Builder builder = new AlertDialog.Builder(checkoutScreen);
        builder.setCancelable(true);
        builder.setTitle(itemsRecord.visit.name);
        VisitContext record = itemsRecord;
        List<CustomListItem> listItems = record.getCustomListItems();
        // The names keep the item order, so a clicked index lines up with getCustomListItems; an
        // empty list gives a dialog with no entries.
        CharSequence[] names = new CharSequence[listItems.size()];
        for (int i = 0; i < listItems.size(); i++) {
            names[i] = listItems.get(i).name;
        }
        builder.setItems(names, new ActionClickListener(8, this));
        return builder.create();
    }
}
