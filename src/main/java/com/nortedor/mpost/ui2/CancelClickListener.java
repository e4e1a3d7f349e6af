package com.nortedor.mpost.ui2;

import android.content.DialogInterface;

/**
 * Button handler that only cancels its dialog.
 * <p>
 * A {@link android.content.DialogInterface.OnClickListener} that cancels the dialog.
 */
public final class CancelClickListener
implements DialogInterface.OnClickListener {

  /**
   * cancel() also fires the dialog's cancel listener, which dismiss() does not.
   */
  @Override
  public void onClick(DialogInterface dialog, int which) {
    // cancel only
    dialog.cancel();
  }
}
