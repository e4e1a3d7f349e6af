package app.styles.core;

/**
 * Theme attribute IDs
 */
public final class ThemeAttrIds {
    /** cardIds */
    public static final int[] cardIds = {16844082, 16844083, 16844095, 16844143, 16844144, 2130903557, 2130903566,
            2130903567, 2130903568, 2130904277};

    /** chipIds */
    public static final int[] chipIds = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265,
            16843275, 16844048, 16844049, 16844050, 16844051};

    /** dialogIds */
    public static final int[] dialogIds = {16843173, 16844052};

    /** appBarIds */
    public static final int[] appBarIds = {16843173, 16843551, 16844359, 2130903087, 2130903674};

    /** badgeIds */
    public static final int[] badgeIds = {2130903559, 2130903560, 2130903561, 2130903562, 2130903563, 2130903564,
            2130903565};
}
