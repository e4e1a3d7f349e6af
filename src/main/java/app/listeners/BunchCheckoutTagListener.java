/*
 * Row buttons in the checkout list set the tagged DatabaseHelper's enabled flag: action 0 sets it
 * to true and any other action sets it to false. The list is then refreshed through the adapter's
 * activity. This flag becomes each event's longLoan when the checkout is saved. A click whose view
 * tag is not a DatabaseHelper changes nothing and triggers no refresh.
 */
package app.listeners;

import android.view.View;

import com.nortedor.mpost.ui2.frm_bunch_checkout;

import app.model2.DatabaseHelper;

public final class BunchCheckoutTagListener implements android.view.View.OnClickListener {
  public final int action;
  public final com.nortedor.mpost.ui2.frm_bunch_checkout.BunchAdapter bunchCheckoutAdapter;

  public BunchCheckoutTagListener(com.nortedor.mpost.ui2.frm_bunch_checkout.BunchAdapter bunchCheckoutAdapter, int action) {
    this.action = action;
    this.bunchCheckoutAdapter = bunchCheckoutAdapter;
  }

  @Override
  public final void onClick(View view) {

    switch (action) {
      case 0:
      {
          com.nortedor.mpost.ui2.frm_bunch_checkout.BunchAdapter adapter = bunchCheckoutAdapter;
          Object tag = view.getTag();
          if (tag instanceof DatabaseHelper) {
              ((DatabaseHelper) tag).enabled = true;
              adapter.activity.refreshAdapter(false);
          }
          return;
      }
      default:
      {
          com.nortedor.mpost.ui2.frm_bunch_checkout.BunchAdapter adapter = bunchCheckoutAdapter;
          Object tag = view.getTag();
          if (tag instanceof DatabaseHelper) {
              ((DatabaseHelper) tag).enabled = false;
              adapter.activity.refreshAdapter(false);
          }
          return;
      }
    }
  }
}
