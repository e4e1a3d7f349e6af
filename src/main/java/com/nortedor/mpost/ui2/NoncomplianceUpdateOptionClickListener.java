/*
 * Handles a pick in the auditor list dialog of frm_audit_noncompliance_update. The chosen position
 * indexes the adapter's auditors list, and that entry's loadedId becomes the draft's note. The
 * auditor row is rebound, and save visibility is refreshed because the draft has changed. Only
 * then is the dialog dismissed.
 */
package com.nortedor.mpost.ui2;

import android.content.DialogInterface;

import app.audit.model.AuditorByScope;

/**
 * OnClickListener for list options
 *
 */
public final class NoncomplianceUpdateOptionClickListener
	implements DialogInterface.OnClickListener 
{
	public final frm_audit_noncompliance_update screen;
	public final frm_audit_noncompliance_update.AuditorAdapter source;
	
	public NoncomplianceUpdateOptionClickListener(
			frm_audit_noncompliance_update screen,
			frm_audit_noncompliance_update.AuditorAdapter source) {
		this.screen = screen;
		this.source = source;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		AuditorByScope auditorByScope = (AuditorByScope)source.auditors.get(which);
		String auditor = auditorByScope.loadedId;
		screen.draft.note = auditor;
		screen.bindAuditor(screen.auditorRow);
		screen.updateSaveVisibility();
		dialog.dismiss();
	}
}
