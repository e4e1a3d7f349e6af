/*
 * Asks for confirmation before a lunch break is treated as taken. Each click builds a cancelable
 * dialog on the adapter's owner activity, with title, message and yes/no labels all looked up
 * through TranslationManager. Confirming passes that activity to TripMainClearListener, and
 * declining goes to CancelDialogListener4. The clicked view and its tag are never read, so every
 * lunch-break button behaves the same.
 */
package com.nortedor.mpost.ui2;

import app.ids.StringIds;

import app.listeners.CancelDialogListener4;
import app.listeners.TripMainClearListener;

import app.sync.TranslationManager;

import android.app.AlertDialog;
import android.view.View;

public final class LunchBreakClickListener implements View.OnClickListener {
    public final com.nortedor.mpost.ui2.frm_trip_main.TripItemAdapter adapter;

    public LunchBreakClickListener(com.nortedor.mpost.ui2.frm_trip_main.TripItemAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        final com.nortedor.mpost.ui2.frm_trip_main.TripItemAdapter a = adapter;

        // show confirm message
        final AlertDialog.Builder builder = new AlertDialog.Builder(a.owner);
        // Being cancelable, the dialog can also be closed with the back key, and then neither
        // button listener runs.
        builder.setCancelable(true);
        builder.setMessage(TranslationManager.getTranslation(
                StringIds.mpost_tripmain_mark_lunchbreak_done));
        builder.setTitle(TranslationManager.getTranslation(
                StringIds.mpost_tripjob_lunchbreak));
        builder.setPositiveButton(TranslationManager.getTranslation(
                        StringIds.mpost_yes),
                new TripMainClearListener(a.owner));
        builder.setNegativeButton(TranslationManager.getTranslation(
                        StringIds.mpost_no),
                new CancelDialogListener4());

        final AlertDialog alert = builder.create();
        alert.show();
    }
}
