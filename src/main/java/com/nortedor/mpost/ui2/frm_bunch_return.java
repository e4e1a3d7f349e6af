/*
 * Drives the screen where bunches whose IDs arrive in the "BunchIDs" extra are handed back.
 * onCreate loads each open bunch event and resolves its taker, and the most frequent taker becomes
 * the default returning party. The state lives in one SettingsBundle, which the activity and
 * BunchReturnAdapter share. That state is Base64-encoded across recreation. onActivityResult can
 * replace the returning party, and updateButtons decides whether the assign or the sign button is
 * shown. completeReturn writes end dates and lost flags to the database, queues a BunchesReturnQAE
 * with the whole state, and closes the screen.
 */
package com.nortedor.mpost.ui2;

import app.bus.MPostHelper;
import app.db.DatabaseManager;
import app.dialog.ActionClickListener;
import app.dialog.DialogClickListener;
import app.model4.BunchEventRecord;
import app.model4.CompanyUser;
import app.model4.MissionTaskOccurrence;
import app.model4.Person;
import app.model4.PersonAdded;
import app.ids.StringIds;
import app.listeners.BunchReturnClickListener;
import app.listeners.BunchReturnItemClickListener;
import app.listeners.ItemClickDispatcher;
import app.listeners.StatusBarActivity;
import app.model2.DeviceRecord;
import app.model2.Repository;
import app.model2.SettingsBundle;
import androidx.sqlite.db.SupportSQLiteDatabase;
import app.sync.BunchSyncer;
import app.sync.FormSyncHelper;
import app.sync.MissionAlerts;
import app.sync.TranslationManager;
import app.util.BitmapUtils;
import app.util.StringUtils;
import app.view.ViewInflater;
import com.nortedor.widget.VehicleSketchView;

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

import com.nortedor.mpost.R;
import com.nortedor.mpost.queued.action.AddPersonQAE;
import com.nortedor.mpost.queued.action.BunchesReturnQAE;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Activity holding the return state; the adapter is given the same SettingsBundle reference at the
 * end of onCreate, so edits made here show in the rows after a refresh.
 */
public class frm_bunch_return extends StatusBarActivity {

      /**
       * Whole return state: the entries list, the returning party in device and the signature in
       * settings. It can be null after a failed restore, which is why most methods test it first.
       */
      public SettingsBundle returnState;
      /**
       * Used both as the int default for "PersonType" and, through DEFAULT_VALUE > 0, as the
       * boolean default false.
       */
      public static final int DEFAULT_VALUE = 0;
      public View contentView;
      /**
       * Shown when no returning party is set; its click goes to BunchReturnClickListener with
       * selector 0.
       */
      public View assignPersonButton;
      /**
       * Shown only when updateButtons finds every condition met; its click goes to
       * BunchReturnClickListener with selector 1.
       */
      public View signButton;
      public BunchReturnAdapter rowAdapter;


      /**
       * Leaving through the popup or back key only finishes, so nothing is written to the database
       * or queued.
       */
      @Override
      public final void onPopupClick(View i_Popup)
      {
            finish();
      }

      /**
       * Builds a cancelable dialog holding an editable VehicleSketchView inside the signature pad
       * container. An earlier signature bitmap is preloaded, so reopening the dialog keeps the
       * strokes already drawn. The OK button hands the sketch view to DialogClickListener and the
       * negative button goes to ActionClickListener; both also receive the ActivityHolder.
       */
      public final void showSignatureDialog()
      {
            final ActivityHolder acti = new ActivityHolder(this);
            final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setCancelable(true);
            dialog.setTitle(TranslationManager.getTranslation(StringIds.mpost_bunch_return_signature));
            View content = LayoutInflater.from(this).inflate(R.layout.activity_signature_dialog_fragment, null);
            ViewGroup contentSignature = (ViewGroup)content.findViewById(R.id.sign_dialog_fragment_signature_pad);
            int width = 7;
            int height = 3;
            // The container is emptied first so that the sketch view added below is its only
            // child.
            contentSignature.removeAllViews();
            VehicleSketchView signatureView = new VehicleSketchView(this);
            // A small white ARGB bitmap is the sketch background; the sketch view is given it as
            // its background bitmap.
            Bitmap background = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas backCanvas = new Canvas(background);
            backCanvas.drawColor(Color.WHITE);

            // Only an existing signature bitmap is loaded; with no settings or no bitmap the pad
            // starts blank.
            if (returnState != null && returnState.settings != null)
            {
                  Bitmap current = returnState.settings.getBitmap();
                  if (current != null)
                        signatureView.setBitmap(current);
            }

            signatureView.setBackgroundBitmap(background);
            signatureView.setStrokeWidth(2);
            signatureView.setSketchColor(Color.BLACK);
            signatureView.setEditable(true);
            contentSignature.addView(signatureView);

            dialog.setView(content);
            dialog.setPositiveButton(TranslationManager.getTranslation(StringIds.mpost_ok),
                        new DialogClickListener(acti,
                                    12,
                                    signatureView));
            dialog.setNegativeButton(TranslationManager.getTranslation(StringIds.mpost_upper_unset),
                        new ActionClickListener(4, acti));
            Dialog draw = dialog.create();
            // create() is checked for null before show().
            if (draw != null)
                  draw.show();
      }

