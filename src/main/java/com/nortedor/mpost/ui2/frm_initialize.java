/*
 * Runs the app's start-up screen. It asks for the phone-state permission when needed and resumes a
 * stored session straight into the main menu. Otherwise it either syncs with the server or, if the
 * last sync is recent enough, goes on to sign-on or to the update screen. initialize decides the
 * path, but startSync launches SyncTask only once checkPending (set by initialize) and resumed
 * (set by onServiceBound) are both true, so the sync waits for the service binding whichever comes
 * first. SyncTask runs four background steps, shows each in the status switcher and hands its
 * error code and success flag to showState, which picks the next screen or shows an error with a
 * retry button.
 */
package com.nortedor.mpost.ui2;

import app.sync.AppBootstrap;
import app.sync.FormSyncHelper;
import app.sync.InstallSourceUtils;
import app.sync.SessionManager;
import app.sync.TranslationManager;

import app.model2.ContactModel;
import app.model2.TitledItem;

import app.model4.ApplicationUser;
import app.model4.Guardroom;
import app.model4.Session;

import app.ids.StringIds;

import app.util.DeviceUtils;
import app.util.ServiceLocator;
import app.util.StringUtils;

import app.bus.MPostHelper;

import app.listeners.InitializeClickListener;
import app.listeners.StatusBarActivity;
import app.listeners.SyncServiceActivity;
import app.listeners.TextViewFactory;

import androidx.core.app.ActivityCompat;

import androidx.core.content.ContextCompat;
import app.view.ViewInflater;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.nortedor.mpost.R;
import com.nortedor.mpost.service.SynchronizationService;

import java.util.ArrayList;
import java.util.List;

/**
 * State is kept in public fields so SyncTask and the click listeners can reach it; syncTask is
 * non-null only while a sync runs or is retained across a configuration change.
 */
public class frm_initialize extends SyncServiceActivity
{
    public DrawerLayout drawerLayout;
    public ListView drawerListView;
    public View progressView;
    public View errorView;
    public TextView errorMessageView;
    public TextView deviceNameView;
    public TextSwitcher statusSwitcher;
    public SyncTask syncTask;
    /**
     * resumed becomes true once the sync service is bound and checkPending marks that initialize
     * wants a sync; startSync needs both and clears checkPending, so each request starts at most
     * one task.
     */
    public boolean resumed;
    public boolean checkPending;

    /**
     * Error codes passed to showState by SyncTask or initialize; codes 1 to 3 are the network-type
     * failures that a recent sync can override.
     */
    public static final int NO_ERROR_CODE = 0;
    private static final int ERROR_NO_INTERNET = 1;
    private static final int ERROR_CONNECT_FAILED = 2;
    private static final int ERROR_SYNC_FAILED = 3;
    private static final int ERROR_LOGIN_FAILED = 4;
    private static final int ERROR_DATABASE_FAILED = 5;
    private static final int ERROR_PERMISSIONS_FAILED = 6;

