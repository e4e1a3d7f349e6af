package app.campaign.ui;

/**
 * One chosen entry of a selection panel: the record id as key and the label shown as value.
 */
public final class ChoiceItem {
    public final String key;
    public final String value;

    public ChoiceItem(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
