/*
 * Holds three static arrays of attribute resource ids, each listing the ids of one attribute set.
 */
package app.ids;

public final class AttrIds {
    public static final int[] GROUP_ATTRS = {
            2130903078,
            2130903628,
            2130903675,
            2130904282
    };
    public static final int[] LIST_ATTRS = {
            16842927,
            2130903515,
            2130903516,
            2130903517,
            2130903518,
            2130903519,
            2130903520,
            2130903521,
            2130903522,
            2130903662,
            2130903760
    };
    public static final int[] CHECK_ATTRS = {
            2130903430
    };
}
