package com.nortedor.mpost.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.nortedor.mpost.ui2.frm_signon;

/**
 * Switching user by scanning another user's tag on the menu; the server then holds the new
 * user on the handset. In a class of its own, so it runs in a fresh JVM (surefire does not reuse
 * forks), as the app starts in a fresh process: after the other
 * start tests, services and tasks they left behind in the shared JVM kept its sign-off from finishing.
 */
@RunWith(RobolectricTestRunner.class)
public class StartUserSwitchTest {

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
    public void scanningAnotherUsersTagOffersToSignOnAsThatUser() {
        StartPathTest.signOnAs("chief", "watch-2");
        StartHarness.scanTag("04A1B2C3");
        // the menu may show dialogs of its own (e.g. a training assigned to this user): wait for the offer
        String offerTitle = app.sync.TranslationManager.getTranslation(app.ids.StringIds.mpost_menu_change_user_title);
        StartHarness.runUntil(() -> org.robolectric.shadows.ShadowAlertDialog.getShownDialogs().stream()
                .anyMatch(d -> d instanceof android.app.AlertDialog && offerTitle.equals(String.valueOf(shadowOf((android.app.AlertDialog) d).getTitle()))), StartPathTest.WAIT);
        android.app.AlertDialog offer = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getShownDialogs().stream()
                .filter(d -> d instanceof android.app.AlertDialog && offerTitle.equals(String.valueOf(shadowOf((android.app.AlertDialog) d).getTitle())))
                .findFirst().orElse(null);
        assertNotNull(offer);
        offer.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = StartHarness.nextStarted(StartPathTest.WAIT);
        // the certified message the server holds for this device may open first: it is passed by
        while (next != null && !frm_signon.class.getName().equals(next.getComponent().getClassName())) {
            next = StartHarness.nextStarted(StartPathTest.WAIT);
        }
        assertNotNull("sign-on not asked for", next);
        assertEquals("04A1B2C3", next.getStringExtra("AutoLogTagID"));
        // the handset knows the tag: the guard signs on without the server, which then holds the guard on the handset
        StartHarness.launch(next);
        StartHarness.followTo(com.nortedor.mpost.ui2.frm_menu.class);
        assertTrue("the server still holds " + deviceUser(), StartHarness.uploadUntil(() -> "user-guard".equals(deviceUser())));
    }

    /** The user the stand-in holds on this handset. */
    private static String deviceUser() {
        for (com.google.gson.JsonElement device : StartHarness.server.getState().snapshot().getAsJsonArray("devices")) {
            com.google.gson.JsonObject d = device.getAsJsonObject();
            if (d.get("Id").getAsString().equals(StartHarness.SEED_DEVICE)) return d.has("UserID") ? d.get("UserID").getAsString() : null;
        }
        return null;
    }
}
