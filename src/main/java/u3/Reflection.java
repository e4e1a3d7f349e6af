/*
 * Creates one shared reflection factory when the class loads: an instance of
 * kotlin.reflect.jvm.internal.ReflectionFactoryImpl if that class can be loaded and instantiated,
 * otherwise a plain ReflectionFactory. Also holds a shared empty KClass array.
 */
package u3;

import kotlin.reflect.KClass;

public final class Reflection {
    public static final ReflectionFactory reflectionFactory;
    public static final KClass[] emptyKClassArray;

    static {
        ReflectionFactory tryCreate;
        try {
            tryCreate = (ReflectionFactory) Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl").newInstance();
        } catch (ClassCastException | ClassNotFoundException | InstantiationException | IllegalAccessException unused) {
            tryCreate = null;
        }
        if (tryCreate == null) {
            tryCreate = new ReflectionFactory();
        }
        reflectionFactory = tryCreate;
        emptyKClassArray = new KClass[0];
    }
}
