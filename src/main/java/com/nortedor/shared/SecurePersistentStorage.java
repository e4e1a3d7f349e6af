/*
 * Keeps typed settings (boolean, float, int, long, string) in memory and saves them to one
 * encrypted file in the app's files directory. The file is read lazily, at most once, on the first
 * lookup miss or the first write. After that, every change that alters a value rewrites the whole
 * file. Serializer turns the five value maps into nested buffers. Security wraps a symmetric key
 * for that data with an RSA key pair held in the Android keystore under an alias built from the
 * file name, and it stores a SHA-1 of the plain data to check on load. Names registered per type
 * drive a bulk export and import as strings. Any load error wipes the values and deletes the file.
 */
package com.nortedor.shared;

import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyInfo;
import android.security.keystore.KeyProperties;

import com.nortedor.shared.Tools.Buffer;
import com.nortedor.shared.Tools.Dates;
import com.nortedor.shared.Tools.Types.KeyValuePair;
import com.nortedor.shared.security.AesCtrStreamCipherCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStore.Entry;
import java.security.KeyStore.PrivateKeyEntry;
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
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;

/**
 * Every read and write of the value maps runs under the instance lock. File and keystore work
 * happens while that lock is held, so a slow keystore call blocks other callers of the same
 * storage instance.
 */
public class SecurePersistentStorage implements IPersistentStorage
{
    /**
     * Names both the file under the files directory and the keystore alias suffix. A different
     * name therefore points to a different file and a different key pair, and neither carries over
     * from the old name.
     */
    private final String m_filename;

    /**
     * Registered names only feed getStringValues and setValues; the typed getters and setters
     * accept any key. The lists keep registration order, which becomes the export order.
     */
    private final List<String> m_registeredBoolParams = new ArrayList<>();
    private final List<String> m_registeredFloatParams = new ArrayList<>();
    private final List<String> m_registeredIntParams = new ArrayList<>();
    private final List<String> m_registeredLongParams = new ArrayList<>();
    private final List<String> m_registeredStringParams = new ArrayList<>();

    /**
     * In-memory copies of the stored values, filled by the first load and updated by each setter.
     * These five maps are exactly what Serializer writes to and reads from the file.
     */
    private final Map<String, Boolean> m_boolValues = new HashMap<>();
    private final Map<String, Float> m_floatValues = new HashMap<>();
    private final Map<String, Integer> m_intValues = new HashMap<>();
    private final Map<String, Long> m_longValues = new HashMap<>();
    private final Map<String, String> m_stringValues = new HashMap<>();

    /**
     * Set before the file is read, so a load is attempted at most once per instance. This holds
     * even when the read fails or the context is null at that moment.
     */
    private boolean m_storageLoaded;


    public SecurePersistentStorage(String filename)
    {
        // A null or empty name, as judged by Tools.Strings.isEmpty, falls back to the fixed
        // default file name.
        m_filename = Tools.Strings.isEmpty(filename) ? ("secure.tf") : (filename);
    }


    @Override
    public synchronized void registerBoolParameter(String keyName)
    {
        // The contains check ignores duplicates, so registering a name twice does not add a second
        // export entry. The same holds for the other four register methods.
        if (!m_registeredBoolParams.contains(keyName))
            m_registeredBoolParams.add(keyName);
    }

    @Override
    public synchronized void registerFloatParameter(String keyName)
    {
        if (!m_registeredFloatParams.contains(keyName))
            m_registeredFloatParams.add(keyName);
    }

    @Override
    public synchronized void registerIntParameter(String keyName)
    {
        if (!m_registeredIntParams.contains(keyName))
            m_registeredIntParams.add(keyName);
    }

    @Override
    public synchronized void registerLongParameter(String keyName)
    {
        if (!m_registeredLongParams.contains(keyName))
            m_registeredLongParams.add(keyName);
    }

    @Override
    public synchronized void registerStringParameter(String keyName)
    {
        if (!m_registeredStringParams.contains(keyName))
            m_registeredStringParams.add(keyName);
    }


    @Override
    public synchronized boolean getBoolean(Context context, String keyName, boolean defaultValue)
    {
        // A key already in the map is returned without touching storage. Only a miss triggers the
        // one-time load, after which a key that is still absent yields defaultValue. Example: on a
        // fresh instance, getBoolean(ctx, "a", true) reads the file; if it holds no "a", true is
        // returned and nothing is written.
        if (!m_boolValues.containsKey(keyName))
        {
            ensureStorageLoaded(context);
            if (!m_boolValues.containsKey(keyName))
                return defaultValue;
        }

        return m_boolValues.get(keyName);
    }

    @Override
    public boolean getBoolean(Context context, String keyName)
    {
        // Not synchronized itself; the three-argument overload takes the lock. The default comes
        // from getDefaultBooleanValue, which is false for every key.
        return getBoolean(context, keyName, getDefaultBooleanValue(context, keyName));
    }

    @Override
    public synchronized void setBoolean(Context context, String keyName, boolean value)
    {
        // Loading before the put matters: a load that ran after it would copy the file's older
        // values over this one. Once the flag is set, no later load can overwrite the new value.
        ensureStorageLoaded(context);

        Boolean previousValue = m_boolValues.put(keyName, value);
        // The file is rewritten only for a new key or a changed value, since put returns null when
        // the key was absent. Setting true twice in a row writes once.
        if ((previousValue == null) || (previousValue != value))
            persistStorageOnDisk(context);
    }


