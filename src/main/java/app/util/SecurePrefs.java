/*
 * Stores typed preferences (boolean, float, int, long, string) in in-memory maps and keeps them in
 * an encrypted file in the app's files directory. Each save writes all five maps as
 * length-prefixed sections and creates a new AesEcbKeystreamCipher. That cipher's key is wrapped
 * with an RSA key kept in the Android KeyStore under "HeaderKey-" plus the file name. The result
 * is written as a header (wrapped key, counter, SHA-1 of the plaintext) followed by the
 * ciphertext. Loading is lazy: the first read or write calls ensureLoaded, which unwraps the key,
 * decrypts, checks the digest and fills the maps. KeyStoreHelper caches RSA entries per alias and
 * holds static state that every instance shares.
 */
package app.util;

import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyInfo;
import android.security.keystore.KeyProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;

import app.bus.AesEcbKeystreamCipher;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.view.ViewInflater;
import app.view.ViewInflater;
import ui.KeyStoreSpecs;

public final class SecurePrefs implements PreferenceStore {
    /**
     * Static helpers that find, create and cache the RSA key entries used to wrap each file's
     * symmetric key, plus static fields that every SecurePrefs instance writes.
     */
    public static final class KeyStoreHelper {
        private static final String HEADER_KEY_PREFIX = "HeaderKey-";
        private static final String ANDROID_KEYSTORE = "AndroidKeyStore";
        private static final String RSA_ALGORITHM = "RSA";

        /**
         * Maps each alias (the preferences file name) to its KeyCacheEntry; the map itself is the
         * lock while an entry is looked up or added.
         */
        public static final HashMap keyLocks = new HashMap();
        /**
         * Value of minutesOf(now) / 15 at the last logged failure; it stays null until the first
         * failure.
         */
        public static Integer lastLogBucket = null;

        /**
         * Shared by every SecurePrefs instance; set by each serialize and by each deserialize.
         */
        public static AesEcbKeystreamCipher keyMaterial = null;
        /**
         * Holds the digest read from a header until deserialize clears it.
         */
        public static byte[] sealedHash = null;

        /**
         * Per-alias holder whose monitor serializes key loading for that alias; the soft reference
         * lets the collector drop the entry under memory pressure, after which it is loaded again.
         */
        public static final class KeyCacheEntry {
            public SoftReference<KeyStore.PrivateKeyEntry> cachedKey;
        }

