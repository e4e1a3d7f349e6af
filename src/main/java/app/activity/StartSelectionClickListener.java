/*
 * Dashboard button handler that posts "start_selection_activity" to the view model's events for an
 * observer to act on.
 */
package app.activity;

import android.view.View;

public final class StartSelectionClickListener implements View.OnClickListener {
  public final DashboardViewModel viewModel;

  public StartSelectionClickListener(DashboardViewModel vm) {
    this.viewModel = vm;
  }

  @Override public final void onClick(View view) {
    viewModel.events.setValue("start_selection_activity");
  }
}
