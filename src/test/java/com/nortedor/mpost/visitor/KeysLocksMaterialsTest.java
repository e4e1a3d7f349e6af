/*
 * Drives the guard app's key-bunch, guardroom-material and lock screens end to end under
 * Robolectric, against a fake server that StartHarness starts before each test and ends after it.
 * Each test signs on, opens a screen from the menu, and acts through clicks, taps, tag scans and
 * activity results handed back by hand. It then waits for the local SynchronizedObject queue to
 * drain. Finally it checks the commands the server received, the server's table snapshot, or the
 * local database. The helpers chain screens: nextIntent skips certified-message screens, next
 * launches what it finds, and pickPerson completes a person picker and returns its result to the
 * caller.
 */
package com.nortedor.mpost.visitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.google.gson.JsonObject;
import com.nortedor.mpost.R;
import com.nortedor.mpost.start.StartHarness;
import com.nortedor.mpost.ui2.frm_bunch_main;
import com.nortedor.mpost.ui2.frm_menu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.db.DatabaseManager;

/** Keys (bunches), guardroom materials and locks, as the signed-on guard reaches them from the menu. */
@RunWith(RobolectricTestRunner.class)
public class KeysLocksMaterialsTest {

    /**
     * Every nextStarted and runUntil wait in this class uses the harness's bound, so all of them
     * time out alike.
     */
    static final long WAIT = StartHarness.WAIT;

    @Before
    public void signOn() throws Exception {
        // A static field outlives a test in the same JVM, so it is zeroed before the fresh process
        // is built; otherwise a value left by an earlier test would carry into this one.
        app.bus.MPostHelper.cachedFlag = 0;
        StartHarness.freshProcess();
        StartHarness.startServer();
    }

    @After
    public void endProcess() {
        // Runs after every test, whether it passed or failed, so the next @Before builds its
        // process and server from nothing.
        StartHarness.endProcess();
    }

    /** The next screen asked for, past the seed's certified message that any screen may bring up first. */
    static Intent nextIntent() {
        // Pulls started intents one by one; a null from nextStarted means nothing started within
        // WAIT, which ends the loop and fails the assertion below.
        Intent intent;
        do {
            intent = StartHarness.nextStarted(WAIT);
        } while (intent != null && intent.getComponent().getClassName().endsWith("frm_certifiedmessage"));
        assertNotNull("no screen started", intent);
        return intent;
    }

    static Activity next() {
        // Launches the intent that nextIntent found, so callers get the live Activity rather than
        // the request.
        return StartHarness.launch(nextIntent());
    }

    /** Clicks the menu's drawer entry with this label and returns the screen it opens. */
    static Activity openDrawerEntry(frm_menu menu, int label) {
        // The label is a string resource id; the menu entry showing that text is clicked, and the
        // screen it starts is awaited through next.
        StartHarness.click(menu, label);
        return next();
    }

    /** Clicks the menu's dashboard button with this label and returns the screen it opens. */
    static Activity dashboard(frm_menu menu, int label) {
        // Works the same way as openDrawerEntry; only the kind of label passed in differs, here a
        // dashboard button.
        StartHarness.click(menu, label);
        return next();
    }

