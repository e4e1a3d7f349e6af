/*
 * Shows the stored configuration flags as checkable rows and takes a snapshot of every persistent
 * config key and value when the screen is created; the snapshot survives recreation through the
 * saved state. On leaving, each current value is compared with the snapshot, and any changed pairs
 * are queued for upload and announced with a config-changed broadcast. The screen also checks
 * whether runtime permissions or the battery-optimization exemption need attention, and keeps the
 * timer icon visible until both are in place. A receiver registered from onStart to onStop
 * re-evaluates the calibration row when rights, configuration or status broadcasts arrive.
 */
package com.nortedor.mpost.ui2;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import app.bluetooth.ptt.BluetoothHub;
import app.bluetooth.ptt.BluetoothLinkManager;
import app.sync.AppBootstrap;
import app.sync.SubscriptionFeatures;
import app.sync.FormSyncHelper;
import app.sync.JobNotifications;
import app.listeners.PreferencesClickListener;
import app.listeners.StatusBarActivity;
import app.ids.StringIds;
import app.bus.MPostHelper;
import app.util.DeviceUtils.Permissions;
import app.util.Pair;
import app.util.PrefStore;
import app.util.ServiceLocator;
import app.util.TrackingService;
import app.util.StringUtils;

import com.nortedor.mpost.R;
import com.nortedor.mpost.queued.action.NotifyParametersUpdateQAE;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public
class frm_preferences
  extends StatusBarActivity
{
  /**
   * Used when starting the battery-optimization settings screen; onRequestPermissionsResult and
   * onActivityResult act only on this code.
   */
  final static public int REQUEST_CODE_DEFAULT = 0;
  
  public TextView             deviceNameView;
  public CheckedTextView      acceptReversedTagIdBox;
  public CheckedTextView      showDashboardButtonsBox;
  public CheckedTextView      sosAppLauncherBox;
  public CheckedTextView      forceLwpDeviceAwakeBox;
  public CheckedTextView      bluetoothWarningBox;
  public CheckedTextView      permissionsWarningBox;
  public CheckedTextView      pttEnabledBox;
  public CheckedTextView      notifyAssignedOpenEventsBox;
  public CheckedTextView      qrCodeEnabledBox;
  public CheckedTextView      avoidHwBarcodeScannerBox;
  public CheckedTextView      cameraBarcodeFallbackBox;
  public CheckedTextView      canPutTourOnHoldBox;
  public CheckedTextView      groupBunchesBox;
  public View                 calibrationRow;
  /**
   * Holds each key from listKeys with its value, storing null as "", so onPopupClick can tell
   * which entries were edited.
   */
  public Bundle               initialValues;          // preferences state at the time screen was launched
  /**
   * Non-null only while registered; onStart checks it to avoid registering twice, and onStop or
   * onDestroy clear it.
   */
  public SettingsChangeReceiver settingsReceiver;
  
  // -- Property: helpPanel (View)
  // --------------------------------------------------
  public View helpPanel;
  
  public
  frm_preferences()
  {
  }
  
  /**
   * Refreshes the assigned-events notification, then diffs the current config against
   * initialValues before closing the screen.
   */
  @Override
  public final void
  onPopupClick( View button )
  {
    JobNotifications.updateAssignedEventsNotification( true );
    
    // Find what parameters have been changed, and notify each of changed entries
    ArrayList<Pair<String, String>> parameterList = new ArrayList<>();
    ArrayList                       keyList       = ServiceLocator.persistentConfig.listKeys( this );
    Iterator                        keyIterator   = keyList.iterator();
    for ( Pair<String, String> parameter; keyIterator.hasNext();  )
    {
      parameter = (Pair<String, String>)keyIterator.next();
      // Null is mapped to "" the same way onCreate stored it, so an unchanged null value does not
      // show up as an edit.
      String currentValue = parameter.second != null ? parameter.second : "";
      // Null when the key did not exist at launch; equals(null) is false, so a key added meanwhile
      // is reported as changed.
      String  initialValue = this.initialValues.getString( parameter.first );
      
      // For example, a key stored as "1" at launch and now null becomes "", which differs from
      // "1", so it is added to the list.
      if ( !currentValue.equals( initialValue )  )
      {
        parameterList.add( parameter );
      }
    }
    
    // The upload, the broadcast and the SOS launcher refresh happen only when at least one value
    // differs.
    if ( !parameterList.isEmpty() )
    {
      NotifyParametersUpdateQAE action = new NotifyParametersUpdateQAE();
      action.parameters = parameterList;
      
      MPostHelper.requestUpload( action );
      StringUtils.sendBroadcast  ( this, "com.nortedor.shared.ConfigurationManager.CONFIG_CHANGED", null );
      AppBootstrap.updateSosLauncherState();
    }
    
    // Return to calling activity
    finish();
  }
  
  @Override
  public final void
  onPttStateChanged()
  {
    // Any state other than VISIBLE, including INVISIBLE, makes the help panel visible; a visible
    // panel is removed from layout.
    this.helpPanel.setVisibility( this.helpPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE );
  }
  
  /**
   * Asks the system to exempt this package; the result comes back to onActivityResult. Any
   * exception while starting the intent is swallowed, so the screen stays open.
   */
  public final void
  requestIgnoreBatteryOptimizations()
  {
    String packageName = getPackageName();
    try
    {
      startActivityForResult( new Intent( Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse( "package:" + packageName ) ), REQUEST_CODE_DEFAULT );
    }
    catch( Exception ignore )
    {
    }
  }
  
  /**
   * Builds the permission set by SDK level. For example, on API 33 with CALL_PHONE declared and
   * SEND_SMS not declared, it holds eight entries: camera, audio, fine location, call phone, two
   * Bluetooth permissions, phone state and notifications. Below API 23 the set is empty.
   */
  public final HashSet<String>
  getRequiredPermissions()
  {
    HashSet<String> requiredPermissions = new HashSet<>();
    
    // Running on Marshmallow or newer
    if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
    {
      requiredPermissions.add( Manifest.permission.CAMERA );
      requiredPermissions.add( Manifest.permission.RECORD_AUDIO );
      requiredPermissions.add( Manifest.permission.ACCESS_FINE_LOCATION );
      
      // Background location-access permission is only requested on Android 10
      if ( Build.VERSION.SDK_INT == Build.VERSION_CODES.Q )
        requiredPermissions.add( Manifest.permission.ACCESS_BACKGROUND_LOCATION );
      
      // Add telephony-related optional permissions if available
      if ( Permissions.isPermissionDeclared( this, Manifest.permission.CALL_PHONE ) )
        requiredPermissions.add( Manifest.permission.CALL_PHONE );
      // Telephony permissions join the set only when the manifest declares them.
      if ( Permissions.isPermissionDeclared( this, Manifest.permission.SEND_SMS ) )
        requiredPermissions.add( Manifest.permission.SEND_SMS );
      
      // Running on Android 12 or newer
      if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.S )
      {
        requiredPermissions.add( Manifest.permission.BLUETOOTH_CONNECT );
        requiredPermissions.add( Manifest.permission.BLUETOOTH_SCAN );
        requiredPermissions.add( Manifest.permission.READ_PHONE_STATE );
      }
      
      // Running on Android 13 or higher
      if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU )
      {
        requiredPermissions.add( Manifest.permission.POST_NOTIFICATIONS );
      }
    }
    
    return requiredPermissions;
  }
  
  public final boolean
  needsPermissionRequest()
  {
    // Before API 23 permissions are granted at install, so no request is ever needed there.
    return ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Permissions.hasPermissions( this, getRequiredPermissions().toArray( new String[0] ) ) );
  }
  
  public final boolean
  isBatteryOptimizationIgnored()
  {
    // Starts at true so devices before API 23, which have no such exemption, never count as
    // needing it; a missing PowerManager counts as not exempt.
    boolean isIgnored = true;
    if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
    {
      PowerManager powerManager = (PowerManager)getSystemService( Context.POWER_SERVICE );
      isIgnored = powerManager != null && powerManager.isIgnoringBatteryOptimizations( getPackageName() );
    }
    return isIgnored;
  }
  
  public final void
  updateCalibrationVisibility()
  {
    // Because of short-circuiting, trackingService is only read when the right and the key are
    // both present; sensorService is assigned inside the expression.
    boolean                hasRight      = FormSyncHelper.hasRight( "SETTINGS_MATERIALS_UPDATE_PTI" );
    TrackingService sensorService;
    boolean isVisible = hasRight &&
                        ServiceLocator.persistentConfig.hasKey( this, "CAN_CALIBRATE_ACCELEROMETER" ) &&
                        ( sensorService = ServiceLocator.trackingService ).hasPermission( this ) &&
                        sensorService.isReady( this );
    
    this.calibrationRow.setVisibility( isVisible ? View.VISIBLE : View.GONE ); 
  }
  
  /**
   * Called when the activity is first created.
   */
  @Override
  public final void
  onCreate( Bundle savedInstanceState )
  {
    // The layout is set before super.onCreate, so the base class onCreate runs with this layout
    // already in place.
    setContentView            ( R.layout.frm_preferences );
    super                     .onCreate( savedInstanceState );
    setStatusResource         ( StringIds.mpost_menu_leftdrawer_settings );
    
    // -- Load references to widgets
    // --------------------------------------------------
    deviceNameView              = (TextView        )findViewById( R.id.deviceNameTV );
    acceptReversedTagIdBox      = (CheckedTextView )findViewById( R.id.settingsAcceptReversedId );
    showDashboardButtonsBox     = (CheckedTextView )findViewById( R.id.settingsShowDashboardBtns );
    sosAppLauncherBox           = (CheckedTextView )findViewById( R.id.settingsSosAppLauncher );
    forceLwpDeviceAwakeBox      = (CheckedTextView )findViewById( R.id.settingsForceLwpDeviceAwake );
    bluetoothWarningBox         = (CheckedTextView )findViewById( R.id.settingsDisplayBluetoothWarning );
    permissionsWarningBox       = (CheckedTextView )findViewById( R.id.settingsDisplayPermissionsWarning );
    pttEnabledBox               = (CheckedTextView )findViewById( R.id.settingsPttEnabled );
    notifyAssignedOpenEventsBox = (CheckedTextView )findViewById( R.id.settingsNotifyAssignedEvents );
    qrCodeEnabledBox            = (CheckedTextView )findViewById( R.id.settingsQrCodeEnabled );
    avoidHwBarcodeScannerBox    = (CheckedTextView )findViewById( R.id.settingsAvoidHwBarcodeScanner );
    cameraBarcodeFallbackBox    = (CheckedTextView )findViewById( R.id.settingsCameraBarcodeFallback );
    canPutTourOnHoldBox         = (CheckedTextView )findViewById( R.id.settingsCanPutTourOnHold );
    groupBunchesBox             = (CheckedTextView )findViewById( R.id.settingsGroupBunches );
    
    calibrationRow              = findViewById(                   R.id.btnCalibrateSensor );
    View settingsPairButton     = findViewById(                   R.id.settingsPairButton );
    this.helpPanel              = findViewById(                   R.id.settingsHelpPanel  );
    
    // -- Show values read from database
    // --------------------------------------------------
    deviceNameView         .setText             ( ServiceLocator.preferences.readString( this, "DEVICE_NAME" ) );
    settingsPairButton      .setOnClickListener( new PreferencesClickListener( this, 0 ) );
    this.helpPanel          .setOnClickListener( new PreferencesClickListener( this, 1 ) );
    
    PrefStore prefStore = ServiceLocator.persistentConfig;
    // A row is checked when its key exists in the store, whatever value the key holds.
    acceptReversedTagIdBox .setChecked          ( prefStore.hasKey( this, "AcceptReversedTagID"        ) );
    showDashboardButtonsBox.setChecked          ( prefStore.hasKey( this, "ShowDashboardButtons"        ) );
    sosAppLauncherBox      .setChecked          ( prefStore.hasKey( this, "ENABLE_SOS_APP_LAUNCHER" ) );
    forceLwpDeviceAwakeBox .setChecked          ( prefStore.hasKey( this, "FORCE_LWP_DEVICE_AWAKE" ) );
    bluetoothWarningBox    .setChecked          ( prefStore.hasKey( this, "DISPLAY_BLUETOOTH_WARNING"  ) );
    permissionsWarningBox  .setChecked          ( prefStore.hasKey( this, "DISPLAY_PERMISSIONS_WARNING"  ) );
    pttEnabledBox          .setChecked          ( prefStore.hasKey( this, "PTT_ENABLED"                   ) );
    notifyAssignedOpenEventsBox.setChecked      ( prefStore.hasKey( this, "NOTIFY_ASSIGNED_OPEN_EVENTS"         ) );
    qrCodeEnabledBox       .setChecked          ( prefStore.hasKey( this, "QRCODE_ENABLED"            ) );
    avoidHwBarcodeScannerBox.setChecked         ( prefStore.hasKey( this, "AVOID_HW_BARCODE_SCANNER"      ) );
    cameraBarcodeFallbackBox.setChecked         ( prefStore.hasKey( this, "ALLOW_CAMERA_BARCODE_SCANNER_FALLBACK"            ) );
    canPutTourOnHoldBox    .setChecked          ( prefStore.hasKey( this, "CAN_PUT_TOUR_ON_HOLD"          ) );
    groupBunchesBox        .setChecked          ( prefStore.hasKey( this, "GROUP_BUNCHES_ENABLED"       ) );
    
    // -- Attach event handlers to widgets
    // --------------------------------------------------
    PreferencesClickListener settingChangeListener = new PreferencesClickListener( this, 2 );
    
    acceptReversedTagIdBox  .setOnClickListener( settingChangeListener );
    showDashboardButtonsBox .setOnClickListener( settingChangeListener );
    sosAppLauncherBox       .setOnClickListener( settingChangeListener );
    forceLwpDeviceAwakeBox  .setOnClickListener( settingChangeListener );
    bluetoothWarningBox     .setOnClickListener( settingChangeListener );
    permissionsWarningBox   .setOnClickListener( settingChangeListener );
    pttEnabledBox           .setOnClickListener( settingChangeListener );
    notifyAssignedOpenEventsBox.setOnClickListener( settingChangeListener );
    qrCodeEnabledBox        .setOnClickListener( settingChangeListener );
    avoidHwBarcodeScannerBox.setOnClickListener( settingChangeListener );
    cameraBarcodeFallbackBox.setOnClickListener( settingChangeListener );
    canPutTourOnHoldBox     .setOnClickListener( settingChangeListener );
    groupBunchesBox         .setOnClickListener( settingChangeListener );
    
    // These preferences are hidden
    acceptReversedTagIdBox .setVisibility( View.GONE );
    sosAppLauncherBox      .setVisibility( View.GONE ); 
    forceLwpDeviceAwakeBox .setVisibility( View.GONE ); 
    pttEnabledBox          .setVisibility( View.GONE );
    // Both barcode options are offered only when the HW_BARCODE_SCANNER key exists.
    boolean hasHwBarcodeScanner = prefStore.hasKey( this, "HW_BARCODE_SCANNER" );
    avoidHwBarcodeScannerBox.setVisibility(  hasHwBarcodeScanner ? View.VISIBLE : View.GONE );
    cameraBarcodeFallbackBox.setVisibility(  hasHwBarcodeScanner ? View.VISIBLE : View.GONE );
    groupBunchesBox        .setVisibility( SubscriptionFeatures.isBunchEnabled( this ) ? View.VISIBLE : View.GONE );
    
    // On recreation the old snapshot is restored, so edits made before a rotation still count as
    // changes on exit instead of being absorbed into a new snapshot.
    if ( savedInstanceState != null )
      this.initialValues = savedInstanceState.getBundle( "INITIAL_VALUES" );
    
    // Also covers saved state that has no snapshot entry.
    if ( this.initialValues == null )
    {
      this    .initialValues = new Bundle();
      ArrayList keyList      = ServiceLocator.persistentConfig.listKeys( this );
      Iterator  iterator     = keyList.iterator();
      while ( iterator.hasNext() )
      {
        Pair<String, String> property = (Pair<String, String>)iterator.next();
        this    .initialValues.putString( property.first, ( property.second != null ) ? property.second : "" );
      }
    }
    
    // Show the timer icon when permissions or battery optimization need attention
    if ( needsPermissionRequest() || !isBatteryOptimizationIgnored() )
      setTimerIconVisibility( View.VISIBLE );
    
    // Hide the help panel when the screen is loaded
    this.helpPanel.setVisibility( View.GONE );
  }
  
  @Override
  public final void onDestroy()
  {
    super.onDestroy();
    
    // Unregisters here as well in case the receiver is still registered when the activity is
    // destroyed.
    if ( this.settingsReceiver != null )
    {
      StringUtils.unregisterReceiver( this, this.settingsReceiver );
             this.settingsReceiver = null;
    }
  }
  
  @Override
  public final void
  onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults )
  {
    switch ( requestCode )
    {
      case REQUEST_CODE_DEFAULT:
        // The timer icon is cleared only when every permission was granted and the exemption is
        // present; without the exemption the system prompt is shown next.
        boolean isBatteryIgnored = isBatteryOptimizationIgnored();
        if ( Permissions.allGranted( grantResults ) && isBatteryIgnored )
          setTimerIconVisibility( View.GONE );
        
        if ( !isBatteryIgnored )
          requestIgnoreBatteryOptimizations();
        
        // After the permission result, the active Bluetooth manager, if any, reloads bonded
        // devices and refreshes its headset and A2DP profiles.
        BluetoothLinkManager manager = BluetoothHub.activeManager;
        if ( manager != null )
        {
          manager.loadBondedDevices();
          manager.updateProfile( manager.headset, manager.headsetDevices );
          manager.updateProfile( manager.a2dp   , manager.a2dpDevices    );
        }
        break;
      
      default:
        super.onRequestPermissionsResult( requestCode, permissions, grantResults );
        break;
    }
  }
  
  @Override
  public final void onStart()
  {
    super.onStart();
    
    // Registers one receiver for three actions; onStop nulls the field, so each start registers a
    // fresh receiver.
    if ( this.settingsReceiver == null )
    {
      this.settingsReceiver = new SettingsChangeReceiver();
      StringUtils .registerReceiver( this, "Broadcast.RIGHTS_CHANGE", this.settingsReceiver );
      StringUtils .registerReceiver( this, "com.nortedor.shared.ConfigurationManager.CONFIG_CHANGED", this.settingsReceiver );
      StringUtils .registerReceiver( this, "IValviRoManager.STATUS_CHANGE", this.settingsReceiver );
    }
    
    // Re-evaluated on every start because broadcasts sent while the activity was stopped were not
    // received.
    updateCalibrationVisibility();
  }
  
  @Override
  public final void onStop()
  {
    if ( this.settingsReceiver != null )
    {
      StringUtils.unregisterReceiver( this, this.settingsReceiver );
             this.settingsReceiver = null;
    }
    super.onStop();
  }
  
  @Override
  public final void
  onActivityResult( int requestCode, int resultCode, Intent data )
  {
    super.onActivityResult( requestCode, resultCode, data );
    
    // The icon is hidden only when both checks pass, regardless of resultCode.
    if ( requestCode == REQUEST_CODE_DEFAULT && !needsPermissionRequest() && isBatteryOptimizationIgnored() )
      setTimerIconVisibility( View.GONE );
  }
  
  @Override
  public final void
  onBackPressed()
  {
    // The first back press closes an open help panel; otherwise it leaves through onPopupClick, so
    // changes are still uploaded.
    if ( this.helpPanel.getVisibility() == View.VISIBLE )
      this.helpPanel.setVisibility( View.GONE );
    else
      onPopupClick( null );
  }
  
  @Override
  public final void
  onSaveInstanceState( Bundle outState )
  {
    super.onSaveInstanceState( outState );
    
    // Saves the launch snapshot, not the current values, so the diff on exit still refers to the
    // first launch.
    outState.putBundle( "INITIAL_VALUES", this.initialValues );
  }
  
  // ==========================================================================
  public final class SettingsChangeReceiver
    extends BroadcastReceiver
  {
    /**
     * The action is not inspected; any of the three registered broadcasts triggers a recompute.
     */
    @Override
    public final void
    onReceive( Context context, final Intent intent )
    {
      updateCalibrationVisibility();
    }
  }
}
