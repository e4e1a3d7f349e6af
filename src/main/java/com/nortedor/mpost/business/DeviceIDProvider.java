package com.nortedor.mpost.business;

import android.content.Context;

import com.nortedor.shared.IDeviceIDProvider;
import com.nortedor.shared.Repository;
import com.nortedor.shared.Tools;

public class DeviceIDProvider implements IDeviceIDProvider{
    /**
     * A non-blank DEVICE_ID stored in persistent settings takes precedence. A null, empty or
     * whitespace-only value falls back to the system device ID.
     */
    @Override
    public String getDeviceID(Context context) {
        //Check if we have a stored device ID first and use that. If not, use system device id
        String storedId = Tools.Strings.emptyIfNull(Repository.getPersistentManager().getString(context, "DEVICE_ID")).trim();
        return (Tools.Strings.isEmpty(storedId)) ? Tools.Android.getSystemDeviceID(context) : storedId;
    }
}
