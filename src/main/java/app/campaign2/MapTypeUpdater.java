package app.campaign2;

import androidx.lifecycle.q_2;

/**
 * Switches the edit screen to the map step by publishing the tag "type_map", the selected id and
 * the scale as a two-entry array.
 */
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
        q_2<String> comment = callable.commentLive;
        comment.k("type_map");
        q_2<Integer> size = callable.sizeLive;
        Integer sizeValue = selectedId;
        size.k(sizeValue);
        q_2<Float[]> scale = callable.scaleLive;
        // Index 0 is scaleX and index 1 is scaleY.
        Float[] scaleArray = new Float[]{scaleX, scaleY};
        scale.k(scaleArray);
    }
}
