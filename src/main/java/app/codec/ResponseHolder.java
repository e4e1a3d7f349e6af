/*
 * Mutable pair of an int status and a DataStore.Range payload.
 */
package app.codec;

import app.util.DataStore;

public final class ResponseHolder {
    public int status;
    public DataStore.Range payload;
}