    @Override
    public synchronized float getFloat(Context context, String keyName, float defaultValue)
    {
        if (!m_floatValues.containsKey(keyName))
        {
            ensureStorageLoaded(context);
            if (!m_floatValues.containsKey(keyName))
                return defaultValue;
        }

        return m_floatValues.get(keyName);
    }

    @Override
    public float getFloat(Context context, String keyName)
    {
        return getFloat(context, keyName, getDefaultFloatValue(context, keyName));
    }

    @Override
    public synchronized void setFloat(Context context, String keyName, float value)
    {
        ensureStorageLoaded(context);

        Float previousValue = m_floatValues.put(keyName, value);
        // The comparison unboxes to float. A stored NaN never equals a new NaN, so each NaN set
        // rewrites the file. 0.0f and -0.0f compare equal, so switching between them updates the
        // map but not the file.
        if ((previousValue == null) || (previousValue != value))
            persistStorageOnDisk(context);
    }


    @Override
    public synchronized int getInt(Context context, String keyName, int defaultValue)
    {
        if (!m_intValues.containsKey(keyName))
        {
            ensureStorageLoaded(context);
            if (!m_intValues.containsKey(keyName))
                return defaultValue;
        }

        return m_intValues.get(keyName);
    }

    @Override
    public int getInt(Context context, String keyName)
    {
        return getInt(context, keyName, getDefaultIntValue(context, keyName));
    }

    @Override
    public synchronized void setInt(Context context, String keyName, int value)
    {
        ensureStorageLoaded(context);

        Integer previousValue = m_intValues.put(keyName, value);
        // previousValue is unboxed before the comparison, so values are compared numerically
        // rather than as Integer references.
        if ((previousValue == null) || (previousValue != value))
            persistStorageOnDisk(context);
    }


    @Override
    public synchronized long getLong(Context context, String keyName, long defaultValue)
    {
        if (!m_longValues.containsKey(keyName))
        {
            ensureStorageLoaded(context);
            if (!m_longValues.containsKey(keyName))
                return defaultValue;
        }

        return m_longValues.get(keyName);
    }

    @Override
    public long getLong(Context context, String keyName)
    {
        return getLong(context, keyName, getDefaultLongValue(context, keyName));
    }

    @Override
    public synchronized void setLong(Context context, String keyName, long value)
    {
        ensureStorageLoaded(context);

        Long previousValue = m_longValues.put(keyName, value);
        // Compared as unboxed long values, as in setInt.
        if ((previousValue == null) || (previousValue != value))
            persistStorageOnDisk(context);
    }


    @Override
    public synchronized String getString(Context context, String keyName, String defaultValue)
    {
        if (!m_stringValues.containsKey(keyName))
        {
            ensureStorageLoaded(context);
            if (!m_stringValues.containsKey(keyName))
                return defaultValue;
        }

        return m_stringValues.get(keyName);
    }

    @Override
    public String getString(Context context, String keyName)
    {
        return getString(context, keyName, getDefaultStringValue(context, keyName));
    }

    @Override
    public synchronized void setString(Context context, String keyName, String value)
    {
        ensureStorageLoaded(context);

        String previousValue = m_stringValues.put(keyName, value);
        // equals returns false for a null new value, so replacing a string with null still
        // persists. A null previous value, as for a new key, also persists.
        if ((previousValue == null) || (!previousValue.equals(value)))
            persistStorageOnDisk(context);
    }


    /**
     * Builds an export of every registered name in type order: bool, float, int, long, then
     * string. It calls the two-argument getters, so an unset name appears with its default ("0",
     * "0.0", "0" or the empty string). Each getter locks separately, so the list is assembled from
     * separate locked reads rather than one snapshot.
     */
    @Override
    public List<KeyValuePair<String, String>> getStringValues(Context context)
    {
        List<KeyValuePair<String, String>> values = new ArrayList<>();

        for (String keyName : m_registeredBoolParams)
            values.add(new KeyValuePair<>(keyName, getBoolean(context, keyName) ? ("1") : ("0")));

        for (String keyName : m_registeredFloatParams)
            values.add(new KeyValuePair<>(keyName, String.valueOf(getFloat(context, keyName))));

        for (String keyName : m_registeredIntParams)
            values.add(new KeyValuePair<>(keyName, String.valueOf(getInt(context, keyName))));

        for (String keyName : m_registeredLongParams)
            values.add(new KeyValuePair<>(keyName, String.valueOf(getLong(context, keyName))));

        for (String keyName : m_registeredStringParams)
            values.add(new KeyValuePair<>(keyName, getString(context, keyName)));

        return values;
    }

