/*
 * Runs a checkout screen for a set of bunches. It builds an EventBundle from the bunch IDs passed
 * in, or restores one from saved state, and BunchAdapter shows a group of rows per bunch in a
 * ListView. It collects a taker, a photo per bunch, a two-button long-loan choice per bunch when
 * the long-loan right is held, and a signature when the bundle has an enabled entry. The taker
 * comes from a preset extra, from the logged-in company user, or from
 * frm_bunch_checkout_person_select through onActivityResult. isCheckoutComplete drives
 * updateVisibility. In return-only mode a bundle that is already complete and has no instructions
 * is handed back as a Base64 extra without showing the list.
 */
package com.nortedor.mpost.ui2;

import com.nortedor.mpost.R;

import app.sync.BunchSyncer;
import app.sync.FormSyncHelper;
import app.sync.SessionManager;
import app.sync.TranslationManager;

import app.model2.CachedBitmap;
import app.model2.DatabaseHelper;
import app.model2.DeviceRecord;
import app.model2.EventBundle;

import app.model4.CompanyUser;
import app.model4.Person;

import app.ids.StringIds;

import app.util.StringUtils;


import app.view.ViewInflater;

import app.dialog.ActionClickListener;
import app.dialog.DialogClickListener;

import app.listeners.BunchCheckoutListener;
import app.listeners.BunchCheckoutTagListener;
import app.listeners.ItemClickDispatcher;
import app.listeners.StatusBarActivity;