        /**
         * Returns the RSA entry under the prefixed alias. With create false it only reads,
         * returning null when the entry is missing or unusable. With create true it also replaces
         * near-expiry keys and generates a pair when none is usable. Any exception is caught and
         * logged, and the entry found so far (possibly null) is returned.
         */
        public static KeyStore.PrivateKeyEntry loadOrCreateKey(Context context, String keyAlias, boolean create) {
            Throwable th;
            String prefixedAlias = ViewInflater.concat(HEADER_KEY_PREFIX, keyAlias);
            KeyStore.PrivateKeyEntry privateKeyEntry = null;
            try {
                KeyStore keyStore = KeyStore.getInstance(ANDROID_KEYSTORE);
                // An AndroidKeyStore instance must be loaded, here with a null parameter, before
                // aliases or entries can be queried.
                keyStore.load(null);
                if (keyStore.containsAlias(prefixedAlias)) {
                    KeyStore.Entry entry = null;
                    try {
                        entry = getKeyEntry(keyStore, prefixedAlias);
                    } catch (NullPointerException npe) {
                        // When only reading, the exception goes to the outer catch, which logs it
                        // and returns null; when creating, it is treated like a missing entry, so
                        // the alias is deleted and a new pair is generated.
                        if (!create) {
                            throw npe;
                        }
                    }
                    // A null or non-private-key entry is removed so the alias is free; with create
                    // false the method then returns null.
                    if (entry == null || !(entry instanceof KeyStore.PrivateKeyEntry)) {
                        keyStore.deleteEntry(prefixedAlias);
                    } else {
                        privateKeyEntry = (KeyStore.PrivateKeyEntry) entry;
                        if (create) {
                            // Drop keys whose validity ends within the next six months so a fresh one is generated
                            boolean nearExpiry = false;
                            // KeyInfo and its validity dates are read only on API 23 and later;
                            // older devices never count a key as near expiry.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                PrivateKey key = privateKeyEntry.getPrivateKey();
                                KeyFactory keyFactory = KeyFactory.getInstance(key.getAlgorithm(), ANDROID_KEYSTORE);
                                KeyInfo keyInfo = null;
                                try {
                                    keyInfo = keyFactory.getKeySpec(key, KeyInfo.class);
                                } catch (InvalidKeySpecException e) {
                                }
                                if (keyInfo != null) {
                                    Date endDate = keyInfo.getKeyValidityForOriginationEnd();
                                    if (endDate != null) {
                                        Calendar threshold = Calendar.getInstance();
                                        threshold.setTime(endDate);
                                        // Field 2 is Calendar.MONTH. For example, a validity end
                                        // of 1 December gives a threshold of 1 June, so any time
                                        // after 1 June marks the key as near expiry.
                                        threshold.add(2, -6);
                                        nearExpiry = Calendar.getInstance().after(threshold);
                                    }
                                }
                            }
                            if (nearExpiry) {
                                keyStore.deleteEntry(prefixedAlias);
                                privateKeyEntry = null;
                            }
                        }
                    }
                }
                // Reached when creating and no usable entry is left, either because none existed
                // or because it was just deleted.
                if (create && privateKeyEntry == null) {
                    KeyPairGenerator keyGen = KeyPairGenerator.getInstance(RSA_ALGORITHM, ANDROID_KEYSTORE);
                    AlgorithmParameterSpec algorithmParameterSpec = null;
                    Calendar startDate = Calendar.getInstance();
                    Calendar endDate = Calendar.getInstance();
                    // Field 1 is Calendar.YEAR, so the certificate runs from now until the same
                    // moment one year later.
                    endDate.add(1, 1);
                    // Below API 23 the generator takes a KeyPairGeneratorSpec. From API 23 it
                    // takes the KeyStoreSpecs builder with PKCS#1 encryption padding, which
                    // matches the RSA/ECB/PKCS1 transformation used in serialize and deserialize.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        algorithmParameterSpec = new KeyPairGeneratorSpec.Builder(context).setAlias(prefixedAlias).setSubject(new X500Principal("CN=" + prefixedAlias)).setSerialNumber(BigInteger.valueOf(1311768467463790320L)).setStartDate(startDate.getTime()).setEndDate(endDate.getTime()).build();
                    } else {
                        KeyStoreSpecs.prepare();
                        algorithmParameterSpec = KeyStoreSpecs.builderFor(prefixedAlias).setCertificateSubject(new X500Principal("CN=" + prefixedAlias)).setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1).setCertificateSerialNumber(BigInteger.valueOf(1311768467463790320L)).setCertificateNotBefore(startDate.getTime()).setCertificateNotAfter(endDate.getTime()).build();
                    }
                    keyGen.initialize(algorithmParameterSpec);
                    // The provider stores the new pair under the alias, so the entry is read back
                    // from the store rather than taken from the returned pair.
                    keyGen.generateKeyPair();
                    KeyStore.Entry entry = getKeyEntry(keyStore, prefixedAlias);
                    if (entry instanceof KeyStore.PrivateKeyEntry) {
                        privateKeyEntry = (KeyStore.PrivateKeyEntry) entry;
                    }
                }
            } catch (Exception e2) {
                // The report is built and sent only when the current bucket differs from the last
                // logged one, so repeated failures within one bucket are not reported.
                th = e2;
                // Log at most once per 15-second slot
                int bucket = StringUtils.minutesOf(new Date()) / 15;
                if (lastLogBucket == null || lastLogBucket.intValue() != bucket) {
                    lastLogBucket = Integer.valueOf(bucket);
                    StringBuilder sb = new StringBuilder(ViewInflater.buildMessage("EXCEPTION Unable to get Keystore.PrivateKeyEntry [", prefixedAlias, "] from AndroidKeyStore, exception: ").append(th.toString()).toString());
                    StackTraceElement[] elements = th.getStackTrace();
                    if (elements != null) {
                        for (StackTraceElement ste : elements) {
                            sb.append("\n");
                            sb.append("at " + ste.toString());
                        }
                    }
                    // Only the direct cause and its stack are appended; deeper causes are left
                    // out.
                    Throwable tr = th.getCause();
                    if (tr != null) {
                        sb.append("\n\n");
                        sb.append("Cause: " + tr.toString());
                        StackTraceElement[] elements2 = tr.getStackTrace();
                        if (elements2 != null) {
                            for (StackTraceElement ste2 : elements2) {
                                sb.append("\n");
                                sb.append("at " + ste2.toString());
                            }
                        }
                    }
                    ServiceLocator.callback.onResult(sb.toString());
                }
            }
            return privateKeyEntry;
        }

        /**
         * Two-level locking: the map lock is held only while the holder is found or created, and
         * the per-alias lock is held while loading. Different aliases can therefore load at the
         * same time, while callers for the same alias wait and then share the cached result. A
         * null alias returns null. A null result is not cached, so the next call tries again.
         */
        public static KeyStore.PrivateKeyEntry getCachedKey(Context context, String keyAlias, boolean create) {
            KeyStore.PrivateKeyEntry key = null;
            if (keyAlias != null) {
                KeyCacheEntry cacheEntry;
                synchronized (keyLocks) {
                    cacheEntry = (KeyCacheEntry) keyLocks.get(keyAlias);
                    if (cacheEntry == null) {
                        cacheEntry = new KeyCacheEntry();
                        keyLocks.put(keyAlias, cacheEntry);
                    }
                }
                synchronized (cacheEntry) {
                    if (cacheEntry.cachedKey != null) {
                        // get() returns null once the collector has cleared the reference, which
                        // falls through to a fresh load.
                        key = cacheEntry.cachedKey.get();
                    }
                    if (key == null) {
                        key = loadOrCreateKey(context, keyAlias, create);
                        if (key != null) {
                            cacheEntry.cachedKey = new SoftReference<>(key);
                        }
                    }
                }
            }
            return key;
        }

        /**
         * On API 28 and later it builds the entry from getKey and the alias's certificate, as a
         * one-element chain; if getKey returns null it falls back to getEntry. Earlier versions
         * always use getEntry.
         */
        public static KeyStore.Entry getKeyEntry(KeyStore keyStore, String alias) throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PrivateKey privateKey = (PrivateKey) keyStore.getKey(alias, null);
                if (privateKey != null) {
                    return new KeyStore.PrivateKeyEntry(privateKey, new Certificate[]{keyStore.getCertificate(alias)});
                }
            }
            return keyStore.getEntry(alias, null);
        }
    }

    /**
     * Used when the constructor receives an empty name; the name is also the alias suffix for the
     * RSA key.
     */
    private static final String PREFERENCES_FILE_NAME = "secure.tf";

    /**
     * Names both the file under the files directory and the KeyStoreHelper alias, so each file has
     * its own RSA key.
     */
    public final String fileName;

    /**
     * Set to true before the file is read, so a failed or skipped load is never retried for this
     * instance.
     */
    public boolean loaded;
    /**
     * Registered names for each type; registerConfig matches configuration names against them, and
     * listKeys reports them.
     */
    public final ArrayList boolKeys = new ArrayList();
    public final ArrayList floatKeys = new ArrayList();
    public final ArrayList intKeys = new ArrayList();
    public final ArrayList longKeys = new ArrayList();
    public final ArrayList stringKeys = new ArrayList();
    /**
     * Current values by name; the encoding allows null values for booleans, floats, ints and
     * longs.
     */
    public final HashMap boolValues = new HashMap();
    public final HashMap floatValues = new HashMap();
    public final HashMap intValues = new HashMap();
    public final HashMap longValues = new HashMap();
    public final HashMap stringValues = new HashMap();

    public SecurePrefs(String fileName) {
        this.fileName = !StringUtils.isEmpty(fileName) ? fileName : PREFERENCES_FILE_NAME;
    }

    /**
     * Double-checked load under this instance's lock. Without a context or files directory nothing
     * is read and the maps stay as they are. Any IOException, including a missing file or a failed
     * decryption, clears the maps and deletes the file.
     */
    public void ensureLoaded(Context context) {
        if (!this.loaded) {
            synchronized (this) {
                if (!this.loaded) {
                    this.loaded = true;
                    File file = null;
                    File filesDir = context != null ? context.getFilesDir() : null;
                    if (filesDir != null) {
                        file = new File(filesDir, this.fileName);
                    }
                    if (file != null) {
                        try {
                            // The length is truncated to int. The loop repeats because a single
                            // read may fill only part of the buffer.
                            int length = (int) file.length();
                            byte[] data = new byte[length];
                            try (FileInputStream in = new FileInputStream(file)) {
                                for (int read = 0; read < length; read += in.read(data, read, length - read)) {
                                }
                            }
                            deserialize(context, data);
                        } catch (IOException e) {
                            // Deleting the unreadable file means the next save writes a fresh one
                            // with a new key and header.
                            clearCache();
                            file.delete();
                        }
                    }
                }
            }
        }
    }

    /**
     * Output layout: varBytes(header) then varBytes(ciphertext). The header holds the wrapped-key
     * block, the counter and the SHA-1 of the plaintext. The plaintext holds five sections in the
     * order bool, float, int, long, string; each is a varint count followed by one varBytes block
     * per entry. deserialize reads these sections in the same order, so the two must change
     * together.
     */
    public byte[] serialize(Context context) throws IOException {
        ByteWriter writer = new ByteWriter();
        Set<Map.Entry> entrySet = this.boolValues.entrySet();
        ByteWriter mapWriter = new ByteWriter();
        mapWriter.writeUnsignedVarInt(entrySet.size());
        for (Map.Entry entry : entrySet) {
            ByteWriter entryWriter = new ByteWriter();
            entryWriter.writeVarString((String) entry.getKey());
            Object value = entry.getValue();
            // Booleans are stored as a nullable int: true becomes 1, false becomes 0, and null
            // stays null.
            entryWriter.writeNullableInt(value == null ? null : Integer.valueOf(((Boolean)value).booleanValue() ? 1 : 0));
            mapWriter.writeVarBytes(entryWriter.buffer.toByteArray());
        }
        writer.writeVarBytes(mapWriter.buffer.toByteArray());
        Set<Map.Entry> entrySet2 = this.floatValues.entrySet();
        ByteWriter mapWriter2 = new ByteWriter();
        mapWriter2.writeUnsignedVarInt(entrySet2.size());
        for (Map.Entry entry2 : entrySet2) {
            ByteWriter entryWriter2 = new ByteWriter();
            entryWriter2.writeVarString((String) entry2.getKey());
            Float value2 = (Float) entry2.getValue();
            // Floats are stored as their raw IEEE-754 bits; for example 1.0f becomes 0x3F800000,
            // and intBitsToFloat restores it on read.
            entryWriter2.writeNullableInt(value2 == null ? null : Integer.valueOf(Float.floatToIntBits(value2.floatValue())));
            mapWriter2.writeVarBytes(entryWriter2.buffer.toByteArray());
        }
        writer.writeVarBytes(mapWriter2.buffer.toByteArray());
        Set<Map.Entry> entrySet3 = this.intValues.entrySet();
        ByteWriter mapWriter3 = new ByteWriter();
        mapWriter3.writeUnsignedVarInt(entrySet3.size());
        for (Map.Entry entry3 : entrySet3) {
            ByteWriter entryWriter3 = new ByteWriter();
            entryWriter3.writeVarString((String) entry3.getKey());
            entryWriter3.writeNullableInt((Integer) entry3.getValue());
            mapWriter3.writeVarBytes(entryWriter3.buffer.toByteArray());
        }
        writer.writeVarBytes(mapWriter3.buffer.toByteArray());
        Set<Map.Entry> entrySet4 = this.longValues.entrySet();
        ByteWriter mapWriter4 = new ByteWriter();
        mapWriter4.writeUnsignedVarInt(entrySet4.size());
        for (Map.Entry entry4 : entrySet4) {
            ByteWriter entryWriter4 = new ByteWriter();
            entryWriter4.writeVarString((String) entry4.getKey());
            entryWriter4.writeNullableLong((Long) entry4.getValue());
            mapWriter4.writeVarBytes(entryWriter4.buffer.toByteArray());
        }
        writer.writeVarBytes(mapWriter4.buffer.toByteArray());
        Set<Map.Entry> entrySet5 = this.stringValues.entrySet();
        ByteWriter mapWriter5 = new ByteWriter();
        mapWriter5.writeUnsignedVarInt(entrySet5.size());
        for (Map.Entry entry5 : entrySet5) {
            ByteWriter entryWriter5 = new ByteWriter();
            entryWriter5.writeVarString((String) entry5.getKey());
            entryWriter5.writeVarString((String) entry5.getValue());
            mapWriter5.writeVarBytes(entryWriter5.buffer.toByteArray());
        }
        writer.writeVarBytes(mapWriter5.buffer.toByteArray());
        byte[] plaintext = writer.buffer.toByteArray();
        // Every save creates a new key and counter; keyMaterial keeps the last one created.
        AesEcbKeystreamCipher material = new AesEcbKeystreamCipher(null, null);
        KeyStoreHelper.keyMaterial = material;
        ByteWriter headerWriter = new ByteWriter();
        byte[] actualKey = material.getKeyBytes();
        ByteWriter.BufferedByteStream buffered = new ByteWriter.BufferedByteStream();
        // create is true, so a missing or near-expiry RSA key is created here.
        KeyStore.PrivateKeyEntry keyEntry = KeyStoreHelper.getCachedKey(context, this.fileName, true);
        // If there is no entry, or wrapping throws one of the exceptions caught below, the buffer
        // stays empty and the header carries an empty wrapped-key block.
        if (keyEntry != null) {
            try {
                Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_RSA + "/" + KeyProperties.BLOCK_MODE_ECB + "/" + KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1);
                // Mode 1 is Cipher.ENCRYPT_MODE; the key is wrapped with the public key from the
                // entry's certificate, and only the private key can unwrap it.
                cipher.init(1, keyEntry.getCertificate().getPublicKey());
                byte[] wrappedKey = cipher.doFinal(actualKey);
                int wrappedLen = wrappedKey != null ? wrappedKey.length : 0;
                if (wrappedLen >= 0) {
                    // Length prefix as a 7-bit varint, followed by the wrapped key bytes
                    byte varByte = (byte) (wrappedLen & 127);
                    int varValue = wrappedLen >> 7;
                    while (varValue > 0) {
                        buffered.write(varByte | 128);
                        varByte = (byte) (varValue & 127);
                        varValue >>= 7;
                    }
                    buffered.write(varByte);
                    if (wrappedLen > 0) {
                        buffered.write(wrappedKey, 0, wrappedLen);
                    }
                } else {
                    throw new IllegalArgumentException("value must be positive");
                }
            } catch (NoSuchAlgorithmException | NoSuchPaddingException | BadPaddingException | IllegalBlockSizeException | InvalidKeyException e) {
            }
        }
        // The varint-prefixed key is wrapped again as varBytes, so deserialize reads two length
        // layers: the header's block, then keyReader.readVarBytes inside it.
        headerWriter.writeVarBytes(buffered.toByteArray());
        // The counter is written before the plaintext is processed at the end of this method.
        headerWriter.writeVarBytes(material.counter);
        AesEcbKeystreamCipher cipherState = material;
        byte[] counter = cipherState.counter;
        if (counter != null && counter.length == 16) {
            cipherState.counter = counter;
            cipherState.keystream = null;
        }
        // The digest covers the plaintext, so deserialize can check it only after decrypting.
        headerWriter.writeVarBytes(StringUtils.digest("SHA-1", plaintext));
        ByteWriter combinedWriter = new ByteWriter();
        combinedWriter.writeVarBytes(headerWriter.buffer.toByteArray());
        combinedWriter.writeVarBytes(material.process(plaintext));
        return combinedWriter.buffer.toByteArray();
    }

    /**
     * Reverses serialize. It asks for the RSA key with create false, so it never generates one; a
     * missing key raises an IOException, which ensureLoaded handles by clearing the maps and
     * deleting the file. Unwrap exceptions leave the key null, and the digest check then decides
     * whether the data is accepted.
     */
    public void deserialize(Context context, byte[] encrypted) throws IOException {
        ByteReader dataReader = new ByteReader(encrypted);
        byte[] headerBlock = dataReader.readVarBytes();
        ByteReader headerReader = new ByteReader(headerBlock);
        byte[] wrappedKey = headerReader.readVarBytes();
        ByteReader keyReader = new ByteReader(wrappedKey);
        KeyStore.PrivateKeyEntry keyEntry = KeyStoreHelper.getCachedKey(context, this.fileName, false);
        byte[] actualKey = null;
        if (keyEntry == null) {
            throw new IOException(ViewInflater.concat("KeyStore entry cannot be retrieved: ", this.fileName));
        }
        try {
            Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_RSA + "/" + KeyProperties.BLOCK_MODE_ECB + "/" + KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1);
            // Mode 2 is Cipher.DECRYPT_MODE, using the private key that matches the public key
            // used in serialize.
            cipher.init(2, keyEntry.getPrivateKey());
            actualKey = cipher.doFinal(keyReader.readVarBytes());
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | BadPaddingException | IllegalBlockSizeException | InvalidKeyException e) {
        }
        byte[] counter = headerReader.readVarBytes();
        byte[] headerDigest = headerReader.readVarBytes();
        // Holds the stored digest until it has been compared below.
        KeyStoreHelper.sealedHash = headerDigest;
        // The static keyMaterial records the key and counter read from this file; decryption
        // uses the local cipher.
        AesEcbKeystreamCipher fileCipher = new AesEcbKeystreamCipher(actualKey, counter);
        KeyStoreHelper.keyMaterial = fileCipher;
        byte[] decrypted = dataReader.readVarBytes();
        byte[] plaintext = fileCipher.process(decrypted);
        // Data without a stored digest is rejected as well
        boolean invalid = true;
        if (headerDigest != null) {
            byte[] computedHash = StringUtils.digest("SHA-1", plaintext);
            // The digests are compared in constant time, and any difference rejects the whole
            // file.
            invalid = !StringUtils.equalsConstantTime(headerDigest, computedHash);
            KeyStoreHelper.sealedHash = null;
        }
        if (invalid) {
            throw new IOException("Invalid data");
        }
        ByteReader plainReader = new ByteReader(plaintext);
        // An empty plaintext returns early and leaves the maps untouched.
        if (!plainReader.hasRemaining()) {
            return;
        }
        // Entries are merged with put, so names not in the file keep their current values, and a
        // later duplicate name overwrites an earlier one.
        HashMap dest = this.boolValues;
        ByteReader mapReader = new ByteReader(plainReader.readVarBytes());
        if (mapReader.hasRemaining()) {
            int count = mapReader.readUnsignedVarInt();
            for (int i = 0; i < count; i++) {
                ByteReader entryReader = new ByteReader(mapReader.readVarBytes());
                // An empty entry block is skipped but still counts toward the section's count.
                if (entryReader.hasRemaining()) {
                    String entryKey = entryReader.readVarString();
                    Integer value = entryReader.readNullableInt();
                    // Any nonzero stored int reads back as true.
                    dest.put(entryKey, value == null ? null : Boolean.valueOf(value.intValue() != 0));
                }
            }
        }
        HashMap floatDest = this.floatValues;
        ByteReader floatReader = new ByteReader(plainReader.readVarBytes());
        if (floatReader.hasRemaining()) {
            int count2 = floatReader.readUnsignedVarInt();
            for (int i2 = 0; i2 < count2; i2++) {
                ByteReader entryReader2 = new ByteReader(floatReader.readVarBytes());
                if (entryReader2.hasRemaining()) {
                    String entryKey2 = entryReader2.readVarString();
                    Integer bits = entryReader2.readNullableInt();
                    floatDest.put(entryKey2, bits == null ? null : Float.valueOf(Float.intBitsToFloat(bits.intValue())));
                }
            }
        }
        HashMap intDest = this.intValues;
        ByteReader intReader = new ByteReader(plainReader.readVarBytes());
        if (intReader.hasRemaining()) {
            int count3 = intReader.readUnsignedVarInt();
            for (int i3 = 0; i3 < count3; i3++) {
                ByteReader entryReader3 = new ByteReader(intReader.readVarBytes());
                if (entryReader3.hasRemaining()) {
                    intDest.put(entryReader3.readVarString(), entryReader3.readNullableInt());
                }
            }
        }
        HashMap longDest = this.longValues;
        ByteReader longReader = new ByteReader(plainReader.readVarBytes());
        if (longReader.hasRemaining()) {
            int count4 = longReader.readUnsignedVarInt();
            for (int i4 = 0; i4 < count4; i4++) {
                ByteReader entryReader4 = new ByteReader(longReader.readVarBytes());
                if (entryReader4.hasRemaining()) {
                    longDest.put(entryReader4.readVarString(), entryReader4.readNullableLong());
                }
            }
        }
        HashMap stringDest = this.stringValues;
        ByteReader stringReader = new ByteReader(plainReader.readVarBytes());
        if (stringReader.hasRemaining()) {
            int count5 = stringReader.readUnsignedVarInt();
            for (int i5 = 0; i5 < count5; i5++) {
                ByteReader entryReader5 = new ByteReader(stringReader.readVarBytes());
                if (entryReader5.hasRemaining()) {
                    stringDest.put(entryReader5.readVarString(), entryReader5.readVarString());
                }
            }
        }
    }

    /**
     * Maps each name, upper-cased with Locale.US to avoid locale-specific case rules, to its
     * original spelling. Names that differ only by case collapse to a single entry, and the last
     * one wins.
     */
    public static HashMap toUpperKeyMap(Iterable keys) {
        HashMap result = new HashMap();
        if (keys != null) {
            Iterator it = keys.iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                result.put(key.toUpperCase(Locale.US), key);
            }
        }
        return result;
    }

    /**
     * Matches each pair's trimmed name against the registered names, ignoring case. The lists are
     * checked in the order string, int, bool, long, float, so a name registered in several lists
     * goes to the first match. Unmatched names are ignored. Values are trimmed; unparsable numbers
     * become 0, and booleans are parsed as integers, so "1" is true and "true" is false.
     * configPairs must be an ArrayList because of the cast.
     */
    @Override
    public void registerConfig(Context context, Collection<Pair<String, String>> configPairs) {
        HashMap boolLookup = toUpperKeyMap(this.boolKeys);
        HashMap floatLookup = toUpperKeyMap(this.floatKeys);
        HashMap intLookup = toUpperKeyMap(this.intKeys);
        HashMap longLookup = toUpperKeyMap(this.longKeys);
        HashMap stringLookup = toUpperKeyMap(this.stringKeys);
        ArrayList pairs = (ArrayList) configPairs;
        for (Iterator it = pairs.iterator(); it.hasNext(); ) {
            Pair pair = (Pair) it.next();
            String first = (String) pair.first;
            String upperName = first.trim().toUpperCase(Locale.US);
            String value = ((String) pair.second).trim();
            if (stringLookup.containsKey(upperName)) {
                putStringValue(context, (String) stringLookup.get(upperName), value);
            } else if (intLookup.containsKey(upperName)) {
                int intVal = 0;
                try {
                    intVal = Integer.valueOf(value);
                } catch (Exception e) {
                }
                putIntValue(intVal, context, (String) intLookup.get(upperName));
            } else if (boolLookup.containsKey(upperName)) {
                int intVal2 = 0;
                try {
                    intVal2 = Integer.valueOf(value);
                } catch (Exception e2) {
                }
                putBooleanValue(context, (String) boolLookup.get(upperName), intVal2 != 0);
            } else if (longLookup.containsKey(upperName)) {
                long longVal = 0;
                try {
                    longVal = Long.valueOf(value);
                } catch (Exception e3) {
                }
                putLongValue(longVal, context, (String) longLookup.get(upperName));
            } else if (floatLookup.containsKey(upperName)) {
                float floatVal = 0.0f;
                try {
                    floatVal = Float.valueOf(value);
                } catch (Exception e4) {
                }
                String mappedKey = (String) floatLookup.get(upperName);
                // There is no float setter, so this inlines the same steps: load, put, and save
                // only when the value is new or changed.
                synchronized (this) {
                    ensureLoaded(context);
                    Float previous = (Float) this.floatValues.put(mappedKey, floatVal);
                    if (previous == null || previous.floatValue() != floatVal) {
                        save(context);
                    }
                }
            }
        }
    }

    /**
     * Registers the name as an int key; a name already listed is not added again.
     */
    @Override
    public synchronized void clearKey(String key) {
        if (!this.intKeys.contains(key)) {
            this.intKeys.add(key);
        }
    }

    /**
     * Registers the name as a boolean key; a name already listed is not added again.
     */
    @Override
    public synchronized void removeKey(String key) {
        if (!this.boolKeys.contains(key)) {
            this.boolKeys.add(key);
        }
    }

    /**
     * Registers the name as a string key; a name already listed is not added again.
     */
    @Override
    public synchronized void markClean(String key) {
        if (!this.stringKeys.contains(key)) {
            this.stringKeys.add(key);
        }
    }

    /**
     * Registers the name as a long key; a name already listed is not added again.
     */
    @Override
    public synchronized void markDirty(String key) {
        if (!this.longKeys.contains(key)) {
            this.longKeys.add(key);
        }
    }

    /**
     * Returns the stored boolean for the name, or false when it is absent.
     */
    @Override
    public boolean hasKey(Context context, String key) {
        return loadBoolean(context, key, false);
    }

    @Override
    public int readIntOrZero(Context context, String key) {
        return readIntValue(0, context, key);
    }

    @Override
    public String readString(Context context, String key) {
        return loadString(context, key, "");
    }

    /**
     * Checks memory first and loads the file only on a miss; returns 0 when the name is still
     * absent.
     */
    @Override
    public long readLongValue(Context context, String key) {
        synchronized (this) {
            if (!this.longValues.containsKey(key)) {
                ensureLoaded(context);
                if (!this.longValues.containsKey(key)) {
                    return 0L;
                }
            }
            return ((Long) this.longValues.get(key)).longValue();
        }
    }

    /**
     * Like readLongValue, but returns the caller's default when the name is absent after loading.
     */
    @Override
    public synchronized int readIntValue(int defaultValue, Context context, String key) {
        if (!this.intValues.containsKey(key)) {
            ensureLoaded(context);
            if (!this.intValues.containsKey(key)) {
                return defaultValue;
            }
        }
        return ((Integer) this.intValues.get(key)).intValue();
    }

    /**
     * Loads first so that save writes every stored value and does not overwrite the file with only
     * the in-memory ones. It saves only when the name is new, was stored as null, or changed.
     */
    @Override
    public synchronized void putBooleanValue(Context context, String key, boolean value) {
        ensureLoaded(context);
        Boolean previous = (Boolean) this.boolValues.put(key, value);
        if (previous == null || !previous.equals(value)) {
            save(context);
        }
    }

    @Override
    public synchronized void putLongValue(long value, Context context, String key) {
        ensureLoaded(context);
        Long previous = (Long) this.longValues.put(key, value);
        if (previous == null || previous.longValue() != value) {
            save(context);
        }
    }

    @Override
    public synchronized void putIntValue(int value, Context context, String key) {
        ensureLoaded(context);
        Integer previous = (Integer) this.intValues.put(key, value);
        if (previous == null || previous.intValue() != value) {
            save(context);
        }
    }

    @Override
    public synchronized void putStringValue(Context context, String key, String value) {
        ensureLoaded(context);
        String previous = (String) this.stringValues.put(key, value);
        if (previous == null || !previous.equals(value)) {
            save(context);
        }
    }

    /**
     * Builds (name, text) pairs for every registered name in the order bool, float, int, long,
     * string. Absent values appear as "0", "0.0", "0", "0" and "" respectively. Booleans appear as
     * "1" or "0", which registerConfig parses back to the same value.
     */
    @Override
    public ArrayList listKeys(Context context) {
        ArrayList result = new ArrayList();
        Iterator itBool = this.boolKeys.iterator();
        while (itBool.hasNext()) {
            String key = (String) itBool.next();
            String value = loadBoolean(context, key, false) ? "1" : "0";
            result.add(new Pair(key, value));
        }
        Iterator itFloat = this.floatKeys.iterator();
        while (itFloat.hasNext()) {
            String key2 = (String) itFloat.next();
            float floatValue = 0.0f;
            // Same lookup as the other read methods, written inline because there is no float
            // reader; an absent value stays 0.0f.
            synchronized (this) {
                if (this.floatValues.containsKey(key2)) {
                    floatValue = ((Float) this.floatValues.get(key2)).floatValue();
                } else {
                    ensureLoaded(context);
                    if (this.floatValues.containsKey(key2)) {
                        floatValue = ((Float) this.floatValues.get(key2)).floatValue();
                    }
                }
            }
            result.add(new Pair(key2, String.valueOf(floatValue)));
        }
        Iterator itInt = this.intKeys.iterator();
        while (itInt.hasNext()) {
            String key3 = (String) itInt.next();
            int intValue = readIntValue(0, context, key3);
            result.add(new Pair(key3, String.valueOf(intValue)));
        }
        Iterator itLong = this.longKeys.iterator();
        while (itLong.hasNext()) {
            String key4 = (String) itLong.next();
            long longValue = readLongValue(context, key4);
            result.add(new Pair(key4, String.valueOf(longValue)));
        }
        Iterator itString = this.stringKeys.iterator();
        while (itString.hasNext()) {
            String key5 = (String) itString.next();
            String stringValue = loadString(context, key5, "");
            result.add(new Pair(key5, stringValue));
        }
        return result;
    }

    /**
     * Writes all maps with a new key and header. Opening the stream truncates the file before
     * serialize runs, and on IOException the file is deleted, so the next load finds no file.
     */
    public synchronized void save(Context context) {
        File file = null;
        File filesDir = context != null ? context.getFilesDir() : null;
        if (filesDir != null) {
            file = new File(filesDir, this.fileName);
        }
        if (file != null) {
            try {
                FileOutputStream out = new FileOutputStream(file);
                byte[] data = serialize(context);
                out.write(data);
                out.close();
            } catch (IOException e) {
                file.delete();
            }
        }
    }

    /**
     * Clears only the value maps; the registered name lists and the loaded flag are kept.
     */
    public void clearCache() {
        this.boolValues.clear();
        this.floatValues.clear();
        this.intValues.clear();
        this.longValues.clear();
        this.stringValues.clear();
    }

    /**
     * Returns false when the name is absent even after loading.
     */
    public synchronized boolean loadBoolean(Context context, String key, boolean defaultValue) {
        if (!this.boolValues.containsKey(key)) {
            ensureLoaded(context);
            if (!this.boolValues.containsKey(key)) {
                return false;
            }
        }
        return ((Boolean) this.boolValues.get(key)).booleanValue();
    }

    /**
     * Returns an empty string when the name is absent even after loading.
     */
    public synchronized String loadString(Context context, String key, String defaultValue) {
        if (!this.stringValues.containsKey(key)) {
            ensureLoaded(context);
            if (!this.stringValues.containsKey(key)) {
                return "";
            }
        }
        String value = (String) this.stringValues.get(key);
        return value;
    }
}