    /**
     * Imports string pairs by matching each trimmed key, ignoring case, against the registered
     * names. It converts the trimmed value to that name's type and calls the matching setter,
     * which persists on change. Unregistered keys are ignored, and a null collection does nothing.
     */
    @Override
    public void setValues(Context context, Collection<KeyValuePair<String, String>> values)
    {
        // Each map goes from the upper-cased name back to the registered spelling, so the setter
        // stores the value under the exact registered key.
        Map<String, String> boolKeyNames = buildUpperKeyNames(m_registeredBoolParams);
        Map<String, String> floatKeyNames = buildUpperKeyNames(m_registeredFloatParams);
        Map<String, String> intKeyNames = buildUpperKeyNames(m_registeredIntParams);
        Map<String, String> longKeyNames = buildUpperKeyNames(m_registeredLongParams);
        Map<String, String> stringKeyNames = buildUpperKeyNames(m_registeredStringParams);

        if (values != null)
        {
            for (KeyValuePair<String, String> valueToSet : values)
            {
                String keyName = valueToSet.getKey().trim().toUpperCase(Locale.US);
                String keyValue = valueToSet.getValue().trim();

                // When a name is registered under more than one type, this chain picks string
                // first, then int, bool, long and float.
                if (stringKeyNames.containsKey(keyName))
                {
                    setString(context, stringKeyNames.get(keyName), keyValue);
                }
                else if (intKeyNames.containsKey(keyName))
                {
                    int intValue = 0;
                    try
                    {
                        // Any parse failure stores 0 rather than skipping the key. "abc", "" and
                        // "1.5" all set the value to 0.
                        intValue = Integer.valueOf(keyValue);
                    }
                    catch (Exception e)
                    {
                        intValue = 0;
                    }

                    setInt(context, intKeyNames.get(keyName), intValue);
                }
                else if (boolKeyNames.containsKey(keyName))
                {
                    int intBoolValue = 0;
                    try
                    {
                        intBoolValue = Integer.valueOf(keyValue);
                    }
                    catch (Exception e)
                    {
                        intBoolValue = 0;
                    }

                    // Any nonzero integer counts as true: "1" and "2" give true. "0", "abc" and
                    // "true" give false, the last two because they fail to parse.
                    setBoolean(context, boolKeyNames.get(keyName), intBoolValue != 0);
                }
                else if (longKeyNames.containsKey(keyName))
                {
                    long longValue = 0;
                    try
                    {
                        longValue = Long.valueOf(keyValue);
                    }
                    catch (Exception e)
                    {
                        longValue = 0;
                    }

                    setLong(context, longKeyNames.get(keyName), longValue);
                }
                else if (floatKeyNames.containsKey(keyName))
                {
                    float floatValue = 0.0f;
                    try
                    {
                        // Accepts forms such as "1.5" or "1e3"; anything unparseable stores 0.0f.
                        floatValue = Float.valueOf(keyValue);
                    }
                    catch (Exception e)
                    {
                        floatValue = 0.0f;
                    }

                    setFloat(context, floatKeyNames.get(keyName), floatValue);
                }
            }
        }
    }

    /**
     * Upper-cases with Locale.US, so the mapping does not change with the device language. If two
     * registered names differ only by case, the one iterated last wins the map slot.
     */
    private static Map<String, String> buildUpperKeyNames(Iterable<String> keyNames)
    {
        Map<String, String> result = new HashMap<>();

        if (keyNames != null)
        {
            for (String keyName : keyNames)
                result.put(keyName.toUpperCase(Locale.US), keyName);
        }

        return result;
    }


    /**
     * Every default is a fixed constant whatever the context or key: false, 0.0f, 0, 0L and the
     * empty string.
     */
    private boolean getDefaultBooleanValue(Context context, String keyName)
    {
        return false;
    }

    private float getDefaultFloatValue(Context context, String keyName)
    {
        return 0.0f;
    }

    private int getDefaultIntValue(Context context, String keyName)
    {
        return 0;
    }

    private long getDefaultLongValue(Context context, String keyName)
    {
        return 0L;
    }

    private String getDefaultStringValue(Context context, String keyName)
    {
        return "";
    }


    private void ensureStorageLoaded(Context context)
    {
        // This test outside the lock skips locking on later calls. The repeated test inside the
        // lock stops two threads from both reading the file.
        if (m_storageLoaded)
            return;

        synchronized (this)
        {
            if (m_storageLoaded)
                return;

            m_storageLoaded = true;

            // With no context or no files directory there is no file object, so nothing is loaded
            // and the maps stay as they are.
            File file = getStorageFile(context);
            if (file != null)
            {
                try
                {
                    // The whole file is read into one array sized from its length. If the file
                    // does not exist yet, opening it throws, and the catch below leaves the maps
                    // empty.
                    int size = (int)(file.length());
                    byte[] data = new byte[size];

                    try (FileInputStream fileInput = new FileInputStream(file))
                    {
                        int totalBytesRead = 0;
                        do
                        {
                            // A single read may return fewer bytes than asked, so the loop keeps
                            // reading until the array is full.
                            int bytesReadCount = fileInput.read(data, totalBytesRead, size - totalBytesRead);
                            totalBytesRead += bytesReadCount;
                        }
                        while (totalBytesRead < size);
                    }

                    // Decoding can throw IOException from the header, the key lookup or the hash
                    // check.
                    parseStorageData(context, data);
                }
                catch (IOException ioError)
                {
                    // Any IOException drops the in-memory values and deletes the file. A file that
                    // cannot be opened or fails its check is discarded, and the next write starts
                    // a new one.
                    clearStorage();
                    file.delete();
                }
            }
        }
    }

    /**
     * Rewrites the whole file from the current maps on every change. FileOutputStream truncates
     * the existing file before writing.
     */
    private synchronized void persistStorageOnDisk(Context context)
    {
        File file = getStorageFile(context);
        if (file != null)
        {
            try (FileOutputStream fileOutput = new FileOutputStream(file))
            {
                fileOutput.write(buildStorageFile(context));
            }
            catch (IOException ioError)
            {
                // A failed write deletes the file, so a partly written file is not left for the
                // next load.
                file.delete();
            }
        }
    }

