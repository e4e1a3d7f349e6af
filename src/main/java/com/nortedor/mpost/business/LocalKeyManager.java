/*
 * Keeps a locally generated AES key in preferences under INSTANCE_KEY and stores copies of it,
 * wrapped by syncInfo.encryptPayload, under other preference names. areBadgeKeysReady is the entry
 * point: it ensures the instance key exists, then stores wrapped copies for SADLID_BIGKEY and
 * SADLID_SMALLKEY and, when the matching persistentConfig flags exist, for the Natixis and Louvre
 * badge keys, stopping at the first failure. getKeyMaterial reads any of these preferences back as
 * bytes through the application context.
 */
package com.nortedor.mpost.business;

import app.sync.AppBootstrap;

import app.util.PrefStore;
import app.util.ServiceLocator;
import app.util.StringUtils;

import android.content.Context;

import java.security.NoSuchAlgorithmException;

import javax.crypto.KeyGenerator;

public class LocalKeyManager {
    /**
     * Generates a 128-bit AES key only when INSTANCE_KEY is empty and stores it as an encoded
     * string, so an existing key is never replaced. Returns whether a non-empty key is stored
     * afterwards.
     */
    public static boolean ensureInstanceKey(Context context) {
        byte[] aesKeyMaterial = null;
        String existingKey = ServiceLocator.preferences.readString(context, "INSTANCE_KEY");
        if (StringUtils.isEmpty(existingKey)) {
            try {
                KeyGenerator generator = KeyGenerator.getInstance("AES");
                generator.init(128);
                aesKeyMaterial = generator.generateKey().getEncoded();
            } catch (NoSuchAlgorithmException ignored) {
            }
            existingKey = StringUtils.encodeToString(aesKeyMaterial);
            ServiceLocator.preferences.putStringValue(context, "INSTANCE_KEY", existingKey);
        }
        return !StringUtils.isEmpty(existingKey);
    }

    /**
     * The stored instance key (base 64), generated first when none is stored.
     */
    public static String getInstanceKey(Context context) {
        ensureInstanceKey(context);
        return ServiceLocator.preferences.readString(context, "INSTANCE_KEY");
    }

    /**
     * Wraps the instance key under targetPreferenceName only when a GUARDROOM_ID is stored and the
     * target is still empty. The cases are: with no guardroom id, the target is cleared and the
     * method returns true; with a guardroom id and a target already set, nothing changes and it
     * returns true; otherwise it returns whether the wrapped value encoded to a non-empty string.
     */
    public static boolean storeWrappedKey(Context context, String targetPreferenceName) {
        boolean hasGuardroomId = !StringUtils.isEmpty(ServiceLocator.preferences.readString(context, "GUARDROOM_ID"));
        boolean keyExists = !StringUtils.isEmpty(ServiceLocator.preferences.readString(context, targetPreferenceName));

        if (!keyExists && hasGuardroomId) {
            byte[] wrappedKeyBytes = ServiceLocator.syncInfo.encryptPayload(targetPreferenceName,
                    StringUtils.decodeToBytes(ServiceLocator.preferences.readString(context, "INSTANCE_KEY")));
            String wrappedKeyEncoded = StringUtils.encodeToString(wrappedKeyBytes);
            ServiceLocator.preferences.putStringValue(context, targetPreferenceName, wrappedKeyEncoded);
            return !StringUtils.isEmpty(wrappedKeyEncoded);
        }

        if (!hasGuardroomId) {
            ServiceLocator.preferences.putStringValue(context, targetPreferenceName, null);
        }

        return true;
    }

    public static boolean areBadgeKeysReady(Context context) {
        boolean instanceKeyReady = ensureInstanceKey(context);
        if (!instanceKeyReady) {
            return false;
        }

        // Each later key is attempted only while allReady is still true, so one failure skips
        // every key after it.
        boolean allReady = storeWrappedKey(context, "SADLID_BIGKEY");
        if (allReady) {
            allReady = storeWrappedKey(context, "SADLID_SMALLKEY");
        }

        PrefStore preferences = ServiceLocator.persistentConfig;
        if (allReady && preferences.hasKey(context, "SCAN_NATIXIS_BADGES")) {
            allReady = storeWrappedKey(context, "NATIXIS_BADGE_KEY_5");
        }
        if (allReady && preferences.hasKey(context, "SCAN_LOUVRE_BADGES")) {
            allReady = storeWrappedKey(context, "LOUVRE_BADGE_KEY_A");
        }
        return allReady;
    }

    public static byte[] getKeyMaterial(String preferenceName) {
        return StringUtils.decodeToBytes(ServiceLocator.preferences.readString(AppBootstrap.appContext, preferenceName));
    }
}
