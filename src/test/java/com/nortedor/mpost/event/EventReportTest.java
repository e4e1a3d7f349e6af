package com.nortedor.mpost.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.db.DatabaseManager;

import com.nortedor.mpost.R;
import com.nortedor.mpost.start.StartHarness;
import com.nortedor.mpost.ui2.frm_event_select;
import com.nortedor.mpost.ui2.frm_menu;

/** Event reports as the guard makes them: events downloaded at the first sync, chosen, filled and sent. */
@RunWith(RobolectricTestRunner.class)
public class EventReportTest {

    @Before
    public void freshInstall() throws Exception {
        StartHarness.freshProcess();
        StartHarness.startServer();
    }

    @After
    public void endProcess() {
        StartHarness.endProcess();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Clicks the menu's drawer entry with this text. */
    static void openDrawerEntry(frm_menu menu, int text) {
        ListView drawer = menu.drawerList;
        String wanted = app().getString(text);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            View entry = drawer.getAdapter().getView(i, null, drawer);
            if (texts(entry).contains(wanted)) {
                entry.performClick();
                return;
            }
        }
        throw new AssertionError("no drawer entry " + wanted + " in " + StartHarness.describe(menu));
    }

    /** The texts of a view and its children. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    @Test
    public void eventsOfTheServerDownloadAtTheFirstSyncAndTheReportsEntryListsThem() {
        frm_menu menu = (frm_menu) StartHarness.signOnAs(StartHarness.SEED_LOGIN, StartHarness.SEED_PASSWORD);
        assertFalse(StartHarness.received(143).isEmpty());
        assertEquals(2, DatabaseManager.queryIntWith(app(), "SELECT Count(*) FROM Event", null));
        assertEquals(3, DatabaseManager.queryIntWith(app(), "SELECT Count(*) FROM EventFieldItem WHERE FK_EventField='field-fire-cause'", null));

        openDrawerEntry(menu, R.string.mpost_menu_leftdrawer_reports);
        Activity select = StartHarness.followNext(StartHarness.WAIT);
        assertTrue(String.valueOf(select), select instanceof frm_event_select);
        StartHarness.runUntil(() -> StartHarness.visibleTexts(select).contains("Open door"), StartHarness.WAIT);
        List<String> texts = StartHarness.visibleTexts(select);
        assertTrue(texts.toString(), texts.contains("Fire alarm") && texts.contains("Open door"));
    }
}