    // File layout: header (encrypted key, IV, SHA-1 of the plain data), then the encrypted data
    private byte[] buildStorageFile(Context context)
    {
        Buffer.Writer bufferWriter = new Buffer.Writer();

        // Serialized while the instance lock taken by persistStorageOnDisk is held, so the maps
        // cannot change partway through.
        byte[] data = Serializer.serialize(this);
        // The header has to be built first: it creates a new shared cipher, and encrypt uses
        // m_cipher with no null check. The lock keeps other storages off the shared state.
        synchronized (Security.class)
        {
            bufferWriter.putBuffer(Security.buildStorageFileHeader(context, m_filename, data));
            bufferWriter.putBuffer(Security.encrypt(data));
        }

        // The result is two nested buffers, header then ciphertext. parseStorageData pulls them
        // back in this order.
        return bufferWriter.getBuffer();
    }

    private void parseStorageData(Context context, byte[] fileData) throws IOException
    {
        Buffer.Reader bufferReader = new Buffer.Reader(fileData);

        byte[] data;
        // The lock keeps other storages off the shared cipher and hash until this file is checked.
        synchronized (Security.class)
        {
            // The header must be pulled first: it sets the shared cipher and hash that the decrypt
            // and the validation rely on.
            Security.initializeFromFileHeader(context, m_filename, bufferReader.pullBuffer());
            data = Security.decrypt(bufferReader.pullBuffer());
            // The hash check runs after decryption and before deserialization, so a mismatch
            // throws before any value reaches the maps.
            Security.validateData(data);
        }

        // Runs outside the Security lock because the data is now a local array. Values read here
        // are put over any entries already in the maps.
        Serializer.deserialize(data, this);
    }

    /**
     * Only values are dropped; the registered names stay, so export and import keep working.
     */
    private void clearStorage()
    {
        m_boolValues.clear();
        m_floatValues.clear();
        m_intValues.clear();
        m_longValues.clear();
        m_stringValues.clear();
    }

    private File getStorageFile(Context context)
    {
        // A null context or a null files directory gives a null file, and both callers then skip
        // all file work.
        File rootFolder = ((context != null) ? (context.getFilesDir()) : (null));
        return ((rootFolder != null) ? (new File(rootFolder, m_filename)) : (null));
    }




    /**
     * Lays the five maps out as five nested buffers in the fixed order bool, float, int, long,
     * string. deserialize pulls them in the same order, so a new type has to be placed at the same
     * position in both methods.
     */
    private static class Serializer
    {
        private static byte[] serialize(SecurePersistentStorage storage)
        {
            Buffer.Writer bufferWriter = new Buffer.Writer();

            bufferWriter.putBuffer(Booleans.serializeValues(storage.m_boolValues));
            bufferWriter.putBuffer(Floats.serializeValues(storage.m_floatValues));
            bufferWriter.putBuffer(Integers.serializeValues(storage.m_intValues));
            bufferWriter.putBuffer(Longs.serializeValues(storage.m_longValues));
            bufferWriter.putBuffer(Strings.serializeValues(storage.m_stringValues));

            return bufferWriter.getBuffer();
        }

        private static void deserialize(byte[] data, SecurePersistentStorage storage) throws IOException
        {
            Buffer.Reader bufferReader = new Buffer.Reader(data);

            // Empty plain data leaves every map untouched.
            if (bufferReader.hasMoreData())
            {
                Booleans.deserializeValues(storage.m_boolValues, bufferReader.pullBuffer());
                Floats.deserializeValues(storage.m_floatValues, bufferReader.pullBuffer());
                Integers.deserializeValues(storage.m_intValues, bufferReader.pullBuffer());
                Longs.deserializeValues(storage.m_longValues, bufferReader.pullBuffer());
                Strings.deserializeValues(storage.m_stringValues, bufferReader.pullBuffer());
            }
        }


        private static class Booleans
        {
            /**
             * Each section is a count written with putUInt, followed by one nested buffer per
             * entry holding the key and then the value. The other four type classes use the same
             * shape.
             */
            private static byte[] serializeValues(Map<String, Boolean> values)
            {
                Buffer.Writer bufferWriter = new Buffer.Writer();

                Set<Map.Entry<String, Boolean>> entries = values.entrySet();
                bufferWriter.putUInt(entries.size());

                for (Map.Entry<String, Boolean> entry : entries)
                    bufferWriter.putBuffer(serializeEntry(entry));

                return bufferWriter.getBuffer();
            }

            private static byte[] serializeEntry(Map.Entry<String, Boolean> entry)
            {
                Buffer.Writer bufferWriter = new Buffer.Writer();
                bufferWriter.putString(entry.getKey());
                Boolean value = entry.getValue();
                // Stores true as 1, false as 0, and a null map value as a null nullable int.
                // deserializeEntry turns that null back into a null entry.
                bufferWriter.putNInt((value != null) ? ((value) ? (1) : (0)) : (null));

                return bufferWriter.getBuffer();
            }

            private static void deserializeValues(Map<String, Boolean> values, byte[] data) throws IOException
            {
                Buffer.Reader bufferReader = new Buffer.Reader(data);

                if (bufferReader.hasMoreData())
                {
                    // The stored count bounds the loop; each pass pulls one nested entry buffer.
                    int valuesCount = bufferReader.pullUInt();
                    for (int i=0; i<valuesCount; ++i)
                        deserializeEntry(values, bufferReader.pullBuffer());
                }
            }

            private static void deserializeEntry(Map<String, Boolean> values, byte[] data) throws IOException
            {
                Buffer.Reader bufferReader = new Buffer.Reader(data);

                // An empty entry buffer is skipped without adding a key.
                if (bufferReader.hasMoreData())
                {
                    String keyName = bufferReader.pullString();
                    Integer intBool = bufferReader.pullNInt();
                    values.put(keyName, (intBool != null) ? (intBool != 0) : (null));
                }
            }
        }


