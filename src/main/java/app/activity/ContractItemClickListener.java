/*
 * Click handler for one contract row. A click writes the row's contract id into the loader's
 * selection, which is the selection LiveData of the ContractSearchViewModel that created that
 * loader.
 */
package app.activity;

import app.model4.ActivityContract;

import android.view.View;

public final class ContractItemClickListener implements View.OnClickListener {
    public final ContractSearchViewModel.ContractLoader owner;
    public final ActivityContract item;

    public ContractItemClickListener(ContractSearchViewModel.ContractLoader contractLoader, ActivityContract activityContract) {
        this.owner = contractLoader;
        this.item = activityContract;
    }

    @Override
    public final void onClick(View view) {
        this.owner.selection.setValue(this.item.contractId);
    }
}