import com.nortedor.widget.VehicleSketchView;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class frm_bunch_checkout extends StatusBarActivity
{
    public static final int RESULT_NONE = 0;
    /**
     * Created empty in onCreate and given checkoutData only after the bundle has been loaded,
     * sorted and validated, so until then it reports zero rows.
     */
    public BunchAdapter bunchAdapter;
    public View contentView;
    /**
     * signView and doneView are toggled against each other by updateVisibility: while the content
     * panel shows, exactly one of them is visible.
     */
    public View signView;
    public View doneView;

    /**
     * The bundle being built. Its entries are the bunches, device is the taker, settings holds the
     * signature bitmap, each entry's meta holds its photo and each entry's enabled holds its
     * long-loan choice.
     */
    public EventBundle checkoutData;
    /**
     * Set only when the launch extras carry a taker that parses; it stops openTakerSelection from
     * opening the picker.
     */
    public boolean hasPresetTaker;
    /**
     * Read from the launch extras on every create, including restores. When true, an incomplete
     * checkout hides the whole content panel instead of offering the sign button.
     */
    public boolean returnObjectOnly;
    /**
     * Index into checkoutData.entries that the next picture result (request code 2) is stored in;
     * -1 means none is pending. It survives recreation through the saved state.
     */
    public int takePictureIndex;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.frm_bunch_checkout);
        super.onCreate(savedInstanceState);
        setStatusResource(StringIds.mpost_bunch_checkout_title);

        this.contentView = findViewById(R.id.panel_content);
        this.signView = findViewById(R.id.btn_sign);
        this.doneView = findViewById(R.id.btn_done);

        ListView bunchesList = (ListView) findViewById(R.id.list_bunches);
        // Row clicks go to ItemClickDispatcher and the two buttons go to BunchCheckoutListener
        // with indexes 0 and 1; the handling lives in those classes.
        bunchesList.setAdapter((this.bunchAdapter = new BunchAdapter(this)));
        bunchesList.setOnItemClickListener(new ItemClickDispatcher(2, this));

        this.doneView.setOnClickListener(new BunchCheckoutListener(this, 0));
        this.signView.setOnClickListener(new BunchCheckoutListener(this, 1));

        Bundle startupArgs = this.savedExtras;
        this.returnObjectOnly = startupArgs.getBoolean("ReturnObjectOnly");
        // Restore path: the picture index and the bundle come from the keys written by
        // onSaveInstanceState. A missing or empty string passes a null array to EventBundle.parse.
        if(savedInstanceState != null)
        {
            this.takePictureIndex = savedInstanceState.getInt("TakePictureIndex", -1);
            String checkoutBlobBase64 = savedInstanceState.getString("BunchesCheckout");
            this.checkoutData = EventBundle.parse(this, (StringUtils.isEmpty(checkoutBlobBase64) ? null : Base64.decode(checkoutBlobBase64, Base64.DEFAULT)));
        }
        else
        {
            // Fresh start: the bundle is built from the BunchIDs extra and no picture is pending.
            this.takePictureIndex = -1;
            String[] bunchIds = startupArgs.getStringArray("BunchIDs");
            this.checkoutData = new EventBundle(this, bunchIds);
            // The optional BunchTaker extra is Base64-decoded and parsed; an IOException is
            // swallowed, which leaves no preset taker.
            DeviceRecord presetDevice = null;
            try {
                String takerBlobBase64 = startupArgs.getString("BunchTaker");
                presetDevice = DeviceRecord.parse(StringUtils.isEmpty(takerBlobBase64) ? null : Base64.decode(takerBlobBase64, Base64.DEFAULT));
            } catch (IOException ignored) {}
            if(presetDevice != null)
            {
                this.checkoutData.device = presetDevice;
                this.hasPresetTaker = true;
            }
            // With a mission task occurrence ID and no preset taker, the logged-in company user
            // becomes the taker if that user loads; otherwise device is explicitly set to null.
            String missionTaskOccurrenceId = startupArgs.getString("MissionTaskOccurrenceID");
            if(!StringUtils.isEmpty(missionTaskOccurrenceId) && this.checkoutData.device == null)
            {
                String currentCompanyUserId = SessionManager.getUserId();
                CompanyUser currentUser;
                DeviceRecord currentDevice;
                if(!StringUtils.isEmpty(currentCompanyUserId) && (currentUser = new CompanyUser()).loadByStringId(this, currentCompanyUserId))
                    currentDevice = new DeviceRecord(currentUser);
                else currentDevice = null;
                this.checkoutData.device = currentDevice;
            }
            // Return-only shortcut, taken only when there are entries and every bunch is closed.
            // If no entry has an instruction and the bundle is already complete, the serialised
            // bundle is returned with RESULT_OK and the list is never shown. A null or zero-length
            // serialisation becomes a null extra. Otherwise the signature dialog opens at once if
            // an entry is enabled.
            if(this.returnObjectOnly && !this.checkoutData.entries.isEmpty() && areAllBunchesClosed())
            {
                boolean hasInstructions = false;
                for(DatabaseHelper entry : this.checkoutData.entries) if(!StringUtils.isEmpty(entry.database.instruction))
                {
                    hasInstructions = true;
                    break;
                }
                if(!hasInstructions && isCheckoutComplete())
                {
                    byte[] checkoutData = this.checkoutData.toBytes();
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("BunchesCheckout", ((checkoutData == null || checkoutData.length <= 0) ? null : Base64.encodeToString(checkoutData, Base64.DEFAULT)));
                    setResult(Activity.RESULT_OK, resultIntent);
                    finish();
                    return;
                }
                if(this.checkoutData.hasEnabledEntry()) this.showSignatureDialog();
            }
        }
        // Both paths meet here: a null or empty bundle closes the screen, and so does any bunch
        // that BunchSyncer reports as not closed.
        if(this.checkoutData == null || this.checkoutData.entries.isEmpty())
        {
            finish();
            return;
        }
        for(DatabaseHelper loanedDatabase : this.checkoutData.entries) if(!BunchSyncer.isBunchClosed(loanedDatabase.dbName))
        {
            finish();
            return;
        }
        // Sorting happens before rows are built, so every RowItem position and takePictureIndex
        // refer to the sorted order. This also runs after a restore.
        Collections.sort(this.checkoutData.entries, new ItemComparator(1));
        this.bunchAdapter.checkoutData = this.checkoutData;
        this.bunchAdapter.rebuildRows();
        this.updateVisibility();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        byte[] checkoutData = (this.checkoutData == null ? null : this.checkoutData.toBytes());
        outState.putInt("TakePictureIndex", this.takePictureIndex);
        outState.putString("BunchesCheckout", ((checkoutData == null || checkoutData.length <= 0) ? null : Base64.encodeToString(checkoutData, Base64.DEFAULT)));
    }

    @Override
    public final void onPopupClick(View clickSrc)
    {
        finish();
    }

    @Override
    public final void onBackPressed()
    {
        this.bunchAdapter.getClass();
        finish();
    }

    /**
     * Complete means a taker is set and, when the bundle has an enabled entry, the signature holds
     * image data. For example, with a taker and one enabled entry, null settings give false, and
     * after a signature is stored the result is true. A null or empty bundle is never complete.
     */
    public final boolean isCheckoutComplete()
    {
        if(this.checkoutData == null || this.checkoutData.entries.isEmpty()) return false;

        boolean isComplete = (this.checkoutData.device != null);

        if(isComplete && this.checkoutData.hasEnabledEntry())
        {
            isComplete = (this.checkoutData.settings != null && this.checkoutData.settings.hasImageData());
        }
        return isComplete;
    }

    /**
     * Returns true for an empty entry list; onCreate checks emptiness before calling it.
     */
    private boolean areAllBunchesClosed()
    {
        for(DatabaseHelper loanedDatabase : this.checkoutData.entries) if(!BunchSyncer.isBunchClosed(loanedDatabase.dbName)) return false;
        return true;
    }

    /**
     * Pass true when the number of rows may change, such as when the taker or a photo changes.
     * False only redraws the existing rows. Either way the buttons are re-evaluated afterwards.
     */
    public final void refreshAdapter(boolean rebuild)
    {
        if(rebuild) this.bunchAdapter.rebuildRows();
        else this.bunchAdapter.notifyDataSetChanged();

        this.updateVisibility();
    }

    /**
     * Three states: complete shows the content with Done; incomplete in normal mode shows the
     * content with Sign; incomplete in return-only mode hides the content panel and leaves the
     * buttons as they were.
     */
    public final void updateVisibility()
    {
        if(this.isCheckoutComplete())
        {
            this.contentView.setVisibility(View.VISIBLE);
            this.doneView.setVisibility(View.VISIBLE);
            this.signView.setVisibility(View.GONE);
        }
        else if(!this.returnObjectOnly)
        {
            this.contentView.setVisibility(View.VISIBLE);
            this.doneView.setVisibility(View.GONE);
            this.signView.setVisibility(View.VISIBLE);
        }
        else this.contentView.setVisibility(View.GONE);
    }

    /**
     * Passes each entry's dbName, in the current sorted order, to the person picker under request
     * code 1. An empty bundle closes the screen, and a preset taker makes this do nothing.
     */
    public final void openTakerSelection()
    {
        List<DatabaseHelper> loans = (this.checkoutData == null ? null : this.checkoutData.entries);
        if(loans == null || loans.isEmpty())
        {
            finish();
            return;
        }
        String[] bunchIds = new String[loans.size()];
        for(int bunchIndex = 0; bunchIndex < bunchIds.length; bunchIndex++) bunchIds[bunchIndex] = loans.get(bunchIndex).dbName;
        if(!this.hasPresetTaker)
        {
            Intent selectTakerIntent = new Intent(this, frm_bunch_checkout_person_select.class);
            selectTakerIntent.putExtra("Purpose", 3);
            selectTakerIntent.putExtra("BunchIDs", bunchIds);
            startActivityForResult(selectTakerIntent, 1);
        }
    }

    /**
     * Builds a fresh sketch view each time, preloaded with any stored signature bitmap. The OK
     * button passes that view to DialogClickListener with index 11, and the negative button uses
     * ActionClickListener with index 3; both get the handler, which only holds this activity.
     */
    public final void showSignatureDialog()
    {
        final SignatureDialogHandler signatureHandler = new SignatureDialogHandler(this);
        AlertDialog.Builder signatureDialogBuilder = new AlertDialog.Builder(this);
        signatureDialogBuilder.setCancelable(true);
        signatureDialogBuilder.setTitle(TranslationManager.getTranslation(StringIds.mpost_bunch_checkout_signature));

        View signatureDialogView = LayoutInflater.from(this).inflate(R.layout.dlg_signature, null);
        ViewGroup signatureBox = (ViewGroup) signatureDialogView.findViewById(R.id.panel_signature_box);
        // Empties the layout's signature box so the new sketch view is its only child.
        signatureBox.removeAllViews();

        final VehicleSketchView signatureView = new VehicleSketchView(this);

        // A small all-white bitmap is used as the sketch background, so strokes are drawn in black
        // on white.
        Bitmap backgroundMask = Bitmap.createBitmap(7, 3, Bitmap.Config.ARGB_8888);
        Canvas maskCanvas = new Canvas(backgroundMask);
        maskCanvas.drawColor(Color.WHITE);

        if(this.checkoutData != null && this.checkoutData.settings != null)
        {
            Bitmap savedSignature = this.checkoutData.settings.getBitmap();
            if(savedSignature != null) signatureView.setBitmap(savedSignature);
        }
        signatureView.setBackgroundBitmap(backgroundMask);
        signatureView.setStrokeWidth(2.0F);
        signatureView.setSketchColor(Color.BLACK);
        signatureView.setEditable(true);

        signatureBox.addView(signatureView);
        signatureDialogBuilder.setView(signatureDialogView);
        signatureDialogBuilder.setPositiveButton(TranslationManager.getTranslation(StringIds.mpost_ok), new DialogClickListener(signatureHandler, 11, signatureView));
        signatureDialogBuilder.setNegativeButton(TranslationManager.getTranslation(StringIds.mpost_upper_unset), new ActionClickListener(3, signatureHandler));
        Dialog signatureDialogInstance = signatureDialogBuilder.create();
        if(signatureDialogInstance != null) signatureDialogInstance.show();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 returns from the taker picker and request code 2 returns a picture for
        // the entry at takePictureIndex.
        switch(requestCode)
        {
            case 1:
            {
                // Person select
                if(resultCode != RESULT_OK)
                {
                    return;
                }
                // The result carries either a PersonID, a CompanyUserID or typed name fields,
                // checked in that order of precedence. Each branch clears device first, so a
                // record that fails to load leaves no taker rather than the previous one.
                String selectedPersonId = (data == null ? null : data.getStringExtra("PersonID"));
                String selectedCompanyUserId = (data == null ? null : data.getStringExtra("CompanyUserID"));

                if(!StringUtils.isEmpty(selectedPersonId))
                {
                    this.checkoutData.device = null;
                    if(!StringUtils.isEmpty(selectedPersonId))
                    {
                        Person takerPerson = new Person();
                        if(takerPerson.loadByStringId(this, selectedPersonId)) this.checkoutData.device = new DeviceRecord(takerPerson);
                    }
                }
                else if(!StringUtils.isEmpty(selectedCompanyUserId))
                {
                    this.checkoutData.device = null;
                    if(!StringUtils.isEmpty(selectedCompanyUserId))
                    {
                        CompanyUser takerUser = new CompanyUser();
                        if(takerUser.loadByStringId(this, selectedCompanyUserId)) this.checkoutData.device = new DeviceRecord(takerUser);
                    }
                }
                else
                {
                    // Typed entry: a taker is created only when both first and last name are
                    // non-empty. The company may be null, and the person type defaults to 0.
                    String firstName = null;
                    String lastName = null;
                    String companyName = null;
                    boolean isRecurrent = false;
                    int personType = 0;

                    if(data != null)
                    {
                        personType = data.getIntExtra("PersonType", 0);
                        firstName = data.getStringExtra("Firstname");
                        lastName = data.getStringExtra("Lastname");
                        companyName = data.getStringExtra("Company");
                        isRecurrent = data.getBooleanExtra("IsRecurrent", false);
                    }
                    this.checkoutData.device = null;
                    if(!StringUtils.isEmpty(firstName) && !StringUtils.isEmpty(lastName))
                            this.checkoutData.device = new DeviceRecord(personType, firstName, lastName, companyName, isRecurrent);
                }
                // A full rebuild is needed because the taker and signature rows exist only while
                // device is set.
                this.refreshAdapter(true);

                // Once a taker is chosen and an entry is enabled, the signature is asked for right
                // away.
                if(this.checkoutData.hasEnabledEntry() && this.checkoutData.device != null) this.showSignatureDialog();
            }
            break;
            case 2:
            {
                if(resultCode != RESULT_OK) return;

                // Bytes that are missing or fail to parse leave pictureBitmap null, so nothing is
                // stored and takePictureIndex stays as it was. The rows are rebuilt in every case.
                byte[] pictureData = (data == null ? null : data.getByteArrayExtra("PictureHolder"));
                CachedBitmap pictureBitmap = null;
                try
                {
                    pictureBitmap = CachedBitmap.fromBytes(pictureData);
                } catch (IOException ignored) {}

                if(pictureBitmap != null && this.checkoutData != null)
                {
                    this.checkoutData.entries.get(this.takePictureIndex).meta = pictureBitmap;
                    this.takePictureIndex = -1;
                }
                this.refreshAdapter(true);
            }
            break;
        }
    }

    /**
     * Flattens the bundle into a list of RowItems, where each item's type is also its ListView
     * view type and its position is the entry index it belongs to.
     */
    public static final class BunchAdapter extends BaseAdapter
    {
        public final frm_bunch_checkout activity;
        public final ArrayList<BunchAdapter.RowItem> rows;
        /**
         * Entry indexes in this set get a type 0 row instead of the instruction body row, and
         * their header shows the img_expand_open icon.
         */
        public final HashSet<Integer> selectedPositions;
        public EventBundle checkoutData;
        /**
         * Read once when the adapter is created; when granted, each bunch gets a long-loan row.
         */
        public final boolean longLoan = FormSyncHelper.hasRight("KEY_LONG_LOAN");

        public BunchAdapter(frm_bunch_checkout activity)
        {
            this.activity = activity;
            this.rows = new ArrayList<>();
            this.selectedPositions = new HashSet<>();
        }

        /**
         * Per entry: title (1), then, if it has an instruction, a header (2) followed by the body
         * (3) or a type 0 row, then photo (7), long loan (8) if the right is held, and a thin
         * separator (6) when there is more than one entry. After all entries come taker (4) and
         * signature (5). For example, two entries with the first having a collapsed instruction,
         * no long-loan right, a taker set and no enabled entry give 1,2,3,7,6,1,7,6,4, which is
         * nine rows.
         */
        public final void rebuildRows()
        {
            this.rows.clear();
            if(this.checkoutData == null || this.checkoutData.entries.isEmpty())
            {
                this.notifyDataSetChanged();
                return;
            }
            List<DatabaseHelper> loans = this.checkoutData.entries;
            for(int bunchIndex = 0; bunchIndex < loans.size(); bunchIndex++)
            {
                DatabaseHelper loan = loans.get(bunchIndex);
                this.rows.add(new RowItem(1, bunchIndex));
                boolean hasInstruction = (loan != null && loan.database != null && !StringUtils.isEmpty(loan.database.instruction));
                if(hasInstruction)
                {
                    this.rows.add(new RowItem(TranslationManager.getTranslation(StringIds.mpost_bunch_checkout_section_instructions), bunchIndex));

                    boolean isExpanded = this.selectedPositions.contains(bunchIndex);
                    if(!isExpanded) this.rows.add(new RowItem(3, bunchIndex));
                    else this.rows.add(new RowItem(0));
                }
                this.rows.add(new RowItem(7, bunchIndex));
                if(this.longLoan) this.rows.add(new RowItem(8, bunchIndex));
                if(loans.size() > 1) this.rows.add(new RowItem(6));
            }
            boolean hasDevice = (this.checkoutData.device != null);
            if(hasDevice) this.rows.add(new RowItem(4));
            if(this.checkoutData.hasEnabledEntry() && hasDevice) this.rows.add(new RowItem(5));
            this.notifyDataSetChanged();
        }

        @Override
        public final int getViewTypeCount()
        {
            return 9;
        }

        @Override
        public final int getItemViewType(int position)
        {
            RowItem rowItem = this.rows.get(position);
            return rowItem.type;
        }

        @Override
        public final int getCount()
        {
            return this.rows.size();
        }

        @Override
        public final Object getItem(int position)
        {
            return this.rows.get(position);
        }

        @Override
        public final long getItemId(int position)
        {
            return position;
        }

        @Override
        public final View getView(int position, View existingView, ViewGroup parentView)
        {
            RowItem rowItem = this.rows.get(position);
            int layoutId = 0;
            switch(rowItem.type)
            {
                case 1:
                    layoutId = R.layout.item_bunch;
                    break;
                case 2:
                    layoutId = R.layout.item_expand;
                    break;
                case 3:
                    layoutId = R.layout.item_bunch_instruction;
                    break;
                case 4:
                    layoutId = R.layout.item_taker;
                    break;
                case 5:
                case 7:
                    layoutId = R.layout.item_tag;
                    break;
                case 6:
                    layoutId = R.layout.item_thinlineseparator;
                    break;
                case 8:
                    layoutId = R.layout.item_long_loan;
                    break;
                default:
                    layoutId = R.layout.item_separator;
                    break;
            }
            if(existingView == null && layoutId != 0)
            {
                existingView = ViewInflater.inflate(parentView, layoutId, parentView, false);
            }
            View view = existingView;
            if(view == null) return null;

            // Entry index for this row; it is -1 for rows built with the one-argument constructor
            // (types 0, 4, 5 and 6).
            int position1 = rowItem.position;

            switch(rowItem.type)
            {
                case 1:
                {
                    // Bunch title
                    DatabaseHelper loan = this.checkoutData.entries.get(position1);
                    TextView titleView = ((TextView) view.findViewById(R.id.txt_title));

                    String loanTitle = (loan.database == null ? null : loan.database.name);
                    titleView.setText(loanTitle);
                }
                break;
                case 2:
                {
                    // Expand view
                    ImageView expandIcon = ((ImageView) view.findViewById(R.id.img_expand));
                    TextView expandLabel = ((TextView) view.findViewById(R.id.txt_section_title));

                    expandIcon.setImageResource(selectedPositions.contains(position1) ? R.drawable.img_expand_open : R.drawable.img_expand_close);
                    expandLabel.setText(rowItem.text);
                }
                break;
                case 3:
                {
                    // Instruction view
                    DatabaseHelper loan = this.checkoutData.entries.get(position1);
                    TextView bodyView = ((TextView) view.findViewById(R.id.txt_content));
                    String instructionText = null;
                    if(loan.database != null && loan.database.instruction != null)
                            instructionText = Html.fromHtml(loan.database.instruction).toString();
                    bodyView.setText(instructionText);
                }
                break;
                case 4:
                {
                    // Taker view
                    ImageView takerIcon = ((ImageView) view.findViewById(R.id.img_status_icon));
                    TextView takerLabel = ((TextView) view.findViewById(R.id.txt_taker));
                    DeviceRecord takerDevice = this.checkoutData.device;
                    String takerText = null;
                    int statusIcon;

                    if(takerDevice != null)
                    {
                        statusIcon = R.drawable.gen_tick;

                        // Title and subtitle are joined with a space, and that result is joined
                        // with the name using " - ".
                        takerText = StringUtils.join(
                                StringUtils.join(
                                        takerDevice.getLocalTitle(),
                                        takerDevice.getLocalSubtitle(),
                                        " ")
                        , takerDevice.getName(), " - ");
                    }
                    else statusIcon = R.drawable.gen_delete;

                    takerIcon.setImageResource(statusIcon);
                    takerLabel.setText(takerText);
                }
                break;
                case 5:
                {
                    // Signature view
                    ImageView signatureIcon = ((ImageView) view.findViewById(R.id.img_status_icon));
                    TextView signatureLabel = ((TextView) view.findViewById(R.id.txt_status));
                    TextView signatureStatus = ((TextView) view.findViewById(R.id.txt_status_name));
                    // With no enabled entry the view is returned unbound; rebuildRows adds this
                    // row only when an enabled entry exists.
                    if(!this.checkoutData.hasEnabledEntry()) break;
                    boolean isSignatureSet = (this.checkoutData.settings != null && this.checkoutData.settings.hasImageData());
                    String signatureLabelText = TranslationManager.getTranslation(StringIds.mpost_bunch_checkout_signature);
                    String statusText = TranslationManager.getTranslation((isSignatureSet ? StringIds.mpost_yes : StringIds.mpost_no));
                    int statusIcon = (isSignatureSet ? R.drawable.gen_tick : R.drawable.gen_delete);
                    signatureIcon.setImageResource(statusIcon);
                    signatureLabel.setText(signatureLabelText);
                    signatureStatus.setText(statusText);
                }
                break;
                case 7:
                {
                    // Photo view
                    ImageView photoIcon = ((ImageView) view.findViewById(R.id.img_status_icon));
                    TextView photoLabel = ((TextView) view.findViewById(R.id.txt_status));
                    TextView photoStatus = ((TextView) view.findViewById(R.id.txt_status_name));

                    DatabaseHelper loan = this.checkoutData.entries.get(position1);
                    CachedBitmap picture = loan.meta;
                    // A photo counts only if it has image data; otherwise the document icon and
                    // the "no" text are shown.
                    boolean hasPicture = (picture != null && picture.hasImageData());
                    String photoLabelText = TranslationManager.getTranslation(StringIds.mpost_bunch_photo);
                    String photoStatusText = TranslationManager.getTranslation((hasPicture ? StringIds.mpost_yes : StringIds.mpost_no));
                    int photoStatusIcon = (hasPicture ? R.drawable.gen_tick : R.drawable.ind_document);
                    photoIcon.setImageResource(photoStatusIcon);
                    photoLabel.setText(photoLabelText);
                    photoStatus.setText(photoStatusText);
                }
                break;
                case 8:
                {
                    // Long loan view
                    ImageView statusIcon = ((ImageView) view.findViewById(R.id.img_status_icon));
                    View button1 = view.findViewById(R.id.btn_option_one);
                    View button2 = view.findViewById(R.id.btn_option_two);
                    DatabaseHelper loan = this.checkoutData.entries.get(position1);
                    // enabled is a nullable Boolean. Null selects neither button and shows the
                    // document icon, true selects the first button and false selects the second.
                    boolean hasValue = (loan.enabled != null);
                    boolean value = (hasValue && loan.enabled);
                    statusIcon.setImageResource(hasValue ? R.drawable.gen_tick : R.drawable.ind_document);
                    button1.setSelected(hasValue && value);
                    button2.setSelected(hasValue && !value);
                    // Each button is tagged with its entry and gets a new listener on every bind,
                    // so a recycled view acts on the entry currently shown.
                    button1.setTag(loan);
                    button2.setTag(loan);
                    button1.setOnClickListener(new BunchCheckoutTagListener(this, 0));
                    button2.setOnClickListener(new BunchCheckoutTagListener(this, 1));
                }
                break;
            }
            return view;
        }

        /**
         * text is empty except for header rows, and the one-argument constructor leaves position
         * at -1.
         */
        public static final class RowItem
        {
            public final int type;
            public final String text;
            public final int position;

            public RowItem(int type)
            {
                this.type = type;
                this.text = "";
                this.position = -1;
            }

            public RowItem(int type, int position)
            {
                this.type = type;
                this.position = position;
                this.text = "";
            }

            public RowItem(String text, int position)
            {
                this.type = 2;
                this.text = text;
                this.position = position;
            }
        }
    }
    /**
     * Carries the activity to the signature dialog's button listeners.
     */
    public static final class SignatureDialogHandler
    {
        public final frm_bunch_checkout activity;

        public SignatureDialogHandler(frm_bunch_checkout activity)
        {
            this.activity = activity;
        }
    }
}