      /**
       * Pass true when the set of rows may change, such as when the returning party appears or
       * disappears and the lender rows come or go. Pass false when only the content of existing
       * rows changed. The buttons are re-evaluated either way.
       */
      public final void refreshRows(boolean i_ReconstructRows) {

            if (i_ReconstructRows)
                  rowAdapter.rebuildRows();
            else
                  rowAdapter.notifyDataSetChanged();
            updateButtons();
      }

      /**
       * Three outcomes. If all conditions hold, the sign button is shown. If the returning party
       * is missing, the assign button is shown instead. Otherwise the whole content area is
       * hidden. The conditions are: a non-empty entry list, a returning party set, a signature
       * image whenever hasEnabledEntry is true, and a non-empty token on every entry whose ready
       * is true.
       */
      public final void updateButtons()
      {
            boolean isAllEntriesReady = false;
            if (returnState != null && !returnState.entries.isEmpty())
            {
                  // Readiness starts from the presence of a returning party; without one no other
                  // test matters.
                  isAllEntriesReady = returnState.device != null;
                  if (isAllEntriesReady && returnState.hasEnabledEntry())
                        isAllEntriesReady = returnState.settings != null && returnState.settings.hasImageData();
                  if (isAllEntriesReady)
                  {
                        for (Repository entity : returnState.entries)
                        {
                              // Un bunch perdu doit avoir une note
                              if (entity.ready != null && entity.ready.booleanValue() && StringUtils.isEmpty(entity.token))
                              {
                                    isAllEntriesReady = false;
                                    break;
                              }
                        }
                  }
            }
            if (isAllEntriesReady)
            {
                  contentView.setVisibility(View.VISIBLE);
                  signButton.setVisibility(View.VISIBLE);
                  assignPersonButton.setVisibility(View.GONE);
            }
            else if (returnState != null && returnState.device == null)
            {
                  contentView.setVisibility(View.VISIBLE);
                  signButton.setVisibility(View.GONE);
                  assignPersonButton.setVisibility(View.VISIBLE);
            }
            else
                  contentView.setVisibility(View.GONE);
      }

