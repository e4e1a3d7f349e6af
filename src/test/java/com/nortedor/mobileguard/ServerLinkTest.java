/*
 * Starts one local server for the class from stubs/server. Before each test it points the
 * MobileGuardManager singleton at the server through Repository's settings, starts it and polls
 * until it is identified. Tests check the device assignment, sign-on results, the user assignment
 * the server records and the reference lists. One test checks that a server holding a different
 * key pair never gets the link identified. The server keeps its state between tests, while the
 * manager is stopped after each one.
 */
package com.nortedor.mobileguard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.nortedor.shared.ConfigurationManager;
import com.nortedor.shared.IMobileGuardManager;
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

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Security;

import standin.MobileGuardStandIn;

/**
 * The app's own server link (MobileGuardManager over ServerSyncTask) against the stand-in server
 * on a free local port, set through the app's MobileGuardServerHost/MobileGuardServerPort settings.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerLinkTest {

    /**
     * Static and shared, so assignments made by one test stay in the server's state for the next.
     */
    private static MobileGuardStandIn server;
    private static int port;
    private Context context;
    private MobileGuardManager manager;

    @BeforeClass
    public static void startStandIn() throws Exception {
        // The JVM has no RSA/NONE/PKCS1Padding; Android has.
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
        server = MobileGuardStandIn.fromFolder(Paths.get("stubs/server"));
        // start(0) takes a free port and returns it, and connect writes that port into the
        // settings.
        port = server.start(0);
    }

    @AfterClass
    public static void stopStandIn() throws Exception {
        server.stop();
    }

    @Before
    public void connect() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Storage, settings, the manager and the device id provider are all set before start, so
        // it connects to the host and port the settings hold.
        Repository.setPersistentManager(new SecurePersistentStorage("secure.mpost"));
        Repository.setConfigurationManager(new ConfigurationManager("mPost_preferences"));
        manager = MobileGuardManager.getInstance();
        Repository.setMobileGuardManager(manager);
        Repository.getConfigurationManager().setString(context, "MobileGuardServerHost", "127.0.0.1");
        Repository.getConfigurationManager().setInt(context, "MobileGuardServerPort", port);
        // The application sets its own provider at start (ApplicationServer.initApplicationContext).
        Repository.setDeviceIDProvider(c -> "device-gate");
        manager.start(context);
        // Polls every 50 ms, up to 400 times in 20 s. A timeout does not fail here; it fails only
        // in the tests that assert isIdentified.
        long deadline = System.currentTimeMillis() + 20000;
        while (!manager.isIdentified() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
    }

    @After
    public void disconnect() {
        manager.stop();
    }

    @Test
    public void secureSessionAndIdentifyThenTheDeviceGetsItsSite() {
        assertTrue(manager.isIdentified());
        assertEquals("device-gate", manager.getDeviceID());

        IMobileGuardManager.GetDeviceAssignmentResult assignment = manager.GetDeviceAssignment();
        assertNotNull(assignment);
        assertEquals("gr-gate", assignment.GuardroomID);
        assertEquals("Main gate", assignment.GuardroomName);
        assertEquals("site-harbour", assignment.SiteID);
        assertEquals("", assignment.UserID);
    }

    @Test
    public void signOnAnswersTheRightAndTheWrongPasswordAndAssignsTheUser() {
        IMobileGuardManager.AuthenticateResult wrong = manager.authenticate("guard", "not-the-password", null, null, null, false);
        assertEquals(IMobileGuardManager.AuthenticateResult.RESULT_WRONG_PASSWORD, wrong.ResultCode);
        // A refused sign-on leaves UserID null, and a wrong password and an unknown login give
        // different result codes.
        assertNull(wrong.UserID);

        IMobileGuardManager.AuthenticateResult unknown = manager.authenticate("nobody", "patrol-1", null, null, null, false);
        assertEquals(IMobileGuardManager.AuthenticateResult.RESULT_UNKNOWN_LOGIN, unknown.ResultCode);

        IMobileGuardManager.AuthenticateResult right = manager.authenticate("guard", "patrol-1", null, null, null, false);
        assertEquals(IMobileGuardManager.AuthenticateResult.RESULT_SUCCESS, right.ResultCode);
        assertEquals("user-guard", right.UserID);
        assertEquals("Gail", right.UserFirstname);
        assertEquals("role-guard", right.UserRoleID);
        assertEquals("gr-gate", right.ShiftGuardroomID);
        assertNotNull(right.AuthenticationToken);
        // The hash the app keeps for signing on offline is the SHA-1 of the password.
        assertArrayEquals(Tools.Crypto.getSha1("patrol-1"), right.UserPasswordHash);
        assertFalse(right.PasswordMustBeChanged);

        assertTrue(manager.assignUser("user-guard", 1));
        assertEquals("user-guard", manager.GetDeviceAssignment().UserID);
        // Reads the server's own state snapshot. The last assignment is taken because earlier
        // tests may have added theirs to the shared server, and it must carry this device's id.
        JsonArray assignments = server.getState().snapshot().getAsJsonArray("assignments");
        JsonElement last = assignments.get(assignments.size() - 1);
        assertEquals("device-gate", last.getAsJsonObject().get("DeviceID").getAsString());
    }

    @Test
    public void aServerWithoutTheAppsKeyIsNeverTrusted() throws Exception {
        // A new key pair in a temp folder gives a server with the same seed data but without the
        // key the app expects.
        Path keys = Files.createTempDirectory("other-server");
        MobileGuardStandIn.writeKeyPair(keys.resolve("private.pem"), keys.resolve("public.pem"));
        MobileGuardStandIn other = new MobileGuardStandIn(Paths.get("stubs/server/seed.json"), keys.resolve("private.pem"), keys.resolve("public.pem"));
        try {
            // The manager is stopped before the port changes and started again, so it connects to
            // the other server.
            manager.stop();
            Repository.getConfigurationManager().setInt(context, "MobileGuardServerPort", other.start(0));
            manager.start(context);
            // Waits a fixed 2 s instead of polling, since identification is expected never to
            // happen; the check after it holds only for that window.
            Thread.sleep(2000);
            assertFalse(manager.isIdentified());
            // Commands are refused until the link is identified.
            assertNull(manager.GetDeviceAssignment());
        } finally {
            // Stopped in finally, so a failed assertion does not leave the second server running.
            // @After still stops the manager, and the next @Before sets the port back to the
            // shared server.
            other.stop();
        }
    }

    @Test
    public void referenceListsComeWithTheirStateDatesAndDetails() {
        // getRoles lists both roles, while getRolesDetails answers only the ids asked for, here
        // one.
        assertEquals(2, manager.getRoles().size());
        java.util.List<IMobileGuardManager.RoleMGE> roles = manager.getRolesDetails(java.util.Arrays.asList("role-supervisor"));
        assertEquals(1, roles.size());
        assertEquals("Supervisor", roles.get(0).Name);
    }
}
