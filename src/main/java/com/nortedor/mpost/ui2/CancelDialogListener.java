/*
 * Dialog button handler that cancels the dialog it belongs to.
 */
package com.nortedor.mpost.ui2;

import android.content.DialogInterface;

public final class CancelDialogListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
