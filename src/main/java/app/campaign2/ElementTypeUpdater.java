/*
 * When run, posts a screen-type tag and an integer to the edit callable's live data. Kind 0 posts
 * type_photo, kind 1 posts type_barcode and any other kind posts category, each followed by the
 * same value in sizeLive. Both updates use postValue, so run() may be called from any thread.
 */
package app.campaign2;

public final class ElementTypeUpdater implements Runnable {
    public final int kind;
    public final ElementEditViewModel.ElementEditItemsCallable viewModel;
    /**
     * Posted to sizeLive unchanged, whatever the kind.
     */
    public final int value;

    public ElementTypeUpdater(ElementEditViewModel.ElementEditItemsCallable viewModel, int value, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                ElementEditViewModel.ElementEditItemsCallable callable = viewModel;
                callable.commentLive.postValue("type_photo");
                callable.sizeLive.postValue(value);
                return;
            }
            case 1: {
                ElementEditViewModel.ElementEditItemsCallable callable = viewModel;
                callable.commentLive.postValue("type_barcode");
                callable.sizeLive.postValue(value);
                return;
            }
            default: {
                ElementEditViewModel.ElementEditItemsCallable callable = viewModel;
                callable.commentLive.postValue("category");
                callable.sizeLive.postValue(value);
            }
        }
    }
}
