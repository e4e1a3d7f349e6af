package com.nortedor.mpost.mission;

import static com.nortedor.mpost.mission.WorkTimeTest.app;
import static com.nortedor.mpost.mission.WorkTimeTest.args;
import static com.nortedor.mpost.mission.WorkTimeTest.clickEntry;
import static com.nortedor.mpost.mission.WorkTimeTest.nextStartedOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import org.robolectric.shadows.ShadowAlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.nortedor.mpost.R;
import com.nortedor.mpost.start.StartHarness;
import com.nortedor.mpost.ui2.campaign.frm_campaign;
import com.nortedor.mpost.ui2.campaign.frm_campaign_details;
import com.nortedor.mpost.ui2.campaign.frm_campaign_map;
import com.nortedor.mpost.ui2.campaign.frm_element_details;
import com.nortedor.mpost.ui2.campaign.frm_element_edit;
import com.nortedor.mpost.ui2.campaign.frm_inspection;
import com.nortedor.mpost.ui2.frm_event_main;

import app.campaign2.ElementEditViewModel;
import app.items.ImagePreview;
import com.nortedor.mpost.ui2.logbook.frm_logbook;
import com.nortedor.mpost.ui2.logbook.frm_logbook_details;
import com.nortedor.mpost.ui2.schedule.frm_schedule;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.Arrays;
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
        Activity campaigns = StartHarness.followTo(frm_campaign.class);
        assertTrue(StartHarness.runUntil(() -> StartHarness.visibleTexts(campaigns).contains("Fire safety check"), WAIT));
        clickEntry(campaigns, "Fire safety check");
        Activity details = StartHarness.followTo(frm_campaign_details.class);
        assertTrue(StartHarness.runUntil(() -> StartHarness.visibleTexts(details).contains("Fire extinguisher, Exit light"), WAIT));
        // the occurrence's elements: those with an inspection in it, synced at the start (294)
        JsonArray inspections = new JsonArray();
        for (JsonObject call : StartHarness.received(294)) inspections.addAll(call.getAsJsonArray("Arguments").get(0).getAsJsonArray());
        assertTrue(inspections.contains(new JsonPrimitive("cinsp-exit-dock-1")));
        StartHarness.click(details, app().getString(R.string.mpost_campaign_element_details));
        assertTrue(StartHarness.describe(details), StartHarness.runUntil(() -> StartHarness.visibleTexts(details).containsAll(Arrays.asList("Extinguisher at the gate", "Exit light at the dock")), WAIT));
    }

    /** An element's details from the elements tab's row, once they show its text and its map's picture. */
    static Activity openElement(Activity campaigns, String name, String text) {
        clickEntry(campaigns, name);
        frm_element_details details = (frm_element_details) StartHarness.followTo(frm_element_details.class);
        assertTrue(StartHarness.runUntil(() -> StartHarness.visibleTexts(details).contains(text) && details.detailsImageHolder.imageView.getDrawable() != null, WAIT));
        return details;
    }

    /** The element edit's save, the view worded Save: enabled only once every field is filled. */
    static android.view.View saveOf(Activity edit) {
        android.view.View save = StartHarness.find(edit.getWindow().getDecorView(), "Save");
        assertTrue(StartHarness.describe(edit), save != null);
        return save;
    }

    /** The element's fields that the form lacks, filled as its map picker would (map and place). */
    static void placeOnMap(frm_element_edit edit) {
        ElementEditViewModel.ElementEditData data = edit.editViewModel.modeLive.getValue();
        data.mapData = "hnode-harbour";
        data.widthPercent = 30f;
        data.heightPercent = 60f;
        edit.editViewModel.modeLive.setValue(data);
    }

    @Test
    public void aCampaignElementIsViewedChangedAndAnotherCreatedAndBothKeepTheirsAfterASync() {
        Activity menu = StartHarness.signOnAs(StartHarness.SEED_LOGIN, StartHarness.SEED_PASSWORD);
        assertEquals(1, WorkTimeTest.count("SELECT Count(*) FROM CampaignElementInspection WHERE FK_CampaignElement=?", "celem-ext-gate"));
        clickEntry(menu, app().getString(R.string.mpost_menu_leftdrawer_campaign));
        Activity campaigns = StartHarness.followTo(frm_campaign.class);
        StartHarness.click(campaigns, app().getString(R.string.mpost_campaign_element_details));
        Activity details = openElement(campaigns, "Extinguisher at the gate", "Left of the barrier");
        StartHarness.click(details, R.string.mpost_campaign_element_edit_edit);
        frm_element_edit change = (frm_element_edit) StartHarness.followTo(frm_element_edit.class);
        assertTrue(StartHarness.runUntil(() -> change.editViewModel.modeLive.getValue() != null, WAIT));
        assertEquals("Extinguisher at the gate", change.editViewModel.modeLive.getValue().name);
        // the element has no map yet and its tag's technology is unknown: no saving
        assertTrue(!saveOf(change).isEnabled());
        ElementEditViewModel.ElementEditData data = change.editViewModel.modeLive.getValue();
        data.comment = "Right of the barrier";
        data.photoUrl = "NFC";
        placeOnMap(change);
        assertTrue(saveOf(change).isEnabled());
        StartHarness.click(change, "Save");
        JsonObject changed = args(300).get(0).getAsJsonObject();
        assertEquals("celem-ext-gate", changed.get("Guid").getAsString());
        // the code of its tag, not the tag's record id
        assertEquals("04C00101", changed.getAsJsonObject("AssignedTag").get("TagID").getAsString());
        assertTrue(StartHarness.runUntil(() -> "Right of the barrier".equals(WorkTimeTest.row("CampaignElementMGE", "Guid", "celem-ext-gate").get("Comment").getAsString()), WAIT));
        assertEquals("Main gate", WorkTimeTest.row("CampaignElementMGE", "Guid", "celem-ext-gate").get("LocationComment").getAsString());

        StartHarness.click(campaigns, app().getString(R.string.mpost_campaign_element_edit_create));
        frm_element_edit edit = (frm_element_edit) StartHarness.followTo(frm_element_edit.class);
        // the guard's entries: name, category, comments and place of the new element
        ElementEditViewModel.ElementEditData entered = edit.editViewModel.modeLive.getValue();
        entered.name = "Extinguisher at the pier";
        entered.categoryId = "ccat-extinguisher";
        entered.comment = "Next to the ladder";
        entered.locationComment = "Pier 2";
        placeOnMap(edit);
        // no tag yet: no saving
        assertTrue(!saveOf(edit).isEnabled());
        // the tag row's button reads a code; the guard keeps it
        assertTrue(StartHarness.runUntil(() -> StartHarness.find(edit.getWindow().getDecorView(), "Scan a code") != null, WAIT));
        StartHarness.click(edit, "Scan a code");
        Intent scan = nextStartedOf(com.nortedor.mpost.ui2.barcode.frm_barcode.class);
        org.robolectric.Shadows.shadowOf(edit).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("GenuineTFCodeID", "04C00999"));
        StartHarness.click(edit, "Use this code");
        assertTrue(saveOf(edit).isEnabled());
        StartHarness.click(edit, "Save");
        assertTrue(StartHarness.runUntil(() -> StartHarness.received(300).size() == 2, WAIT));
        JsonObject sent = args(300).get(0).getAsJsonObject();
        assertEquals("Extinguisher at the pier", sent.get("Name").getAsString());
        assertEquals("ccat-extinguisher", sent.get("CampaignCategoryGuid").getAsString());
        assertEquals("04C00999", sent.getAsJsonObject("AssignedTag").get("TagID").getAsString());
        // the stand-in holds the new element under an id of its own
        assertTrue(StartHarness.runUntil(() -> WorkTimeTest.row("CampaignElementMGE", "Name", "Extinguisher at the pier").has("Guid"), WAIT));
        String created = WorkTimeTest.row("CampaignElementMGE", "Name", "Extinguisher at the pier").get("Guid").getAsString();

        // after a synchronization the changed element keeps its inspection and the new one has its tag
        clickEntry(menu, app().getString(R.string.mpost_menu_leftdrawer_synchronization));
        Activity sync = StartHarness.followTo(com.nortedor.mpost.ui2.frm_synchronize.class);
        assertTrue(StartHarness.runUntil(sync::isFinishing, WAIT));
        assertEquals(1, WorkTimeTest.count("SELECT Count(*) FROM CampaignElementInspection WHERE FK_CampaignElement=?", "celem-ext-gate"));
        assertEquals(1, WorkTimeTest.count("SELECT Count(*) FROM Strip WHERE ObjectID=? AND Reference=?", created, "04C00999"));
    }

    @Test
    public void anElementsInspectionFillsItsEventReportAndReachesTheServer() {
        Activity menu = StartHarness.signOnAndSettle();
        clickEntry(menu, app().getString(R.string.mpost_menu_leftdrawer_campaign));
        Activity campaigns = StartHarness.followTo(frm_campaign.class);
        StartHarness.click(campaigns, app().getString(R.string.mpost_campaign_element_details));
        // the elements tab's search: every word typed must be in the element's name
        EditText search = campaigns.findViewById(R.id.search_field);
        assertTrue(search.isShown() && StartHarness.runUntil(() -> StartHarness.visibleTexts(campaigns).contains("Extinguisher at the gate"), WAIT));
        search.setText(" light  DOCK");
        assertTrue(StartHarness.runUntil(() -> !StartHarness.visibleTexts(campaigns).contains("Extinguisher at the gate"), WAIT));
        Activity details = openElement(campaigns, "Exit light at the dock", "Above the door");
        StartHarness.click(details, R.string.mpost_campaign_inspection_manual_title);
        Intent askedInspection = nextStartedOf(frm_inspection.class);
        Activity inspection = StartHarness.launch(askedInspection);
        // a manual inspection: the guard says why the element's tag was not scanned
        ((EditText) inspection.findViewById(R.id.edit_code)).setText("Tag worn off");
        StartHarness.press(inspection.findViewById(R.id.btn_submit));
        // the category's event report opens for the element (no campaign occurrence was chosen)
        Intent asked = nextStartedOf(frm_event_main.class);
        assertEquals("celem-exit-dock", asked.getStringExtra("CampaignElementID"));
        Activity report = StartHarness.launch(asked);
        StartHarness.press(report.findViewById(R.id.DoneButton));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartHarness.runUntil(report::isFinishing, WAIT);
        WorkTimeTest.returnResult(report, inspection, asked);
        // no yes/no question answered against it: the inspection is done, closing and sending the report with its outcome
        assertTrue(inspection.isFinishing());
        assertTrue(String.valueOf(StartHarness.received(105)), StartHarness.runUntil(() -> {
            for (JsonObject call : StartHarness.received(105)) {
                JsonArray sent = call.getAsJsonArray("Arguments");
                JsonElement tag = sent.get(0).getAsJsonObject().get("CampaignElementInspection");
                if (sent.get(1).getAsBoolean() && tag != null && tag.isJsonObject() && "celem-exit-dock".equals(optString(tag.getAsJsonObject(), "ElementGuid"))
                        && "Tag worn off".equals(optString(tag.getAsJsonObject(), "ManualInspectionJustification"))) return true;
            }
            return false;
        }, WAIT));
        // the stand-in holds the element's new inspection, completed
        boolean completed = false;
        for (JsonElement e : StartHarness.server.getState().snapshot().getAsJsonObject("tables").getAsJsonArray("CampaignElementInspectionMGE")) {
            completed |= e.getAsJsonObject().get("CampaignElementGuid").getAsString().equals("celem-exit-dock") && e.getAsJsonObject().has("InspectionCompletedDate");
        }
        assertTrue(completed);
    }

    @Test
    public void anElementsTagScannedOnTheCampaignInspectsItInTheOccurrenceAndAnsweredNoOpensAnAnomaly() {
        Activity menu = StartHarness.signOnAndSettle();
        clickEntry(menu, app().getString(R.string.mpost_menu_leftdrawer_campaign));
        Activity campaigns = StartHarness.followTo(frm_campaign.class);
        clickEntry(campaigns, "Fire safety check");
        StartHarness.followTo(frm_campaign_details.class);
        // the exit light's tag, scanned: its open inspection of this occurrence gets the category's report
        StartHarness.scanTag("04C00102");
        Activity inspection = StartHarness.followTo(frm_inspection.class);
        Intent asked = nextStartedOf(frm_event_main.class);
        assertEquals("cinsp-exit-dock-1", asked.getStringExtra("CampaignElementInspectionID"));
        frm_event_main report = (frm_event_main) StartHarness.launch(asked);
        // the yes/no question answered "no"
        android.widget.ListView fields = report.listView;
        assertTrue(StartHarness.runUntil(() -> StartHarness.find(fields, "Real fire") != null, WAIT));
        // the field opens on a tap on its row, showing its yes and no
        StartHarness.click(report, "Real fire");
        StartHarness.press(((android.view.View) StartHarness.find(fields, "Real fire").getParent()).findViewById(R.id.id_7f0801f3));
        StartHarness.press(report.findViewById(R.id.DoneButton));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartHarness.runUntil(report::isFinishing, WAIT);
        WorkTimeTest.returnResult(report, inspection, asked);
        // a "no" asks for the anomaly before the inspection completes
        assertTrue(!inspection.isFinishing() && inspection.findViewById(R.id.incomplete_panel).getVisibility() == android.view.View.VISIBLE);
        ((EditText) inspection.findViewById(R.id.edit_manual_code)).setText("Bulb broken");
        StartHarness.press(inspection.findViewById(R.id.btn_submit_check));
        assertTrue(inspection.isFinishing());
        // the stand-in's inspection of the occurrence is completed by the closed report, with the anomaly opened
        assertTrue(StartHarness.runUntil(() -> WorkTimeTest.row("CampaignElementInspectionMGE", "Guid", "cinsp-exit-dock-1").has("InspectionCompletedDate"), WAIT));
        assertTrue(StartHarness.received(105).get(0).getAsJsonArray("Arguments").get(1).getAsBoolean());
        JsonArray anomalies = WorkTimeTest.row("CampaignElementInspectionMGE", "Guid", "cinsp-exit-dock-1").getAsJsonArray("Anomalies");
        assertEquals("Bulb broken", anomalies.get(0).getAsJsonObject().get("Comment").getAsString());

        // the server says the inspection changed: the device fetches it back with its report, and the
        // element's next inspection lists the open anomaly with the question answered "no"
        StartHarness.server.getState().push("user-guard", null, 299, new JsonPrimitive("cinsp-exit-dock-1"));
        assertTrue(StartHarness.runUntil(() -> StartHarness.received(294).size() > 1, WAIT));
        // and stores it before the element is opened again: the inspection holds its report (the one the
        // device wrote itself has none)
        assertTrue(StartHarness.runUntil(() -> app.db.DatabaseManager.queryInt(campaigns, "SELECT Count(*) FROM CampaignElementInspection WHERE Id=? AND EventOccurrenceData IS NOT NULL", "cinsp-exit-dock-1") > 0, WAIT));
        StartHarness.click(campaigns, app().getString(R.string.mpost_campaign_element_details));
        Activity element = openElement(campaigns, "Exit light at the dock", "Above the door");
        StartHarness.click(element, R.string.mpost_campaign_inspection_manual_title);
        Activity next = StartHarness.followTo(frm_inspection.class);
        ((EditText) next.findViewById(R.id.edit_code)).setText("Tag worn off");
        StartHarness.press(next.findViewById(R.id.btn_submit));
        assertTrue(StartHarness.describe(next), StartHarness.runUntil(() -> StartHarness.visibleTexts(next).containsAll(Arrays.asList("Real fire", "Bulb broken")), WAIT));
    }

    @Test
    public void anElementsPlaceShowsOnItsSiteMap() throws Exception {
        // the seed's site map: a node of the campaign hierarchy on which both elements stand; the first
        // sync downloads its picture from the stand-in
        Activity menu = StartHarness.signOnAndSettle();
        assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/server/files/maps/harbour-site.png")),
                java.nio.file.Files.readAllBytes(new java.io.File(app().getFilesDir(), "mPost/SiteData/harbour-site.png").toPath())));
        clickEntry(menu, app().getString(R.string.mpost_menu_leftdrawer_campaign));
        Activity campaigns = StartHarness.followTo(frm_campaign.class);
        StartHarness.click(campaigns, app().getString(R.string.mpost_campaign_element_details));
        Activity element = openElement(campaigns, "Extinguisher at the gate", "Left of the barrier");
        StartHarness.press(element.findViewById(R.id.ExtraPhotoContainer));
        frm_campaign_map map = (frm_campaign_map) StartHarness.followTo(frm_campaign_map.class);
        assertTrue(StartHarness.runUntil(() -> map.viewModel.bitmapData.getValue() != null, WAIT));
        // the element's marker at its place: 25 % across, 40 % down the 400 x 200 map
        ImagePreview shown = map.viewModel.bitmapData.getValue();
        assertEquals(1, shown.markers.size());
        assertEquals(100f, shown.markers.get(0).getX(), 0.01f);
        assertEquals(80f, shown.markers.get(0).getY(), 0.01f);

        // the campaign's map: both elements of its occurrence stand on the site's map
        // the tab's word is the screen's title in the status bar too
        StartHarness.press(campaigns.findViewById(R.id.tab_campaigns));
        clickEntry(campaigns, "Fire safety check");
        Activity details = StartHarness.followTo(frm_campaign_details.class);
        StartHarness.runUntil(() -> StartHarness.find(details.getWindow().getDecorView(), app().getString(R.string.mpost_campaign_element_edit_zone)) != null, WAIT);
        StartHarness.click(details, app().getString(R.string.mpost_campaign_element_edit_zone));
        assertTrue(StartHarness.describe(details), StartHarness.runUntil(() -> StartHarness.visibleTexts(details).contains("Harbour site"), WAIT));
        clickEntry(details, "Harbour site");
        // the map's preview row, once it has its picture: a tap opens the map
        android.widget.ListView rows = ((frm_campaign_details) details).resultsList;
        assertTrue(StartHarness.runUntil(() -> previewRow(rows) >= 0, WAIT));
        StartHarness.tap(rows, previewRow(rows));
        frm_campaign_map occurrenceMap = (frm_campaign_map) StartHarness.followTo(frm_campaign_map.class);
        assertTrue(StartHarness.runUntil(() -> occurrenceMap.viewModel.bitmapData.getValue() != null, WAIT));
        assertEquals(2, occurrenceMap.viewModel.bitmapData.getValue().markers.size());
    }

    /** The position of the list's map preview that shows a picture, -1 while there is none. */
    static int previewRow(android.widget.ListView rows) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Object item = rows.getAdapter().getItem(i);
            if (item instanceof ImagePreview && ((ImagePreview) item).image != null && ((ImagePreview) item).onTap != null) return i;
        }
        return -1;
    }

    static String optString(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : null;
    }

    /** The main menu's logbook button: the device's guardroom's entries, newest first. */
    static Activity openLogbook() {
        Activity menu = StartHarness.signOnAs(StartHarness.SEED_LOGIN, StartHarness.SEED_PASSWORD);
        clickEntry(menu, app().getString(R.string.mpost_menu_buttons_logbook));
        Activity log = StartHarness.followTo(frm_logbook.class);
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
    public void theLogbookReloadsOnAConnectionChangeAfterTheUserCameBack() {
        Activity log = openLogbook();
        // the user leaves for another app and comes back
        android.app.Instrumentation screen = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        screen.callActivityOnPause(log);
        screen.callActivityOnStop(log);
        screen.callActivityOnRestart(log);
        screen.callActivityOnStart(log);
        screen.callActivityOnResume(log);
        long searches = logbookSearches();
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent("IMobileGuardManager.CONNECTION_CHANGED"));
        // the list is asked for again
        assertTrue(StartHarness.runUntil(() -> logbookSearches() > searches, WAIT));
    }

    static long logbookSearches() {
        return StartHarness.received(207).stream().filter(c -> c.getAsJsonArray("Arguments").get(0).getAsString().endsWith("Logbook/EventLogSearch")).count();
    }

    @Test
    public void aLogbookEntryShowsItsDetailsAndPlaysItsVideo() throws Exception {
        StartHarness.startS3Server();
        // the server's storage token has another key than the seed's
        JsonObject state = StartHarness.server.getState().snapshot();
        state.getAsJsonObject("tables").getAsJsonArray("GetAWSTokenResult").get(0).getAsJsonObject().addProperty("AccessKeyID", "rotated-video-key");
        StartHarness.server.getState().restore(state);
        Activity log = openLogbook();
        // the oldest entry, at the end of the list
        androidx.recyclerview.widget.RecyclerView entries = log.findViewById(R.id.recyclerView);
        entries.scrollToPosition(entries.getAdapter().getItemCount() - 1);
        clickEntry(log, "Fence panel bent");
        Intent asked = nextStartedOf(frm_logbook_details.class);
        assertEquals("log-4", asked.getStringExtra("LogIdKey"));
        Activity details = StartHarness.launch(asked);
        // the entry (its type, text, officer, date) and the round incident it names, from the server
        assertTrue(StartHarness.describe(details), StartHarness.runUntil(() -> String.join("\n", StartHarness.visibleTexts(details))
                .contains("Panel bent at the north corner, filmed from the path"), WAIT));
        java.util.List<String> shown = StartHarness.visibleTexts(details);
        assertTrue(StartHarness.describe(details), shown.containsAll(Arrays.asList("Fence panel bent", "Logbook officer: Gail Guard")));
        assertTrue(StartHarness.describe(details), shown.stream().anyMatch(t -> t.contains("2026")));
        // its video opens the video screen with the video's key
        androidx.recyclerview.widget.RecyclerView rows = details.findViewById(R.id.details_recycler);
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        String word = app().getString(R.string.mpost_logbook_label_video);
        assertTrue(StartHarness.describe(details), StartHarness.runUntil(() -> StartHarness.find(details.getWindow().getDecorView(), word) != null, WAIT));
        android.view.View title = StartHarness.find(details.getWindow().getDecorView(), word);
        StartHarness.press(((android.view.View) title.getParent()).findViewById(R.id.img_photo));
        Intent video = nextStartedOf(com.nortedor.mpost.ui2.logbook.frm_logbook_video.class);
        assertEquals("videos/rio-fence.mp4", video.getStringExtra("key_aws_video"));
        // the player gets the clip, read from the S3 store with the token the server's REST face gives
        com.nortedor.mpost.ui2.logbook.frm_logbook_video player = (com.nortedor.mpost.ui2.logbook.frm_logbook_video) StartHarness.launch(video);
        org.robolectric.shadows.ShadowVideoView playing = org.robolectric.Shadows.shadowOf(player.videoView);
        assertTrue(StartHarness.runUntil(() -> playing.getVideoPath() != null || player.isFinishing(), WAIT));
        assertTrue("the video screen closed", !player.isFinishing());
        assertEquals(org.robolectric.shadows.ShadowVideoView.START, playing.getCurrentVideoState());
        assertTrue(args(207).get(0).getAsString().endsWith("MobileView/GetAwsToken"));
        byte[] clip = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/server/files/s3/mpost-video/videos/rio-fence.mp4"));
        assertTrue(Arrays.equals(clip, java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(playing.getVideoPath()))));
    }

    @Test
    public void aReportEntryShowsTheReportItNames() {
        Activity log = openLogbook();
        clickEntry(log, "Barrier stuck half open");
        Intent asked = nextStartedOf(frm_logbook_details.class);
        assertEquals("log-2", asked.getStringExtra("LogIdKey"));
        Activity details = StartHarness.launch(asked);
        // the entry: its type, text, officer and date
        String day = com.nortedor.mpost.ui2.logbook.LogbookUtils.dateFormat.format(java.util.Date.from(java.time.Instant.parse("2026-01-05T07:15:00Z")));
        assertTrue(StartHarness.describe(details), StartHarness.runUntil(() -> StartHarness.visibleTexts(details).containsAll(Arrays.asList(
                app().getString(R.string.mpost_logbook_type_report), "Barrier stuck half open", "Logbook officer: Gail Guard", day)), WAIT));
        // below it the report from the server: its sub-form's fields and the answer it holds
        androidx.recyclerview.widget.RecyclerView rows = details.findViewById(R.id.details_recycler);
        assertTrue(StartHarness.describe(details), StartHarness.runUntil(() -> rows.getAdapter().getItemCount() > 0, WAIT));
        java.util.Set<String> seen = new java.util.HashSet<>();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            rows.scrollToPosition(i);
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            seen.addAll(StartHarness.visibleTexts(details));
        }
        assertTrue(seen.toString(), seen.containsAll(Arrays.asList("Door", "Main gate barrier, jammed at half height", "Locked again", "Door tag")));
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
        Activity schedule = StartHarness.followTo(frm_schedule.class);
        assertTrue(StartHarness.describe(schedule), StartHarness.runUntil(() -> String.join("\n", StartHarness.visibleTexts(schedule)).contains("Gate guard"), WAIT));
        assertTrue(!StartHarness.received(277).isEmpty());
    }
}
