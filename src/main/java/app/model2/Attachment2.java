/*
 * Mutable holder for an attachment's kind, sync state, name, size, MIME type and added date.
 */
package app.model2;

import java.util.Date;

public final class Attachment2 {

    public int kind;

    public boolean synced;

    public String name;

    public int size;

    public String mimeType;

    public Date addedDate;

    public Attachment2() {
    }

    public Attachment2(int i) {
    }
}
