package com.nortedor.mpost.ui2;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.nortedor.mpost.R;

import app.listeners.EditorActionDispatcher;
import app.listeners.PersonAddClickListener;
import app.listeners.StatusBarActivity;

import app.ids.StringIds;

import app.sync.FormSyncHelper;

import app.view.ViewInflater;

import app.util.StringUtils;

/**
 * Form for adding a visitor or employee by name and company, returning the entry to the caller in
 * the result intent.
 */
public class frm_person_add extends StatusBarActivity {
    public static final int DEFAULT_INDEX = 0;

    // Layout components
    public View submitButton;
    public View recurrentPanel;
    public ImageView firstNameIcon;
    public ImageView lastNameIcon;
    public ImageView companyIcon;
    public ImageView recurrentIcon;
    public EditText firstNameInput;
    public EditText lastNameInput;
    public EditText companyInput;
    public View recurrentYesButton;
    public View recurrentNoButton;

    // Which inputs are mandatory
    public boolean nameRequired;
    public boolean companyRequired;

    // Is entry recurrent?
    public Boolean isRecurrent;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        // Sets the content view
        setContentView(R.layout.frm_person_add);

        // Call the superclass
        super.onCreate(savedInstanceState);

        // Gets the components
        submitButton = findViewById(R.id.btn_add);
        View btnCancel = findViewById(R.id.btn_search);
        recurrentPanel = findViewById(R.id.list_person_recurrent);
        firstNameIcon = (ImageView)findViewById(R.id.adp_fname_opt_icon);
        lastNameIcon = (ImageView)findViewById(R.id.adp_lname_opt_icon);
        companyIcon = (ImageView)findViewById(R.id.adp_company_opt_icon);
        recurrentIcon = (ImageView)findViewById(R.id.adp_opt_icon);
        firstNameInput = (EditText)findViewById(R.id.adp_fname_opt_txt);
        lastNameInput = (EditText)findViewById(R.id.adp_lname_opt_txt);
        companyInput = (EditText)findViewById(R.id.adp_company_opt_txt);
        recurrentYesButton = findViewById(R.id.adp_yes);
        recurrentNoButton = findViewById(R.id.adp_no);

        // Sets the button listeners
        btnCancel.setOnClickListener(new PersonAddClickListener(this, 0));

