/*
 * Keeps the button code that ConfirmDialog gave it and, on a click, confirms for code 0 and
 * declines for any other code, then dismisses the dialog.
 */
package app.dialog;

import android.content.DialogInterface;

/**
 * Yes/no button handler for ConfirmDialog; which 0 confirms, any other value declines.
 */
public final class YesNoClickListener implements android.content.DialogInterface.OnClickListener {

    public final ConfirmDialog parent;
    public final int which;

	public YesNoClickListener(ConfirmDialog parent, int which) {
		super();
        this.which = which;
		this.parent = parent;
	}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The switch reads the stored field, not the framework's which argument (the negative
        // BUTTON_POSITIVE or BUTTON_NEGATIVE constants), which shares its name.
        switch (this.which){
            case 0: {
                parent.setConfirmed(true);
                dialog.dismiss();
                break;
            }
            default: {
                parent.setConfirmed(false);
                dialog.dismiss();
                break;
            }
        }
    }
}
