/*
 * Handles the preferences screen. Action 0 opens accelerometer calibration, and action 1 hides the
 * help panel and requests the permissions or battery setting still needed. Any other action
 * toggles whichever checkbox was clicked and saves its new checked state in persistent config.
 * Each checkbox maps to one fixed boolean key, and the screen reads its state back from the box
 * itself after the toggle.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import com.nortedor.mpost.ui2.frm_calibrate_accelerometer;
import com.nortedor.mpost.ui2.frm_preferences;

import app.util.DeviceUtils;
import app.util.PrefStore;
import app.util.ServiceLocator;

import java.util.List;

public final class PreferencesClickListener implements View.OnClickListener {
  public final frm_preferences activity;
  public final int action;

  public PreferencesClickListener(frm_preferences activity, int action) {
    this.action = action;
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    switch (action) {
      case 0:
        Intent calibrateIntent = new Intent(activity, frm_calibrate_accelerometer.class);
        activity.startActivity(calibrateIntent);
        break;
      case 1:
        activity.helpPanel.setVisibility(View.GONE);
        // Missing permissions are requested first, with request code 0. The battery optimization
        // exemption is asked for only when no permission request is needed and the app is not
        // already exempt. A click while permissions are missing therefore never reaches the
        // battery request.
        if (activity.needsPermissionRequest()) {
          String[] permsArray = activity.getRequiredPermissions().toArray(new String[0]);
          DeviceUtils.Permissions.requestPermissions(activity, permsArray, 0);
        } else {
          if (!activity.isBatteryOptimizationIgnored()) {
            activity.requestIgnoreBatteryOptimizations();
          }
        }
        break;
      default:
        // Each checkbox is compared with the clicked view on its own. A view matching none of them
        // changes nothing and saves nothing.
        PrefStore prefs = ServiceLocator.persistentConfig;

        if (activity.acceptReversedTagIdBox.equals(v)) {
          // The toggle runs before isChecked() is read, so the stored value is the box's state
          // after the click. For example, an unchecked box is saved as true.
          activity.acceptReversedTagIdBox.toggle();
          prefs.putBooleanValue(activity, "AcceptReversedTagID", activity.acceptReversedTagIdBox.isChecked());
        }
        if (activity.showDashboardButtonsBox.equals(v)) {
          activity.showDashboardButtonsBox.toggle();
          prefs.putBooleanValue(activity, "ShowDashboardButtons", activity.showDashboardButtonsBox.isChecked());
        }
        if (activity.sosAppLauncherBox.equals(v)) {
          activity.sosAppLauncherBox.toggle();
          prefs.putBooleanValue(activity, "ENABLE_SOS_APP_LAUNCHER", activity.sosAppLauncherBox.isChecked());
        }
        if (activity.forceLwpDeviceAwakeBox.equals(v)) {
          activity.forceLwpDeviceAwakeBox.toggle();
          prefs.putBooleanValue(activity, "FORCE_LWP_DEVICE_AWAKE", activity.forceLwpDeviceAwakeBox.isChecked());
        }
        if (activity.bluetoothWarningBox.equals(v)) {
          activity.bluetoothWarningBox.toggle();
          prefs.putBooleanValue(activity, "DISPLAY_BLUETOOTH_WARNING", activity.bluetoothWarningBox.isChecked());
        }
        if (activity.permissionsWarningBox.equals(v)) {
          activity.permissionsWarningBox.toggle();
          prefs.putBooleanValue(activity, "DISPLAY_PERMISSIONS_WARNING", activity.permissionsWarningBox.isChecked());
        }
        if (activity.pttEnabledBox.equals(v)) {
          activity.pttEnabledBox.toggle();
          prefs.putBooleanValue(activity, "PTT_ENABLED", activity.pttEnabledBox.isChecked());
        }
        if (activity.notifyAssignedOpenEventsBox.equals(v)) {
          activity.notifyAssignedOpenEventsBox.toggle();
          prefs.putBooleanValue(activity, "NOTIFY_ASSIGNED_OPEN_EVENTS", activity.notifyAssignedOpenEventsBox.isChecked());
        }
        if (activity.qrCodeEnabledBox.equals(v)) {
          activity.qrCodeEnabledBox.toggle();
          prefs.putBooleanValue(activity, "QRCODE_ENABLED", activity.qrCodeEnabledBox.isChecked());
        }
        if (activity.avoidHwBarcodeScannerBox.equals(v)) {
          activity.avoidHwBarcodeScannerBox.toggle();
          prefs.putBooleanValue(activity, "AVOID_HW_BARCODE_SCANNER", activity.avoidHwBarcodeScannerBox.isChecked());
        }
        if (activity.cameraBarcodeFallbackBox.equals(v)) {
          activity.cameraBarcodeFallbackBox.toggle();
          prefs.putBooleanValue(activity, "ALLOW_CAMERA_BARCODE_SCANNER_FALLBACK", activity.cameraBarcodeFallbackBox.isChecked());
        }
        if (activity.canPutTourOnHoldBox.equals(v)) {
          activity.canPutTourOnHoldBox.toggle();
          prefs.putBooleanValue(activity, "CAN_PUT_TOUR_ON_HOLD", activity.canPutTourOnHoldBox.isChecked());
        }
        if (activity.groupBunchesBox.equals(v)) {
          activity.groupBunchesBox.toggle();
          prefs.putBooleanValue(activity, "GROUP_BUNCHES_ENABLED", activity.groupBunchesBox.isChecked());
        }

        break;
    }
  }
}
