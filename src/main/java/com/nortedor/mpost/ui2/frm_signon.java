/*
 * Runs the sign-on screen. It takes one of four inputs: a typed login and password, a tag id
 * passed to onTagDiscovered, a single sign-on token returned through onActivityResult, or an auto
 * login from the launch extras. It hands each input to a SignOnTask that runs off the UI thread.
 * The task checks tags against local data first and then the server, and checks typed logins
 * against the server first and then local credentials. It may move the device to another
 * guardroom, and it reports through its owner field to onSignOnResult, which opens the next screen
 * or shows an error. The signOnTask field marks a running attempt, signOnMode carries the last
 * error code into the next attempt, and resumed, set in onServiceBound, gates auto login and the
 * guardroom redirect.
 */
package com.nortedor.mpost.ui2;

import app.sync.SoundPlayer;
import app.sync.TranslationManager;
import app.sync.AppBootstrap;
import app.sync.MobileSiteCheck;
import app.sync.SessionManager;
import app.sync.PasswordPolicy;
import app.sync.FormSyncHelper;

import app.model2.AuthInfo;
import app.model2.TitledItem;
import app.model2.Snapshot;
import app.model2.ExportRecord;

import app.audio.PushToTalkManager;

import app.bus.MPostHelper;

import app.db.DatabaseManager;

import app.ids.StringIds;

import app.model4.AssignableUser;
import app.model4.CompanyUser;

import app.util.ByteArrayUtils;
import app.util.DataStore;
import app.util.DeviceUtils;
import app.util.PreferenceStore;
import app.util.ServiceLocator;
import app.util.StringUtils;

import app.listeners.EditorActionDispatcher;
import app.listeners.ScreenFlags;
import app.listeners.SignonClickListener;
import app.listeners.SyncServiceActivity;
import app.listeners.TextViewFactory;

import app.view.ViewInflater;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.nortedor.mpost.R;
import com.nortedor.mpost.service.SynchronizationService;
import com.nortedor.mpost.ui.frm_support;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Locale;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Sign-on activity built on the sync-service base class. signOnTask is the busy marker: tag
 * discovery, single sign-on results, the drawer entries, the menu key and the GDPR link all check
 * that it is null before doing anything, so normally at most one attempt is under way.
 */
public class frm_signon extends SyncServiceActivity {

   public frm_signon() {
   }

/**
 * Starts a tag sign-on unless no guardroom is set or a task is already running; the second
 * argument is not used. The task is built with the no-argument constructor, so each field the
 * other constructor sets is assigned here by hand. Login, password, hash and token stay null,
 * which makes doInBackground take the tag branch.
 */
@Override
public final void onTagDiscovered(String tagId, String postId)
{
   // Ignore incoming tags without a guardroom or while busy.
   if (!StringUtils.isEmpty(AppBootstrap.getGuardroomId()) && this.signOnTask == null) {
      this.setBusy(true);
      SynchronizationService syncService = this.syncService;
      // signOnMode holds the last failure's error code; code 2 means the previous try could not
      // get server access, so this try stops the sync engine before waiting on it again.
      boolean resetSyncFirst = this.signOnMode == 2;
      SignOnTask signOnTask = new SignOnTask();
      signOnTask.owner = this;
      signOnTask.syncService = syncService;
      signOnTask.resetSyncFirst = resetSyncFirst;
      signOnTask.tagId = tagId;
      signOnTask.login = null;
      signOnTask.password = null;
      signOnTask.passwordHash = null;
      signOnTask.ssoToken = null;
      signOnTask.succeeded = false;
      signOnTask.errorCode = NO_ERROR_CODE;
      signOnTask.progressStep = 0;
      signOnTask.signOnInfo = null;
      this.signOnTask = signOnTask;
      // execute() runs doInBackground on a worker thread; the alert sound is played right after
      // the task is queued, not when it finishes.
      signOnTask.execute();
      SoundPlayer.playAlert(this);
   }
}

@Override
public final void onAssignmentChanged() {
   // An assignment change may alter the current guardroom, so the stored one is compared again.
   this.redirectIfGuardroomChanged();
}

/**
 * Called once the sync service is bound. Setting resumed here opens the gate that tryAutoLogin and
 * redirectIfGuardroomChanged wait on, so an auto login requested in onCreate before binding is
 * replayed here.
 */
@Override
public final void onServiceBound() {
   this.resumed = true;
   this.tryAutoLogin();
   this.redirectIfGuardroomChanged();

   // Make sure the background workers are running.
   SynchronizationService syncService = this.syncService;
   if (syncService != null) {
      // awaitReady(false) comes before startWorkers and its result is ignored; SignOnTask instead
      // uses awaitReady(true) and relies on its boolean to decide whether the server can be
      // reached.
      syncService.awaitReady(false);
      syncService.startWorkers();
   }
}

/**
 * Sends the user to frm_initialize when the guardroom saved under GUARDROOM_ID no longer matches
 * the one AppBootstrap reports. It does nothing before onServiceBound, while a task is referenced
 * (a guardroom switch rewrites GUARDROOM_ID mid-task) or while the screen is finishing.
 */
public final void redirectIfGuardroomChanged() {
   // Go back to initialization when the stored guardroom differs from the current one.
   if(this.resumed && this.signOnTask == null && !this.isFinishing()){
      PreferenceStore preferences = ServiceLocator.preferences;
      String setupGuardroomId = preferences.readString(this, "GUARDROOM_ID");

      String guardroomId = AppBootstrap.getGuardroomId();
      // A missing current guardroom is compared as an empty string, so an empty stored value
      // matches it, while a null stored value never equals anything and always triggers the
      // redirect.
      if(guardroomId == null){
         guardroomId = "";
      }

      if(!guardroomId.equals(setupGuardroomId)){
         Intent intent = new Intent(this, frm_initialize.class);
         this.startActivity(intent);
         this.finish();
      }
   }
}

/**
 * Replays the auto login passed in the launch extras at most once: nothing happens until resumed
 * is set, and the pending flag is cleared before any work so a second call cannot repeat it.
 */
public final void tryAutoLogin(){
   if(this.resumed && this.autoLogPending){
      this.autoLogPending = false;

      BaseBundle savedExtras = this.savedExtras;
      String tagId = savedExtras.getString("AutoLogTagID");
      String login = savedExtras.getString("AutoLogLogin");

      // Make sure we set the data in all variables for the sign-on to pick it from the appropriate place.
      this.loginEdit.setText(login);
      // Clearing the password field makes submitCredentials keep this.passwordHash instead of
      // discarding it in favour of a typed password.
      this.passwordEdit.setText(null);
      this.errorPanel.setVisibility(View.GONE);
      // A tag id in the extras takes precedence; otherwise the hex hash from AutoLogPasswordHash
      // is decoded and submitCredentials accepts it only if it is at least 20 bytes long.
      if(!StringUtils.isEmpty(tagId)){
         this.onTagDiscovered(tagId, null);
      } else {
         this.passwordHash = StringUtils.decodeHex(savedExtras.getString("AutoLogPasswordHash"));
         this.submitCredentials();
      }
   }
}

/**
 * After a failure with code 17 or 18 (the guardroom session or database step of a guardroom
 * switch), the form no longer signs on and restarts initialization instead. Otherwise it validates
 * input before starting a task. An empty login reports 6. An empty password without a stored hash
 * of at least 20 bytes reports 7. Example: login "agent1", empty password and a 16-byte hash gives
 * 7, while a 20-byte hash goes on to the task.
 */
public final void submitCredentials(){
   if(this.signOnMode != 18 && this.signOnMode != 17){
      String login = ViewInflater.getText(this.loginEdit);
      String password = this.passwordEdit.getText().toString();
      // A typed password takes the place of a stored hash.
      if(!StringUtils.isEmpty(password)){
         // Only a non-empty typed password clears passwordHash, so a hash from auto login survives
         // an empty password field across retries.
         password = password.trim();
         this.passwordHash = null;
      }

      if(StringUtils.isEmpty(login) || (StringUtils.isEmpty(password) && (this.passwordHash == null || this.passwordHash.length < 20))){
         // Validation failures go through onSignOnResult like task failures, so the code is also
         // kept in signOnMode and the error panel is shown.
         this.onSignOnResult(false, StringUtils.isEmpty(login) ? 6 : 7, false, null, null);
      } else {
         this.setBusy(true);

         // resetSyncFirst is true only when the previous failure was code 2; tagId is null and
         // ssoToken is null here, so the task takes the login branch.
         SignOnTask signOnTask = new SignOnTask(this, this.syncService, this.signOnMode == 2, login, password, this.passwordHash, null);

         this.signOnTask = signOnTask;
         signOnTask.execute();
      }

   } else {
      Intent intent = new Intent(this, frm_initialize.class);
      this.startActivity(intent);
      this.finish();
   }
}

/**
 * Error code for "no failure recorded"; onSignOnResult maps it, like any unlisted code, to no
 * message.
 */
public static final int NO_ERROR_CODE = 0;

/**
 * Runs one sign-on attempt off the UI thread and reports through owner. Inputs and results are
 * plain fields. The UI thread fills the inputs before execute(). doInBackground writes
 * progressStep, errorCode, succeeded and the pending-registration and expiry results. The
 * UI-thread callbacks read them. owner is cleared when the screen goes away and reset by a
 * recreated screen, so both callbacks check it for null.
 */
public static final class SignOnTask extends AsyncTask {
   /**
    * Screen to report to; while it is null, progress messages and the final result are dropped.
    */
   public frm_signon owner;

