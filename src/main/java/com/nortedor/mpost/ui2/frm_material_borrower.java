/*
 * Looks up who holds a material from a scanned code and shows the result, with a slide-up drawer
 * of extra actions. A code arrives through onActivityResult from the frm_barcode scanner or
 * through onTagDiscovered, and both start a BorrowerLoadTask. Its background step searches
 * ServiceLocator.syncInfo, and its onPostExecute fills either the borrower panel or the error
 * panel. loadTask is the shared guard: while it is set, no new scan or lookup starts, and
 * onPostExecute clears it. Across a configuration change the running task is passed to the new
 * activity instance as the non-configuration instance, with its owner swapped.
 */
package com.nortedor.mpost.ui2;

import app.sync.SoundPlayer;
import app.sync.TranslationManager;
import app.sync.AppBootstrap;
import app.sync.EventQueries;
import app.sync.FormSyncHelper;
import app.ids.StringIds;
import app.bus.MPostHelper;
import app.db.DatabaseManager;
import app.util.DataStore;
import app.util.DeviceUtils;
import app.util.ServiceLocator;
import app.util.StringUtils;
import app.listeners.AnimationHideListener;
import app.listeners.ConsumeTouchListener;
import app.listeners.MaterialMenuClickListener;
import app.listeners.StatusBarActivity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.barcode.frm_barcode;

public class frm_material_borrower extends StatusBarActivity {

    public static final int DEFAULT_FLAG = 0;

    public View postOrderButton;
    public View reportButton;
    public View openEventButton;
    public View roundIncidentButton;

    public TextView borrowerCodeText;
    public TextView borrowerDetailText;

    public TextView borrowerNameText;
    public TextView errorText;

    public TextView locationText;
    public TextView typeText;
    public View borrowerDetailsPanel;

    public View borrowerPanel;
    public View emptyBorrowerView;
    public View errorPanel;
    public View overlayView;
    public ViewGroup drawerPanel;
    public ImageButton toggleButton;
    public View scanButton;

    public View scanPanel;
    public View typeView;
    /**
     * Lookup in progress, or null; while it is non-null, startScan returns at once and
     * onTagDiscovered starts no new task.
     */
    public BorrowerLoadTask loadTask;

    /**
     * Listing from the last lookup that found a holder; reset to null when a scan or lookup
     * starts, and still null after a hit whose holder had no listing.
     */
    public DataStore.Listing2 borrower;

    /**
     * Collapses the action drawer. With animate, the drawer's first child slides down by its own
     * full height (type 1 is Animation.RELATIVE_TO_SELF, y from 0 to 1.0) while the overlay fades
     * out over the same 200 ms, and the AnimationHideListener gets the slide's animation events.
     * Without animate, the drawer is hidden at once, which is how startScan and onCreate call it.
     */
    public final void hidePanel(boolean animate) {
        if (animate) {
            TranslateAnimation next = new TranslateAnimation(1, 0.0f, 1, 0.0f, 1, 0.0f, 1, 1.0f);
            next.setAnimationListener(new AnimationHideListener(frm_material_borrower.this));
            next.setDuration(200L);
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            alphaAnimation.setDuration(next.getDuration());
            overlayView.startAnimation(alphaAnimation);
            drawerPanel.getChildAt(0).startAnimation(next);
        } else {
            drawerPanel.setVisibility(View.GONE);
        }
        // The overlay is hidden right away in both branches, and the toggle switches back to its
        // closed-state icon.
        overlayView.setVisibility(View.GONE);
        toggleButton.setImageResource(R.drawable.ic_action_close);
    }

