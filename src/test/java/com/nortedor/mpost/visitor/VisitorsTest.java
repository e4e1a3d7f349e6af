/*
 * Drives the visitor screens end to end under Robolectric. Before each test a fresh app process
 * and the harness server start; each test then signs the guard on, opens a screen from the menu
 * and works it by taps, dialogs and activity results handed back by hand. Results are checked in
 * two places: the messages the server logged under a numeric code, read through
 * StartHarness.received, and the server's tables after uploaded(). The static helpers below keep
 * the steps in the order the screens need. A row must be opened before its buttons exist, and a
 * started intent must be taken before its result can be handed back.
 */
package com.nortedor.mpost.visitor;

import static com.nortedor.mpost.visitor.KeysLocksMaterialsTest.next;
import static com.nortedor.mpost.visitor.KeysLocksMaterialsTest.nextIntent;
import static com.nortedor.mpost.visitor.KeysLocksMaterialsTest.dashboard;
import static com.nortedor.mpost.visitor.KeysLocksMaterialsTest.table;
import static com.nortedor.mpost.visitor.KeysLocksMaterialsTest.texts;
import static com.nortedor.mpost.visitor.KeysLocksMaterialsTest.uploaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.nortedor.mpost.R;
import com.nortedor.mpost.start.StartHarness;
import com.nortedor.mpost.ui2.frm_visitor_checkin;
import com.nortedor.mpost.ui2.frm_visitor_checkout;
import com.nortedor.mpost.ui2.frm_visitor_main;
import com.nortedor.mpost.ui2.frm_visitor_precheckin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Visitors and persons, as the signed-on guard reaches them from the menu's visitor button. */
@RunWith(RobolectricTestRunner.class)
public class VisitorsTest {

    /**
     * Time bound given to StartHarness.runUntil and nextStarted; it takes the harness's value, so
     * every wait in this file uses the same limit.
     */
    static final long WAIT = StartHarness.WAIT;

    /**
     * Runs before each test. It zeroes the static retry counter of FormSyncHelper, then starts a
     * fresh app process and the harness server, in that order, so the new process sees the counter
     * set here.
     */
    @Before
    public void signOn() throws Exception {
        app.sync.FormSyncHelper.retryCount = 0;
        StartHarness.freshProcess();
        StartHarness.startServer();
    }

    /**
     * After each test the harness ends the process started by freshProcess above.
     */
    @After
    public void endProcess() {
        StartHarness.endProcess();
    }

    /**
     * Signs on, lets the app settle, then presses the visitors menu button through dashboard; the
     * cast throws ClassCastException at once if that button opens any other screen.
     */
    static frm_visitor_main visitors() {
        return (frm_visitor_main) dashboard(StartHarness.signOnAndSettle(), R.string.mpost_menu_buttons_visitors);
    }