   public SynchronizationService syncService;
   /**
    * When true, the sync engine is stopped before the task waits for server access.
    */
   public boolean resetSyncFirst;

   /**
    * Which of these inputs is non-empty picks the branch in doInBackground: tagId wins, then
    * login, then ssoToken; with none of them the task does nothing and finishes with succeeded
    * false and no error code.
    */
   public String tagId;
   public String login;
   public String password;
   public byte[] passwordHash;
   public String ssoToken;

   public boolean succeeded;
   /**
    * Always 0 or one of the screen's codes 1 to 18. The guardroom switch steps set it before
    * running, so an early return leaves the code of the step that stopped; a successful attempt
    * may still carry a code, which is then ignored.
    */
   public int errorCode;
   /**
    * Index of the status message onProgressUpdate shows; it is set immediately before each
    * publishProgress call.
    */
   public int progressStep;

   /**
    * Set only when a password expiry warning is due after a typed-password login; a non-null value
    * makes onSignOnResult open the change-password screen.
    */
   public AuthInfo signOnInfo;

   /**
    * Set when the server answers status 5 with a pending registration; the record stays null when
    * the answer carries no registration data.
    */
   public boolean isPendingRegistration;
   public ExportRecord pendingRegistrationInfo;

   /**
    * Used for login and single sign-on attempts; tagId is always null here, so tag attempts use
    * the no-argument constructor instead.
    */
   public SignOnTask(frm_signon owner, SynchronizationService syncService, boolean resetSyncFirst, String login, String password, byte[] passwordHash, String ssoToken) {
      this.owner = owner;
      this.syncService = syncService;
      this.resetSyncFirst = resetSyncFirst;

      this.tagId = null;
      this.login = login;
      this.password = password;
      this.passwordHash = passwordHash;
      this.ssoToken = ssoToken;

      this.succeeded = false;
      this.errorCode = NO_ERROR_CODE;
      this.progressStep = 0;

      this.signOnInfo = null;
   }

   /**
    * Leaves every field at its default; the caller must set owner, syncService and the inputs
    * before execute().
    */
   public SignOnTask() {
   }

   /**
    * Runs on the UI thread and reads the progressStep field rather than the published values, so
    * when several steps are published before the UI thread catches up, each update shows the
    * latest step. Steps 1 to 10 have messages; any other value leaves the status text unchanged.
    */
   @Override
   public final void onProgressUpdate(Object[] values) {
      final frm_signon ref = this.owner;
      if (ref != null) {
         int messageId = 0;

         switch (this.progressStep) {
            case 1: {
               messageId = StringIds.mpost_initialize_check_internet;
               break;
            }
            case 2: {
               messageId = StringIds.mpost_initialize_connect_device;
               break;
            }
            case 3: {
               messageId = StringIds.mpost_signon_reading_tag;
               break;
            }
            case 4: {
               messageId = StringIds.mpost_signon_authenticating;
               break;
            }
            case 5: {
               messageId = StringIds.mpost_signon_guardrooms;
               break;
            }
            case 6: {
               messageId = StringIds.mpost_affect_guardroom_flush_sync_objects;
               break;
            }
            case 7: {
               messageId = StringIds.mpost_affect_guardroom_signoff;
               break;
            }
            case 8: {
               messageId = StringIds.mpost_affect_guardroom_add_device;
               break;
            }
            case 9: {
               messageId = StringIds.mpost_affect_guardroom_get_guardroom;
               break;
            }
            case 10: {
               // Step 10 comes after the new guardroom's session is loaded, so the site banner is
               // refreshed before the database message appears.
               ref.refreshSiteInfo();
               messageId = StringIds.mpost_signon_database;
               break;
            }
         }

         if (messageId != 0) {
            ref.statusSwitcher.setText(TranslationManager.getTranslation(messageId));
         }
      }
   }

