package app.guard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.util.DataStore;
import app.util.Pair;
import com.nortedor.mobileguard.MobileGuardManager;
import com.nortedor.shared.ConfigurationManager;
import com.nortedor.shared.Repository;
import com.nortedor.shared.SecurePersistentStorage;
import com.nortedor.shared.Tools;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import standin.MobileGuardStandIn;

/**
 * The start path's store (the DataStore that AppBootstrap puts in ServiceLocator.syncInfo)
 * against the stand-in server, started as ServerLinkTest starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class GuardManagerTest {

    private static MobileGuardStandIn server;
    private static int port;
    private DataStore store;

    @BeforeClass
    public static void startStandIn() throws Exception {
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
        server = MobileGuardStandIn.fromFolder(Paths.get("stubs/server"));
        port = server.start(0);
    }

    @AfterClass
    public static void stopStandIn() throws Exception {
        server.stop();
    }

    @Before
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Repository.setPersistentManager(new SecurePersistentStorage("secure.mpost"));
        Repository.setConfigurationManager(new ConfigurationManager("mPost_preferences"));
        Repository.getConfigurationManager().setString(context, "MobileGuardServerHost", "127.0.0.1");
        Repository.getConfigurationManager().setInt(context, "MobileGuardServerPort", port);
        Repository.setDeviceIDProvider(c -> "device-gate");
        store = new GuardManager();
        // As SynchronizationService does: start, then wait until the device is identified.
        store.initStore(context);
        long deadline = System.currentTimeMillis() + 20000;
        while (!store.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
    }

    @After
    public void stop() {
        store.stop();
    }

    @Test
    public void theDeviceGetsItsGuardroomSiteAndTheGuardroomsOffered() {
        assertTrue(store.isEmpty());
        DataStore.Coupon coupon = store.getPrefs();
        assertNotNull(coupon);
        assertEquals("gr-gate", coupon.guardroomId);
        assertEquals("Main gate", coupon.guardroomName);
        assertEquals("site-harbour", coupon.siteId);
        assertEquals("Gate handset", coupon.deviceName);
        // The named copy's callers get the same answer through the same handler.
        assertEquals("site-harbour", MobileGuardManager.getInstance().GetDeviceAssignment().SiteID);

        // The guardrooms the device may move to (frm_signon, frm_change_guardroom).
        List<DataStore.Tag2> guardrooms = store.fetchTags("user-guard");
        assertEquals(2, guardrooms.size());
        assertEquals("gr-gate", guardrooms.get(0).id);
        assertEquals("Dock office", guardrooms.get(1).name);
    }

    @Test
    public void theFirstSyncGetsTheSiteListsAndUsageCounts() {
        List<Pair<String, Date>> roles = store.getRoleDates();
        assertEquals(2, roles.size());
        assertEquals("role-guard", roles.get(0).first);
        assertNotNull(roles.get(0).second);

        List<DataStore.Contact> languages = store.fetchLanguages(Arrays.asList("lang-en"));
        assertEquals("lang-en", languages.get(0).code);
        assertEquals("GB", languages.get(0).region);

        // Three tables in one reply: each count lands in its own table.
        DataStore.Bundle2 usages = store.getSchedule();
        assertEquals("course-gate", usages.courseUsages.get(0).first);
        assertEquals(Integer.valueOf(4), usages.eventUsages.get(0).second);
        assertEquals("incident-door", usages.incidentUsages.get(0).first);
    }

    @Test
    public void signOnAnswersTheWrongAndTheRightPasswordThenAssignsTheUserAndMovesTheDevice() {
        DataStore.Shipment wrong = store.createAsset("guard", "not-the-password", null, null, null, false);
        assertEquals(2, wrong.status);

        DataStore.Shipment right = store.createAsset("guard", "patrol-1", null, null, null, false);
        assertEquals(0, right.status);
        assertEquals("user-guard", right.userId);
        assertEquals("gr-gate", right.guardroomId);
        assertNotNull(right.authToken);
        assertArrayEquals(Tools.Crypto.getSha1("patrol-1"), right.passwordBag);

        // AssignUserQAE's call; the device then reports the user as assigned.
        assertTrue(store.hasSlot(1, right.userId));
        assertEquals("user-guard", store.getPrefs().userId);

        // A sign-on into another guardroom takes the user off the device and moves the device.
        assertTrue(store.checkUserMatch(1, right.userId));
        assertEquals("", store.getPrefs().userId);
        assertEquals(Boolean.FALSE, store.isFlagged("gr-nowhere"));
        assertEquals(Boolean.TRUE, store.isFlagged("gr-dock"));
        assertEquals("gr-dock", store.getPrefs().guardroomId);
        store.isFlagged("gr-gate");
    }

    @Test
    public void theSessionLoadsGetTheShiftRightsTrainingAndScheduledEvents() {
        store.createAsset("guard", "patrol-1", null, null, null, false);

        // LoadSessionShiftQAE: the shift, no break running in it, and the used break bucket.
        DataStore.Report shift = store.getBundle("user-guard");
        assertEquals("gr-gate", shift.schedule.guardroomId);
        assertEquals(new Date(1767592800000L), shift.schedule.scheduledStart);
        assertEquals(new Date(1767592920000L), shift.schedule.realStart);
        assertNull(shift.breakMetric);
        assertNull(shift.postMetric);
        assertEquals("bucket-lunch", shift.breakBuckets.get(0).breakBucketTemplateId);

        // LoadSessionRightsQAE.
        assertTrue(store.listTagNames("user-guard").contains("MOBILE_START_SHIFT"));

        // LoadSessionUserTrainingDataQAE: the reminders and those to acknowledge.
        DataStore.Lane training = store.getLimit();
        assertEquals("Dock office", training.reminders.get(0).location);
        assertEquals("Bring the badge", training.reminders.get(0).comment);
        assertEquals("train-first-aid", training.acks.get(0).recordId);

        // LoadSessionScheduledEventsQAE.
        DataStore.Reminder scheduled = store.getQueues().get(0);
        assertEquals("Round", scheduled.type);
        assertEquals("course-gate", scheduled.objectId);
        assertEquals(new Date(1767650400000L), scheduled.scheduledDateUtc);
    }

    @Test
    public void theSiteSyncGetsOnlyTheRequestedReferenceRowsAndTheCertifiedMessages() {
        // AuditDataSync: ids the server does not know are simply not returned.
        List<DataStore.Share> centers = store.getShares(Arrays.asList("center-south", "center-none"));
        assertEquals(1, centers.size());
        assertEquals("South terminal", centers.get(0).name);
        assertEquals(false, centers.get(0).active);
        assertEquals(new Date(1767427200000L), centers.get(0).stateDate);
        assertEquals("Fire safety", store.getInvites(Arrays.asList("domain-fire")).get(0).name);
        assertEquals("category-access", store.getVotes(Arrays.asList("category-access")).get(0).categoryId);
        assertEquals("Audit", store.getAttempts(Arrays.asList("auditor-ann")).get(0).lastname);
        // The named copy's callers get the same rows through the same handler.
        assertEquals("North terminal", MobileGuardManager.getInstance().getCenterOfOperationsDetails(Arrays.asList("center-north")).get(0).Name);

        // ParkingSync: the violation types and rules, asked for by their numeric ids.
        DataStore.Trend type = store.fetchTrends(new ArrayList<>(Arrays.asList(7L, 8L))).get(0);
        assertEquals(2L, type.groupId);
        assertEquals("Vehicle in front of an emergency exit", type.description);
        DataStore.Interval rule = store.fetchIntervals(new ArrayList<>(Arrays.asList(11L))).get(0);
        assertEquals(7L, rule.violationTypeId);
        assertNull(rule.sanctionId);
        assertEquals(Long.valueOf(200001L), rule.eventPersistentId);
        assertEquals(5, rule.maxOccurrences);

        // BreakSync: three id lists in one reply, each in its own list.
        DataStore.Pool breaks = store.getSettings();
        assertEquals("allowance-day", breaks.allowances.get(0).first);
        assertTrue(breaks.buckets.isEmpty());
        assertEquals(new Date(1767513600000L), breaks.templates.get(1).second);

        // DeliveredMessageSync.
        DataStore.Ticket message = store.getTickets().get(0);
        assertEquals(4100000001L, message.id);
        assertEquals("Report to the gate office", message.message);
        assertEquals(new Date(2085501600000L), message.expirationTime);
    }

    @Test
    public void theQueuedActionsReachTheirCommands() {
        store.createAsset("guard", "patrol-1", null, null, null, false);
        Date at = new Date(1767600000000L);

        // EndShiftQAE, WaiveBreakQAE, StopUserActivityQAE, EndTrainingSessionQAE: the server
        // accepts each; the offline store would answer false.
        assertTrue(store.hasNote("shift-gate", at));
        assertTrue(store.hasMember("break-lunch", "no time", at));
        assertTrue(store.hasPlan("log-1", at));
        assertTrue(store.hasBadge(1, "session-1"));

        // StartTrainingSessionQAE and AbandonTrainingSessionQAE get the session's answer back.
        assertNotNull(store.getSlot(0, "session-1"));
        assertNotNull(store.getStatCell(2, "session-1"));

        // LoadSessionMailableUsersQAE and LoadSessionAcknowledgedPostOrdersQAE get id lists.
        assertNotNull(store.listLabelNames());
        assertNotNull(store.getAcknowledgedPostOrderIds());
    }
}
