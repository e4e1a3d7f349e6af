/*
 * Closes a dialog when one of its buttons is pressed. The mode fixed at construction chooses
 * between cancel(), which on Android runs any cancel listener before dismissing, and dismiss(),
 * which only dismisses. The pressed button index is ignored, so one instance behaves the same for
 * every button it is set on.
 */
package app.ui.callbacks;

import android.content.DialogInterface;

public final class DialogDismissListener
implements DialogInterface.OnClickListener {
    /**
     * Modes 0, 5, 11, 16 to 20 and 25 dismiss, and modes 1 and 2 do nothing. Modes 3, 4, 6 to 10,
     * 12 to 15, 21 to 24 and any other value cancel.
     */
    public final int mode;

    public DialogDismissListener(int mode) {
        this.mode = mode;
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.mode) {
            case 0: {
                dialogInterface.dismiss();
                return;
            }
            case 1: {
                // Doing nothing here still lets an AlertDialog's standard buttons close the dialog
                // on their own.
                return;
            }
            case 2: {
                return;
            }
            case 3: {
                dialogInterface.cancel();
                return;
            }
            case 4: {
                dialogInterface.cancel();
                return;
            }
            case 5: {
                dialogInterface.dismiss();
                return;
            }
            case 6: {
                dialogInterface.cancel();
                return;
            }
            case 7: {
                dialogInterface.cancel();
                return;
            }
            case 8: {
                dialogInterface.cancel();
                return;
            }
            case 9: {
                dialogInterface.cancel();
                return;
            }
            case 10: {
                dialogInterface.cancel();
                return;
            }
            case 11: {
                dialogInterface.dismiss();
                return;
            }
            case 12: {
                dialogInterface.cancel();
                return;
            }
            case 13: {
                dialogInterface.cancel();
                return;
            }
            case 14: {
                dialogInterface.cancel();
                return;
            }
            case 15: {
                dialogInterface.cancel();
                return;
            }
            case 16: {
                dialogInterface.dismiss();
                return;
            }
            case 17: {
                dialogInterface.dismiss();
                return;
            }
            case 18: {
                dialogInterface.dismiss();
                return;
            }
            case 19: {
                dialogInterface.dismiss();
                return;
            }
            case 20: {
                dialogInterface.dismiss();
                return;
            }
            case 21: {
                dialogInterface.cancel();
                return;
            }
            case 22: {
                dialogInterface.cancel();
                return;
            }
            case 23: {
                dialogInterface.cancel();
                return;
            }
            case 24: {
                dialogInterface.cancel();
                return;
            }
            case 25: {
                dialogInterface.dismiss();
                return;
            }
            default: {
                // An unknown mode, such as 26 or -1, falls back to cancel.
                dialogInterface.cancel();
                return;
            }
        }
    }
}