   /**
    * Tries the tag, login or single sign-on branch. Each branch checks network, then server
    * readiness, then cancellation in the same order. After any branch, the task fetches the
    * guardroom list if the user signed on on a device without a guardroom. The return value is
    * unused, because results travel through the task's fields.
    */
   @Override
   public final Object doInBackground(Object[] unused) {
      String tagId = this.tagId;
      boolean isTagSignOn = !StringUtils.isEmpty(tagId);
      boolean resetSyncFirst = this.resetSyncFirst;
      final SynchronizationService syncService = this.syncService;

      // Breaking out of this labelled block skips the local credential check of the login branch
      // but still runs the guardroom-list step after it.
      signOn:
      {
         if (isTagSignOn) {
            // Without a guardroom the tag cannot be resolved, so the tag error 3 is reported at
            // once.
            if (StringUtils.isEmpty(AppBootstrap.getGuardroomId())) {
               this.errorCode = 3;
            } else {
               // Try the tag against the local data first.
               this.progressStep = 3;
               this.publishProgress();

               DataStore.Shipment shipment = new DataStore.Shipment();
               Context context = AppBootstrap.appContext;
               // The tag is first resolved through locally stored sessions. The user must also
               // load as a CompanyUser and pass canChangeSiteAutomatically; otherwise the status
               // stays at 99 and the server is asked instead.
               AssignableUser reference = MPostHelper.loadUserTagSession(tagId);
               CompanyUser person = new CompanyUser();
               // 99 only means "not resolved locally" and leads to the online check; 7 is used
               // when MPostHelper.findReference returns a reference for the tag, which ends the
               // attempt with the tag error and no server call.
               int failureStatus = 99;

               if(reference != null && person.loadByStringId(context, reference.userId)){
                  if(MobileSiteCheck.canChangeSiteAutomatically(context, reference.userId)){
                     Snapshot passwordInfo = reference.passwordBag;

                     shipment.status = 0;

                     shipment.userId = reference.userId;
                     String referenceLogin = reference.login;
                     shipment.login  = referenceLogin;
                     shipment.firstname = person.firstname;
                     shipment.lastname = person.lastname;
                     shipment.roleId = person.roleId;
                     shipment.languageId = person.languageId;
                     shipment.affiliationId = person.affiliationId;

                     // Without a password bag the user gets null password data and an inactive
                     // flag.
                     shipment.passwordBag = (passwordInfo != null) ? passwordInfo.data : null;
                     PreferenceStore preferences = ServiceLocator.preferences;
                     // The saved authentication token is reused only when AUTHENTICATED_LOGIN
                     // equals this login ignoring case; a null login is compared as an empty
                     // string.
                     shipment.authToken = (referenceLogin == null ? "" : referenceLogin).equalsIgnoreCase(preferences.readString(context, "AUTHENTICATED_LOGIN"))
                           ? preferences.readString(context, "AUTHENTICATION_TOKEN")
                           : null;

                     shipment.active = (passwordInfo != null) ? passwordInfo.flagged : false;

                  } else {
                     shipment.status = failureStatus;
                  }
               } else {
                  if (MPostHelper.findReference(tagId) != null) {
                     failureStatus = 7;
                  }
                  shipment.status = failureStatus;
               }

               // A local tag match completes the session directly through SessionManager, skipping
               // the guardroom switch and password expiry handling of storeAuthenticatedUser.
               if (shipment.status == 0) {
                  SessionManager.onLoginResponse(shipment);
                  this.succeeded = true;

               } else if (shipment.status == 7) {
                  this.errorCode = 3;
               } else{
                  this.progressStep = 1;
                  this.publishProgress();

                  if(!DeviceUtils.isNetworkConnected(AppBootstrap.appContext)){
                     this.errorCode = 1;
                  } else {
                     this.progressStep = 2;
                     this.publishProgress();

                     // Check that we then have connection to the server.
                     boolean accessGranted = false;

                     if (syncService != null) {
                        // Stopping the engine first is requested when the previous try failed with
                        // code 2.
                        if (resetSyncFirst) {
                           SynchronizationService.stopEngine();
                        }

                        // awaitReady(true) blocks this worker thread and its result decides
                        // whether the server check may run.
                        accessGranted = syncService.awaitReady(true);
                     }

                     if (accessGranted) {
                        // In case the user hits the "back" button while waiting for the connection, stop this.
                        if(!this.isCancelled()){
                           this.progressStep = 3;
                           this.publishProgress();

                           Context appContext = AppBootstrap.appContext;
                           boolean changeSiteAutomatically = ServiceLocator.persistentConfig.hasKey(appContext, "CHANGE_SITE_AUTOMATICALLY");
                           // The online tag check passes only the tag id;
                           // CHANGE_SITE_AUTOMATICALLY is passed as whether the key exists, not as
                           // its stored value.
                           DataStore.Shipment onlineResult = ServiceLocator.syncInfo.createAsset(null, null, null, this.tagId, null, changeSiteAutomatically);
                           if (!this.isCancelled()) {
                              // isLogin is false, so a tag sign-on never triggers the password
                              // expiry warning.
                              this.handleResult(onlineResult, false);
                           }
                        }
                     } else {
                        this.errorCode = 2;
                     }
                  }
               }
            }
         } else {
            String login = this.login;

            // An empty login falls through to the single sign-on branch.
            if (!StringUtils.isEmpty(login)) {
               boolean networkAvailable = false;

               this.progressStep = 1;
               this.publishProgress();

               if (DeviceUtils.isNetworkConnected(AppBootstrap.appContext)) {
                  this.progressStep = 2;
                  this.publishProgress();
                  boolean syncStarted = false;

                  if (syncService != null) {
                     if (resetSyncFirst) {
                        SynchronizationService.stopEngine();
                     }
                     // A failed wait records code 2 but does not end the branch: networkAvailable
                     // stays false and the local check below still runs.
                     syncStarted = syncService.awaitReady(true);
                  }

                  networkAvailable = syncStarted;

                  if(!syncStarted){
                     this.errorCode = 2;
                  }
               } else {
                  // Code 1 is recorded, but the local check below can still succeed, in which case
                  // the code is never shown.
                  this.errorCode = 1;
               }

               if(!this.isCancelled()){
                  this.progressStep = 4;
                  this.publishProgress();

                  if (networkAvailable) {
                     Context appContext = AppBootstrap.appContext;
                     boolean changeSiteAutomatically = ServiceLocator.persistentConfig.hasKey(appContext, "CHANGE_SITE_AUTOMATICALLY");
                     DataStore.Shipment authResult = ServiceLocator.syncInfo.createAsset(login, this.password, this.passwordHash, null, null, changeSiteAutomatically);
                     // handleResult returns false only for a null answer, which records code 5 and
                     // lets the local check run; any real answer, success or failure, or a
                     // cancellation ends the branch here.
                     if (this.isCancelled() || this.handleResult(authResult, true)) {
                        break signOn;
                     }
                  }

                  // Fall back to the locally stored credentials.
                  if (!StringUtils.isEmpty(AppBootstrap.getGuardroomId())) {
                     String password = this.password;
                     byte[] passwordHash = this.passwordHash;

                     // The event name is reported to the sink before the local lookup starts.
                     ServiceLocator.sink.accept("AuthenticateLocallyByLogin");
                     DataStore.Shipment authResult = new DataStore.Shipment();
                     Context context = AppBootstrap.appContext;

                     AssignableUser user = null;
                     if (!StringUtils.isEmpty(login)) {
                        // The login is lowercased with Locale.US before the Login=? query.
                        user = DatabaseManager.queryOne(AppBootstrap.appContext, AssignableUser.class, "Login=?", login.toLowerCase(Locale.US), null);
                     }

                     CompanyUser person = new CompanyUser();

                     // An unknown user, a CompanyUser that fails to load or a failing
                     // canChangeSiteAutomatically gives status 1, which records no code. The
                     // earlier network code (1, 2 or 5) is then the one shown.
                     if (user != null && person.loadByStringId(context, user.userId) && MobileSiteCheck.canChangeSiteAutomatically(context, user.userId)) {
                        Snapshot passwordInfo = user.passwordBag;

                        if (passwordInfo != null) {
                           boolean isPasswordCorrect = false;
                           if (!StringUtils.isEmpty(password)) {
                              // passwordInfo.id picks the stored scheme: 1 compares
                              // StringUtils.hashString of the typed password, 2 derives a PBKDF2
                              // key; any other id fails the typed password and leaves only the
                              // stored-hash comparison below.
                              switch (passwordInfo.id) {
                                 case 1: {
                                    byte[] computed = StringUtils.hashString(password);
                                    isPasswordCorrect = StringUtils.bytesEqual(computed, passwordInfo.data);
                                    break;
                                 }
                                 case 2: {
                                    byte[] stored = passwordInfo.data;
                                    if (stored != null && stored.length > 0) {
                                       byte[] salt = passwordInfo.hash;
                                       int iterations = passwordInfo.revision;
                                       byte[] tiedHash = null;
                                       int hashLength = stored.length;
                                       if (password != null && salt != null && iterations > 0 && hashLength > 0) {
                                          try {
                                             SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
                                             // The salt comes from passwordInfo.hash and the
                                             // iteration count from passwordInfo.revision. The key
                                             // length in bits is eight times the stored length, so
                                             // a 32-byte stored value asks for a 256-bit key whose
                                             // bytes can be compared one to one.
                                             PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, iterations, hashLength * 8);
                                             SecretKey key = factory.generateSecret(spec);
                                             tiedHash = key.getEncoded();
                                          } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
                                             // Treated as a mismatch.
                                          }
                                       }
                                       isPasswordCorrect = StringUtils.bytesEqual(tiedHash, passwordInfo.data);
                                    }
                                    break;
                                 }
                              }
                           }

                           // A hash handed in by auto login, at least 20 bytes long, is compared
                           // directly with the stored data when the typed password did not match
                           // or was empty.
                           if (!isPasswordCorrect && passwordHash != null && passwordHash.length >= 20) {
                              isPasswordCorrect = StringUtils.bytesEqual(passwordHash, passwordInfo.data);
                           }

                           if (isPasswordCorrect) {
                              authResult.status = 0;

                              authResult.userId = user.userId;
                              authResult.login = user.login;
                              authResult.firstname = person.firstname;
                              authResult.lastname = person.lastname;
                              authResult.roleId = person.roleId;
                              authResult.languageId = person.languageId;
                              authResult.affiliationId = person.affiliationId;

                              authResult.passwordBag = passwordInfo.data;
                              // login is known non-empty here, so unlike the tag path no
                              // empty-string substitute is needed for the token check.
                              authResult.authToken = login.equalsIgnoreCase(ServiceLocator.preferences.readString(context, "AUTHENTICATED_LOGIN"))
                                    ? ServiceLocator.preferences.readString(context, "AUTHENTICATION_TOKEN")
                                    : null;

                              authResult.active = passwordInfo.flagged;

                           } else {
                              authResult.status = 2;
                           }
                        } else {
                           // A user without a password bag is treated like a wrong password and
                           // ends with code 7.
                           authResult.status = 2;
                        }
                     } else {
                        authResult.status = 1;
                     }

                     if (authResult.status == 0) {
                        // A local success goes through the same storing step as an online login,
                        // so the password expiry handling applies to it as well.
                        this.storeAuthenticatedUser(authResult, true);
                     } else if (authResult.status == 2) {
                        this.errorCode = 7;
                     }
                  }
               }
            } else {
               // Single sign-on has no local fallback: without network or server access only code
               // 1 or 2 is left.
               String ssoToken = this.ssoToken;
               if (!StringUtils.isEmpty(ssoToken)) {
                  boolean networkAvailable = false;

                  this.progressStep = 1;
                  this.publishProgress();

                  if (DeviceUtils.isNetworkConnected(AppBootstrap.appContext)) {
                     this.progressStep = 2;
                     this.publishProgress();

                     if (syncService != null) {
                        if (resetSyncFirst) {
                           SynchronizationService.stopEngine();
                        }

                        networkAvailable = syncService.awaitReady(true);
                     }

                     if(!networkAvailable){
                        this.errorCode = 2;
                     }
                  } else {
                     this.errorCode = 1;
                  }

                  if(!this.isCancelled()){
                     this.progressStep = 4;
                     this.publishProgress();

                     if(networkAvailable){
                        Context appContext = AppBootstrap.appContext;
                        boolean changeSiteAutomatically = ServiceLocator.persistentConfig.hasKey(appContext, "CHANGE_SITE_AUTOMATICALLY");
                        DataStore.Shipment authResult = ServiceLocator.syncInfo.createAsset(null, null, null, null, ssoToken, changeSiteAutomatically);

                        if(!this.isCancelled()){
                           // The return value is ignored because no fallback follows.
                           this.handleResult(authResult, false);
                        }
                     }
                  }
               }
            }
         }
      }

