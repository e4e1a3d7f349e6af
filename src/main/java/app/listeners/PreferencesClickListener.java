package app.listeners;

import android.content.Intent;
import android.view.View;

import com.nortedor.mpost.ui2.frm_calibrate_accelerometer;
import com.nortedor.mpost.ui2.frm_preferences;

import app.util.DeviceUtils;
import app.util.PrefStore;
import app.util.ServiceLocator;

import java.util.List;

/**
 * Action 0 opens accelerometer calibration, action 1 handles permissions and battery optimisation,
 * and any other action handles the checkboxes.
 */
public final class PreferencesClickListener implements View.OnClickListener {
  public final frm_preferences activity;
  public final int action;

  public PreferencesClickListener(frm_preferences activity, int action) {
    this.action = action;
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    frm_preferences a = this.activity;
    switch (action) {
      case 0:
        Intent calibrateIntent = new Intent(a, frm_calibrate_accelerometer.class);
        a.startActivity(calibrateIntent);
        break;
      case 1:
        a.helpPanel.setVisibility(View.GONE);
        // Permissions are requested first, under request code 0. Battery optimisation is asked for
        // only once no permission is missing, so the user may need to tap again.
        if (a.needsPermissionRequest()) {
          String[] permsArray = a.getRequiredPermissions().toArray(new String[0]);
          DeviceUtils.Permissions.requestPermissions(a, permsArray, 0);
        } else {
          if (!a.isBatteryOptimizationIgnored()) {
            a.requestIgnoreBatteryOptimizations();
          }
        }
        break;
      default:
        // Each block matches the clicked box, toggles it here and stores the state after the click
        // under its key. Renaming a key loses the value saved under the old name. A view not
        // matched here changes nothing.
        PrefStore prefs = ServiceLocator.persistentConfig;

        if (a.acceptReversedTagIdBox.equals(v)) {
          a.acceptReversedTagIdBox.toggle();
          prefs.putBooleanValue(a, "AcceptReversedTagID", a.acceptReversedTagIdBox.isChecked());
        }
        if (a.showDashboardButtonsBox.equals(v)) {
          a.showDashboardButtonsBox.toggle();
          prefs.putBooleanValue(a, "ShowDashboardButtons", a.showDashboardButtonsBox.isChecked());
        }
        if (a.sosAppLauncherBox.equals(v)) {
          a.sosAppLauncherBox.toggle();
          prefs.putBooleanValue(a, "ENABLE_SOS_APP_LAUNCHER", a.sosAppLauncherBox.isChecked());
        }
        if (a.forceLwpDeviceAwakeBox.equals(v)) {
          a.forceLwpDeviceAwakeBox.toggle();
          prefs.putBooleanValue(a, "FORCE_LWP_DEVICE_AWAKE", a.forceLwpDeviceAwakeBox.isChecked());
        }
        if (a.bluetoothWarningBox.equals(v)) {
          a.bluetoothWarningBox.toggle();
          prefs.putBooleanValue(a, "DISPLAY_BLUETOOTH_WARNING", a.bluetoothWarningBox.isChecked());
        }
        if (a.permissionsWarningBox.equals(v)) {
          a.permissionsWarningBox.toggle();
          prefs.putBooleanValue(a, "DISPLAY_PERMISSIONS_WARNING", a.permissionsWarningBox.isChecked());
        }
        if (a.pttEnabledBox.equals(v)) {
          a.pttEnabledBox.toggle();
          prefs.putBooleanValue(a, "PTT_ENABLED", a.pttEnabledBox.isChecked());
        }
        if (a.notifyAssignedOpenEventsBox.equals(v)) {
          a.notifyAssignedOpenEventsBox.toggle();
          prefs.putBooleanValue(a, "NOTIFY_ASSIGNED_OPEN_EVENTS", a.notifyAssignedOpenEventsBox.isChecked());
        }
        if (a.qrCodeEnabledBox.equals(v)) {
          a.qrCodeEnabledBox.toggle();
          prefs.putBooleanValue(a, "QRCODE_ENABLED", a.qrCodeEnabledBox.isChecked());
        }
        if (a.avoidHwBarcodeScannerBox.equals(v)) {
          a.avoidHwBarcodeScannerBox.toggle();
          prefs.putBooleanValue(a, "AVOID_HW_BARCODE_SCANNER", a.avoidHwBarcodeScannerBox.isChecked());
        }
        if (a.cameraBarcodeFallbackBox.equals(v)) {
          a.cameraBarcodeFallbackBox.toggle();
          prefs.putBooleanValue(a, "ALLOW_CAMERA_BARCODE_SCANNER_FALLBACK", a.cameraBarcodeFallbackBox.isChecked());
        }
        if (a.canPutTourOnHoldBox.equals(v)) {
          a.canPutTourOnHoldBox.toggle();
          prefs.putBooleanValue(a, "CAN_PUT_TOUR_ON_HOLD", a.canPutTourOnHoldBox.isChecked());
        }
        if (a.groupBunchesBox.equals(v)) {
          a.groupBunchesBox.toggle();
          prefs.putBooleanValue(a, "GROUP_BUNCHES_ENABLED", a.groupBunchesBox.isChecked());
        }

        break;
    }
  }
}