        private static class Floats
        {
            private static byte[] serializeValues(Map<String, Float> values)
            {
                Buffer.Writer bufferWriter = new Buffer.Writer();

                Set<Map.Entry<String, Float>> entries = values.entrySet();
                bufferWriter.putUInt(entries.size());

                for (Map.Entry<String, Float> entry : entries)
                    bufferWriter.putBuffer(serializeEntry(entry));

                return bufferWriter.getBuffer();
            }

            private static byte[] serializeEntry(Map.Entry<String, Float> entry)
            {
                Buffer.Writer bufferWriter = new Buffer.Writer();
                bufferWriter.putString(entry.getKey());
                Float value = entry.getValue();
                // Stored as raw IEEE 754 bits, so the sign of zero survives. 1.0f is written as
                // 1065353216, and any NaN becomes the single canonical NaN pattern that
                // floatToIntBits returns.
                bufferWriter.putNInt((value != null) ? (Float.floatToIntBits(value)) : (null));

                return bufferWriter.getBuffer();
            }

            private static void deserializeValues(Map<String, Float> values, byte[] data) throws IOException
            {
                Buffer.Reader bufferReader = new Buffer.Reader(data);

                if (bufferReader.hasMoreData())
                {
                    int valuesCount = bufferReader.pullUInt();
                    for (int i=0; i<valuesCount; ++i)
                        deserializeEntry(values, bufferReader.pullBuffer());
                }
            }

            private static void deserializeEntry(Map<String, Float> values, byte[] data) throws IOException
            {
                Buffer.Reader bufferReader = new Buffer.Reader(data);

                if (bufferReader.hasMoreData())
                {
                    String keyName = bufferReader.pullString();
                    Integer intFloat = bufferReader.pullNInt();
                    // intBitsToFloat reverses floatToIntBits exactly for every non-NaN value.
                    values.put(keyName, (intFloat != null) ? (Float.intBitsToFloat(intFloat)) : (null));
                }
            }
        }


        private static class Integers
        {
            private static byte[] serializeValues(Map<String, Integer> values)
            {
                Buffer.Writer bufferWriter = new Buffer.Writer();

                Set<Map.Entry<String, Integer>> entries = values.entrySet();
                bufferWriter.putUInt(entries.size());

                for (Map.Entry<String, Integer> entry : entries)
                    bufferWriter.putBuffer(serializeEntry(entry));

                return bufferWriter.getBuffer();
            }

            private static byte[] serializeEntry(Map.Entry<String, Integer> entry)
            {
                Buffer.Writer bufferWriter = new Buffer.Writer();
                bufferWriter.putString(entry.getKey());
                // The boxed Integer goes straight to putNInt, null included.
                bufferWriter.putNInt(entry.getValue());

                return bufferWriter.getBuffer();
            }

            private static void deserializeValues(Map<String, Integer> values, byte[] data) throws IOException
            {
                Buffer.Reader bufferReader = new Buffer.Reader(data);

                if (bufferReader.hasMoreData())
                {
                    int valuesCount = bufferReader.pullUInt();
                    for (int i=0; i<valuesCount; ++i)
                        deserializeEntry(values, bufferReader.pullBuffer());
                }
            }

            private static void deserializeEntry(Map<String, Integer> values, byte[] data) throws IOException
            {
                Buffer.Reader bufferReader = new Buffer.Reader(data);

                if (bufferReader.hasMoreData())
                {
                    // Java evaluates arguments left to right, so the key is pulled before the
                    // value, matching the write order in serializeEntry.
                    values.put(bufferReader.pullString(), bufferReader.pullNInt());
                }
            }
        }


        private static class Longs
        {
            private static byte[] serializeValues(Map<String, Long> values)
            {
                Buffer.Writer bufferWriter = new Buffer.Writer();

                Set<Map.Entry<String, Long>> entries = values.entrySet();
                bufferWriter.putUInt(entries.size());

                for (Map.Entry<String, Long> entry : entries)
                    bufferWriter.putBuffer(serializeEntry(entry));

                return bufferWriter.getBuffer();
            }

            private static byte[] serializeEntry(Map.Entry<String, Long> entry)
            {
                Buffer.Writer bufferWriter = new Buffer.Writer();
                bufferWriter.putString(entry.getKey());
                // Longs use the 64-bit nullable writer, so the full long range is kept.
                bufferWriter.putNLong(entry.getValue());

                return bufferWriter.getBuffer();
            }

            private static void deserializeValues(Map<String, Long> values, byte[] data) throws IOException
            {
                Buffer.Reader bufferReader = new Buffer.Reader(data);

                if (bufferReader.hasMoreData())
                {
                    int valuesCount = bufferReader.pullUInt();
                    for (int i=0; i<valuesCount; ++i)
                        deserializeEntry(values, bufferReader.pullBuffer());
                }
            }

            private static void deserializeEntry(Map<String, Long> values, byte[] data) throws IOException
            {
                Buffer.Reader bufferReader = new Buffer.Reader(data);

                if (bufferReader.hasMoreData())
                {
                    // The key is pulled before the value, as with Integers.
                    values.put(bufferReader.pullString(), bufferReader.pullNLong());
                }
            }
        }


        private static class Strings
        {
            private static byte[] serializeValues(Map<String, String> values)
            {
                Buffer.Writer bufferWriter = new Buffer.Writer();

                Set<Map.Entry<String, String>> entries = values.entrySet();
                bufferWriter.putUInt(entries.size());

                for (Map.Entry<String, String> entry : entries)
                    bufferWriter.putBuffer(serializeEntry(entry));

                return bufferWriter.getBuffer();
            }

