/*
 * Result callback for MapElementViewModel loads: index picks the error handler that runs, with 0
 * going to load, 1 to save and any other value to delete. Every success puts the returned
 * ImagePreview into bitmapData.
 */
package app.campaign2;

import app.items.ImagePreview;

public final class MapDetailsCallback extends app.db.CursorAccessors {

    public final MapElementViewModel owner;

    public final int index;

    public MapDetailsCallback(MapElementViewModel owner, int index) {
        this.index = index;
        this.owner = owner;

    }

    @Override
    public final void onException(Exception e) {
        switch (index) {
            case 0:
                onLoadError(e);
                return;
            case 1:
                onSaveError(e);
                return;
            default:
                onDeleteError(e);
                return;
        }
    }

    @Override
    public final void bindItem(Object result) {
        ImagePreview preview = (ImagePreview) result;
        switch (index) {
            case 0:
                // setValue, unlike postValue, must run on the main thread, so bindItem depends on
                // being called there; a result that is not an ImagePreview throws at the cast.
                owner.bitmapData.setValue(preview);
                return;
            case 1:
                owner.bitmapData.setValue(preview);
                return;
            default:
                owner.bitmapData.setValue(preview);
                return;
        }
    }

    private final void onDeleteError(Exception e) {
    }

    private final void onLoadError(Exception e) {
    }

    private final void onSaveError(Exception e) {
    }
}