    @Override
    public final void onTagDiscovered(String deviceCode, String codeType) {
        // Empty codes are dropped here, which covers a scan result where both extras were missing.
        // The alert sound plays for every non-empty code, even when a lookup is already running
        // and the code is then ignored.
        if (!StringUtils.isEmpty(deviceCode)) {
            SoundPlayer.playAlert(this);
            // Only one lookup runs at a time: the loading panel replaces the scan panel and scan
            // button, and the previous borrower is forgotten before the task starts. codeType is
            // not read.
            if (loadTask == null) {
                updateViewStates(false, true, false, false);
                borrower = null;
                loadTask = new BorrowerLoadTask(this, deviceCode);
                loadTask.execute(new Void[0]);
            }
        }
    }

    /**
     * Opens the frm_barcode scanner for both QR and 1D codes under request code 1, which
     * onActivityResult matches. It does nothing while a lookup runs, and it first closes the
     * drawer without animation.
     */
    public final void startScan() {
        if (loadTask != null) {
            return;
        }

        borrower = null;
        hidePanel(false);

        Intent barcodeIntent = new Intent(frm_material_borrower.this, frm_barcode.class);
        barcodeIntent.putExtra("ScanQrCodeTfID", true);
        barcodeIntent.putExtra("Scan1DBarcodes", true);
        startActivityForResult(barcodeIntent, 1);
    }

