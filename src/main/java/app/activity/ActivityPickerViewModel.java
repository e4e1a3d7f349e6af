/*
 * Observable state for an activity picker: the chosen contract id, which ContractSelectListener
 * writes on click, and the rows to list.
 */
package app.activity;

import androidx.lifecycle.MutableLiveData;

import app.listeners.AsyncViewModel;

import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;

import java.util.List;

public final class ActivityPickerViewModel extends AsyncViewModel {
  public final MutableLiveData<String> selection = new MutableLiveData<>();
  public final MutableLiveData<List<ListItem>> activities = new MutableLiveData<>();
}
