/*
 * Runs the change-password screen. submit checks the three fields and starts ChangePasswordTask,
 * which calls ServiceLocator.syncInfo.getLatestDraft off the UI thread. The task maps the server's
 * error codes onto the screen's ERROR_ constants, and on success it updates the stored user and
 * the session, or passes a built sign-on response to SessionManager. The task keeps a reference
 * back to the activity. That reference is detached in onRetainCustomNonConfigurationInstance and
 * reattached in onCreate, so a running request survives a configuration change, and a non-null
 * pendingTask means the screen is busy. onCreate reads an optional byte handoff of auth info: with
 * it, login comes from the handoff and leaving opens another screen; without it, login comes from
 * the current session.
 */
package com.nortedor.mpost.ui2;

import app.sync.TranslationManager;

import app.model2.AuthInfo;
import app.model2.PasswordRules;

import app.model4.AssignableUser;
import app.model4.Session;

import app.ids.StringIds;

import app.view.ViewInflater;

import app.listeners.ChangePasswordClickListener;
import app.listeners.EditorActionDispatcher;
import app.listeners.StatusBarActivity;

import app.sync.AppBootstrap;
import app.sync.PasswordPolicy;
import app.sync.SessionManager;

import app.util.ByteArrayUtils;
import app.util.DataStore;
import app.util.ServiceLocator;
import app.util.StringUtils;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Date;

import com.nortedor.mpost.R;