    /**
     * The scan button is hidden only while loading.
     * onPostExecute overrides the empty view and the details panel after a successful lookup.
     */
    public final void updateViewStates(boolean scanMode, boolean loadingMode, boolean errorMode, boolean detailsMode) {
        scanPanel.setVisibility(scanMode ? View.VISIBLE : View.GONE);
        borrowerPanel.setVisibility(loadingMode ? View.VISIBLE : View.GONE);
        scanButton.setVisibility(loadingMode ? View.GONE : View.VISIBLE);
        errorPanel.setVisibility(errorMode ? View.VISIBLE : View.GONE);
        borrowerDetailsPanel.setVisibility(detailsMode ? View.VISIBLE : View.GONE);
        emptyBorrowerView.setVisibility(detailsMode ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void onBackPressed() {
        // Back first closes an open drawer with the slide animation; it leaves the screen only
        // when the drawer is already hidden.
        if (drawerPanel.getVisibility() == View.GONE) {
            super.onBackPressed();
            return;
        }
        togglePanel();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        boolean hasDar;
        boolean hasPostorder;
        boolean hasReport;
        boolean hasRight;

        setContentView(R.layout.frm_material_borrower);
        super.onCreate(savedInstanceState);
        setStatusResource(StringIds.mpost_menu_leftdrawer_material_burrower);
        scanPanel = findViewById(R.id.LayOptions);
        borrowerPanel = findViewById(R.id.LayLoading);
        errorPanel = findViewById(R.id.LayError);
        errorText = findViewById(R.id.TxtError);
        borrowerDetailsPanel = findViewById(R.id.LayBorrower);
        emptyBorrowerView = findViewById(R.id.TxtEmpty);
        borrowerNameText = findViewById(R.id.TxtName);
        borrowerCodeText = findViewById(R.id.TxtCode);
        borrowerDetailText = findViewById(R.id.TxtDetail);
        typeView = findViewById(R.id.LayType);
        typeText = findViewById(R.id.TxtType);
        locationText = findViewById(R.id.TxtLocation);
        scanButton = findViewById(R.id.BtnScan);
        overlayView = findViewById(R.id.LayOverlay);
        drawerPanel = findViewById(R.id.LayDrawer);
        toggleButton = findViewById(R.id.BtnToggle);
        roundIncidentButton = findViewById(R.id.BtnRoundIncident);
        postOrderButton = findViewById(R.id.BtnPostOrder);
        reportButton = findViewById(R.id.BtnReport);
        openEventButton = findViewById(R.id.BtnOpenEvent);
        // Each action button gets a MaterialMenuClickListener with its own index, from 0 for scan
        // to 5 for the drawer toggle; the index is the only thing that sets these listeners apart.
        scanButton.setOnClickListener(new MaterialMenuClickListener(this, 0));
        roundIncidentButton.setOnClickListener(new MaterialMenuClickListener(this, 1));
        postOrderButton.setOnClickListener(new MaterialMenuClickListener(this, 2));
        reportButton.setOnClickListener(new MaterialMenuClickListener(this, 3));
        openEventButton.setOnClickListener(new MaterialMenuClickListener(this, 4));
        overlayView.setOnTouchListener(new ConsumeTouchListener(1));
        toggleButton.setOnClickListener(new MaterialMenuClickListener(this, 5));
        // A task kept across recreation had its owner cleared in onRetainCustomNonConfigurationInstance, so it is re-attached
        // here to deliver its result to this instance.
        loadTask = (BorrowerLoadTask) getLastCustomNonConfigurationInstance();
        if (loadTask != null) {
            loadTask.owner = this;
        }
        boolean hasRetainedTask = loadTask != null;
        // The scan panel always starts visible; the loading panel, with the scan button hidden,
        // shows only when a retained task is still working.
        updateViewStates(true, hasRetainedTask, false, false);
        hasDar = ServiceLocator.persistentConfig.hasKey(this, "DAR_ENABLED");
        hasPostorder = ServiceLocator.persistentConfig.hasKey(this, "POSTORDER_ENABLED");
        hasReport = ServiceLocator.persistentConfig.hasKey(this, "REPORT_ENABLED");
        // Opening events needs both the report key and the OPEN_EVENT right, so it is never
        // offered when reports are off.
        hasRight = hasReport && FormSyncHelper.hasRight("OPEN_EVENT");
        String totalSql = "SELECT Count(*) FROM RoundIncident";
        boolean hasIncidents = false;
        // Because of &&, the count query runs only when DAR_ENABLED is set; the round incident
        // button shows only when RoundIncident has at least one row.
        if (hasDar && DatabaseManager.queryIntWith(AppBootstrap.appContext, totalSql, null) > 0) {
            hasIncidents = true;
        }
        roundIncidentButton.setVisibility(hasIncidents ? View.VISIBLE : View.GONE);
        postOrderButton.setVisibility((hasPostorder && MPostHelper.hasInstructions()) ? View.VISIBLE : View.GONE);
        // Report needs REPORT_ENABLED and a positive count from the event query; when the key is
        // missing, || short-circuits and the query is not run.
        reportButton.setVisibility((!hasReport || DatabaseManager.queryIntWith(
                AppBootstrap.appContext, EventQueries.buildEventQuery(null, true, false), null) <= 0) ? View.GONE : View.VISIBLE);
        openEventButton.setVisibility(hasRight ? View.VISIBLE : View.GONE);
        // The drawer always starts collapsed, also after recreation.
        hidePanel(false);
        // The scanner opens by itself only on a fresh start; after recreation savedInstanceState
        // is non-null, so it is not reopened.
        if (savedInstanceState == null) {
            startScan();
        }
    }

    @Override
    public final void onDestroy() {
        // The owner is cleared before cancelling so a late result cannot touch this destroyed
        // activity. A task retained for the recreated screen is left running.
        if (loadTask != null && !isChangingConfigurations()) {
            loadTask.owner = null;
            loadTask.cancel(true);
            loadTask = null;
        }
        super.onDestroy();
    }

    @Override
    public final void onPopupClick(View closedView) {
        finish();
    }

    @Override
    public final Object onRetainCustomNonConfigurationInstance() {
        // Hands the running task to the next instance. Its owner is cleared, so the task holds no
        // reference to this instance in between; if it finishes in that gap, onPostExecute sees a
        // null owner and updates nothing.
        BorrowerLoadTask retainedTask = loadTask;
        if (retainedTask != null) {
            retainedTask.owner = null;
        }
        return retainedTask;
    }

    @Override
    public final void onBarcodeScanned() {
        // Goes through startScan, so the same in-progress guard applies.
        startScan();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        String qrCode;
        String barcode;
        String deviceCode;
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1, the scanner launched by startScan, is handled.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                qrCode = null;
                barcode = null;
                if (data != null) {
                    qrCode = data.getStringExtra("GenuineTFCodeID");
                    barcode = data.getStringExtra("ScannedBarcode1D");
                }
                // The QR code wins, and the 1D barcode is used only when the QR extra is empty.
                // Example: a null QR extra and a 1D extra "A1" give deviceCode "A1". The type
                // passed is always "QRCODE", which onTagDiscovered does not read.
                deviceCode = qrCode;
                if (StringUtils.isEmpty(qrCode)) {
                    deviceCode = barcode;
                }
                onTagDiscovered(deviceCode, "QRCODE");
            } else {
                // A cancelled scan brings back the scan panel and hides the loading, error and
                // detail views.
                updateViewStates(true, false, false, false);
            }
        }
    }

