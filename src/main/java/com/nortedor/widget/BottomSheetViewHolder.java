/*
 * Wraps a view that carries a bottom sheet behaviour and leaves binding of a model of type T to
 * subclasses. The behaviour is looked up once in the constructor. Every state, peek height and
 * callback call is forwarded to it. setDimmableOverlay uses such a callback so an overlay view
 * follows the sheet as it moves.
 */
package com.nortedor.widget;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public abstract class BottomSheetViewHolder<T> {
    private final View view;

    private final BottomSheetBehavior<View> bottomSheet;

    public BottomSheetViewHolder(View view) {
        this.view = view;
        // The view's layout params must carry a BottomSheetBehavior, otherwise
        // BottomSheetBehavior.from throws.
        this.bottomSheet = BottomSheetBehavior.from(view);
    }

    public abstract void bind(T model);

    public int getState() {
        return bottomSheet.getState();
    }

    public void setState(int state) {
        bottomSheet.setState(state);
    }

    public void setDimmableOverlay(View dimOverlay) {
        addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int newState) {
                // Only a hidden sheet removes the overlay from layout, so any other state,
                // including collapsed, keeps it shown.
                dimOverlay.setVisibility((newState == BottomSheetBehavior.STATE_HIDDEN) ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onSlide(@NonNull View view, float slideOffset) {
                // The slide offset runs from -1 when hidden to 0 when collapsed, so only that
                // range fades the overlay: -0.25 gives alpha 0.75, and anything from collapsed
                // upward stays fully opaque.
                dimOverlay.setAlpha((slideOffset < 0) ? 1 + slideOffset : 1);
            }
        });
    }

    public void addBottomSheetCallback(BottomSheetBehavior.BottomSheetCallback callback) {
        bottomSheet.addBottomSheetCallback(callback);
    }

    public void setPeekHeight(int peekHeight) {
        bottomSheet.setPeekHeight(peekHeight);
    }

    public View getView() {
        return view;
    }

    public BottomSheetBehavior<View> getBottomSheet() {
        return bottomSheet;
    }

    public Context getContext() {
        return view.getContext();
    }
}
