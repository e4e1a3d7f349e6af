/*
 * Pluggable source of a device identifier string, resolved through an Android context.
 */
package com.nortedor.shared;

import android.content.Context;

public interface IDeviceIDProvider {
    public String getDeviceID(Context context);
}
