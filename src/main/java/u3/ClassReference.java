/*
 * Wraps a Java Class as a Kotlin declaration container; equality and hash code come from the
 * wrapped class, so two references to one class are equal.
 */
package u3;

public final class ClassReference implements kotlin.jvm.internal.ClassBasedDeclarationContainer {
    public final Class<?> jClass;

    public ClassReference(Class jClass) {
        // A null class throws NullPointerException naming this constructor and jClass.
        NullChecks.checkParameterNotNull(jClass, "jClass");
        this.jClass = jClass;
    }

    public final Class<?> a() {
        return this.jClass;
    }

    public final boolean equals(Object obj) {
        if (obj instanceof ClassReference) {
            return NullChecks.areEqual(this.jClass, ((ClassReference)obj).jClass);
        }
        return false;
    }

    public final int hashCode() {
        return this.jClass.hashCode();
    }

    public final String toString() {
        return this.jClass.toString() + " (Kotlin reflection is not available)";
    }
}
