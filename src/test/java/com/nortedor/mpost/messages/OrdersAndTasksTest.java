package com.nortedor.mpost.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.nortedor.mpost.R;
import com.nortedor.mpost.start.StartHarness;
import com.nortedor.mpost.ui2.frm_menu;
import com.nortedor.mpost.ui2.frm_order_show;
import com.nortedor.mpost.ui2.frm_orders_select;

/** Post orders (E5) and task proposals (E6) as the seed guard meets them. */
@RunWith(RobolectricTestRunner.class)
public class OrdersAndTasksTest {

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
    public void anOrderOpenedIsReadAndAcknowledgedOnTheServer() {
        frm_menu menu = MessagesTest.signOnAndLoad();
        MessagesTest.click(menu, R.string.mpost_menu_buttons_postorders);
        Activity orders = MessagesTest.followTo(frm_orders_select.class);
        assertNotNull(MessagesTest.find(orders.getWindow().getDecorView(), "Fire door checks"));
        MessagesTest.click(orders, "Key handover");
        Activity order = MessagesTest.followTo(frm_order_show.class);
        assertTrue(StartHarness.runUntil(() -> !StartHarness.received(332).isEmpty(), WAIT));
        assertEquals("order-keys", StartHarness.received(332).get(0).getAsJsonArray("Arguments").get(0).getAsString());
        MessagesTest.click(order, "Acknowledge");
        assertTrue(StartHarness.runUntil(() -> !StartHarness.received(115).isEmpty(), WAIT));
        assertEquals("order-keys", StartHarness.received(115).get(0).getAsJsonArray("Arguments").get(0).getAsString());
    }
}