    /**
     * Opens the drawer when it is hidden, and otherwise closes it through hidePanel(true). Opening
     * slides the drawer's first child up from one own height below (y from 1.0 to 0.0) while the
     * overlay fades in over the same 200 ms. Both views are made visible right after the
     * animations start, so they show during them.
     */
    public final void togglePanel() {
        if (drawerPanel.getVisibility() == View.GONE) {
            TranslateAnimation next = new TranslateAnimation(1, 0.0f, 1, 0.0f, 1, 1.0f, 1, 0.0f);
            next.setDuration(200L);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation.setDuration(next.getDuration());
            overlayView.startAnimation(alphaAnimation);
            drawerPanel.getChildAt(0).startAnimation(next);

            overlayView.setVisibility(View.VISIBLE);
            drawerPanel.setVisibility(View.VISIBLE);
            toggleButton.setImageResource(R.drawable.ic_action_up);
        } else {
            hidePanel(true);
        }
    }

    /**
     * Static, so it keeps no hidden link to an activity; its only link is owner, which the
     * activity clears and resets across recreation and destruction. doInBackground writes status,
     * found and borrowerInfo, and onPostExecute reads them on the UI thread once the background
     * step returns.
     */
    public static final class BorrowerLoadTask extends AsyncTask<Void, Void, Void> {
        public final String barcode;
        public DataStore.Listing2 borrowerInfo;
        public boolean found;
        public frm_material_borrower owner;
        public int status;

