/*
 * When run, posts map-mode state to the edit callable: the type_map tag, the selected id in
 * sizeLive, and the two scale factors as a Float array in scaleLive. All three use postValue, so
 * run() may be called off the main thread, and observers may receive the three updates at
 * different moments.
 */
package app.campaign2;

import androidx.lifecycle.MutableLiveData;

public final class MapTypeUpdater implements Runnable {
    public final float scaleX;
    public final float scaleY;
    public final int selectedId;
    public final ElementEditViewModel.ElementEditItemsCallable viewModel;

    public MapTypeUpdater(ElementEditViewModel.ElementEditItemsCallable viewModel, int selectedId, float scaleX, float scaleY) {
        this.viewModel = viewModel;
        this.selectedId = selectedId;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    @Override
    public final void run() {
        ElementEditViewModel.ElementEditItemsCallable callable = viewModel;
        MutableLiveData<String> comment = callable.commentLive;
        comment.postValue("type_map");
        MutableLiveData<Integer> size = callable.sizeLive;
        size.postValue(selectedId);
        MutableLiveData<Float[]> scale = callable.scaleLive;
        // Index 0 holds scaleX and index 1 holds scaleY.
        Float[] scaleArray = new Float[]{scaleX, scaleY};
        scale.postValue(scaleArray);
    }
}