        // Sets a text watcher on inputs to watch data change (required for showing the ADD button)
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Empty
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Updates form state
                refreshFormState();
            }
        };

        // One watcher re-checks the whole form after any edit.
        firstNameInput.addTextChangedListener(watcher);
        lastNameInput.addTextChangedListener(watcher);
        companyInput.addTextChangedListener(watcher);

        // Sets the editor action listener on the inputs
        EditorActionDispatcher genericEditorListener = new EditorActionDispatcher(6, this);

        firstNameInput.setOnEditorActionListener(genericEditorListener);
        lastNameInput.setOnEditorActionListener(genericEditorListener);
        companyInput.setOnEditorActionListener(genericEditorListener);

        // Sets the button listeners
        PersonAddClickListener recurrentClickListener = new PersonAddClickListener(this, 1);

        recurrentYesButton.setOnClickListener(recurrentClickListener);
        recurrentNoButton.setOnClickListener(recurrentClickListener);

        // Establishes flags, using the extras
        if (savedExtras.getInt("PersonType") == 1) {
            // Set status message and title
            setStatusResource(StringIds.mpost_visitor_add_person_visitor);

            // Updates layout to display correct information/elements
            if (FormSyncHelper.hasRight("VISITORS_RECURRENT-VISITOR")) {
                recurrentPanel.setVisibility(View.VISIBLE);

                // Restores the recurrent choice made before the screen was recreated
                if (savedInstanceState != null && savedInstanceState.containsKey("IsRecurrent")) {
                    isRecurrent = Boolean.valueOf(savedInstanceState.getBoolean("IsRecurrent"));
                }
            }
            else {
                recurrentPanel.setVisibility(View.GONE);

                // Initially not recurrent, if the user is not allowed to choose
                isRecurrent = Boolean.valueOf(false);
            }

            nameRequired = savedExtras.getBoolean("VisitorNameMandatory", true);
            companyRequired = savedExtras.getBoolean("VisitorCompanyMandatory");
        }
        else if (savedExtras.getInt("PersonType") == 2) {
            // Set status message and title
            setStatusResource(StringIds.mpost_visitor_add_person_employee);

            // Updates layout to display correct information/elements
            recurrentPanel.setVisibility(View.GONE);

            // Employees are not recurrent
            isRecurrent = Boolean.valueOf(false);

            nameRequired = true;
            companyRequired = false;
        }
        else {
            // Closes this screen
            finish();
            // Returns so a closed screen does not clear the inputs.
            return;
        }

        // Clears inputs
        if (savedInstanceState == null) {
            // setText fires the watcher, so this also runs refreshFormState and sets the initial
            // button and icon state.
            firstNameInput.setText(null);
            lastNameInput.setText(null);
            companyInput.setText(null);
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keeps the recurrent choice across recreation
        if (isRecurrent != null) {
            outState.putBoolean("IsRecurrent", isRecurrent.booleanValue());
        }
    }

    @Override
    public final void onPopupClick(final View v) {
        // Close this screen
        finish();
    }

    public final void refreshFormState() {
        // Determines if form contents are fine
        boolean firstNameOk = !StringUtils.isEmpty(ViewInflater.getText(firstNameInput));
        boolean lastNameOk = !StringUtils.isEmpty(ViewInflater.getText(lastNameInput));
        boolean companyOk = !StringUtils.isEmpty(ViewInflater.getText(companyInput));
        boolean recurrentOk = (this.isRecurrent != null);

        // The name passes only when both first and last name are filled. Either one alone is not
        // enough.
        boolean nameOk = (!nameRequired || (firstNameOk && lastNameOk));
        boolean formOk = (nameOk && (!companyRequired || companyOk) && recurrentOk);

        // Updates the add button visibility
        submitButton.setVisibility(formOk ? View.VISIBLE : View.GONE);

        // Updates icons
        int optionalIcon = (nameRequired ? R.drawable.blue_delete_ffs_22 : R.drawable.blue_ffs_21);
        int mandatoryIcon = R.drawable.blue_delete_ffs_22;

        firstNameIcon.setImageResource(firstNameOk ? R.drawable.blue_ffs_22 : optionalIcon);
        lastNameIcon.setImageResource(lastNameOk ? R.drawable.blue_ffs_22 : optionalIcon);
        companyIcon.setImageResource(companyOk ? R.drawable.blue_ffs_22 : (companyRequired ? mandatoryIcon : R.drawable.blue_ffs_21));
        // The recurrent choice is always mandatory, so it never uses the optional icon.
        recurrentIcon.setImageResource(recurrentOk ? R.drawable.blue_ffs_22 : R.drawable.blue_delete_ffs_22);

        // Updates the recurrent buttons state (visually)
        recurrentYesButton.setSelected(this.isRecurrent != null && this.isRecurrent.booleanValue() == true);
        recurrentNoButton.setSelected(this.isRecurrent != null && this.isRecurrent.booleanValue() == false);
    }

    public final void returnResult() {
        // Retrieves inputs
        String firstName = ViewInflater.getText(firstNameInput);
        String lastName = ViewInflater.getText(lastNameInput);
        String company = ViewInflater.getText(companyInput);

        // Determines if form is ok (should be at this point but this validation should exist)
        boolean firstNameOk = !StringUtils.isEmpty(firstName);
        boolean lastNameOk = !StringUtils.isEmpty(lastName);
        boolean companyOk = !StringUtils.isEmpty(company);
        boolean recurrentOk = (isRecurrent != null);

        boolean nameOk = (!nameRequired || (firstNameOk && lastNameOk));
        boolean formOk = (nameOk && (!companyRequired || companyOk) && recurrentOk);

        // If form is not ok, stop processing
        if (!formOk) {
            // An incomplete form returns silently and keeps the screen open.
            return;
        }

        // Creates intent to hold data
        Intent intent = new Intent();
        // Echoed back so the caller can tell a visitor from an employee.
        intent.putExtra("PersonType", savedExtras.getInt("PersonType")); // PersonType is simply an echo of field content
        intent.putExtra("Firstname", firstName);
        intent.putExtra("Lastname", lastName);
        intent.putExtra("Company", company);
        // isRecurrent is non-null here because recurrentOk passed.
        intent.putExtra("IsRecurrent", isRecurrent);

        // Sets the result code
        setResult(RESULT_OK, intent);

        // Finishes this activity
        finish();
    }
}
