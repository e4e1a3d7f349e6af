package app.messages;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.nortedor.mpost.ui2.messaging.tools.MessageUtils;
import com.nortedor.mpost.ui2.recyclerview.ListItem;

import app.db.DatabaseManager;
import app.listeners.AsyncViewModel;
import app.model4.MailUser;
import app.sync.AppBootstrap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import ui.list.ActionItem;
import ui.list.CheckItem;
import ui.list.ItemGroup;

/**
 * State of the recipient picker: the loaded list, the filtered list published by the search field,
 * and a flag that is inverted whenever a selection changes in place so observers redraw.
 * booleanData is the loading flag.
 */
public final class RecipientsViewModel extends AsyncViewModel {

    public final MutableLiveData<List<ListItem>> items = new MutableLiveData<>();
    public final MutableLiveData<List<ListItem>> filtered = new MutableLiveData<>();
    // Inverted on every change, so it must start non-null.
    public final MutableLiveData<Boolean> flag = new MutableLiveData<>(false);

    /**
     * Builds one CheckItem per active mail user: key is the user id, enabled marks a CC recipient
     * and checked a selected one. The list starts with an ItemGroup holding one row per user
     * selected on entry.
     */
    public static final class LoadRecipientsTask implements Callable<List<ListItem>> {
        public final Set<String> toIds;
        public final Set<String> ccIds;
        public final MutableLiveData<Boolean> toggle;

        public LoadRecipientsTask(Set<String> toIds, Set<String> ccIds, MutableLiveData<Boolean> toggle) {
            // Copies, so later changes to the caller's sets do not reach the task.
            this.toIds = new HashSet<>(toIds);
            this.ccIds = new HashSet<>(ccIds);
            this.toggle = toggle;
        }

        @Override
        public final List<ListItem> call() {
            Context ctx = AppBootstrap.appContext;
            String sql = "SELECT mu.* FROM MailUser mu" +
                    "\nINNER JOIN CompanyUser cu ON mu.Id = cu.Id" +
                    "\nWHERE mu.Active=1" +
                    "\nORDER BY cu.Lastname, cu.Firstname";
            List<MailUser> users = DatabaseManager.queryListRaw(ctx, MailUser.class, sql, null);
            ItemGroup selected = new ItemGroup();
            List<ListItem> list = new ArrayList<>();
            list.add(selected);
            for (MailUser user : users) {
                // An id in both sets becomes a selected CC recipient.
                boolean cc = ccIds.contains(user.id);
                boolean checked = cc || toIds.contains(user.id);
                String name = MessageUtils.getMailUserName(user);
                CheckItem item = new CheckItem(name, user.id, cc, checked);
                item.onClick = new ToggleClickListener(this, item, 0);
                if (checked) {
                    selected.items.add(new ActionItem(name, user.id, cc, new ToggleClickListener(this, item, 1)));
                }
                list.add(item);
            }
            return list;
        }
    }
}
