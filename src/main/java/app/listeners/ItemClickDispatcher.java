/*
 * Routes a tap on a list row to the click logic of one of several screens. The constructor fixes a
 * numeric kind and a host object, and onItemClick switches on kind, casts host to the matching
 * screen and calls one private handler; kinds 0 to 19 each have their own handler, and any other
 * kind treats host as a CategoryPanel. Each handler reads the tapped row from that screen's
 * adapter, usually by a per-row type code. It then either changes adapter state (selection sets,
 * filter text, expanded or hidden flags) and rebuilds or redraws, or opens a dialog or another
 * activity. Photo branches store which field a picture belongs to on the screen's state before
 * starting frm_media_photo.
 */
package app.listeners;

import app.db.CursorAccessors;
import app.db.DbRecord;
import app.dialog.DialogClickListener;
import app.ids.StringIds;
import app.model2.Answer;
import app.model2.CachedBitmap;
import app.model2.ContainerState;
import app.model2.DatabaseHelper;
import app.model2.FieldResponse;
import app.model2.FormItem;
import app.model2.InspectionItem;
import app.model2.Repository;
import app.model2.EventSubForm;
import app.model2.Dimensions;
import app.model2.TitledItem;
import app.model2.VisitContext;
import app.model2.VisitSession;
import app.model4.BreakTemplate;
import app.model4.Event;
import app.model4.VisitCustomField;
import app.audit.model.BunchByPermission;
import app.audit.model.Lock;
import app.audit.model.LockNotInstalled;
import app.audit.model.PlannedVisit;
import app.audit.model.VisitEntry;
import app.campaign.ui.CategoryPanel;
import app.sync.AppBootstrap;
import app.sync.SyncedEntity;
import app.sync.TranslationManager;
import app.util.DeviceUtils;
import app.util.PrefStore;
import app.util.ServiceLocator;
import app.util.StringUtils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nortedor.mpost.ui2.CenterItemRunnable;
import com.nortedor.mpost.ui2.DateDialogFactory;
import com.nortedor.mpost.ui2.DialogFactory;
import com.nortedor.mpost.ui2.DurationPickerClickListener;
import com.nortedor.mpost.ui2.GpsConfirmDialogFactory;
import com.nortedor.mpost.ui2.ItemChoiceDialogFactory;
import com.nortedor.mpost.ui2.ListChoiceDialogFactory;
import com.nortedor.mpost.ui2.IntegerInputDialog;
import com.nortedor.mpost.ui2.PendingEventClickListener;
import com.nortedor.mpost.ui2.YesNoDialog;
import com.nortedor.mpost.ui2.SignatureDialogFactory;
import com.nortedor.mpost.ui2.StateChoiceClickListener;
import com.nortedor.mpost.ui2.TextInputDialogFactory;
import com.nortedor.mpost.ui2.TimeSelectDialog;
import com.nortedor.mpost.ui2.frm_add_tour;
import com.nortedor.mpost.ui2.frm_break;
import com.nortedor.mpost.ui2.frm_bunch_checkout;
import com.nortedor.mpost.ui2.frm_bunch_main;
import com.nortedor.mpost.ui2.frm_bunch_return;
import com.nortedor.mpost.ui2.frm_course_main;
import com.nortedor.mpost.ui2.frm_event_main;
import com.nortedor.mpost.ui2.frm_ibeacon_select;
import com.nortedor.mpost.ui2.frm_lock_install;
import com.nortedor.mpost.ui2.frm_lock_main;
import com.nortedor.mpost.ui2.frm_lock_remove;
import com.nortedor.mpost.ui2.frm_media_photo;
import com.nortedor.mpost.ui2.frm_order_show;
import com.nortedor.mpost.ui2.frm_pending_events;
import com.nortedor.mpost.ui2.frm_person_select;
import com.nortedor.mpost.ui2.frm_register_device;
import com.nortedor.mpost.ui2.frm_register_pending_add;
import com.nortedor.mpost.ui2.frm_shift;
import com.nortedor.mpost.ui2.frm_visitor_checkin;
import com.nortedor.mpost.ui2.frm_visitor_checkin_key;
import com.nortedor.mpost.ui2.frm_visitor_checkin_vehicle;
import com.nortedor.mpost.ui2.frm_visitor_checkout;
import com.nortedor.mpost.ui2.frm_visitor_main;
import com.nortedor.widget.ASDurationPicker;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

/**
 * Item click listener shared by several screens; {@code kind} selects the screen whose list
 * row was tapped and {@code host} is that screen (or its panel).
 */
public final class ItemClickDispatcher implements AdapterView.OnItemClickListener {
    /**
     * Screen or panel every handler acts on. It is cast to a concrete screen class on each tap, so
     * it must be the class that the kind value expects.
     */
    public final Object host;
    /**
     * Chooses the handler in onItemClick. It is final, so one dispatcher instance serves one
     * screen for its whole life.
     */
    public final int kind;

    /**
     * Neither argument is checked. If kind and host do not match, the mismatch only shows on the
     * first tap, as a ClassCastException inside the chosen handler.
     */
    public ItemClickDispatcher(int kind, Object host) {
        this.kind = kind;
        this.host = host;
    }

