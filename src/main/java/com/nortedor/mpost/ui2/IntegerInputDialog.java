/*
 * Builds a cancelable alert dialog that edits one numeric custom field of a visitor check-in. The
 * current number, if there is one, fills the edit box. OK either stores a new integer
 * FieldResponse on the host activity or removes the field's value. Set host and visit before
 * calling createDialog, because both are read there and again in the click handler.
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

public final class IntegerInputDialog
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
		final View view = inflater.inflate(R.layout.app_field_number, null);
		EditText editText = (EditText) view.findViewById(R.id.app_field_input);
		// With no existing response the box starts empty; otherwise the stored number is shown as
		// text.
		String value = response != null ? String.valueOf(response.numberValue) : null;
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
					int selectedValue = 0;
					
					try {
						selectedValue = Integer.parseInt(selectedString);
					}
					catch(NumberFormatException xc) {
						// Text that does not parse as an int, such as "12a" or a number above
						// Integer.MAX_VALUE, is blanked here. The branch below then clears the
						// field instead of saving the default 0.
						selectedString = "";
					}
					
					if(StringUtils.isBlank(selectedString)) {
						frm_visitor_checkin.removeCustomValue(host, visit);
					}
					else {
						FieldResponse newResponse = new FieldResponse(visit.visit.id, selectedValue);
						host.putCustomValue(newResponse);
					}
					
					dialog.dismiss();
				}
			});
		//@on
		return build.create();
	}
}
