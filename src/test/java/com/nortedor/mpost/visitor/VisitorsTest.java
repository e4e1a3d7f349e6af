package com.nortedor.mpost.visitor;

import static com.nortedor.mpost.visitor.KeysLocksMaterialsTest.menu;
import static com.nortedor.mpost.visitor.KeysLocksMaterialsTest.next;
import static com.nortedor.mpost.visitor.KeysLocksMaterialsTest.openDashboardButton;
import static com.nortedor.mpost.visitor.KeysLocksMaterialsTest.table;
import static com.nortedor.mpost.visitor.KeysLocksMaterialsTest.texts;
import static com.nortedor.mpost.visitor.KeysLocksMaterialsTest.uploaded;
import static com.nortedor.mpost.visitor.KeysLocksMaterialsTest.withText;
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

    static final long WAIT = StartHarness.WAIT;

    @Before
    public void signOn() throws Exception {
        app.sync.FormSyncHelper.retryCount = 0;
        StartHarness.freshProcess();
        StartHarness.startServer();
    }

    @After
    public void endProcess() {
        StartHarness.endProcess();
    }

    static frm_visitor_main visitors() {
        return (frm_visitor_main) openDashboardButton(menu(), R.string.mpost_menu_buttons_visitors);
    }

    /** Taps the visitor's row (it opens) and then the row's button with this id. */
    static void clickInVisitorRow(frm_visitor_main visitors, String name, int id) {
        ListView list = visitors.resultList;
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (withText(row, name) == null) {
                    continue;
                }
                View button = row.findViewById(id);
                if (button != null) {
                    button.performClick();
                    return;
                }
                list.performItemClick(row, i, i);
                break;
            }
        }
        throw new AssertionError("no " + name + " row with its button in " + StartHarness.describe(visitors));
    }

    @Test
    public void theVisitorsButtonListsPlannedAndPresentVisitors() {
        frm_visitor_main visitors = visitors();
        String planned = texts(visitors);
        assertTrue(planned, planned.contains("Ann Arrival"));
        visitors.findViewById(R.id.layout_btnpresent).performClick();
        String present = texts(visitors);
        assertTrue(present, present.contains("Cyd Caller"));
        assertFalse(present, present.contains("Ann Arrival"));
        assertEquals(1, StartHarness.received(161).size());
        assertEquals(1, StartHarness.received(191).size());
    }

    @Test
    public void aPlannedVisitorIsCheckedInAndTheVisitReachesTheServer() {
        frm_visitor_main visitors = visitors();
        clickInVisitorRow(visitors, "Ann Arrival", R.id.btn_checkin);
        Activity checkin = next();
        assertTrue(String.valueOf(checkin), checkin instanceof frm_visitor_checkin);
        assertTrue(StartHarness.runUntil(() -> !StartHarness.received(242).isEmpty(), WAIT));
        View button = checkin.findViewById(R.id.id_7f080276);
        assertEquals(texts(checkin), View.VISIBLE, button.getVisibility());
        checkin.findViewById(R.id.id_7f080484).performClick();
        assertTrue(checkin.isFinishing());
        uploaded();
        List<JsonObject> sent = StartHarness.received(196);
        assertEquals(1, sent.size());
        JsonObject visit = sent.get(0).getAsJsonArray("Arguments").get(0).getAsJsonObject();
        assertEquals("person-ann", visit.get("VisitorID").getAsString());
        assertEquals("planned-ann", visit.get("PlannedVisitID").getAsString());
        // the server's visit for Ann is the one the app keeps as present
        String serverId = null;
        for (com.google.gson.JsonElement e : StartHarness.server.getState().snapshot().getAsJsonObject("tables").getAsJsonArray("VisitMGE")) {
            if ("person-ann".equals(e.getAsJsonObject().get("VisitorID").getAsString())) {
                serverId = e.getAsJsonObject().get("Id").getAsString();
            }
        }
        assertNotNull(serverId);
        assertEquals(1, app.db.DatabaseManager.queryIntWith(org.robolectric.RuntimeEnvironment.getApplication(),
                "SELECT Count(*) FROM Visit WHERE Id=?", new String[] {serverId}));
    }

    @Test
    public void aPresentVisitorIsCheckedOutAndTheEndReachesTheServer() {
        frm_visitor_main visitors = visitors();
        visitors.findViewById(R.id.layout_btnpresent).performClick();
        clickInVisitorRow(visitors, "Cyd Caller", R.id.image_status);
        Activity checkout = next();
        assertTrue(String.valueOf(checkout), checkout instanceof frm_visitor_checkout);
        checkout.findViewById(R.id.vo_close).performClick();
        assertTrue(checkout.isFinishing());
        uploaded();
        List<JsonObject> sent = StartHarness.received(197);
        assertEquals(1, sent.size());
        assertEquals("visit-cyd", sent.get(0).getAsJsonArray("Arguments").get(0).getAsJsonObject().get("Id").getAsString());
        assertFalse(table("VisitMGE", "visit-cyd").get("EndDate").isJsonNull());
    }

    @Test
    public void aVisitorPassScannedOnTheVisitorListOpensThePreCheckIn() {
        frm_visitor_main visitors = visitors();
        android.os.Bundle scan = new android.os.Bundle();
        scan.putString("NFCManager.ExtraTagId", "04DA7E01");
        app.util.StringUtils.sendBroadcast(visitors, "Broadcast.TAG_DISCOVERED", scan);
        Activity pre = next();
        assertTrue(String.valueOf(pre), pre instanceof frm_visitor_precheckin);
        assertTrue(texts(pre), texts(pre).contains("Dan Driver"));
        pre.findViewById(R.id.btn_table).performClick();
        Activity checkin = next();
        assertTrue(String.valueOf(checkin), checkin instanceof frm_visitor_checkin);
        assertEquals("person-dan", checkin.getIntent().getStringExtra("VisitorID"));
    }

    @Test
    public void aNewPersonAddedAsTheTakerOfABunchReachesTheServer() {
        com.nortedor.mpost.ui2.frm_bunch_main bunches = (com.nortedor.mpost.ui2.frm_bunch_main) openDashboardButton(menu(), R.string.mpost_menu_buttons_bunchs);
        KeysLocksMaterialsTest.clickRow(bunches.bunchList, "Gate keys");
        bunches.findViewById(R.id.group_mode_panel).performClick();
        Activity checkout = next();
        checkout.findViewById(R.id.btn_sign).performClick();
        android.content.Intent pick = StartHarness.nextStarted(WAIT);
        Activity picker = StartHarness.launch(pick);
        picker.findViewById(R.id.btn_scan_barcode).performClick();
        android.content.Intent add = StartHarness.nextStarted(WAIT);
        Activity form = StartHarness.launch(add);
        assertTrue(String.valueOf(form), form instanceof com.nortedor.mpost.ui2.frm_person_add);
        ((android.widget.EditText) form.findViewById(R.id.adp_fname_opt_txt)).setText("Fay");
        ((android.widget.EditText) form.findViewById(R.id.adp_lname_opt_txt)).setText("Ferry");
        ((android.widget.EditText) form.findViewById(R.id.adp_company_opt_txt)).setText("Ferry Lines");
        form.findViewById(R.id.adp_no).performClick();
        assertEquals(View.VISIBLE, form.findViewById(R.id.btn_add).getVisibility());
        form.findViewById(R.id.btn_search).performClick();
        assertTrue(form.isFinishing());
        // the person comes back through the picker to the check-out
        org.robolectric.Shadows.shadowOf(picker).receiveResult(add, Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(form).getResultIntent());
        assertTrue(picker.isFinishing());
        org.robolectric.Shadows.shadowOf(checkout).receiveResult(pick, Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(picker).getResultIntent());
        checkout.findViewById(R.id.btn_done).performClick();
        uploaded();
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
}
