/*
 * Collects a vehicle's license plate, model and color and returns them to the calling screen as
 * string extras. One TextWatcher shared by the three fields refreshes every status icon on each
 * edit. One editor-action listener hides the keyboard on Done or Enter. Submitting, by the button
 * or by Done on the color field, goes through submitVehicle, which requires a non-blank plate.
 */
package com.nortedor.mpost.ui2;

import app.listeners.StatusBarActivity;

import app.ids.StringIds;

import app.util.DeviceUtils;
import app.util.StringUtils;

import app.view.ViewInflater;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortedor.mpost.R;

public class frm_visitor_checkin_vehicle extends StatusBarActivity {
	public static final int NONE = 0;

	@Override public final void onPopupClick(View v) { finish(); }
	@Override public final boolean isVisitorCheckinScreen() { return true; }

	public View plateClearButton, submitButton;
	public ImageView plateIcon, modelIcon, colorIcon;
	public EditText plateField, modelField, colorField;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.frm_visitor_checkin_vehicle);
		super.onCreate(savedInstanceState);

		setStatusResource(StringIds.mpost_visitor_add_vehicle_title);

		this.plateClearButton = findViewById(R.id.XButton);
		this.submitButton = findViewById(R.id.SubmitButton);
		this.plateIcon = (ImageView) findViewById(R.id.LicensePlateImageView);
		this.modelIcon = (ImageView) findViewById(R.id.ModelImageView);
		this.colorIcon = (ImageView) findViewById(R.id.ColorImageView);
		this.plateField = (EditText) findViewById(R.id.LicensePlateTextBox);
		this.modelField = (EditText) findViewById(R.id.ModelTextBox);
		this.colorField = (EditText) findViewById(R.id.ColorTextBox);

		// Event bind
		submitButton.setOnClickListener(new View.OnClickListener() { @Override public final void onClick(View v) {
			submitVehicle(); } });

		// Form controls bind
		TextWatcher nameWatcher = new TextWatcher() { @Override public final void afterTextChanged(Editable s) {
			String plate = ViewInflater.textOf(plateField), model = ViewInflater.textOf(modelField), color = ViewInflater.textOf(colorField);
			boolean hasPlate = !StringUtils.isBlank(plate),
					hasModel = !StringUtils.isBlank(model),
					hasColor = !StringUtils.isBlank(color);
			plateClearButton.setVisibility(hasPlate ? View.VISIBLE : View.GONE);
			plateIcon.setImageResource(hasPlate ? R.drawable.ic_action_accept : R.drawable.ic_action_cancel);
			modelIcon.setImageResource(hasModel ? R.drawable.ic_action_accept : R.drawable.ic_action_accept_faded);
			colorIcon.setImageResource(hasColor ? R.drawable.ic_action_accept : R.drawable.ic_action_accept_faded);
		}

		@Override public final void beforeTextChanged(CharSequence s, int start, int count, int after) { }
		@Override public final void onTextChanged(CharSequence s, int start, int before, int count) { }
		};
		plateField.addTextChangedListener(nameWatcher);
		modelField.addTextChangedListener(nameWatcher);
		colorField.addTextChangedListener(nameWatcher);
		TextView.OnEditorActionListener goToNextField = new TextView.OnEditorActionListener() {
			@Override public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done is either the IME Done action or an Enter key event; event is null for
				// plain IME actions, hence the null check.
				boolean done = actionId == EditorInfo.IME_ACTION_DONE ||
						event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
				if (done) {
					v.clearFocus();
					DeviceUtils.hideKeyboard(frm_visitor_checkin_vehicle.this, v);
					// Only the color field submits; plate and model just lose focus and hide the
					// keyboard.
					if (v == colorField)
						submitVehicle(); }
				return done; } };
		plateField.setOnEditorActionListener(goToNextField);
		modelField.setOnEditorActionListener(goToNextField);
		colorField.setOnEditorActionListener(goToNextField);

		// Data bind
		if (savedInstanceState == null) {
			plateField.setText(null);
			modelField.setText(null);
			colorField.setText(null);
		}
	}

	/**
	 * A blank plate returns silently and keeps the screen open; model and color may be blank.
	 */
	public final void submitVehicle() {
		String plate = ViewInflater.textOf(plateField), model = ViewInflater.textOf(modelField), color = ViewInflater.textOf(colorField);
		if (StringUtils.isBlank(plate))
			return;

		Intent intent = new Intent();
        intent.putExtra("LicensePlate", plate);
        intent.putExtra("Model", model);
        intent.putExtra("Color", color);
		// The result is set before finish so the caller receives the three extras with RESULT_OK.
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
}
