/*
 * Pairs a fixed Lock host with a mutable title and an item list that starts empty.
 */
package app.model2;

import app.model4.Lock;

public final class ContainerState {
    public final Lock host;
    public String title;
    public ItemList items;

    public ContainerState(Lock host) {
        this.host = host;
        this.items = new ItemList();
    }
}
