/*
 * Plain holder pairing an item's id with its display name, both public and mutable.
 */
package com.nortedor.mpost.ui2.campaign.tools;

public class SelectorResult {
    public String    id;
    public String   name;

    public SelectorResult(String id, String name) {
        this.id     = id;
        this.name   = name;
    }
}