      // Signed on without a guardroom: the guardroom list is needed.
      if (this.succeeded && StringUtils.isEmpty(AppBootstrap.getGuardroomId())) {
         // Runs after any branch. Saving the guardroom list is part of success: a false result or
         // an exception turns the attempt into failure 13.
         this.progressStep = 5;
         this.publishProgress();

         boolean guardroomResult = false;
         try {
            guardroomResult = AppBootstrap.saveGuardrooms();
         } catch (Exception ex) {
            // Treated as a failure below.
         }

         if (!guardroomResult) {
            this.errorCode = 13;
            this.succeeded = false;
         }
      }

      return null;
   }

   /**
    * Turns a server answer into the task's outcome. Returns false only for a null answer (code 5),
    * which the login branch uses to try local credentials; any other answer returns true. Worked
    * examples: status 3 gives code 8 (unauthorized), status 7 gives code 3 (tag error), and an
    * unlisted status such as 12 gives code 4 (unexpected).
    */
   public final boolean handleResult(DataStore.Shipment authResult, boolean isLogin) {
      if (authResult == null) {
         this.errorCode = 5;
         return false;
      }

      int status = authResult.status;
      if (status == 0) {
         this.storeAuthenticatedUser(authResult, isLogin);
         return true;
      }

      // Map the server status to the error shown on screen.
      int code;
      switch (status) {
         case 1: {
            code = 6;
            break;
         }
         case 2: {
            code = 7;
            break;
         }
         case 3: {
            code = 8;
            break;
         }
         case 4: {
            code = 9;
            break;
         }
         case 5: {
            // Status 5 with a pending registration counts as success. The registration is packed
            // for frm_register_pending with the password bag hex-encoded. On a device without a
            // guardroom, the answer is rewritten to status 0 so that the session starts.
            if (authResult.pendingRegistration) {
               this.isPendingRegistration = true;
               this.pendingRegistrationInfo = authResult.registration != null
                     ? new ExportRecord(authResult.registration, authResult.login, StringUtils.encodeHex(authResult.passwordBag))
                     : null;
               if (StringUtils.isEmpty(AppBootstrap.getGuardroomId())) {
                  // This rewrites the caller's Shipment itself before SessionManager sees it.
                  authResult.status = 0;
                  SessionManager.onLoginResponse(authResult);
               }
               this.succeeded = true;
               return true;
            }
            // Status 5 without a pending registration means the device could not be added (code
            // 10).
            code = 10;
            break;
         }
         case 6: {
            code = 11;
            break;
         }
         case 7: {
            code = 3;
            break;
         }
         case 8: {
            code = 12;
            break;
         }
         default: {
            code = 4;
            break;
         }
      }

      this.errorCode = code;
      return true;
   }

   /**
    * Stores a successful answer and marks the task succeeded. If the answer names a guardroom
    * different from the device's non-empty current one, the device is moved first in steps 6 to
    * 10. Each step sets its error code (14 to 18) before running. A failing step or any exception
    * returns early, leaving succeeded false and that code in place. With no current guardroom, or
    * none in the answer, the switch is skipped.
    */
   public final void storeAuthenticatedUser(DataStore.Shipment authResult, boolean isLogin) {
      if(authResult != null && authResult.status == 0 && !StringUtils.isEmpty(authResult.guardroomId)){
         String currentGuardroomId = AppBootstrap.getGuardroomId();
         // The guardroom changed: move the device to the new one first.
         if(!StringUtils.isEmpty(currentGuardroomId) && !currentGuardroomId.equals(authResult.guardroomId)){
            Context context = AppBootstrap.appContext;
            PreferenceStore preferences = ServiceLocator.preferences;
            DataStore dataStore = ServiceLocator.syncInfo;

            try{
               // flush sync queue
               this.progressStep = 6;
               this.errorCode = 14;
               this.publishProgress();

               SynchronizationService syncService = this.syncService;

               if (syncService != null) {
                  // Push-to-talk, timers and workers are shut down before the database sync;
                  // workers are restarted only after the full sync succeeds, so an early return
                  // leaves them stopped.
                  syncService.pttEnabled = false;
                  PushToTalkManager.getInstance().setContext(null);

                  syncService.releaseTimers();

                  syncService.stopWorkers();
               }

               // A false result from syncDatabase(false) ends the switch with code 14.
               if (!AppBootstrap.syncDatabase(false)) {
                  return;
               }

               // Sign the previously stored user off.
               String oldUid = preferences.readString(context, "USER_ID");
               if (!StringUtils.isEmpty(oldUid)) {
                  this.progressStep = 7;
                  this.errorCode = 15;
                  this.publishProgress();

                  // The previously stored USER_ID is cleared only after checkUserMatch accepts it;
                  // a mismatch ends the switch with code 15.
                  if (!dataStore.checkUserMatch(StringUtils.toInt(StringUtils.getStoredUserId(context)), oldUid)) {
                     return;
                  }

                  preferences.putStringValue(context, "USER_ID", "");
               }

               // Add the device to the new guardroom.
               this.progressStep = 8;
               this.errorCode = 16;
               this.publishProgress();

               // A null or false answer from isFlagged for the new guardroom ends the switch with
               // code 16, before GUARDROOM_ID is touched.
               Boolean added = dataStore.isFlagged(authResult.guardroomId);
               if(added == null || !added.booleanValue()){
                  return;
               }

               // Mark the new guardroom as current.
               preferences.putStringValue(context, "GUARDROOM_ID", authResult.guardroomId);

               // GUARDROOM_ID already names the new guardroom here, so a failure in the next two
               // steps leaves the preference changed; submitCredentials sends such failures (17,
               // 18) back to initialization.
               this.progressStep = 9;
               this.errorCode = 17;
               this.publishProgress();

               if(!AppBootstrap.loadGuardroomSession()){
                  return;
               }

               this.progressStep = 10;
               this.errorCode = 18;
               this.publishProgress();

               if(!AppBootstrap.runFullSync()){
                  return;
               }

               // Workers restart only when every step succeeded; succeeded itself is set after the
               // expiry handling below.
               if(syncService != null){
                  syncService.startWorkers();
               }
            }catch(Exception ex){
               // Any failure stops the switch; the error code is already set.
               return;
            }
         }
      }

      // Never call that if we failed to update the guardroom or db.
      if(isLogin){
         String enteredPassword = this.password;
         // A warning is prepared only for a typed password, so an auto login by hash never leads
         // to it. The AuthInfo carries the typed password and user details to the change-password
         // screen.
         if(!StringUtils.isEmpty(enteredPassword) && PasswordPolicy.isExpiryWarningDue(authResult)){
            AuthInfo signOnInfo = new AuthInfo();
            signOnInfo.password = enteredPassword;
            if (authResult != null) {
               signOnInfo.userId = authResult.userId;
               signOnInfo.login = authResult.login;
               signOnInfo.firstName = authResult.firstname;
               signOnInfo.lastName = authResult.lastname;
               signOnInfo.roleId = authResult.roleId;
               signOnInfo.languageId = authResult.languageId;
               signOnInfo.passwordBag = authResult.passwordBag;
               signOnInfo.authToken = authResult.authToken;
               signOnInfo.active = authResult.active;
               signOnInfo.lastChange = authResult.stateDate;
            }

            this.signOnInfo = signOnInfo;

            // An expired password does not start the session; the change-password screen receives
            // the AuthInfo instead. When isPasswordExpired is false the session starts here and
            // that screen is still shown, because signOnInfo is set.
            if(!PasswordPolicy.isPasswordExpired(authResult.stateDate)){
               SessionManager.onLoginResponse(authResult);
            }
         } else {
            SessionManager.onLoginResponse(authResult);
         }
      } else {
         SessionManager.onLoginResponse(authResult);
      }

      this.succeeded = true;
   }

   /**
    * Hands the outcome to the screen, then clears signOnTask. onSignOnResult runs while signOnTask
    * still refers to this task, so its closing guardroom redirect does not fire from this call.
    * With owner null the outcome is dropped.
    */
   @Override
   public final void onPostExecute(Object result) {
      final frm_signon ref = this.owner;
      if (ref != null) {
         ref.onSignOnResult(this.succeeded, this.errorCode, this.isPendingRegistration, this.signOnInfo, this.pendingRegistrationInfo);
         ref.signOnTask = null;
      }
   }

}

