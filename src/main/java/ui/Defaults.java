/*
 * Holds a zero constant passed as a default style attribute argument.
 */
package ui;

public final class Defaults {

    //------------------------------------------------------------------------------------------------------------------------

    public static final int DEFAULT = 0x0;

}
