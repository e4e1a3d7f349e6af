/*
 * Handles sign-on screen clicks. Code 0 opens the navigation drawer only while no sign-on task is
 * set, 1 submits the entered credentials, and any other value opens single sign-on with request
 * code 0, so its result returns to the screen's onActivityResult.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import com.nortedor.mpost.ui2.frm_signon;
import com.nortedor.mpost.ui2.frm_signon_sso;

public final class SignonClickListener implements View.OnClickListener {

    private final int action;
    private final frm_signon screen;

    public SignonClickListener(frm_signon screen, int action) {
        this.action = action;
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0:
                // menu button
                if (screen.signOnTask == null) {
                    screen.drawerLayout.openDrawer(screen.drawerList);
                }
                break;

            case 1:
                // signon button
                screen.submitCredentials();
                break;

            default:
                // SSO button
                screen.startActivityForResult(new Intent(screen, frm_signon_sso.class), 0);
                break;
        }
    }

}
