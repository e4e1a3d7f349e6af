package com.nortedor.mpost.shift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.nortedor.mpost.start.StartHarness;

/** Server pushes (T5): a command the stand-in's state makes due for the signed-on guard reaches the app's handler. */
@RunWith(RobolectricTestRunner.class)
public class ServerPushTest {

    @Before
    public void freshInstall() throws Exception {
        StartHarness.freshProcess();
        StartHarness.startServer();
    }

    @After
    public void endProcess() {
        StartHarness.endProcess();
    }

    /** The pushes of the stand-in's state with this code, as it recorded them. */
    static JsonObject pushed(int code) {
        for (JsonElement e : StartHarness.server.getState().snapshot().getAsJsonArray("pushes")) {
            if (e.getAsJsonObject().get("Code").getAsInt() == code) return e.getAsJsonObject();
        }
        return null;
    }

    static boolean answered(int code) {
        JsonObject row = pushed(code);
        return row != null && row.has("Answered");
    }

    @Test
    public void aCertifiedMessageForTheGuardIsNotified() {
        StartHarness.signOnAs(StartHarness.SEED_LOGIN, StartHarness.SEED_PASSWORD);
        StartHarness.server.getState().push("user-guard", null, 123, JsonParser.parseString(
                "{\"Message\": \"Close the north gate\", \"CertifiedMessageRecipientID\": 4100000002, \"ExpirationTime\": \"2036-03-01T18:00:00Z\"}"));

        assertTrue("the app did not answer the push", StartHarness.runUntil(() -> answered(123), StartHarness.WAIT));
        assertEquals(true, pushed(123).getAsJsonObject("Result").get("Success").getAsBoolean());
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        boolean shown = false;
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            shown |= "Close the north gate".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        assertTrue("no certified message notification", shown);
    }
}
