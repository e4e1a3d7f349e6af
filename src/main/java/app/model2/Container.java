/*
 * Holds one untyped list of items that starts empty and is never replaced.
 */
package app.model2;

import java.util.ArrayList;

public final class Container {

    public final ArrayList items = new ArrayList();
}
