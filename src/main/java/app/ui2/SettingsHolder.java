/*
 * Finds the settings controls in an inflated view and gives six clickable views a
 * ChoiceClickListener, with codes 0 to 5. The two layout rows select their radio buttons, the
 * check views toggle themselves, and two more rows post true or false to booleanState.
 */
package app.ui2;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.RadioButton;

import androidx.lifecycle.MutableLiveData;

public final class SettingsHolder extends BaseHolder {
	public final View panel;
	public final CheckedTextView firstCheck, secondCheck;
	public final RadioButton firstRadio, secondRadio;
	public final MutableLiveData<Boolean> booleanState;

	public SettingsHolder(View view) {
		this.view = view;
		panel = view.findViewById(2131232112);
		firstCheck = view.findViewById(2131232228);
		secondCheck = view.findViewById(2131231430);
		View layTwo = view.findViewById(2131231689);
		View layThree = view.findViewById(2131231691);
		firstRadio = view.findViewById(2131231690);
		secondRadio = view.findViewById(2131231692);
		View trueLay = view.findViewById(2131230844);
		View falseLay = view.findViewById(2131230937);
		// It starts with no value, so observers get nothing until a true or false row is clicked.
		booleanState = new MutableLiveData<>();
		layTwo.setOnClickListener(new ChoiceClickListener(this, 0));
		layThree.setOnClickListener(new ChoiceClickListener(this, 1));
		firstCheck.setOnClickListener(new ChoiceClickListener(this, 2));
		secondCheck.setOnClickListener(new ChoiceClickListener(this, 3));
		trueLay.setOnClickListener(new ChoiceClickListener(this, 4));
		falseLay.setOnClickListener(new ChoiceClickListener(this, 5));
	}
}
