/*
 * Chooses and builds the dialog for editing one field value of an event occurrence. getFieldDialog
 * makes sure the occurrence has a value for the field and decides whether that value is locked. It
 * then either builds a locked view or picks an editor by field type, and returns null for types
 * that have no editor.
 */
package com.nortedor.mpost.ui;

import android.app.Dialog;
import android.content.Context;

import com.nortedor.mpost.business.Rights;
import com.nortedor.mpost.business.dom.EventFieldBSE;
import com.nortedor.mpost.business.dom.EventFieldType;
import com.nortedor.mpost.business.dom.EventFieldValueBSE;
import com.nortedor.mpost.business.dom.EventOccurrenceBSE;
import com.nortedor.mpost.business.dom.EventSubFormBSE;
import com.nortedor.shared.Tools;

public class EditFieldDialogFactory {
	private EditFieldDialogFactory() { }
	
	public static Dialog getFieldDialog(Context context, IListInvalidable invalidable,
			                             EventOccurrenceBSE eventOccurrence, EventSubFormBSE eventGroup,
			                             EventFieldBSE field) {
		EventFieldValueBSE value = eventOccurrence.ensureFieldValue(eventGroup, field);
		// Locked only when all three hold: the occurrence has a server ID, the value has one, and
		// the user lacks OPEN_EVENT_EDIT_VALUES. For example, a value downloaded by Download
		// (server ID "1") on a downloaded occurrence is locked for a user without that right.
		boolean isReadOnly = !Tools.Strings.isEmpty(eventOccurrence.getServerId()) && !Tools.Strings.isEmpty(value.getServerId()) && !Rights.get("OPEN_EVENT_EDIT_VALUES");
		
		// Editable values have their server ID cleared
		EditFieldDialogBuilder builder = null;
		if(isReadOnly)
			builder = new dlg_event_field_locked(context, invalidable, eventOccurrence, eventGroup, field, value);
		else {
			// The clearing happens before the type switch, so it applies even when no editor
			// matches and null is returned.
			value.setServerId(null);

			EventFieldType fieldType = field.getFieldType();
			switch(fieldType) {
			case Radio3:
			case PredefinedList:
			case CustomList:
				builder = new dlg_event_field_list(context, invalidable, eventOccurrence, eventGroup, field, value);
				break;
				
			case Radio2:
				builder = new dlg_event_field_yesno(context, invalidable, eventOccurrence, eventGroup, field, value);
				break;
				
			case Boolean:
				builder = new dlg_event_field_checkbox(context, invalidable, eventOccurrence, eventGroup, field, value);
				break;
				
			case EmailForNotification:
			case Characters:
				builder = new dlg_event_field_text(context, invalidable, eventOccurrence, eventGroup, field, value);
				break;
				
			case Text:
				builder = new dlg_event_field_textarea(context, invalidable, eventOccurrence, eventGroup, field, value);
				break;
				
			case Number:
				builder = new dlg_event_field_number(context, invalidable, eventOccurrence, eventGroup, field, value);
				break;
				
			case Time:
				builder = new dlg_event_field_time(context, invalidable, eventOccurrence, eventGroup, field, value);
				break;
				
			case Date:
				builder = new dlg_event_field_date(context, invalidable, eventOccurrence, eventGroup, field, value);
				break;
				
			case Label:
				builder = new dlg_event_field_label(context, invalidable, eventOccurrence, eventGroup, field, value);
				break;
			}
		}
		
		// Field types without a case above, such as Picture, Signature, GPS or Barcode, leave
		// builder null, and the caller gets no dialog.
		return (null == builder) ? null : builder.build();
	}
}
