/*
 * Identifies an officer and returns the user id as "UserID" with RESULT_OK. The officer comes from
 * an NFC tag, either passed in the "TagID" extra or scanned while the screen is open, or from the
 * frm_officer_search screen. startSignOn checks connectivity, then runs a SignOnTask that asks the
 * server for the user bound to the tag and stores that user locally if new. The task sits in a
 * TaskHolder that survives configuration changes, and it reports back only through its owner
 * field, which is cleared whenever the activity lets go of it. When the screen was opened with a
 * tag, any failure closes it. Otherwise it falls back to the error panel or the button panel.
 */
package com.nortedor.mpost.ui2;

import app.db.DatabaseManager;
import app.ids.StringIds;
import app.listeners.NfcStatusChecker;
import app.listeners.StatusBarActivity;
import app.model4.ApplicationUser;
import app.util.NfcPayloadParser;
import app.sync.AppBootstrap;
import app.sync.SoundPlayer;
import app.sync.TranslationManager;
import app.util.DeviceUtils;
import app.util.StringUtils;
import app.model3.UserSearchItem;
import net.valnelor.api.QualityApi;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import java.util.HashMap;

import org.json.JSONObject;

public class frm_officer_select
extends StatusBarActivity {
    public static final int DEFAULT_RESULT = 0;
    /**
     * Set in onCreate to the retained holder or a new one. A non-null holder.task means a sign-on
     * is in progress, which blocks new tag scans and the search button.
     */
    public TaskHolder holder;
    public TextSwitcher statusSwitcher;
    public View errorLayout;
    public TextView errorText;
    public View progressLayout;
    public View buttonRow;
    public TextView cancelButton;
    public View searchButton;

    /**
     * Tags are ignored while a sign-on runs. The alert sound plays only when a new sign-on starts.
     */
    @Override
    public final void onTagDiscovered(String tagId, String extra) {
        if (this.holder != null && this.holder.task == null) {
            SoundPlayer.playAlert(this);
            this.startSignOn(tagId);
        }
    }

    @Override
    public final void onPopupClick(View v) {
        this.cancel();
    }

    /**
     * Every user exit (Back, the popup tap, the cancel button) ends here with RESULT_CANCELED.
     * Failures on a screen opened with a tag also end here.
     */
    public final void cancel() {
        this.cancelSignOn();
        this.setResult(RESULT_CANCELED);
        this.finish();
    }

    /**
     * Switches to the error panel with the translated message and shows the buttons again, so the
     * user can retry by tag or by search.
     */
    public final void showError(int resId) {
        this.errorLayout.setVisibility(View.VISIBLE);
        String errorText = TranslationManager.getTranslation(resId);
        this.errorText.setText(errorText);
        this.progressLayout.setVisibility(View.GONE);
        this.buttonRow.setVisibility(View.VISIBLE);
        this.searchButton.setVisibility(View.VISIBLE);
    }

    public final void startSignOn(String tagId) {
        this.cancelSignOn();
        String translation = TranslationManager.getTranslation(StringIds.mpost_initialize_check_internet);
        this.statusSwitcher.setCurrentText(translation);
        // Offline handling depends on how the screen was opened. With a "TagID" extra it closes
        // with a toast; otherwise it stays open on the error panel.
        if (!DeviceUtils.isNetworkConnected(this)) {
            String tagExtra = this.savedExtras.getString("TagID");
            boolean isBlank = StringUtils.isBlank(tagExtra);
            if (!isBlank) {
                Toast.makeText(this, TranslationManager.getTranslation(StringIds.mpost_no_internet), Toast.LENGTH_LONG).show();
                this.cancel();
            } else {
                this.showError(StringIds.mpost_no_internet);
            }
            return;
        }
        this.errorLayout.setVisibility(View.GONE);
        this.progressLayout.setVisibility(View.VISIBLE);
        this.buttonRow.setVisibility(View.GONE);
        this.searchButton.setVisibility(View.GONE);
        // A new task for each attempt, stored in the holder so a recreation keeps it.
        this.holder.task = new SignOnTask(this, tagId);
        this.holder.task.execute(new Void[]{});
    }

    public final void cancelSignOn() {
        // Clearing owner before the cancel keeps a task that finishes anyway from acting on this
        // activity. Clearing holder.task lets new scans through again.
        SignOnTask task = this.holder.task;
        if (task != null) {
            task.owner = null;
            this.holder.task.cancel(true);
            this.holder.task = null;
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the search screen launched by the search button. Its chosen id is
        // passed straight through, and a cancelled search leaves this screen open.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            String userId = data.getStringExtra("UserID");
            Intent intent = new Intent();
            intent.putExtra("UserID", userId);
            frm_officer_select.this.setResult(RESULT_OK, intent);
            frm_officer_select.this.finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        this.setContentView(2131427551);
        super.onCreate(savedInstanceState);
        this.setStatusResource(StringIds.mpost_officer_select_title);
        this.cancelButton = (TextView)this.findViewById(2131230909);
        this.errorLayout = this.findViewById(2131232336);
        this.errorText = (TextView)this.findViewById(2131232337);
        this.progressLayout = this.findViewById(2131232330);
        this.statusSwitcher = (TextSwitcher)this.findViewById(2131232331);
        this.buttonRow = this.findViewById(2131232133);
        this.searchButton = this.findViewById(2131230918);
        Animation animation = AnimationUtils.loadAnimation(this, 2130772012);
        this.statusSwitcher.setInAnimation(animation);
        animation = AnimationUtils.loadAnimation(this, 2130772013);
        this.statusSwitcher.setOutAnimation(animation);
        class StatusViewFactory
        implements ViewSwitcher.ViewFactory {
            @Override
            public final View makeView() {
                TextView text = new TextView(frm_officer_select.this);
                text.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                text.setTextAppearance(frm_officer_select.this, android.R.style.TextAppearance_Medium);
                text.setTextColor(-11972512);
                return text;
            }
        }

        this.statusSwitcher.setFactory(new StatusViewFactory());
        class CancelClickListener
        implements View.OnClickListener {
            @Override
            public final void onClick(View v) {
                frm_officer_select.this.cancel();
            }
        }

        this.cancelButton.setOnClickListener(new CancelClickListener());
        class SearchClickListener
        implements View.OnClickListener {
            @Override
            public final void onClick(View v) {
                if (holder.task == null) {
                    Intent intent = new Intent(frm_officer_select.this, frm_officer_search.class);
                    frm_officer_select.this.startActivityForResult(intent, 1);
                }
            }
        }

        this.searchButton.setOnClickListener(new SearchClickListener());
        // The holder, with any running task, survives a recreation through onRetainCustomNonConfigurationInstance. A new one
        // is created only when nothing was retained.
        this.holder = (TaskHolder)this.getLastCustomNonConfigurationInstance();
        if (this.holder == null) {
            this.holder = new TaskHolder();
        }
        // Reattach a sign-on that survived the configuration change.
        SignOnTask task = this.holder.task;
        if (task != null) {
            task.owner = this;
        }
        // The launch tag is processed only on a fresh start, so a recreation does not start a
        // second sign-on.
        if (savedInstanceState == null) {
            String tagId = this.savedExtras.getString("TagID");
            if (!StringUtils.isBlank(tagId)) {
                this.startSignOn(tagId);
            } else {
                this.errorLayout.setVisibility(View.GONE);
                this.progressLayout.setVisibility(View.GONE);
                this.buttonRow.setVisibility(View.VISIBLE);
                this.searchButton.setVisibility(View.VISIBLE);
                NfcStatusChecker.promptEnableNfc(this);
            }
        }
    }

    @Override
    public final Object onRetainCustomNonConfigurationInstance() {
        // Detached so the activity being torn down is no longer updated. onCreate of the new
        // instance reattaches the task.
        TaskHolder taskHolder = this.holder;
        SignOnTask task = taskHolder.task;
        if (task != null) {
            task.owner = null;
        }
        return taskHolder;
    }

    @Override
    public final void onBackPressed() {
        this.cancel();
    }

    /**
     * Retained wrapper, so the new activity and the running task share one slot.
     */
    public static final class TaskHolder {
        public SignOnTask task;


        public TaskHolder() {
        }
    }

    public final class SignOnTask
    extends AsyncTask<Void, Void, Void> {
        /**
         * True when the server returned a parsable user for the tag and storing it locally did not
         * throw. userId then holds its id.
         */
        public boolean signedOn;
        /**
         * Read by onProgressUpdate. The value 1 means the tag lookup has started.
         */
        public int progressStep;
        /**
         * Set to 1 after a failed lookup. It stays 0 when no application context was available,
         * and that run ends without an error message.
         */
        public int errorStep;
        public String userId;
        public frm_officer_select owner;
        public final String tag;


        public SignOnTask(frm_officer_select owner, String tag) {
            this.owner = owner;
            this.tag = tag;
            this.signedOn = false;
            this.progressStep = 0;
            this.errorStep = 0;
        }

        @Override
        public final Void doInBackground(Void[] nothing) {
            // With no application context nothing is attempted, and the task finishes with neither
            // signedOn nor errorStep set.
            Context result = AppBootstrap.appContext;
            if (result != null) {
                this.progressStep = 1;
                boolean success = false;
                this.publishProgress(new Void[]{});
                try {
                    Context context = frm_officer_select.this.getApplicationContext();
                    String userTagReference = this.tag;
                    UserSearchItem item;
                    try {
                        HashMap payload = new HashMap<>();
                        payload.put("userTagReference", userTagReference);
                        // A reply that is not a JSONObject, or any exception from the call or the
                        // parsing, counts as no user for this tag.
                        Object reply = QualityApi.callApi(context, "ApplicationUser", "GetUserByUserTag", payload);
                        if (reply != null && reply instanceof JSONObject) {
                            item = NfcPayloadParser.parseUser((JSONObject)reply);
                        } else {
                            item = null;
                        }
                    }
                    catch (Exception e) {
                        item = null;
                    }
                    boolean found = item != null;
                    if (found) {
                        this.userId = item.userId;
                        // The local user record is created only when missing, from the names and
                        // login in the reply. An existing record is left as it is.
                        ApplicationUser user = DatabaseManager.findById(result, ApplicationUser.class, this.userId);
                        if (user == null) {
                            ApplicationUser applicationUser = new ApplicationUser(item.userId);
                            applicationUser.firstname = item.firstname;
                            applicationUser.lastname = item.lastname;
                            applicationUser.login = item.login;
                            DatabaseManager.save(result, applicationUser, true);
                        }
                    }
                    success = found;
                }
                catch (Exception ignored) {}
                if (!success) {
                    this.errorStep = 1;
                } else {
                    this.signedOn = true;
                }
            }
            return null;
        }

        @Override
        public final void onPostExecute(Void nothing) {
            // The result is dropped when the task was detached by cancelSignOn or by a recreation.
            if (this.owner != null) {
                boolean signedOn = this.signedOn;
                int errorStep = this.errorStep;
                String userId = this.userId;
                // cancelSignOn detaches this task, so the screen is kept for what follows.
                frm_officer_select owner = this.owner;
                owner.cancelSignOn();
                if (signedOn) {
                    Intent data = new Intent();
                    data.putExtra("UserID", userId);
                    owner.setResult(RESULT_OK, data);
                    owner.finish();
                } else {
                    int messageId;
                    // Example: a failed lookup has errorStep 1 and shows the tag error text. A run
                    // without an application context has errorStep 0, so messageId is 0 and no
                    // message is shown.
                    if (errorStep != 1) {
                        messageId = 0;
                    } else {
                        messageId = StringIds.mpost_signon_error_tag;
                    }
                    String tagExtra = owner.savedExtras.getString("TagID");
                    boolean blank = StringUtils.isBlank(tagExtra);
                    // A screen opened with a tag closes with RESULT_CANCELED, after a toast if
                    // there is a message. A screen opened without one shows the error panel or,
                    // with no message, the buttons again.
                    if (!blank) {
                        if (messageId != 0) {
                            Toast.makeText(owner, TranslationManager.getTranslation(messageId), Toast.LENGTH_LONG).show();
                        }
                        owner.cancel();
                    } else if (messageId != 0) {
                        owner.showError(messageId);
                    } else {
                        owner.errorLayout.setVisibility(View.GONE);
                        owner.progressLayout.setVisibility(View.GONE);
                        owner.buttonRow.setVisibility(View.VISIBLE);
                        owner.searchButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        @Override
        public final void onProgressUpdate(Void[] nothing) {
            int translationId;
            // Only step 1 has a status text. Other values update nothing, and neither does a
            // detached task.
            if (this.progressStep != 1) {
                translationId = 0;
            } else {
                translationId = StringIds.mpost_signon_reading_tag;
            }
            if (translationId != 0 && this.owner != null) {
                String translation = TranslationManager.getTranslation(translationId);
                this.owner.statusSwitcher.setText(translation);
            }
        }
    }

}