    @Override
    public final void onCreate(final Bundle savedInstanceState)
    {
        setContentView(R.layout.frm_initialize);

        super.onCreate(savedInstanceState);
        featureFlags.reset();

        drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        drawerListView = (ListView)findViewById(R.id.drawer_listview);
        View menuButton = findViewById(R.id.btnMenu);
        TextView tvAppVersion = (TextView)findViewById(R.id.tvAppVersion);
        deviceNameView = (TextView)findViewById(R.id.device_name_view);
        ImageView ivLogo = (ImageView)findViewById(R.id.ivLogo);
        progressView = findViewById(R.id.progress_view);
        statusSwitcher = (TextSwitcher)findViewById(R.id.status_switcher);
        errorView = findViewById(R.id.error_view);
        errorMessageView = (TextView)findViewById(R.id.error_message_view);
        Button bRetry = (Button)findViewById(R.id.retry_button);

        //---- building drawer-menu ----
        drawerListView.setAdapter(new MenuAdapter());

        //---- menu button click action ----
        menuButton.setOnClickListener(new InitializeClickListener(this, 0));

        //---- showing form data ----
        tvAppVersion.setText(StatusBarActivity.appVersionLabel());
        // Shows the stored device name at once; step 4 of SyncTask reads it again later.
        deviceNameView.setText(ServiceLocator.preferences.readString(this, "DEVICE_NAME"));
        AppBootstrap.setLogo(this, ivLogo);

        //---- updating status switcher ----
        statusSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, 2130772012));
        statusSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, 2130772013));
        // The switcher needs this factory to create its text views before startSync or SyncTask
        // sets any text on it.
        statusSwitcher.setFactory(new TextViewFactory(this, 0));

        //---- retry button click action ----
        bRetry.setOnClickListener(new InitializeClickListener(this, 1));

        //---- restoring synchronization task ---
        syncTask = (SyncTask)getLastCustomNonConfigurationInstance();

        // A task retained from before a configuration change is re-attached instead of calling
        // initialize, so no second sync or permission request starts and the running task reports
        // to this new instance.
        if (syncTask != null)
            syncTask.activity = this;
        else
            initialize(savedInstanceState);
    }

    /**
     * Runs only on a fresh start or when called with null from a permission or activity result;
     * when recreated from saved state without a retained task it does nothing.
     */
    public final void initialize(final Bundle savedInstanceState)
    {
        if (savedInstanceState == null)
        {
            //---- requesting permissions at first start ----
            List<String> permissionsToRequest = new ArrayList<>();

            // READ_PHONE_STATE is needed only while no DEVICE_ID is stored and only on Android 9
            // (API 28) or lower; otherwise the list stays empty and the flow goes straight on.
            if (StringUtils.isBlank(ServiceLocator.preferences.readString(this, "DEVICE_ID")))
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P)
                    permissionsToRequest.add(Manifest.permission.READ_PHONE_STATE);

            List<String> deniedPermissions = new ArrayList<>();

            for (String permission : permissionsToRequest)
            {
                // A permission counts as denied, and is requested, only when it is neither granted
                // nor needs a rationale. The request code 1 returns through
                // onRequestPermissionsResult into initialize(null) when granted.
                if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED || ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
                    continue;

                deniedPermissions.add(permission);
            }

            // When nothing is requested, requestPhonePermission(false) checks the same list
            // without prompting, so a permission skipped above because it needs a rationale ends
            // in the permissions error if hasPermissions reports it missing.
            if (!deniedPermissions.isEmpty())
                ActivityCompat.requestPermissions(this, deniedPermissions.toArray(new String[0]), 1);

            // While the system dialog is open, the progress view stays up; the result callback
            // calls initialize again once granted.
            if (!deniedPermissions.isEmpty())
                showProgress(true);
            else
            if (!requestPhonePermission(false))
                showState(ERROR_PERMISSIONS_FAILED, false);
            else
            {
                //---- user session available ----
                Session session = SessionManager.getSession();

                // A stored session skips sync and sign-on only if both its user and its guardroom
                // still load locally; if either is missing the code falls through to the sync
                // check.
                if (session != null)
                {
                    ContactModel userSession = (ContactModel) MPostHelper.loadEntity(ContactModel.class, ApplicationUser.class, session.userId);
                    TitledItem guardroomSession = (TitledItem) MPostHelper.loadEntity(TitledItem.class, Guardroom.class, session.guardroomId);

                    if ((userSession != null) && (guardroomSession != null))
                    {
                        AppBootstrap.userSession = userSession;
                        AppBootstrap.guardroomSession = guardroomSession;
                        startActivity(new Intent(this, frm_menu.class));
                        finish();
                        return;
                    }
                }

                // A recent sync skips the network and goes to showState as a success; otherwise
                // the sync is queued, and startSync runs it here only if the service is already
                // bound, else onServiceBound does.
                if (!isSyncRecent())
                {
                    checkPending = true;
                    startSync(false);
                }
                else
                    showState(NO_ERROR_CODE, true);
            }
        }
    }

    //---- redirect to next form ----
    public final void showState(final int errorCode, boolean success)
    {
        //--- check for success ----
        if (!success)
            if ((errorCode == ERROR_NO_INTERNET) || (errorCode == ERROR_CONNECT_FAILED) || (errorCode == ERROR_SYNC_FAILED))
                if (isSyncRecent())
                    success = true;

        // By here codes 1 to 3 have become a success when isSyncRecent holds, so the app can go on
        // offline; for example ERROR_NO_INTERNET with a sync 600 seconds old and an acceptable
        // delay of 900 proceeds. Login, database and permission errors always reach this branch.
        if (!success)
        {
            // Hides the progress and shows the error view with its retry button; a code without a
            // case leaves the message text unchanged.
            showProgress(false);
            int stringId = 0;

            switch (errorCode)
            {
                case ERROR_NO_INTERNET:
                    stringId = StringIds.mpost_no_internet;
                    break;
                case ERROR_CONNECT_FAILED:
                    stringId = StringIds.mpost_initialize_error_connect;
                    break;
                case ERROR_SYNC_FAILED:
                    stringId = StringIds.mpost_initialize_error_flush;
                    break;
                case ERROR_LOGIN_FAILED:
                    stringId = StringIds.mpost_initialize_error_guardroom;
                    break;
                case ERROR_DATABASE_FAILED:
                    stringId = StringIds.mpost_signon_error_database;
                    break;
                case ERROR_PERMISSIONS_FAILED:
                    stringId = StringIds.mpost_initialize_error_permissions;
                    break;
            }

            if (stringId != 0)
            {
                errorMessageView.setText(TranslationManager.getTranslation(stringId));
                errorView.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            // SOFTWARE_VERSION_LAST is read as 0 when absent; pendingCount is seeded with this
            // app's version code when it is still 0.
            final int versionFile = ServiceLocator.preferences.readIntOrZero(this, "SOFTWARE_VERSION_LAST");

            if (FormSyncHelper.pendingCount == 0)
                FormSyncHelper.pendingCount = DeviceUtils.getAppVersionCode(this);

            // A stored version newer than the running one opens the update screen, but only when
            // the app came from the Play Store or can update itself; otherwise sign-on follows
            // anyway. For example running 40 with stored 42 on a Play Store install opens
            // frm_update.
            if (FormSyncHelper.pendingCount < versionFile)
                if (InstallSourceUtils.isInstalledFromPlayStore(this) || InstallSourceUtils.canSelfUpdate(this))
                {
                    startActivity(new Intent(this, frm_update.class));
                    finish();
                    return;
                }

            // The auto-log extras come from the inherited savedExtras bundle and are passed on to
            // sign-on unchanged.
            Bundle savedExtras = this.savedExtras;

            //---- switch to log-on ----
            Intent subform = new Intent(this, frm_signon.class);
            subform.putExtra("AutoLog", savedExtras.getBoolean("AutoLog"));
            subform.putExtra("AutoLogLogin", savedExtras.getString("AutoLogLogin"));
            subform.putExtra("AutoLogPasswordHash", savedExtras.getString("AutoLogPasswordHash"));
            startActivity(subform);
            finish();
        }
    }

    //---- run synchronization task ----
    public final void startSync(final boolean forceSync)
    {
        // initialize sets checkPending and onServiceBound sets resumed, so whichever comes second
        // starts the task; clearing checkPending first stops a later rebind from starting another
        // run.
        if (resumed && checkPending)
        {
            checkPending = false;

            // Without a network no task starts, and showState can still continue if the last sync
            // is recent.
            if (!DeviceUtils.isNetworkConnected(this))
                showState(ERROR_NO_INTERNET, false);
            else
            {
                showProgress(true);
                // The task takes the current syncService; if it is null the first step fails with
                // ERROR_CONNECT_FAILED.
                syncTask = new SyncTask(this, syncService, forceSync);
                // Sets the first text without animation; the task's progress updates then animate
                // in each step's text.
                statusSwitcher.setCurrentText(TranslationManager.getTranslation(StringIds.mpost_initialize_check_internet));
                syncTask.execute();
            }
        }
    }

    /**
     * Recent means LAST_SYNC_DATE is younger than ACCEPTABLE_SYNC_DELAY seconds and the stored
     * GUARDROOM_ID matches the record key of the only locally known guardroom.
     */
    public final boolean isSyncRecent()
    {
        // Milliseconds are divided by 1000 to compare in seconds: a date 600000 ms ago gives 600,
        // recent with a delay of 900 but not with 600, since the test is strict.
        long elapsed = (StringUtils.currentDate(this).getTime() - ServiceLocator.preferences.readLongValue(this, "LAST_SYNC_DATE")) / 1000;
        long acceptable = ServiceLocator.persistentConfig.readIntOrZero(this, "ACCEPTABLE_SYNC_DELAY");

        boolean result = elapsed < acceptable;

        if (result)
        {
            String guardroomName = ServiceLocator.preferences.readString(AppBootstrap.appContext, "GUARDROOM_ID");

            if (!StringUtils.isBlank(guardroomName))
            {
                ArrayList<TitledItem> guardrooms = MPostHelper.getGuardrooms();

                // Zero or several guardrooms make the result false, as does a blank or different
                // stored id; on a match the guardroom becomes AppBootstrap.guardroomSession as a
                // side effect.
                if (guardrooms.size() == 1)
                {
                    TitledItem itm = guardrooms.get(0);

                    if (guardroomName.equals(itm.getRecordKey()))
                        AppBootstrap.guardroomSession = itm;
                    else
                        result = false;
                }
                else
                    result = false;
            }
            else
                result = false;
        }

        return result;
    }

    /**
     * Builds the same conditional list as initialize. With showRationale true it asks through
     * DeviceUtils with request code 0, which case 0 of onRequestPermissionsResult and
     * onActivityResult both handle.
     */
    public final boolean requestPhonePermission(boolean showRationale)
    {
        //---- phone permission is needed while no device-id is stored ----
        List<String> permissionsPhone = new ArrayList<>();

        if (StringUtils.isBlank(ServiceLocator.preferences.readString(this, "DEVICE_ID")))
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P)
                permissionsPhone.add(Manifest.permission.READ_PHONE_STATE);

        String[] permissions = permissionsPhone.toArray(new String[0]);

        if (showRationale)
            return DeviceUtils.Permissions.requestPermissions(this, permissions, 0);
        else
            return DeviceUtils.Permissions.hasPermissions(this, permissions);
    }

    /**
     * Progress and error views are exclusive: starting shows only the progress view, stopping
     * shows the error view with whatever message it holds.
     */
    public final void showProgress(boolean start)
    {
        progressView.setVisibility(start ? View.VISIBLE : View.GONE);
        errorView.setVisibility(start ? View.GONE : View.VISIBLE);
    }

    /**
     * Static so it holds no implicit reference to an activity; the activity field is swapped on
     * configuration changes and is null while detached, which is why the UI callbacks check it.
     */
    public static final class SyncTask extends AsyncTask<Void, Void, Void>
    {
        public frm_initialize activity;
        public SynchronizationService syncService;
        public boolean forceSync;
        public boolean success;
        public int errorCode;
        /**
         * step is written on the background thread before each publishProgress and read in
         * onProgressUpdate to pick the status text, since publishProgress sends no values.
         */
        public int step;

        SyncTask(frm_initialize activity, SynchronizationService syncService, boolean forceSync)
        {
            super();
            this.activity = activity;
            this.syncService = syncService;
            this.forceSync = forceSync;
            this.success = false;
            this.errorCode = NO_ERROR_CODE;
            this.step = 0;
        }

        /**
         * Runs four steps in order, each only if the previous one succeeded and the task was not
         * cancelled: wait for the service, sync the database, load the guardroom session, run the
         * full sync. The first failing step sets errorCode, and success is set only when all four
         * pass.
         */
        @Override
        public final Void doInBackground(Void... p)
        {
            step = 1;
            publishProgress();
            boolean result = false;
            SynchronizationService service = syncService;

            if (service != null)
            {
                // A forced run stops the sync engine before awaitReady waits on the service.
                if (forceSync)
                    SynchronizationService.stopEngine();

                result = service.awaitReady(true);
            }

            if (!result)
                errorCode = ERROR_CONNECT_FAILED;

            if (result && !isCancelled())
            {
                // The flag is written once, the first time the server has identified the device.
                if (!ServiceLocator.preferences.hasKey(activity, "DEVICE_INITIALIZED") && ServiceLocator.syncInfo.isEmpty())
                    ServiceLocator.preferences.putBooleanValue(activity, "DEVICE_INITIALIZED", true);

                step = 2;
                publishProgress();
                // Workers are stopped before syncDatabase runs.
                if (service != null)
                    service.stopWorkers();

                result = AppBootstrap.syncDatabase(true);

                if (!result)
                    errorCode = ERROR_SYNC_FAILED;

                if (result && !isCancelled())
                {
                    step = 3;
                    publishProgress();

                    result = AppBootstrap.loadGuardroomSession();

                    if (!result)
                        errorCode = ERROR_LOGIN_FAILED;

                    if (result && !isCancelled())
                    {
                        step = 4;
                        publishProgress();

                        // Only this step catches exceptions; any exception counts as
                        // ERROR_DATABASE_FAILED instead of ending the task.
                        try
                        {
                            result = AppBootstrap.runFullSync();
                        }
                        catch (Exception ignored)
                        {
                            result = false;
                        }

                        if (!result)
                            errorCode = ERROR_DATABASE_FAILED;

                        if (result && !isCancelled())
                            success = true;
                    }
                }
            }

            return null;
        }

        @Override
        public final void onProgressUpdate(Void... p)
        {
            int stringId = 0;

            switch (step)
            {
                case 1:
                    stringId = StringIds.mpost_initialize_connect_device;
                    break;
                case 2:
                    stringId = StringIds.mpost_initialize_flush_sync_objects;
                    break;
                case 3:
                    stringId = StringIds.mpost_initialize_get_guardroom;
                    break;
                case 4:
                    stringId = StringIds.mpost_signon_database;
                    // Step 4 also re-reads DEVICE_NAME so the screen shows the value stored by
                    // then.
                    if (activity != null)
                    {
                        if (activity.deviceNameView != null)
                            activity.deviceNameView.setText(ServiceLocator.preferences.readString(activity, "DEVICE_NAME"));
                    }
                    break;
            }

            if (stringId != 0)
            {
                TextSwitcher ts = (activity != null) ? activity.statusSwitcher : null;

                if (ts != null)
                    ts.setText(TranslationManager.getTranslation(stringId));
            }
        }

        /**
         * AsyncTask calls this on the UI thread only when the task was not cancelled; syncTask is
         * cleared after showState so a later retry can start a new task.
         */
        @Override
        public final void onPostExecute(Void p)
        {
            if (activity != null)
            {
                activity.showState(errorCode, success);
                activity.syncTask = null;
            }
        }
    }

    /**
     * Marks the activity as ready and starts any sync that initialize queued before binding.
     */
    @Override
    public final void onServiceBound()
    {
        resumed = true;
        startSync(false);
    }

    /**
     * Detaches the task before the configuration change and hands it to the next instance, which
     * re-attaches it in onCreate.
     */
    @Override
    public final Object onRetainCustomNonConfigurationInstance()
    {
        if (syncTask != null)
            syncTask.activity = null;

        return syncTask;
    }

    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // When the activity started with code 0 returns, initialize runs again with null whatever
        // the result code, repeating the permission and session checks.
        if (requestCode == 0)
            initialize(null);
    }

    @Override
    public final void onBackPressed()
    {
        // Back first closes the drawer; otherwise any running task is detached before cancel(true)
        // so no callback reaches this finishing activity, and frm_terminate_application opens.
        if (drawerLayout.isDrawerOpen(drawerListView))
            drawerLayout.closeDrawer(drawerListView);
        else
        {
            if (syncTask != null)
            {
                syncTask.activity = null;
                syncTask.cancel(true);
                syncTask = null;
            }

            startActivity(new Intent(this, frm_terminate_application.class));
            finish();
        }
    }

    @Override
    public final void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults)
    {
        switch (requestCode)
        {
            // A granted case 0 has no break, so it falls into case 1, checks the same results
            // again and calls initialize(null); a denial in either shows the permissions error,
            // and other codes go to the base class.
            case 0:
                if (!DeviceUtils.Permissions.allGranted(grantResults))
                {
                    showState(ERROR_PERMISSIONS_FAILED, false);
                    break;
                }
            case 1:
                //---- requested at first run ---
                if (!DeviceUtils.Permissions.allGranted(grantResults))
                {
                    showState(ERROR_PERMISSIONS_FAILED, false);
                    break;
                }

                initialize(null);
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public final boolean onKeyDown(final int keyCode, final KeyEvent event)
    {
        // The hardware menu key toggles the drawer and consumes the event.
        if (keyCode == KeyEvent.KEYCODE_MENU)
        {
            if (drawerLayout.isDrawerOpen(drawerListView))
                drawerLayout.closeDrawer(drawerListView);
            else
                drawerLayout.openDrawer(drawerListView);

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Drawer list adapter built once with a single support entry; each row binds its item's icon,
     * label and click action.
     */
    public final class MenuAdapter extends BaseAdapter
    {
        public final class MenuItem
        {
            public String label;
            public int iconResId;
            public View.OnClickListener action;
        }

        public final ArrayList<MenuItem> items;

        public final frm_initialize activity = frm_initialize.this;

        public MenuAdapter()
        {
            items = new ArrayList<>();
            items.clear();
            {
                //---- adding drawer menu items ----
                String label = TranslationManager.getTranslation(StringIds.mpost_menu_support);
                // The listener receives the adapter, which exposes the activity through its
                // activity field.
                View.OnClickListener action = new LogoutClickListener(this);

                MenuItem itm = new MenuItem();
                itm.label = label;
                itm.iconResId = android.R.drawable.ic_menu_manage;
                itm.action = action;
                items.add(itm);
            }
        }

        @Override
        public final int getCount()
        {
            return items.size();
        }

        @Override
        public final Object getItem(int position)
        {
            return items.get(position);
        }

        @Override
        public final long getItemId(int position)
        {
            // The position doubles as the id because the list does not change after construction.
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent)
        {
            MenuItem itm = (MenuItem)getItem(position);

            // Rows are reused from convertView when given; background, colour and listener are set
            // on every bind, so a reused row never keeps another item's action.
            if (convertView == null)
                convertView = ViewInflater.inflate(parent, R.layout.adp_menu, parent, false);

            ImageView ivIcon = (ImageView)convertView.findViewById(R.id.ivIcon);
            TextView tvLabel = (TextView)convertView.findViewById(R.id.tvLabel);

            convertView.setBackgroundResource(R.drawable.menu_item);
            tvLabel.setTextColor(-2367770);

            convertView.setOnClickListener(itm.action);
            ivIcon.setImageResource(itm.iconResId);
            tvLabel.setText(itm.label);

            return convertView;
        }
    }
}
