/*
 * Dashboard button handler that posts "end_break_activity" to the view model's events for an
 * observer to act on.
 */
package app.activity;

import android.view.View;

public final class EndBreakClickListener implements View.OnClickListener {
  public final DashboardViewModel viewModel;

  public EndBreakClickListener(DashboardViewModel vm) {
    this.viewModel = vm;
  }

  @Override public final void onClick(View view) {
    viewModel.events.setValue("end_break_activity");
  }
}
