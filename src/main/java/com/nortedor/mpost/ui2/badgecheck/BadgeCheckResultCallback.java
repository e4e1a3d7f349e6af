/*
 * Carries the finished badge lookup to the screen: bindItem casts the result to a BadgeResult and
 * posts it into the view model's result LiveData.
 */
package com.nortedor.mpost.ui2.badgecheck;

import app.db.CursorAccessors;

public final class BadgeCheckResultCallback extends CursorAccessors {
    public final BadgeCheckViewModel viewModel;

    public BadgeCheckResultCallback(BadgeCheckViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final void bindItem(Object result) {
        viewModel.result.postValue((BadgeCheckViewModel.BadgeResult) result);
    }
}
