/*
 * Caches the package version code; 0 means not yet read, so the lookup repeats until it returns a
 * non-zero value.
 */
package com.nortedor.mpost.business;

import android.content.Context;

import com.nortedor.shared.Tools;

public final class State
{
    public static final class Software
    {
        private static int m_softwareVersion;

        public static int getSoftwareVersion(Context context)
        {
            if (m_softwareVersion == 0)
                m_softwareVersion = Tools.Android.getPackageInfoVersionCode(context);
            return m_softwareVersion;
        }

        private Software() {}
    }
    private State() {}
}
