/*
 * Enables one of the inspection fragment's submit buttons only while the watched text is
 * non-empty. Mode 0 drives the manual submit button and any other mode drives the regular one. The
 * before-change and on-change callbacks do nothing.
 */
package app.events;

import android.text.Editable;
import android.text.TextWatcher;

import com.nortedor.mpost.ui2.campaign.frm_inspection;

public final class InspectionTextWatcher implements TextWatcher {
	public final frm_inspection inspection;
	
	public final int mode;

	public InspectionTextWatcher(final frm_inspection fragment, final int mode) {
		this.mode = mode;
		inspection = fragment;
	}

	private final void manualBeforeTextChanged(int start, int count, int after, CharSequence text) {}

	private final void submitBeforeTextChanged(int start, int count, int after, CharSequence text) {}

	private final void manualOnTextChanged(int start, int before, int count, CharSequence text) {}

	private final void submitOnTextChanged(int start, int before, int count, CharSequence text) {}

	@Override public final void afterTextChanged(Editable editable) {
		switch (mode) {
			case 0: {
				// length() <= 0 holds only for empty text, so the button turns on with the first
				// character and off again once the text is cleared.
				inspection.manualSubmitButton.setEnabled(!(editable.length() <= 0));
				break;
			}
			default: {
				inspection.submitButton.setEnabled(!(editable.length() <= 0));
				break;
			}
		}

	}

	@Override public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
		switch (mode) {
			case 0: {
				break;
			}
			case 1: {
				break;
			}
		}

	}

	@Override
	public final void onTextChanged(CharSequence text, int start, int before, int count) {
		switch (mode) {
			case 0: {
				break;
			}
			case 1: {
				break;
			}
		}

	}


}
