package app.codec;

import java.util.Date;

/**
 * Mutable holder pairing a label with a date. Both fields start null.
 */
public final class DatedLabel {
    public String label;
    public Date updatedAt;

    public DatedLabel() {
    }
}
