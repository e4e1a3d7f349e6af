/*
 * Decides whether a newer app version exists and how it can be installed, then starts the install.
 * shouldUpdate compares the installed version code with the saved server version. canUpdate
 * accepts either a store install, found by matching the installer package against a configurable
 * list, or a direct APK install. The direct route needs the install-packages permission in the
 * manifest, the right to install unknown apps and a saved update URL. updateFromMarket opens the
 * store page, and updateFromPackage hands an APK URI to the system installer.
 */
package com.nortedor.mpost.business;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.nortedor.shared.Repository;
import com.nortedor.shared.Tools;

public class UpdateManager
{
    // Methods
    public static boolean shouldUpdate(Context context)
    {
        boolean result = false;

        if (context != null)
        {
            // Example: a saved server code of 42 and an installed code of 41 give true; an equal
            // or higher local code gives false.
            int serverVersionCode = Repository.getPersistentManager().getInt(context, "SOFTWARE_VERSION_LAST");
            int localVersionCode = State.Software.getSoftwareVersion(context);

            result = (localVersionCode < serverVersionCode);
        }

        return (result);
    }

    public static boolean canUpdate(Context context)
    {
        return (canUpdateFromMarket(context) || canUpdateFromPackage(context));
    }

    public static boolean canUpdateFromMarket(Context context)
    {
        boolean result = false;

        if (context != null)
        {
            PackageManager packageManager = context.getPackageManager();
            // Null package names become empty strings, so the installer comparison below works on
            // plain strings.
            String applicationId = Tools.Strings.emptyIfNull(context.getPackageName());
            String installerPackageName = Tools.Strings.emptyIfNull(packageManager.getInstallerPackageName(applicationId));

            result = isKnownMarketInstaller(context, installerPackageName);
        }

        return (result);
    }

    /**
     * Returns true only if the manifest declares REQUEST_INSTALL_PACKAGES and either the newer
     * per-app grant or the older unknown-sources setting allows installs. It does not check
     * whether an update URL exists.
     */
    public static boolean couldUpdateFromPackage(Context context)
    {
        boolean result = false;

        if (context != null && Tools.Android.Permission.manifestContains(context, Manifest.permission.REQUEST_INSTALL_PACKAGES))
        {
            // On Android 8.0 and later the per-app unknown-sources grant is checked first; the
            // setting below is consulted only when it is false or on older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) result = context.getPackageManager().canRequestPackageInstalls();

            if (!result)
            {
                PackageManager packageManager = context.getPackageManager();
                String applicationId = Tools.Strings.emptyIfNull(context.getPackageName());
                String installerPackageName = Tools.Strings.emptyIfNull(packageManager.getInstallerPackageName(applicationId));
                // The global setting is read when the installer is empty, is this app itself, or
                // is in the known package-installer list. An app installed by any other package
                // gets false from this branch.
                boolean readInstallNonMarketAppsSetting = true;

                if (!Tools.Strings.isEmpty(installerPackageName) &&
                    !applicationId.equals(installerPackageName))
                {
                    readInstallNonMarketAppsSetting = isKnownPackageInstaller(context, installerPackageName);
                }

                if (readInstallNonMarketAppsSetting)
                {
                    try
                    {
                        // The value counts only when it equals 1, and a setting that is not found
                        // leaves the result false.
                        result = (Settings.Secure.getInt(context.getContentResolver(),
                                Settings.Secure.INSTALL_NON_MARKET_APPS) == 1);
                    }
                    catch (Settings.SettingNotFoundException e)
                    {
                        // Do nothing
                    }
                }
            }
        }

        return (result);
    }

    public static boolean canUpdateFromPackage(Context context)
    {
        boolean result = false;

        if (context != null && couldUpdateFromPackage(context))
        {
            // The URL is only checked for presence here; a direct update counts as possible only
            // when one has been saved.
            String softwareUpdateUrl = Repository.getPersistentManager().getString(context, "SOFTWARE_UPDATE_URL");

            result = !(Tools.Strings.isEmpty(softwareUpdateUrl));
        }

        return (result);
    }

    public static void updateFromPackage(Context context, Uri apkUri)
    {
        if (context != null && apkUri != null)
        {
            // FLAG_ACTIVITY_NEW_TASK is needed when the context is not an Activity. addFlags comes
            // after setFlags because setFlags replaces all flags, and the read grant lets the
            // installer open a content URI.
            Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);

            intent.setData(apkUri);
            intent.putExtra(Intent.EXTRA_ALLOW_REPLACE, true);
            intent.putExtra(Intent.EXTRA_INSTALLER_PACKAGE_NAME, context.getPackageName());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            context.startActivity(intent);
        }
    }

    public static boolean updateFromMarket(Context context)
    {
        boolean result = false;

        if (context != null)
        {
            String packageName = context.getPackageName();

            try
            {
                // Returns false only when no app handles market: URIs; any other exception from
                // startActivity propagates.
                context.startActivity(new Intent(
                        Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));

                result = true;
            }
            catch (ActivityNotFoundException anfe) {}
        }

        return (result);
    }

    private static boolean isKnownPackageInstaller(Context context, String packageName)
    {
        // The saved setting is a comma-separated list of package names. When it is empty, the
        // built-in defaults are used.
        String packageInstallers = Repository.getPersistentManager().getString(context, "PACKAGE_INSTALLER");
        String defaultPackageInstallers = "com.google.android.packageinstaller,com.android.packageinstaller," +
                "com.google.android.apps.nbu.files";

        return (isKnownInstaller(packageName, packageInstallers, defaultPackageInstallers));
    }

    private static boolean isKnownMarketInstaller(Context context, String packageName)
    {
        String marketInstallers = Repository.getPersistentManager().getString(context, "MARKET_INSTALLER");
        String defaultMarketInstallers = "com.android.vending";

        return (isKnownInstaller(packageName, marketInstallers, defaultMarketInstallers));
    }

    /**
     * Example: the list " com.android.vending ,x" matches "com.android.vending" because each entry
     * is trimmed before comparison, while packageName itself is compared as given.
     */
    private static boolean isKnownInstaller(String packageName, String knownInstallers, String defaultInstallers)
    {
        boolean result = false;

        if (Tools.Strings.isEmpty(knownInstallers))
        {
            knownInstallers = defaultInstallers;
        }

        if (!Tools.Strings.isEmpty(knownInstallers))
        {
            String[] knownInstallersArray = knownInstallers.split(",");

            for (String knownInstaller : knownInstallersArray)
            {
                if (!Tools.Strings.isEmpty(knownInstaller) && knownInstaller.trim().equals(packageName))
                {
                    result = true;
                    break;
                }
            }
        }

        return (result);
    }

    // Constructors
    private UpdateManager() {}
}
