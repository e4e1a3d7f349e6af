/*
 * Holds the process-wide providers in static fields, each behind a getter and a setter, and the
 * private constructor prevents instances. The fields are volatile, so a provider set on one thread
 * is seen by later reads on other threads without locking. The cipher map is a plain HashMap, so
 * it is guarded instead by synchronizing on the map itself. Providers with no initializer read as
 * null until set, and the GPS manager is final and has no setter.
 */
package com.nortedor.shared;

import com.nortedor.shared.empty.EmptyApplicationManager;
import com.nortedor.shared.empty.EmptyFeatureUseManager;
import com.nortedor.shared.empty.EmptyPatrolManager;
import com.nortedor.shared.empty.EmptyTraceHandler;
import com.nortedor.shared.empty.EmptyValviRoManager;
import com.nortedor.shared.gps.GPSManager;
import com.nortedor.shared.security.IStreamCipher;

import java.util.HashMap;
import java.util.Map;

/**
 * The providers the shared code works through, set by the application at start
 * (ApplicationServer.initApplicationContext). Until then the optional ones are the Empty*
 * placeholders; the GPS manager is the one shared implementation and is not replaced.
 */
public final class Repository {
    /**
     * No default: this and the next four providers return null from their getters until their
     * setters are called.
     */
    private static volatile IPersistentStorage m_persistentManager;
    private static volatile ConfigurationManager m_configurationManager;
    private static volatile IMobileGuardManager m_mobileGuardManager;
    private static volatile ITranslationManager m_translationManager;
    private static volatile IRestManager m_restManager;
    /**
     * Starts as a placeholder so callers get a non-null manager before the application installs
     * its own. The next four fields work the same way.
     */
    private static volatile IApplicationManager m_applicationManager = new EmptyApplicationManager();
    private static volatile IPatrolManager m_patrolManager = new EmptyPatrolManager();
    private static volatile IValviRoManager m_valviRoManager = new EmptyValviRoManager();
    private static volatile IFeatureUseManager m_featureUseManager = new EmptyFeatureUseManager();
    private static volatile ITraceHandler m_traceHandler = new EmptyTraceHandler();
    /**
     * Defaults to DefaultDeviceIDProvider until setDeviceIDProvider replaces it.
     */
    private static volatile IDeviceIDProvider m_deviceIDProvider = new DefaultDeviceIDProvider();
    /**
     * Final and created with the class, so getGPSManager always returns this same object.
     */
    private static final IGPSManager m_gpsManager = new GPSManager();
    /**
     * Null until setBLEManager is called.
     */
    private static volatile IBLEManager m_bleManager;
    /**
     * Maps a name to a cipher. Both accessors lock on the map, because HashMap is not safe for
     * concurrent use.
     */
    private static final Map<String, IStreamCipher> m_ciphers = new HashMap<>();

    /**
     * Private so that the class is used only through its static members.
     */
    private Repository() {
    }

    public static IPersistentStorage getPersistentManager() {
        return m_persistentManager;
    }

    public static void setPersistentManager(IPersistentStorage persistentManager) {
        m_persistentManager = persistentManager;
    }

    public static ConfigurationManager getConfigurationManager() {
        return m_configurationManager;
    }

    public static void setConfigurationManager(ConfigurationManager configurationManager) {
        m_configurationManager = configurationManager;
    }

    public static IMobileGuardManager getMobileGuardManager() {
        return m_mobileGuardManager;
    }

    public static void setMobileGuardManager(IMobileGuardManager mobileGuardManager) {
        m_mobileGuardManager = mobileGuardManager;
    }

    public static ITranslationManager getTranslationManager() {
        return m_translationManager;
    }

    public static void setTranslationManager(ITranslationManager translationManager) {
        m_translationManager = translationManager;
    }

    public static IRestManager getRestManager() {
        return m_restManager;
    }

    public static void setRestManager(IRestManager restManager) {
        m_restManager = restManager;
    }

    public static IApplicationManager getApplicationManager() {
        return m_applicationManager;
    }

    public static void setApplicationManager(IApplicationManager applicationManager) {
        // Stores the value as given; the volatile write makes it visible to later
        // getApplicationManager calls on any thread.
        m_applicationManager = applicationManager;
    }

    public static IPatrolManager getPatrolManager() {
        return m_patrolManager;
    }

    public static void setPatrolManager(IPatrolManager patrolManager) {
        m_patrolManager = patrolManager;
    }

    public static IValviRoManager getValviRoManager() {
        return m_valviRoManager;
    }

    public static void setValviRoManager(IValviRoManager valviRoManager) {
        m_valviRoManager = valviRoManager;
    }

    public static IFeatureUseManager getFeatureUseManager() {
        return m_featureUseManager;
    }

    public static void setFeatureUseManager(IFeatureUseManager featureUseManager) {
        m_featureUseManager = featureUseManager;
    }

    public static ITraceHandler getTraceHandler() {
        return m_traceHandler;
    }

    public static void setTraceHandler(ITraceHandler traceHandler) {
        m_traceHandler = traceHandler;
    }

    public static IDeviceIDProvider getDeviceIDProvider() {
        return m_deviceIDProvider;
    }

    public static void setDeviceIDProvider(IDeviceIDProvider deviceIDProvider) {
        m_deviceIDProvider = deviceIDProvider;
    }

    public static IGPSManager getGPSManager() {
        return m_gpsManager;
    }

    public static IBLEManager getBLEManager() {
        return m_bleManager;
    }

    public static void setBLEManager(IBLEManager bleManager) {
        m_bleManager = bleManager;
    }

    /**
     * Null for a name that no cipher was set under.
     */
    public static IStreamCipher getCipher(String name) {
        // Locks on the same map as setCipher, so a read never overlaps a put.
        synchronized (m_ciphers) {
            return m_ciphers.get(name);
        }
    }

    public static void setCipher(String name, IStreamCipher cipher) {
        synchronized (m_ciphers) {
            // Replaces any cipher already stored under the name. A null cipher is stored as such,
            // and getCipher then returns null for it just as for an unknown name.
            m_ciphers.put(name, cipher);
        }
    }
}