            private static byte[] serializeEntry(Map.Entry<String, String> entry)
            {
                Buffer.Writer bufferWriter = new Buffer.Writer();
                bufferWriter.putString(entry.getKey());
                bufferWriter.putString(entry.getValue());

                return bufferWriter.getBuffer();
            }

            private static void deserializeValues(Map<String, String> values, byte[] data) throws IOException
            {
                Buffer.Reader bufferReader = new Buffer.Reader(data);

                if (bufferReader.hasMoreData())
                {
                    int valuesCount = bufferReader.pullUInt();
                    for (int i=0; i<valuesCount; ++i)
                        deserializeEntry(values, bufferReader.pullBuffer());
                }
            }

            private static void deserializeEntry(Map<String, String> values, byte[] data) throws IOException
            {
                Buffer.Reader bufferReader = new Buffer.Reader(data);

                if (bufferReader.hasMoreData())
                {
                    // Both pulls run left to right: key first, then value.
                    values.put(bufferReader.pullString(), bufferReader.pullString());
                }
            }
        }
    }




    /**
     * Holds the cryptographic state shared by every storage instance. Its static fields are
     * reached only from inside the Security.class lock taken by buildStorageFile and
     * parseStorageData.
     */
    private static class Security
    {
        /**
         * One slot per file name. Its monitor makes keystore lookups for that name run one at a
         * time. The soft reference lets the collector drop the key entry under memory pressure,
         * after which the next call reloads it.
         */
        private static class HeaderKeyCacheHolder
        {
            SoftReference<PrivateKeyEntry> Reference;
        }

        /**
         * Maps each file name to its slot; slots are added on first use and never removed.
         */
        private static final Map<String, HeaderKeyCacheHolder> m_headerKeys = new HashMap<>();

        /**
         * The last 15-second slot that produced a log line; null until the first keystore failure.
         */
        private static Integer m_lastKeyExceptionTime = null;
        /**
         * m_cipher is static and shared by every storage instance, used under the Security.class
         * lock. Each write creates it with a fresh key; each file loaded replaces it with that
         * file's key and IV.
         */
        private static AesCtrStreamCipherCompat m_cipher = null;
        /**
         * SHA-1 taken from the last header read. validateData uses it once and then clears it.
         */
        private static byte[] m_data_hash = null;

        private static byte[] buildStorageFileHeader(Context context, String filename, byte[] data)
        {
            // A new cipher object replaces the shared one on each write. Its secret key and IV are
            // what this header records.
            m_cipher = new AesCtrStreamCipherCompat(true, null);

            Buffer.Writer bufferWriter = new Buffer.Writer();
            // The header holds three nested buffers in this order: the RSA-wrapped secret key, the
            // IV, and the hash.
            bufferWriter.putBuffer(buildSecretKeyBuffer(context, filename, m_cipher.getSecretKey()));
            bufferWriter.putBuffer(m_cipher.getIV());

            m_cipher.setIV(m_cipher.getIV());
            // The hash covers the plain data, not the ciphertext, so validateData checks the
            // result of decryption.
            bufferWriter.putBuffer(Tools.Crypto.getSha1(data));

            return bufferWriter.getBuffer();
        }

        private static void initializeFromFileHeader(Context context, String filename, byte[] fileHeader) throws IOException
        {
            Buffer.Reader bufferReader = new Buffer.Reader(fileHeader);
            // This is the read path, so a missing key pair is never created here. Without one,
            // readSecretKeyFromBuffer throws, and ensureStorageLoaded then discards the file.
            byte[] secretKey = readSecretKeyFromBuffer(context, filename, bufferReader.pullBuffer());
            byte[] iv = bufferReader.pullBuffer();

            // Pulled in the same order buildStorageFileHeader wrote the three buffers.
            m_data_hash = bufferReader.pullBuffer();

            // This replaces the shared cipher for the decryption that follows. A null secretKey from
            // a failed unwrap is passed on as is.
            m_cipher = new AesCtrStreamCipherCompat(true, secretKey, iv);
        }

        private static byte[] encrypt(byte[] data)
        {
            // Depends on buildStorageFileHeader having set m_cipher just before, inside the same
            // lock.
            return m_cipher.encrypt(data);
        }

        // Data without a stored hash counts as invalid
        private static void validateData(byte[] data) throws IOException
        {
            boolean isValid = false;
            if (m_data_hash != null)
            {
                byte[] currentFileHash = Tools.Crypto.getSha1(data);
                isValid = Tools.Crypto.sameArray(m_data_hash, currentFileHash);
                // Clearing the hash means each header validates one decryption; a second call
                // without a new header fails.
                m_data_hash = null;
            }

            if (!isValid)
                throw new IOException("Invalid data");
        }
        private static byte[] decrypt(byte[] data) throws IOException
        {
            // Uses the cipher built from the file's own key and IV by initializeFromFileHeader.
            return m_cipher.decrypt(data);
        }



