/*
 * Collects a material entry (name, description, quantity and reference) and returns it to the
 * calling screen as string extras. One TextWatcher shared by the four fields refreshes every
 * status icon on each edit. One editor-action listener hides the keyboard on Done or Enter.
 * Submitting, by the button or by Done on the reference field, goes through submitMaterial, which
 * requires a non-blank name. The popup closes the screen without setting a result.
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

public class frm_visitor_checkin_material extends StatusBarActivity {
	public static final int NONE = 0;

	@Override public final void onPopupClick(View v) { finish(); }
	@Override public final boolean isVisitorCheckinScreen() { return true; }

	public View nameClearButton, submitButton;
	public ImageView nameIcon, descriptionIcon, quantityIcon, referenceIcon;
	public EditText nameField, descriptionField, quantityField, referenceField;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.frm_visitor_checkin_material);
		super.onCreate(savedInstanceState);

		setStatusResource(StringIds.mpost_visitor_add_material_title);

		this.nameClearButton = findViewById(R.id.XButton);
		this.submitButton = findViewById(R.id.SubmitButton);
		this.nameIcon = (ImageView) findViewById(R.id.MaterialNameImageView);
		this.descriptionIcon = (ImageView) findViewById(R.id.MaterialDescriptionImageView);
		this.quantityIcon = (ImageView) findViewById(R.id.MaterialQuantityImageView);
		this.referenceIcon = (ImageView) findViewById(R.id.MaterialReferenceImageView);
		this.nameField = (EditText) findViewById(R.id.MaterialNameTextBox);
		this.descriptionField = (EditText) findViewById(R.id.MaterialDescriptionTextBox);
		this.quantityField = (EditText) findViewById(R.id.MaterialQuantityTextBox);
		this.referenceField = (EditText) findViewById(R.id.MaterialReferenceTextBox);

		// Event bind
		submitButton.setOnClickListener(new View.OnClickListener() { @Override public final void onClick(View v) {
			submitMaterial(); } });

		// Form controls bind
		TextWatcher nameWatcher = new TextWatcher() { @Override public final void afterTextChanged(Editable s) {
			String materialName = ViewInflater.textOf(nameField), description = ViewInflater.textOf(descriptionField),
					quantity = ViewInflater.textOf(quantityField), reference = ViewInflater.textOf(referenceField);
			boolean hasName = !StringUtils.isBlank(materialName),
					hasDescription = !StringUtils.isBlank(description),
					hasQuantity = !StringUtils.isBlank(quantity),
					hasReference = !StringUtils.isBlank(reference);
			nameClearButton.setVisibility(hasName ? View.VISIBLE : View.GONE);
			nameIcon.setImageResource(hasName ? R.drawable.ic_action_accept : R.drawable.ic_action_cancel);
			descriptionIcon.setImageResource(hasDescription ? R.drawable.ic_action_accept : R.drawable.ic_action_accept_faded);
			quantityIcon.setImageResource(hasQuantity ? R.drawable.ic_action_accept : R.drawable.ic_action_accept_faded);
			referenceIcon.setImageResource(hasReference ? R.drawable.ic_action_accept : R.drawable.ic_action_accept_faded);
		}

		@Override public final void beforeTextChanged(CharSequence s, int start, int count, int after) { }
		@Override public final void onTextChanged(CharSequence s, int start, int before, int count) { }
		};
		nameField.addTextChangedListener(nameWatcher);
		descriptionField.addTextChangedListener(nameWatcher);
		quantityField.addTextChangedListener(nameWatcher);
		referenceField.addTextChangedListener(nameWatcher);
		TextView.OnEditorActionListener goToNextField = new TextView.OnEditorActionListener() {
			@Override public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done is either the IME Done action or an Enter key event; event is null for
				// plain IME actions, hence the null check.
				boolean done = actionId == EditorInfo.IME_ACTION_DONE ||
						event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
				if (done) {
					v.clearFocus();
					DeviceUtils.hideKeyboard(frm_visitor_checkin_material.this, v);
					// Only the reference field submits; the other fields just lose focus and hide
					// the keyboard.
					if (v == referenceField)
						submitMaterial(); }
				// Returning true consumes the action, so the IME's default handling does not run
				// as well.
				return done; } };
		nameField.setOnEditorActionListener(goToNextField);
		descriptionField.setOnEditorActionListener(goToNextField);
		quantityField.setOnEditorActionListener(goToNextField);
		referenceField.setOnEditorActionListener(goToNextField);

		// Data bind
		if (savedInstanceState == null) {
			nameField.setText(null);
			descriptionField.setText(null);
			quantityField.setText(null);
			referenceField.setText(null);
		}
	}

	/**
	 * A blank name returns silently and leaves the screen open. Quantity is returned as raw text
	 * without parsing, and the optional fields are not checked.
	 */
	public final void submitMaterial() {
		String name = ViewInflater.textOf(nameField), description = ViewInflater.textOf(descriptionField),
				quantity = ViewInflater.textOf(quantityField), reference = ViewInflater.textOf(referenceField);
		if (StringUtils.isBlank(name))
			return;

		Intent intent = new Intent();
		intent.putExtra("Name", name);
		intent.putExtra("Description", description);
		intent.putExtra("Quantity", quantity);
		intent.putExtra("Reference", reference);
		// The result is set before finish so the caller receives the extras with RESULT_OK.
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
}
