/*
 * Builds a cancelable alert dialog for one yes/no custom field of a visitor check-in. Yes stores a
 * true FieldResponse on the host and No stores a false one, and each then dismisses the dialog.
 * The existing response is not shown, and cancelling leaves the stored value unchanged.
 */
package com.nortedor.mpost.ui2;

import app.sync.TranslationManager;

import app.model2.VisitContext;
import app.model2.FieldResponse;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import app.ids.StringIds;

public final class YesNoDialog
	extends DialogFactory
{
	public frm_visitor_checkin host;
	public VisitContext visit;

	@Override
	public final Dialog createDialog(final FieldResponse response) {
		// Set host before calling createDialog, because it is both the dialog's context and the
		// receiver of the chosen value.
		final AlertDialog.Builder build = new AlertDialog.Builder(host);
		build.setCancelable(true);
		build.setTitle(visit.visit.name);
		
		//@off
		build.setPositiveButton(
			TranslationManager.getTranslation(StringIds.mpost_yes), 
			new DialogInterface.OnClickListener() {
						
				@Override
				public final void onClick(DialogInterface dialog, int which) {
					FieldResponse newValue = new FieldResponse(visit.visit.id, true);
					host.putCustomValue(newValue);
					dialog.dismiss();
				}
			});
		
		build.setNegativeButton(
			TranslationManager.getTranslation(StringIds.mpost_no), 
			new DialogInterface.OnClickListener() {
						
				@Override
				public final void onClick(DialogInterface dialog, int which) {
					FieldResponse newValue = new FieldResponse(visit.visit.id, false);
					host.putCustomValue(newValue);
					dialog.dismiss();
				}
			});
		//@on
		return build.create();
	}
}
