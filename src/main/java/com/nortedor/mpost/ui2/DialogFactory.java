/*
 * Base type for dialog builders that receive a field's current response; the subclasses treat that
 * response as possibly null.
 */
package com.nortedor.mpost.ui2;

import app.model2.FieldResponse;

import android.app.Dialog;

public abstract class DialogFactory {

    public abstract Dialog createDialog(FieldResponse value);
}
