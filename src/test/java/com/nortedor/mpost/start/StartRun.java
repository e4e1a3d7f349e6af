package com.nortedor.mpost.start;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.nortedor.mpost.app.mPost;
import com.nortedor.mpost.ui2.frm_signon;

/**
 * The start command (README): starts the stand-in server (with its push-to-talk and S3
 * stand-ins), then the app from its launcher mPost,
 * and follows the app's own navigation to the sign-on; given -Dstart.login and -Dstart.password it
 * signs on and goes on to the main menu. Prints each screen it reaches.
 *
 *   mvn -o test -Dtest=StartRun -Dstart.login=guard -Dstart.password=patrol-1
 *
 * Not a test of its own (the build's test pattern leaves it out); StartPathTest covers the path.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRun {

    @Test
    public void run() throws Exception {
        StartHarness.freshProcess();
        int port = StartHarness.startServer();
        System.out.println("stand-in server on 127.0.0.1:" + port);
        System.out.println("site files on http://127.0.0.1:" + StartHarness.filesPort + "/" + standin.SiteFiles.BASE);
        StartHarness.startPushToTalkServer();
        System.out.println("push-to-talk stand-in on 127.0.0.1:" + StartHarness.pushToTalkPort);
        StartHarness.startS3Server();
        System.out.println("S3 stand-in on http://127.0.0.1:" + StartHarness.s3Port);

        Activity screen = StartHarness.launch(mPost.class);
        print(screen);
        Intent next = StartHarness.nextStarted(30000);
        assertNotNull("mPost started no screen", next);
        StartHarness.pointAtStandIn();
        StartHarness.provideService();
        screen = StartHarness.launch(next);
        print(screen);

        // frm_initialize syncs with the server, then hands over (to the sign-on on a fresh install).
        while (!(screen instanceof frm_signon)) {
            screen = StartHarness.followNext(120000);
            assertNotNull("no next screen", screen);
            print(screen);
        }

        String login = System.getProperty("start.login");
        String password = System.getProperty("start.password");
        if (login != null && password != null) {
            StartHarness.typeAndSignOn(screen, login, password);
            Activity after = StartHarness.followNext(120000);
            if (after == null) {
                // a refused sign-on stays on the screen and shows why
                print(screen);
            } else {
                print(after);
            }
        }
    }

    private static void print(Activity screen) {
        System.out.println(StartHarness.describe(screen));
    }
}
