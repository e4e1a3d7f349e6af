package com.nortedor.mpost.ui2.recyclerview;

/**
 * Marker interface to handle including any object into an Adapter for a corresponding ViewHolder.
 */
public interface ListItem {
}
