/*
 * Shows one non-compliance report as a list of rows and lets the user set the officer, the item,
 * the description, the corrective action and a signature before sending it. onCreate loads the
 * record from the "NonComplianceID" extra and hands it to ItemAdapter. The adapter rebuilds its
 * row list whenever the record, the set of collapsed rows or editingKey changes, and each rebuild
 * calls updateViews to toggle the locked view and the save button. Listener classes bound in
 * getView change selectedKeys and editingKey, then call rebuildRows or finishEditing. The officer
 * and item rows start other screens and return through onActivityResult.
 */
package com.nortedor.mpost.ui2;

import app.bus.MPostHelper;
import com.nortedor.widget.VehicleSketchView;
import app.model4.NonCompliance;
import app.model4.NonComplianceItem;
import app.view.ViewInflater;
import app.model2.ChoiceEntry;
import app.model2.ContactModel;
import app.model2.ReportEntry;
import app.sync.LabelProvider;
import app.sync.SyncedEntity;
import app.listeners.CancelDialogOnClickListener;
import app.listeners.CancelDialogTapListener;
import app.listeners.NoncomplianceExitListener;
import app.listeners.NoncomplianceSendListener;
import app.listeners.StatusBarActivity;
import app.util.DeviceUtils;
import app.util.StringUtils;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nortedor.widget.ASEventMainListView;

import java.util.ArrayList;

import static app.ids.StringIds.*;
import static app.sync.TranslationManager.getTranslation;