      /**
       * Order matters. The closed-bunch check runs first, so nothing is written when any bunch was
       * closed meanwhile. The signature is shrunk before the state is queued. A typed-in person is
       * inserted before the queued action captures returnState, so device.version already holds
       * the new row id. The event updates and mission-task links are made per entry, and the
       * BunchesReturnQAE is queued last.
       */
      public final void completeReturn() {

            if (returnState == null)
                  return;
            // On verifie que les donnees sont encore cochables

            for (Repository entity : returnState.entries) {

                  // A single closed bunch aborts the whole return and closes the screen without
                  // writing anything.
                  if (BunchSyncer.isBunchClosed(entity.key)) {
                        finish();
                        return;
                  }
            }
            //Reduire la taille des elements
            if (returnState != null && returnState.settings != null && returnState.settings.hasImageData())
            {
                  Bitmap source = returnState.settings.getBitmap();
                  int w = 560;
                  int h = 240;
                  // The signature bitmap is scaled with BitmapUtils.scaleToFit to 560 by 240
                  // before it is stored back, so the serialized state carries the scaled image.
                  Bitmap zoom = BitmapUtils.scaleToFit(source, w, h);
                  returnState.settings.setBitmap(zoom);
            }

            //
            // - Generate a PersonAdded object
            if (returnState.device != null && returnState.device.linkedSource == null && returnState.device.template == null && returnState.device.version == null)
            {
                  PersonAdded p = new PersonAdded();
                  p.type = returnState.device.linkedSource != null ? ((Person) returnState.device.linkedSource.source).type : returnState.device.order;
                  p.firstname = returnState.device.getLocalTitle();
                  p.lastname = returnState.device.getLocalSubtitle();
                  p.company = returnState.device.getName();
                  p.isRecurrentVisitor = returnState.device.linkedSource != null
                              ? ((Person) returnState.device.linkedSource.source).isRecurrentVisitor
                              : returnState.device.enabled;

                  p.insertFromContext(this);
                  // Storing the inserted row id in device.version means a later call sees a
                  // version and skips this block, so the person is inserted only once.
                  returnState.device.version = p.rowId;
                  // Upload of the new person is queued separately from the return itself.
                  MPostHelper.requestUpload(new AddPersonQAE(p.rowId, null));
            }

            Date curDate = StringUtils.getCurrentDate(this);
            // An explicit mission task from the extras applies to every entry; when it is absent a
            // task is looked up per entry below.
            String missionTaskToFinish = savedExtras.getString("MissionTaskOccurrenceID");

            for (Repository entity : returnState.entries)
            {
                  BunchEventRecord recordEvent = entity.settings;
                  String eventId = recordEvent != null ? recordEvent.eventId : null;
                  // A ready value of true is treated as lost, and null counts as not lost.
                  boolean isLost = entity.ready != null ? entity.ready : false;
                  // A returned bunch gets the current date as its end date; a lost one keeps a
                  // null end date and is marked lost instead.
                  final Date currEndDate = !isLost ? curDate : null;

                  // Entries without an event id skip the database step but still get the
                  // mission-task handling below.
                  if (!StringUtils.isEmpty(eventId))
                  {
                        final SupportSQLiteDatabase db = DatabaseManager.getDatabase(this);
                        // Both record updates share one transaction, so the local copy and the
                        // record it refers to change together or not at all.
                        db.beginTransaction();
                        try
                        {
                              {
                                    BunchEventRecord bunchEvt = new BunchEventRecord();
                                    if (bunchEvt.findByStringId(db, eventId))
                                    {
                                          bunchEvt.endDate = currEndDate;
                                          bunchEvt.lost = isLost;
                                          bunchEvt.update(db);
                                    }

                                    //On repercute la modification sur l'element d'origine
                                    String refId = bunchEvt.serverId;
                                    // A locally created event that carries a serverId has its
                                    // referenced record updated with the same end date and lost
                                    // flag.
                                    if (bunchEvt.locallyCreated && !StringUtils.isEmpty(refId))
                                    {
                                          bunchEvt = new BunchEventRecord();
                                          if (bunchEvt.findByStringId(db, refId))
                                          {
                                                bunchEvt.endDate = currEndDate;
                                                bunchEvt.lost = isLost;
                                                bunchEvt.update(db);
                                          }
                                    }
                              }
                              // Without this call endTransaction rolls back both updates; an
                              // exception thrown before it skips it and the finally block still
                              // ends the transaction.
                              db.setTransactionSuccessful();
                        } finally
                        {
                              db.endTransaction();
                        }
                  }
                  // The entry's listener is cleared before the state is queued.
                  entity.listener = null;
                  String missionTaskToFinishTmp = missionTaskToFinish;
                  if (StringUtils.isEmpty(missionTaskToFinishTmp))
                  {
                        // Fallback per entry: the active "KeyCheckIn" mission task for this
                        // entry's key, if MissionAlerts finds one.
                        MissionTaskOccurrence occr = MissionAlerts.findActiveMissionTasks(this, "KeyCheckIn", entity.key);
                        missionTaskToFinishTmp = occr != null ? occr.id : null;
                  }

                  if (!StringUtils.isEmpty(missionTaskToFinishTmp))
                  {
                        // The task's real start is stamped with the same date used for the end
                        // dates, and its id is kept in entity.folder so it travels with the queued
                        // state.
                        MissionAlerts.recordRealStart(this, missionTaskToFinishTmp, curDate);
                        entity.folder = missionTaskToFinishTmp;
                  }
            }

            // The queued action holds a reference to returnState itself, with all changes made
            // above, plus the shared date.
            BunchesReturnQAE qae = new BunchesReturnQAE(0);
            qae.bunch = this.returnState;
            qae.date = curDate;
            MPostHelper.requestUpload(qae);

            finish();
      }

