package app.model3;

/**
 * The state of one material item as reported on a mission (read by FormSyncHelper).
 */
public final class MaterialItem {
    public String name;
    public String reference;
    public String state;
    public String comment;
}
