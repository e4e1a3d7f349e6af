package app.model3;

/**
 * One field of a logbook sub-form as FormSyncHelper reads it from the cached JSON: its type, its
 * name and the answer the server reported for it.
 */
public final class FieldRecord {
    public String type;
    public String name;
    public FieldValue value;
}
