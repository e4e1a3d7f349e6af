package com.nortedor.mpost.mission;

import static com.nortedor.mpost.mission.WorkTimeTest.app;
import static com.nortedor.mpost.mission.WorkTimeTest.args;
import static com.nortedor.mpost.mission.WorkTimeTest.clickEntry;
import static com.nortedor.mpost.mission.WorkTimeTest.nextStartedOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.nortedor.mpost.R;
import com.nortedor.mpost.start.StartHarness;
import com.nortedor.mpost.ui2.campaign.frm_campaign;
import com.nortedor.mpost.ui2.campaign.frm_campaign_details;
import com.nortedor.mpost.ui2.campaign.frm_element_details;
import com.nortedor.mpost.ui2.campaign.frm_element_edit;

import app.campaign2.ElementEditViewModel;
import com.nortedor.mpost.ui2.logbook.frm_logbook;
import com.nortedor.mpost.ui2.logbook.frm_logbook_details;
import com.nortedor.mpost.ui2.schedule.frm_schedule;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** Campaigns and inspections, the logbook and the schedule of the seed guard against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CampaignTest {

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

    @Test
    public void theCampaignsSyncedAtTheStartAreListedAndOpen() {
        Activity menu = StartHarness.signOnAs(StartHarness.SEED_LOGIN, StartHarness.SEED_PASSWORD);
        // the first sync fetched the campaign, its categories and its occurrence from the stand-in
        assertEquals("campaign-fire", StartHarness.received(293).get(0).getAsJsonArray("Arguments").get(0).getAsJsonArray().get(0).getAsString());
        clickEntry(menu, app().getString(R.string.mpost_menu_leftdrawer_campaign));
        Activity campaigns = StartHarness.launch(nextStartedOf(frm_campaign.class));
        assertTrue(StartHarness.runUntil(() -> StartHarness.visibleTexts(campaigns).contains("Fire safety check"), WAIT));
        clickEntry(campaigns, "Fire safety check");
        Activity details = StartHarness.launch(nextStartedOf(frm_campaign_details.class));
        assertTrue(StartHarness.runUntil(() -> StartHarness.visibleTexts(details).contains("Fire extinguisher, Exit light"), WAIT));
    }

    @Test
    public void theCampaignElementsAreListedAndOneIsCreated() {
        Activity menu = StartHarness.signOnAs(StartHarness.SEED_LOGIN, StartHarness.SEED_PASSWORD);
        clickEntry(menu, app().getString(R.string.mpost_menu_leftdrawer_campaign));
        Activity campaigns = StartHarness.launch(nextStartedOf(frm_campaign.class));
        campaigns.findViewById(R.id.tab_elements).performClick();
        clickEntry(campaigns, "Extinguisher at the gate");
        assertEquals("celem-ext-gate", nextStartedOf(frm_element_details.class).getStringExtra("key_element_id"));

        campaigns.findViewById(R.id.edit_button).performClick();
        frm_element_edit edit = (frm_element_edit) StartHarness.launch(nextStartedOf(frm_element_edit.class));
        // the guard's entries: name, category and comment of the new element
        ElementEditViewModel.ElementEditData entered = edit.editViewModel.modeLive.getValue();
        entered.name = "Extinguisher at the pier";
        entered.categoryId = "ccat-extinguisher";
        entered.comment = "Next to the ladder";
        edit.findViewById(R.id.SaveButton).performClick();
        JsonObject sent = args(300).get(0).getAsJsonObject();
        assertEquals("Extinguisher at the pier", sent.get("Name").getAsString());
        assertEquals("ccat-extinguisher", sent.get("CampaignCategoryGuid").getAsString());
        // the stand-in holds the new element under an id of its own
        assertTrue(StartHarness.runUntil(() -> WorkTimeTest.row("CampaignElementMGE", "Name", "Extinguisher at the pier").has("Guid"), WAIT));
    }

    /** The main menu's logbook button: the device's guardroom's entries, newest first. */
    static Activity openLogbook() {
        Activity menu = StartHarness.signOnAs(StartHarness.SEED_LOGIN, StartHarness.SEED_PASSWORD);
        clickEntry(menu, app().getString(R.string.mpost_menu_buttons_logbook));
        Activity log = StartHarness.launch(nextStartedOf(frm_logbook.class));
        assertTrue(StartHarness.runUntil(() -> StartHarness.visibleTexts(log).contains("Barrier stuck half open"), WAIT));
        return log;
    }

    @Test
    public void theLogbookShowsTheGuardroomsEntriesFromTheServer() {
        Activity log = openLogbook();
        assertTrue(StartHarness.visibleTexts(log).contains("Main gate"));
        // another guardroom's entry is not asked for
        assertTrue(!StartHarness.visibleTexts(log).contains("Dock lights checked"));
        JsonArray search = args(207);
        assertTrue(search.get(0).getAsString().endsWith("Logbook/EventLogSearch"));
        assertTrue(search.get(3).getAsString().contains("gr-gate"));
    }

    @Test
    public void aLogbookEntryOpensItsDetails() {
        Activity log = openLogbook();
        clickEntry(log, "Barrier stuck half open");
        Intent details = nextStartedOf(frm_logbook_details.class);
        assertEquals("log-2", details.getStringExtra("LogIdKey"));
        StartHarness.launch(details);
        assertTrue(StartHarness.runUntil(() -> {
            for (JsonObject call : StartHarness.received(207)) {
                JsonArray a = call.getAsJsonArray("Arguments");
                if (a.get(0).getAsString().endsWith("Logbook/GetEventLogData") && a.get(3).getAsString().contains("log-2")) return true;
            }
            return false;
        }, WAIT));
    }

    @Test
    public void theScheduleShowsThisWeeksShiftsFromTheServer() {
        // a shift of the stand-in's schedule falls in the current week
        JsonObject state = StartHarness.server.getState().snapshot();
        JsonObject shift = state.getAsJsonObject("tables").getAsJsonArray("ScheduleMGE").get(0).getAsJsonObject();
        long now = System.currentTimeMillis();
        shift.addProperty("ScheduledStartDate", now);
        shift.addProperty("ScheduledEndDate", now + 3600000L);
        StartHarness.server.getState().restore(state);
        Activity menu = StartHarness.signOnAs(StartHarness.SEED_LOGIN, StartHarness.SEED_PASSWORD);
        clickEntry(menu, app().getString(R.string.mpost_menu_leftdrawer_schedule));
        Activity schedule = StartHarness.launch(nextStartedOf(frm_schedule.class));
        assertTrue(StartHarness.describe(schedule), StartHarness.runUntil(() -> String.join("\n", StartHarness.visibleTexts(schedule)).contains("Gate guard"), WAIT));
        assertTrue(!StartHarness.received(277).isEmpty());
    }
}
