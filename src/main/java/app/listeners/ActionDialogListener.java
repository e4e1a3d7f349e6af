/*
 * Routes a dialog click to one of two MediaPhotoAction objects: the dialog is dismissed first,
 * then the action for index 0 or 1 runs if it is set.
 */
package app.listeners;

import android.content.DialogInterface;

public final class ActionDialogListener implements DialogInterface.OnClickListener {
    public final MediaPhotoAction positiveAction;
    public final MediaPhotoAction negativeAction;

    public ActionDialogListener(MediaPhotoAction positiveAction, MediaPhotoAction negativeAction) {
        this.positiveAction = positiveAction;
        this.negativeAction = negativeAction;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        MediaPhotoAction action;
        // Any other index, including the platform's negative BUTTON_POSITIVE and BUTTON_NEGATIVE
        // constants, leaves the dialog closed and runs no action.
        switch (which) {
            case 0:
                action = positiveAction;
                break;
            case 1:
                action = negativeAction;
                break;
            default:
                return;
        }
        if (action != null) {
            action.performAction();
        }
    }
}
