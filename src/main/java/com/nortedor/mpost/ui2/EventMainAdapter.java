package com.nortedor.mpost.ui2;

import app.dialog.CheckboxDialogFactory;
import app.dialog.ConfirmDialog;
import app.dialog.DateDialogFactory;
import app.dialog.EventTimeDialog;
import app.dialog.ItemsDialog;
import app.dialog.SecondTextInputDialog;
import app.dialog.TextInputDialog;
import app.dialog.ThirdTextInputDialog;
import app.dialog.TitleMessageDialog;
import app.listeners.EventItemClickListener;
import app.listeners.InstructionHeaderProvider;
import app.model2.Answer;
import app.model2.EventState;
import app.model2.EventSubForm;
import app.model2.FormItem;
import app.model2.SectionEntry;
import app.model4.Event;
import app.sync.LabelProvider;
import app.sync.SyncedEntity;
import app.view.ViewInflater;

import com.nortedor.mpost.R;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Rows of the event report on frm_event_main: the event header (0), its post orders header (25)
 * and orders (26), then per sub form a header (2) and one row per visible field (5 to 12 by field
 * type). A tap on a field row opens it (ItemClickDispatcher); an open field's edit button opens
 * the dialog that edits its answer, and the dialog refreshes the screen.
 */
public final class EventMainAdapter extends BaseAdapter {

    public static final int TYPE_EVENT = 0;
    public static final int TYPE_SECTION = 2;
    public static final int TYPE_TEXT = 5;
    public static final int TYPE_CHOICE = 6;
    public static final int TYPE_YESNO = 7;
    public static final int TYPE_DATE = 8;
    public static final int TYPE_SIGNATURE = 9;
    public static final int TYPE_PICTURE = 10;
    public static final int TYPE_LOCATION = 11;
    public static final int TYPE_LABEL = 12;
    public static final int TYPE_ORDER_HEADER = 25;
    public static final int TYPE_ORDER = 26;

    /** One list row. */
    public static final class ListItem {
        public int type;
        public SyncedEntity event;
        public EventSubForm forms;
        public Answer valueItem;
        public LabelProvider label;
        public boolean isChild;

        public ListItem(int type) {
            this.type = type;
        }
    }

    /** Tag of a row's controls: the row view and the answer it shows. */
    public static final class ValueTag {
        public final View view;
        public final Answer answer;

        public ValueTag(View view, Answer answer) {
            this.view = view;
            this.answer = answer;
        }
    }

    public final frm_event_main activity;
    public final EventState occurrence;
    public ArrayList<ListItem> items = new ArrayList<ListItem>();
    public Answer focusedValue;
    public final InstructionHeaderProvider groupState = new InstructionHeaderProvider();
    // Keys of the open rows: sub forms, the event header, the order group and at most one field.
    public final HashSet<Object> shown = new HashSet<Object>();

    public EventMainAdapter(frm_event_main activity, EventState occurrence) {
        this.activity = activity;
        this.occurrence = occurrence;
        // Every sub form starts open.
        for (EventSubForm section : occurrence.getSubForms()) {
            shown.add(section);
        }
    }

    public final boolean isVisible(Object key) {
        return shown.contains(key);
    }

    public final void setItemHidden(Object key, boolean open) {
        if (open) {
            shown.add(key);
        } else {
            shown.remove(key);
        }
    }

    /** Closes the open field; sub forms and groups keep their state. */
    public final void resetHiddenState() {
        ArrayList<Object> fields = new ArrayList<Object>();
        for (Object key : shown) {
            if (key instanceof FormItem) {
                fields.add(key);
            }
        }
        shown.removeAll(fields);
    }

    public final boolean isEditing() {
        return focusedValue != null;
    }

    public final void dismissFocus() {
        focusedValue = null;
        resetHiddenState();
        rebuildItems();
    }

    /** The report cannot be changed once it is read only, and a locked answer stays as it is. */
    public final boolean isItemLocked(Answer answer) {
        return activity.readOnly || (answer != null && answer.isPresent());
    }

    public final boolean isAnswerLocked(Answer answer) {
        return isItemLocked(answer);
    }

