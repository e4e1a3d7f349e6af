/*
 * One ItemList entry: owner, position, optional code and label.
 */
package app.model2;

import app.util.StringUtils;

public final class ListItem {

    public final ItemList owner;
    public int index;
    public Long code;
    public String label;

    public ListItem(ItemList owner) {
        this.owner = owner;
    }

    public final boolean isUnset() {
        // ItemList.isComplete applies this test to item 0.
        return code == null && StringUtils.isBlank(label);
    }

}
