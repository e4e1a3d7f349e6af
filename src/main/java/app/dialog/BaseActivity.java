/*
 * Base for screens that set up the shared bootstrap once, restore the saved session and keep an
 * extras Bundle across recreation. onCreate takes extras from the saved state, or else from the
 * launch intent, or else an empty Bundle, so extras is non-null once onCreate returns.
 * onSaveInstanceState writes the extras back along with the keys of the current user and guardroom
 * sessions.
 */
package app.dialog;

import app.sync.AppBootstrap;
import app.sync.SyncedEntity;

import app.util.ContextStringResolver;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;

public abstract class BaseActivity extends Activity {

    public Bundle extras;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only a screen created while appContext is still null initialises the bootstrap; later
        // screens reuse the existing context.
        if (AppBootstrap.appContext == null) {
            AppBootstrap.init(this);
        }

        AppBootstrap.restoreSession(savedInstanceState);

        if (savedInstanceState == null) {
            savedInstanceState = getIntent().getExtras();
        }
        extras = savedInstanceState;
        if (extras == null) {
            extras = new Bundle();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Extras are copied first, so the session keys written below replace any stale copies of
        // the same keys that extras carried from an earlier save.
        outState.putAll(extras);
        super.onSaveInstanceState(outState);
        SyncedEntity userSession = AppBootstrap.userSession;
        if (userSession != null)
            outState.putString("ApplicationServer.KEY_USERID", userSession.getRecordKey());
        SyncedEntity guardroomSession = AppBootstrap.guardroomSession;
        if (guardroomSession != null)
            outState.putString("ApplicationServer.KEY_GUARDROOMID", guardroomSession.getRecordKey());
    }

    @Override
    public final void setContentView(int layoutResID) {
        LayoutInflater lf = LayoutInflater.from(this);
        // The factory must be installed before super inflates the layout, or the inflated views
        // are created without it.
        lf.setFactory(new ContextStringResolver.ViewFactoryWrapper(this));
        super.setContentView(layoutResID);
    }
}
