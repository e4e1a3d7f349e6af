package app.codec;

import app.util.DataStore;

import java.util.Date;
import java.util.List;

/**
 * Request body for ItemListCodec9, sent in this order: name, time, items, description, the
 * optional position and location.
 */
public final class RecordItem {
    public String name;
    public Date timestamp;
    public List<DataStore.Transfer> items;
    public String description;
    public DataStore.Location2 owner;
    public String location;
}