/**
 * Set once the sync service is bound; tryAutoLogin and redirectIfGuardroomChanged do nothing
 * before that.
 */
public boolean resumed;
/**
 * Set in onCreate from the AutoLog extra and cleared by the first tryAutoLogin that passes the
 * resumed check.
 */
public boolean autoLogPending;

/**
 * Hash taken from the auto-login extras; it is cleared when a password is typed and otherwise kept
 * across failed attempts.
 */
public byte[] passwordHash = null;

/**
 * On success, it opens the next screen in this order: pending registration; device registration
 * when there is no guardroom; change password when an expiry AuthInfo came back; otherwise the
 * menu. The screen then finishes. On failure, it keeps the code in signOnMode for the next
 * attempt, re-enables the form and shows the code's message. Code 0 and unlisted codes show the
 * error panel without a message.
 */
public final void onSignOnResult(boolean succeeded, int errorCode, boolean isPendingRegistration, AuthInfo signOnInfo, ExportRecord pendingRegistrationInfo){
   Intent intnt;

   if (succeeded) {
      if (isPendingRegistration) {
         intnt = new Intent(this, frm_register_pending.class);
         if(pendingRegistrationInfo != null){
            intnt.putExtra("PendingRegistration", pendingRegistrationInfo.toBytes());
         }

      } else if (StringUtils.isEmpty(AppBootstrap.getGuardroomId())) {
         intnt = new Intent(this, frm_register_device.class);
      } else if (signOnInfo != null) {
         intnt = new Intent(this, frm_change_password.class);

         // Fields are written in a fixed order that the change-password screen must read back the
         // same way: password first, then user fields, the password bag as bytes, active as a
         // single byte and the last change as a variable-length int.
         ByteArrayUtils.ByteWriter writer = new ByteArrayUtils.ByteWriter();
         writer.writeVarString(signOnInfo.password);

         writer.writeVarString(signOnInfo.userId);
         writer.writeVarString(signOnInfo.login);
         writer.writeVarString(signOnInfo.firstName);
         writer.writeVarString(signOnInfo.lastName);
         writer.writeVarString(signOnInfo.roleId);
         writer.writeVarString(signOnInfo.languageId);
         writer.writeVarBytes(signOnInfo.passwordBag);
         writer.writeVarString(signOnInfo.authToken);
         writer.writeByte(signOnInfo.active ? 1 : 0);
         writer.writeVarInt(StringUtils.toInt(signOnInfo.lastChange));

         intnt.putExtra("SignonAuthInfo", writer.buffer.toByteArray());

      } else {
         intnt = new Intent(this, frm_menu.class);
      }

      this.startActivity(intnt);
      this.finish();
   } else {
      // Retaining which error ended up being the cause for the last try to log in.
      this.signOnMode = errorCode;

      // Fail and be able to log in again.
      this.setBusy(false);
      // setBusy(false) does not bring errorContainer back; it is made visible below only when the
      // code has a message.
      errorPanel.setVisibility(View.VISIBLE);

      // Display the error, if any.
      int errText = 0;
      switch (errorCode) {
         case 1: {
            errText = StringIds.mpost_no_internet;
            break;
         }

         case 2: {
            errText = StringIds.mpost_initialize_error_connect;
            break;
         }

         case 3: {
            errText = StringIds.mpost_signon_error_tag;
            break;
         }

         case 4: {
            errText = StringIds.mpost_signon_error_unexpected;
            break;
         }

         case 5: {
            errText = StringIds.mpost_signon_error_connection;
            break;
         }

         case 6: {
            errText = StringIds.mpost_signon_error_unknown_login;
            break;
         }

         case 7: {
            errText = StringIds.mpost_signon_error_wrong_password;
            break;
         }

         case 8: {
            errText = StringIds.mpost_signon_error_unauthorized;
            break;
         }

         case 9: {
            errText = StringIds.mpost_signon_error_need_schedule;
            break;
         }

         case 10: {
            errText = StringIds.mpost_signon_error_cannot_add_device;
            break;
         }

         case 11: {
            errText = StringIds.mpost_signon_error_bad_device_setting;
            break;
         }

         case 12: {
            errText = StringIds.mpost_signon_error_tag_mandatory;
            break;
         }

         case 13: {
            errText = StringIds.mpost_signon_error_guardrooms;
            break;
         }

         case 14:
         {
            errText = StringIds.mpost_initialize_error_flush;
            break;
         }

         case 15:
         {
            errText = StringIds.mpost_affect_guardroom_error_signoff;
            break;
         }

         case 16:
         {
            errText = StringIds.mpost_affect_guardroom_error_add;
            break;
         }

         case 17:
         {
            errText = StringIds.mpost_initialize_error_guardroom;
            break;
         }

         case 18:
         {
            errText = StringIds.mpost_signon_error_database;
            break;
         }

         default: {
            errText = 0;
            break;
         }
      }

      if (errText != 0) {
         this.errorText.setText(TranslationManager.getTranslation(errText));
         this.errorContainer.setVisibility(View.VISIBLE);
      }

      // The redirect runs only when no task is referenced, so it acts on calls made after
      // signOnTask is cleared, such as from onBackPressed, onActivityResult or input validation.
      this.redirectIfGuardroomChanged();
   }
}