      /**
       * Handles the person picker, request code 1, which can answer in three shapes. A "PersonID"
       * loads a Person, a "CompanyUserID" loads a CompanyUser, and otherwise typed-in fields build
       * a DeviceRecord. Cancelled results and other request codes change nothing.
       */
      @Override
      public final void onActivityResult(
                  int requestCode,
                  int resultCode,
                  Intent data) {

            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == 1 && resultCode == RESULT_OK)
            {
                  String personId = (data != null
                              ? data.getStringExtra("PersonID")
                              : null);
                  String userId = (data != null
                              ? data.getStringExtra("CompanyUserID")
                              : null);

                  if (!StringUtils.isEmpty(personId))
                  {
                        // The party is cleared before loading, so a failed load leaves it null and
                        // updateButtons shows the assign button again.
                        returnState.device = null;
                        {
                              String i = personId;
                              if (!StringUtils.isEmpty(i))
                              {
                                    Person p = new Person();
                                    if (p.loadByStringId(this, i))
                                    {
                                          returnState.device = new DeviceRecord(p);
                                    }
                              }
                        }
                  }
                  else if (!StringUtils.isEmpty(userId))
                  {
                        // Same rule as for persons: an id that cannot be loaded leaves no party
                        // set.
                        returnState.device = null;
                        {
                              String i = userId;
                              if (!StringUtils.isEmpty(i))
                              {
                                    CompanyUser u = new CompanyUser();
                                    if (u.loadByStringId(this, i))
                                          returnState.device = new DeviceRecord(u);
                              }
                        }
                  }
                  else
                  {
                        //
                        //Le résultat est un template d une personne connue ou inconnue !
                        int personType = (data != null
                                    ? data.getIntExtra("PersonType", DEFAULT_VALUE)
                                    : DEFAULT_VALUE);
                        String firstname = (data != null
                                    ? data.getStringExtra("Firstname")
                                    : null);
                        String lastname = (data != null
                                    ? data.getStringExtra("Lastname")
                                    : null);
                        String company = (data != null
                                    ? data.getStringExtra("Company")
                                    : null);
                        boolean isRecurrentVisitor = (data != null
                                    ? data.getBooleanExtra("IsRecurrent", DEFAULT_VALUE > 0)
                                    : DEFAULT_VALUE > 0);

                        // A typed-in party needs both first and last names; with either missing
                        // the device stays null, while an empty company is accepted.
                        returnState.device = null;
                        {
                              if (!StringUtils.isEmpty(firstname) && !StringUtils.isEmpty(lastname))
                                    returnState.device = new DeviceRecord(personType, firstname, lastname, company, isRecurrentVisitor);
                        }
                  }

                  // A full rebuild is needed because the lender and signature rows depend on
                  // whether device is set.
                  refreshRows(true);

                  // Once a party is chosen and a signature is required, the signature pad opens at
                  // once.
                  boolean autoForClosing = returnState.hasEnabledEntry();
                  if (autoForClosing && returnState.device != null)
                        showSignatureDialog();
            }
      }

      /**
       * The state is built from the extras on first creation or decoded from the saved bundle on
       * recreation. If the state cannot be used, the screen closes. With "AutoCheckout" and no
       * enabled entry the return completes immediately; otherwise the list is sorted and shown.
       */
      @Override
      public final void onCreate(Bundle savedInstanceState) {

            setContentView(R.layout.activity_bunch_return);
            super.onCreate(savedInstanceState);

            setStatusResource(StringIds.mpost_bunch_return_title);

            //
            // Setup context
            contentView = findViewById(R.id.activity_bunch_return_content);
            assignPersonButton = findViewById(R.id.activity_bunchcheckout_complete);
            signButton = findViewById(R.id.activity_bunch_return_complete);

            // Setup lists
            final ListView list = findViewById(R.id.common_list);
            rowAdapter = new BunchReturnAdapter(this);
            list.setAdapter(rowAdapter);

            // Setup events
            list.setOnItemClickListener(new ItemClickDispatcher(4, this));
            assignPersonButton.setOnClickListener(new BunchReturnClickListener(this, 0));
            signButton.setOnClickListener(new BunchReturnClickListener(this, 1));
            // The "AutoCheckout" extra can complete the return at once or open the signature pad,
            // see below.
            boolean autoForClosing = savedExtras.getBoolean("AutoCheckout", false);
            boolean errors = false;

            //
            //Recuperation de notre etat
            if (savedInstanceState == null)
            {
                  // First creation: one entry per bunch ID, each from the open event record
                  // (EndDate IS NULL) of that bunch.
                  returnState = new SettingsBundle();

                  {
                        String[] rawIds = savedExtras.getStringArray("BunchIDs");
                        // A missing ID array becomes empty, which later closes the screen through
                        // the empty-entries check.
                        if (rawIds == null)
                              rawIds = new String[0];

                        HashMap<String, Integer> personRef = new HashMap<String, Integer>();
                        DeviceRecord assignedDevice = null;
                        int maxMatchCount = 0;

                        for (String rawKey : rawIds)
                        {
                              BunchEventRecord bunch = (!StringUtils.isEmpty(rawKey)
                                          ? DatabaseManager.queryOneWith(this, BunchEventRecord.class, "FK_Bunch=? AND EndDate IS NULL", new String[] {rawKey}, null)
                                          : null);
                              // One ID with no open event (or an empty ID) sets errors and stops
                              // the loop; entries read so far are kept in the state, but the
                              // screen closes below.
                              if (bunch == null)
                              {
                                    errors = true;
                                    break;
                              }

                              DeviceRecord lender = null;
                              // Taker lookup order: a person id first, then, when no user id
                              // exists, a PersonAdded row, otherwise a company user. A load that
                              // fails leaves lender null.
                              if (!StringUtils.isEmpty(bunch.takerPersonId))
                              {
                                    Person p = new Person();
                                    if (p.loadByStringId(this, bunch.takerPersonId))
                                          lender = new DeviceRecord(p);
                              }
                              else if (StringUtils.isEmpty(bunch.takerUserId))
                              {
                                    PersonAdded p = null;
                                    if (bunch.takerPersonAddedId != null && (p = new PersonAdded()).loadById(this, bunch.takerPersonAddedId))
                                    {
                                          lender = new DeviceRecord(p.type, p.firstname, p.lastname, p.company, p.isRecurrentVisitor);
                                          // The PersonAdded row id goes into version, so
                                          // completeReturn will not insert this person again.
                                          lender.version = bunch.takerPersonAddedId;
                                    }
                              }
                              else
                              {
                                    CompanyUser u = new CompanyUser();
                                    if (u.loadByStringId(this, bunch.takerUserId))
                                          lender = new DeviceRecord(u);
                              }

                              String deviceId = null;
                              // The counting key is the linked person id, else the template id,
                              // else the version; a lender with none of these is not counted.
                              if (lender != null)
                              {
                                    if (lender.linkedSource != null)
                                          deviceId = ((Person) lender.linkedSource.source).id;
                                    else if (lender.template != null)
                                          deviceId = lender.template.id;
                                    else if (lender.version != null)
                                          deviceId = lender.version.toString();
                              }

                              if (!StringUtils.isEmpty(deviceId))
                              {
                                    int refCount = 0;
                                    Integer ref = personRef.get(deviceId);
                                    if (ref != null)
                                          refCount = ref.intValue();
                                    refCount++;
                                    personRef.put(deviceId, refCount);

                                    //On retient le preneur le plus frequent
                                    {
                                          // Strict greater-than keeps the first taker to reach a
                                          // count. Takers A, B, A give A=1 (chosen), B=1 (no
                                          // change), A=2, so A is chosen.
                                          if (refCount > maxMatchCount)
                                          {
                                                maxMatchCount = refCount;
                                                assignedDevice = lender;
                                          }
                                    }
                              }

                              // Counting happens before the duplicate check, so a repeated bunch
                              // ID still adds to its taker's count.
                              Repository entity = new Repository(this, rawKey, bunch, lender);

                              // On ignore les doublons
                              Repository existing = null;
                              // Entries with an empty key are never treated as duplicates and are
                              // always added.
                              if (!StringUtils.isEmpty(entity.key))
                              {
                                    for (Repository item : returnState.entries)
                                    {
                                          if (entity.key.equals(item.key))
                                          {
                                                existing = item;
                                                break;
                                          }
                                    }
                              }
                              if (existing == null)
                                    returnState.entries.add(entity);
                        }

                        // No party is preset when loading failed or no taker could be counted; the
                        // user then picks one through the assign button.
                        if (!errors && assignedDevice != null)
                        {
                              this.returnState.device = assignedDevice;
                              if (returnState.hasEnabledEntry() && autoForClosing)
                                    showSignatureDialog();
                        }
                  }
            }
            else
            {
                  // Recreation: the state comes from the Base64 string that onSaveInstanceState
                  // stored; an empty string hands null to SettingsBundle.parse.
                  String state = savedInstanceState.getString("BunchesReturn");
                  returnState = SettingsBundle.parse(this, (!StringUtils.isEmpty(state)
                              ? Base64.decode(state, Base64.DEFAULT)
                              : null));
            }

            // The screen closes when loading failed, the state is null or empty, or any bunch was
            // closed meanwhile.
            boolean lazyClose = errors;
            {
                  boolean anyClosed =
                              returnState == null ||
                                          returnState.entries.isEmpty();
                  if (!anyClosed)
                  {
                        for (Repository item : returnState.entries)
                        {
                              if (BunchSyncer.isBunchClosed(item.key))
                              {
                                    anyClosed = true;
                                    break;
                              }
                        }
                  }

                  lazyClose |= anyClosed;
            }

            // With AutoCheckout the return completes at once without showing the list, unless a
            // signature is needed.
            if (lazyClose)
                  finish();
            else if (autoForClosing && !returnState.hasEnabledEntry())
                  completeReturn();
            else
            {
                  // Entries are sorted with ItemComparator built with selector 2 before rows are
                  // built, since each row refers to an entry by its index in this list.
                  Collections.sort(returnState.entries, new ItemComparator(2));
                  rowAdapter.returnState = returnState;
                  rowAdapter.rebuildRows();
                  // Buttons follow the rows so their state matches the freshly built list.
                  updateButtons();
            }
      }


      /**
       * The state is stored as bytes encoded in Base64 under "BunchesReturn"; a null state or
       * empty bytes store null, which onCreate decodes as an empty string.
       */
      @Override
      public final void onSaveInstanceState(Bundle inner) {
            super.onSaveInstanceState(inner);
            String raw = null;

            byte[] dump = returnState != null
                        ? returnState.toBytes()
                        : null;
            if (dump != null && dump.length > 0)
                  raw = Base64.encodeToString(dump, Base64.DEFAULT);
            inner.putString("BunchesReturn", raw);
      }

      @Override
      public final void onBackPressed()
      {
            finish();
      }


      /**
       * Wraps the activity so dialog listeners can reach it.
       */
      public static final class ActivityHolder {

            public final frm_bunch_return activity;

            public ActivityHolder(frm_bunch_return i_Context)
            {
                  this.activity = i_Context;
            }
      }


      /**
       * Flattens the return state into a list of typed rows. Each RowItem keeps its type and the
       * index of its entry in returnState.entries, so rows must be rebuilt whenever that list is
       * reordered or resized.
       */
      public static final class BunchReturnAdapter extends BaseAdapter {

            public final frm_bunch_return activity;
            /**
             * Set by onCreate to the activity's state object; rows are empty until it is set and
             * rebuildRows runs.
             */
            public SettingsBundle returnState;
            /**
             * Entry indexes that swap an entry's instruction row for an empty row and set the flag
             * icon on its info row.
             */
            public final HashSet<Integer> checkedPositions;
            public final ArrayList<RowItem> rows;
            /**
             * Read once from FormSyncHelper.hasRight when the adapter is built; it decides whether
             * BUNCH_LOST rows are added.
             */
            public final boolean lostManagement;

            public BunchReturnAdapter(
                        frm_bunch_return i_Context)
            {
                  this.activity = i_Context;
                  this.checkedPositions = new HashSet<Integer>();
                  this.rows = new ArrayList<RowItem>();

                  {
                        this.lostManagement = FormSyncHelper.hasRight("KEY_LOST_MANAGEMENT");
                  }
            }

            @Override
            public final int getCount() {
                  return rows.size();
            }

            @Override
            public final Object getItem(int position) {
                  return rows.get(position);
            }

            /**
             * The id is the row position, so ids change whenever rows are rebuilt.
             */
            @Override
            public final long getItemId(int position) {
                  return position;
            }

            /**
             * Must be one past the highest row type so that each type can be recycled by the list.
             */
            @Override
            public final int getViewTypeCount() {
                  return ROWTYPE_MAX;
            }

            @Override
            public final int getItemViewType(int position) {
                  return rows.get(position).type;
            }

            /**
             * A view is inflated only when none is recycled; since getItemViewType returns the row
             * type, a recycled view already has that type's layout. The second switch then fills
             * it from the row's entry index.
             */
            @Override
            public final View getView(int position, View convertView, ViewGroup parent) {

                  View content = convertView;
                  final RowItem row = rows.get(position);
                  int rowType = row.type;
                  if (content == null)
                  {
                        int layout = 0;
                        switch (rowType)
                        {
                              case ROWTYPE_ACTION_DATA:
                                    layout = R.layout.row_section_header;
                                    break;

                              case ROWTYPE_INFO:
                                    layout = R.layout.row_section_info;
                                    break;

                              case ROWTYPE_BUNCH_INSTRUCTION:
                                    layout = R.layout.row_bunch_instruction_detail;
                                    break;

                              case ROWTYPE_LENDER_TITLE:
                                    layout = R.layout.row_bunch_return_lender;
                                    break;

                              case ROWTYPE_SIGNING_STATE:
                                    layout = R.layout.row_signature;
                                    break;

                              case ROWTYPE_LOST_MESSAGE:
                                    layout = R.layout.row_bunch_return_note;
                                    break;

                              case ROWTYPE_BUNCH_LOST:
                                    layout = R.layout.row_bunch_lost_state;
                                    break;

                              case ROWTYPE_SKIP:
                                    layout = R.layout.row_simple_padding;
                                    break;

                              // ROWTYPE_EMPTY rows also fall through to this simple layout.
                              default:
                                    layout = R.layout.row_simple;
                        }
                        if (layout != 0)
                              content = ViewInflater.inflate(parent, layout, parent, false);
                  }

                  if (content != null)
                  {
                        // For rows built without an entry index this is -1, and only the types
                        // below that read returnState.entries use it, all of which carry a real
                        // index.
                        final int idx = row.position;
                        switch (rowType)
                        {
                              case ROWTYPE_ACTION_DATA:
                              {
                                    TextView text = (TextView)content.findViewById(R.id.row_bunch_return_detail_caption);
                                    View icon = content.findViewById(R.id.row_bunch_return_detail_icon);
                                    TextView lender = (TextView)content.findViewById(R.id.row_bunch_return_detail_taker);

                                    Repository entry = returnState.entries.get(idx);
                                    text.setText(entry.database != null ? entry.database.name : null);
                                    // The taker text reads "title subtitle / name" and is cleared
                                    // when the entry has no listener, so recycled views show no
                                    // stale taker.
                                    icon.setVisibility(entry.listener == null ? View.GONE : View.VISIBLE);
                                    if (entry.listener != null)
                                    {
                                          String person = StringUtils.join(entry.listener.getLocalTitle(), entry.listener.getLocalSubtitle(), " ");
                                          lender.setText(StringUtils.join(person, entry.listener.getName(), " / "));
                                    }
                                    else
                                          lender.setText(null);
                                    break;
                              }
                              case ROWTYPE_INFO:
                              {
                                    ImageView image = (ImageView)content.findViewById(R.id.common_icon);
                                    TextView text = (TextView)content.findViewById(R.id.common_text);
                                    // The flag icon depends on checkedPositions, not on the row
                                    // itself.
                                    image.setImageResource((checkedPositions.contains(idx) ? R.drawable.flag_set_icon_32 : R.drawable.flag_unset_icon_32));
                                    text.setText(row.text);
                                    break;
                              }

                              case ROWTYPE_BUNCH_INSTRUCTION:
                              {
                                    TextView text = (TextView)content.findViewById(R.id.row_bunch_instruction_description);
                                    Repository entry = returnState.entries.get(idx);
                                    String instruction = entry.database != null ? entry.database.instruction : null;
                                    // The instruction is stored as HTML; it is rendered down to
                                    // plain text here.
                                    text.setText((instruction != null
                                                ? Html.fromHtml(instruction).toString()
                                                : null));
                                    break;
                              }

                              case ROWTYPE_LENDER_TITLE:
                              {
                                    ImageView icon = (ImageView)content.findViewById(R.id.row_bunch_return_icon);
                                    TextView text = (TextView)content.findViewById(R.id.row_bunch_return_card_title);

                                    DeviceRecord lender = returnState.device;
                                    // The checked icon shows when a returning party is set and the
                                    // missing icon when it is not, although rebuildRows only adds
                                    // this row when a party exists.
                                    icon.setImageResource((lender != null ? R.drawable.checked_icon_32 : R.drawable.missing_icon_32));
                                    String customer = null;
                                    if (lender != null)
                                    {
                                          customer = StringUtils.join(lender.getLocalTitle(), lender.getLocalSubtitle(), " ");
                                          customer = StringUtils.join(customer, lender.getName(), " - ");
                                    }
                                    text.setText(customer);
                                    break;
                              }

                              case ROWTYPE_SIGNING_STATE:
                              {
                                    ImageView icon = (ImageView)content.findViewById(R.id.row_bunch_return_icon);
                                    TextView title = (TextView)content.findViewById(R.id.row_bunch_return_caption);
                                    TextView linkage = (TextView)content.findViewById(R.id.row_bunch_return_status);

                                    // The row is filled only when a signature is required;
                                    // rebuildRows only adds it in that case.
                                    if (returnState.hasEnabledEntry())
                                    {
                                          boolean describe = returnState.settings != null && returnState.settings.hasImageData();
                                          title.setText(TranslationManager.getTranslation(StringIds.mpost_bunch_return_signature));
                                          icon.setImageResource(
                                                      describe
                                                                  ? R.drawable.checked_icon_32
                                                                  : R.drawable.missing_icon_32);
                                          linkage.setText(
                                                      TranslationManager.getTranslation(
                                                                  describe
                                                                              ? StringIds.mpost_yes
                                                                              : StringIds.mpost_no));
                                    }
                                    break;
                              }

                              case ROWTYPE_LOST_MESSAGE:
                              {
                                    ImageView icon = (ImageView)content.findViewById(R.id.row_bunch_return_icon);
                                    TextView text = (TextView)content.findViewById(R.id.row_bunch_return_card_message);
                                    Repository entry = returnState.entries.get(idx);
                                    boolean defined = entry.ready != null ? entry.ready.booleanValue() : false;
                                    String note = entry.token != null ? entry.token : "";
                                    note = note.trim();
                                    // Icon rule: checked when the trimmed note has text, missing
                                    // when ready is true and the note is empty, unchecked
                                    // otherwise. This mirrors the note rule in updateButtons.
                                    int noteIcon = R.drawable.unchecked_icon_32;
                                    if (!StringUtils.isEmpty(note))
                                          noteIcon = R.drawable.checked_icon_32;
                                    else if (defined)
                                          noteIcon = R.drawable.missing_icon_32;
                                    icon.setImageResource(noteIcon);
                                    text.setText(note);
                                    break;
                              }

                              case ROWTYPE_BUNCH_LOST:
                              {
                                    ImageView toggle = (ImageView)content.findViewById(R.id.row_bunch_return_icon);
                                    final View up = content.findViewById(R.id.row_bunch_return_flag_up);
                                    final View down = content.findViewById(R.id.row_bunch_return_flag_down);
                                    final Repository entry = returnState.entries.get(idx);

                                    // Three states: a null ready leaves both flags unselected with
                                    // the unchecked toggle; true selects the up flag and false
                                    // selects the down flag.
                                    boolean multiOption = entry.ready != null;
                                    toggle.setImageResource((multiOption ? R.drawable.checked_icon_32 : R.drawable.unchecked_icon_32));
                                    final boolean upValue = entry.ready != null ? entry.ready.booleanValue() : false;
                                    up.setSelected(multiOption && upValue);
                                    down.setSelected(multiOption && !upValue);
                                    // The entry rides on each flag's tag so
                                    // BunchReturnItemClickListener, with selector 0 for up and 1
                                    // for down, can find which entry was tapped.
                                    up.setTag(entry);
                                    down.setTag(entry);
                                    up.setOnClickListener(new BunchReturnItemClickListener(this, 0));
                                    down.setOnClickListener(new BunchReturnItemClickListener(this, 1));
                                    break;
                              }

                              case ROWTYPE_SKIP:
                              default:
                                    break;
                        }
                  }
                  return content;
            }

            /**
             * Per entry the rows are: entry header, then an instruction header and either the
             * instruction or an empty row, then the lost flags when allowed, the note row, and a
             * spacer when there are several entries. The lender and signature rows come last.
             * Example: two entries, the first with an instruction, lost management on, party set,
             * signature required: 6 + 4 + 2 = 12 rows.
             */
            public final void rebuildRows()
            {
                  rows.clear();
                  // An empty or missing state still notifies, so the list clears its old rows.
                  if (returnState == null || returnState.entries.isEmpty())
                  {
                        notifyDataSetChanged();
                        return;
                  }

                  final ArrayList<Repository> entries = returnState.entries;
                  Repository item = null;

                  final int count = entries.size();
                  for (int position = DEFAULT_VALUE; position < count; position++)
                  {
                        // On ajoute les informations du bunch
                        item = entries.get(position);
                        rows.add(new RowItem(ROWTYPE_ACTION_DATA, position));

                        // Only entries with a non-empty instruction get the instruction header.
                        boolean hasExtraData = item.database != null
                                    ? !StringUtils.isEmpty(item.database.instruction)
                                    : DEFAULT_VALUE > 0;
                        if (hasExtraData)
                        {
                              rows.add(new RowItem(TranslationManager.getTranslation(StringIds.mpost_bunch_checkout_section_instructions), position));
                              final boolean wasCheckedForReturn = checkedPositions.contains(Integer.valueOf(position));
                              rows.add((!wasCheckedForReturn
                                          ? new RowItem(ROWTYPE_BUNCH_INSTRUCTION, position)
                                          : new RowItem(ROWTYPE_EMPTY)));
                        }

                        if (lostManagement)
                              rows.add(new RowItem(ROWTYPE_BUNCH_LOST, position));
                        rows.add(new RowItem(ROWTYPE_LOST_MESSAGE, position));
                        // Spacers are added after every entry, the last included, but only when
                        // there are at least two entries.
                        if (entries.size() > 1)
                              rows.add(new RowItem(ROWTYPE_SKIP));
                  }

                  // - Lender
                  if (returnState.device != null)
                  {
                        rows.add(new RowItem(ROWTYPE_LENDER_TITLE));
                        if (returnState.hasEnabledEntry())
                              rows.add(new RowItem(ROWTYPE_SIGNING_STATE));
                  }

                  notifyDataSetChanged();
            }


            /**
             * One list row: its view type, the index of its entry (-1 when none) and header text
             * for INFO rows.
             */
            public static final class RowItem {

                  public final int type;
                  public final int position;
                  public final String text;

                  /**
                   * For rows tied to no entry: empty, spacer, lender and signature rows.
                   */
                  public RowItem(int i_Type)
                  {
                        type = i_Type;
                        this.position = -1;
                        this.text = "";
                  }

                  public RowItem(
                              int i_Type,
                              int i_Position)
                  {
                        type = i_Type;
                        this.position = i_Position;
                        this.text = "";
                  }

                  /**
                   * Text rows are always of type ROWTYPE_INFO and keep the entry index so the flag
                   * icon can be chosen.
                   */
                  public RowItem(
                              String i_Text,
                              int i_Position)
                  {
                        type = ROWTYPE_INFO;
                        this.text = i_Text;
                        this.position = i_Position;
                  }
            }
      }


      /**
       * Row types run from 0 without gaps; they serve as view types, so any new type must stay
       * below ROWTYPE_MAX.
       */
      private static final int ROWTYPE_EMPTY = 0;
      private static final int ROWTYPE_ACTION_DATA = 1;
      private static final int ROWTYPE_INFO = 2;
      private static final int ROWTYPE_BUNCH_INSTRUCTION = 3;
      private static final int ROWTYPE_LENDER_TITLE = 4;
      private static final int ROWTYPE_SIGNING_STATE = 5;
      private static final int ROWTYPE_LOST_MESSAGE = 6;
      private static final int ROWTYPE_BUNCH_LOST = 7;
      private static final int ROWTYPE_SKIP = 8;
      /**
       * Counts the types 0 through ROWTYPE_SKIP, which gives 9 view types.
       */
      private static final int ROWTYPE_MAX = ROWTYPE_SKIP + 1;
}
