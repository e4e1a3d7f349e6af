/*
 * Searches contracts in the local database off the main thread and publishes them as clickable
 * rows. search hands a ContractLoader to a new single-thread executor. The loader's loadItems
 * picks the records and toFilterRow turns each one into an ActionRow. The finished list arrives in
 * contracts, or a translated loading error arrives in stringData. Clicking a row writes its
 * contract id into selection, because the loader holds this view model's selection and passes
 * itself to each row's listener.
 */
package app.activity;

import app.sync.TranslationManager;
import app.sync.FormSyncHelper;

import app.util.StringUtils;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import app.listeners.AsyncViewModel;
import executor.MainThreadExecutor;
import app.db.CursorAccessors;
import app.db.DatabaseManager;
import app.sync.AppBootstrap;
import app.ids.StringIds;
import app.list.ItemListTask;
import app.model4.Activity2;
import app.model4.ActivityClient;
import app.model4.ActivityContract;
import app.ui.rows.ActionRow;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public final class ContractSearchViewModel extends AsyncViewModel {
  public final MutableLiveData<List<ActionRow>> contracts = new MutableLiveData<>();
  public final MutableLiveData<String> selection = new MutableLiveData<>();

  public final void search(final String query) {
    try {
      // Each call makes a new executor and stores it in the inherited field, replacing any earlier
      // one.
      executor = Executors.newSingleThreadExecutor();
      new MainThreadExecutor().runCallableOnMain(executor, new ContractLoader(query, selection),
                                                 new CursorAccessors() {
                                                   @Override public final void bindItem(Object data) {
                                                     contracts.setValue((List<ActionRow>) data);
                                                   }

                                                   @Override public final void onException(Exception ex) {
                                                     stringData.setValue(TranslationManager.getTranslation(StringIds.mpost_loading_error));
                                                   }
                                                 });
    } finally {
      // shutdown still lets tasks already submitted run to the end. It only stops this executor
      // from taking new ones.
      executor.shutdown();
    }
  }

  /** Loads contracts whose activity or client name matches the query, or all active contracts for a blank query. */
  public static final class ContractLoader extends ItemListTask {
    public final MutableLiveData<String> selection;
    public final String query;

    public ContractLoader(String query, MutableLiveData<String> selection) {
      super(1);
      this.selection = selection;
      this.query = query;
    }

    @Override public final ArrayList loadItems() {
      ArrayList list;
      String term = query;
      // A null or whitespace-only query skips the search and lists contracts whose own Active
      // column is 1. If the app context is unset, the result is null.
      if (term != null && !term.trim().isEmpty()) {
        list = new ArrayList<>();
        if (!term.isEmpty()) {
          // Trims the query, collapses runs of spaces to one and wraps the result in asterisks, so
          // GLOB matches the term anywhere in the name. For example, " road   works " reaches
          // toSearchTerm as "road works".
          String pattern = "*" + StringUtils.toSearchTerm(term.trim().replaceAll(" +", " ")) + "*";
          String[] args = {pattern, pattern};
          Class<?> contractClass = ActivityContract.class;
          Context context = AppBootstrap.appContext;
          // AND binds tighter than OR, so a contract matches when its active activity's name fits
          // the pattern or its active client's name does. Both placeholders get the same pattern.
          String sql = "SELECT ac.*\n" +
                        "FROM ActivityContract ac\n" +
                        "INNER JOIN Activity a ON ac.FK_Activity=a.Id\n" +
                        "INNER JOIN ActivityClient c ON ac.FK_Client=c.Id\n" +
                        "WHERE lower(a.Name) GLOB ? AND a.Active=1\n" +
                        "OR lower(c.Name) GLOB ? AND c.Active=1\n";
          list = DatabaseManager.queryListRaw(context, contractClass, sql, args);
        }
      } else {
        Context context = AppBootstrap.appContext;
        list = null;
        if (context != null) {
          list = DatabaseManager.queryAllWith(context, ActivityContract.class,
                                              "Active=1", null, null);
        }
      }
      return list;
    }

    /**
     * Looks up the contract's activity and client by id to fill the row's title and subtitle, and
     * keys the row by contract id.
     */
    @Override public final ListItem toFilterRow(Object record) {
      ActivityContract contract = (ActivityContract) record;
      Activity2 activity = FormSyncHelper.findEntityById(contract.activityId);
      ActivityClient client = FormSyncHelper.findCategoryById(contract.clientId);
      String contractId = contract.contractId;
      String activityName = activity.activityName;
      String clientName = client.name;
      ContractItemClickListener listener = new ContractItemClickListener(this, contract);
      ActionRow actionRow = new ActionRow();
      actionRow.title = activityName;
      actionRow.subtitle = clientName;
      actionRow.key = contractId;
      actionRow.clickListener = listener;
      return actionRow;
    }
  }
}
