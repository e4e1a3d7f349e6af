/*
 * Disables the positive button of an AlertDialog as soon as it appears, so the button stays off
 * until other code enables it; the mode picks one of two helpers that both do this.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;

public final class ButtonDisableOnShowListener implements DialogInterface.OnShowListener {
    public final int mode;

    /**
     *
     * @param mode int
     */
    public ButtonDisableOnShowListener(int mode) {
        this.mode = mode;
    }

    /**
     *
     * @param v DialogInterface
     */
    @Override
    public void onShow(DialogInterface v) {

        // Mode 0 goes to onShow1 and every other value goes to onShow2; v must be an AlertDialog,
        // or the cast throws ClassCastException.
        switch (mode) {
            case 0:
                ButtonDisableOnShowListener.onShow1(v);
            break;
            default:
                ButtonDisableOnShowListener.onShow2(v);
        }
    }

    /**
     *
     * @param v DialogInterface
     */
    private static void onShow1(DialogInterface v) {
        ((AlertDialog) v)
            .getButton(AlertDialog.BUTTON_POSITIVE)
            .setEnabled(false);
    }


    /**
     *
     * @param v DialogInterface
     */
    private static void onShow2(DialogInterface v) {
        ((AlertDialog) v)
            .getButton(AlertDialog.BUTTON_POSITIVE)
            .setEnabled(false);
    }
}
