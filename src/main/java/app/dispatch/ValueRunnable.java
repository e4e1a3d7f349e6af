/*
 * Like DispatchRunnable but with an int payload: kind 0 reports a font retrieval failure code,
 * kind 1 sets a side sheet's state, and any other kind posts the value as a row count on
 * LogBookViewModel.
 */
package app.dispatch;

import android.view.View;

import com.google.android.material.sidesheet.SideSheetBehavior;

import androidx.core.content.res.ResourcesCompat;

import app.logbook2.LogBookViewModel;

public final class ValueRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final int value;

    /**
     * Parameter order is target, value, kind, so swapping the two ints silently selects the wrong
     * case.
     */
    public ValueRunnable(Object target, int value, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int value = this.value;
        Object target = this.target;
        switch (kind) {
            case 0:
                ((ResourcesCompat.FontCallback) target).onFontRetrievalFailed(value);
                return;
            case 1:
                ((SideSheetBehavior) target).setState(value);
                return;
            default:
                ((LogBookViewModel) target).rowCountLiveData.postValue(value);
                return;
        }
    }
}