public class frm_change_password
	extends StatusBarActivity
{
	/**
	 * The inputs are set by submit before execute. success, errorCode and errorMessage are written
	 * in doInBackground and read on the UI thread in the callbacks. activity is null while the
	 * task is detached, and both callbacks then do nothing.
	 */
	public static final class ChangePasswordTask
		extends AsyncTask<Void,Void,Void>
	{
		public frm_change_password activity;
		public String login;
		public String currentPassword;
		public String newPassword;
		public AuthInfo authInfo;
		public boolean success;
		public int errorCode;
		public String errorMessage;

		@SuppressWarnings("synthetic-access")
		@Override
		public final Void doInBackground(Void ... params)
		{
			// A null result counts as a connection failure. Nothing is recorded once the task is
			// cancelled, so success stays false and errorCode stays ERROR_NONE.
			DataStore.Penalty result = ServiceLocator.syncInfo
				.getLatestDraft(login, currentPassword, newPassword);
			if(!isCancelled())
			{
				if(result == null)
				{
					errorCode = ERROR_CONNECTION;
				}
				else if(result.success)
				{
					success = true;

					Context context = AppBootstrap.appContext;
					if(context != null)
					{
						// The stored user record for this login has its passwordBag cleared and is
						// written back; if no record loads, nothing is written.
						AssignableUser user = new AssignableUser();
						if(user.loadByStringId(context, login))
						{
							user.passwordBag = null;
							user.updateFromContext(context);
						}

						Session session = SessionManager.getSession();
						if(session != null)
						{
							String userId = session.userId;
							// A null userId becomes empty, so the equals check below simply fails
							// to match instead of throwing.
							if(userId == null)
							{
								userId = "";
							}

							// Only a session that belongs to the user whose password changed is
							// made visible again and gets the returned hash stored under
							// AUTHENTICATED_PASSWORDHASH; a session for another user is left as it
							// is.
							if(userId.equals(login))
							{
								session.isHidden = false;
								session.updateFromContext(context);

								ServiceLocator.preferences
									.putStringValue(context, "AUTHENTICATED_PASSWORDHASH", result.passwordHash);
							}
						}
						else
						{
							// With no session, a sign-on response is built from the handed-over
							// auth info, with the expiry warning cleared. Without auth info,
							// signon stays null and is passed on as null.
							DataStore.Shipment signon = null;

							String password = result.passwordHash;
							if(authInfo != null)
							{
								signon = new DataStore.Shipment();
								signon.status = 0;
								signon.login = authInfo.login;
								signon.userId = authInfo.userId;
								signon.firstname = authInfo.firstName;
								signon.lastname = authInfo.lastName;
								signon.roleId = authInfo.roleId;
								// The bag holds a hash of the passwordHash returned by the server,
								// not of the newly typed password.
								signon.passwordBag = StringUtils
									.hashString(password);
								signon.languageId = authInfo.languageId;
								signon.authToken = authInfo.authToken;
								signon.active = false;
							}

							SessionManager
								.onLoginResponse(signon);
						}
					}
				}
				else
				{
					// Server codes 1 to 8 map one to one onto the current-password and policy
					// errors. Any other code, for example 0 or 9, becomes ERROR_FAILED. This local
					// shadows the field and is copied into it after the switch.
					int errorCode;
					switch(result.errorCode)
					{
						case 1:
							errorCode = ERROR_INVALID_CURRENT;
							break;

						case 2:
							errorCode = ERROR_NO_MIN_LENGTH;
							break;

						case 3:
							errorCode = ERROR_NO_MAX_LENGTH;
							break;

						case 4:
							errorCode = ERROR_NO_LOWERCASE;
							break;

						case 5:
							errorCode = ERROR_NO_UPPERCASE;
							break;

						case 6:
							errorCode = ERROR_NO_NUMBER;
							break;

						case 7:
							errorCode = ERROR_NO_SPECIAL;
							break;

						case 8:
							errorCode = ERROR_NO_DIFFERENCE;
							break;

						default:
							errorCode = ERROR_FAILED;
							break;
					}

					this.errorCode = errorCode;
					// The server's message is kept so that showError can pass it as the format
					// argument of the translated text.
					this.errorMessage = result.errorMessage;
				}
			}

			return null;
		}

		@Override
		public final void onPostExecute(Void result)
		{
			// The fields are copied before the activity's pendingTask is cleared, and a null
			// activity means there is no screen to update.
			frm_change_password activity = this.activity;
			if(activity != null)
			{
				boolean success = this.success;
				int errorCode = this.errorCode;
				String errorMessage = this.errorMessage;

				// Clearing pendingTask marks the screen idle, so a later back press leaves instead
				// of cancelling.
				activity.pendingTask = null;
				if(success)
				{
					// RESULT_OK reports the success to the caller; leaveScreen may then open the
					// next screen before finishing.
					activity.setResult(RESULT_OK);
					activity.leaveScreen();
				}
				else
				{
					activity.setBusy(false);
					activity.showError(errorCode, errorMessage);
				}
			}
		}

		@Override
		public final void onCancelled(Void result)
		{
			// After a back-press cancel, the form becomes editable again with no message, because
			// ERROR_NONE maps to no text and hides the error container.
			frm_change_password activity = this.activity;
			if(activity != null)
			{
				activity.pendingTask = null;
				activity.setBusy(false);
				activity.showError(ERROR_NONE, null);
			}
		}
	}

	/**
	 * Screen-local codes. showError turns every one except ERROR_NONE into a translated message.
	 */
	private static final int ERROR_NONE = 0;
	private static final int ERROR_GENERAL = 1;
	private static final int ERROR_CONNECTION = 2;
	private static final int ERROR_INVALID_CURRENT = 3;
	private static final int ERROR_INVALID_NEW = 4;
	private static final int ERROR_INVALID_REPEAT = 5;
	private static final int ERROR_FAILED = 6;
	private static final int ERROR_NO_MIN_LENGTH = 7;
	private static final int ERROR_NO_MAX_LENGTH = 8;
	private static final int ERROR_NO_LOWERCASE = 9;
	private static final int ERROR_NO_UPPERCASE = 10;
	private static final int ERROR_NO_NUMBER = 11;
	private static final int ERROR_NO_SPECIAL = 12;
	private static final int ERROR_NO_DIFFERENCE = 13;

	public View contentPanel;
	public View submitButton;
	public View secondaryButton;
	public View warningPanel;
	public TextView warningText;
	public View helpLink;
	public View formPanel;
	public View expiredNotice;
	public View policyPanel;
	public View minLengthRow;
	public TextView minLengthText;
	public View lowercaseRow;
	public View uppercaseRow;
	public View numberRow;
	public View specialRow;
	public View historyRow;
	public TextView historyText;
	public View errorContainer;
	public TextView errorText;
	public EditText currentPasswordEdit;
	public EditText newPasswordEdit;
	public EditText repeatPasswordEdit;
	public View progressIndicator;

	/**
	 * The user whose password is changed, taken from the handoff or else from the session;
	 * onCreate finishes the screen when it is empty.
	 */
	public String login;
	/**
	 * Non-null only when the handoff was read without error. It decides whether leaveScreen opens
	 * another screen and whether the task builds a sign-on response.
	 */
	public AuthInfo authInfo;
	/**
	 * Set by submit and cleared by the task callbacks and by leaveScreen. onBackPressed and the
	 * final setBusy in onCreate key off it.
	 */
	public ChangePasswordTask pendingTask;

	/**
	 * Enables submit only when all three fields are non-empty; whether new and repeat match is
	 * left to submit. Runs on every edit through the shared watcher, and once at the end of
	 * onCreate.
	 */
	public final void updateSubmitState()
	{
		String currentPassword = ViewInflater.getText(currentPasswordEdit);
		String newPassword = ViewInflater.getText(newPasswordEdit);
		String repeatPassword = ViewInflater.getText(repeatPasswordEdit);

		brk: {
			if(StringUtils.isEmpty(currentPassword))
				break brk;
			if(StringUtils.isEmpty(newPassword))
				break brk;
			if(StringUtils.isEmpty(repeatPassword))
				break brk;

			submitButton.setEnabled(true);
			return;
		}

		submitButton.setEnabled(false);
	}

	/**
	 * Checks run in the order current, new, repeat and stop at the first failure, so an empty
	 * current password is reported even if other fields are also wrong. Example: current "a", new
	 * "b", repeat "c" gives ERROR_INVALID_REPEAT. Policy rules are not checked here; the server
	 * reports them.
	 */
	public final void submit()
	{
		int errorCode = ERROR_NONE;

		String currentPassword = ViewInflater.getText(currentPasswordEdit);
		String newPassword = ViewInflater.getText(newPasswordEdit);
		String repeatPassword = ViewInflater.getText(repeatPasswordEdit);

		brk: {
			if(StringUtils.isEmpty(currentPassword))
			{
				errorCode = ERROR_INVALID_CURRENT;
				break brk;
			}

			if(StringUtils.isEmpty(newPassword))
			{
				errorCode = ERROR_INVALID_NEW;
				break brk;
			}

			if(!newPassword.equals(repeatPassword))
			{
				errorCode = ERROR_INVALID_REPEAT;
				break brk;
			}
		}

		if(errorCode == ERROR_NONE)
		{
			// The fields are disabled before the task starts, so the user cannot edit them while
			// the request runs.
			setBusy(true);

			ChangePasswordTask task = new ChangePasswordTask();
			task.activity = this;
			task.login = login;
			task.currentPassword = currentPassword;
			task.newPassword = newPassword;
			task.authInfo = authInfo;
			pendingTask = task;

			task.execute();
		}
		else
		{
			showError(errorCode, null);
		}
	}

	@SuppressWarnings("synthetic-access")
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		// setContentView runs before super.onCreate; the course-incomplete screen uses the same
		// order.
		setContentView(R.layout.frm_change_password);
		super.onCreate(savedInstanceState);

		setStatusResource(StringIds.mpost_menu_leftdrawer_change_password);

		featureFlags.reset();

		contentPanel = findViewById(R.id.contentpanel);
		submitButton = findViewById(R.id.btn_submit);
		secondaryButton = findViewById(R.id.btn_back);
		warningPanel = findViewById(R.id.warningpanel);
		warningText = (TextView)findViewById(R.id.warningtext);
		helpLink = findViewById(R.id.btn_changehelp);
		formPanel = findViewById(R.id.formpanel);
		expiredNotice = findViewById(R.id.expiredtext);
		policyPanel = findViewById(R.id.policypanel);
		minLengthRow = findViewById(R.id.minlengthrow);
		minLengthText = (TextView)findViewById(R.id.minlengthtext);
		lowercaseRow = findViewById(R.id.lowercaserow);
		uppercaseRow = findViewById(R.id.uppercaserow);
		numberRow = findViewById(R.id.numberrow);
		specialRow = findViewById(R.id.specialrow);
		historyRow = findViewById(R.id.historyrow);
		historyText = (TextView)findViewById(R.id.historytext);
		errorContainer = findViewById(R.id.errorcontainer);
		errorText = (TextView)findViewById(R.id.errortext);
		currentPasswordEdit = (EditText)findViewById(R.id.edit_current);
		newPasswordEdit = (EditText)findViewById(R.id.edit_new);
		repeatPasswordEdit = (EditText)findViewById(R.id.edit_repeat);
		progressIndicator = findViewById(R.id.imgbusy);

		// The three buttons share one listener class and are told apart by the index passed: 0
		// submit, 1 back, 2 help.
		submitButton.setOnClickListener(new ChangePasswordClickListener(this, 0));
		secondaryButton.setOnClickListener(new ChangePasswordClickListener(this, 1));
		helpLink.setOnClickListener(new ChangePasswordClickListener(this, 2));
		repeatPasswordEdit.setOnEditorActionListener(new EditorActionDispatcher(
			1, this));

		// One watcher serves all three fields; only afterTextChanged acts, and it re-evaluates the
		// submit button.
		TextWatcher textWatcher = new TextWatcher()
			{
				@Override
				public void afterTextChanged(Editable s)
				{
					updateSubmitState();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
					int count, int after)
				{
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
					int count)
				{
				}
			};
		currentPasswordEdit.addTextChangedListener(textWatcher);
		newPasswordEdit.addTextChangedListener(textWatcher);
		repeatPasswordEdit.addTextChangedListener(textWatcher);

		// A task carried over a configuration change is given this new instance, so its result
		// reaches the current screen; setBusy at the end of onCreate shows its progress.
		pendingTask = (ChangePasswordTask)getLastCustomNonConfigurationInstance();
		if(pendingTask != null)
		{
			pendingTask.activity = this;
		}

		byte[] passwordHandoff = savedExtras
			.getByteArray("SignonAuthInfo");
		AuthInfo authInfo;
		// The fields are read in the order frm_signon writes them: password, userId, login,
		// firstName, lastName, roleId, languageId, the password bag, authToken, active and the date
		// of the last change in seconds. Any read failure discards the whole handoff.
		ByteArrayUtils.ByteReader passwordHandoffReader = new ByteArrayUtils.ByteReader(passwordHandoff);
		// With no handoff bytes, authInfo stays null and the screen works from the session user.
		if(passwordHandoffReader.hasRemaining())
		{
			try
			{
				authInfo = new AuthInfo();
				authInfo.password = passwordHandoffReader.readVarString();
				authInfo.userId = passwordHandoffReader.readVarString();
				authInfo.login = passwordHandoffReader.readVarString();
				authInfo.firstName = passwordHandoffReader.readVarString();
				authInfo.lastName = passwordHandoffReader.readVarString();
				authInfo.roleId = passwordHandoffReader.readVarString();
				authInfo.languageId = passwordHandoffReader.readVarString();
				authInfo.passwordBag = passwordHandoffReader.readVarBytes();
				authInfo.authToken = passwordHandoffReader.readVarString();
				authInfo.active = passwordHandoffReader.readBoolean();
				authInfo.lastChange = StringUtils
					.toDate(passwordHandoffReader.readVarInt());
			}
			catch (Exception ex)
			{
				authInfo = null;
			}
		}
		else
		{
			authInfo = null;
		}
		this.authInfo = authInfo;

		boolean showWarning = false;

		if(authInfo != null)
		{
			// An expired password shows the expired notice. A password that is still valid shows
			// the expiry warning instead, but only on first creation.
			boolean expired = PasswordPolicy.isPasswordExpired(authInfo.lastChange);
			expiredNotice.setVisibility(expired ? View.VISIBLE : View.GONE);
			this.login = authInfo.login;

			// On recreation this block is skipped, so the warning panel is not shown again and the
			// current password is not filled in again.
			if(savedInstanceState == null)
			{
				showWarning = !expired;

				currentPasswordEdit.setText(authInfo.password);
				// The current-password field is pre-filled from the handoff and hidden; it shows
				// only when the handoff password is empty. showError brings it back if the server
				// rejects that password.
				currentPasswordEdit.setVisibility((StringUtils.isEmpty(this.authInfo.password)) ? View.VISIBLE : View.GONE);
			}
		}
		else
		{
			expiredNotice.setVisibility(View.GONE);
			this.login = SessionManager
				.getUserId();
		}

		// With no login from either source, the screen closes at once and nothing below runs.
		if(StringUtils.isEmpty(this.login))
		{
			finish();
			return;
		}

		showExpiryWarning(showWarning);

		PasswordRules passwordPolicy = PasswordPolicy
			.getPasswordPolicy();
		// A minimum of 1 or less counts as no rule, and so does a history count of 1 or less. For
		// example, minLength 8 shows the row with 8 filled in, while minLength 1 hides it. The
		// text is set even when the row is hidden.
		minLengthRow.setVisibility((passwordPolicy.minLength > 1) ?
				View.VISIBLE : View.GONE);
		minLengthText.setText(TranslationManager.getFormattedTranslation(
			StringIds.mpost_change_password_policy_minimum,
			passwordPolicy.minLength));
		lowercaseRow.setVisibility(passwordPolicy.lowercaseRequired ?
			View.VISIBLE : View.GONE);
		uppercaseRow.setVisibility(passwordPolicy.uppercaseRequired ?
			View.VISIBLE : View.GONE);
		numberRow.setVisibility(passwordPolicy.digitRequired ?
			View.VISIBLE : View.GONE);
		specialRow.setVisibility(passwordPolicy.symbolRequired ?
			View.VISIBLE : View.GONE);
		historyRow.setVisibility((passwordPolicy.historyCount > 1) ?
			View.VISIBLE : View.GONE);
		historyText.setText(TranslationManager.getFormattedTranslation(
			StringIds.mpost_change_password_policy_history,
			passwordPolicy.historyCount));

		// This repeats the row tests above, so the panel hides exactly when every row is hidden.
		boolean policyAvailable = (passwordPolicy.minLength > 1)
			|| passwordPolicy.lowercaseRequired
			|| passwordPolicy.uppercaseRequired
			|| passwordPolicy.digitRequired
			|| passwordPolicy.symbolRequired
			|| (passwordPolicy.historyCount > 1);
		policyPanel.setVisibility(policyAvailable ? View.VISIBLE : View.GONE);

		updateSubmitState();
		// The screen stays busy when a carried-over task is still running.
		setBusy(pendingTask != null);
	}

	/**
	 * true shows the warning panel and back button and hides the form and submit; false does the
	 * reverse. onCreate passes true only when authInfo is set, which the true branch needs because
	 * it reads authInfo.lastChange.
	 */
	public final void showExpiryWarning(boolean isExpired)
	{
		warningPanel.setVisibility(isExpired ? View.VISIBLE : View.GONE);
		secondaryButton.setVisibility(isExpired ? View.VISIBLE : View.GONE);
		formPanel.setVisibility(isExpired ? View.GONE : View.VISIBLE);
		submitButton.setVisibility(isExpired ? View.GONE : View.VISIBLE);
		if(isExpired)
		{
			Date d = authInfo.lastChange;
			PasswordRules passwordPolicy = PasswordPolicy.getPasswordPolicy();
			// days starts as the policy's expiry period and keeps that value when lastChange is
			// null.
			int days = passwordPolicy.expiryDays;
			if(d != null)
			{
				int seconds = StringUtils
					.toSeconds(d);
				// Example: last change at second 1,000,000 with expiryDays 30 gives a deadline of
				// 3,592,000. If now is 3,400,000, then (192,000 + 43,200) / 86,400 = 2 days. A
				// deadline already passed gives 0.
				seconds += (days * 86400);
				int now = StringUtils
					.toSeconds(StringUtils.getCurrentDate(AppBootstrap.appContext));
				// remaining time rounded to the nearest whole day
				days = ((seconds > now) ?
					((seconds - now + 43200) / 86400) : 0);
			}

			// More than one day uses the plural text; 0 or 1 uses the single-day text. The day
			// count is formatted in either way.
			warningText.setText(TranslationManager
				.getFormattedTranslation((days > 1) ?
					StringIds.mpost_change_password_warning_multiple_days :
					StringIds.mpost_change_password_warning_single_day,
					days));
		}
	}

	/**
	 * The task is detached from this instance before it is handed on, so a callback that arrives
	 * in between touches no views of the old screen.
	 */
	@Override
	public final Object onRetainCustomNonConfigurationInstance()
	{
		ChangePasswordTask pendingTask = this.pendingTask;
		if(pendingTask != null)
		{
			pendingTask.activity = null;
		}

		return pendingTask;
	}

	@Override
	public final void onBackPressed()
	{
		// While a request runs, back cancels it and stays on the screen, and onCancelled then
		// re-enables the form; otherwise back leaves.
		if(pendingTask != null)
		{
			pendingTask.cancel(true);
		}
		else
		{
			leaveScreen();
		}
	}

	@Override
	public final void onPopupClick(View view)
	{
		leaveScreen();
	}

	/**
	 * The task is detached before cancel so that its onCancelled does not touch this finishing
	 * screen. With a handoff, the next screen is the menu if a session now exists, and the sign-on
	 * screen otherwise. Without a handoff, the screen just finishes.
	 */
	public final void leaveScreen()
	{
		if(pendingTask != null)
		{
			pendingTask.activity = null;
			pendingTask.cancel(true);
			pendingTask = null;
		}

		if(authInfo != null)
		{
			Session session = SessionManager.getSession();
			Intent result = (session != null ?
					new Intent(this, frm_menu.class) :
					new Intent(this, frm_signon.class));
			startActivity(result);
		}

		finish();
	}

	/**
	 * Unknown codes and ERROR_NONE leave the id at 0, which clears the text and hides the
	 * container. errorDetail is passed as the format argument to every message.
	 */
	public final void showError(int errorCode, String errorDetail)
	{
		int errorStringId = 0;

		switch(errorCode)
		{
			case ERROR_GENERAL:
				errorStringId = StringIds.mpost_no_internet;
				break;

			case ERROR_CONNECTION:
				errorStringId = StringIds.mpost_signon_error_connection;
				break;

			case ERROR_FAILED:
				errorStringId = StringIds.mpost_change_password_error_failed;
				break;

			case ERROR_INVALID_CURRENT:
				errorStringId = StringIds.mpost_change_password_error_current;
				// A rejected current password brings the hidden field back, emptied, so the user
				// can type it.
				if(currentPasswordEdit.getVisibility() != View.VISIBLE)
				{
					currentPasswordEdit.setText(null);
					currentPasswordEdit.setVisibility(View.VISIBLE);
				}
				break;

			case ERROR_INVALID_NEW:
				errorStringId = StringIds.mpost_change_password_error_new;
				break;

			case ERROR_INVALID_REPEAT:
				errorStringId = StringIds.mpost_change_password_error_repeat;
				break;

			case ERROR_NO_MIN_LENGTH:
				errorStringId = StringIds.mpost_change_password_error_policy_min;
				break;

			case ERROR_NO_MAX_LENGTH:
				errorStringId = StringIds.mpost_change_password_error_policy_max;
				break;

			case ERROR_NO_LOWERCASE:
				errorStringId = StringIds.mpost_change_password_error_policy_lowercase;
				break;

			case ERROR_NO_UPPERCASE:
				errorStringId = StringIds.mpost_change_password_error_policy_uppercase;
				break;

			case ERROR_NO_NUMBER:
				errorStringId = StringIds.mpost_change_password_error_policy_number;
				break;

			case ERROR_NO_SPECIAL:
				errorStringId = StringIds.mpost_change_password_error_policy_special;
				break;

			case ERROR_NO_DIFFERENCE:
				errorStringId = StringIds.mpost_change_password_error_policy_history;
				break;
		}

		String errorString = null;
		if(errorStringId != 0)
		{
			errorString = TranslationManager
				.getFormattedTranslation(errorStringId, errorDetail);
		}

		errorText.setText(errorString);
		errorContainer.setVisibility(errorStringId != 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Both busy states hide the error container, so showError must come after setBusy(false), as
	 * it does in the task callbacks.
	 */
	public final void setBusy(boolean isBusy)
	{
		currentPasswordEdit.setEnabled(!isBusy);
		newPasswordEdit.setEnabled(!isBusy);
		repeatPasswordEdit.setEnabled(!isBusy);
		contentPanel.setVisibility(isBusy ? View.GONE : View.VISIBLE);
		progressIndicator.setVisibility(isBusy ? View.VISIBLE : View.GONE);
		errorContainer.setVisibility(View.GONE);
	}
}