    /**
     * Only position is passed on to every handler. For kinds 0, 1, 3, 6, 7, 9 and 18 the parent is
     * also passed, cast to ListView, so those screens must use a ListView or AdapterView subclass
     * of it.
     */
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (kind) {
            case 0:      handleAddTourClick((ListView) parent, position); break;
            case 1:      handleBreakListAdapterClick((ListView) parent, position); break;
            case 2:      handleBunchCheckoutListAdapterClick(position); break;
            case 3:      handleBunchListAdapterClick((ListView) parent, position); break;
            case 4:      handleBunchReturnListAdapterClick(position); break;
            case 5:      handleCourseMainClick(position); break;
            case 6:      handleEventMainClick((ListView) parent, position); break;
            case 7:      handleBeaconSelectClick((ListView) parent, position); break;
            case 8:      handleLockInstallClick(position); break;
            case 9:      handleLockListAdapterClick((ListView) parent, position); break;
            case 10:     handleLockRemoveListAdapterClick(position); break;
            case 11:     handlePendingEventsClick(position); break;
            case 12:     handlePersonSelectClick(position); break;
            case 13:     handleRegisterDeviceClick(position); break;
            case 14:     handleRegisterPendingAddClick(position); break;
            case 15:     handleShiftMaterialClick(position); break;
            case 16:     handleVisitorCheckinClick(position); break;
            case 17:     handleVisitorCheckinKeyClick(position); break;
            case 18:     handleVisitorCheckoutClick((ListView) parent, position); break;
            case 19:     handleVisitorMainClick(position); break;
            // Any kind outside 0 to 19 hides the CategoryPanel host, whatever row was tapped.
            default:     hideCategoryPanel(); break;
        }
    }

    /**
     * All selection logic for this screen lives in the activity's stop adapter; the dispatcher
     * only forwards the position.
     */
    private void handleAddTourClick(ListView parent, int position) {
        frm_add_tour activity = (frm_add_tour) host;
        activity.stopAdapter.onItemClicked(position);
    }

    /**
     * Row type 3 selects the row's bucket, type 2 opens or closes the bucket list, and type 1
     * selects the row's occurrence if it is current. Any other type is ignored. A selection is
     * stored in adapter.selectedItem and drawn by notifyDataSetChanged.
     */
    private void handleBreakListAdapterClick(ListView parent, int position) {
        com.nortedor.mpost.ui2.frm_break.BreakListAdapter adapter = ((frm_break)host).adapter;
        com.nortedor.mpost.ui2.frm_break.BreakListAdapter.RowItem item = (com.nortedor.mpost.ui2.frm_break.BreakListAdapter.RowItem) adapter.getItem(position);
        DbRecord interaction;

        switch (item.type) {
            default:
                return;

            case 3:
                interaction = item.bucket;
                break;

            case 2:
                // Expansion stays as it is only when buckets are already expanded and the selected
                // item is a BreakTemplate; in every other case it flips. Example: collapsed with
                // an occurrence selected → expanded. Expanded with a template selected → stays
                // expanded, and rows are rebuilt anyway.
                if (!adapter.bucketsExpanded || !(adapter.selectedItem instanceof BreakTemplate))
                    adapter.bucketsExpanded = !adapter.bucketsExpanded;
                adapter.rebuildRows();
                return;

            case 1:
                // A row whose occurrence is not current shows a translated toast and returns
                // before the selection is touched, so the previous selection stays highlighted.
                if (!item.current) {
                    String text = TranslationManager.getTranslation(StringIds.mpost_break_not_scheduled_now);
                    Toast.makeText(adapter.activity, text, Toast.LENGTH_SHORT).show();
                    return;
                }

                interaction = item.occurrence;
                break;
        }

        // Only types 3 and 1 reach this point, and both assign interaction first. Storing it here
        // replaces any earlier selection, whether that was a bucket or an occurrence.
        adapter.selectedItem = interaction;
        adapter.notifyDataSetChanged();
    }

    /**
     * The row's position field is an index into the activity's data, not the list position. Type 2
     * rows toggle that index in selectedPositions; types 4, 5 and 7 hand off to the activity; all
     * other types do nothing.
     */
    private void handleBunchCheckoutListAdapterClick(int position) {
        com.nortedor.mpost.ui2.frm_bunch_checkout.BunchAdapter adapter = ((frm_bunch_checkout)host).bunchAdapter;
        com.nortedor.mpost.ui2.frm_bunch_checkout.BunchAdapter.RowItem item = (com.nortedor.mpost.ui2.frm_bunch_checkout.BunchAdapter.RowItem) adapter.rows.get(position);
        int type = item.type;
        int index = item.position;
        if (type == 2) {
            // add returns false when the index is already in the set, so the same call acts as a
            // toggle: the first tap adds the index and the second removes it. The rows are rebuilt
            // either way.
            if (!adapter.selectedPositions.add(index))
                adapter.selectedPositions.remove(index);
            adapter.rebuildRows();
        }
        else {
            frm_bunch_checkout activity = adapter.activity;

            switch(type) {
                case 4:
                    activity.openTakerSelection();
                break;
                case 5:
                    activity.showSignatureDialog();
                break;
                case 7:
                    // Type 7 takes a picture for the checkout entry at the row's index. The entry
                    // is cast to DatabaseHelper, and its meta bitmap is sent to the photo screen
                    // as bytes. If meta is null, a new CachedBitmap built from JPEG and 90 is sent
                    // instead.
                    DatabaseHelper customValue = (DatabaseHelper) activity.checkoutData.entries.get(index);
                    Intent intent2 = new Intent(activity, frm_media_photo.class);
                    // takePictureIndex records which checkout entry the photo belongs to. It is
                    // written before the activity is started with request code 2.
                    activity.takePictureIndex = index;
                    CachedBitmap content = customValue.meta;
                    if (content == null)
                        content = new CachedBitmap(Bitmap.CompressFormat.JPEG, 90);

                    intent2.putExtra("PictureHolder", content.toBytes());
                    activity.startActivityForResult(intent2, 2);
                break;
            }
        }
    }

    /**
     * Same row layout as the checkout list: type 2 toggles the row index in checkedPositions,
     * types 4, 5 and 6 open a person picker, a signature dialog or a comment dialog, and other
     * types are ignored.
     */
    private void handleBunchReturnListAdapterClick(int position) {
        com.nortedor.mpost.ui2.frm_bunch_return.BunchReturnAdapter adapter = ((frm_bunch_return)host).rowAdapter;
        com.nortedor.mpost.ui2.frm_bunch_return.BunchReturnAdapter.RowItem item = (com.nortedor.mpost.ui2.frm_bunch_return.BunchReturnAdapter.RowItem) adapter.rows.get(position);
        int type = item.type;
        int index = item.position;
        if (type == 2) {
            // The toggle relies on add returning false when the index is already present. Example:
            // a first tap on index 3 adds it; a second tap finds it present and removes it.
            if (!adapter.checkedPositions.add(index))
                adapter.checkedPositions.remove(index);
            adapter.rebuildRows();
        }
        else {
            final frm_bunch_return activity = adapter.activity;

            switch(type) {
                case 4: {
                    // The person screen is told its purpose through the Purpose extra (4 here) and
                    // answers with request code 1.
                    Intent intent = new Intent(activity, frm_person_select.class);
                    intent.putExtra("Purpose", 4);
                    activity.startActivityForResult(intent, 1);
                    break;
                }

                case 5: {
                    activity.showSignatureDialog();
                    break;
                }

                case 6:
                    // Type 6 edits the comment of the return entry at the row's index. The text
                    // field is prefilled with the entry's token, and DialogConfirmListener
                    // receives the field, the entry and 0 as its last argument.
                    final Repository content = (Repository) adapter.returnState.entries.get(index);

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setCancelable(true);
                    builder.setTitle(TranslationManager.getTranslation(StringIds.mpost_bunch_return_comment));
                    LayoutInflater inflater = LayoutInflater.from(activity);
                    // The lock install and visitor checkout comment dialogs below inflate the same
                    // layout and look up the same EditText id.
                    View view1 = inflater.inflate(2131427383, null);
                    final EditText editText = (EditText) view1.findViewById(2131232375);
                    editText.setText(content.token);
                    builder.setView(view1);
                    // Only a positive button is set. Because the builder is cancelable, pressing
                    // back closes the dialog without calling the listener, so the entry keeps its
                    // old token.
                    builder.setPositiveButton(TranslationManager.getTranslation(StringIds.mpost_ok), new DialogConfirmListener(activity, editText, content, 0));
                    AlertDialog dialog = builder.create();
                    dialog.show();
                break;
            }
        }
    }

    /**
     * A tap toggles the checked state of the row through the adapter. Rows whose strip reports
     * sequence 3 ignore taps; rows without a strip are still passed to toggleChecked.
     */
    private void handleCourseMainClick(int position) {
        com.nortedor.mpost.ui2.StripAdapter adapter = ((frm_course_main)host).stripAdapter;

        InspectionItem strip = null;
        com.nortedor.mpost.ui2.StripAdapter.ListEntry item = (com.nortedor.mpost.ui2.StripAdapter.ListEntry) adapter.getItem(position);

        if (item != null)
            strip = item.strip;

        if (strip != null && strip.getSequence() == 3)
            return;

        adapter.toggleChecked(item);
    }

    private void handleEventMainClick(ListView parent, int position) {
        com.nortedor.mpost.ui2.EventMainAdapter adapter = ((frm_event_main) host).adapter;

        // While some value holds edit focus, every tap on this list returns here without effect,
        // until focusedValue is null again.
        if (adapter.focusedValue != null)
            return;

        // The row comes from adapter.items by list position. Its type code picks the branch: 2 is
        // a form section, 5 to 12 are question rows, 25 a group header, 26 an order row and 0 an
        // event row; other types are ignored.
        com.nortedor.mpost.ui2.EventMainAdapter.ListItem item = adapter.items.get(position);
        Answer value;
        switch (item.type) {
            default:
                return;

            case 2:
                EventSubForm formSection = item.forms;
                // keepState holds only for a valid, tagged and complete section that is
                // currently not visible; such a section keeps its state, and the tap only resets
                // and rebuilds.
                boolean keepState = formSection.isValid()
                        && adapter.occurrence.isTagged(formSection)
                        && !adapter.isVisible(formSection)
                        && adapter.isSectionComplete(formSection);

                // Passing the negated isVisible result makes the call flip the section between its
                // two states. This only happens when keepState is false.
                if (!keepState)
                    adapter.setItemHidden(formSection, !adapter.isVisible(formSection));
                // resetHiddenState runs whether or not the section was flipped, and rebuildItems
                // then regenerates the row list from the new state.
                adapter.resetHiddenState();
                adapter.rebuildItems();
                break;

            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
                value = item.valueItem;
                FormItem formItem = value.getFormItemRef();
                // Visibility is read before resetHiddenState, so visible2 reflects the question's
                // state at the moment of the tap. The same flag later decides whether the list is
                // re-centred.
                boolean visible2 = adapter.isVisible(formItem);
                adapter.resetHiddenState();

                // A newly opened question with an editable value gets focus for editing.
                if (!visible2) {
                    adapter.setItemHidden(formItem, true);
                    // Focus is given only to a value that is not empty and not locked, and only
                    // for the field types listed. Questions of any other type just open without
                    // focus.
                    if (!value.isEmpty() && !adapter.isItemLocked(value)) {
                        switch (formItem.getType()) {
                            case ImageCanvas:
                            case Signature:
                            case Radio2:
                            case Boolean:
                            case EmailForNotification:
                            case Characters:
                            case Barcode:
                            case Text:
                            case Number:
                            case Time:
                            case Date:
                            case GPS:
                                // From now on the early return at the top of this handler blocks
                                // further taps on this list.
                                adapter.focusedValue = value;
                                break;
                            default:
                                break;
                        }
                    }
                }

                adapter.rebuildItems();
                if (visible2 == false) {
                    // Centring is posted 20 ms later on the list rather than done at once. This
                    // lets the ListView take in the rebuilt items first. It happens only when the
                    // tap opened the question.
                    parent.postDelayed(new CenterItemRunnable(adapter, value, parent, position), 20L);
                }
            break;

            case 26:
                // The local variable host in this case shadows the dispatcher's host field. The
                // order screen opens only when the persistent config has the POSTORDER_ENABLED key
                // for this activity; otherwise the tap does nothing.
                PrefStore applicationPrefs = ServiceLocator.persistentConfig;
                StatusBarActivity host = adapter.activity;
                if (applicationPrefs.hasKey(host, "POSTORDER_ENABLED")) {
                    Intent intent = new Intent(host, frm_order_show.class);
                    // InstructionId comes from getRecordKey and CanAcknowledge from whether the row
                    // is a child.
                    intent.putExtra("InstructionId", item.label.getRecordKey());
                    intent.putExtra("CanAcknowledge", item.isChild);
                    host.startActivity(intent);
                }
            break;

            case 25:
                {
                    // The group header state flips the same way as a section, but without
                    // resetHiddenState, so other open questions keep their state.
                    InstructionHeaderProvider key = adapter.groupState;
                    boolean isVisible = adapter.isVisible(key);
                    adapter.setItemHidden(key, !isVisible);
                    adapter.rebuildItems();
                }
            break;
            case 0: {
                SyncedEntity entity = item.event;
                String title = ((Event)entity.entity).description;

                // An event row with a null or blank description cannot be expanded; trimming first
                // makes a description of only spaces count as blank.
                if (StringUtils.isBlank(title == null ? "" : title.trim()))
                    return;

                // Event rows flip their state and only call notifyDataSetChanged, so the item list
                // is not regenerated as it is for the other row types.
                adapter.setItemHidden(entity, !adapter.isVisible(entity));
                adapter.notifyDataSetChanged();
            }

        }
    }

    private void handleBeaconSelectClick(ListView parent, int position) {
        frm_ibeacon_select activity = (frm_ibeacon_select)host;
        final ListView list = activity.beaconList;
        int checkedItem =  list.getCheckedItemPosition();

        // getCheckedItemPosition returns a negative value (ListView.INVALID_POSITION) when no row
        // is checked. The selected-container view is therefore shown only while some beacon row is
        // checked.
        int visibility = checkedItem < 0 ? View.GONE : View.VISIBLE;
        final View picture = activity.selectedContainer;
        picture.setVisibility(visibility);
    }

    private void handleLockInstallClick(int position) {
        frm_lock_install.LocationAdapter adapter = ((frm_lock_install)host).adapter;
        frm_lock_install.LocationAdapter.Row type = (frm_lock_install.LocationAdapter.Row) adapter.getItem(position);
        // Row types 2 and 3 open or close the container's item list; type 4 edits the container's
        // comment; other types are ignored.
        int typeId = type.type;
        frm_lock_install activity = adapter.activity;
        switch (typeId) {
            case 2:
            case 3:
                // XOR with true flips expanded. The first item's location dialog opens only when
                // expanding with at least one item in the container.
                adapter.expanded ^= true;
                adapter.rebuild();
                // Example: collapsed with two items → expands and opens the location dialog for
                // item 0. Collapsed with no items → expands with no dialog. Expanded → collapses
                // with no dialog.
                if (adapter.expanded && !adapter.container.items.items.isEmpty())
                    frm_lock_install.showLocationDialog(activity, adapter.container.items.getItem(0));
            break;

            case 4:
                final ContainerState selected = adapter.container;

                // Without a container no dialog opens, but the view still collapses below.
                if(selected != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setCancelable(true);
                    builder.setTitle(TranslationManager.getTranslation(StringIds.mpost_lock_install_comment));
                    LayoutInflater inflater = LayoutInflater.from(activity);
                    View view1 = inflater.inflate(2131427383, null);
                    final EditText editText = (EditText) view1.findViewById(2131232375);
                    editText.setText(selected.title);
                    builder.setView(view1);

                    // Same listener class as the bunch return comment, here with the container as
                    // target and 1 as the last argument. The field is prefilled with the
                    // container's title.
                    builder.setPositiveButton(TranslationManager.getTranslation(StringIds.mpost_ok), new DialogConfirmListener(activity, editText, selected, 1));
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }

                // The view collapses right after the dialog is shown, without waiting for OK.
                if (adapter.expanded) {
                    adapter.expanded = false;
                    adapter.rebuild();
                }
        }
    }

    private void handleLockListAdapterClick(ListView parent, int position) {
        frm_lock_main activity = (frm_lock_main) host;
        final View field = activity.searchBox;
        // Every tap first takes focus away from the search box and hides the keyboard, before the
        // filter below changes.
        boolean focus = field.hasFocus();
        if (focus) {
            DeviceUtils.hideKeyboard(activity, field);
            field.clearFocus();
        }
        com.nortedor.mpost.ui2.frm_lock_main.LockListAdapter adapter = activity.adapter;
        // position indexes visibleRows, the rows currently shown after filtering.
        com.nortedor.mpost.ui2.frm_lock_main.LockListAdapter.LockRow item = (com.nortedor.mpost.ui2.frm_lock_main.LockListAdapter.LockRow) adapter.visibleRows.get(position);
        int type = item.viewType;

        // Types 0 and 1 carry a LockNotInstalled, types 2 and 3 a Lock. Both groups act on
        // filterText in the same way, keyed by the row's getRecordKey.
        switch (type) {
            case 0:
            case 1: {
                LockNotInstalled content = item.lockInfo;
                // filterText must not be null, since equals is called on it. Tapping the row whose
                // getRecordKey is the current filter clears it; any other row sets the filter to that
                // value.
                if (!adapter.filterText.equals(content.getRecordKey())) {
                    adapter.filterText = content.getRecordKey();
                } else {
                    adapter.filterText = "";
                }

                adapter.refreshRows();
                break;
            }

            case 2:
            case 3:
                Lock info = item.otherInfo;

                // Example: filterText is "" and the tapped Lock has key K → filterText becomes K.
                // Tapping the same row again → "". Tapping another row with key M while K is set →
                // M.
                if (!adapter.filterText.equals(info.getRecordKey()))
                    adapter.filterText = info.getRecordKey();
                else
                    adapter.filterText = "";

                adapter.refreshRows();
                break;
        }
    }

    private void handleLockRemoveListAdapterClick(int position) {
        frm_lock_remove activity = (frm_lock_remove)host;
        // Rows of this list have no click action.
        com.nortedor.mpost.ui2.frm_lock_remove.LockRemoveAdapter.HeaderRow rowItem = (com.nortedor.mpost.ui2.frm_lock_remove.LockRemoveAdapter.HeaderRow) activity.lockAdapter.getItem(position);
    }

    private void handlePendingEventsClick(int position) {
        final frm_pending_events activity = (frm_pending_events)host;
        final EditText view1 = activity.searchBox;
        // The search box loses focus, but unlike the lock, bunch and visitor lists the keyboard is
        // not hidden here.
        if (view1.hasFocus())
            view1.clearFocus();

        // The report dialog appears only when AppBootstrap.isActionAllowed returns true for this
        // activity; otherwise the tap has no effect.
        if (AppBootstrap.isActionAllowed(activity)) {
            com.nortedor.mpost.ui2.frm_pending_events.PendingEvent adapter = (com.nortedor.mpost.ui2.frm_pending_events.PendingEvent) activity.adapter.getItem(position);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setCancelable(true);
            String yes = TranslationManager.getTranslation(StringIds.mpost_pending_open_report);
            Date startDate = adapter.startDate;
            // The start date is formatted as a medium date followed by a short time in the default
            // locale. When there is no start date, null is passed, and String.format prints a null
            // argument as the text null.
            String formatted = startDate == null ? null :
                            DateFormat.getDateInstance(DateFormat.MEDIUM).format(startDate) + " " + DateFormat.getTimeInstance(DateFormat.SHORT).format(startDate);
            builder.setMessage(String.format(yes, adapter.title, formatted));
            // No closes through CancelDialogListener; Yes passes the activity and the tapped
            // pending event to PendingEventClickListener.
            builder.setNegativeButton(TranslationManager.getTranslation(StringIds.mpost_no), new CancelDialogListener());
            builder.setPositiveButton(TranslationManager.getTranslation(StringIds.mpost_yes), new PendingEventClickListener(activity, adapter));
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    private void handlePersonSelectClick(int position) {
        frm_person_select activity = (frm_person_select)host;
        final ListView list = activity.resultList;
        // As in the beacon list, a negative checked position means no row is checked, and the hint
        // is then hidden.
        int checkedItem =  list.getCheckedItemPosition();

        int visibility = checkedItem < 0 ?  View.GONE : View.VISIBLE;
        final View hint = activity.selectHint;
        hint.setVisibility(visibility);
        // The keyboard is hidden only when a row is checked, so the search input keeps its
        // keyboard while nothing is selected.
        if (visibility == View.VISIBLE)
            DeviceUtils.hideKeyboard(activity, activity.searchInput);
    }

    private void handleRegisterDeviceClick(int position) {
        frm_register_device activity = (frm_register_device)host;
        frm_register_device.GuardroomAdapter adapter = activity.guardroomAdapter;
        TitledItem item = adapter.guardrooms.get(position);

        // Selection is compared by reference. Tapping the guardroom that is already selected
        // neither changes the selection nor redraws the list.
        if(adapter.selected != item)
        {
            adapter.selected = item;
            adapter.notifyDataSetChanged();
        }
    }

    private void handleRegisterPendingAddClick(int position) {
        frm_register_pending_add activity = (frm_register_pending_add)host;
        frm_register_pending_add.DeviceAdapter adapter = activity.deviceAdapter;
        TitledItem item = adapter.devices.get(position);

        // Same rule as the guardroom list: only a different device instance replaces
        // selectedDevice and triggers a redraw.
        if(adapter.selectedDevice != item)
        {
            adapter.selectedDevice = item;
            adapter.notifyDataSetChanged();
        }
    }

    private void handleShiftMaterialClick(int position) {
        frm_shift activity = (frm_shift)host;
        com.nortedor.mpost.ui2.frm_shift.MaterialAdapter adapter = activity.materialsAdapter;
        com.nortedor.mpost.ui2.frm_shift.MaterialAdapter.Row item = (com.nortedor.mpost.ui2.frm_shift.MaterialAdapter.Row) adapter.rows.get(position);

        // Only material rows of type 0 react. They open a dialog listing material states; the
        // tapped row's material is passed to StateChoiceClickListener along with both adapters and
        // the activity.
        if(item.type == 0)
        {
            final com.nortedor.mpost.ui2.frm_shift.MaterialAdapter.StateAdapter listAdapter = new com.nortedor.mpost.ui2.frm_shift.MaterialAdapter.StateAdapter();

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setCancelable(true);
            builder.setTitle(TranslationManager.getTranslation(StringIds.mpost_guardroommaterial_select_state));

            // The list is assigned to the new StateAdapter before it is filled. The adapter holds
            // this same ArrayList, so it shows the six entries added below, in this order.
            final ArrayList<String> list = new ArrayList<>();
            listAdapter.states = list;
            list.clear();
            list.add("VeryGood");
            list.add("Good");
            list.add("Average");
            list.add("Bad");
            list.add("Absent");
            list.add("OutOfOrder");

            builder.setAdapter(listAdapter, new StateChoiceClickListener(adapter, listAdapter, item.material, activity));
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    private void handleBunchListAdapterClick(ListView parent, int position) {
        frm_bunch_main activity = (frm_bunch_main) host;
        final EditText view1 = activity.searchField;
        boolean focus = view1.hasFocus();
        if (focus) {
            DeviceUtils.hideKeyboard(activity, view1);
            view1.clearFocus();
        }
        com.nortedor.mpost.ui2.frm_bunch_main.BunchAdapter adapter = activity.adapter;
        com.nortedor.mpost.ui2.frm_bunch_main.BunchAdapter.Row item = (com.nortedor.mpost.ui2.frm_bunch_main.BunchAdapter.Row) adapter.rows.get(position);
        int type = item.viewType;
        String name;
        // selectedIds is shared by group rows (type 0, keyed by loadedId) and single rows (type 1,
        // keyed by bunchId). An id that appears in both kinds of row toggles one shared entry.
        HashSet<String> set = adapter.selectedIds;

        switch (type) {
            case 3:
                // Header rows (type 3) collapse or expand by header text. A null header is mapped
                // to "", so all headerless groups toggle together.
                name = item.header;

                if (name == null)
                    name = "";

                HashSet<String> hashSet = adapter.collapsedGroups;
                if (hashSet.contains(name))
                    hashSet.remove(name);
                else
                    hashSet.add(name);

                adapter.rebuildRows();
                break;
            case 0:
                // Each tap on a group row flips its loadedId in selectedIds. Example: absent →
                // added, so selected; present → removed.
                name = item.groupItem.loadedId;
                if (!set.contains(name))
                    set.add(name);
                else
                    set.remove(name);

                adapter.rebuildRows();
                break;

            case 1:
                // Single rows flip their bunchId in the same set, so a bunch selected here also
                // counts as selected where the same id is used.
                name = item.singleItem.bunchId;
                if (!set.contains(name))
                    set.add(name);
                else
                    set.remove(name);

                adapter.rebuildRows();
                break;
        }

        // Runs after every tap, including row types the switch ignores, so the views that depend
        // on the selection follow the new state.
        activity.updateViewVisibility();
    }

    private void handleVisitorMainClick(int position) {
        frm_visitor_main activity = (frm_visitor_main) host;
        final EditText view1 = activity.searchField;
        boolean focus = view1.hasFocus();
        if (focus) {
            DeviceUtils.hideKeyboard(activity, view1);
            view1.clearFocus();
        }
        com.nortedor.mpost.ui2.frm_visitor_main.VisitorAdapter adapter = activity.adapter;
        com.nortedor.mpost.ui2.frm_visitor_main.VisitorAdapter.RowItem item = (com.nortedor.mpost.ui2.frm_visitor_main.VisitorAdapter.RowItem) adapter.rows.get(position);
        // Visitor rows filter the list by record key. Types 0 and 1 carry a PlannedVisit, types 2
        // and 3 a VisitEntry present on site.
        int type = item.viewType;

        switch (type) {
            case 0:
            case 1:
            {
                PlannedVisit value = item.plannedVisit;
                // The equals call on filterText needs it to be non-null. Example: filter "" and
                // key V → V; V again → "".
                if (!adapter.filterText.equals(value.getRecordKey()))
                    adapter.filterText = value.getRecordKey();
                else
                    adapter.filterText = "";

                adapter.rebuildRows();
                break;
            }

            case 2:
            case 3:
                VisitEntry visit = item.presentVisit;

                if (!adapter.filterText.equals(visit.getRecordKey()))
                    adapter.filterText = visit.getRecordKey();
                else
                    adapter.filterText = "";

                adapter.rebuildRows();
                break;
        }

    }

    private void handleVisitorCheckinKeyClick(int position) {
        frm_visitor_checkin_key activity = (frm_visitor_checkin_key)host;
        // Every item in adapter.items is cast to BunchByPermission, and its loadedId is handed to
        // openBunchCheckout.
        BunchByPermission bunch = (BunchByPermission) activity.adapter.items.get(position);
        activity.openBunchCheckout(bunch.loadedId);
    }

    private void handleVisitorCheckoutClick(ListView parent, int position) {
        com.nortedor.mpost.ui2.frm_visitor_checkout.CheckoutAdapter adapter = ((frm_visitor_checkout) host).adapter;
        com.nortedor.mpost.ui2.frm_visitor_checkout.CheckoutAdapter.Row row = (com.nortedor.mpost.ui2.frm_visitor_checkout.CheckoutAdapter.Row) adapter.rows.get(position);
        int type = row.type;
        frm_visitor_checkout activity = adapter.activity;

        // Row types 3, 5 and 7 react: 3 edits the checkout note, 5 edits a custom field, 7 toggles
        // a bunch; other types are ignored.
        switch (type) {

            case 3: {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setCancelable(true);
                builder.setTitle(TranslationManager.getTranslation(StringIds.mpost_visitor_checkout_comment));
                View view1 = LayoutInflater.from(activity).inflate(2131427383, null);
                ((EditText) view1.findViewById(2131232375)).setText(activity.state.note);
                builder.setView(view1);
                // DialogClickListener gets 16 and the whole inflated view, not only the EditText,
                // which was prefilled from activity.state.note.
                builder.setPositiveButton(TranslationManager.getTranslation(StringIds.mpost_ok), new DialogClickListener(activity, 16, view1));
                builder.create().show();
                break;
            }

            case 5: {
                VisitContext item = row.item;
                // Custom fields of type Picture go to the photo screen; every other type is edited
                // in a dialog chosen by its type string.
                boolean isPicture = "Picture".equals(item.visit.type);

                VisitCustomField customField = item.visit;
                if (isPicture) {
                    String key = customField.id;
                    // The stored picture is looked up in adapter.state.pictures by field id and
                    // cast to FieldResponse. A missing entry and an entry without a picture both
                    // fall back to a new CachedBitmap built from JPEG and 75.
                    FieldResponse value = (FieldResponse) adapter.state.pictures.get(key);

                    CachedBitmap meta = value != null ? value.picture : null;
                    if (meta == null)
                        meta = new CachedBitmap(Bitmap.CompressFormat.JPEG, 75);

                    String reference = customField.id;
                    Intent intent = new Intent(activity, frm_media_photo.class);
                    com.nortedor.mpost.ui2.frm_visitor_checkout.CheckoutState state = activity.state;
                    // mode and reference are stored on the checkout state before
                    // launching, so when the result for request code 1 arrives the state names
                    // this field id.
                    state.mode = 1;
                    state.reference = reference;
                    intent.putExtra("PictureHolder", meta.toBytes());
                    // If no activity handles the intent, the exception is dropped and the tap has
                    // no visible effect, but mode and reference stay set.
                    try {
                        activity.startActivityForResult(intent, 1);
                    } catch (ActivityNotFoundException e) {
                        // ignored
                    }
                }
                else {
                    String type2 = customField.type;
                    if (type2 == null)
                        type2 = "";

                    // Each supported field type gets its own dialog class with the activity and
                    // the VisitContext assigned. A type that is not listed leaves factory null, so
                    // no dialog opens.
                    CursorAccessors factory;
                    // A null type was mapped to "" above because a switch on a null String throws
                    // NullPointerException; "" then lands in the default branch.
                    switch (type2) {
                        case "Number": {
                            EditTextDialog dialogFactory = new EditTextDialog();
                            factory = dialogFactory;
                            dialogFactory.activity = activity;
                            dialogFactory.model = item;
                            break;
                        }

                        case "Radio2":
                        case "Boolean": {
                            VisitorCheckoutConfirmDialog dialogFactory = new VisitorCheckoutConfirmDialog();
                            factory = dialogFactory;
                            dialogFactory.activity = activity;
                            dialogFactory.pickerState = item;
                            break;
                        }

                        case "Radio3":
                        case "PredefinedList": {
                            ItemPickerDialog dialogFactory = new ItemPickerDialog();
                            factory = dialogFactory;
                            dialogFactory.activity = activity;
                            dialogFactory.model = item;
                            break;
                        }

                        case "Signature": {
                            VisitorCheckoutSignatureDialog dialogFactory = new VisitorCheckoutSignatureDialog();
                            factory = dialogFactory;
                            dialogFactory.activity = activity;
                            dialogFactory.model = item;
                            break;
                        }

                        case "Characters": {
                            NoteEditDialog dialogFactory = new NoteEditDialog();
                            factory = dialogFactory;
                            dialogFactory.activity = activity;
                            dialogFactory.model = item;
                            break;
                        }

                        case "ImageCanvas": {
                            SketchDialog dialogFactory = new SketchDialog();
                            factory = dialogFactory;
                            dialogFactory.activity = activity;
                            dialogFactory.model = item;
                            break;
                        }

                        case "GPS": {
                            CheckoutAlertDialog dialogFactory = new CheckoutAlertDialog();
                            factory = dialogFactory;
                            dialogFactory.activity = activity;
                            dialogFactory.visit = item;
                            break;
                        }

                        case "Date": {
                            CheckoutDatePicker dialogFactory = new CheckoutDatePicker();
                            factory = dialogFactory;
                            dialogFactory.activity = activity;
                            dialogFactory.visit = item;
                            break;
                        }

                        case "Text": {
                            VisitorCheckoutDialog dialogFactory = new VisitorCheckoutDialog();
                            factory = dialogFactory;
                            dialogFactory.checkoutScreen = activity;
                            dialogFactory.checkoutRecord = item;
                            break;
                        }

                        case "Time": {
                            VisitorCheckoutTimeDialog dialogFactory = new VisitorCheckoutTimeDialog();
                            factory = dialogFactory;
                            dialogFactory.activity = activity;
                            dialogFactory.pickerState = item;
                            break;
                        }

                        case "CustomList": {
                            VisitorCheckoutItemsDialog dialogFactory = new VisitorCheckoutItemsDialog();
                            factory = dialogFactory;
                            dialogFactory.checkoutScreen = activity;
                            dialogFactory.itemsRecord = item;
                            break;
                        }

                        default:
                            factory = null;
                            break;
                    }

                    Dialog dialog = null;
                    // createDialog receives the response stored under the field id in
                    // activity.state.pictures. A factory can return null, and then nothing is
                    // shown.
                    if (factory != null)
                        dialog = factory.createDialog((FieldResponse) activity.state.pictures.get(customField.id));

                    if (dialog != null)
                        dialog.show();
                }
                break;
            }

            case 7: {
                String visitorId = row.bunch.id;
                HashSet<String> selected = adapter.checkedKeys;
                // Each tap flips the bunch's id in checkedKeys.
                if (selected.contains(visitorId))
                    selected.remove(visitorId);
                else
                    selected.add(visitorId);

                adapter.rebuildRows();
                break;
            }
        }
    }

    private void handleVisitorCheckinClick(int position) {
        frm_visitor_checkin activity = (frm_visitor_checkin) host;
        com.nortedor.mpost.ui2.frm_visitor_checkin.VisitListAdapter adapter = activity.adapter;
        com.nortedor.mpost.ui2.frm_visitor_checkin.VisitListAdapter.Row row = (com.nortedor.mpost.ui2.frm_visitor_checkin.VisitListAdapter.Row) adapter.rows.get(position);
        // Row types 10, 2, 4, 5, 6, 7, 16 and 8 react; other types are ignored. The request codes
        // used here, 8, 1, 3, 2 and 4, all differ, so each result can be matched to its launching
        // row.
        int type = row.type;
        frm_visitor_checkin activity2 = adapter.owner;

        switch (type) {

            case 10: {
                VisitContext item = row.customField;
                // Same split as the checkout list: a Picture field opens the photo screen, and
                // other field types open the dialog chosen by the switch below.
                boolean isPicture = "Picture".equals(item.visit.type);

                VisitCustomField customField = item.visit;
                if (isPicture) {
                    String key = customField.id;
                    // The existing value comes from adapter.visit.getCustomValue, while the dialog
                    // branch below reads activity2.visit.getCustomValue for the same field id.
                    FieldResponse value = adapter.visit.getCustomValue(key);

                    CachedBitmap meta = value != null ? value.picture : null;
                    if (meta == null)
                        meta = new CachedBitmap(Bitmap.CompressFormat.JPEG, 75);

                    String reference = customField.id;
                    Intent intent = new Intent(activity2, frm_media_photo.class);
                    com.nortedor.mpost.ui2.frm_visitor_checkin.VisitState state = activity2.visit;
                    // Picture mode 2 and the field id are stored on the visit state before
                    // launching with request code 8. The visitor photo row below uses mode 1 and a
                    // null key instead.
                    state.pendingPictureMode = 2;
                    state.pendingPictureKey = reference;
                    intent.putExtra("PictureHolder", meta.toBytes());
                    try {
                        activity2.startActivityForResult(intent, 8);
                    } catch (ActivityNotFoundException e) {
                        // ignored
                    }
                }
                else {
                    String type2 = customField.type;
                    if (type2 == null)
                        type2 = "";

                    // This branch uses the ui2 DialogFactory classes, while the checkout list uses
                    // its own dialog classes. Unknown or null types again leave factory null and
                    // show nothing.
                    DialogFactory factory;
                    switch (type2) {
                        case "Number": {
                            IntegerInputDialog dialogFactory = new IntegerInputDialog();
                            factory = dialogFactory;
                            dialogFactory.host = activity2;
                            dialogFactory.visit = item;
                            break;
                        }

                        case "Radio2":
                        case "Boolean": {
                            YesNoDialog dialogFactory = new YesNoDialog();
                            factory = dialogFactory;
                            dialogFactory.host = activity2;
                            dialogFactory.visit = item;
                            break;
                        }

                        case "Radio3":
                        case "PredefinedList": {
                            ListChoiceDialogFactory dialogFactory = new ListChoiceDialogFactory();
                            factory = dialogFactory;
                            dialogFactory.activity = activity2;
                            dialogFactory.item = item;
                            break;
                        }

                        case "Signature": {
                            SignatureDialogFactory dialogFactory = new SignatureDialogFactory();
                            factory = dialogFactory;
                            dialogFactory.activity = activity2;
                            dialogFactory.item = item;
                            break;
                        }

                        case "Characters": {
                            com.nortedor.mpost.ui2.TextInputDialog dialogFactory = new com.nortedor.mpost.ui2.TextInputDialog();
                            factory = dialogFactory;
                            dialogFactory.host = activity2;
                            dialogFactory.visit = item;
                            break;
                        }

                        case "ImageCanvas": {
                            com.nortedor.mpost.ui2.SketchDialog dialogFactory = new com.nortedor.mpost.ui2.SketchDialog();
                            factory = dialogFactory;
                            dialogFactory.host = activity2;
                            dialogFactory.visit = item;
                            break;
                        }

                        case "GPS": {
                            GpsConfirmDialogFactory dialogFactory = new GpsConfirmDialogFactory();
                            factory = dialogFactory;
                            dialogFactory.activity = activity2;
                            dialogFactory.item = item;
                            break;
                        }

                        case "Date": {
                            DateDialogFactory dialogFactory = new DateDialogFactory();
                            factory = dialogFactory;
                            dialogFactory.activity = activity2;
                            dialogFactory.item = item;
                            break;
                        }

                        case "Text": {
                            TextInputDialogFactory dialogFactory = new TextInputDialogFactory();
                            factory = dialogFactory;
                            dialogFactory.activity = activity2;
                            dialogFactory.item = item;
                            break;
                        }

                        case "Time": {
                            TimeSelectDialog dialogFactory = new TimeSelectDialog();
                            factory = dialogFactory;
                            dialogFactory.host = activity2;
                            dialogFactory.visit = item;
                            break;
                        }

                        case "CustomList": {
                            ItemChoiceDialogFactory dialogFactory = new ItemChoiceDialogFactory();
                            factory = dialogFactory;
                            dialogFactory.activity = activity2;
                            dialogFactory.item = item;
                            break;
                        }

                        default:
                            factory = null;
                            break;
                    }


                    Dialog dialog = null;
                    if (factory != null)
                        dialog = factory.createDialog(activity2.visit.getCustomValue(customField.id));

                    if (dialog != null)
                        dialog.show();

                }

                break;
            }

            case 2: {
                activity2.showVisitTypePicker();
                break;
            }

            case 4: {
                Intent intent = new Intent(activity2, frm_person_select.class);
                intent.putExtra("Purpose", 1);
                com.nortedor.mpost.ui2.frm_visitor_checkin.VisitState state = activity2.visit;
                // The two mandatory flags are added only when the visit state and its visitTypes
                // exist. Without them, the person screen receives only Purpose 1.
                VisitSession requirements = state != null ? state.visitTypes : null;
                if (requirements != null) {
                    // refreshFlags runs only while initialized is false, and the check is repeated
                    // before each flag is read.
                    if (!requirements.initialized)
                        requirements.refreshFlags();
                    intent.putExtra("VisitorNameMandatory", requirements.requiresCheck);
                    if (!requirements.initialized)
                        requirements.refreshFlags();
                    intent.putExtra("VisitorCompanyMandatory", requirements.flagged);
                }
                activity2.startActivityForResult(intent, 1);
                break;
            }

            case 5: {
                // The visitor's own photo starts from the stored visitorPicture, or from a new
                // CachedBitmap built from JPEG and 90. It is sent with MaxWidth and MaxHeight of
                // 640 and answered with request code 3.
                CachedBitmap meta = adapter.visit.visitorPicture;
                if (meta == null)
                    meta = new CachedBitmap(Bitmap.CompressFormat.JPEG, 90);

                Intent intent = new Intent(activity2, frm_media_photo.class);
                com.nortedor.mpost.ui2.frm_visitor_checkin.VisitState state = activity2.visit;
                state.pendingPictureMode = 1;
                state.pendingPictureKey = null;
                intent.putExtra("MaxWidth", 640);
                intent.putExtra("MaxHeight", 640);
                intent.putExtra("PictureHolder", meta.toBytes());
                try {
                    activity2.startActivityForResult(intent, 3);
                } catch (ActivityNotFoundException e) {
                    // ignored
                }
                break;
            }

            case 6: {
                Intent intent = new Intent(activity2, frm_person_select.class);
                // The second person picker uses Purpose 2 and request code 2, which keeps its
                // result apart from the visitor picker's Purpose 1 and code 1.
                intent.putExtra("Purpose", 2);
                activity2.startActivityForResult(intent, 2);
                break;
            }

            case 7: {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity2);
                builder.setCancelable(true);
                builder.setTitle(TranslationManager.getTranslation(StringIds.mpost_visitor_checkin_maxduration));
                View view1 = LayoutInflater.from(activity2).inflate(2131427388, null);
                ASDurationPicker picker = (ASDurationPicker) view1.findViewById(2131231140);
                // width holds hours and height holds minutes.
                Dimensions duration = activity2.visit.maxDuration;
                int hours;
                int minutes;
                if (duration != null) {
                    hours = duration.width;
                    minutes = duration.height;
                } else {
                    hours = 0;
                    minutes = 0;
                }
                // the picker shows at most 99 hours
                picker.setCurrentHour(hours > 99 ? 99 : hours);
                // Example: a stored duration of 120 hours and 30 minutes opens the picker at 99
                // hours and 30 minutes. A null duration opens it at 0 and 0.
                picker.setCurrentMinute(minutes);
                builder.setView(view1);
                // DurationPickerClickListener receives the inflated view that contains the picker.
                builder.setPositiveButton(TranslationManager.getTranslation(StringIds.mpost_ok), new DurationPickerClickListener(activity2, view1));
                builder.create().show();
                break;
            }

            case 16: {
                // Type 16 opens the key screen through the activity with a null argument.
                activity2.openKeyActivity(null);
                break;
            }

            case 8: {
                // The vehicle screen is started with no extras and request code 4.
                activity2.startActivityForResult(new Intent(activity2, frm_visitor_checkin_vehicle.class), 4);
                break;
            }
        }

    }

    /**
     * Reached from the default branch only. A host that is not a CategoryPanel throws
     * ClassCastException here.
     */
    private void hideCategoryPanel() {
        ((CategoryPanel)host).hide();
    }
}
