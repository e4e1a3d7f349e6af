/*
 * Base for dialogs that edit one field value of an event occurrence. The constructor stores the
 * context, the list to invalidate, the occurrence, its subform, the field and the value in
 * protected fields. Each subclass turns these into a Dialog in build().
 */
package com.nortedor.mpost.ui;

import android.app.Dialog;
import android.content.Context;

import com.nortedor.mpost.business.dom.EventFieldBSE;
import com.nortedor.mpost.business.dom.EventFieldValueBSE;
import com.nortedor.mpost.business.dom.EventOccurrenceBSE;
import com.nortedor.mpost.business.dom.EventSubFormBSE;

public abstract class EditFieldDialogBuilder {
	protected Context m_context;
	protected IListInvalidable m_invalidable;
	protected EventOccurrenceBSE m_eventOccurrence;
	protected EventSubFormBSE m_eventGroup;
	protected EventFieldBSE m_field;
	protected EventFieldValueBSE m_value;
	
	protected EditFieldDialogBuilder(Context context, IListInvalidable invalidable,
			                         EventOccurrenceBSE eventOccurrence, 
			                         EventSubFormBSE eventGroup, EventFieldBSE field,
			                         EventFieldValueBSE value) {
		m_context = context;
		m_invalidable = invalidable;
		m_eventOccurrence = eventOccurrence;
		m_eventGroup = eventGroup;
		m_field = field;
		m_value = value;
	}
	
	public abstract Dialog build();
}