        /**
         * Unwraps the symmetric key with the RSA private key using PKCS#1 v1.5 padding. This is
         * the same transformation buildSecretKeyBuffer wraps with and the padding the generated
         * key allows. Cipher errors are swallowed, so the result is null.
         */
        private static byte[] readSecretKeyFromBuffer(Context context, String filename, byte[] buffer) throws IOException
        {
            Buffer.Reader bufferReader = new Buffer.Reader(buffer);

            byte[] result = null;

            // false keeps this lookup from generating, checking or rotating the key pair; only an
            // existing entry is used.
            PrivateKeyEntry headerEncryptionKey = getHeaderEncryptionKeyFromCache(context, filename, false);

            if (headerEncryptionKey == null)
            {
                throw new IOException("KeyStore entry cannot be retrieved: " + filename);
            }
            else
            {
                try
                {
                    Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                    cipher.init(Cipher.DECRYPT_MODE, headerEncryptionKey.getPrivateKey());
                    result = cipher.doFinal(bufferReader.pullBuffer());
                }
                catch (NoSuchAlgorithmException | NoSuchPaddingException | BadPaddingException | IllegalBlockSizeException | InvalidKeyException cipher_ex)
                {}
            }

            return result;
        }

        /**
         * This is the write path, so true here may create the key pair or rotate one close to
         * expiry. Wrapping needs only the public key from the entry's certificate. If no entry is
         * found or the cipher throws, the returned buffer holds nothing.
         */
        private static byte[] buildSecretKeyBuffer(Context context, String filename, byte[] secretKey)
        {
            Buffer.Writer bufferWriter = new Buffer.Writer();

            PrivateKeyEntry headerEncryptionKey = getHeaderEncryptionKeyFromCache(context, filename, true);

            if (headerEncryptionKey != null)
            {
                Certificate publicKey = headerEncryptionKey.getCertificate();
                try
                {
                    Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                    cipher.init(Cipher.ENCRYPT_MODE, publicKey.getPublicKey());

                    bufferWriter.putBuffer(cipher.doFinal(secretKey));
                }
                catch (NoSuchAlgorithmException | NoSuchPaddingException | BadPaddingException | IllegalBlockSizeException | InvalidKeyException cipher_ex)
                {}
            }

            return bufferWriter.getBuffer();
        }

        /**
         * Two locks are used. The map lock is held only long enough to find or create the slot.
         * The slot lock then covers the keystore call, so different file names do not wait on each
         * other's keystore work.
         */
        private static PrivateKeyEntry getHeaderEncryptionKeyFromCache(Context context, String entryName, boolean useSecureKeyStorageIfAvailable)
        {
            PrivateKeyEntry result = null;

            if (entryName != null)
            {
                HeaderKeyCacheHolder cachedKey = null;

                synchronized (m_headerKeys)
                {
                    cachedKey = m_headerKeys.get(entryName);
                    if (cachedKey == null)
                    {
                        cachedKey = new HeaderKeyCacheHolder();
                        m_headerKeys.put(entryName, cachedKey);
                    }
                }

                synchronized (cachedKey)
                {
                    // A cache hit returns without the expiry check in getHeaderEncryptionKey, so
                    // rotation happens only when the entry is first loaded or reloaded after the
                    // soft reference clears. An entry cached by a read also serves later writes.
                    if (cachedKey.Reference != null)
                        result = cachedKey.Reference.get();

                    if (result == null)
                    {
                        result = getHeaderEncryptionKey(context, entryName, useSecureKeyStorageIfAvailable);
                        if (result != null)
                            cachedKey.Reference = new SoftReference<>(result);
                    }
                }
            }

            return result;
        }

        /**
         * From Android P on, the key and certificate are fetched separately and wrapped in a
         * PrivateKeyEntry, falling back to getEntry when getKey finds nothing. Earlier versions
         * use getEntry directly. Either way, the caller still checks the result type.
         */
        private static Entry getPrivateKeyEntry(KeyStore androidKeyStore, String keyName) throws NoSuchAlgorithmException, UnrecoverableEntryException, KeyStoreException
        {
            Entry result = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            {
                Key entryKey = androidKeyStore.getKey(keyName, null);
                if (entryKey != null)
                {
                    Certificate entryCertificate = androidKeyStore.getCertificate(keyName);
                    result = new PrivateKeyEntry((PrivateKey)entryKey, new Certificate[] { entryCertificate });
                }
                else
                {
                    result = androidKeyStore.getEntry(keyName, null);
                }
            }
            else
            {
                result = androidKeyStore.getEntry(keyName, null);
            }

            return result;
        }

