package app.model3;

/**
 * A person named in a server record: visitor, host or key holder (read by FormSyncHelper.parseContact).
 */
public final class PersonInfo {
    public String name;
    public String company;
    public String pictureUrl;
}
