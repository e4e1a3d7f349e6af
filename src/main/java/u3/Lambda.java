/*
 * Gives lambda objects a toString that prints the first generic interface their class declares,
 * with the kotlin.jvm.functions. prefix removed.
 */
package u3;

import java.io.Serializable;

public abstract class Lambda<R> implements Serializable {
    public final String toString() {
        // Touching reflectionFactory makes sure Reflection has been initialized.
        Reflection.reflectionFactory.getClass();
        String asString = getClass().getGenericInterfaces()[0].toString();

        String prefixString = "kotlin.jvm.functions.";
        if (asString.startsWith(prefixString)) {
            asString = asString.substring(prefixString.length());
        }

        NullChecks.checkNotNullWithText(asString, "renderLambdaToString(...)");

        return asString;
    }
}
