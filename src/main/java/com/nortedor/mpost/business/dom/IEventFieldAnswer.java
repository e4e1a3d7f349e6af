package com.nortedor.mpost.business.dom;

/**
 * interface for all items available for choice in EventField selection
 */
public interface IEventFieldAnswer {
    /**
     * Every selectable answer must supply rank, id, value and linked item id.
     */
    int getRank();
    String getStringID();
    String getValue();
    String getLinkedItemID();
}