        public BorrowerLoadTask(frm_material_borrower owner, String barcode) {
            this.owner = owner;
            this.barcode = barcode;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // status keeps the stage that failed: 1 no internet, 2 not connected, 3 loading error, 0 found
            status = 3;
            // Without an application context nothing is tried, and status stays 3, the loading
            // error.
            if (AppBootstrap.appContext == null) {
                return null;
            }
            status = 1;
            if (!DeviceUtils.isNetworkConnected(AppBootstrap.appContext)) {
                return null;
            }
            status = 2;

            // When syncInfo.isEmpty() is false, no lookup runs and status stays 2. Otherwise
            // status becomes 3, and it turns to 0, with found set, only if findHolder returns a
            // holder for the barcode; that holder's listing may itself be null.
            if (ServiceLocator.syncInfo.isEmpty()) {
                status = 3;
                DataStore.Holder2 holder = ServiceLocator.syncInfo.findHolder(barcode);
                if (holder != null) {
                    borrowerInfo = holder.listing;
                    found = true;
                    status = 0;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // A null owner means the activity was destroyed or is between instances, and the
            // result is then dropped.
            frm_material_borrower owner = this.owner;
            if (owner == null) {
                return;
            }

            boolean found = this.found;
            int status = this.status;
            DataStore.Listing2 borrowerInfo = this.borrowerInfo;
            int messageId;

            // Clearing loadTask before any view update lets the next scan or tag start a new
            // lookup.
            owner.loadTask = null;

            if (found) {
                // Details mode shows both the details panel and the empty view; the next lines
                // keep just one of them, depending on whether a listing came back.
                owner.updateViewStates(false, false, false, true);
                owner.borrower = borrowerInfo;
                boolean hasBorrower = borrowerInfo != null;
                owner.emptyBorrowerView.setVisibility(hasBorrower ? View.GONE : View.VISIBLE);
                owner.borrowerDetailsPanel.setVisibility(hasBorrower ? View.VISIBLE : View.GONE);
                if (hasBorrower) {
                    owner.borrowerNameText.setText(borrowerInfo.name);
                    owner.borrowerCodeText.setText(borrowerInfo.reference);
                    // borrowerDetailText shows the listing's location, while locationText below
                    // gets the holder title.
                    owner.borrowerDetailText.setText(borrowerInfo.location);

                    String title = null;
                    DataStore.Change change = borrowerInfo.change;

                    // The title comes from the change first, and from the config otherwise. For a
                    // change, it is the joined first and last name, plus the user code in
                    // parentheses when findUserCode returns one, so code "7" adds " (7)". For a
                    // config, it is the joined name, plus " - " and the company name when one is
                    // set.
                    if (change != null) {
                        String userName = StringUtils.join(change.firstname, change.lastname, " ");
                        String userCode = MPostHelper.findUserCode(change.affiliationId);
                        title = userName;
                        if (!StringUtils.isEmpty(userCode)) {
                            title = userName + " (" + userCode + ")";
                        }
                    } else if (borrowerInfo.config != null) {
                        title = StringUtils.join(borrowerInfo.config.firstName, borrowerInfo.config.lastName, " ");
                        if (!StringUtils.isEmpty(borrowerInfo.config.companyName)) {
                            title = title + " - " + borrowerInfo.config.companyName;
                        }
                    }

                    // hasBorrower is reused here to mean that a title exists; with no title, the
                    // translated none text is shown instead.
                    hasBorrower = !StringUtils.isEmpty(title);
                    owner.locationText.setText(hasBorrower ? title : TranslationManager.getTranslation(StringIds.mpost_material_borrower_none));

                    // A change always means user; a config of type 1 means visitor and type 2
                    // employee. Any other type, or neither object, leaves type null and hides the
                    // type row.
                    String type = null;
                    if (borrowerInfo.change != null) {
                        type = TranslationManager.getTranslation(StringIds.mpost_material_borrower_user);
                    } else {
                        DataStore.Config config = borrowerInfo.config;
                        if (config != null) {
                            if (config.type == 1) {
                                type = TranslationManager.getTranslation(StringIds.mpost_material_borrower_visitor);
                            } else if (config.type == 2) {
                                type = TranslationManager.getTranslation(StringIds.mpost_material_borrower_employee);
                            }
                        }
                    }

                    boolean hasType = !StringUtils.isEmpty(type);
                    owner.typeView.setVisibility(hasType ? View.VISIBLE : View.GONE);
                    owner.typeText.setText(type);
                    // The code line is hidden when the listing has no reference.
                    boolean hasReference = !StringUtils.isEmpty(borrowerInfo.reference);
                    owner.borrowerCodeText.setVisibility(hasReference ? View.VISIBLE : View.GONE);
                }
            } else {
                // The failing stage picks the message: status 1 gives no internet, 2 not connected
                // and 3 loading error. Any other value keeps messageId at -1, so message stays
                // null and the error text is cleared.
                owner.updateViewStates(false, false, true, false);
                messageId = -1;
                if (status != 1) {
                    if (status != 2) {
                        if (status == 3) {
                            messageId = StringIds.mpost_loading_error;
                        }
                    } else {
                        messageId = StringIds.mpost_not_connected;
                    }
                } else {
                    messageId = StringIds.mpost_no_internet;
                }

                String message = null;
                if (messageId >= 0) {
                    message = TranslationManager.getTranslation(messageId);
                }
                owner.errorText.setText(message);
            }
        }
    }
}
