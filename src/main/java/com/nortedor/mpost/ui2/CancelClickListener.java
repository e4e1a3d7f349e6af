package com.nortedor.mpost.ui2;

import android.content.DialogInterface;

/**
 * Button handler that only cancels its dialog.
 */
public final class CancelClickListener
implements DialogInterface.OnClickListener {

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.cancel();
  }
}