    /** A sub form is complete when each of its fields that takes a value has one. */
    public final boolean isSectionComplete(EventSubForm section) {
        for (FormItem field : section.getFields()) {
            if (field.getType() == app.model2.FieldType.Label) {
                continue;
            }
            Answer answer = occurrence.findValue(section, field);
            if (answer == null || answer.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /** Closes a complete sub form, or opens it again. */
    public final void refreshSection(EventSubForm section, boolean open) {
        setItemHidden(section, open || !isSectionComplete(section));
    }

    public final void refreshList() {
        rebuildItems();
    }

    public final void rebuildItems() {
        ArrayList<ListItem> rows = new ArrayList<ListItem>();
        SectionEntry form = occurrence.getForm();
        if (form != null) {
            ListItem header = new ListItem(TYPE_EVENT);
            header.event = form;
            rows.add(header);
            List orders = form.getInstructions();
            if (!orders.isEmpty()) {
                rows.add(new ListItem(TYPE_ORDER_HEADER));
                if (isVisible(groupState)) {
                    for (Object order : orders) {
                        ListItem row = new ListItem(TYPE_ORDER);
                        row.label = (LabelProvider) order;
                        row.isChild = true;
                        rows.add(row);
                    }
                }
            }
        }
        for (EventSubForm section : occurrence.getSubForms()) {
            ListItem sectionRow = new ListItem(TYPE_SECTION);
            sectionRow.forms = section;
            rows.add(sectionRow);
            if (!isVisible(section)) {
                continue;
            }
            for (FormItem field : section.getFields()) {
                ListItem row = new ListItem(rowType(field));
                row.forms = section;
                row.valueItem = occurrence.getOrCreateValue(section, field);
                rows.add(row);
            }
        }
        items = rows;
        notifyDataSetChanged();
    }

    public static int rowType(FormItem field) {
        switch (field.getType()) {
            case Text:
            case Characters:
            case Number:
            case EmailForNotification:
                return TYPE_TEXT;
            case Radio3:
            case PredefinedList:
            case CustomList:
                return TYPE_CHOICE;
            case Radio2:
            case Boolean:
                return TYPE_YESNO;
            case Date:
            case Time:
                return TYPE_DATE;
            case Signature:
            case ImageCanvas:
                return TYPE_SIGNATURE;
            case Picture:
                return TYPE_PICTURE;
            case GPS:
            case Barcode:
                return TYPE_LOCATION;
            default:
                return TYPE_LABEL;
        }
    }

    /** A row that offers a choice opens its dialog at once when it is centred. */
    public final void onItemClicked(View view) {
        onFieldClick(view);
    }

    /** The edit control of a field row: its tag holds the answer to edit. */
    public final void onFieldClick(View view) {
        Object tag = view.getTag();
        Answer answer = tag instanceof ListItem ? ((ListItem) tag).valueItem
                : tag instanceof ValueTag ? ((ValueTag) tag).answer
                : tag instanceof Answer ? (Answer) tag : null;
        if (answer != null) {
            openAnswer(answer, true);
        }
    }

    /** A two-choice button of the open field picks yes (selected first button) or no. */
    public final void onChoiceClick(View view) {
        Object tag = view.getTag();
        if (tag instanceof ValueTag) {
            ValueTag valueTag = (ValueTag) tag;
            boolean wasEmpty = valueTag.answer.isEmpty();
            valueTag.answer.setYes(view.getId() == R.id.id_7f0801fc);
            if (wasEmpty) {
                occurrence.getValues(valueTag.answer.getFormItemRef().getRuleSet()).add(valueTag.answer);
            }
            valueTag.answer.save();
            activity.refreshViews();
        }
    }

    /**
     * Opens the editor of the answer by its field type. Pictures, signatures, lists and places are
     * taken on their own screens; the other types use a dialog. edit is false to only show it.
     */
    public final void openAnswer(Answer answer, boolean edit) {
        if (edit && isItemLocked(answer)) {
            return;
        }
        FormItem field = answer.getFormItemRef();
        EventSubForm section = field.getRuleSet();
        Dialog dialog;
        switch (field.getType()) {
            case Number:
                dialog = new TextInputDialog(activity, activity, occurrence, section, field, answer).createDialog();
                break;
            case Text:
                dialog = new SecondTextInputDialog(activity, activity, occurrence, section, field, answer).createDialog();
                break;
            case Characters:
            case EmailForNotification:
                dialog = new ThirdTextInputDialog(activity, activity, occurrence, section, field, answer).createDialog();
                break;
            case Radio3:
                dialog = new ItemsDialog(activity, activity, occurrence, section, field, answer).createDialog();
                break;
            case PredefinedList:
            case CustomList:
                if (edit) {
                    // Lists are picked on their own screen, which has a search.
                    activity.openFieldList(answer);
                    return;
                }
                // Only looked at: that screen picks, so the picked value is shown as a text is.
                dialog = new ThirdTextInputDialog(activity, activity, occurrence, section, field, answer).createDialog();
                break;
            case Radio2:
                dialog = new ConfirmDialog(activity, activity, occurrence, section, field, answer).createDialog();
                break;
            case Boolean:
                dialog = new CheckboxDialogFactory(activity, activity, occurrence, section, field, answer).createDialog();
                break;
            case Date:
                dialog = new DateDialogFactory(activity, activity, occurrence, section, field, answer).createDialog();
                break;
            case Time:
                dialog = new EventTimeDialog(activity, activity, occurrence, section, field, answer).createDialog();
                break;
            case Picture:
            case Signature:
            case ImageCanvas:
                activity.openPicture(answer);
                return;
            case Barcode:
                if (edit) {
                    // The scanned code goes into the open field.
                    focusedValue = answer;
                    activity.startBarcodeScan();
                    return;
                }
                // Only looked at: no scan, the code shown as a text is.
                dialog = new ThirdTextInputDialog(activity, activity, occurrence, section, field, answer).createDialog();
                break;
            default:
                dialog = new TitleMessageDialog(activity, activity, occurrence, section, field, answer).createDialog();
                break;
        }
        if (!edit) {
            // Only looked at: the box takes no text, the choices none, and a button only closes
            // the dialog, so the answer is neither stored nor removed from here.
            dialog.setOnShowListener(shown -> {
                AlertDialog look = (AlertDialog) shown;
                View box = look.findViewById(R.id.itembox_text);
                if (box != null) ((TextView) box).setKeyListener(null);
                // A list's text is the picked item's id: the box shows its value, as the row does.
                if (box != null && answer.isSelectable()) ((TextView) box).setText(answer.getDisplayText(false));
                if (look.getListView() != null) look.getListView().setEnabled(false);
                for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
                    if (look.getButton(which) != null) look.getButton(which).setOnClickListener(button -> look.dismiss());
                }
            });
        }
        dialog.show();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        int type = items.get(position).type;
        return type == TYPE_SECTION || type == TYPE_EVENT || type == TYPE_ORDER_HEADER ? 0 : type == TYPE_ORDER ? 1 : 2;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ListItem item = items.get(position);
        switch (getItemViewType(position)) {
            case 0: {
                if (view == null) {
                    view = ViewInflater.inflate(parent, R.layout.event_main_header_row, parent, false);
                    view.findViewById(R.id.event_main_no_concern).setOnClickListener(new EventItemClickListener(this, 2));
                }
                TextView title = (TextView) view.findViewById(R.id.event_main_name);
                TextView detail = (TextView) view.findViewById(R.id.event_main_detail);
                View noConcern = view.findViewById(R.id.event_main_no_concern);
                noConcern.setVisibility(View.GONE);
                if (item.type == TYPE_EVENT) {
                    Event event = (Event) item.event.entity;
                    title.setText(((SectionEntry) item.event).getCode());
                    detail.setText(event.description);
                    detail.setVisibility(isVisible(item.event) ? View.VISIBLE : View.GONE);
                } else if (item.type == TYPE_ORDER_HEADER) {
                    title.setText(app.sync.TranslationManager.getTranslation(app.ids.StringIds.mpost_menu_leftdrawer_postorders));
                    detail.setVisibility(View.GONE);
                } else {
                    title.setText(item.forms.data.name);
                    boolean complete = isSectionComplete(item.forms);
                    detail.setText(complete ? "✓" : null);
                    detail.setVisibility(complete ? View.VISIBLE : View.GONE);
                    title.setOnClickListener(null);
                    title.setClickable(false);
                    // A section with a field that has a no-concern answer is marked (or unmarked) as
                    // a whole; green while marked.
                    noConcern.setTag(item.forms);
                    noConcern.setSelected(occurrence.isTagged(item.forms));
                    noConcern.setEnabled(!activity.readOnly);
                    noConcern.setVisibility(item.forms.isValid() ? View.VISIBLE : View.GONE);
                }
                return view;
            }
            case 1: {
                if (view == null) {
                    view = ViewInflater.inflate(parent, R.layout.frm_vehicle_select_row, parent, false);
                }
                ((TextView) view.findViewById(R.id.ListItemName)).setText(item.label instanceof app.model2.Labeled
                        ? ((app.model2.Labeled) item.label).getSummary() : item.label.getRecordKey());
                ((TextView) view.findViewById(R.id.ListItemDate)).setText(null);
                return view;
            }
            default: {
                if (view == null) {
                    view = ViewInflater.inflate(parent, R.layout.event_main_field_row, parent, false);
                    view.findViewById(R.id.answer_selectable).setOnClickListener(new EventItemClickListener(this, 5));
                    view.findViewById(R.id.id_7f0801fc).setOnClickListener(new EventItemClickListener(this, 8));
                    view.findViewById(R.id.id_7f0801f3).setOnClickListener(new EventItemClickListener(this, 8));
                    view.findViewById(R.id.answer_done).setOnClickListener(new EventItemClickListener(this, 6));
                    view.findViewById(R.id.answer_clear).setOnClickListener(new EventItemClickListener(this, 7));
                    view.findViewById(R.id.answer_video).setOnClickListener(new EventItemClickListener(this, 4));
                    view.findViewById(R.id.answer_view).setOnClickListener(new EventItemClickListener(this, 3));
                }
                Answer answer = item.valueItem;
                FormItem field = answer.getFormItemRef();
                boolean open = isVisible(field);
                boolean editable = open && !isItemLocked(answer);
                ((TextView) view.findViewById(R.id.answer_title)).setText(field.getTitle());
                ((TextView) view.findViewById(R.id.answer_value)).setText(answer.isEmpty() ? null : answer.getDisplayText(!open));
                ValueTag valueTag = new ValueTag(view, answer);
                View selectable = view.findViewById(R.id.answer_selectable);
                selectable.setTag(item);
                selectable.setVisibility(editable && item.type != TYPE_YESNO ? View.VISIBLE : View.GONE);
                View yes = view.findViewById(R.id.id_7f0801fc);
                View no = view.findViewById(R.id.id_7f0801f3);
                yes.setTag(valueTag);
                no.setTag(valueTag);
                int choiceVisibility = editable && item.type == TYPE_YESNO ? View.VISIBLE : View.GONE;
                yes.setVisibility(choiceVisibility);
                no.setVisibility(choiceVisibility);
                yes.setSelected(!answer.isEmpty() && answer.isYes());
                no.setSelected(!answer.isEmpty() && !answer.isYes());
                View done = view.findViewById(R.id.answer_done);
                View clear = view.findViewById(R.id.answer_clear);
                done.setTag(answer);
                clear.setTag(answer);
                // The field's video (frm_media_video): recorded while the field is open, shown
                // once there is one.
                View video = view.findViewById(R.id.answer_video);
                video.setTag(answer);
                video.setVisibility(open || answer.getGpsElement() != null ? View.VISIBLE : View.GONE);
                // A locked answer that holds a value is only looked at (openAnswer, edit false).
                View look = view.findViewById(R.id.answer_view);
                look.setTag(answer);
                look.setVisibility(isItemLocked(answer) && !answer.isEmpty() ? View.VISIBLE : View.GONE);
                done.setVisibility(open ? View.VISIBLE : View.GONE);
                clear.setVisibility(editable && !answer.isEmpty() ? View.VISIBLE : View.GONE);
                return view;
            }
        }
    }
}
