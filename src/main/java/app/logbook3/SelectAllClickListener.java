/*
 * Handles the event-type sheet's select-all and clear buttons. It sets the checked flag of every
 * item in the EventTypeAdapter, then asks the sheet's adapter to redraw all rows. A select value
 * of 0 checks every item; any other value unchecks every item.
 */
package app.logbook3;

import android.view.View;

import java.util.Iterator;

import app.listitems.CheckableItem;

public final class SelectAllClickListener implements View.OnClickListener {
    public final int select;
    public final EventTypeAdapter.SheetHolder holder;
    public final EventTypeAdapter adapter;

    public SelectAllClickListener(EventTypeAdapter.SheetHolder holder, EventTypeAdapter adapter, int select) {
        this.select = select;
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        switch (this.select) {
            case 0:
                EventTypeAdapter.SheetHolder checkHolder = this.holder;
                checkHolder.getClass();
                Iterator checkIterator = this.adapter.items.iterator();

                while (checkIterator.hasNext()) {
                    CheckableItem item = (CheckableItem) checkIterator.next();
                    item.checked = true;
                }

                // A full notifyDataSetChanged is used because every row's flag may have changed.
                checkHolder.adapter.notifyDataSetChanged();
                break;
            default:
                EventTypeAdapter.SheetHolder clearHolder = this.holder;
                clearHolder.getClass();
                Iterator clearIterator = this.adapter.items.iterator();

                while (clearIterator.hasNext()) {
                    CheckableItem item = (CheckableItem) clearIterator.next();
                    // Clearing mirrors the select branch, so an empty item list still triggers a
                    // redraw.
                    item.checked = false;
                }

                clearHolder.adapter.notifyDataSetChanged();
        }

    }
}
