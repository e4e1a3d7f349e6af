package com.nortedor.mpost.command.implementation;

import android.content.Context;

import com.nortedor.mpost.dataaccess.DataContext;
import com.nortedor.shared.IApplicationManager;

/**
 * "DbVacuum": rebuilds the local database file to give back the space freed by deletes.
 */
public class dcDbVacuum extends DeviceCommand {

    @Override
    public IApplicationManager.DeviceCommandResult process(final Context context, final String params) {
        try {
            DataContext.Vacuum(context);
        } catch (RuntimeException e) {
            return buildResult(false, e.toString());
        }
        return buildResult(true, null);
    }
}
