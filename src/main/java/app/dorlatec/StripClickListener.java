/*
 * Click handler for one map list item. It posts the map to the loader's selected-strip live data,
 * whose observers do the selecting.
 */
package app.dorlatec;

import app.model4.Map2;

import android.view.View;

public final class StripClickListener implements View.OnClickListener {
    public final DorlaTecViewModel.MapLoader owner;
    public final Map2 strip;

    public StripClickListener(DorlaTecViewModel.MapLoader viewModel, Map2 m) {
        strip = m;
        this.owner = viewModel;
    }

    @Override
    public void onClick(View v) {
        owner.stripLiveData.postValue(strip);
    }
}
