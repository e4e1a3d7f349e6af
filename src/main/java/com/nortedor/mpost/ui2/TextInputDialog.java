/*
 * Builds a cancelable alert dialog that edits one text custom field of a visitor check-in. The
 * current text, if any, fills the edit box. OK stores the entered text as a new FieldResponse on
 * the host, or removes the value when the text is blank. Set host and visit before calling
 * createDialog, because the click handler reads both.
 */
package com.nortedor.mpost.ui2;

import app.sync.TranslationManager;

import app.model2.VisitContext;
import app.model2.FieldResponse;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import app.ids.StringIds;
import app.util.StringUtils;
import app.view.ViewInflater;

import com.nortedor.mpost.R;

public final class TextInputDialog
	extends DialogFactory
{
	public frm_visitor_checkin host;
	public VisitContext visit;

	@Override
	public final Dialog createDialog(FieldResponse response) {
		frm_visitor_checkin activity = host;
		
		final AlertDialog.Builder build = new AlertDialog.Builder(activity);
		build.setCancelable(true);
		build.setTitle(visit.visit.name);
		
		LayoutInflater inflater = LayoutInflater.from(activity);
		final View view = inflater.inflate(R.layout.app_field_text, null);
		EditText editText = (EditText) view.findViewById(R.id.app_field_input);
		String value = response != null ? response.text : null;
		editText.setText(value);
		
		build.setView(view);
		//@off
		build.setPositiveButton(
			TranslationManager.getTranslation(StringIds.mpost_ok), 
			new DialogInterface.OnClickListener() {
						
				@Override
				public final void onClick(DialogInterface dialog, int which) {
					EditText editText = (EditText) view.findViewById(R.id.app_field_input);
					String selectedString = ViewInflater.getText(editText);
					// Blank input removes the field's value instead of storing an empty response;
					// non-blank text is stored exactly as read from the box.
					if(StringUtils.isBlank(selectedString))
						frm_visitor_checkin.removeCustomValue(host, visit);
					else {
						FieldResponse newResponse = new FieldResponse(visit.visit.id, selectedString);
						host.putCustomValue(newResponse);
					}
					
					dialog.dismiss();
				}
			});
		//@on
		return build.create();
	}
}
