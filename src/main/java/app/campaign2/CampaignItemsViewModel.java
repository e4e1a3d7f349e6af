/*
 * Builds the item list for one element's inspection-history screen on a background pool and
 * publishes it to items, or publishes a translated error to errorMessage. The list starts with a
 * status row for the element. Then, for each open anomaly with the newest first, it adds an
 * inspector and date row, one note for each Boolean or Radio2 answer that is false, and a row with
 * the anomaly comment. Building the list reads the database, may rewrite a stored inspection form
 * from synced data and may download an event.
 */
package app.campaign2;

import app.db.CursorAccessors;
import app.db.DatabaseManager;
import app.ids.StringIds;
import app.items.InspectionStatusItem;
import app.items.EventItem;
import app.items.NoteItem;
import app.items.LabelItem;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;
import app.listeners.AsyncViewModel;
import app.model2.ChangeRecord;
import app.model2.EventState;
import app.model2.FormItem;
import app.model2.ReportForm;
import app.model4.CampaignCategory;
import app.model4.CampaignElement;
import app.model4.CampaignElementInspection;
import app.model4.CampaignElementInspectionAnomaly;
import app.model4.CompanyUser;
import app.sync.AppBootstrap;
import app.sync.CampaignData;
import app.sync2.EventSync;
import app.sync.TranslationManager;
import app.util.DataStore;
import app.util.ServiceLocator;
import app.util.StringUtils;
import executor.MainThreadExecutor;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

public final class CampaignItemsViewModel extends AsyncViewModel {
    public String campaignId;
    public String campaignName;
    public String elementId;
    public String elementName;
    public final MutableLiveData<List<ListItem>> items = new MutableLiveData();
    public final MutableLiveData<String> errorMessage = new MutableLiveData();
    public EventState selectedType;

    /**
     * CampaignItemsLoader treats the first argument as the element id.
     */
    public final void loadItems(String campaignId, String categoryId) {
        try {
            // Each call replaces the inherited executor field with a new pool.
            executor = Executors.newFixedThreadPool(2);
            new MainThreadExecutor().runCallableOnMain(executor, new CampaignItemsLoader(campaignId, categoryId), new CursorAccessors() {
                @Override
                public final void onException(Exception e) {
                    // Any failure of the loader is logged and shown as one generic translated
                    // message, and items keeps its previous value.
                    CampaignItemsViewModel.this.errorMessage.postValue(TranslationManager.getTranslation(StringIds.mpost_loading_error));
                    Log.e("LoadCampaignItemsTask", "onError: ", e);
                }

                @Override
                public final void bindItem(Object result) {
                    List list = (List) result;
                    CampaignItemsViewModel.this.items.postValue(list);
                }
            });
        } finally {
            // shutdown only refuses new submissions: a task already submitted keeps running, and
            // the pool ends once it finishes.
            executor.shutdown();
        }
    }

    public static final class CampaignItemsLoader implements Callable {
        public final String elementId;
        public final String categoryId;

        public CampaignItemsLoader(String elementId, String categoryId) {
            this.elementId = elementId;
            this.categoryId = categoryId;
        }

