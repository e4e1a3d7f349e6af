/*
 * Decides whether the app was installed by a recognised store and whether it may install its own
 * updates, and opens the app's store listing. Both checks read the installer package name from the
 * PackageManager. They match it against a comma-separated list from preferences, or against a
 * built-in default list when that preference is empty; isInstallerInList does this matching.
 * canSelfUpdate returns true only when installing is allowed and SOFTWARE_UPDATE_URL is non-empty.
 */
package app.sync;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import app.util.DeviceUtils;
import app.util.ServiceLocator;
import app.util.StringUtils;

/**
 * Installer source checks and the "can we self-update" check (Play-Store
 * installer vs admin-whitelisted installer vs non-Market-app settings).
 */
public final class InstallSourceUtils {

	public static boolean isInstalledFromPlayStore(final Context context) {
		boolean result = false;
		if (context != null) {
			String packageName = context.getPackageName();
			if (packageName == null) packageName = "";
			String installer = context.getPackageManager().getInstallerPackageName(packageName);
			if (installer == null) installer = "";
			final String adminConfigured = ServiceLocator.preferences.readString(context, "MARKET_INSTALLER");
			// A non-empty MARKET_INSTALLER replaces the default list entirely, so "a.b, c.d"
			// matches installer "c.d" but no longer matches "com.android.vending".
			result = isInstallerInList(installer, adminConfigured, "com.android.vending");
		}
		return result;
	}

	public static boolean canSelfUpdate(final Context context) {
		boolean updateUrlReady = false;
		if (context != null) {
			boolean canInstall;
			if (DeviceUtils.Permissions.isPermissionDeclared(context, "android.permission.REQUEST_INSTALL_PACKAGES")) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					canInstall = context.getPackageManager().canRequestPackageInstalls();
				} else {
					// Below Android O, canRequestPackageInstalls is not called; only the
					// INSTALL_NON_MARKET_APPS check below can allow installing.
					canInstall = false;
				}
				if (!canInstall) {
					String packageName = context.getPackageName();
					if (packageName == null) packageName = "";
					String sourceInstaller = context.getPackageManager().getInstallerPackageName(packageName);
					if (sourceInstaller == null) sourceInstaller = "";
					final String fallbackWhitelist = "com.google.android.packageinstaller,com.android.packageinstaller,com.google.android.apps.nbu.files";
					// The INSTALL_NON_MARKET_APPS check is also reached when the installer name is
					// empty or equals the app's own package name.
					if (StringUtils.isEmpty(sourceInstaller) || packageName.equals(sourceInstaller)
							|| isInstallerInList(sourceInstaller, ServiceLocator.preferences.readString(context, "PACKAGE_INSTALLER"), fallbackWhitelist)) {
						try {
							// Only a value of exactly 1 allows installing; a missing setting
							// counts as not allowed.
							canInstall = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS) == 1;
						} catch (final Settings.SettingNotFoundException e) {
							canInstall = false;
						}
					}
				}
			} else {
				canInstall = false;
			}
			if (canInstall) {
				final String updateUrl = ServiceLocator.preferences.readString(context, "SOFTWARE_UPDATE_URL");
				updateUrlReady = !StringUtils.isEmpty(updateUrl);
			}
		}
		return updateUrlReady;
	}

	public static boolean isInstallerInList(final String installer, final String adminConfigured, final String fallbackDefaults) {
		boolean found = false;
		String list = adminConfigured;
		// When both lists are null or empty, the loop is skipped and the result is false.
		if (StringUtils.isEmpty(list)) list = fallbackDefaults;
		final boolean listEmpty = StringUtils.isEmpty(list);
		if (!listEmpty) {
			final String[] tokens = list.split(",");
			for (final String token : tokens) {
				// Tokens are trimmed and blank tokens are skipped, so "a,,b" or a trailing comma
				// never matches an empty installer name.
				if (!StringUtils.isEmpty(token.trim()) && token.trim().equals(installer)) {
					found = true;
					break;
				}
			}
		}
		return  found;
	}

	public static boolean openMarketPage(final Context context) {
		boolean result = false;
		if (context != null) {
			String packageName = context.getPackageName();
			try {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
				result = true;
			} catch (final ActivityNotFoundException e) {
				result = false;
			}
		}
		return result;
	}
}
