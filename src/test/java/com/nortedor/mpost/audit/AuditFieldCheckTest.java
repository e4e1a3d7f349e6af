package com.nortedor.mpost.audit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.google.gson.JsonArray;
import com.nortedor.mpost.R;
import com.nortedor.mpost.start.StartHarness;
import com.nortedor.mpost.ui2.frm_audit_main;
import com.nortedor.mpost.ui2.frm_audit_noncompliance_close;
import com.nortedor.mpost.ui2.frm_audit_noncompliance_detail;
import com.nortedor.mpost.ui2.frm_audit_select;

/** Audits and their non-compliances (I1-I4), non-compliance reports (I5) and field checks (I6, I7). */
@RunWith(RobolectricTestRunner.class)
public class AuditFieldCheckTest {

    static final long WAIT = StartHarness.WAIT;

    @Before
    public void freshInstall() throws Exception {
        StartHarness.freshProcess();
        StartHarness.startServer();
    }

    @After
    public void endProcess() {
        StartHarness.endProcess();
    }

    static Activity signOn() {
        return StartHarness.signOnAs(StartHarness.SEED_LOGIN, StartHarness.SEED_PASSWORD);
    }

    /** The position of the first list row whose texts hold this one. */
    static int rowWith(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (ParkingBadgeTest.texts(list.getAdapter().getView(i, null, list)).stream().anyMatch(t -> t.contains(text))) return i;
        }
        return -1;
    }

    @Test
    public void anAuditsNonComplianceIsClosedWithAComment() {
        Activity menu = signOn();
        Activity select = ParkingBadgeTest.openFromDrawer(menu, R.string.mpost_menu_leftdrawer_audit);
        assertTrue(String.valueOf(select), select instanceof frm_audit_select);
        // the audits come from the server (249, 250) with their issues (254)
        ListView audits = ((frm_audit_select) select).auditList;
        assertTrue(StartHarness.runUntil(() -> rowWith(audits, "Hangar 4") >= 0, WAIT));
        shadowOf(audits).performItemClick(rowWith(audits, "Hangar 4"));
        Activity main = ParkingBadgeTest.next();
        assertTrue(String.valueOf(main), main instanceof frm_audit_main);
        String shown = String.join("\n", StartHarness.visibleTexts(main));
        assertTrue(shown, shown.contains("40%"));
        ListView issues = main.findViewById(R.id.List);
        assertEquals(1, issues.getAdapter().getCount());
        shadowOf(issues).performItemClick(0);
        Activity detail = ParkingBadgeTest.next();
        assertTrue(String.valueOf(detail), detail instanceof frm_audit_noncompliance_detail);
        assertTrue(String.join("\n", StartHarness.visibleTexts(detail)).contains("Extinguisher out of date"));
        detail.findViewById(R.id.close_button).performClick();
        Activity close = ParkingBadgeTest.next();
        assertTrue(String.valueOf(close), close instanceof frm_audit_noncompliance_close);
        android.view.View comment = close.findViewById(R.id.comment_container);
        comment.performClick();
        EditText input = comment.findViewById(R.id.comment_input);
        input.setText("Replaced by the vendor");
        input.clearFocus();
        close.findViewById(R.id.submit_button).performClick();
        assertTrue(close.isFinishing());
        assertTrue(StartHarness.runUntil(() -> !StartHarness.received(258).isEmpty(), WAIT));
        JsonArray sent = StartHarness.received(258).get(0).getAsJsonArray("Arguments");
        assertEquals("nc-extinguisher", sent.get(0).getAsString());
        assertEquals("Replaced by the vendor", sent.get(1).getAsString());
    }
}
