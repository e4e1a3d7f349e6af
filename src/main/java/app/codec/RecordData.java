/*
 * Fields that RecordCodec5 sends, in the order name, label, enabled, createdAt.
 */
package app.codec;

import java.util.Date;

public final class RecordData {
    public Date createdAt;
    public boolean enabled;
    public String label;
    public String name;
}
