package app.activity;

import androidx.lifecycle.q_2;

import app.listeners.AsyncViewModel;

import app.ui.base.ListItem;

import java.util.List;

/**
 * Exposes the picker's list rows and the selected contract id.
 */
public final class ActivityPickerViewModel extends AsyncViewModel {
  public final q_2<String> selection = new q_2<>();
  public final q_2<List<ListItem>> activities = new q_2<>();
}
