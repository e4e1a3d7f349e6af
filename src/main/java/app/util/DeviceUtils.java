/*
 * Static helpers that query the device and the app through Android system services. They cover
 * overlay and battery-optimisation status, battery level, an identity string and an identifier,
 * network state, soft-keyboard control, density conversion and runtime permissions. No state is
 * kept between calls; each method reads the platform afresh. Several of them turn a null Context
 * or a failed lookup into a fixed default instead of throwing.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Method;
import java.util.ArrayList;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public final class DeviceUtils
{
	/**
	 * Before API 23 there is no runtime overlay check to make, so the answer is true.
	 */
	public static boolean canDrawOverlays(Context context) {
		boolean status;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			status = Settings.canDrawOverlays(context);
		}
		else {
			status = true;
		}
		return status;
	}

	public static final class BatteryState {
		public int level;
		public boolean charging;
	}

	/**
	 * Returns a level of 0 and not charging when the context is null or no battery broadcast is
	 * available.
	 */
	public static BatteryState getBatteryState(Context context) {
		BatteryState state = new BatteryState();
		state.level = 0;
		state.charging = false;
		if (context != null) {
			// Registering a null receiver subscribes to nothing; it only returns the current
			// sticky battery broadcast, or null.
			Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			if (intent != null) {
				int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
				// A full battery counts as charging as well.
				boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
				// The scale check avoids dividing by zero and the -1 used for missing extras;
				// multiplying before dividing keeps integer precision, and the result is
				// truncated.
				state.level = scale > 0 ? '\u0064' * level / scale : 0;
				state.charging = charging;
			}
		}
		return state;
	}

	/**
	 * Joins manufacturer, model, device, build id and release with '-' and turns spaces into
	 * underscores; a null manufacturer becomes empty, while any other null field appears as the
	 * text null through string concatenation.
	 */
	public static String getDeviceFingerprint() {
		String fingerprint = Build.MANUFACTURER != null ? Build.MANUFACTURER : "";
		fingerprint += '-';
		fingerprint += Build.MODEL;
		fingerprint += '-';
		fingerprint += Build.DEVICE;
		fingerprint += '-';
		fingerprint += Build.ID;
		fingerprint += '-';
		fingerprint += Build.VERSION.RELEASE;
		return fingerprint.replace(' ', '_');
	}

	/**
	 * Returns 0 for a null context or when the package lookup throws.
	 */
	public static int getAppVersionCode(Context context) {
		try {
			return context != null ? context.getPackageManager().getPackageInfo(context.getPackageName(), 128).versionCode : 0;
		}
		catch (Exception ex) {
			return 0;
		}
	}

	/**
	 * Tries sources in order and stops at the first non-empty one: the telephony device id, then
	 * the ro.serialno system property, then the secure android_id setting, then the literal
	 * fallback.
	 */
	@SuppressLint(value={"MissingPermission"})
	public static String getDeviceId2(Context context) {
		String deviceId = null;
		// The telephony id is read only up to API 28 and only when READ_PHONE_STATE is granted;
		// otherwise the lookup goes straight to the fallbacks.
		if (context != null && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
			try {
				TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
				deviceId = tm.getDeviceId();
			}
			catch (Exception ex) {
			}
		}
		if (StringUtils.isEmpty(deviceId)) {
			String serial;
			try {
				// SystemProperties is a hidden platform class reached by reflection; any failure
				// here leaves serial null and moves on to the settings value.
				Class<?> c = Class.forName("android.os.SystemProperties");
				Method get = c.getMethod("get", String.class);
				serial = (String)get.invoke(c, "ro.serialno");
			}
			catch (Exception ex) {
				serial = null;
			}
			if (StringUtils.isEmpty(serial) && context != null) {
				serial = Settings.Secure.getString(context.getContentResolver(), "android_id");
			}
			deviceId = StringUtils.isEmpty(serial) ? "unidentified_device" : serial;
		}
		return deviceId;
	}

	/**
	 * Uses the view only for its window token; a null context, view or manager does nothing.
	 */
	public static void hideKeyboard(Context context, View view) {
		if (context != null && view != null) {
			InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
	}

	/**
	 * Before API 23 there are no battery optimisations to be exempt from, so true is returned; on
	 * newer versions the context must be non-null.
	 */
	public static boolean isIgnoringBatteryOptimizations(Context context) {
		boolean status;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
			String appName = context.getPackageName();
			status = pm != null && pm.isIgnoringBatteryOptimizations(appName);
		}
		else {
			status = true;
		}
		return status;
	}

	public static boolean isNetworkConnected(Context context) {
		boolean status = false;
		if (context != null) {
			ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (manager != null) {
				NetworkInfo ni = manager.getActiveNetworkInfo();
				// A network counts only when one is active, available and connected at once.
				boolean connected = ni != null && ni.isAvailable() && ni.isConnected();
				status = connected;
			}
		}
		return status;
	}

	/**
	 * Multiplies by the display density; at density 2.0, 16dp gives 32 pixels.
	 */
	public static float dpToPx(float dp, Context context) {
		return dp * context.getResources().getDisplayMetrics().density;
	}

	public static void showKeyboard(Context context, View view) {
		if (context != null && view != null) {
			InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.showSoftInput(view, 0);
			}
		}
	}

	public static final class Permissions {
		/**
		 * A null or empty array counts as all granted; the first permission not granted returns
		 * false.
		 */
		public static boolean hasPermissions(Context context, String[] permissions) {
			if (permissions != null) {
				for (String permission : permissions) {
					if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) continue;
					return false;
				}
			}
			return true;
		}
	
		/**
		 * Returns whether the permission was already granted, not the outcome of the prompt, which
		 * arrives later in the activity's result callback with request code 0.
		 */
		public static boolean requestPermission(Activity activity, String permission) {
			boolean status = ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
			if (!status) {
				ActivityCompat.requestPermissions(activity, new String[] {permission}, 0);
			}
			return status;
		}
	
		/**
		 * Requests only the permissions not yet granted, keeping their given order, and returns
		 * true only when none were missing, in which case no prompt is shown.
		 */
		public static boolean requestPermissions(Activity activity, String[] permissions, int requestCode) {
			ArrayList<String> list = new ArrayList<String>();
			if (permissions != null) {
				for (String permission : permissions) {
					if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) continue;
					list.add(permission);
				}
			}
			if (!list.isEmpty()) {
				ActivityCompat.requestPermissions(activity, list.toArray(new String[0]), requestCode);
			}
			return list.isEmpty();
		}

		/**
		 * Searches the permissions the package requests in its manifest; a null context, no
		 * declared permissions or a lookup failure gives false.
		 */
		public static boolean isPermissionDeclared(Context context, String permission) {
			if (context != null) {
				try {
					String[] permissions = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
					if (permissions != null) {
						for (String item : permissions) {
							if (!item.equals(permission)) continue;
							return true;
						}
					}
				}
				catch (Exception ex) {
				}
			}
			return false;
		}

		/**
		 * Any result other than 0, the granted value, gives false; a null or empty array gives
		 * true.
		 */
		public static boolean allGranted(int[] grantResults) {
			if (grantResults != null) {
				for (int result : grantResults) {
					if (result == 0) continue;
					return false;
				}
			}
			return true;
		}
	}

}
