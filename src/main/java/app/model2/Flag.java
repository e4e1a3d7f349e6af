/*
 * Plain holder of an enabled switch and its text.
 */
package app.model2;

public final class Flag {

    public boolean enabled;

    public String text;
}