        /**
         * Looks up the RSA pair under "HeaderKey-" plus the file name. When
         * useSecureKeyStorageIfAvailable is true it may also rotate or create the pair. Any
         * exception is logged and yields null.
         */
        private static PrivateKeyEntry getHeaderEncryptionKey(Context context, String entryName, boolean useSecureKeyStorageIfAvailable)
        {
            PrivateKeyEntry result = null;

            final String HEADER_ENCRYPTION_KENAME_PREFIX = "HeaderKey-";
            String alias = HEADER_ENCRYPTION_KENAME_PREFIX + entryName;

            try
            {
                KeyStore androidKeyStore = KeyStore.getInstance("AndroidKeyStore");
                // Loading with null is how the Android keystore is opened; it takes no file or
                // password.
                androidKeyStore.load(null);

                if (androidKeyStore.containsAlias(alias))
                {
                    Entry entry = null;
                    try
                    {
                        entry = getPrivateKeyEntry(androidKeyStore, alias);
                    }
                    catch (NullPointerException npe)
                    {
                        // On the write path an NPE from the lookup is swallowed and entry stays
                        // null. Control then reaches the else branch, which deletes the alias so a
                        // new pair is generated below. On the read path the NPE is rethrown into
                        // the outer catch, logged, and null is returned.
                        if (!useSecureKeyStorageIfAvailable)
                            throw npe;
                    }

                    if ((entry != null) && (entry instanceof PrivateKeyEntry))
                    {
                        PrivateKeyEntry privateKeyEntry = (PrivateKeyEntry)entry;

                        // The existing key is still returned when the validity check below fails
                        result = privateKeyEntry;

                        // The validity check runs only on the write path and from API 23, where
                        // KeyInfo is available.
                        if (useSecureKeyStorageIfAvailable && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M))
                        {
                            PrivateKey privateKey = privateKeyEntry.getPrivateKey();
                            KeyFactory factory = KeyFactory.getInstance(privateKey.getAlgorithm(), "AndroidKeyStore");

                            KeyInfo keyInfo = null;
                            try
                            {
                                keyInfo = factory.getKeySpec(privateKey, KeyInfo.class);
                            }
                            catch (InvalidKeySpecException invalidKeySpec)
                            {}

                            if (keyInfo != null)
                            {
                                boolean isValidlyEncrypted = true;
                                Date keyEndValidity = keyInfo.getKeyValidityForOriginationEnd();
                                // A null end date means no limit is recorded, and the key is kept.
                                if (keyEndValidity != null)
                                {
                                    // Keys expiring within six months get replaced
                                    Calendar safeKeyCheckDate = Calendar.getInstance();
                                    safeKeyCheckDate.setTime(keyEndValidity);
                                    safeKeyCheckDate.add(Calendar.MONTH, (-6));

                                    Calendar currentDate = Calendar.getInstance();
                                    // Example: if the end is four months ahead, the threshold lies
                                    // two months in the past, now is after it, and the key is
                                    // deleted. With eight months left, the key stays.
                                    isValidlyEncrypted = !currentDate.after(safeKeyCheckDate);
                                }

                                if (!isValidlyEncrypted)
                                {
                                    androidKeyStore.deleteEntry(alias);
                                    result = null;
                                }
                            }
                        }
                    }
                    else
                    {
                        // An alias that holds no private key entry, or could not be read, is
                        // removed so generation below can reuse the name.
                        androidKeyStore.deleteEntry(alias);
                    }
                }

                // Generation happens only on the write path, after a miss, a removed entry or a
                // rotated key. The read path never creates keys.
                if (useSecureKeyStorageIfAvailable && (result == null))
                {
                    KeyPairGenerator keyGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");

                    AlgorithmParameterSpec keySpec = null;

                    Calendar start = Calendar.getInstance();
                    Calendar end = Calendar.getInstance();
                    // The certificate is valid for one year from now.
                    end.add(Calendar.YEAR, 1);

                    // Before API 23 the older KeyPairGeneratorSpec builder is used, and it takes
                    // the Context. From API 23, KeyGenParameterSpec declares encrypt and decrypt
                    // purposes and PKCS1 padding, which the RSA/ECB/PKCS1Padding ciphers above
                    // need.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                    {
                        keySpec = new KeyPairGeneratorSpec.Builder(context)
                            .setAlias(alias)
                            .setSubject(new X500Principal("CN=" + alias))
                            .setSerialNumber(BigInteger.valueOf(1311768467463790320L))
                            .setStartDate(start.getTime())
                            .setEndDate(end.getTime())
                            .build();
                    }
                    else
                    {
                        keySpec = new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                            .setCertificateSubject(new X500Principal("CN=" + alias))
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                            .setCertificateSerialNumber(BigInteger.valueOf(1311768467463790320L))
                            .setCertificateNotBefore(start.getTime())
                            .setCertificateNotAfter(end.getTime())
                            .build();
                    }

                    keyGenerator.initialize(keySpec);
                    // The keystore provider stores the generated pair under the alias. It is read
                    // back through getPrivateKeyEntry so the result has the same form as a lookup.
                    keyGenerator.generateKeyPair();

                    Entry entry = getPrivateKeyEntry(androidKeyStore, alias);

                    if ((entry != null) && (entry instanceof PrivateKeyEntry))
                    {
                        result = (PrivateKeyEntry)entry;
                    }
                }
            }
            catch (Exception exception)
            {
                // Logs at most once per 15 second slot
                int currentTime = Dates.getPosix(new Date()) / (15);

                // Posix values 30 and 44 both divide to slot 2, so only the first failure is
                // logged; 45 starts slot 3.
                if ((m_lastKeyExceptionTime == null) || (m_lastKeyExceptionTime != currentTime))
                {
                    m_lastKeyExceptionTime = currentTime;

                    StringBuilder sb = new StringBuilder();
                    // The message carries the alias, the exception text, its stack and one level
                    // of cause with its stack.
                    sb.append("EXCEPTION Unable to get Keystore.PrivateKeyEntry [" + alias + "] from AndroidKeyStore, exception: " + exception.toString());
                    StackTraceElement[] stackTrace = exception.getStackTrace();
                    if (stackTrace != null)
                    {
                        for (StackTraceElement traceElement : stackTrace)
                            sb.append("\nat " + traceElement.toString());
                    }

                    Throwable cause = exception.getCause();
                    if (cause != null)
                    {
                        sb.append("\n\nCause: " + cause.toString());
                        stackTrace = cause.getStackTrace();
                        if (stackTrace != null)
                            for (StackTraceElement traceElement : stackTrace)
                                sb.append("\nat " + traceElement.toString());
                    }

                    // Sent to the trace handler obtained from Repository.
                    Repository.getTraceHandler().trace(sb.toString());
                }
            }

            // Null after any exception, or when the read path finds no usable entry.
            return result;
        }
    }
}