/**
 * Switches the form between input and progress states: while busy, the fields are disabled and the
 * drawer is locked closed. Going busy hides errorContainer, but going idle does not show it again,
 * so onSignOnResult decides that itself.
 */
public final void setBusy(boolean isBusy){
   this.loginEdit.setEnabled(!isBusy);
   this.passwordEdit.setEnabled(!isBusy);
   this.drawerLayout.setDrawerLockMode(isBusy ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
   if(isBusy){
      this.errorContainer.setVisibility(View.GONE);
   }

   this.busyIndicator.setVisibility(isBusy ? View.VISIBLE : View.GONE);
   this.readyPanel.setVisibility(isBusy ? View.GONE : View.VISIBLE);
   this.formPanel.setVisibility(isBusy ? View.GONE : View.VISIBLE);
}

// Error code of the last failed sign-on.
public int signOnMode = 0;

// Also used during callback / retained instance state of the async task.
public SignOnTask signOnTask = null;

public DrawerLayout drawerLayout;
public ListView drawerList;
public MenuAdapter drawerAdapter;

public TextView versionText;
public TextView deviceNameText;

public ImageView logoImage;
public View siteContainer;
public TextView siteNameText;
public TextView noSiteText;

public TextView gdprLinkText;

public View errorContainer;
public View tagSignonPanel;
public View formPanel;
public View credentialsPanel;
public TextView errorText;

public EditText loginEdit;
public View errorPanel;
public EditText passwordEdit;
public View ssoButton;
public View loginButton;
public View readyPanel;
public View busyIndicator;
public TextSwitcher statusSwitcher;

/**
 * True once the user picks the login entry in the drawer on a tag-configured device; the
 * credentials panel then replaces the tag panel until Back clears it.
 */
public boolean tagLoginMode;

/**
 * Binds views and handlers. It then either reattaches a task retained across a configuration
 * change or, on a first creation only, loads the alert sound and starts any requested auto login.
 * The auto login normally waits, since resumed is set only in onServiceBound.
 */
@Override
public final void onCreate(Bundle savedInstanceState) {
   this.setContentView(R.layout.frm_signon);

   super.onCreate(savedInstanceState);
   ScreenFlags featureFlags = this.featureFlags;
   featureFlags.reset();
   featureFlags.urgentTimer = true;

   // Build UI state and references.
   this.drawerLayout = (DrawerLayout)this.findViewById(R.id.frm_signon_drawer);
   this.drawerList = (ListView)this.findViewById(R.id.frm_signon_drawer_menu);
   View drawerArrow = this.findViewById(R.id.frm_signon_drawer_display);

   this.versionText = (TextView)this.findViewById(R.id.frm_signon_version);
   this.deviceNameText = (TextView)this.findViewById(R.id.frm_signon_device_name);

   this.logoImage = (ImageView)this.findViewById(R.id.frm_signon_logo);
   this.siteContainer = this.findViewById(R.id.frm_signon_site);
   this.siteNameText = (TextView)this.findViewById(R.id.frm_signon_site_name);
   this.noSiteText = (TextView)this.findViewById(R.id.frm_signon_no_guardroom);

   this.gdprLinkText = (TextView)this.findViewById(R.id.frm_signon_gdpr_link);

   this.errorContainer = this.findViewById(R.id.frm_signon_error_container);
   this.tagSignonPanel = this.findViewById(R.id.frm_signon_tag_signon);
   this.formPanel = this.findViewById(R.id.frm_signon_form);
   this.credentialsPanel = this.findViewById(R.id.frm_signon_credentials);
   this.errorText = (TextView)this.findViewById(R.id.frm_signon_error);

   this.loginEdit = (EditText)this.findViewById(R.id.frm_signon_login);
   this.errorPanel = this.findViewById(R.id.frm_signon_error_panel);
   this.passwordEdit = (EditText)this.findViewById(R.id.frm_signon_password);

   this.readyPanel = this.findViewById(R.id.frm_signon_ready_panel);
   this.loginButton = this.findViewById(R.id.frm_signon_ready_signon);
   this.ssoButton = this.findViewById(R.id.frm_signon_sso);

   this.busyIndicator = this.findViewById(R.id.frm_signon_busy);
   this.statusSwitcher = (TextSwitcher)this.findViewById(R.id.frm_signon_status);

   // drawer menu.
   MenuAdapter adapter = this.drawerAdapter = new MenuAdapter();
   // The adapter builds its items in its constructor, so tagLoginMode and the tag setting are read
   // here.
   this.drawerList.setAdapter(adapter);

   drawerArrow.setOnClickListener(new SignonClickListener(this, 0));

   // Init control contents and handlers.
   this.versionText.setText(appVersionLabel());
   this.deviceNameText.setText(ServiceLocator.preferences.readString(this, "DEVICE_NAME"));

   AppBootstrap.setLogo(this, this.logoImage);

   this.passwordEdit.setOnEditorActionListener(new EditorActionDispatcher(10, this));
   this.loginButton.setOnClickListener(new SignonClickListener(this, 1));
   this.ssoButton.setOnClickListener(new SignonClickListener(this, 2));

   this.statusSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, 2130772012));
   this.statusSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, 2130772013));
   this.statusSwitcher.setFactory(new TextViewFactory(this, 5));

   // Set on-screen state.
   this.updateSignonViews();

   // Keep a reference to a potential retained sign-on process.
   this.signOnTask = (SignOnTask)getLastCustomNonConfigurationInstance();
   // A state restore without a retained task skips both the sound loading and the auto login.
   if(this.signOnTask == null){
      // First creation: prepare the alert sound and run the auto login if requested.
      if (savedInstanceState == null) {
         SoundPlayer.loadAlertSound(this, SoundPlayer.getSoundPool());

         if (this.savedExtras.getBoolean("AutoLog")) {
            this.autoLogPending = true;
            this.tryAutoLogin();
         }
      }
   } else {
      // The retained task gets this screen as its new owner, so later progress and its result
      // reach the new views.
      this.signOnTask.owner = this;
   }
}

