/*
 * Supplies the device ID by delegating to the system device ID lookup in Tools.Android.
 */
package com.nortedor.shared;

import android.content.Context;

class DefaultDeviceIDProvider implements IDeviceIDProvider {
    @Override
    public String getDeviceID(Context context) {
        return Tools.Android.getSystemDeviceID(context);
    }
}
