/*
 * Supplies a category panel with its LiveData and defines three ItemListTask loaders that read
 * campaign categories or hierarchy nodes from the database. Each loader queries records in
 * loadItems. Its toFilterRow then turns each record into a TextRow labelled with the record's
 * name. The row's onClick is a DispatchRunnable carrying the loader, a per-loader code and the
 * record. code and title fill the panel header, itemsLive carries the row list, selectedLive the
 * chosen item, and titleLive later text such as a loading error.
 */
package app.campaign.ui;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;
import app.db.DatabaseManager;
import app.dispatch.DispatchRunnable;
import app.items.TextRow;
import app.list.ItemListTask;
import app.model4.CampaignCategory;
import app.model4.CampaignHierarchyNode;
import app.sync.AppBootstrap;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public final class CampaignRepository {
    public String code;
    public String title;
    public final MutableLiveData<String> titleLive;
    public final MutableLiveData<ChoiceItem> selectedLive;
    public final MutableLiveData<List<TextRow>> itemsLive;
    /**
     * Neither constructor sets the executor, so it stays null until assigned.
     */
    public ExecutorService executor;

    /**
     * code and title stay null here, so CategoryPanel.setup hides the title.
     */
    public CampaignRepository() {
        this.titleLive = new MutableLiveData<>();
        this.selectedLive = new MutableLiveData<>();
        this.itemsLive = new MutableLiveData<>();
    }

    /**
     * A null or empty title makes CategoryPanel.setup hide the header.
     */
    public CampaignRepository(String code, String title) {
        this.title = title;
        this.code = code;
        this.titleLive = new MutableLiveData<>();
        this.selectedLive = new MutableLiveData<>();
        this.itemsLive = new MutableLiveData<>();
    }

    public final static class ActiveLoader extends ItemListTask {
        public final MutableLiveData<ChoiceItem> activeLive;

        public ActiveLoader(MutableLiveData<ChoiceItem> activeLive) {
            super(1);
            this.activeLive = activeLive;
        }

        @Override
        public final ArrayList loadItems() {
            // Only categories whose Active column equals "1" are returned.
            return DatabaseManager.queryAllWith(AppBootstrap.appContext,
                CampaignCategory.class,
                "Active=?",
                new String[]{"1"},
                null);
        }

        @Override
        public final ListItem toFilterRow(Object record) {
            CampaignCategory category = (CampaignCategory) record;
            String name = category.name;
            TextRow row = new TextRow(name);
            // Category rows dispatch with code 11, child nodes with 12 and map-linked nodes with
            // 13, so the receiver can tell the loaders apart.
            row.onClick = new DispatchRunnable(this, 11, category);

            return row;
        }
    }

    public final static class CampaignHierarchyLoader extends ItemListTask {
        public final String occurrenceId;

        public final MutableLiveData<ChoiceItem> campaignLive;

        public CampaignHierarchyLoader(String occurrenceId, MutableLiveData<ChoiceItem> campaignLive) {
            super(1);
            this.occurrenceId = occurrenceId;
            this.campaignLive = campaignLive;
        }

        @Override
        public final ArrayList loadItems() {
            String occurrenceId = this.occurrenceId;
            ArrayList records;
            // With an occurrence id, only nodes whose campaign map has an element inspected in
            // that occurrence are loaded. DISTINCT keeps each node once, even when several
            // elements or inspections join to it.
            if (!StringUtils.isEmpty(occurrenceId)) {
                Context context = AppBootstrap.appContext;
                records = DatabaseManager.queryListRaw(context,
                    CampaignHierarchyNode.class,"""
                        SELECT DISTINCT chn.*
                        FROM CampaignHierarchyNode chn
                        INNER JOIN CampaignMap cm ON chn.FK_CampaignMap=cm.Id
                        INNER JOIN CampaignElement ce ON ce.FK_CampaignMap=cm.Id
                        INNER JOIN CampaignElementInspection ci ON ci.FK_CampaignElement=ce.Id
                        WHERE ci.FK_CampaignOccurrence=?""",
                    new String[]{occurrenceId});
            } else {
                // With a null or empty id, every node attached to any campaign map is loaded
                // instead.
                records = DatabaseManager.queryAllWith(AppBootstrap.appContext,
                    CampaignHierarchyNode.class,"FK_CampaignMap IS NOT NULL",
                    new String[0],
                    null);
            }
            return records;
        }

        @Override
        public final ListItem toFilterRow(Object record) {
            CampaignHierarchyNode node = (CampaignHierarchyNode) record;
            String name = node.name;

            TextRow row = new TextRow(name);
            row.onClick = new DispatchRunnable(this, 13, node);

            return row;
        }
    }

    public final static class ChildrenLoader extends ItemListTask {
        public final String parentId;

        public final MutableLiveData<ChoiceItem> childrenLive;

        public ChildrenLoader(String parentId, MutableLiveData<ChoiceItem> childrenLive) {
            super(1);
            this.parentId = parentId;
            this.childrenLive = childrenLive;
        }

        @Override
        public final ArrayList loadItems() {
            String parentId = this.parentId;

            // A non-empty parent id loads only that node's direct children. Otherwise the nodes
            // without a parent are loaded, so starting from an empty id gives the top level of the
            // hierarchy.
            return !StringUtils.isEmpty(parentId) ? DatabaseManager.queryAll(
                    AppBootstrap.appContext,
                    CampaignHierarchyNode.class, "FK_Parent=?", parentId, null
                ) :
                DatabaseManager.queryAllWith(AppBootstrap.appContext,
                    CampaignHierarchyNode.class, "FK_Parent IS NULL", new String[0], null
                );
        }

        @Override
        public final ListItem toFilterRow(Object record) {
            CampaignHierarchyNode node = (CampaignHierarchyNode) record;

            TextRow row = new TextRow(node.name);
            row.onClick = new DispatchRunnable(this, 12, node);

            return row;
        }
    }
}