/**
 * Cancels and detaches a running task unless the screen is being recreated; in that case
 * onRetainCustomNonConfigurationInstance has already detached it for the next instance.
 */
@Override
public final void onDestroy() {
   SignOnTask task = this.signOnTask;
   // A task retained for the recreated screen is left running.
   if (task != null && !this.isChangingConfigurations()) {
      task.owner = null;
      // With owner cleared and cancel requested, AsyncTask skips onPostExecute and doInBackground
      // stops at its next isCancelled check, so no result reaches any screen.
      task.cancel(true);

      this.signOnTask = null;
   }

   super.onDestroy();
}

/**
 * The menu key toggles the drawer only while idle but is consumed either way.
 */
@Override
public final boolean onKeyDown(int keyCode, KeyEvent event) {
   if (keyCode == KeyEvent.KEYCODE_MENU) {
      if (this.signOnTask == null) {
         if (this.drawerLayout.isDrawerOpen(this.drawerList)) {
            this.drawerLayout.closeDrawer(this.drawerList);
         } else {
            this.drawerLayout.openDrawer(this.drawerList);
         }
      }

      return true;
   } else {
      return super.onKeyDown(keyCode, event);
   }
}

/**
 * Back closes an open drawer first. Otherwise it cancels a running attempt, leaves login mode for
 * tag mode, or exits through frm_terminate_application, in that order.
 */
@Override
public final void onBackPressed() {
   if (this.drawerLayout.isDrawerOpen(this.drawerList)) {
      this.drawerLayout.closeDrawer(this.drawerList);
   } else {
      if (this.signOnTask != null) {
         if (this.signOnTask != null) {
            this.signOnTask.owner = null;
            this.signOnTask.cancel(true);
            this.signOnTask = null;
         }

         // Reports failure with code 0 so the form comes back without a message; signOnTask is
         // already null, so the guardroom redirect inside onSignOnResult can fire.
         this.onSignOnResult(false, 0, false, null, null);
      } else if(this.tagLoginMode && ServiceLocator.persistentConfig.hasKey(this, "SHOULD_SIGN_IN_WITH_TAGS")){

         // Go back to signing on with tags.
         this.tagLoginMode = false;

         // Hide any previous error.
         this.errorContainer.setVisibility(View.GONE);
         MenuAdapter drawerAdapter = this.drawerAdapter;
         // Rebuilding the drawer brings back the login entry that is offered only in tag mode.
         drawerAdapter.buildItems();
         drawerAdapter.notifyDataSetChanged();

         this.updateSignonViews();
      } else {
         Intent intent = new Intent(this, frm_terminate_application.class);
         this.startActivity(intent);
         this.finish();
      }
   }
}

/**
 * Handles the single sign-on screen's result (request code 0) only when it is OK and no task runs.
 * SsoErrorCode 0 with a token starts a token sign-on, and 0 without a token does nothing. 1 maps
 * to unknown login (6) and 2 maps to wrong password (7). Any other value, including -1 when no
 * data came back, maps to unexpected error (4).
 */
@Override
public final void onActivityResult(int requestCode, int resultCode, Intent data) {
   super.onActivityResult(requestCode, resultCode, data);
   if(requestCode == 0 && resultCode == RESULT_OK && this.signOnTask == null){
      int errorCode = -1;
      String ssoToken = null;

      if(data != null){
         errorCode = data.getIntExtra("SsoErrorCode", -1);
         ssoToken = data.getStringExtra("SsoUserToken");
      }

      if (errorCode == 0) {
         if(!StringUtils.isEmpty(ssoToken)){
            // response came in fine, start signing on using sso.
            this.setBusy(true);

            // As with typed logins, the previous failure code 2 requests stopping the sync engine
            // first.
            SignOnTask signOnTask = new SignOnTask(this, this.syncService, this.signOnMode == 2, null, null, null, ssoToken);
            this.signOnTask = signOnTask;
            signOnTask.execute();
         }

      } else {
         // The sign-on page reported an error.
         this.onSignOnResult(
               false,
               (errorCode == 1)
                     ? 6
                     : ((errorCode == 2)
                           ? 7
                           : 4),
               false, null, null
         );
      }
   }
}

/**
 * Detaches the running task before handing it to the next instance; callbacks arriving during the
 * recreation are dropped until the new onCreate sets the owner.
 */
@Override
public final Object onRetainCustomNonConfigurationInstance() {
   SignOnTask task = this.signOnTask;
   if(task != null){
      task.owner = null;
   }

   return task;
}

@Override
public final void onStart() {
   super.onStart();

   // Rechecks the guardroom each time the screen starts; before onServiceBound this does nothing.
   this.redirectIfGuardroomChanged();
}

/**
 * Shows the current guardroom session's title, or hides the site block and shows the text from
 * contextText when there is no session.
 */
public final void refreshSiteInfo() {
   TitledItem siteTag = AppBootstrap.guardroomSession;
   if(siteTag == null){
      this.siteContainer.setVisibility(View.GONE);
      this.noSiteText.setVisibility(View.VISIBLE);
      this.noSiteText.setText(ServiceLocator.contextText.provideText(this));
   } else {
      this.siteContainer.setVisibility(View.VISIBLE);
      this.noSiteText.setVisibility(View.GONE);
      this.siteNameText.setText(siteTag.getTitle());
   }
}

/**
 * Recomputes what the form shows: the GDPR link, the single sign-on button and either the tag
 * panel or the credentials panel. The tag panel appears only with a guardroom session, the
 * SHOULD_SIGN_IN_WITH_TAGS key and tagLoginMode false; every other case ends with the credentials
 * panel.
 */
