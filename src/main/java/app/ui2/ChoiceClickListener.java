/*
 * Carries out one of six actions on a SettingsHolder when clicked, chosen by the integer code
 * given at construction. Codes 0 and 1 check one radio button and clear the other, so only one of
 * the pair is selected. Codes 2 and 3 flip a checked text view, and code 4 posts true to
 * booleanState.
 */
package app.ui2;

import android.view.View;

public final class ChoiceClickListener implements View.OnClickListener {
	public final int action;
	public final SettingsHolder holder;
	
	public ChoiceClickListener(SettingsHolder holder, int action) {
		this.action = action;
		this.holder = holder;
	}
	
	@Override
	public final void onClick(View v) {
		switch (this.action) {
			case 0:
				holder.firstRadio.setChecked(true);
				holder.secondRadio.setChecked(false);
				break;
			case 1:
				holder.firstRadio.setChecked(false);
				holder.secondRadio.setChecked(true);
				break;
			case 2:
				holder.firstCheck.setChecked(!holder.firstCheck.isChecked());
				break;
			case 3:
				holder.secondCheck.setChecked(!holder.secondCheck.isChecked());
				break;
			case 4:
				holder.booleanState.setValue(Boolean.TRUE);
				break;
			// Any other code, including the 5 used by SettingsHolder, posts false.
			default:
				holder.booleanState.setValue(Boolean.FALSE);
				break;
		}
	}
}
