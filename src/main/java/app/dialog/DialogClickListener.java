/*
 * A single OnClickListener class serves many dialogs: kind picks the branch, owner is the object
 * that built the dialog, and payload is the view or data that branch needs. Each branch casts both
 * to the types it expects. Kinds 0 to 3 write form answers back to their Answer, add it to or
 * remove it from the sub-form's values, and refresh the event screen. Kinds 4 and 5 chain a
 * comment prompt into a queued break waiver. The other kinds open screens, store signatures,
 * sketches, notes or numbers on checkout screens, or return map coordinates, and any unlisted kind
 * falls to the map branch.
 */
package app.dialog;

import app.model2.Answer;
import app.model2.CachedBitmap;
import app.model2.ContainerState;
import app.model2.EventBundle;
import app.model2.EventSubForm;
import app.model2.FieldResponse;
import app.model2.Flag;
import app.model2.ItemList;
import app.model2.ListItem;
import app.model2.NameParts;
import app.model2.SettingsBundle;
import app.model2.VisitContext;

import app.model4.BreakBucketOccurrence;
import app.model4.MissionOccurrence;

import app.util.BitmapUtils;
import app.util.StringUtils;

import app.sync.AppBootstrap;
import app.sync.BreakManager;
import app.sync.SessionManager;
import app.sync.TranslationManager;

import app.db.DatabaseManager;

import app.ids.StringIds;

import app.bus.MPostHelper;

import app.alarm.ResultHandler;

import app.ui.callbacks.DialogDismissListener;

import app.listeners.ButtonDisableOnShowListener;
import app.listeners.CancelAlertListener;
import app.listeners.EditTextDialog;
import app.listeners.MenuDialogFactory;
import app.listeners.StatusBarActivity;
import app.listeners.NoteEditDialog;
import app.listeners.RequiredTextWatcher;
import app.listeners.SketchDialog;
import app.listeners.VisitorCheckoutDialog;

import app.view.ViewInflater;

import com.nortedor.widget.VehicleSketchView;

import com.nortedor.mpost.R;
import com.nortedor.mpost.queued.action.WaiveBreakQAE;
import com.nortedor.mpost.ui2.ListFilter;
import com.nortedor.mpost.ui2.campaign.frm_campaign_map;
import com.nortedor.mpost.ui2.frm_break;
import com.nortedor.mpost.ui2.frm_bunch_checkout;
import com.nortedor.mpost.ui2.frm_bunch_return;
import com.nortedor.mpost.ui2.frm_event_main;
import com.nortedor.mpost.ui2.frm_lock_install;
import com.nortedor.mpost.ui2.frm_lwp_start_timer;
import com.nortedor.mpost.ui2.frm_menu;
import com.nortedor.mpost.ui2.frm_trip_job;
import com.nortedor.mpost.ui2.frm_visitor_checkin;
import com.nortedor.mpost.ui2.frm_visitor_checkout;
import com.nortedor.mpost.ui2.mission.frm_mission_tasks;
import com.nortedor.widget.ASDurationPicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Date;

