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
		SettingsHolder h = this.holder;
		switch (this.action) {
			case 0:
				h.firstRadio.setChecked(true);
				h.secondRadio.setChecked(false);
				break;
			case 1:
				h.firstRadio.setChecked(false);
				h.secondRadio.setChecked(true);
				break;
			case 2:
				h.firstCheck.setChecked(!h.firstCheck.isChecked());
				break;
			case 3:
				h.secondCheck.setChecked(!h.secondCheck.isChecked());
				break;
			case 4:
				h.booleanState.setValue(Boolean.TRUE);
				break;
			default:
				h.booleanState.setValue(Boolean.FALSE);
				break;
		}
	}
}
