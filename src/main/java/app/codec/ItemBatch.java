/*
 * Carries a title and DataStore.Plan items that ItemBatchCodec writes into its request.
 */
package app.codec;

import app.util.DataStore;
import java.util.List;

public final class ItemBatch {
    public String title;
    public List<DataStore.Plan> items;

    public ItemBatch() {
        throw null;
    }

    public ItemBatch(int unused) {}
}
