package com.nortedor.mpost.mission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.db.DatabaseManager;

import com.nortedor.mpost.R;
import com.nortedor.mpost.start.StartHarness;

/** Timekeeping and missions, from the main menu of the seed guard against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WorkTimeTest {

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

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static int count(String sql) {
        return DatabaseManager.queryIntWith(app(), sql, null);
    }

    @Test
    public void explore() {
        Activity menu = StartHarness.signOnAs(StartHarness.SEED_LOGIN, StartHarness.SEED_PASSWORD);
        System.out.println("MENU " + StartHarness.describe(menu));
        System.out.println("COUNTS act=" + count("SELECT Count(*) FROM Activity") + " tmpl=" + count("SELECT Count(*) FROM MissionTemplate")
            + " elem=" + count("SELECT Count(*) FROM CampaignElement") + " occ=" + count("SELECT Count(*) FROM MissionOccurrence"));
    }
}