public final void updateSignonViews() {
   this.refreshSiteInfo();

   // The GDPR mention is shown when hasGdprPolicy("en", null) holds; otherwise the device locale
   // decides.
   boolean shouldDisplayThisGdprMention = MPostHelper.hasGdprPolicy("en", null);

   if(!shouldDisplayThisGdprMention){
      // Get last used locale, fallback to system default locale.
      String deviceLocale = ServiceLocator.preferences.readString(this, "LAST_USED_LOCALE");
      if (StringUtils.isEmpty(deviceLocale)) {
         Locale locale = Locale.getDefault();
         // Without a saved locale, the code is built from the default locale's language and
         // country, with "-" passed as the separator.
         deviceLocale = StringUtils.join(locale.getLanguage(), locale.getCountry(), "-");
      }

      shouldDisplayThisGdprMention = FormSyncHelper.hasRightForCode(deviceLocale);
   }

   if(!shouldDisplayThisGdprMention){
      this.gdprLinkText.setVisibility(View.GONE);
   } else {
      this.gdprLinkText.setText(TranslationManager.getTranslation(StringIds.mpost_signon_gdpr_mention));
      // The listener is replaced on every call; clicks are ignored while a task runs.
      this.gdprLinkText.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if (frm_signon.this.signOnTask == null) {
               Intent intent = new Intent(frm_signon.this, frm_gdpr_policy.class);
               frm_signon.this.startActivity(intent);

               ServiceLocator.sink.accept("DisplayGDPRPolicy");
            }
         }
      });

      this.gdprLinkText.setVisibility(View.VISIBLE);
   }

   // Without a guardroom session, the single sign-on button is hidden and the tag panel never
   // appears.
   if(AppBootstrap.guardroomSession == null){
      this.ssoButton.setVisibility(View.GONE);
   } else {
      // Show the single sign-on button when a strategy is configured.
      String ssoType = ServiceLocator.persistentConfig.readString(this, "SIGNON_SSO_STRATEGY");

      // The button shows when any SIGNON_SSO_STRATEGY value is stored.
      this.ssoButton.setVisibility(!StringUtils.isEmpty(ssoType) ? View.VISIBLE : View.GONE);

      boolean isTagLoggingActive = ServiceLocator.persistentConfig.hasKey(this, "SHOULD_SIGN_IN_WITH_TAGS");
      if (isTagLoggingActive && !this.tagLoginMode) {
         this.tagSignonPanel.setVisibility(View.VISIBLE);
         this.credentialsPanel.setVisibility(View.GONE);
         return;
      }
   }

   this.tagSignonPanel.setVisibility(View.GONE);
   this.credentialsPanel.setVisibility(View.VISIBLE);
}

/**
 * Drawer menu adapter whose entries depend on tagLoginMode and the tag setting, so callers rebuild
 * the items and notify after changing the mode. Each entry's action is ignored while a sign-on
 * task runs.
 */
public final class MenuAdapter extends BaseAdapter
{
   public MenuAdapter()
   {
      this.buildItems();
   }

   /**
    * Raw list of MenuItem entries; getView casts each one back.
    */
   public final ArrayList items = new ArrayList();

   public final void buildItems(){
      ArrayList items = this.items;
      items.clear();

      // Possible entries for the drawer menu.
      String supportLabel = TranslationManager.getTranslation(StringIds.mpost_menu_support);
      String synchronizationLabel = TranslationManager.getTranslation(StringIds.mpost_menu_leftdrawer_synchronization);

      // The login entry is offered only on tag-configured devices still in tag mode.
      boolean displayTagLogin = ServiceLocator.persistentConfig.hasKey(frm_signon.this, "SHOULD_SIGN_IN_WITH_TAGS") && !frm_signon.this.tagLoginMode;

      if (displayTagLogin) {
         String tagLoginLabel = TranslationManager.getTranslation(StringIds.mpost_signon_leftdrawer_use_login);
         items.add(new MenuItem(tagLoginLabel, R.drawable.ic_people_24dp, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if (frm_signon.this.signOnTask == null) {
                  DrawerLayout drawerLayout = frm_signon.this.drawerLayout;
                  ListView drawerList = frm_signon.this.drawerList;
                  if (drawerLayout.isDrawerOpen(drawerList)) {
                     frm_signon.this.drawerLayout.closeDrawer(frm_signon.this.drawerList);
                  }

                  // Enable login widgets and view.
                  frm_signon.this.tagLoginMode = true;

                  // Hide any previous error.
                  frm_signon.this.errorContainer.setVisibility(View.GONE);
                  // Rebuilding drops this entry, and updateSignonViews then swaps in the
                  // credentials panel.
                  MenuAdapter drawerAdapter = frm_signon.this.drawerAdapter;
                  drawerAdapter.buildItems();
                  drawerAdapter.notifyDataSetChanged();

                  frm_signon.this.updateSignonViews();
               }
            }
         }));
      }

      items.add(new MenuItem(supportLabel, android.R.drawable.ic_menu_manage, new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Support stops the whole sync service before leaving for the support screen: the
            // engine, push-to-talk, timers and workers, and then the service itself.
            if (frm_signon.this.signOnTask == null) {
               SynchronizationService syncService = frm_signon.this.syncService;
               if(syncService != null){
                  SynchronizationService.stopEngine();
                  syncService.pttEnabled = false;
                  PushToTalkManager.getInstance().setContext(null);

                  syncService.releaseTimers();

                  syncService.stopWorkers();
                  SynchronizationService.stopEngine();

                  syncService.stopSelf();
               }

               Intent intent = new Intent(frm_signon.this, frm_support.class);
               frm_signon.this.startActivity(intent);
               frm_signon.this.finish();
            }
         }
      }));

      items.add(new MenuItem(synchronizationLabel, R.drawable.ic_sync_64dp, new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if (frm_signon.this.signOnTask == null) {
               // The last sync date is reset to 0 before initialization is restarted from
               // frm_initialize.
               ServiceLocator.preferences.putLongValue(0L, frm_signon.this, "LAST_SYNC_DATE");

               Intent intent = new Intent(frm_signon.this, frm_initialize.class);
               frm_signon.this.startActivity(intent);
               frm_signon.this.finish();
            }
         }
      }));
   }

   @Override
   public final int getCount() {
      return this.items.size();
   }

   @Override
   public final Object getItem(int position) {
      return this.items.get(position);
   }

   @Override
   public final long getItemId(int position) {
      // Positions serve as ids because the list is rebuilt in place.
      return position;
   }

   /**
    * Reuses convertView when one is given. The click listener is set on the row view itself, so
    * taps run MenuItem.clickListener rather than a ListView item click handler.
    */
   @Override
   public final View getView(int position, View convertView, ViewGroup parent) {
      MenuItem item = (MenuItem)this.getItem(position);
      View view = convertView;
      if(view == null){
         view = ViewInflater.inflate(parent, R.layout.cmp_signon_menu_item, parent, false);
      }

      ImageView iconImage = (ImageView)view.findViewById(R.id.cmp_signon_menu_item_image);
      TextView labelText = (TextView)view.findViewById(R.id.cmp_signon_menu_label);

      view.setBackgroundResource(R.drawable.signon_menu_bg);
      labelText.setTextColor(0xffdbdee6);
      view.setOnClickListener(item.clickListener);

      iconImage.setImageResource(item.iconResId);
      labelText.setText(item.label);

      return view;
   }

   /**
    * Immutable drawer entry holding the label, a drawable resource id and the action run on click.
    */
   public final class MenuItem {
      public final String label;
      public final int iconResId;
      public final View.OnClickListener clickListener;

      public MenuItem(String label, int resId, View.OnClickListener onClickListener){
         this.label = label;
         this.iconResId = resId;
         this.clickListener = onClickListener;
      }
   }
}
}
