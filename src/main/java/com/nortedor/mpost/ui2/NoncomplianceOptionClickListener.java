/*
 * Handles a pick in the auditor list dialog of frm_audit_noncompliance_add. The chosen position
 * indexes the adapter's items, and that auditor's loadedId is written to the non-compliance note.
 * The auditor row is then rebound to show it, and the dialog is dismissed.
 */
package com.nortedor.mpost.ui2;

import android.content.DialogInterface;

import app.audit.model.AuditorByScope;

/**
 * OnClickListener for list options
 *
 */
public final class NoncomplianceOptionClickListener
	implements DialogInterface.OnClickListener 
{
	public final frm_audit_noncompliance_add screen;
	public final frm_audit_noncompliance_add.AuditorAdapter source;
	
	public NoncomplianceOptionClickListener(
			frm_audit_noncompliance_add screen,
			frm_audit_noncompliance_add.AuditorAdapter source) {
		this.screen = screen;
		this.source = source;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		AuditorByScope auditorByScope = (AuditorByScope)source.items.get(which);
		String auditor = auditorByScope.loadedId;
		screen.nonCompliance.note = auditor;
		screen.bindAuditorRow(screen.auditorRow);
		dialog.dismiss();
	}
}