    /** Clicks the first row of the list that shows this text, as a tap on it would. */
    static void clickRow(android.widget.ListView list, String text) {
        // Builds each row fresh with getView(i, null, list), so rows that are not laid out on
        // screen are still checked.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // A row matches if StartHarness.find locates the text inside it, or if the row is
            // itself a TextView whose text contains it, as a substring.
            if (StartHarness.find(row, text) != null || (row instanceof android.widget.TextView && ((android.widget.TextView) row).getText().toString().contains(text))) {
                StartHarness.tap(list, i);
                return;
            }
        }
        // The failure message describes the screen hosting the list, which assumes the list's
        // context is an Activity.
        throw new AssertionError("no row " + text + " in " + StartHarness.describe((Activity) list.getContext()));
    }

    /** On a person picker: searches the name, picks the first match and hands the result back to the caller. */
    static void pickPerson(Activity caller, int tab, String name) {
        // The picker's intent is taken straight from nextStarted, so it must be the very next
        // screen started after the caller's "Choose taker".
        Intent pick = StartHarness.nextStarted(WAIT);
        assertNotNull("no person picker", pick);
        com.nortedor.mpost.ui2.frm_person_select picker = (com.nortedor.mpost.ui2.frm_person_select) StartHarness.launch(pick);
        // Pressing a filter tab, such as R.id.filter_employees, limits the search to that group
        // before the name is typed.
        StartHarness.press(picker.findViewById(tab));
        picker.searchInput.setText(name);
        // Waits up to 10000 ms for results; the message reports the size of allPersons, which
        // tells a list that never loaded from a search that found nothing.
        assertTrue(StartHarness.describe(picker) + " all " + picker.allPersons.size(), StartHarness.runUntil(() -> picker.resultAdapter.getCount() > 0, 10000));
        // Takes row 0, so with several matches the first one wins.
        StartHarness.tap(picker.resultList, 0);
        StartHarness.click(picker, "Select");
        // Select is expected to finish the picker, and its result is read only after that.
        assertTrue(picker.isFinishing());
        // The picker's result code and intent go to the caller through its shadow, paired with the
        // intent that started the picker, so the caller handles it as the answer to its own
        // request.
        org.robolectric.Shadows.shadowOf(caller).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    static org.robolectric.shadows.ShadowActivity shadowOf(Activity a) {
        return org.robolectric.Shadows.shadowOf(a);
    }

    /** Waits until the upload worker has sent what the screens queued. */
    static void uploaded() {
        // Polls the local SynchronizedObject table until its row count reaches zero, which is
        // taken to mean every queued action was sent.
        boolean sent = StartHarness.runUntil(() -> DatabaseManager.queryIntWith(
                RuntimeEnvironment.getApplication(), "SELECT Count(*) FROM SynchronizedObject", null) == 0, WAIT);
        // On a timeout the message lists the command codes the server last logged, to show how far
        // the upload got.
        assertTrue("queued actions stay queued; last commands " + lastCommands(), sent);
    }

    static String lastCommands() {
        StringBuilder out = new StringBuilder();
        com.google.gson.JsonArray log = StartHarness.server.getState().snapshot().getAsJsonArray("log");
        // Shows at most the last 25 log entries: a log of 40 starts at index 15, and a log of 10
        // starts at 0.
        for (int i = Math.max(0, log.size() - 25); i < log.size(); i++) {
            // get returns a JsonElement, so a string code prints with its quotes; each code is
            // followed by a space.
            out.append(log.get(i).getAsJsonObject().get("Code")).append(' ');
        }
        return out.toString();
    }

    static JsonObject table(String name, String id) {
        // Reads a fresh snapshot on each call, so the result reflects what the server holds now.
        for (com.google.gson.JsonElement e : StartHarness.server.getState().snapshot().getAsJsonObject("tables").getAsJsonArray(name)) {
            if (id.equals(e.getAsJsonObject().get("Id").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        // Null means no row with that Id, which tests use to assert that the server dropped a row.
        return null;
    }

    static String texts(Activity screen) {
        // Joins all visible texts with newlines, so one contains check covers the whole screen and
        // a failure message shows all of it.
        return String.join("\n", StartHarness.visibleTexts(screen));
    }

    @Test
    public void theBunchesEntryListsFreeBunchesAndThoseOnLoan() {
        // signOnAndSettle returns the menu, whose dashboard button opens the bunch list.
        Activity bunches = dashboard(StartHarness.signOnAndSettle(), R.string.mpost_menu_buttons_bunchs);
        assertTrue(bunches instanceof frm_bunch_main);
        assertTrue(texts(bunches), texts(bunches).contains("Gate keys"));
        // The list first shows only free bunches; the bunch on loan appears after "On loan" is
        // pressed.
        assertFalse(texts(bunches), texts(bunches).contains("Dock keys"));
        StartHarness.click(bunches, "On loan");
        assertTrue(texts(bunches), texts(bunches).contains("Dock keys"));
        // By now the server must have received exactly one command coded 238.
        assertEquals(1, StartHarness.received(238).size());
    }

    @Test
    public void aFreeBunchIsCheckedOutToAPersonAndTheLoanReachesTheServer() {
        frm_bunch_main bunches = (frm_bunch_main) dashboard(StartHarness.signOnAndSettle(), R.string.mpost_menu_buttons_bunchs);
        StartHarness.click(bunches, "Gate keys");
        StartHarness.click(bunches, "Check out");
        Activity checkout = next();
        assertTrue(String.valueOf(checkout), checkout instanceof com.nortedor.mpost.ui2.frm_bunch_checkout);
        StartHarness.click(checkout, "Choose taker");
        pickPerson(checkout, R.id.filter_employees, "Eve");
        // The done button becomes visible only once a taker is set; the signature test shows it
        // staying GONE while a signature is still owed.
        assertEquals(View.VISIBLE, checkout.findViewById(R.id.btn_done).getVisibility());
        // the guard makes it a long loan
        StartHarness.click(checkout, "Long loan");
        StartHarness.click(checkout, "Check out");
        // The queue must be empty before the server's received commands are read; otherwise the
        // loan may not have been sent yet.
        uploaded();
        List<JsonObject> sent = StartHarness.received(342);
        assertEquals(1, sent.size());
        // The loan is the first argument of the one command received; its BunchCheckouts array
        // holds one entry per bunch.
        JsonObject loan = sent.get(0).getAsJsonArray("Arguments").get(0).getAsJsonObject();
        assertEquals("person-eve", loan.get("TakerPersonID").getAsString());
        assertEquals("bunch-gate", loan.getAsJsonArray("BunchCheckouts").get(0).getAsJsonObject().get("BunchID").getAsString());
        assertTrue(loan.getAsJsonArray("BunchCheckouts").get(0).getAsJsonObject().get("LongLoan").getAsBoolean());
        // the server's loan id replaces the local one
        assertEquals(1, DatabaseManager.queryIntWith(RuntimeEnvironment.getApplication(),
                "SELECT Count(*) FROM BunchEvent WHERE FK_Bunch='bunch-gate' AND Id LIKE 'loan-%'", null));
    }

    @Test
    public void aVisitorsPassScannedOnThePersonPickerMakesHimTheTaker() {
        frm_bunch_main bunches = (frm_bunch_main) dashboard(StartHarness.signOnAndSettle(), R.string.mpost_menu_buttons_bunchs);
        StartHarness.click(bunches, "Gate keys");
        StartHarness.click(bunches, "Check out");
        Activity checkout = next();
        StartHarness.click(checkout, "Choose taker");
        Intent pick = StartHarness.nextStarted(WAIT);
        com.nortedor.mpost.ui2.frm_person_select picker = (com.nortedor.mpost.ui2.frm_person_select) StartHarness.launch(pick);
        // Waits for the picker's person list to load before scanning, so the tag has people to
        // match against.
        assertTrue(StartHarness.runUntil(() -> !picker.allPersons.isEmpty(), WAIT));
        StartHarness.scanTag("04C7D002");
        // Runs the scan handling that was posted to the main looper, which lets the picker match
        // the tag and finish.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // A matching tag closes the picker by itself, with no search and no Select press.
        assertTrue(picker.isFinishing());
        shadowOf(checkout).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        StartHarness.click(checkout, "Check out");
        uploaded();
        // The tag scanned on the picker must make person-cyd the loan's taker.
        assertEquals("person-cyd", StartHarness.received(342).get(0).getAsJsonArray("Arguments").get(0).getAsJsonObject().get("TakerPersonID").getAsString());
    }

    @Test
    public void aBunchOnLoanIsReturnedAndTheReturnReachesTheServer() {
        frm_bunch_main bunches = (frm_bunch_main) dashboard(StartHarness.signOnAndSettle(), R.string.mpost_menu_buttons_bunchs);
        // The loaned bunch is reached only through the "On loan" tab.
        StartHarness.click(bunches, "On loan");
        StartHarness.click(bunches, "Dock keys");
        StartHarness.click(bunches, "Return");
        // The Return button starts the return screen, which next launches.
        Activity ret = next();
        assertTrue(String.valueOf(ret), ret instanceof com.nortedor.mpost.ui2.frm_bunch_return);
        // the holder brings the keys back: the loan's taker is the returner
        assertTrue(texts(ret), texts(ret).contains("Eve Employee - Harbour site"));
        StartHarness.click(ret, "Return");
        uploaded();
        List<JsonObject> sent = StartHarness.received(343);
        assertEquals(1, sent.size());
        JsonObject back = sent.get(0).getAsJsonArray("Arguments").get(0).getAsJsonObject().getAsJsonArray("BunchReturns").get(0).getAsJsonObject();
        // The return names the loan's event id, not the bunch id.
        assertEquals("loan-dock", back.get("BunchEventID").getAsString());
        // After the return, the server no longer holds the loan row.
        assertNull(table("BunchEventMGE", "loan-dock"));
    }

    @Test
    public void aGuardroomMaterialIsTakenByItsTagAndBroughtBackFromTheList() {
        frm_menu menu = StartHarness.signOnAndSettle();
        // The materials list is a drawer entry, not a dashboard button.
        Activity materials = openDrawerEntry(menu, R.string.mpost_menu_leftdrawer_materials);
        assertTrue(texts(materials), texts(materials).contains("Radio 1") && texts(materials).contains("Torch"));
        // the guard scans the radio's tag to take it
        StartHarness.scanTag("04A7E001");
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // The intent is inspected before it is launched, to check which material it carries.
        Intent taken = nextIntent();
        assertEquals("mat-radio", taken.getStringExtra("MaterialID"));
        StartHarness.click(StartHarness.launch(taken), "Take");
        uploaded();
        // The message prints the whole received list when the count is not one.
        assertEquals(String.valueOf(StartHarness.received(64)), 1, StartHarness.received(64).size());
        assertEquals("InUse", table("GuardroomMaterialMGE", "mat-radio").get("MaterialState").getAsString());
        // and brings it back from the list
        Activity again = openDrawerEntry(menu, R.string.mpost_menu_leftdrawer_materials);
        // LstMaterials is the list that holds the material rows.
        clickRow((android.widget.ListView) again.findViewById(R.id.LstMaterials), "Radio 1");
        // The row tap starts the material's screen, whose "Bring back" sends the return.
        StartHarness.click(next(), "Bring back");
        uploaded();
        assertEquals(1, StartHarness.received(65).size());
        // After the return is sent, the server's state for the radio must be Available again.
        assertEquals("Available", table("GuardroomMaterialMGE", "mat-radio").get("MaterialState").getAsString());
    }

    @Test
    public void theLocksEntryListsLocksInstalledAndNot() {
        Activity locks = openDrawerEntry(StartHarness.signOnAndSettle(), R.string.mpost_menu_leftdrawer_locks);
        assertTrue(locks instanceof com.nortedor.mpost.ui2.frm_lock_main);
        // Texts are gathered from both tabs, so the check does not depend on which tab the screen
        // opens on.
        String shown = texts(locks);
        StartHarness.click(locks, "Installed");
        shown += texts(locks);
        assertTrue(shown, shown.contains("Store room lock") && shown.contains("Spare padlock"));
    }

    @Test
    public void aLockRowOpensOnATapAndClosesOnTheNextTheRemoveButtonShownInIt() {
        Activity locks = openDrawerEntry(StartHarness.signOnAndSettle(), R.string.mpost_menu_leftdrawer_locks);
        StartHarness.click(locks, "Installed");
        // The first tap opens the row and shows its Remove action; the second tap closes it again.
        StartHarness.click(locks, "Store room lock");
        assertTrue(texts(locks), texts(locks).contains("Remove"));
        StartHarness.click(locks, "Store room lock");
        assertFalse(texts(locks), texts(locks).contains("Remove"));
    }

    /** Presses the view with this id in the shown list row that shows the text. */
    static void clickInRow(android.widget.ListView list, String text, int id) {
        // Only laid-out children are searched, so the press reaches the row as it is shown,
        // including a row opened by an earlier tap; a row scrolled out of view is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (StartHarness.find(row, text) != null) {
                // The id names a view inside the row, such as its action button, and the whole row
                // is not pressed.
                StartHarness.press(row.findViewById(id));
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + StartHarness.describe((Activity) list.getContext()));
    }

    @Test
    public void aBunchReturnedAsLostWaitsForItsNoteAndStaysOnLoanAsLost() {
        frm_bunch_main bunches = (frm_bunch_main) dashboard(StartHarness.signOnAndSettle(), R.string.mpost_menu_buttons_bunchs);
        StartHarness.click(bunches, "On loan");
        StartHarness.click(bunches, "Dock keys");
        StartHarness.click(bunches, "Return");
        com.nortedor.mpost.ui2.frm_bunch_return ret = (com.nortedor.mpost.ui2.frm_bunch_return) next();
        android.widget.ListView list = ret.findViewById(R.id.common_list);
        // Marking the bunch Lost hides the return content until a note is given.
        StartHarness.click(ret, "Lost");
        // a lost bunch is not returned without a note
        assertEquals(View.GONE, ret.findViewById(R.id.activity_bunch_return_content).getVisibility());
        // Taps every row whose type is 6, which is expected to open the note dialog.
        for (int i = 0; i < ret.rowAdapter.rows.size(); i++) {
            if (ret.rowAdapter.rows.get(i).type == 6) StartHarness.tap(list, i);
        }
        // The latest dialog is taken as the note prompt, and its user_entry field holds the
        // comment.
        android.app.AlertDialog note = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) note.findViewById(R.id.user_entry)).setText("Dropped in the harbour");
        // Confirming the note triggers the handling, and idling the main looper lets the screen
        // show its content again.
        note.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, ret.findViewById(R.id.activity_bunch_return_content).getVisibility());
        StartHarness.click(ret, "Return");
        uploaded();
        JsonObject back = StartHarness.received(343).get(0).getAsJsonArray("Arguments").get(0).getAsJsonObject().getAsJsonArray("BunchReturns").get(0).getAsJsonObject();
        assertTrue(back.get("Lost").getAsBoolean());
        assertEquals("Dropped in the harbour", back.get("Comment").getAsString());
        // Unlike a normal return, the server keeps the loan row and flags it Lost instead of
        // removing it.
        assertTrue(table("BunchEventMGE", "loan-dock").get("Lost").getAsBoolean());
    }

    /** On the lock install: presses the place row's chip by the word it shows while empty and returns the place dialog it opens. */
    static android.app.Dialog placeDialog(com.nortedor.mpost.ui2.frm_lock_install install, String level) {
        // The chip is found by the word it shows while empty, such as "Location level 1".
        StartHarness.click(install, level);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Fails if no dialog opened or if it was already dismissed.
        assertTrue("no place to choose", dialog != null && dialog.isShowing());
        return dialog;
    }

    @Test
    public void aLockIsInstalledAtAPlaceAndTheInstallReachesTheServer() {
        Activity locks = openDrawerEntry(StartHarness.signOnAndSettle(), R.string.mpost_menu_leftdrawer_locks);
        android.widget.ListView list = (android.widget.ListView) locks.findViewById(R.id.lv_lock);
        // The list may open on either tab; only its first row is checked for "Spare padlock", or
        // the list itself when it is empty, and the test switches tabs if the padlock is not
        // found.
        if (StartHarness.find(list.getAdapter().getCount() > 0 ? list.getAdapter().getView(0, null, list) : list, "Spare padlock") == null) {
            StartHarness.click(locks, "Not installed");
        }
        // Tapping the row opens it, and clickInRow then presses the action inside the opened row.
        StartHarness.click(locks, "Spare padlock");
        clickInRow(list, "Spare padlock", R.id.v_lock_action);
        com.nortedor.mpost.ui2.frm_lock_install install = (com.nortedor.mpost.ui2.frm_lock_install) next();
        android.widget.ListView places = (android.widget.ListView) install.findViewById(R.id.listView);
        // the place row opens on a tap
        for (int i = 0; i < install.adapter.getCount(); i++) {
            if (((com.nortedor.mpost.ui2.frm_lock_install.LocationAdapter.Row) install.adapter.getItem(i)).type == 2) {
                StartHarness.tap(places, i);
                break;
            }
        }
        // its first level is a place the site knows, picked from the list
        android.app.Dialog first = placeDialog(install, "Location level 1");
        android.widget.ListView known = first.findViewById(R.id.listView);
        // Taps every row that shows "Main gate" in the list of known places.
        for (int i = 0; i < known.getAdapter().getCount(); i++) {
            if (StartHarness.find(known.getAdapter().getView(i, null, known), "Main gate") != null) StartHarness.tap(known, i);
        }
        // Picking a known place closes the dialog at once.
        assertFalse(first.isShowing());
        // the second a new place: its name typed in the filter and confirmed
        android.app.Dialog dialog = placeDialog(install, "Location level 2");
        ((android.widget.EditText) dialog.findViewById(R.id.dlgListFilter_EditText)).setText("Boat house");
        ((android.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming a typed name closes the dialog later, so the test polls until it is gone.
        assertTrue(StartHarness.runUntil(() -> !dialog.isShowing(), WAIT));
        assertEquals(View.VISIBLE, install.findViewById(R.id.frmLockInstall_EmptyView).getVisibility());
        StartHarness.click(install, "Install");
        // Install finishes the screen before the upload is awaited.
        assertTrue(install.isFinishing());
        uploaded();
        List<JsonObject> sent = StartHarness.received(340);
        assertEquals(1, sent.size());
        // The install command's arguments are positional: index 0 is the lock, index 3 is the
        // first place level, and index 4 is the second.
        assertEquals("lock-spare", sent.get(0).getAsJsonArray("Arguments").get(0).getAsString());
        assertEquals("Main gate", sent.get(0).getAsJsonArray("Arguments").get(3).getAsString());
        assertEquals("Boat house", sent.get(0).getAsJsonArray("Arguments").get(4).getAsString());
        assertTrue(table("LockMGE", "lock-spare").get("Installed").getAsBoolean());
    }

    @Test
    public void anInstalledLockIsRemovedAndTheRemovalReachesTheServer() {
        Activity locks = openDrawerEntry(StartHarness.signOnAndSettle(), R.string.mpost_menu_leftdrawer_locks);
        android.widget.ListView list = (android.widget.ListView) locks.findViewById(R.id.lv_lock);
        StartHarness.click(locks, "Installed");
        StartHarness.click(locks, "Store room lock");
        // An installed lock's opened row offers v_lock_other_action, which starts the remove
        // screen.
        clickInRow(list, "Store room lock", R.id.v_lock_other_action);
        Activity remove = next();
        assertTrue(String.valueOf(remove), remove instanceof com.nortedor.mpost.ui2.frm_lock_remove);
        StartHarness.click(remove, "Remove");
        uploaded();
        List<JsonObject> sent = StartHarness.received(341);
        assertEquals(1, sent.size());
        assertEquals("lock-store", sent.get(0).getAsJsonArray("Arguments").get(0).getAsString());
        // The server keeps the lock's row, now with Installed set to false.
        assertFalse(table("LockMGE", "lock-store").get("Installed").getAsBoolean());
    }

    @Test
    public void aBunchThatRequiresASignatureIsCheckedOutOnlyWithTheTakersSignature() {
        frm_bunch_main bunches = (frm_bunch_main) dashboard(StartHarness.signOnAndSettle(), R.string.mpost_menu_buttons_bunchs);
        StartHarness.click(bunches, "Store keys");
        StartHarness.click(bunches, "Check out");
        Activity checkout = next();
        StartHarness.click(checkout, "Choose taker");
        pickPerson(checkout, R.id.filter_employees, "Eve");
        // the taker is chosen, the signature is asked for and the check-out waits for it
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, checkout.findViewById(R.id.btn_done).getVisibility());
        assertFalse(checkout.isFinishing());
        // Nothing has been sent yet, and the check-out stays open until the signature is given.
        assertEquals(0, StartHarness.received(342).size());
        // Eve signs on the pad: the loan goes with her uploaded signature
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // The signature pad is the first child of panel_signature_box.
        View pad = ((android.view.ViewGroup) dialog.findViewById(R.id.panel_signature_box)).getChildAt(0);
        // A pad of zero width could take no stroke, so the test stops here instead.
        assertTrue("pad not laid out", pad.getWidth() > 0);
        // The three events share a down time t and occur at t, t+10 and t+20, tracing one stroke
        // from (5,5) to (60,40).
        long t = android.os.SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_UP, 60, 40, 0));
        // Robolectric's legacy graphics draws no stroke: the pad's pixels are set as a signature leaves them
        ((com.nortedor.widget.VehicleSketchView) pad).getBitmap().eraseColor(android.graphics.Color.BLACK);
        ((android.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the signature shows the done button again, as a chosen taker does when no
        // signature is needed.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, checkout.findViewById(R.id.btn_done).getVisibility());
        StartHarness.click(checkout, "Check out");
        uploaded();
        // Besides the loan, the server must have received one command coded 104.
        assertEquals(1, StartHarness.received(104).size());
        JsonObject loan = StartHarness.received(342).get(0).getAsJsonArray("Arguments").get(0).getAsJsonObject();
        // The loan carries a non-null URL for the taker's signature.
        assertFalse(loan.get("TakerSignatureUrl").isJsonNull());
        assertEquals("bunch-store", loan.getAsJsonArray("BunchCheckouts").get(0).getAsJsonObject().get("BunchID").getAsString());
    }

    @Test
    public void aBunchTagScannedOnTheBunchListOpensItsCheckOutWhenFreeAndItsReturnWhenOnLoan() {
        Activity bunches = dashboard(StartHarness.signOnAndSettle(), R.string.mpost_menu_buttons_bunchs);
        // Scanning on the bunch list chooses the screen by the bunch's state; neither intent is
        // launched, so the bunch list stays in front.
        StartHarness.scanTag("04B0C001");
        Intent checkout = nextIntent();
        assertTrue(String.valueOf(checkout), checkout.getComponent().getClassName().endsWith("frm_bunch_checkout"));
        // The bunch travels in the BunchIDs string-array extra, here as its first element.
        assertEquals("bunch-gate", checkout.getStringArrayExtra("BunchIDs")[0]);
        StartHarness.scanTag("04B0C002");
        Intent ret = nextIntent();
        assertTrue(String.valueOf(ret), ret.getComponent().getClassName().endsWith("frm_bunch_return"));
        assertEquals("bunch-dock", ret.getStringArrayExtra("BunchIDs")[0]);
    }

    @Test
    public void aBunchLoanedFromAnotherCheckOutMeanwhileIsNotLoanedAgain() {
        Activity bunches = dashboard(StartHarness.signOnAndSettle(), R.string.mpost_menu_buttons_bunchs);
        // The same tag is scanned twice, which opens two check-out screens for the same free
        // bunch.
        StartHarness.scanTag("04B0C001");
        Activity first = StartHarness.launch(nextIntent());
        StartHarness.scanTag("04B0C001");
        Activity second = StartHarness.launch(nextIntent());
        StartHarness.click(second, "Choose taker");
        pickPerson(second, R.id.filter_employees, "Eve");
        // The second screen completes its loan first.
        StartHarness.click(second, "Check out");
        // the first check-out, still open, now finds the keys on loan: it closes and records nothing
        StartHarness.click(first, "Choose taker");
        pickPerson(first, R.id.filter_employees, "Eve");
        StartHarness.click(first, "Check out");
        // The first screen finishes on "Check out" but sends nothing.
        assertTrue(first.isFinishing());
        uploaded();
        assertEquals(1, StartHarness.received(342).size());
        // Only one local event exists for the bunch, the one from the second screen.
        assertEquals(1, DatabaseManager.queryIntWith(RuntimeEnvironment.getApplication(),
                "SELECT Count(*) FROM BunchEvent WHERE FK_Bunch='bunch-gate'", null));
    }

    @Test
    public void aBunchTheServerHasLoanedMeanwhileIsNotLoanedTwice() {
        frm_bunch_main bunches = (frm_bunch_main) dashboard(StartHarness.signOnAndSettle(), R.string.mpost_menu_buttons_bunchs);
        // the chief hands the gate keys out at another post after the guard's last sync
        JsonObject other = new JsonObject();
        other.addProperty("Id", "loan-other");
        other.addProperty("BunchId", "bunch-gate");
        other.addProperty("Lost", false);
        other.addProperty("TakerUserId", "user-chief");
        StartHarness.server.getState().addRow("BunchEventMGE", other);
        StartHarness.click(bunches, "Gate keys");
        StartHarness.click(bunches, "Check out");
        Activity checkout = next();
        StartHarness.click(checkout, "Choose taker");
        pickPerson(checkout, R.id.filter_employees, "Eve");
        // The check-out is made for Eve as if the bunch were still free.
        StartHarness.click(checkout, "Check out");
        // the server answers the loan with no event; the queue goes on and the app keeps no loan to Eve
        uploaded();
        // The loan command is still sent, once.
        assertEquals(1, StartHarness.received(342).size());
        // No local event names Eve as the bunch's taker.
        assertEquals(0, DatabaseManager.queryIntWith(RuntimeEnvironment.getApplication(),
                "SELECT Count(*) FROM BunchEvent WHERE FK_Bunch='bunch-gate' AND TakerPersonID='person-eve'", null));
        int running = 0;
        // Counts the server's BunchEventMGE rows for bunch-gate; only the injected row may be
        // among them.
        for (com.google.gson.JsonElement e : StartHarness.server.getState().snapshot().getAsJsonObject("tables").getAsJsonArray("BunchEventMGE")) {
            if ("bunch-gate".equals(e.getAsJsonObject().get("BunchId").getAsString())) running++;
        }
        assertEquals(1, running);
    }

    @Test
    public void theMaterialBorrowerScreenTellsWhoHoldsTheScannedMaterial() {
        // Opening the borrower screen starts the barcode scanner straight away.
        com.nortedor.mpost.ui2.frm_material_borrower borrower = (com.nortedor.mpost.ui2.frm_material_borrower) openDrawerEntry(StartHarness.signOnAndSettle(), R.string.mpost_menu_leftdrawer_material_burrower);
        // the screen opens the scanner; the guard reads the barcode of the keys Eve took
        Intent scan = nextIntent();
        assertTrue(String.valueOf(scan), scan.getComponent().getClassName().endsWith("frm_barcode"));
        // The scanner's result is handed back by hand, with the code in the ScannedBarcode1D
        // extra.
        shadowOf(borrower).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("ScannedBarcode1D", "K-DOCK"));
        // The holder lookup is polled, so it may finish after the result arrives.
        assertTrue(texts(borrower), StartHarness.runUntil(() -> texts(borrower).contains("Eve Employee - Harbour site"), WAIT));
        // Along with the holder's name, the screen shows the material and the employee label.
        assertTrue(texts(borrower), texts(borrower).contains("Dock keys")
                && texts(borrower).contains(RuntimeEnvironment.getApplication().getString(R.string.mpost_material_borrower_employee)));
        // the radio's tag names the guardroom material, which nobody is known to hold
        StartHarness.scanTag("04A7E001");
        assertTrue(texts(borrower), StartHarness.runUntil(() -> texts(borrower).contains("Radio 1"), WAIT));
        // For a material nobody is known to hold, the screen shows the "none" label.
        assertTrue(texts(borrower), texts(borrower).contains(RuntimeEnvironment.getApplication().getString(R.string.mpost_material_borrower_none)));
    }

    @Test
    public void aBorrowerLookedUpWhenTheHandsetTurnsIsShownOnTheTurnedScreen() {
        StartHarness.signOnAndSettle();
        // The screen is built directly through a controller; setup takes it through create, start
        // and resume so it can later be recreated.
        org.robolectric.android.controller.ActivityController<com.nortedor.mpost.ui2.frm_material_borrower> turned = org.robolectric.Robolectric
                .buildActivity(com.nortedor.mpost.ui2.frm_material_borrower.class).setup();
        try {
            Intent scan = nextIntent();
            // The scan result arrives before the recreate, so the lookup begins on the old
            // instance.
            shadowOf(turned.get()).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("ScannedBarcode1D", "K-DOCK"));
            // Recreating as a turn of the handset does, the holder must still appear on the new
            // instance from turned.get().
            turned.recreate();
            assertTrue(texts(turned.get()), StartHarness.runUntil(() -> texts(turned.get()).contains("Eve Employee - Harbour site"), WAIT));
        } finally {
            // Tears down the controller's activity even when an assertion fails, so it does not
            // outlive the test.
            turned.pause().stop().destroy();
        }
    }
}
