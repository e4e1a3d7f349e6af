/*
 * Mutable holder for stored data bytes with id, hash, creation date, flag and revision.
 */
package app.model2;

import java.util.Date;

public final class Snapshot {

    public int id;
    public byte[] hash;
    public byte[] data;
    public Date createdDate;
    public boolean flagged;
    public int revision;
}
