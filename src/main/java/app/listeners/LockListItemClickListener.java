/*
 * Row click handler for the lock lists; the mode chooses which list it serves. The clicked view's
 * tag carries the lock. Mode 0 expects a not-installed lock and opens the install screen, and any
 * other mode expects an installed lock and opens the remove screen. Both pass the lock's id under
 * "LockId". A tag of the wrong type, or no tag, does nothing.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import app.audit.model.Lock;
import app.audit.model.LockNotInstalled;

import com.nortedor.mpost.ui2.frm_lock_install;
import com.nortedor.mpost.ui2.frm_lock_main;
import com.nortedor.mpost.ui2.frm_lock_remove;

public final class LockListItemClickListener implements View.OnClickListener {
    public final int mode;
    /**
     * The adapter supplies the activity used both as the intent context and to start the next
     * screen.
     */
    public final com.nortedor.mpost.ui2.frm_lock_main.LockListAdapter owner;

    public LockListItemClickListener(com.nortedor.mpost.ui2.frm_lock_main.LockListAdapter lockListAdapter, int mode) {
        this.mode = mode;
        this.owner = lockListAdapter;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                // The tag is checked with instanceof, so rows from the other list are ignored
                // rather than failing a cast.
                Object o = view.getTag();
                if (o instanceof LockNotInstalled) {
                    LockNotInstalled lock = (LockNotInstalled) o;
                    StatusBarActivity activity = this.owner.activity;
                    if (lock != null) {
                        Intent intent = new Intent(activity, frm_lock_install.class);
                        // For a not-installed lock the id sent is loadedId, not lockId.
                        intent.putExtra("LockId", lock.loadedId);
                        activity.startActivity(intent);
                    }
                    return;
                }
                return;
            default:
                // Modes other than 0 all take this path, so any mode value besides 0 means the
                // remove flow.
                Object o2 = view.getTag();
                if (o2 instanceof Lock) {
                    Lock lock = (Lock) o2;
                    StatusBarActivity activity = this.owner.activity;
                    if (lock != null) {
                        Intent intent = new Intent(activity, frm_lock_remove.class);
                        intent.putExtra("LockId", lock.lockId);
                        activity.startActivity(intent);
                    }
                    return;
                }
                return;
        }
    }
}
