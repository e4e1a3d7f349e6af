/*
 * Badge check screen: it waits for a scanned badge, runs the lookup off the main thread and shows
 * the result. resetView sets the waiting layout, and onBadgeDiscovered starts a BadgeLookupTask on
 * a fresh single-thread executor. BadgeCheckResultCallback posts the result to the view model, and
 * BadgeResultObserver draws it and shows the scan button. The scan button's visibility gates
 * scanning: while it shows, new badges are ignored until a tap calls resetView. A
 * connection-change receiver, registered in onCreate and removed in onDestroy, refreshes the
 * waiting layout.
 */
package com.nortedor.mpost.ui2.badgecheck;

import app.sync.SoundPlayer;

import executor.MainThreadExecutor;

import app.util.ServiceLocator;
import app.util.StringUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import app.listeners.StatusBarActivity;

import app.ids.StringIds;

import java.util.concurrent.Executors;

public class frm_badge_check extends StatusBarActivity {
    public static final int DEFAULT_STATE = 0;
    public View footerView;
    public BadgeCheckViewModel viewModel;
    public TextView departmentText;
    public View idleView;
    public TextView idText;
    public ConnectionChangedReceiver connectionReceiver;
    public ImageView statusIcon;
    public TextView nameText;
    public View progressView;
    public View resultContainer;
    public View resultView;
    public View scanButton;
    public View loadingView;
    public ImageView statusImage;
    public TextView badgeStatusText;

    @Override
    public final void onBadgeDiscovered(String badgeNumber) {
        // Only the waiting state, with the scan button hidden, accepts a badge. An alert sounds
        // and the progress view shows until the observer hides it again.
        if (this.scanButton.getVisibility() != View.VISIBLE) {
            SoundPlayer.playAlert(this);
            resetView();
            this.progressView.setVisibility(View.VISIBLE);
            BadgeCheckViewModel viewModel = this.viewModel;
            // the single-thread executor is shut down once the lookup has been queued
            try {
                // The new executor is stored on the view model first, so the finally block shuts
                // down that same instance.
                new MainThreadExecutor().runCallableOnMain(viewModel.executor = Executors.newSingleThreadExecutor(),
                        new BadgeCheckViewModel.BadgeLookupTask(badgeNumber),
                        new BadgeCheckResultCallback(viewModel));
            } finally {
                viewModel.executor.shutdown();
            }
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        setContentView(2131427491);
        super.onCreate(bundle);
        setStatusResource(StringIds.mpost_menu_leftdrawer_badge_check);
        // ViewModelProvider keeps the same BadgeCheckViewModel across configuration changes.
        // LiveData then hands its last posted result to the observer registered below, so a
        // recreated screen shows the earlier result again.
        this.viewModel = new ViewModelProvider(this).get(BadgeCheckViewModel.class);
        this.loadingView = findViewById(2131232096);
        this.idleView = findViewById(2131232041);
        this.statusImage = (ImageView) findViewById(2131232249);
        this.badgeStatusText = (TextView) findViewById(2131232042);
        this.statusIcon = (ImageView) findViewById(2131230883);
        this.nameText = (TextView) findViewById(2131231758);
        this.departmentText = (TextView) findViewById(2131231414);
        this.idText = (TextView) findViewById(2131230885);
        this.resultContainer = findViewById(2131231787);
        this.resultView = findViewById(2131231419);
        this.scanButton = findViewById(2131232094);
        this.footerView = findViewById(2131231785);
        this.progressView = findViewById(2131231538);
        this.progressView.setVisibility(View.GONE);
        resetView();
        this.scanButton.setOnClickListener(new ScanButtonClickListener(this));
        this.viewModel.result.observe(this, new BadgeResultObserver(this));
        // The null check keeps one receiver per activity; onDestroy unregisters it and clears the
        // field.
        if (this.connectionReceiver == null) {
            this.connectionReceiver = new ConnectionChangedReceiver();
            StringUtils.registerReceiver(this, "IMobileGuardManager.CONNECTION_CHANGED", this.connectionReceiver);
        }
        // The launch extra is checked only on first creation. After a recreation the bundle is
        // non-null, so the same badge is not looked up twice.
        if (bundle == null) {
            String badgeNumber = this.savedExtras.getString("ScannedBadgeNumber");
            if (!StringUtils.isEmpty(badgeNumber)) {
                onBadgeDiscovered(badgeNumber);
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (this.connectionReceiver != null) {
            StringUtils.unregisterReceiver(this, this.connectionReceiver);
            this.connectionReceiver = null;
        }
    }

    @Override
    public final void onPopupClick(View view) {
        onBackPressed();
    }

    /**
     * Waiting layout: only the loading view shows, and the footer shows only while
     * ServiceLocator.syncInfo is not empty. Hiding the scan button here is what lets
     * onBadgeDiscovered accept the next badge.
     */
    public final void resetView() {
        this.loadingView.setVisibility(View.VISIBLE);
        this.idleView.setVisibility(View.GONE);
        this.badgeStatusText.setVisibility(View.GONE);
        this.resultView.setVisibility(View.GONE);
        this.scanButton.setVisibility(View.GONE);
        this.footerView.setVisibility(ServiceLocator.syncInfo.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * The scan button shows once a result is on screen. A tap returns the screen to the waiting
     * state, so the next badge is looked up again.
     */
    public static final class ScanButtonClickListener implements View.OnClickListener {
        public final frm_badge_check screen;

        public ScanButtonClickListener(frm_badge_check screen) {
            this.screen = screen;
        }

        @Override
        public final void onClick(View view) {
            this.screen.resetView();
        }
    }

    public final class ConnectionChangedReceiver extends BroadcastReceiver {
        public ConnectionChangedReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // idleView is hidden only in the waiting layout, so a connection change refreshes that
            // layout, footer included, and leaves a displayed result alone.
            if (StringUtils.isAction(intent, "IMobileGuardManager.CONNECTION_CHANGED") && frm_badge_check.this.idleView.getVisibility() != View.VISIBLE) {
                frm_badge_check.this.resetView();
            }
        }
    }
}
