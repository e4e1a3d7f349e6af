package app.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The value types a JSON body takes as they are; JsonHttpClient turns any other value into text.
 */
public final class TypeRegistry {
    public static final Set<Class> types = new HashSet<Class>(Arrays.asList(
            String.class, Boolean.class, Integer.class, Long.class, Double.class, Float.class,
            Short.class, Byte.class));
}
