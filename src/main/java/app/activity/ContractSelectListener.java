/*
 * Click handler for a contract in the activity picker. A click writes that contract's id into the
 * owning ActivityPickerViewModel's selection through setValue.
 */
package app.activity;

import app.model4.ActivityContract;

import android.view.View;

public final class ContractSelectListener implements View.OnClickListener {
    public final ActivityPickerViewModel owner;
    public final ActivityContract item;

    public ContractSelectListener(ActivityPickerViewModel activityPickerViewModel, ActivityContract activityContract) {
        this.owner = activityPickerViewModel;
        this.item = activityContract;
    }

    @Override
    public final void onClick(View view) {
        this.owner.selection.setValue(this.item.contractId);
    }
}
