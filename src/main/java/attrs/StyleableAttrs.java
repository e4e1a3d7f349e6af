/*
 * Holds two constant int arrays named as attribute ID lists, one of seven entries and one of two.
 */
package attrs;

public final class StyleableAttrs {
    public static final int[] attrIdsLarge = {
            16842931, 2130903686,
            2130903687, 2130903688,
            2130903737, 2130903747,
            2130903748
    };
    public static final int[] attrIdsSmall = {
            2130903673, 2130904075
    };
}
