/*
 * Generic callback that is handed the new value, of type T, when something changes.
 */
package com.nortedor.mpost.ui2.campaign.tools;

public interface OnChangedListener<T> {
    void                onChanged(T var);
}
