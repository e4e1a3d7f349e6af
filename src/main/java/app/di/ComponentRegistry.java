/*
 * Builds the components named in a metadata bundle and caches one result per class.
 * discoverComponents keeps each key whose value equals a marker string and whose class is an
 * AppState, then resolves each one. resolve builds a class's listed dependencies first,
 * depth-first, and finds cycles through a set of classes still being built. The registry is a
 * process-wide singleton that holds the application context.
 */
package app.di;

import android.content.Context;
import android.os.Bundle;
import android.os.Trace;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class ComponentRegistry {
    // Section: static - Static configuration and singleton lifecycle
    public static final Object lock = new Object();
    /**
     * volatile so the double-checked lock in getInstance publishes a fully built registry to other
     * threads.
     */
    public static volatile ComponentRegistry instance;

    public final Context appContext;
    /**
     * Classes found by discovery; it is only added to, so a later discovery also resolves earlier
     * classes again and gets their cached results.
     */
    public final HashSet componentClasses;
    /**
     * Maps a component class to the object its create returned, not to the AppState itself.
     */
    public final HashMap instances;

    // Section: constructor - Constructor and singleton accessor
    public ComponentRegistry(Context appContext) {
        // Keeps the application context, so an activity passed in is not retained.
        this.appContext = appContext.getApplicationContext();
        this.componentClasses = new HashSet();
        this.instances = new HashMap();
    }

    /**
     * Only the context from the first call is used; once the instance exists, later contexts are
     * ignored.
     */
    public static ComponentRegistry getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ComponentRegistry(context);
                }
            }
        }

        return instance;
    }

    // Section: metadata - Component metadata discovery
    public final void discoverComponents(Bundle metadata) {
        Context appContext = this.appContext;
        // String resource whose value marks component entries in the metadata
        String markerValue = appContext.getString(2131755036);
        // A null bundle returns after the marker lookup without discovering anything.
        if (metadata == null) return;

        try {
            HashSet componentClasses = this.componentClasses;
            // One in-progress set shared by all the top-level resolves of this discovery.
            HashSet discoveredClasses = new HashSet();
            Set<String> metadataKeys = metadata.keySet();

            for (String key : metadataKeys) {
                String value = metadata.getString(key, null);

                if (markerValue.equals(value)) {
                    // The key is treated as a class name; an unknown name ends discovery with
                    // InitializationException.
                    Class scannedClass = Class.forName(key);

                    if (AppState.class.isAssignableFrom(scannedClass)) {
                        componentClasses.add(scannedClass);
                    }
                }
            }

            Iterator iterator = componentClasses.iterator();

            while (iterator.hasNext()) {
                Class componentClass = (Class) iterator.next();
                resolve(componentClass, discoveredClasses);
            }
        } catch (ClassNotFoundException e) {
            throw new InitializationException(e);
        }
    }

    // Section: resolution - Component resolution and dependency graph walk
    public final Object resolve(Class componentClass, HashSet resolvingClasses) {
        Object componentInstance;

        boolean traceActive = app.layout.compat.AppState.isTracingEnabled();

        try {
            if (traceActive) {
                Trace.beginSection(componentClass.getSimpleName());
            }
            // A class still being resolved means the dependencies form a cycle
            if (resolvingClasses.contains(componentClass)) {
                // Example: A lists B and B lists A. Resolving A marks A, builds it and resolves B,
                // which finds A still marked and throws here.
                throw new IllegalStateException("Cannot initialize " + componentClass.getName() + ". Cycle detected.");
            }
        } catch (Throwable th) {
            Trace.endSection();
            throw th;
        }

        HashMap instances = this.instances;

        try {
            // A cached class returns its stored result without constructing anything again.
            if (!instances.containsKey(componentClass)) {
                resolvingClasses.add(componentClass);

                try {
                    // Needs a no-argument constructor. Its absence, or any other failure including
                    // a cycle found deeper, is rethrown as InitializationException.
                    Constructor ctor = componentClass.getDeclaredConstructor((Class[]) null);
                    AppState createdInstance = (AppState) ctor.newInstance((Object[]) null);

                    List dependencies = createdInstance.dependencies();
                    if (!dependencies.isEmpty()) {
                        for (Class dependencyClass : (List<Class>) dependencies) {
                            if (!instances.containsKey(dependencyClass)) {
                                resolve(dependencyClass, resolvingClasses);
                            }
                        }
                    }

                    // create runs only after every dependency has an entry in instances.
                    componentInstance = createdInstance.create(appContext);
                    // The class leaves the in-progress set only on success.
                    resolvingClasses.remove(componentClass);
                    instances.put(componentClass, componentInstance);
                } catch (Throwable th) {
                    throw new InitializationException(th);
                }
            } else {
                componentInstance = instances.get(componentClass);
            }
        } catch (Throwable th) {
            Trace.endSection();
            throw th;
        }

        Trace.endSection();
        return componentInstance;
    }
}