public final class DialogClickListener implements android.content.DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick; owner and payload must have the types that branch casts them
     * to, or the cast throws ClassCastException.
     */
    public final int kind;
    public final Object owner;
    /**
     * Depending on kind this is a layout to search by id, the input view itself, a data record, a
     * Context or a float array.
     */
    public final Object payload;

    public DialogClickListener(Object owner, int kind, Object payload) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final void onClick(android.content.DialogInterface dialogInterface, int which) {
        switch (kind) {
            case 0 -> { // checkbox answer
                CheckboxDialogFactory factory = (CheckboxDialogFactory) owner;
                View layout = (View) payload;
                CheckBox checkbox = (CheckBox) layout.findViewById(R.id.checkbox);
                final Answer captured = factory.item;
                boolean checked = checkbox.isChecked();
                captured.setYes(checked);
                String text = captured.getText();
                // Text is read after setYes; if it is still empty, the answer is added to the
                // sub-form's values before it is saved.
                int len = (text != null ? text : "").length();
                if (len == 0) {
                    factory.store.getValues(factory.bucket).add(captured);
                }
                captured.save();
                {
                    StatusBarActivity frm = factory.host;
                    ((frm_event_main)frm).refreshViews();
                }
                dialogInterface.dismiss();
                return;
            }
            case 1 -> { // numeric answer; unparsable input counts as empty
                TextInputDialog factory = (TextInputDialog) owner;
                View layout = (View) payload;
                EditText userInput = (EditText) layout.findViewById(R.id.itembox_text);
                final Answer item = factory.item;
                // Captured before the new input is applied, so it tells whether the answer had
                // text before this edit.
                final boolean hadNoValue = StringUtils.isEmpty(item.getText());
                String text = userInput.getText().toString();
                double temp = 0.0;
                // An empty field or input such as "abc" fails to parse, clears the answer's text
                // and blanks the local text, so both count as empty below; "2.5" is stored through
                // setNumber.
                try {
                    temp = Double.parseDouble(text);
                    item.setNumber(temp);
                } catch (NumberFormatException unused) {
                    item.setText(null);
                    text = "";
                }
                String raw = text;
                // An answer is removed from the values and deleted only when the input is blank,
                // the answer is empty and it is not present. Otherwise it is kept, added to the
                // values only if it had no text before this edit, and saved.
                if(raw.isEmpty() && (item.isEmpty() && !item.isPresent())) {
                    final EventSubForm bag = factory.bucket;
                    factory.store.getValues(bag).remove(item);
                    item.delete();
                } else {
                    if(hadNoValue) {
                        final EventSubForm bag = factory.bucket;
                        factory.store.getValues(bag).add(item);
                    }
                    item.save();
                }
                {
                    StatusBarActivity frm = factory.host;
                    ((frm_event_main)frm).refreshViews();
                }
                dialogInterface.dismiss();
                return;
            }
            case 2 -> { // text answer
                SecondTextInputDialog factory = (SecondTextInputDialog) owner;
                View layout = (View) payload;
                EditText userInput = (EditText) layout.findViewById(R.id.itembox_text);
                final Answer captured = factory.item;
                // Same rule as the numeric branch, but the raw text is stored as typed, with no
                // parsing.
                final boolean hadNoValue = StringUtils.isEmpty(captured.getText());
                String text = userInput.getText().toString();
                captured.setText(text);
                String raw = text;
                if(raw.isEmpty() && (captured.isEmpty() && !captured.isPresent())) {
                    final Answer item = captured;
                    final EventSubForm bag = factory.bucket;
                    factory.store.getValues(bag).remove(item);
                    item.delete();
                } else {
                    if(hadNoValue) {
                        final Answer item = captured;
                        final EventSubForm bag = factory.bucket;
                        factory.store.getValues(bag).add(item);
                    }
                    captured.save();
                }
                {
                    StatusBarActivity frm = factory.host;
                    ((frm_event_main)frm).refreshViews();
                }
                dialogInterface.dismiss();
                return;
            }
            case 3 -> { // text answer
                ThirdTextInputDialog factory = (ThirdTextInputDialog) owner;
                View layout = (View) payload;
                EditText userInput = (EditText) layout.findViewById(R.id.itembox_text);
                final Answer captured = factory.item;
                // Identical to kind 2 apart from the dialog class owner is cast to.
                final boolean hadNoValue = StringUtils.isEmpty(captured.getText());
                String text = userInput.getText().toString();
                captured.setText(text);
                String raw = text;
                if(raw.isEmpty() && (captured.isEmpty() && !captured.isPresent())) {
                    final Answer item = captured;
                    final EventSubForm bag = factory.bucket;
                    factory.store.getValues(bag).remove(item);
                    item.delete();
                } else {
                    if(hadNoValue) {
                        final Answer item = captured;
                        final EventSubForm bag = factory.bucket;
                        factory.store.getValues(bag).add(item);
                    }
                    captured.save();
                }
                {
                    StatusBarActivity frm = factory.host;
                    ((frm_event_main)frm).refreshViews();
                }
                dialogInterface.dismiss();
                return;
            }
            case 4 -> { // ask for a comment before waiving a break
                StatusBarActivity caller = (StatusBarActivity) owner;
                BreakManager.BreakNotifier.NotificationEntry entry = (BreakManager.BreakNotifier.NotificationEntry) payload;
                // The break reminder is dismissed before the comment prompt is built, so only the
                // prompt remains on screen.
                dialogInterface.dismiss();
                View layout = caller.getLayoutInflater().inflate(R.layout.waive_break_dialog, null);
                EditText input = (EditText) layout.findViewById(R.id.input);
                // Kind 5 receives the break entry as owner and the comment field as payload.
                DialogInterface.OnClickListener okListener = new DialogClickListener(entry, 5, input);
                String title = TranslationManager.getTranslation(StringIds.mpost_break_waive_title);
                AlertDialog.Builder builder = new AlertDialog.Builder(caller)
                        .setTitle(title).setView(layout).setCancelable(true);
                String okLabel = TranslationManager.getTranslation(StringIds.mpost_break_popup_waive);
                AlertDialog waiveBreakDialog = builder.setPositiveButton(okLabel, okListener)
                        .setNegativeButton(TranslationManager.getTranslation(StringIds.mpost_cancel), new DialogDismissListener(3))
                        .setOnCancelListener(new CancelAlertListener(caller, entry)).create();
                // A touch outside does not close the prompt; because it is cancelable, the back
                // key still cancels it and runs CancelAlertListener.
                waiveBreakDialog.setCanceledOnTouchOutside(false);
                waiveBreakDialog.setOnShowListener(new ButtonDisableOnShowListener(0));

                RequiredTextWatcher watcher = new RequiredTextWatcher(waiveBreakDialog);
                input.addTextChangedListener(watcher);
                // When the caller tracks a break dialog, the prompt replaces the tracked dialog,
                // so code that reaches the dialog through breakDialog finds this one.
                if (caller.breakDialog != null) {
                    caller.breakDialog.dialog = waiveBreakDialog;
                }
                waiveBreakDialog.show();
                return;
            }
            case 5 -> { // mark the break as used and queue the waiver
                BreakManager.BreakNotifier.NotificationEntry entry = (BreakManager.BreakNotifier.NotificationEntry) owner;
                String id = entry.breakOccurrence.breakBucketTemplateId;
                android.widget.EditText comment_input = (EditText) payload;
                String notesWaive = comment_input.getText().toString();
                Context app = AppBootstrap.appContext;
                boolean auth = (SessionManager.getSession() != null);
                // The waiver is recorded only with a session, an application context and a
                // non-empty template id; otherwise the dialog simply closes.
                if(auth && (app != null) && !StringUtils.isEmpty(id)) {
                    String where = "FK_BreakBucketTemplate=? AND Used=0";
                    // Fetches one unused occurrence for the template; if there is none, nothing is
                    // marked or queued.
                    BreakBucketOccurrence bo = DatabaseManager.queryOne(app, BreakBucketOccurrence.class, where, id, null);
                    if(bo != null) {
                        // The occurrence is marked used locally before the upload is requested,
                        // and notifications are rebuilt afterwards so they reflect the change.
                        bo.used = true;
                        bo.updateFromContext(app);
                        Date manuDate = StringUtils.getCurrentDate(app);
                        String breakID = bo.breakTemplateId;
                        // The queued action carries the break template id, the typed comment
                        // (which may be empty) and the current date.
                        WaiveBreakQAE q = new WaiveBreakQAE(0);
                        q.breakId = breakID;
                        q.comment = notesWaive;
                        q.waiveDate = manuDate;
                        MPostHelper.requestUpload(q);
                        BreakManager.BreakNotifier.refreshBreakNotifications(app);
                    }
                }
                dialogInterface.dismiss();
                return;
            }
            case 6 -> { // open the mission's tasks
                StatusBarActivity caller = (StatusBarActivity) owner;
                MissionOccurrence mission = (MissionOccurrence) payload;
                Intent intent = new Intent(caller, frm_mission_tasks.class);
                // The tasks screen receives only the occurrence id, under mission_occurrence_id.
                intent.putExtra("mission_occurrence_id", mission.id);
                caller.startActivity(intent);
                return;
            }
            case 7 -> { // open the break
                StatusBarActivity caller = (StatusBarActivity) owner;
                BreakBucketOccurrence bucket = (BreakBucketOccurrence) payload;
                Intent intent = new Intent(caller, frm_break.class);
                // The break screen receives only the template id, under BreakBucketTemplateID.
                intent.putExtra("BreakBucketTemplateID", bucket.breakBucketTemplateId);
                caller.startActivity(intent);
                return;
            }
            case 8 -> { // drop the list items from this entry on and refresh the lock list
                final ListItem entry = (ListItem) owner;
                final ItemList host = entry.owner;
                // Removing at idx repeatedly truncates the list to idx entries: with 5 items and
                // index 2, items 2, 3 and 4 go and 2 remain.
                int idx = entry.index;
                ArrayList items = host.items;
                while(items.size() > idx) {
                    items.remove(idx);
                }
                dialogInterface.dismiss();
                // payload must be a FilterListener that is also a ResultHandler whose target is
                // the frm_lock_install screen.
                ListFilter.FilterListener l = (ListFilter.FilterListener) payload;
                ResultHandler handler = (ResultHandler) l;
                frm_lock_install owner = (frm_lock_install) handler.target;
                owner.adapter.notifyDataSetChanged();
                android.view.View v = owner.emptyView;
                // The footer is GONE unless a state exists and its items are not complete, in which
                // case it is VISIBLE.
                int vis = View.GONE;
                ContainerState s = owner.container;
                boolean last = (s != null ? !s.items.isComplete() : false);
                if(last) {
                    vis = View.VISIBLE;
                }
                v.setVisibility(vis);
                return;
            }
            case 9 -> { // start a timer with the picked duration if it is within range
                ASDurationPicker picker = (ASDurationPicker) owner;
                Context context = (Context) payload;
                picker.clearFocus();
                int hrs = picker.getCurrentHour().intValue();
                int mns = picker.getCurrentMinute().intValue();
                // Total minutes, for example 1 h 30 min gives 90. If that lies within minDuration
                // to maxDuration inclusive, the timer screen starts with 5400 seconds; otherwise
                // this branch neither starts it nor calls dismiss.
                int mins = (hrs * 60) + mns;
                if(mins >= MenuDialogFactory.minDuration && mins <= MenuDialogFactory.maxDuration) {
                    Context ctx = context;
                    Intent intent = new Intent(ctx, frm_lwp_start_timer.class);
                    int secs = mins * 60;
                    intent.putExtra("CustomDurationSeconds", secs);
                    ctx.startActivity(intent);
                    dialogInterface.dismiss();
                }
                return;
            }
            case 10 -> { // break discrepancy justification
                frm_break broker = (frm_break) owner;
                View layout = (View) payload;
                EditText userInput = (EditText) layout.findViewById(R.id.dateinputbox);
                // The typed text becomes the discrepancy justification, and the break view is
                // redrawn to show it.
                String text = ViewInflater.readText(userInput);
                broker.discrepancyJustification = text;
                broker.updateBreakView();
                dialogInterface.dismiss();
                return;
            }
            case 11 -> { // checkout signature
                com.nortedor.mpost.ui2.frm_bunch_checkout.SignatureDialogHandler handler = (com.nortedor.mpost.ui2.frm_bunch_checkout.SignatureDialogHandler) owner;
                VehicleSketchView source = (VehicleSketchView) payload;
                VehicleSketchView signature = source;
                Bitmap bmp = signature.getBitmap();
                // A fully transparent drawing counts as no signature and clears the stored one.
                // Otherwise the bitmap is wrapped in a PNG CachedBitmap and put in the settings
                // field of checkoutData. Either write is skipped when checkoutData is null, but
                // the list is still refreshed.
                boolean empty = BitmapUtils.isTransparent(bmp);
                frm_bunch_checkout activity = handler.activity;
                if(empty) {
                    EventBundle bundle = activity.checkoutData;
                    if(bundle != null) {
                        bundle.settings = null;
                    }
                } else {
                    Bitmap.CompressFormat PNG = Bitmap.CompressFormat.PNG;
                    CachedBitmap cache = new CachedBitmap(PNG, 0);
                    cache.setBitmap(bmp);
                    EventBundle checkoutData = activity.checkoutData;
                    if(checkoutData != null) {
                        checkoutData.settings = cache;
                    }
                }
                activity.refreshAdapter(false);
                dialogInterface.dismiss();
                return;
            }
            case 12 -> { // return signature
                com.nortedor.mpost.ui2.frm_bunch_return.ActivityHolder holder = (com.nortedor.mpost.ui2.frm_bunch_return.ActivityHolder) owner;
                VehicleSketchView signature = (VehicleSketchView) payload;
                Bitmap bitmap = signature.getBitmap();
                // Same rule as kind 11, applied to the return state, with refreshRows in place of
                // refreshAdapter.
                if(BitmapUtils.isTransparent(bitmap)) {
                    frm_bunch_return handler = holder.activity;
                    SettingsBundle sets = handler.returnState;
                    if(sets != null) {
                        sets.settings = null;
                    }
                } else {
                    Bitmap.CompressFormat PNG = Bitmap.CompressFormat.PNG;
                    CachedBitmap cache = new CachedBitmap(PNG, 0);
                    cache.setBitmap(bitmap);
                    frm_bunch_return handler = holder.activity;
                    SettingsBundle sets = handler.returnState;
                    if(sets != null) {
                        sets.settings = cache;
                    }
                }
                holder.activity.refreshRows(false);
                dialogInterface.dismiss();
                return;
            }
            case 13 -> { // menu restart
                frm_menu menu = (frm_menu) owner;
                NameParts parts = (NameParts) payload;
                // The dialog is dismissed before the restart is scheduled, and the name parts are
                // passed through unchanged.
                dialogInterface.dismiss();
                menu.scheduleRestart(true, true, parts);
                return;
            }
            case 14 -> { // trip job comment
                frm_trip_job trip = (frm_trip_job) owner;
                View v = (View) payload;
                EditText text = (android.widget.EditText) v;
                String comment = text.getText().toString();
                // payload is the comment EditText itself. The trip job status broadcast goes out
                // before the status is set to 3, with the comment as the flag's text.
                AppBootstrap.broadcastTripJobStatus(trip.tripJob.id);
                Flag flag = new Flag();
                flag.text = comment;
                trip.setTripStatus(3, flag);
                dialogInterface.dismiss();
                return;
            }
            case 15 -> { // visitor check-in
                frm_visitor_checkin checkin = (frm_visitor_checkin) owner;
                View v = (View) payload;
                EditText text = (android.widget.EditText) v;
                // payload is the EditText itself, and its text goes to saveCheckin; this branch
                // makes no dismiss call.
                String photoName = text.getText().toString();
                checkin.saveCheckin(photoName);
                return;
            }
            case 16 -> { // visitor checkout text
                frm_visitor_checkout checkout = (frm_visitor_checkout) owner;
                android.view.View layout = (android.view.View) payload;
                EditText userInput = (EditText) layout.findViewById(R.id.user_entry);
                String text = ViewInflater.readText(userInput);
                // The note is stored on the checkout state, and the adapter is told to redraw the
                // list.
                checkout.state.note = text;
                checkout.adapter.notifyDataSetChanged();
                dialogInterface.dismiss();
                return;
            }
            case 17 -> { // custom text value
                VisitorCheckoutDialog tab = (VisitorCheckoutDialog) owner;
                android.view.View layout = (android.view.View) payload;
                EditText userInput = (EditText) layout.findViewById(R.id.user_entry);
                String notes = ViewInflater.readText(userInput);
                // Empty text removes the custom value. Otherwise the text is stored under the
                // custom field's id.
                boolean empty = StringUtils.isEmpty(notes);
                frm_visitor_checkout frm = tab.checkoutScreen;
                VisitContext model = tab.checkoutRecord;
                if(empty) {
                    frm_visitor_checkout.removeEntry(frm, model);
                } else {
                    String key = model.visit.id;
                    FieldResponse pb = new FieldResponse(key, notes);
                    frm.addPicture(pb);
                }
                dialogInterface.dismiss();
                return;
            }
            case 18 -> { // custom signature value
                VisitorCheckoutDialog tab = (VisitorCheckoutDialog) owner;
                android.view.View layout = (android.view.View) payload;
                VehicleSketchView signature = (VehicleSketchView) layout;
                Bitmap bmp = signature.getBitmap();
                // Unlike the other signature branches, this one checks isUpdated and a non-null
                // bitmap rather than transparency.
                boolean signed = signature.isUpdated();
                VisitContext cv = tab.checkoutRecord;
                frm_visitor_checkout frm = tab.checkoutScreen;
                // A drawing counts only when the view reports an update and the bitmap is not
                // null; otherwise the entry is removed.
                if(signed && (bmp != null)) {
                    Bitmap.CompressFormat PNG = Bitmap.CompressFormat.PNG;
                    CachedBitmap b = new CachedBitmap(PNG, 0);
                    b.setBitmap(bmp);
                    String key = cv.visit.id;
                    FieldResponse pb = new FieldResponse(key, b);
                    frm.addPicture(pb);
                } else {
                    frm_visitor_checkout.removeEntry(frm, cv);
                }
                dialogInterface.dismiss();
                return;
            }
            case 19 -> { // custom number value; unparsable input counts as empty
                EditTextDialog tab = (EditTextDialog) owner;
                android.view.View layout = (android.view.View) payload;
                EditText userInput = (EditText) layout.findViewById(R.id.dateinputbox);
                String notes = ViewInflater.readText(userInput);
                int value = 0;
                final String baseString = notes;
                // Parsing decides emptiness: "12" stores the int 12, while "" or "1.5" fail to
                // parse, blank the notes and remove the entry. An int is stored here, not a double
                // as in kind 1.
                try {
                    notes = baseString;
                    value = Integer.parseInt(notes);
                } catch(NumberFormatException e) {
                    notes = "";
                }
                boolean empty = StringUtils.isEmpty(notes);
                VisitContext cv = tab.model;
                frm_visitor_checkout frm = tab.activity;
                if(empty) {
                    frm_visitor_checkout.removeEntry(frm, cv);
                } else {
                    String key = cv.visit.id;
                    FieldResponse f = new FieldResponse(key, value);
                    frm.addPicture(f);
                }
                dialogInterface.dismiss();
                return;
            }
            case 20 -> { // custom sketch value
                SketchDialog box = (SketchDialog) owner;
                VehicleSketchView signature = (VehicleSketchView) payload;
                Bitmap bmp = signature.getBitmap();
                // A transparent sketch removes the custom value. Otherwise the sketch is stored as
                // a PNG under the custom field's id.
                boolean empty = BitmapUtils.isTransparent(bmp);
                VisitContext cv = box.model;
                frm_visitor_checkout frm = box.activity;
                if(empty) {
                    frm_visitor_checkout.removeEntry(frm, cv);
                } else {
                    Bitmap.CompressFormat PNG = Bitmap.CompressFormat.PNG;
                    CachedBitmap b = new CachedBitmap(PNG, 0);
                    b.setBitmap(bmp);
                    String key = cv.visit.id;
                    FieldResponse pb = new FieldResponse(key, b);
                    frm.addPicture(pb);
                }
                dialogInterface.dismiss();
                return;
            }
            case 21 -> { // custom note value
                NoteEditDialog box = (NoteEditDialog) owner;
                android.view.View layout = (android.view.View) payload;
                android.widget.EditText userInput = (android.widget.EditText) layout.findViewById(R.id.dateinputbox);
                String notes = ViewInflater.readText(userInput);
                // Same remove-or-store rule as kind 17, but the text is read from the dateinputbox
                // field.
                boolean empty = StringUtils.isEmpty(notes);
                VisitContext model = box.model;
                frm_visitor_checkout frm = box.activity;
                if(empty) {
                    frm_visitor_checkout.removeEntry(frm, model);
                } else {
                    String key = model.visit.id;
                    FieldResponse f = new FieldResponse(key, notes);
                    frm.addPicture(f);
                }
                dialogInterface.dismiss();
                return;
            }
            default -> { // return the chosen map coordinates
                frm_campaign_map campaign_map = (frm_campaign_map) owner;
                // payload must be a float array, and it is returned unchanged under
                // key_edit_map_coordinates.
                float[] target = (float[]) payload;
                Intent intent = new Intent();
                intent.putExtra("key_edit_map_coordinates", target);
                // The coordinates go back to the caller and the map screen closes.
                campaign_map.setResult(Activity.RESULT_OK, intent);
                campaign_map.finish();
                return;
            }
        }
    }
}
