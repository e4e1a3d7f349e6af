/*
 * Marks a bunch return row as ready or not ready when one of its buttons is clicked. The row's
 * Repository is read from the clicked view's tag, and after the change the owning activity redraws
 * its rows.
 */
package app.listeners;

import android.view.View;

import com.nortedor.mpost.ui2.frm_bunch_return;

import app.model2.Repository;

public final class BunchReturnItemClickListener implements View.OnClickListener {
  public final com.nortedor.mpost.ui2.frm_bunch_return.BunchReturnAdapter adapter;
  public final int action;

  public BunchReturnItemClickListener(com.nortedor.mpost.ui2.frm_bunch_return.BunchReturnAdapter adapter, int action) {
    this.action = action;
    this.adapter = adapter;
  }

  @Override
  public void onClick(View v) {
    switch (action) {
      case 0:
        // Only a Repository tag is acted on; any other tag, null included, leaves the rows
        // untouched.
        Object odata = v.getTag();
        if (odata instanceof Repository) {
          Repository container = (Repository) odata;
          // Action 0 sets ready to true and every other action sets it to false. Both then call
          // refreshRows(false) so the row shows its new state.
          container.ready = true;
          adapter.activity.refreshRows(false);
        }
        break;
      default:
        Object odata2 = v.getTag();
        if (odata2 instanceof Repository) {
          Repository conf = (Repository) odata2;
          conf.ready = false;
          adapter.activity.refreshRows(false);
        }
        break;
    }
  }
}