    /** Taps the visitor's row (it opens) and then the row's button with this id. */
    static void clickInVisitorRow(frm_visitor_main visitors, String name, int id) {
        // Rows are read from the adapter, not from the list's laid-out children, so rows out of
        // view are still found; getView with a null convert view builds a fresh row just for
        // inspection.
        ListView list = visitors.resultList;
        // Two passes are needed because a closed row has no button: the first pass taps it open
        // and breaks, and the second finds the same row now carrying the button. A row already
        // open is pressed on the first pass. If no row holds the name, or the opened row still
        // lacks the id, both passes run out and the AssertionError below is thrown.
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                // Matching goes through StartHarness.find on the row's views, so the first row
                // holding the name is the one used.
                if (StartHarness.find(row, name) == null) {
                    continue;
                }
                if (row.findViewById(id) != null) {
                    // The press goes to the row as laid out in the list, from shownRow, because
                    // the inspected copy from getView is not attached to the screen.
                    StartHarness.press(StartHarness.shownRow(list, i).findViewById(id));
                    return;
                }
                StartHarness.tap(list, i);
                break;
            }
        }
        throw new AssertionError("no " + name + " row with its button in " + StartHarness.describe(visitors));
    }

    /** Whether the screen, laid out, shows a view of this id. */
    static boolean shown(Activity screen, int id) {
        // Idling the main looper runs work posted by an earlier tap before the view is read.
        // isShown also needs every ancestor visible, so a button under a hidden parent reads
        // false.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        View view = screen.findViewById(id);
        return view != null && view.isShown();
    }

    @Test
    public void theVisitorsButtonListsPlannedAndPresentVisitors() {
        frm_visitor_main visitors = visitors();
        // texts gathers the screen's texts; passing them as the assertion message shows what the
        // list held when a check fails.
        String planned = texts(visitors);
        assertTrue(planned, planned.contains("Ann Arrival"));
        // a tap on Ann's row opens it with its check-in button, the next closes it
        StartHarness.click(visitors, "Ann Arrival");
        // shown() idles the looper itself, so the row's open or closed state is read after the
        // tap's work has run.
        assertTrue(shown(visitors, R.id.btn_checkin));
        StartHarness.click(visitors, "Ann Arrival");
        assertFalse(shown(visitors, R.id.btn_checkin));
        // Switching to the present tab replaces the list: the planned visitor must drop out and
        // the present one appear.
        StartHarness.click(visitors, "Present");
        String present = texts(visitors);
        assertTrue(present, present.contains("Cyd Caller"));
        assertFalse(present, present.contains("Ann Arrival"));
        // Opening the list and switching tabs leave exactly one logged message under each of these
        // two codes, so a repeated request would fail the counts.
        assertEquals(1, StartHarness.received(161).size());
        assertEquals(1, StartHarness.received(191).size());
    }

    @Test
    public void aPlannedVisitorIsCheckedInAndTheVisitReachesTheServer() {
        frm_visitor_main visitors = visitors();
        clickInVisitorRow(visitors, "Ann Arrival", R.id.btn_checkin);
        // next() takes the activity the row's button started; the instanceof check uses the
        // activity as its message, naming the screen that opened instead.
        Activity checkin = next();
        assertTrue(String.valueOf(checkin), checkin instanceof frm_visitor_checkin);
        // runUntil polls the condition until it holds or WAIT runs out; its result is asserted, so
        // a timeout fails here rather than at the button check below.
        assertTrue(StartHarness.runUntil(() -> !StartHarness.received(242).isEmpty(), WAIT));
        View button = checkin.findViewById(R.id.id_7f080276);
        // The screen's texts are the message, showing its state if the button is not visible yet.
        assertEquals(texts(checkin), View.VISIBLE, button.getVisibility());
        StartHarness.click(checkin, "Check in");
        assertTrue(checkin.isFinishing());
        uploaded();
        // Exactly one message under 196 is expected; its first argument is the visit, with the
        // visitor's and the planned visit's ids from the fixtures.
        List<JsonObject> sent = StartHarness.received(196);
        assertEquals(1, sent.size());
        JsonObject visit = sent.get(0).getAsJsonArray("Arguments").get(0).getAsJsonObject();
        assertEquals("person-ann", visit.get("VisitorID").getAsString());
        assertEquals("planned-ann", visit.get("PlannedVisitID").getAsString());
        // the server's visit for Ann is the one the app keeps as present
        String serverId = null;
        // Looks in the server's VisitMGE table for this visitor's visit; with several matches the
        // last one wins, and a null id fails the assert below.
        for (com.google.gson.JsonElement e : StartHarness.server.getState().snapshot().getAsJsonObject("tables").getAsJsonArray("VisitMGE")) {
            if ("person-ann".equals(e.getAsJsonObject().get("VisitorID").getAsString())) {
                serverId = e.getAsJsonObject().get("Id").getAsString();
            }
        }
        assertNotNull(serverId);
        // One local Visit row carrying the server's id shows the handset now keeps the visit under
        // that id.
        assertEquals(1, app.db.DatabaseManager.queryIntWith(org.robolectric.RuntimeEnvironment.getApplication(),
                "SELECT Count(*) FROM Visit WHERE Id=?", new String[] {serverId}));
        // Ann, checked in on this handset, is present and is checked out under the server's visit
        StartHarness.click(visitors, "Present");
        // On the present tab the row's status image starts the check-out screen, taken by next()
        // on the line below.
        clickInVisitorRow(visitors, "Ann Arrival", R.id.image_status);
        StartHarness.click(next(), "Check out");
        uploaded();
        // The check-out message names the server's visit id, and the server's row now has an end
        // date.
        assertEquals(serverId, StartHarness.received(197).get(0).getAsJsonArray("Arguments").get(0).getAsJsonObject().get("Id").getAsString());
        assertFalse(table("VisitMGE", serverId).get("EndDate").isJsonNull());
    }

    @Test
    public void aVisitorWithoutAccessIsCheckedInOnlyWithTheGuardsJustification() {
        // Settings change by snapshot, edit, restore: the edit to the snapshot takes effect only
        // once restore writes it back. The setting is written as the string "1".
        JsonObject state = StartHarness.server.getState().snapshot();
        state.getAsJsonObject("site").getAsJsonObject("Settings").addProperty("ENABLE_VISITOR_ACCESS_RESTRICTION", "1");
        StartHarness.server.getState().restore(state);
        // Gil is barred from the site, yet expected
        com.google.gson.JsonParser json = new com.google.gson.JsonParser();
        // addRow writes straight into the server's tables, so both rows exist before the list
        // loads.
        StartHarness.server.getState().addRow("PersonMGE", json.parse("{\"Id\": \"person-gil\", \"Firstname\": \"Gil\", \"Lastname\": \"Gone\", \"Type\": 1,"
                + " \"Active\": true, \"IsAllowed\": false, \"StateDate\": \"2026-01-04T08:00:00Z\"}").getAsJsonObject());
        StartHarness.server.getState().addRow("PlannedVisitMGE", json.parse("{\"Id\": \"planned-gil\", \"VisitTypeID\": \"vt-guest\", \"VisitorID\": \"person-gil\","
                + " \"StartDate\": \"2036-01-05T10:00:00Z\", \"EndDate\": \"2036-01-05T11:00:00Z\", \"Direction\": 1, \"StateDate\": \"2026-01-04T08:00:00Z\"}").getAsJsonObject());
        // visitors() signs on only now, after the server already holds the new rows.
        clickInVisitorRow(visitors(), "Gil Gone", R.id.btn_checkin);
        frm_visitor_checkin checkin = (frm_visitor_checkin) next();
        StartHarness.click(checkin, "Check in");
        // the guard is asked why he lets Gil in; no answer, no check-in
        assertFalse(checkin.isFinishing());
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // The latest dialog is taken as the justification prompt; its positive button stays
        // disabled while the box is empty and is enabled once text is set.
        android.app.AlertDialog confirm = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.Button yes = confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE);
        assertFalse(yes.isEnabled());
        ((android.widget.EditText) confirm.findViewById(R.id.id_7f080129)).setText("Escorted by Eve");
        assertTrue(yes.isEnabled());
        // performClick runs the button's listener, and the idle lets posted work run before
        // isFinishing is read.
        yes.performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(checkin.isFinishing());
        uploaded();
        // The sent visit carries the typed text under RestrictionBypassJustification.
        JsonObject visit = StartHarness.received(196).get(0).getAsJsonArray("Arguments").get(0).getAsJsonObject();
        assertEquals("person-gil", visit.get("VisitorID").getAsString());
        assertEquals("Escorted by Eve", visit.get("RestrictionBypassJustification").getAsString());
    }

    /** On the check-out: taps the end comment row (field null) or the field's row, types the text in the dialog's box and confirms. */
    static void answer(Activity checkout, String field, int box, String text) {
        // The shown list is used only for taps; matching is done on the adapter's own rows.
        ListView rows = checkout.findViewById(R.id.rfw_list);
        frm_visitor_checkout.CheckoutAdapter adapter = ((frm_visitor_checkout) checkout).adapter;
        for (int i = 0; i < adapter.rows.size(); i++) {
            frm_visitor_checkout.CheckoutAdapter.Row row = (frm_visitor_checkout.CheckoutAdapter.Row) adapter.rows.get(i);
            // The ternary binds as field == null ? type 3 : (type 5 and a matching name). With no
            // field only the end comment row matches; otherwise a type 5 row whose visit name
            // equals the field matches. The loop does not break, so every matching row is tapped
            // and the last dialog raised is the one filled.
            if (field == null ? row.type == 3 : row.type == 5 && field.equals(row.item.visit.name)) {
                StartHarness.tap(rows, i);
            }
        }
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(box)).setText(text);
        // The box id differs by row: the end comment uses user_entry, field rows use dateinputbox.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after the confirm lets the adapter redraw with the entered value, which the tests
        // then read back through texts.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    @Test
    public void aPresentVisitorIsCheckedOutAndTheEndReachesTheServer() {
        frm_visitor_main visitors = visitors();
        StartHarness.click(visitors, "Present");
        clickInVisitorRow(visitors, "Cyd Caller", R.id.image_status);
        Activity checkout = next();
        assertTrue(String.valueOf(checkout), checkout instanceof frm_visitor_checkout);
        // the guest's visit type asks for an end comment and an exit check: the guard fills them
        answer(checkout, null, R.id.user_entry, "Left with his toolbox");
        // The badge number is typed as the text "12" and reaches the server as IntValue 12 under
        // cf-exit-badge, while the remarks arrive as StrValue.
        answer(checkout, "Badge number", R.id.dateinputbox, "12");
        answer(checkout, "Remarks", R.id.dateinputbox, "Badge handed back");
        assertTrue(texts(checkout), texts(checkout).contains("Left with his toolbox"));
        StartHarness.click(checkout, "Check out");
        assertTrue(checkout.isFinishing());
        uploaded();
        // One check-out message; its first argument holds the visit id and the field values.
        List<JsonObject> sent = StartHarness.received(197);
        assertEquals(1, sent.size());
        assertEquals("visit-cyd", sent.get(0).getAsJsonArray("Arguments").get(0).getAsJsonObject().get("Id").getAsString());
        assertFalse(table("VisitMGE", "visit-cyd").get("EndDate").isJsonNull());
        // The end comment lands in the server row's EndMemo.
        assertEquals("Left with his toolbox", table("VisitMGE", "visit-cyd").get("EndMemo").getAsString());
        com.google.gson.JsonArray values = sent.get(0).getAsJsonArray("Arguments").get(0).getAsJsonObject().getAsJsonArray("FieldValues");
        // Exactly two values are sent; the loop tells them apart by FieldID, so their order does
        // not matter.
        assertEquals(String.valueOf(values), 2, values.size());
        for (com.google.gson.JsonElement value : values) {
            JsonObject v = value.getAsJsonObject();
            if ("cf-exit-badge".equals(v.get("FieldID").getAsString())) assertEquals(12, v.get("IntValue").getAsInt());
            else assertEquals("Badge handed back", v.get("StrValue").getAsString());
        }
    }

    @Test
    public void aCheckOutBackFromTheBackgroundKeepsNoSavedStateRow() {
        frm_visitor_main visitors = visitors();
        StartHarness.click(visitors, "Present");
        clickInVisitorRow(visitors, "Cyd Caller", R.id.image_status);
        // The check-out is not left for another screen; the pause and resume cycle runs on it
        // directly, and zero rows means it left nothing saved behind.
        Activity checkout = next();
        // the guard leaves the check-out for a moment: it saves its state and then comes back as it was
        assertEquals(0, savedStateRowsOnceBack(checkout));
    }

    @Test
    public void aCheckOutTheServerRefusesDoesNotHoldUpTheUploads() {
        // The list opens before the server's row is changed, so the app still shows the visit as
        // present.
        frm_visitor_main visitors = visitors();
        // Cyd's visit was ended at another post meanwhile: the server refuses this check-out
        JsonObject state = StartHarness.server.getState().snapshot();
        // The end date is written on the snapshot's copy of the row and takes effect on restore.
        for (com.google.gson.JsonElement e : state.getAsJsonObject("tables").getAsJsonArray("VisitMGE")) {
            if ("visit-cyd".equals(e.getAsJsonObject().get("Id").getAsString())) e.getAsJsonObject().addProperty("EndDate", "2026-01-05T09:00:00Z");
        }
        StartHarness.server.getState().restore(state);
        StartHarness.click(visitors, "Present");
        clickInVisitorRow(visitors, "Cyd Caller", R.id.image_status);
        Activity checkout = next();
        // The app still counts the visit as present and sends the check-out.
        StartHarness.click(checkout, "Check out");
        uploaded();
        // The refused check-out is sent exactly once, and the server keeps its own end date, not
        // one from this handset.
        assertEquals(1, StartHarness.received(197).size());
        assertEquals("2026-01-05T09:00:00Z", table("VisitMGE", "visit-cyd").get("EndDate").getAsString());
    }

    @Test
    public void aVisitorCheckedOutGivesBackTheKeysHeHolds() {
        frm_visitor_main visitors = visitors();
        StartHarness.click(visitors, "Present");
        clickInVisitorRow(visitors, "Cyd Caller", R.id.image_status);
        frm_visitor_checkout checkout = (frm_visitor_checkout) next();
        // the keys Cyd took are listed on the check-out; the guard ticks them as given back
        StartHarness.click(checkout, "Van keys");
        StartHarness.click(checkout, "Check out");
        // With a key ticked, the check-out leads on to frm_bunch_return.
        assertTrue(next() instanceof com.nortedor.mpost.ui2.frm_bunch_return);
        uploaded();
        assertEquals(1, StartHarness.received(197).size());
        // One return message under 343: the first entry of BunchReturns names the loan, and the
        // returner is the visitor.
        List<JsonObject> returns = StartHarness.received(343);
        assertEquals(1, returns.size());
        JsonObject back = returns.get(0).getAsJsonArray("Arguments").get(0).getAsJsonObject().getAsJsonArray("BunchReturns").get(0).getAsJsonObject();
        assertEquals("loan-van", back.get("BunchEventID").getAsString());
        assertEquals("person-cyd", returns.get(0).getAsJsonArray("Arguments").get(0).getAsJsonObject().get("ReturnerPersonID").getAsString());
        // table yields null for a row the server no longer has, so the loan is gone after the
        // return.
        org.junit.Assert.assertNull(KeysLocksMaterialsTest.table("BunchEventMGE", "loan-van"));
    }

    @Test
    public void keysThatNeedASignatureAreNotGivenBackAtCheckOutUnsigned() {
        JsonObject seed = StartHarness.server.getState().snapshot();
        // bunch-van, the keys Cyd holds
        seed.getAsJsonObject("tables").getAsJsonArray("BunchMGE").get(3).getAsJsonObject().addProperty("IsSignatureRequired", true);
        StartHarness.server.getState().restore(seed);
        frm_visitor_main visitors = visitors();
        StartHarness.click(visitors, "Present");
        clickInVisitorRow(visitors, "Cyd Caller", R.id.image_status);
        frm_visitor_checkout checkout = (frm_visitor_checkout) next();
        StartHarness.click(checkout, "Van keys");
        StartHarness.click(checkout, "Check out");
        // the return waits for Cyd's signature
        assertFalse(next().isFinishing());
        uploaded();
        // No return message reaches the server while the signature is missing.
        assertEquals(0, StartHarness.received(343).size());
    }

    @Test
    public void aVisitorPassScannedOnTheVisitorListOpensTheCheckOutOfAPresentVisitorElseThePreCheckIn() {
        frm_visitor_main visitors = visitors();
        // Cyd is present: his pass opens his visit's check-out
        StartHarness.scanTag("04C7D002");
        // nextIntent takes the started intent without launching its screen; the VisitID extra
        // names the present visit.
        android.content.Intent out = nextIntent();
        assertTrue(String.valueOf(out), out.getComponent().getClassName().endsWith("frm_visitor_checkout"));
        assertEquals("visit-cyd", out.getStringExtra("VisitID"));
        // Dan has no visit, planned or present: his pass opens the pre-check-in
        StartHarness.scanTag("04DA7E01");
        // For a person with no visit, the scan starts the pre-check-in, which is launched and
        // shows the person's name and company from the server.
        Activity pre = next();
        assertTrue(String.valueOf(pre), pre instanceof frm_visitor_precheckin);
        assertTrue(texts(pre), texts(pre).contains("Dan Driver") && texts(pre).contains("Quay Transport"));
        StartHarness.click(pre, "Check in");
        Activity checkin = next();
        assertTrue(String.valueOf(checkin), checkin instanceof frm_visitor_checkin);
        // The pre-check-in passes the person's id on to the check-in in the VisitorID extra.
        assertEquals("person-dan", checkin.getIntent().getStringExtra("VisitorID"));
    }

    @Test
    public void aNewPersonAddedAsTheTakerOfABunchReachesTheServer() {
        // This flow starts from the bunches menu, not from the visitors menu.
        com.nortedor.mpost.ui2.frm_bunch_main bunches = (com.nortedor.mpost.ui2.frm_bunch_main) dashboard(StartHarness.signOnAndSettle(), R.string.mpost_menu_buttons_bunchs);
        KeysLocksMaterialsTest.clickRow(bunches.bunchList, "Gate keys");
        StartHarness.click(bunches, "Check out");
        Activity checkout = next();
        StartHarness.click(checkout, "Choose taker");
        // Each screen in the chain is started by intent and launched by hand: the check-out, then
        // the picker, then the add-person form.
        android.content.Intent pick = StartHarness.nextStarted(WAIT);
        Activity picker = StartHarness.launch(pick);
        StartHarness.click(picker, "Add person");
        android.content.Intent add = StartHarness.nextStarted(WAIT);
        Activity form = StartHarness.launch(add);
        assertTrue(String.valueOf(form), form instanceof com.nortedor.mpost.ui2.frm_person_add);
        ((android.widget.EditText) form.findViewById(R.id.adp_fname_opt_txt)).setText("Fay");
        ((android.widget.EditText) form.findViewById(R.id.adp_lname_opt_txt)).setText("Ferry");
        ((android.widget.EditText) form.findViewById(R.id.adp_company_opt_txt)).setText("Ferry Lines");
        // Pressing No is what makes the add button visible, which is checked on the next line.
        StartHarness.click(form, "No");
        assertEquals(View.VISIBLE, form.findViewById(R.id.btn_add).getVisibility());
        StartHarness.click(form, "Add");
        assertTrue(form.isFinishing());
        // the person comes back through the picker to the check-out
        org.robolectric.Shadows.shadowOf(picker).receiveResult(add, Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(form).getResultIntent());
        assertTrue(picker.isFinishing());
        org.robolectric.Shadows.shadowOf(checkout).receiveResult(pick, Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(picker).getResultIntent());
        StartHarness.click(checkout, "Check out");
        uploaded();
        // One person message under 195, carrying the names typed on the form.
        List<JsonObject> added = StartHarness.received(195);
        assertEquals(1, added.size());
        JsonObject person = added.get(0).getAsJsonArray("Arguments").get(0).getAsJsonObject();
        assertEquals("Fay", person.get("Firstname").getAsString());
        assertEquals("Ferry Lines", person.get("Company").getAsString());
        // the loan goes to the person the server created
        String serverId = null;
        for (com.google.gson.JsonElement e : StartHarness.server.getState().snapshot().getAsJsonObject("tables").getAsJsonArray("PersonMGE")) {
            if ("Fay".equals(e.getAsJsonObject().get("Firstname").getAsString())) {
                serverId = e.getAsJsonObject().get("Id").getAsString();
            }
        }
        List<JsonObject> loans = StartHarness.received(342);
        assertEquals(1, loans.size());
        assertEquals(serverId, loans.get(0).getAsJsonArray("Arguments").get(0).getAsJsonObject().get("TakerPersonID").getAsString());
    }
    /** Finn's planned contractor visit (vehicle, material, key and permit sub-forms), opened for check-in from the list. */
    static frm_visitor_checkin finnsCheckIn() {
        // Each call signs on again through visitors() and opens a new list; the wait for a message
        // under 242 matches the first check-in test.
        clickInVisitorRow(visitors(), "Finn Fitter", R.id.btn_checkin);
        frm_visitor_checkin checkin = (frm_visitor_checkin) next();
        assertTrue(StartHarness.runUntil(() -> !StartHarness.received(242).isEmpty(), WAIT));
        return checkin;
    }

    /** The check-in's row of this type (VisitListAdapter.TYPE_*), tapped when tap is set. */
    static View row(frm_visitor_checkin checkin, int type, boolean tap) {
        // Rows come from the adapter's own list, so the first row of the type is found even if the
        // list has not laid it out. The returned view is a fresh copy from getView, for reading
        // only, while the tap goes to the shown list.
        ListView list = checkin.findViewById(R.id.id_7f08031d);
        for (int i = 0; i < checkin.adapter.rows.size(); i++) {
            if (checkin.adapter.rows.get(i).type == type) {
                View row = checkin.adapter.getView(i, null, list);
                if (tap) StartHarness.tap(list, i);
                return row;
            }
        }
        throw new AssertionError("no row of type " + type + " in " + StartHarness.describe(checkin));
    }

    /** Fills a sub-form's text boxes, presses Save and hands its result back to the check-in. */
    static void subForm(frm_visitor_checkin checkin, int[] boxes, String... values) {
        // The sub-form must be the last started intent. Its boxes are filled in index order, so
        // values needs at least as many entries as boxes.
        android.content.Intent intent = nextIntent();
        Activity form = StartHarness.launch(intent);
        for (int i = 0; i < boxes.length; i++) ((android.widget.EditText) form.findViewById(boxes[i])).setText(values[i]);
        StartHarness.click(form, "Save");
        assertTrue(form.isFinishing());
        // The form's result, given back against the intent that opened it, reaches the check-in as
        // if the form had returned on its own.
        org.robolectric.Shadows.shadowOf(checkin).receiveResult(intent, Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(form).getResultIntent());
    }

    /**
     * Presses check in, waits on uploaded() and returns the first argument of the only message
     * under 196; a second call in one test would find two messages and fail.
     */
    static JsonObject checkInSent(frm_visitor_checkin checkin) {
        StartHarness.click(checkin, "Check in");
        assertTrue(checkin.isFinishing());
        uploaded();
        List<JsonObject> sent = StartHarness.received(196);
        assertEquals(1, sent.size());
        return sent.get(0).getAsJsonArray("Arguments").get(0).getAsJsonObject();
    }

    @Test
    public void theVehicleMaterialAndPermitEnteredAtCheckInReachTheServerWithTheVisit() {
        frm_visitor_checkin checkin = finnsCheckIn();
        // Tapping the vehicle row starts the vehicle form, which subForm fills and returns.
        row(checkin, frm_visitor_checkin.VisitListAdapter.TYPE_VEHICLE, true);
        subForm(checkin, new int[] {R.id.LicensePlateTextBox, R.id.ModelTextBox, R.id.ColorTextBox}, "HB-123", "Van", "White");
        // The material button starts the material form; the quantity is typed as "2" and sent as
        // the number 2.
        StartHarness.click(checkin, "Add material");
        subForm(checkin, new int[] {R.id.MaterialNameTextBox, R.id.MaterialDescriptionTextBox, R.id.MaterialQuantityTextBox, R.id.MaterialReferenceTextBox},
                "Welder", "Arc welder", "2", "W-7");
        // The custom field row raises a text dialog for the permit value.
        row(checkin, frm_visitor_checkin.VisitListAdapter.TYPE_CUSTOM_FIELD, true);
        android.app.AlertDialog permit = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) permit.findViewById(R.id.form_event_edit_text)).setText("P-42");
        permit.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // what was entered shows on the check-in before it is sent
        String shown = texts(checkin);
        // Before sending, the check-in shows the vehicle as plate (model / colour) and the
        // material as name (quantity).
        assertTrue(shown, shown.contains("HB-123 (Van / White)") && shown.contains("Welder (2)") && shown.contains("P-42"));
        JsonObject visit = checkInSent(checkin);
        // The sent visit nests the vehicle, a Materials array and the FieldValues array.
        assertEquals("HB-123", visit.getAsJsonObject("Vehicle").get("LicensePlate").getAsString());
        JsonObject material = visit.getAsJsonArray("Materials").get(0).getAsJsonObject();
        assertEquals("Welder", material.get("Name").getAsString());
        assertEquals(2, material.get("Quantity").getAsInt());
        assertEquals("W-7", material.get("Reference").getAsString());
        JsonObject value = visit.getAsJsonArray("FieldValues").get(0).getAsJsonObject();
        assertEquals("cf-permit", value.get("FieldID").getAsString());
        assertEquals("P-42", value.get("StrValue").getAsString());
    }

    @Test
    public void aTimePickedForAVisitFieldIsSentUnderThatField() {
        // the contractor's permit field asks for a time
        JsonObject state = StartHarness.server.getState().snapshot();
        // The path VisitTypeMGE[2].SubForms[4].CustomFields[0] depends on fixture order; it is the
        // permit field, given the type Time.
        state.getAsJsonObject("tables").getAsJsonArray("VisitTypeMGE").get(2).getAsJsonObject().getAsJsonArray("SubForms").get(4)
                .getAsJsonObject().getAsJsonArray("CustomFields").get(0).getAsJsonObject().addProperty("Type", "Time");
        StartHarness.server.getState().restore(state);
        frm_visitor_checkin checkin = finnsCheckIn();
        row(checkin, frm_visitor_checkin.VisitListAdapter.TYPE_CUSTOM_FIELD, true);
        // With the type Time, tapping the field raises a TimePickerDialog; updateTime sets 9:30
        // before the confirm.
        android.app.TimePickerDialog picker = (android.app.TimePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        picker.updateTime(9, 30);
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        JsonObject visit = checkInSent(checkin);
        // Only that a value goes out under cf-permit is checked, not its format.
        assertTrue(visit.toString(), String.valueOf(visit.get("FieldValues")).contains("\"FieldID\":\"cf-permit\""));
    }

    @Test
    public void theVehicleAndValuesOfTheVisitorsLastVisitFillHisCheckIn() {
        frm_visitor_main visitors = visitors();
        // Finn came last month with his van and a permit
        JsonObject last = new com.google.gson.JsonParser().parse("{\"Id\": \"visit-finn-before\", \"VisitTypeID\": \"vt-contractor\", \"VisitorID\": \"person-finn\","
                + " \"StartDate\": \"2025-12-01T08:00:00Z\", \"EndDate\": \"2025-12-01T16:00:00Z\", \"Direction\": 1,"
                + " \"Vehicle\": {\"LicensePlate\": \"HB-77\", \"Model\": \"Crane truck\", \"Color\": \"Yellow\"},"
                + " \"FieldValues\": [{\"FieldID\": \"cf-permit\", \"StrValue\": \"P-9\"}]}").getAsJsonObject();
        // The earlier visit is added before the check-in opens, so the screen can find it.
        StartHarness.server.getState().addRow("VisitMGE", last);
        clickInVisitorRow(visitors, "Finn Fitter", R.id.btn_checkin);
        frm_visitor_checkin checkin = (frm_visitor_checkin) next();
        // The earlier values arrive after the screen opens, so the test polls for the vehicle text
        // for up to WAIT.
        assertTrue(texts(checkin), StartHarness.runUntil(() -> texts(checkin).contains("HB-77 (Crane truck / Yellow)"), WAIT));
        assertTrue(texts(checkin), texts(checkin).contains("P-9"));
        JsonObject visit = checkInSent(checkin);
        // The earlier plate and permit value go out with the new visit unchanged.
        assertEquals("HB-77", visit.getAsJsonObject("Vehicle").get("LicensePlate").getAsString());
        assertEquals("P-9", visit.getAsJsonArray("FieldValues").get(0).getAsJsonObject().get("StrValue").getAsString());
    }

    @Test
    public void aKeyHandedOverAtCheckInIsLoanedToTheVisitor() {
        frm_visitor_checkin checkin = finnsCheckIn();
        // The keys header starts the key picker; its intent is taken and launched by hand.
        row(checkin, frm_visitor_checkin.VisitListAdapter.TYPE_KEYS_HEADER, true);
        android.content.Intent pick = nextIntent();
        com.nortedor.mpost.ui2.frm_visitor_checkin_key keys = (com.nortedor.mpost.ui2.frm_visitor_checkin_key) StartHarness.launch(pick);
        // Choosing a bunch in the picker starts a check-out screen for it.
        KeysLocksMaterialsTest.clickRow(keys.bunchList, "Gate keys");
        android.content.Intent loan = nextIntent();
        Activity checkout = StartHarness.launch(loan);
        StartHarness.click(checkout, "Check out");
        // Results go back in reverse order: the check-out's to the picker, which then finishes,
        // and the picker's to the check-in, which then lists the key.
        org.robolectric.Shadows.shadowOf(keys).receiveResult(loan, Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(checkout).getResultIntent());
        assertTrue(keys.isFinishing());
        org.robolectric.Shadows.shadowOf(checkin).receiveResult(pick, Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(keys).getResultIntent());
        assertTrue(texts(checkin), texts(checkin).contains("Gate keys"));
        // The loan goes out with the check-in: one message under 342 names the visitor as taker
        // and the chosen bunch.
        checkInSent(checkin);
        List<JsonObject> loans = StartHarness.received(342);
        assertEquals(1, loans.size());
        JsonObject sent = loans.get(0).getAsJsonArray("Arguments").get(0).getAsJsonObject();
        assertEquals("person-finn", sent.get("TakerPersonID").getAsString());
        assertEquals("bunch-gate", sent.getAsJsonArray("BunchCheckouts").get(0).getAsJsonObject().get("BunchID").getAsString());
    }

    /** A new check-in from the visitor list (no planned visit), of the visit type chosen first. */
    static frm_visitor_checkin walkIn(frm_visitor_main visitors, String type) {
        // This button starts a check-in with no planned visit, which shows a dialog of visit
        // types.
        StartHarness.click(visitors, "Check in a visitor");
        frm_visitor_checkin checkin = (frm_visitor_checkin) next();
        ListView typeList = null;
        // Of the dialogs shown, the last one still showing that is an AlertDialog whose list uses
        // VisitTypeAdapter is taken.
        for (android.app.Dialog shown : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (shown.isShowing() && shown instanceof android.app.AlertDialog && ((android.app.AlertDialog) shown).getListView() != null
                    && ((android.app.AlertDialog) shown).getListView().getAdapter() instanceof frm_visitor_checkin.VisitTypeAdapter) {
                typeList = ((android.app.AlertDialog) shown).getListView();
            }
        }
        assertNotNull("no visit type to choose", typeList);
        // Every type row whose view holds the text is tapped; the loop does not stop at the first
        // match.
        for (int i = 0; i < typeList.getAdapter().getCount(); i++) {
            if (StartHarness.find(typeList.getAdapter().getView(i, null, typeList), type) != null) StartHarness.tap(typeList, i);
        }
        return checkin;
    }

    @Test
    public void aNewVisitorsIdentityCardScannedAtCheckInMakesHimThePersonCheckedIn() {
        frm_visitor_main visitors = visitors();
        // the guard has turned barcode scanning on in his preferences
        app.util.ServiceLocator.persistentConfig.putBooleanValue(visitors, "QRCODE_ENABLED", true);
        frm_visitor_checkin checkin = walkIn(visitors, "Guest");
        StartHarness.click(checkin, "Scan");
        android.content.Intent scan = nextIntent();
        // The scan intent asks for PDF417 identity codes.
        assertTrue(String.valueOf(scan), scan.getBooleanExtra("ScanPdf417IDs", false));
        // the card of Hal, whom the site does not know yet
        app.model5.UserProfile card = new app.model5.UserProfile(1);
        card.firstName = "Hal";
        card.lastName = "Hauler";
        card.country = "ID-5550";
        app.util.ByteArrayUtils.ByteWriter scanned = new app.util.ByteArrayUtils.ByteWriter();
        scanned.writeVarInt(card.type);
        scanned.writeVarBytes(card.toBytes());
        org.robolectric.Shadows.shadowOf(checkin).receiveResult(scan, Activity.RESULT_OK, new android.content.Intent().putExtra("ScannedID", scanned.toBase64()));
        assertTrue(texts(checkin), texts(checkin).contains("Hal Hauler"));
        JsonObject visit = checkInSent(checkin);
        // Hal joins the site first; the visit names the person the server made
        JsonObject person = StartHarness.received(195).get(0).getAsJsonArray("Arguments").get(0).getAsJsonObject();
        assertEquals("Hauler", person.get("Lastname").getAsString());
        String serverId = null;
        for (com.google.gson.JsonElement e : StartHarness.server.getState().snapshot().getAsJsonObject("tables").getAsJsonArray("PersonMGE")) {
            if ("Hal".equals(e.getAsJsonObject().get("Firstname").getAsString())) serverId = e.getAsJsonObject().get("Id").getAsString();
        }
        assertEquals(serverId, visit.get("VisitorID").getAsString());
    }

    @Test
    public void theVisitorsPictureTakenAtCheckInReachesTheServer() {
        frm_visitor_checkin checkin = walkIn(visitors(), "Contractor");
        // no check-in without its visitor
        assertEquals(View.GONE, checkin.findViewById(R.id.id_7f080276).getVisibility());
        row(checkin, frm_visitor_checkin.VisitListAdapter.TYPE_VISITOR_SELECT, true);
        // pickPerson chooses the person through the visitor filter box.
        KeysLocksMaterialsTest.pickPerson(checkin, R.id.filter_visitors, "Finn");
        assertEquals(View.VISIBLE, checkin.findViewById(R.id.id_7f080276).getVisibility());
        row(checkin, frm_visitor_checkin.VisitListAdapter.TYPE_VISITOR_PICTURE, true);
        android.content.Intent camera = nextIntent();
        // A small 8 by 8 bitmap, compressed as JPEG at quality 90, is handed back as the camera's
        // result in the PictureHolder extra.
        app.model2.CachedBitmap photo = new app.model2.CachedBitmap(android.graphics.Bitmap.CompressFormat.JPEG, 90);
        photo.setBitmap(android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888));
        org.robolectric.Shadows.shadowOf(checkin).receiveResult(camera, Activity.RESULT_OK, new android.content.Intent().putExtra("PictureHolder", photo.toBytes()));
        JsonObject walkIn = checkInSent(checkin);
        assertEquals("person-finn", walkIn.get("VisitorID").getAsString());
        // a walk-in: the visit names no planned visit
        assertTrue(!walkIn.has("PlannedVisitID") || walkIn.get("PlannedVisitID").isJsonNull());
        // the picture is stored on the server, then linked to the person
        List<JsonObject> linked = StartHarness.received(194);
        // One message under 194 names the person as its first argument and the picture as its
        // second, which must equal the server's PictureURL; one message under 104 is also logged.
        assertEquals(1, linked.size());
        assertEquals("person-finn", linked.get(0).getAsJsonArray("Arguments").get(0).getAsString());
        assertEquals(1, StartHarness.received(104).size());
        assertEquals(linked.get(0).getAsJsonArray("Arguments").get(1), table("PersonMGE", "person-finn").get("PictureURL"));
    }

    /** Saved state rows left once the screen has been covered, saved its state and come back as it was. */
    static int savedStateRowsOnceBack(Activity screen) {
        android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        // The calls follow the order Android uses when a screen is covered and then shown again
        // without being recreated: pause, stop, save state, then restart, start, resume. The
        // bundle is thrown away, so only what the screen writes to the database remains.
        instrumentation.callActivityOnPause(screen);
        instrumentation.callActivityOnStop(screen);
        instrumentation.callActivityOnSaveInstanceState(screen, new android.os.Bundle());
        instrumentation.callActivityOnRestart(screen);
        instrumentation.callActivityOnStart(screen);
        instrumentation.callActivityOnResume(screen);
        // Counts every DataStore row, not only rows from this screen.
        return app.db.DatabaseManager.queryIntWith(screen, "SELECT Count(*) FROM DataStore", null);
    }

    @Test
    public void aCheckInBackFromTheCameraKeepsNoSavedStateRow() {
        frm_visitor_checkin checkin = walkIn(visitors(), "Contractor");
        row(checkin, frm_visitor_checkin.VisitListAdapter.TYPE_VISITOR_PICTURE, true);
        // The camera intent is taken but never answered, so the check-in stays covered as it would
        // be under the camera.
        nextIntent();
        // the camera covers the check-in, which saves its state and then comes back as it was
        assertEquals(0, savedStateRowsOnceBack(checkin));
    }

    @Test
    public void aVisitorWhosePermissionCoversTodayShowsTheGreenMarkerAtCheckIn() {
        // the server holds Dan's delivery permission, from January 2026 to the end of 2036
        frm_visitor_checkin checkin = walkIn(visitors(), "Delivery");
        ListView list = checkin.findViewById(R.id.id_7f08031d);
        // Every visitor-select row is tapped here, whereas row() taps only the first.
        for (int i = 0; i < checkin.adapter.rows.size(); i++) {
            if (checkin.adapter.rows.get(i).type == frm_visitor_checkin.VisitListAdapter.TYPE_VISITOR_SELECT) StartHarness.tap(list, i);
        }
        KeysLocksMaterialsTest.pickPerson(checkin, R.id.filter_visitors, "Dan");
        // The already-checked-in row is read without a tap; its markers are checked by visibility,
        // one shown and one gone.
        View permit = row(checkin, frm_visitor_checkin.VisitListAdapter.TYPE_ALREADY_CHECKED_IN, false);
        assertEquals(View.VISIBLE, permit.findViewById(R.id.id_7f080483).getVisibility());
        assertEquals(View.GONE, permit.findViewById(R.id.id_7f0803d5).getVisibility());
    }
}
