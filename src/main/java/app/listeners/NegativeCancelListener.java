package app.listeners;

import android.content.DialogInterface;

/**
 * Cancels the dialog on click, which also runs any cancel listener set on it.
 */
public final class NegativeCancelListener implements DialogInterface.OnClickListener {
    /**
     *
     * @param dialog DialogInterface
     * @param which int
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
