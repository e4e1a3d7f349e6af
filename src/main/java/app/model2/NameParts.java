/*
 * Mutable holder for the first, middle and last parts of a name.
 */
package app.model2;

public final class NameParts {
    public String first;
    public String middle;
    public String last;
}