        @Override
        public final Object call() {
            ArrayList result = new ArrayList();
            String elementId = this.elementId;
            String[] elementIds = new String[]{elementId};
            String query = "SELECT cat.* FROM CampaignCategory cat\nINNER JOIN CampaignElement ce on cat.Id = ce.FK_CampaignCategory\nWHERE ce.Id=?";
            Context context = AppBootstrap.appContext;
            CampaignElement element = CampaignData.loadElement(elementId);
            // The category is found through the element's foreign key; the categoryId argument is
            // used only by getInspectionStatus.
            CampaignCategory category = DatabaseManager.querySingle(context, CampaignCategory.class, query, elementIds);
            String elementName = element.name;
            String inspectionStatus = CampaignData.getInspectionStatus(elementId, category, categoryId);
            // The status row is highlighted when at least one anomaly is open.
            boolean hasOpenAnomalies = CampaignData.countOpenAnomalies(elementId) > 0;
            InspectionStatusItem statusItem = new InspectionStatusItem();
            statusItem.status = inspectionStatus;
            statusItem.highlighted = hasOpenAnomalies;
            statusItem.text = elementName;
            result.add(statusItem);
            Context context2 = AppBootstrap.appContext;
            String[] elementIdArray = new String[]{elementId};
            // Only the open anomalies of this element's inspections, newest StateDate first; each
            // one adds a group of rows below.
            ArrayList anomalies = DatabaseManager.queryListRaw(context2, CampaignElementInspectionAnomaly.class,
                    "SELECT ceia.*\nFROM CampaignElementInspectionAnomaly ceia\nINNER JOIN CampaignElementInspection cei ON ceia.FK_CampaignElementInspection = cei.Id\nWHERE cei.FK_CampaignElement=? AND ceia.Status='Open'ORDER BY StateDate DESC",
                    elementIdArray);
            for (Iterator iter = anomalies.iterator(); iter.hasNext(); ) {
                CampaignElementInspectionAnomaly anomaly = (CampaignElementInspectionAnomaly) iter.next();
                String inspectionId = anomaly.inspectionId;
                CampaignElementInspection inspection = new CampaignElementInspection();
                Context context3 = AppBootstrap.appContext;
                // Loads the inspection that owns the anomaly.
                inspection.loadByStringId(context3, inspectionId);
                // Stays UNDEFINED when anything in the lookup below throws, for example a
                // NullPointerException when the inspection has no eventData.
                String inspectorName = "UNDEFINED";
                try {
                    ReportForm eventData = inspection.eventData;
                    // The inspector's user id is read from the form's note field.
                    String inspectorId = eventData.note;
                    CompanyUser user = new CompanyUser();
                    user.loadByStringId(AppBootstrap.appContext, inspectorId);
                    String firstname = user.firstname;
                    String lastname = user.lastname;
                    // The first and last names are joined with a single space.
                    inspectorName = StringUtils.join(firstname, lastname, " ");
                } catch (Exception ignored) {
                }
                Date stateDate = inspection.completedDate;
                // The third EventItem argument is true when ServiceLocator.syncInfo is empty.
                boolean isOffline = ServiceLocator.syncInfo.isEmpty();
                EventItem eventItem = new EventItem(inspectorName, stateDate, isOffline);
                result.add(eventItem);
                String formId = inspection.inspectionId;
                Context ctx = AppBootstrap.appContext;
                // A second instance is loaded from the inspection's inspectionId. changeLabels
                // stays null, so no notes are added, unless this load succeeds and the form passes
                // the checks below.
                CampaignElementInspection form = new CampaignElementInspection();
                boolean loaded = form.loadByStringId(ctx, formId);
                List<String> changeLabels = null;
                if (loaded) {
                    ReportForm eventData = form.eventData;
                    if (eventData != null && !StringUtils.isBlank(eventData.title)) {
                        String subtitle = eventData.subtitle;
                        if (StringUtils.isBlank(subtitle)) {
                            // A form that has a title but no subtitle is completed from the synced
                            // order with that title, if one exists.
                            DataStore.OrderResult snapshot = ServiceLocator.syncInfo.getOrder(eventData.title);
                            if (snapshot != null) {
                                ReportForm reloaded = ReportForm.fromRecord(snapshot.order);
                                // The row is reloaded just before writing so the rebuilt form is
                                // saved onto freshly loaded data. If the reload fails nothing is
                                // saved, but the rebuilt form is still used for this list.
                                if (form.loadByStringId(ctx, formId)) {
                                    form.eventData = reloaded;
                                    form.updateFromContext(ctx);
                                }
                                eventData = reloaded;
                                subtitle = eventData.subtitle;
                            }
                        }
                        // If there is still no subtitle after the lookup above, no event is
                        // downloaded and no notes are produced.
                        if (!StringUtils.isBlank(eventData.subtitle)) {
                            // Notes are built only when the event download reports success.
                            boolean downloaded = EventSync.downloadEvent(ctx, subtitle);
                            if (downloaded) {
                                List<ChangeRecord> changes = eventData.items;
                                if (changes != null) {
                                    changeLabels = new ArrayList<>();
                                    for (ChangeRecord change : changes) {
                                        String field = change.fieldName;
                                        if (!StringUtils.isBlank(field)) {
                                            String label = change.fieldName;
                                            FormItem formItem = new FormItem(label);
                                            // Only Radio2 and Boolean fields count; every other
                                            // type is skipped.
                                            switch (formItem.getType()) {
                                                case Radio2:
                                                case Boolean:
                                                    boolean value = change.boolValue;
                                                    // A false answer becomes a note carrying the field's
                                                    // title; a true answer adds nothing.
                                                    if (!(value)) {
                                                        String itemLabel = formItem.getTitle();
                                                        changeLabels.add(itemLabel);
                                                    }
                                                    break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                if (changeLabels != null) {
                    for (String label : changeLabels) {
                        NoteItem noteItem = new NoteItem(label);
                        result.add(noteItem);
                    }
                }
                // Every anomaly ends its group with its comment, even when no inspector name or
                // notes were found.
                String comment = anomaly.comment;
                LabelItem labelItem = new LabelItem(comment);
                result.add(labelItem);
            }
            return result;
        }
    }
}
