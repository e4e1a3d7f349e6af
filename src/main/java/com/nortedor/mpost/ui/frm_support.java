/*
 * Shows which device setups are still missing and leads the user through granting them.
 * refreshPermissionViews shows one section while any runtime permission from requiredPermissions
 * is missing, while the app is not exempt from battery optimisation, or, on Android 10 and later,
 * while it cannot draw overlays. On Android 11 and later it also shows a background-location
 * section when fine location is granted but background location is not. The buttons pass this
 * activity and an index to ActionClickListener2. The result callbacks chain the steps:
 * permissions, then battery exemption, then the overlay setting. After these steps the views are
 * refreshed.
 */
package com.nortedor.mpost.ui;

import app.ids.StringIds;

import app.sync.TranslationManager;

import app.util.ServiceLocator;
import app.util.DeviceUtils;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.frm_initialize;

import app.dialog.BaseActivity;
import app.dialog.ActionTouchListener;
import app.dialog.ActionClickListener2;

import java.util.HashSet;

public class frm_support extends BaseActivity {

    /**
     * Used with startActivityForResult only, so it does not clash with permission request code 0,
     * which arrives in onRequestPermissionsResult.
     */
    public static final int REQUEST_CODE_BATTERY = 0;

    /**
     * Bound to the battery-optimisation layout, which refreshPermissionViews shows while any
     * required setup is missing.
     */
    public View overlaySection;
    public View backgroundLocationSection;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.frm_support);
        super.onCreate(savedInstanceState);

        ((Button) findViewById(R.id.btnFrmSupportPermission)).setOnClickListener(new ActionClickListener2(this, 0));

        overlaySection = findViewById(R.id.frmSupportBatteryOptimization);
        backgroundLocationSection = findViewById(R.id.frmSupportBackgroundLocation_Layout);

        // On Android 11 and later, the system's label for the background location option is placed
        // in bold and colour into the translated message. escapeHtml keeps the label from being
        // read as markup, and a null label becomes an empty string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            TextView bgLocationMessage = findViewById(R.id.frmSupportBackgroundLocation_Message);
            CharSequence bgLocationLabel = getPackageManager().getBackgroundPermissionOptionLabel();
            String bgLocationLabelStyled = bgLocationLabel != null
                    ? "<b><font color='#00008c'>" + Html.escapeHtml(bgLocationLabel) + "</font></b>"
                    : "";
            String bgMessage = TranslationManager.getHtmlString(StringIds.mpost_support_bg_location_message, bgLocationLabelStyled);
            bgLocationMessage.setText(Html.fromHtml(bgMessage));
        }

        ((Button) findViewById(R.id.btnFrmSupportBackgroundLocation)).setOnClickListener(new ActionClickListener2(this, 1));
        ((Button) findViewById(R.id.btnFrmSupportBatteryOptimization)).setOnClickListener(new ActionClickListener2(this, 2));
        findViewById(R.id.btnFrmSupportStartSync).setOnTouchListener(new ActionTouchListener(0, this));

        refreshPermissionViews();
    }

    /**
     * Returns an empty set below Android 6, where permissions are granted at install time.
     * Background location is added only on exactly Android 10. READ_PHONE_STATE is added up to
     * Android 9 and from Android 12, so Android 10 and 11 do not ask for it. CALL_PHONE and
     * SEND_SMS are added only when declared, and storage only when the persistent config has the
     * key.
     */
    public final HashSet<String> requiredPermissions() {
        HashSet<String> permissions = new HashSet<String>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissions.add("android.permission.CAMERA");
            permissions.add("android.permission.RECORD_AUDIO");
            permissions.add("android.permission.ACCESS_FINE_LOCATION");
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                permissions.add("android.permission.ACCESS_BACKGROUND_LOCATION");
            }
            if (DeviceUtils.Permissions.isPermissionDeclared(this, "android.permission.CALL_PHONE")) {
                permissions.add("android.permission.CALL_PHONE");
            }
            if (DeviceUtils.Permissions.isPermissionDeclared(this, "android.permission.SEND_SMS")) {
                permissions.add("android.permission.SEND_SMS");
            }
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                permissions.add("android.permission.READ_PHONE_STATE");
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                permissions.add("android.permission.BLUETOOTH_CONNECT");
                permissions.add("android.permission.BLUETOOTH_SCAN");
                permissions.add("android.permission.READ_PHONE_STATE");
            }
            if (ServiceLocator.persistentConfig.hasKey(this, "HW_REQUIRE_STORAGE_PERMISSION")) {
                permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permissions.add("android.permission.POST_NOTIFICATIONS");
            }
        }
        return permissions;
    }

    /**
     * Below Android 6 nothing counts as missing, matching the empty set from requiredPermissions.
     */
    public final boolean hasMissingPermissions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        return !DeviceUtils.Permissions.hasPermissions(this, requiredPermissions().toArray(new String[0]));
    }

    /**
     * If the settings screen cannot be started, the exception is swallowed and nothing happens.
     */
    public final void requestBatteryOptimizationExemption() {
        String packageName = getPackageName();
        try {
            startActivityForResult(
                    new Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", Uri.parse("package:" + packageName)),
                    REQUEST_CODE_BATTERY);
        } catch (Exception e) {
            // Ignore
        }
    }

    /**
     * Request code 1 is handled by case 1 in onActivityResult.
     */
    public final void requestOverlayPermission() {
        String packageName = getPackageName();
        try {
            startActivityForResult(
                    new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + packageName)),
                    1);
        } catch (Exception e) {
            // Ignore
        }
    }

    public final void refreshPermissionViews() {
        // All three conditions must hold for the section to be hidden; the overlay condition
        // applies only from Android 10.
        boolean allPermissions = !hasMissingPermissions()
                && DeviceUtils.isIgnoringBatteryOptimizations(this)
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || DeviceUtils.canDrawOverlays(this));
        boolean showOverlay = !allPermissions;
        overlaySection.setVisibility(showOverlay ? View.VISIBLE : View.GONE);

        boolean showBgLocation;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            boolean hasBackground = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                    || DeviceUtils.Permissions.hasPermissions(this, new String[]{"android.permission.ACCESS_BACKGROUND_LOCATION"});
            boolean hasFine = Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                    || DeviceUtils.Permissions.hasPermissions(this, new String[]{"android.permission.ACCESS_FINE_LOCATION"});
            // The section appears only when fine location is granted and background location is
            // not.
            showBgLocation = !hasBackground && hasFine;
            backgroundLocationSection.setVisibility(showBgLocation ? View.VISIBLE : View.GONE);
        } else {
            backgroundLocationSection.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes to frm_initialize instead of returning to the previous screen.
        startActivity(new Intent(this, frm_initialize.class));
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0: {
                boolean batteryExempt = DeviceUtils.isIgnoringBatteryOptimizations(this);
                boolean overlayReady = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || DeviceUtils.canDrawOverlays(this);
                // Views are refreshed only when every permission was granted and the other two
                // setups are already done. Missing setups are then requested one at a time,
                // battery first and overlay second.
                if (DeviceUtils.Permissions.allGranted(grantResults) && batteryExempt && overlayReady) {
                    refreshPermissionViews();
                }
                if (!batteryExempt) {
                    requestBatteryOptimizationExemption();
                } else if (!overlayReady) {
                    requestOverlayPermission();
                }
                break;
            }
            case 1: {
                // Views are refreshed only when every requested permission was granted.
                if (DeviceUtils.Permissions.allGranted(grantResults)) {
                    refreshPermissionViews();
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_BATTERY: {
                boolean overlayReady = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || DeviceUtils.canDrawOverlays(this);
                boolean allGranted = !hasMissingPermissions();
                boolean batteryExempt = DeviceUtils.isIgnoringBatteryOptimizations(this);
                boolean allPermissions = allGranted && batteryExempt && overlayReady;
                if (allPermissions) {
                    refreshPermissionViews();
                } else {
                    // After the battery screen returns, the overlay setting is requested next if
                    // it is still missing. Its own result, case 1, always refreshes the views.
                    if (!overlayReady) {
                        requestOverlayPermission();
                    }
                }
                break;
            }
            case 1: {
                refreshPermissionViews();
                break;
            }
        }
    }
}