public class frm_noncompliance_main
extends StatusBarActivity
{

    /**
     * The list showing the adapter's rows. rebuildRows turns its touch interception off while an
     * editor is open, and listeners post centring tasks to it.
     */
    public ASEventMainListView listView;

    /**
     * Hidden while an editor is open and visible otherwise; updateViews keeps it in step after
     * every rebuild.
     */
    public View lockedView;

    /**
     * Visible only when updateViews finds every required part of the report filled in.
     */
    public View saveButton;

    /**
     * Loaded in onCreate; if it is null there, the activity finishes without showing any rows.
     */
    public ReportEntry noncompliance;

    public ItemAdapter adapter;

    /**
     * While an editor is open only the locked view changes; the save button keeps whatever
     * visibility it had before editing began.
     */
    public final void updateViews()
    {

        boolean showLock = adapter.isEditing();
        lockedView.setVisibility(showLock ? View.GONE : View.VISIBLE);

        if (!showLock)
        {
            boolean canSave = false;
            if (noncompliance != null)
            {
                // Non-short-circuit & evaluates every check. Example: officer and item set, both
                // texts filled, flag 0 and no image data gives false; the same report with flag 1
                // gives true.
                canSave = (noncompliance.getOfficer() != null)
                        & (noncompliance.getItem() != null)
                        & !StringUtils.isEmpty(((NonCompliance) noncompliance.entity).description)
                        & !StringUtils.isEmpty(((NonCompliance) noncompliance.entity).correctiveAction)
                        & ((((NonCompliance) noncompliance.entity).officerRefuseToSign != NO_FLAG)
                        || !StringUtils.isEmpty(noncompliance.getSignature().getImageData()));
            }

            saveButton.setVisibility(canSave ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Yes hands the activity to NoncomplianceExitListener; No closes the dialog. It is shown on
     * back or the popup view when nothing is being edited.
     */
    public final void showCancelConfirm()
    {
        AlertDialog.Builder confirm = new AlertDialog.Builder(this);
        confirm.setCancelable(true);
        confirm.setMessage(getTranslation(mpost_noncompliance_cancel_confirm_message));
        confirm.setTitle(getTranslation(mpost_noncompliance_cancel_confirm_title));
        confirm.setPositiveButton(getTranslation(mpost_yes), new NoncomplianceExitListener(frm_noncompliance_main.this));
        confirm.setNegativeButton(getTranslation(mpost_no), new CancelDialogOnClickListener());
        confirm.create().show();
    }

    /**
     * Leaves the current edit, or asks whether to discard the report when nothing is being edited.
     *
     * @param anchor view that sent the click event
     */
    @Override
    public final void onPopupClick(View anchor)
    {
        if (adapter.isEditing())
        {
            adapter.finishEditing();
        }
        else
        {
            showCancelConfirm();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        boolean changed = false;

        switch (requestCode)
        {
            // An officer is built only from a non-empty "UserID". A non-empty "GuardroomID" is
            // copied to the entity even when no officer came back.
            case 1:
                if ((resultCode == RESULT_OK) && (data != null))
                {
                    ContactModel user = null;
                    String userID = data.getStringExtra("UserID");
                    if (!StringUtils.isEmpty(userID))
                    {
                        user = (ContactModel) MPostHelper.instantiateWithString(ContactModel.class, userID);
                    }
                    String guardroomID = data.getStringExtra("GuardroomID");
                    // With no record loaded, the extras are read but nothing is applied.
                    if (noncompliance == null)
                    {
                        break;
                    }
                    if (user != null)
                    {
                        noncompliance.setOfficer(user);
                        changed = true;
                    }
                    if (!StringUtils.isEmpty(guardroomID))
                    {
                        ((NonCompliance) noncompliance.entity).guardroomId = guardroomID;
                        changed = true;
                    }
                    // sync runs only when an officer or a guardroom was actually set.
                    if (changed)
                    {
                        noncompliance.sync();
                    }
                }
                break;
            // The item is applied only when a non-empty "NonComplianceItemID" produces an entry
            // and a record exists.
            case 2:
                if ((resultCode == RESULT_OK) && (data != null))
                {
                    ChoiceEntry item = null;
                    String itemID = data.getStringExtra("NonComplianceItemID");
                    if (!StringUtils.isEmpty(itemID))
                    {
                        item = (ChoiceEntry) MPostHelper.instantiateWithString(ChoiceEntry.class, itemID);
                    }
                    if ((noncompliance == null)
                            || (item == null))
                    {
                        break;
                    }
                    // Both the in-memory item used by getView and the entity's item id are
                    // updated.
                    noncompliance.item = item;
                    ((NonCompliance) noncompliance.entity).nonComplianceItemId = item.getId();
                    changed = true;
                }
                break;
        }

        // setRecord collapses every row and rebuilds, so the officer and item rows are redrawn
        // with the new values.
        if (changed)
        {
            adapter.setRecord(noncompliance);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {

        setContentView(2131427547);
        super.onCreate(savedInstanceState);
        setStatusResource(mpost_menu_leftdrawer_noncompliance);

        // These views are looked up before the adapter gets a record, because setRecord calls
        // rebuildRows, which calls updateViews and reads listView, lockedView and saveButton.
        listView = (ASEventMainListView) findViewById(2131231517);
        lockedView = findViewById(2131231350);
        saveButton = findViewById(2131231816);

        // Clicks on this view take the same path as onPopupClick: close the editor, or ask before
        // discarding.
        findViewById(2131231793).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onPopupClick(view);
            }
        });

        // Sending needs a second confirmation; Yes passes the activity to
        // NoncomplianceSendListener.
        saveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                AlertDialog.Builder confirm = new AlertDialog.Builder(frm_noncompliance_main.this);
                confirm.setCancelable(true);
                confirm.setMessage(getTranslation(mpost_noncompliance_save_confirm_message));
                confirm.setTitle(getTranslation(mpost_noncompliance_save_confirm_title));
                confirm.setPositiveButton(getTranslation(mpost_yes), new NoncomplianceSendListener(frm_noncompliance_main.this));
                confirm.setNegativeButton(getTranslation(mpost_no), new CancelDialogTapListener());
                confirm.create().show();
            }
        });

        adapter = new ItemAdapter(this);
        listView.setAdapter(adapter);

        // A tap on a row body toggles that row between collapsed and expanded. A tap on an empty
        // text or signature row opens its editor at once.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public final void onItemClick(AdapterView<?> adapterView, View view, final int position, long id)
            {
                final ListView listView = (ListView) adapterView;
                final ItemAdapter adapter = frm_noncompliance_main.this.adapter;
                // Row taps are ignored while any editor is open; the editor's own buttons close
                // it.
                if (adapter.isEditing())
                {
                    return;
                }
                else
                {
                    ItemAdapter.Row item = adapter.rows.get(position);
                    switch (item.type)
                    {
                        case ItemAdapter.ROW_SIGNATURE:
                        case ItemAdapter.ROW_SIGNATURE_EDIT:
                        {

                            ItemAdapter.SignatureItem signatureItem = item.signatureItem;
                            // vsVarable is true when the row was already expanded, that is, its
                            // key is not in selectedKeys.
                            boolean vsVarable = adapter.isEditable(signatureItem);
                            // resetSelections collapses every row first, so at most one row is
                            // expanded after the tap.
                            adapter.resetSelections();
                            if (!vsVarable)
                            {
                                // Passing true removes the key, which expands only this row.
                                adapter.setSelected(signatureItem, true);
                                if (((SignatureField) signatureItem).isEmpty())
                                {
                                    // With nothing signed or refused yet, the signature editor
                                    // opens directly instead of the expanded view.
                                    adapter.editingKey = signatureItem.getRecordKey();
                                }
                            }
                            adapter.rebuildRows();
                            // A tap on an expanded row just collapses it, with no scrolling.
                            if (vsVarable)
                            {
                                return;
                            }
                            // Centring is posted so it runs after the rebuilt rows are handed to
                            // the list; position is the tapped row's index.
                            listView.post(new CenterItemScrollTask(listView, position));
                        }
                        break;
                        case ItemAdapter.ROW_TEXT:
                        case ItemAdapter.ROW_EDIT:
                        {
                            // Example: tapping a collapsed, empty description sets editingKey to
                            // "descriptionField", and the rebuild shows ROW_EDITOR; with text
                            // present it shows ROW_EDIT.
                            ItemAdapter.TextItem textItem = item.textItem;
                            boolean vsVarable = adapter.isEditable(textItem);
                            adapter.resetSelections();
                            if (!vsVarable)
                            {
                                adapter.setSelected(textItem, true);
                                if (StringUtils.isEmpty(textItem.getText()))
                                {
                                    adapter.editingKey = textItem.getRecordKey();
                                }
                            }
                            adapter.rebuildRows();
                            if (vsVarable)
                            {
                                return;
                            }
                            listView.post(new CenterItemScrollTask(listView, position));
                        }
                        break;
                        case ItemAdapter.ROW_NONCOMPLIANCE_ITEM:
                        {
                            // The choice comes back through onActivityResult with request code 2.
                            adapter.activity.startActivityForResult(new Intent(adapter.activity, frm_noncompliance_select.class), 2);
                        }
                        break;
                        case ItemAdapter.ROW_USERINFO:
                        {
                            // The officer choice comes back through onActivityResult with request
                            // code 1; the "Purpose" extra of 3 is passed on to the selection
                            // screen.
                            Intent intent = new Intent(adapter.activity, frm_officerdetails_select.class);
                            intent.putExtra("Purpose", 3);
                            adapter.activity.startActivityForResult(intent, 1);
                        }
                        break;
                    }
                }
            }
        });

        // savedExtras is inherited from StatusBarActivity; an empty or missing id leaves
        // noncompliance null.
        String noncomplianceID = savedExtras.getString("NonComplianceID");
        if (!StringUtils.isEmpty(noncomplianceID))
        {
            noncompliance = (ReportEntry) MPostHelper.instantiateWithString(ReportEntry.class, noncomplianceID);
        }
        if (noncompliance == null)
        {
            // Without a record there is nothing to edit, so the screen closes at once.
            finish();
        }
        else
        {
            // setRecord collapses all rows and rebuilds them; updateViews is then called once more
            // to set the lock and save button.
            adapter.setRecord(noncompliance);
            updateViews();
        }
    }

    @Override
    public final void onBackPressed()
    {
        // Back works in stages: the first press closes an open editor, the next collapses an
        // expanded row, and only when finishEditing reports nothing to undo is the discard dialog
        // shown.
        if (!adapter.finishEditing())
        {
            showCancelConfirm();
        }
    }

    /**
     * Value of officerRefuseToSign meaning not refused; any other value counts as refused. Refusing
     * stores 1 and saving a drawing stores 0.
     */
    public static final int NO_FLAG = 0;

    /**
     * Builds and binds the report's rows. rows is rebuilt from scratch by rebuildRows, and each
     * row's type is derived from editingKey and selectedKeys. getView creates fresh tag objects
     * and wires the shared listener instances to the views of each row.
     */
    public static final class ItemAdapter
    extends BaseAdapter
    {

        /**
         * One list entry: its index, its type, and whichever payload that type uses (label text,
         * text item or signature item).
         */
        public static final class Row
        {
            /**
             * Equals the row's index in rows, because rebuildRows takes rows.size() just before
             * each add.
             */
            public int position;
            public int type;
            public String label;
            public TextItem textItem;
            public SignatureItem signatureItem;

            public Row(int position, int type)
            {
                this.position = position;
                this.type = type;
            }

            /**
             * Label rows always get ROW_LABEL.
             */
            public Row(int position, String label)
            {
                this.position = position;
                this.type = ROW_LABEL;
                this.label = label;
            }
            public Row(int position, int type, TextItem textItem)
            {
                this.position = position;
                this.type = type;
                this.textItem = textItem;
            }
        }

        /**
         * The ten types 0 to 9 double as Android view types, which is why getViewTypeCount returns
         * 10 and getItemViewType returns row.type.
         */
        static final int ROW_SPACER = 0;
        static final int ROW_LABEL = 1;
        static final int ROW_USERINFO = 2;
        static final int ROW_NONCOMPLIANCE_ITEM = 3;
        static final int ROW_TEXT = 4;
        static final int ROW_EDIT = 5;
        static final int ROW_EDITOR = 6;
        static final int ROW_SIGNATURE = 7;
        static final int ROW_SIGNATURE_EDIT = 8;
        static final int ROW_SIGNATURE_EDITOR = 9;

        /**
         * timestamp and value form the focus-loss cache written by TextFocusChangeListener and
         * read by getView for ROW_EDITOR.
         */
        public static abstract class TextItem
            implements LabelProvider
        {
            public long timestamp;
            public String value;

            public abstract String getText();
            public abstract void setText(String value);
            public abstract int getLabelResId();
        }
        public interface SignatureItem
            extends LabelProvider
        {
        }

        /**
         * The owning activity; its listView, updateViews and startActivityForResult are used from
         * here and from the listeners.
         */
        public frm_noncompliance_main activity;

        /**
         * Text items and the signature item read and write this record's entity; null gives an
         * empty list.
         */
        public ReportEntry record;
        /**
         * Key of the single row whose editor is open; null or empty means no editor is open.
         */
        public String editingKey;

        public final DescriptionField descriptionField;
        public final CorrectiveActionField correctiveActionField;
        public final SignatureField signatureField;

        public final TouchInterceptListener touchListener;
        public final EditRowClickListener rowClickListener;
        public final EditorActionListener editorListener;
        public final TextFocusChangeListener focusListener;
        public final EditButtonListener editClickListener;
        public final ConfirmEditListener confirmListener;
        public final SignatureEditListener signatureEditListener;
        public final SignatureRefuseListener refuseListener;
        public final SignatureClearListener clearListener;
        public final SignatureSaveListener saveListener;

        /**
         * Rebuilt in full by rebuildRows; getView and getItemViewType index it by list position.
         */
        public final ArrayList<Row> rows;
        /**
         * Record keys of collapsed rows. A row whose key is absent is expanded, and setSelected
         * removes before it adds, so it never adds a key twice.
         */
        public final ArrayList selectedKeys;

        /**
         * True when the item's key is absent from selectedKeys, meaning the row is shown expanded.
         */
        public final boolean isEditable(LabelProvider item)
        {
            return !selectedKeys.contains(item.getRecordKey());
        }

        /**
         * The flag works inversely to its name: false adds the key and collapses the row, true
         * removes it and expands the row.
         */
        public final void setSelected(LabelProvider item, boolean deselect)
        {
            String key = item.getRecordKey();
            selectedKeys.remove(key);
            if (!deselect)
            {
                selectedKeys.add(key);
            }
        }
        /**
         * All keys are cleared first; with a record, every row is then collapsed. With null the
         * keys stay empty and the rebuild shows no rows.
         */
        public final void setRecord(ReportEntry value)
        {
            record = value;
            selectedKeys.clear();
            if (record != null)
            {
                resetSelections();
            }
            rebuildRows();
        }
        /**
         * Adds all three keys, so every row starts collapsed.
         */
        public final void resetSelections()
        {
            setSelected(descriptionField, false);
            setSelected(correctiveActionField, false);
            setSelected(signatureField, false);
        }
        public final boolean isEditing()
        {
            return !StringUtils.isEmpty(editingKey);
        }
        /**
         * Row order for a record: label, officer, item, description, spacer, label, corrective
         * action, signature, giving indices 0 to 7.
         */
        public final void rebuildRows()
        {
            rows.clear();
            if (activity != null)
            {
                if (activity.listView != null)
                {
                    // With an editor open the list stops intercepting touches, so drawing and text
                    // selection inside the row are not taken over by list scrolling.
                    activity.listView.setCanInterceptTouchEvent(!isEditing());
                }
            }
            if (record != null)
            {
                int rowPosition = rows.size();
                rows.add(new Row(rowPosition, getTranslation(mpost_noncompliance_section_observation)));

                rowPosition = rows.size();
                rows.add(new Row(rowPosition, ROW_USERINFO));

                rowPosition = rows.size();
                rows.add(new Row(rowPosition, ROW_NONCOMPLIANCE_ITEM));

                // Null editingKey is compared as "", which matches none of the three keys.
                String key = editingKey != null ? editingKey : "";

                // Example: editingKey "descriptionField" gives ROW_EDITOR; otherwise a key absent
                // from selectedKeys gives ROW_EDIT, and a present key gives ROW_TEXT.
                int kind = descriptionField.getRecordKey().equals(key)
                        ? ROW_EDITOR
                        : (isEditable(descriptionField))
                        ? ROW_EDIT
                        : ROW_TEXT;

                rowPosition = rows.size();
                rows.add(new Row(rowPosition, kind, descriptionField));

                rowPosition = rows.size();
                rows.add(new Row(rowPosition, ROW_SPACER));

                rowPosition = rows.size();
                rows.add(new Row(rowPosition, getTranslation(mpost_noncompliance_section_correctiveaction_n1)));

                key = editingKey != null ? editingKey : "";
                kind = correctiveActionField.getRecordKey().equals(key)
                        ? ROW_EDITOR
                        : (isEditable(correctiveActionField))
                        ? ROW_EDIT
                        : ROW_TEXT;

                rowPosition = rows.size();
                rows.add(new Row(rowPosition, kind, correctiveActionField));

                key = editingKey != null ? editingKey : "";
                // Same rule for the signature, with the three signature row types.
                kind = signatureField.getRecordKey().equals(key)
                        ? ROW_SIGNATURE_EDITOR
                        : (isEditable(signatureField))
                        ? ROW_SIGNATURE_EDIT
                        : ROW_SIGNATURE;
                rowPosition = rows.size();
                Row row = new Row(rowPosition, kind);
                row.signatureItem = signatureField;
                rows.add(row);
            }

            // The list is told about the new rows, and the activity then updates its lock and save
            // button from the new editing state.
            notifyDataSetChanged();
            activity.updateViews();
        }

        @Override
        public final int getViewTypeCount()
        {
            // Must cover every ROW_ value, so convertView recycling hands back only a view of the
            // same layout.
            return 10;
        }

        @Override
        public final int getCount()
        {
            return rows.size();
        }

        @Override
        public final Object getItem(int position)
        {
            return rows.get(position);
        }

        @Override
        public final long getItemId(int position)
        {
            // Ids are positions, so an id changes when rows are rebuilt.
            return position;
        }

        /**
         * Attached to a text row's interactive views so that shared listeners can find the row
         * view, its item and its position.
         */
        public static final class TextRowTag
        {
            public View view;
            public TextItem item;
            public int position;
        }
        /**
         * The same role for signature rows; view is the row root, which is used to reach the
         * sketch dock.
         */
        public static final class SignatureRowTag
        {
            public View view;
            public SignatureItem item;
            public int position;
        }
        /**
         * contentView is either the EditText or the confirm view; both carry the same TextRowTag,
         * so the text is always read from the row's EditText.
         */
        public final void saveEditedText(View contentView)
        {
            Object tag = contentView.getTag();
            if (tag instanceof TextRowTag)
            {
                TextRowTag textRow = (TextRowTag) tag;
                TextItem item = textRow.item;
                if (item.getRecordKey().equals(editingKey))
                {
                    EditText field = (EditText) textRow.view.findViewById(2131231798);
                    // Surrounding whitespace is dropped, so "  leak " is stored as "leak" and
                    // blank input is stored as an empty string.
                    String value = field.getText().toString().trim();
                    item.setText(value);
                    DeviceUtils.hideKeyboard(activity, contentView);
                    finishEditing();
                }
            }
        }
        /**
         * Returns true when there was something to undo. It closes the open editor first;
         * otherwise it collapses any expanded row. It returns false only when nothing was open or
         * expanded.
         */
        public final boolean finishEditing()
        {
            boolean busy = isEditing();
            if (busy)
            {
                editingKey = null;
            }
            else
            {
                // Each expanded text row is collapsed with its own rebuild; busy records whether
                // either one was expanded.
                busy = isEditable(descriptionField);
                if (busy)
                {
                    setSelected(descriptionField, false);
                    rebuildRows();
                }
                if (isEditable(correctiveActionField))
                {
                    setSelected(correctiveActionField, false);
                    rebuildRows();
                    busy = true;
                }
                // An expanded signature row is collapsed and falls through to the final rebuild
                // and true; otherwise the text rows' result is returned.
                if (isEditable(signatureField))
                {
                    setSelected(signatureField, false);
                }
                else
                {
                    return busy;
                }
            }
            rebuildRows();
            return true;
        }
        ItemAdapter(frm_noncompliance_main activity)
        {
            // rows and selectedKeys are created first; the listeners only keep a reference to this
            // adapter, so creating them before activity is assigned is harmless.
            rows = new ArrayList<Row>();
            selectedKeys = new ArrayList();
            editingKey = null;

            touchListener = new TouchInterceptListener(this);
            rowClickListener = new EditRowClickListener(this);
            editorListener= new EditorActionListener(this);
            focusListener = new TextFocusChangeListener(this);
            editClickListener = new EditButtonListener(this);
            confirmListener = new ConfirmEditListener(this);
            signatureEditListener = new SignatureEditListener(this);
            refuseListener = new SignatureRefuseListener(this);
            clearListener = new SignatureClearListener(this);
            saveListener = new SignatureSaveListener(this);
            signatureField = new SignatureField(this);
            descriptionField = new DescriptionField(this);
            correctiveActionField = new CorrectiveActionField(this);

            this.activity = activity;
        }

        @Override
        public final int getItemViewType(int position)
        {
            // The type stored in the row becomes the view type, matching the layout chosen in
            // getView.
            Row row = rows.get(position);
            return row.type;
        }

        @Override
        public final View getView(int itemPosition, View container, ViewGroup parent)
        {
            View view = container;
            Row row = rows.get(itemPosition);
            int rowType = row.type;

            // A layout is inflated only when there is no view to reuse; a reused view already has
            // the layout for this type.
            if (view == null)
            {
                int resource;
                switch (rowType)
                {
                    case ROW_SIGNATURE:
                    {
                        resource = 2131427773;
                    }
                    break;
                    case ROW_SIGNATURE_EDIT:
                    {
                        resource = 2131427775;
                    }
                    break;
                    case ROW_SIGNATURE_EDITOR:
                    {
                        resource = 2131427774;
                    }
                    break;
                    case ROW_SPACER:
                    {
                        resource = 2131427675;
                    }
                    break;
                    case ROW_USERINFO:
                    {
                        resource = 2131427768;
                    }
                    break;
                    case ROW_NONCOMPLIANCE_ITEM:
                    {
                        resource = 2131427767;
                    }
                    break;
                    case ROW_TEXT:
                    {
                        resource = 2131427769;
                    }
                    break;
                    case ROW_EDIT:
                    {
                        resource = 2131427771;
                    }
                    break;
                    case ROW_EDITOR:
                    {
                        resource = 2131427770;
                    }
                    break;
                    case ROW_LABEL:
                    {
                        resource = 2131427772;
                    }
                    break;
                    default:
                    {
                        resource = 0;
                    }
                    break;
                }
                // An unknown type yields no view.
                if (resource == 0)
                {
                    return view;
                }
                view = ViewInflater.inflate(parent, resource, parent, false);
                if (view != null)
                {
                    // Set once per inflated view; during editing it stops the list from taking the
                    // row's touch gestures.
                    view.setOnTouchListener(touchListener);
                }
            }

            if (view == null)
            {
                return null;
            }
            TextItem textItem = row.textItem;
            SignatureItem signatureItem = row.signatureItem;
            // The row's index, stored in each tag for the later centring scroll.
            int tag = row.position;

            switch (rowType)
            {
                case ROW_USERINFO:
                {
                    ImageView icon = (ImageView) view.findViewById(2131231801);
                    TextView value = (TextView) view.findViewById(2131231857);

                    // The icon is one of two drawables depending on whether an officer is set; the
                    // value reads "email phone".
                    ContactModel item = record.getOfficer();
                    icon.setImageResource(item != null ? 2131165334 : 2131165337);
                    value.setText(item != null
                            ? item.getEmail() + " " + item.getPhone()
                            : null);
                }
                break;
                case ROW_NONCOMPLIANCE_ITEM:
                {
                    ImageView icon = (ImageView) view.findViewById(2131231800);
                    TextView value = (TextView) view.findViewById(2131231815);

                    // The same two drawables mark whether an item is chosen; the value shows the
                    // item's name.
                    SyncedEntity item = record.getItem();
                    icon.setImageResource(item != null ? 2131165334 : 2131165337);
                    value.setText(item != null
                            ? ((NonComplianceItem) item.entity).name
                            : null);
                }
                break;
                case ROW_SIGNATURE:
                {
                    ImageView icon = (ImageView) view.findViewById(2131231806);
                    TextView label = (TextView) view.findViewById(2131231807);
                    TextView value = (TextView) view.findViewById(2131231813);

                    SignatureField field = (SignatureField) signatureItem;
                    // A filled signature shows the refused label when the flag differs from
                    // NO_FLAG, and the yes label otherwise.
                    boolean empty = field.isEmpty();
                    icon.setImageResource(!empty ? 2131165334 : 2131165337);
                    label.setText(mpost_noncompliance_signature);
                    String text = null;
                    if (!empty)
                    {
                        SyncedEntity signed = field.adapter.record;
                        text = getTranslation(signed != null && ((NonCompliance) signed.entity).officerRefuseToSign != NO_FLAG
                                ? mpost_noncompliance_signature_refused_label
                                : mpost_yes);
                    }
                    value.setText(text);
                }
                break;
                case ROW_TEXT:
                {
                    ImageView icon = (ImageView) view.findViewById(2131231794);
                    TextView label = (TextView) view.findViewById(2131231795);
                    TextView value = (TextView) view.findViewById(2131231799);

                    // Collapsed text row: the icon reflects whether there is text, and the label
                    // is translated from the item's resource id.
                    String text = textItem.getText();
                    icon.setImageResource(!StringUtils.isEmpty(text) ? 2131165334 : 2131165337);
                    label.setText(getTranslation(textItem.getLabelResId()));
                    value.setText(text);
                }
                break;
                case ROW_SIGNATURE_EDIT:
                {
                    ImageView icon = (ImageView) view.findViewById(2131231806);
                    TextView label = (TextView) view.findViewById(2131231807);
                    ImageView img = (ImageView) view.findViewById(2131231812);
                    View refused = view.findViewById(2131231809);
                    View sign = view.findViewById(2131231802);

                    View edit = view.findViewById(2131231804);

                    SignatureField field = (SignatureField) signatureItem;
                    boolean empty = field.isEmpty();
                    SyncedEntity signed = field.adapter.record;
                    // removed is true only for a refusal, since a refused row is never empty; it
                    // shows the refused view instead of the sign view.
                    boolean isRefused = signed != null && ((NonCompliance) signed.entity).officerRefuseToSign != NO_FLAG;
                    boolean removed = !empty && isRefused;
                    refused.setVisibility(removed ? View.VISIBLE : View.GONE);
                    sign.setVisibility(removed ? View.GONE : View.VISIBLE);

                    icon.setImageResource(!empty
                            ? 2131165334
                            : 2131165337);
                    label.setText(mpost_noncompliance_signature);
                    // Shows the stored signature image, or nothing when there is no record.
                    img.setImageBitmap(field.adapter.record != null ? field.adapter.record.getSignature().decodeBitmap() : null);

                    SignatureRowTag editRow = new SignatureRowTag();
                    editRow.view = view;
                    editRow.item = signatureItem;
                    editRow.position = tag;
                    // The edit view gets a fresh tag on each bind, so a reused view never keeps a
                    // stale row position.
                    edit.setTag(editRow);
                    edit.setOnClickListener(signatureEditListener);
                }
                break;
                case ROW_SIGNATURE_EDITOR:
                {
                    ImageView icon = (ImageView) view.findViewById(2131231806);
                    TextView label = (TextView) view.findViewById(2131231807);
                    ViewGroup dock = (ViewGroup) view.findViewById(2131231811);

                    View refuse = view.findViewById(2131231808);
                    View clear = view.findViewById(2131231803);
                    View save = view.findViewById(2131231810);

                    SignatureField field = (SignatureField) signatureItem;
                    icon.setImageResource(field.isEmpty()
                            ? 2131165337
                            : 2131165334);
                    label.setText(mpost_noncompliance_signature);
                    // The dock is cleared and given exactly one fresh VehicleSketchView per bind;
                    // the save and clear listeners read it with getChildAt(0). A sketch not yet
                    // saved is lost when the row rebinds.
                    dock.removeAllViews();
                    VehicleSketchView sketch = new VehicleSketchView(ItemAdapter.this.activity);
                    dock.addView(sketch);
                    // A previously saved signature is loaded into the new sketch so that it can be
                    // extended or cleared.
                    Bitmap bitmap = field.adapter.record != null ? field.adapter.record.getSignature().decodeBitmap() : null;
                    if (bitmap != null)
                    {
                        sketch.setBitmap(bitmap);
                    }

                    SignatureRowTag editRow = new SignatureRowTag();
                    editRow.view = view;
                    editRow.item = signatureItem;
                    editRow.position = tag;
                    // refuse, clear and save share one tag; each listener acts only while
                    // editingKey is the signature key.
                    refuse.setTag(editRow);
                    refuse.setOnClickListener(refuseListener);
                    clear.setTag(editRow);
                    clear.setOnClickListener(clearListener);
                    save.setTag(editRow);
                    save.setOnClickListener(saveListener);
                }
                break;
                case ROW_EDIT:
                {
                    ImageView icon = (ImageView) view.findViewById(2131231794);
                    TextView label = (TextView) view.findViewById(2131231795);
                    TextView value = (TextView) view.findViewById(2131231799);

                    // Collapsed-but-expanded text row: shows the stored text, and its edit view
                    // opens the editor through rowClickListener.
                    View edit = view.findViewById(2131231814);

                    String text = textItem.getText();
                    icon.setImageResource(!StringUtils.isEmpty(text)
                            ? 2131165334
                            : 2131165337);
                    label.setText(getTranslation(textItem.getLabelResId()));
                    value.setText(text);

                    TextRowTag editRow = new TextRowTag();
                    editRow.view = view;
                    editRow.item = textItem;
                    editRow.position = tag;
                    edit.setTag(editRow);
                    edit.setOnClickListener(rowClickListener);
                }
                break;
                case ROW_EDITOR:
                {
                    ImageView icon = (ImageView) view.findViewById(2131231794);
                    TextView label = (TextView) view.findViewById(2131231795);

                    EditText value = (EditText) view.findViewById(2131231798);
                    View confirm = view.findViewById(2131231797);
                    View cancel = view.findViewById(2131231796);

                    // Example: focus lost 0.1 s before this bind gives nsAge 100,000,000 ns, below
                    // 250,000,000, so the cached text is shown instead of the stored text.
                    long nsAge = System.nanoTime() - textItem.timestamp;
                    boolean fresh = (nsAge < 250000000L);// cached less than 1/4 second ago.
                    String text = textItem.getText();
                    icon.setImageResource(!StringUtils.isEmpty(text)
                            ? 2131165334
                            : 2131165337);

                    TextRowTag editRow = new TextRowTag();
                    editRow.view = view;
                    editRow.item = textItem;
                    editRow.position = tag;
                    label.setText(getTranslation(textItem.getLabelResId()));
                    value.setText(fresh ? textItem.value : text);
                    value.setTag(editRow);
                    value.setOnEditorActionListener(editorListener);
                    value.setOnFocusChangeListener(focusListener);
                    // Refocusing only on a recent cache keeps the keyboard on an editor that was
                    // just rebound.
                    if (fresh)
                    {
                        value.requestFocus();
                    }

                    // The confirm view saves through editClickListener; the cancel view closes
                    // without saving through confirmListener.
                    confirm.setTag(editRow);
                    confirm.setOnClickListener(editClickListener);
                    cancel.setTag(editRow);
                    cancel.setOnClickListener(confirmListener);
                }
                break;
                case ROW_LABEL:
                {
                    // Label rows show the text captured when the row was built; spacer rows have
                    // no binding and are returned as inflated.
                    TextView value = (TextView) view.findViewById(2131231817);
                    value.setText(row.label);
                }
                break;
            }
            return view;
        }
    }

}
