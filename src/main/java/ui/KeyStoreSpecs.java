package ui;

import android.bluetooth.le.ScanSettings;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

/**
 * API 23 builders kept apart from their callers, which reach them only on Android 6 and later:
 * the key pair spec of SecurePrefs' keystore key and the match settings of the BLE scan.
 */
public final class KeyStoreSpecs {

    private KeyStoreSpecs() {
    }

    /**
     * Called before builderFor; the platform keystore needs nothing set up first.
     */
    public static void prepare() {
    }

    /**
     * A key pair spec for the alias, usable to encrypt and decrypt.
     */
    public static KeyGenParameterSpec.Builder builderFor(String alias) {
        return new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT);
    }

    /**
     * Reports a beacon as soon as one advertisement is heard.
     */
    public static void configureMatchMode(ScanSettings.Builder builder) {
        builder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE);
    }

    /**
     * Matches as many advertisements as the hardware can track.
     */
    public static void configureMatchCount(ScanSettings.Builder builder) {
        builder.setNumOfMatches(ScanSettings.MATCH_NUM_MAX_ADVERTISEMENT);
    }
}
