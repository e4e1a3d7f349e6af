/*
 * Dashboard button handler that ends the active shift through FormSyncHelper and only then
 * rebuilds the dashboard rows with refresh.
 */
package app.activity;

import app.sync.FormSyncHelper;

import android.view.View;

public final class RefreshClickListener implements View.OnClickListener {
  public final DashboardViewModel viewModel;

  public RefreshClickListener(DashboardViewModel vm) {
    this.viewModel = vm;
  }

  @Override public final void onClick(View view) {
    DashboardViewModel vm = viewModel;
    FormSyncHelper.endActiveShift();
    vm.refresh();
  }
}
