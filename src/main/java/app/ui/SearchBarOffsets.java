/*
 * Sets a SearchBar's left and right handwriting bounds offsets, with the top and bottom offsets
 * fixed at zero.
 */
package app.ui;

import com.google.android.material.search.SearchBar;

public final class SearchBarOffsets {
    public static void setHandwritingOffsets(SearchBar searchBar, float left, float right) {
        searchBar.setHandwritingBoundsOffsets(left, 0f, right, 0f);
    }
}
