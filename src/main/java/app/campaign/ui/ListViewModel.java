/*
 * Backs a SearchPanel with its checkbox rows, a message and an executor, and defines the loader
 * that turns every CampaignAttribute record into a CheckItem. Rows carry the attribute's record id
 * and name. The loader's included and excluded id lists decide each row's starting state. An
 * excluded id shows checked but disabled, an included id checked and enabled, and any other id
 * unchecked and enabled.
 */
package app.campaign.ui;

import androidx.lifecycle.MutableLiveData;

import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;
import app.db.DatabaseManager;
import app.items.CheckItem;
import app.list.ItemListTask;
import app.model4.CampaignAttribute;
import app.sync.AppBootstrap;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public final class ListViewModel {
    public final MutableLiveData<List<CheckItem>> items = new MutableLiveData<>();
    public final MutableLiveData<String> message = new MutableLiveData<>();
    /**
     * ActionClickListener shuts this down when the panel closes.
     */
    public ExecutorService executor;

    public final static class ItemLoader extends ItemListTask {

        public final List<String> includedIds, excludedIds;

        public ItemLoader(List<String> includedIds, ArrayList<String> excludedIds) {
            super(1);
            this.includedIds = includedIds;
            this.excludedIds = excludedIds;
        }

        @Override
        public final ArrayList loadItems() {
            // No filter arguments are passed, so every attribute is loaded and the id lists are
            // applied per row instead.
            return DatabaseManager.queryAllWith(
                    AppBootstrap.appContext,
                    CampaignAttribute.class,
                    null,
                    null,
                    null
            );
        }

        @Override
        public final ListItem toFilterRow(Object record) {
            CampaignAttribute attribute = (CampaignAttribute) record;
            String id = attribute.recordId;
            String label = attribute.name;
            // includedIds must be non-null, while excludedIds may be null. For example, an id in
            // both lists gives selected true and enabled false; an id only in includedIds gives
            // true and true.
            boolean selected = includedIds.contains(id) || excludedIds != null && excludedIds.contains(attribute.recordId);
            boolean enabled = excludedIds == null || !excludedIds.contains(attribute.recordId);
            return new CheckItem(id, label, selected, enabled);
        }
    }
}
