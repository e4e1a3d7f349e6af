/*
 * Opens and caches the app's SQLite database, preferring a SQLCipher-encrypted file and moving an
 * existing plain file into it. On first use getDatabase calls Open, which deletes a legacy file,
 * tries to export the plain database into the encrypted one, then builds an open helper for
 * whichever file is to be used. Creation and upgrades both replay a raw-resource script statement
 * by statement, and version guards in the script decide which statements run. The key is derived
 * from LocalKeyManager's instance key, so the same key must come out on every open. Close drops
 * the cached handle and helper, so the next getDatabase repeats the whole sequence.
 */
package com.nortedor.mpost.dataaccess;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

import com.nortedor.mpost.R;
import com.nortedor.mpost.business.LocalKeyManager;
import com.nortedor.shared.Tools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import net.sqlcipher.DatabaseErrorHandler;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SupportFactory;

public class DatabaseHelper {

    /**
     * Passed to the helper callback; raising it sends existing files through onUpgrade, which
     * replays the script with the stored version as the guard threshold.
     */
    public final static int DATABASE_VERSION = 103;

    private final static String CLEAR_DATABASE_NAME = "mpost_database.db";
    private final static String ENCRYPTED_DATABASE_NAME = "mpost_encrypted.db";

    /**
     * Process-wide flag, so SQLCipher's native libraries are loaded at most once per process.
     */
    private static boolean m_sqlCipherLibsLoaded = false;

    private final Context m_context;
    private SupportSQLiteOpenHelper m_openHelper = null;
    private SupportSQLiteDatabase m_database = null;

    DatabaseHelper(Context context) {
        m_context = context;
    }

    /**
     * Opens on the first call and again after Close; every caller gets this one shared handle.
     */
    public SupportSQLiteDatabase getDatabase() {
        if(m_database == null)
            Open();
        return m_database;
    }

    /**
     * If the database file cannot be opened, it is deleted and opened once more as a new
     * database. A second failure propagates to the caller.
     */
    private void Open() {
        // The migration check runs before the file name is chosen, so after a successful export
        // the plain file is already gone and the encrypted name is used.
        if(m_openHelper == null) {
            checkOldDatabases(m_context, true);
            // A plain database that could not be exported stays in use.
            m_openHelper = createOpenHelper(m_context, !isFileExists(getDatabaseFile(m_context, CLEAR_DATABASE_NAME)));
        }
        try {
            m_database = m_openHelper.getWritableDatabase();
        } catch (SQLiteException exception) {
            // The helper is reused, so this second attempt creates an empty file and runs
            // onCreate, and the old data is lost.
            removeDatabase(m_context, m_openHelper.getDatabaseName());
            m_database = m_openHelper.getWritableDatabase();
        }
        m_database.execSQL("PRAGMA synchronous=0");
        m_database.execSQL("PRAGMA cipher_memory_security = OFF");
    }

    private static void loadSqlCipherLibs(Context context) {
        if(!m_sqlCipherLibsLoaded) {
            net.sqlcipher.database.SQLiteDatabase.loadLibs(context);
            m_sqlCipherLibsLoaded = true;
        }
    }

    /**
     * With encrypted set, the file name is the encrypted one even when the native library fails to
     * load. In that case the default framework factory opens that file without a key.
     */
    private SupportSQLiteOpenHelper createOpenHelper(Context context, boolean encrypted) {
        SupportSQLiteOpenHelper.Callback callback = new SupportSQLiteOpenHelper.Callback(DATABASE_VERSION){
            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                // A new database replays the whole script with previous version 0, so every
                // guarded statement whose threshold is above 0 runs.
                onUpgrade(db, 0, DATABASE_VERSION);
            }
            @Override
            public void onDowngrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
                // A downgrade replays the full script as if creating from scratch, so guarded
                // statements run again against the existing schema.
                onUpgrade(db, 0, newVersion);
            }
            @Override
            public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
                // Unguarded statements run on every upgrade as well as on creation, so they must
                // cope with a schema that already exists.
                for (String command : getDatabaseCreationScript(context))
                    applyStatement(db, command.trim(), oldVersion);
            }
        };
        SupportSQLiteOpenHelper.Configuration configuration = SupportSQLiteOpenHelper.Configuration.builder(context)
                .name(encrypted ? ENCRYPTED_DATABASE_NAME : CLEAR_DATABASE_NAME)
                .callback(callback)
                .build();
        SupportSQLiteOpenHelper.Factory factory = new FrameworkSQLiteOpenHelperFactory();
        if(encrypted) {
            try {
                loadSqlCipherLibs(context);
                factory = new SupportFactory(getEncryptedDatabaseKeyMaterial(context));
            }
            catch (UnsatisfiedLinkError noNativeLibrary) {
                // Where SQLCipher's native library can't load (on the JVM), the file opens as plain SQLite.
            }
        }
        return factory.create(configuration);
    }

    /**
     * Skips empty chunks and chunks starting with "--". A chunk whose first line is a comment is
     * skipped whole, including any SQL after it. A leading "#if_less_than N" runs the rest only
     * when the previous version is below N: with "#if_less_than 103 ALTER TABLE ...", a file at
     * version 102 runs it and one at 103 does not.
     */
    private void applyStatement(SupportSQLiteDatabase db, String command, int previousVersion) {
        if(command.length() != 0 && !command.startsWith("--")) {
            String prefix = "#if_less_than ";
            boolean applyCommand = true;

            if (command.startsWith(prefix)) {
                command = command.substring(prefix.length()).trim();

                String upToVersionString = getVersionString(command);
                command = command.substring(upToVersionString.length()).trim();
                int upToVersion = 0;

                // A missing or non-numeric version leaves upToVersion at 0, so the guarded
                // statement never runs, because previous versions start at 0.
                try {
                    upToVersion = Integer.parseInt(upToVersionString);
                } catch (NumberFormatException ignored) {
                }

                applyCommand = previousVersion < upToVersion;
            }

            if(applyCommand)
                db.execSQL(command);
        }
    }

    /**
     * Collects the leading run of digits: "103 ALTER" gives "103", and "ALTER" gives an empty
     * string.
     */
    private String getVersionString(String command) {
        StringBuilder value = new StringBuilder();

        for (char c : command.toCharArray()) {
            if(!Character.isDigit(c))
                break;
            value.append(c);
        }

        return value.toString();
    }

    /**
     * Splits on every semicolon, so no statement may contain one, even inside a string literal or
     * trigger body. A read failure yields a single empty chunk, which applyStatement skips,
     * leaving the schema unchanged. Bytes are decoded with the platform default charset.
     */
    private String[] getDatabaseCreationScript(Context context) {
        final InputStream inputStream = context.getResources().openRawResource(R.raw.database_creation_script);
        String text = "";

        try {
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            text = new String(buffer);
        }
        catch (IOException ignored) {
        }
        finally {
            try {
                inputStream.close();
            }
            catch (IOException ignored) {
            }
        }

        return text.split(";");
    }

    /**
     * Deletes the legacy "mpost_database" file. Then, when upgrade is set and a plain file exists,
     * it exports that file unless an encrypted file is already there. The plain file is deleted
     * only once an encrypted file exists, whether it was just exported or left from before.
     */
    private static void checkOldDatabases(Context context, boolean upgrade) {
        removeDatabase(context, "mpost_database");
        if(upgrade) {
            if (isFileExists(getDatabaseFile(context, CLEAR_DATABASE_NAME))) {
                // The plain file is kept when export leaves no encrypted file.
                if (!isFileExists(getDatabaseFile(context, ENCRYPTED_DATABASE_NAME)))
                    encryptClearDatabase(context);
                if (isFileExists(getDatabaseFile(context, ENCRYPTED_DATABASE_NAME)))
                    removeDatabase(context, CLEAR_DATABASE_NAME);
            }
        }
    }

    /**
     * Uses SQLCipher's attach-and-export: it attaches the target with the key, runs
     * sqlcipher_export, copies the schema version into user_version so the helper does not see
     * version 0 and run onCreate, then detaches. Any error, including a missing native library, is
     * swallowed, and the caller checks whether the encrypted file exists.
     */
    private static void encryptClearDatabase(Context context) {
        try {
            loadSqlCipherLibs(context);

            String destPath = getDatabaseFile(context, ENCRYPTED_DATABASE_NAME).getPath();
            String destKey = getEncryptedDatabaseKey(context);
            // A null key opens the source unencrypted.
            SQLiteDatabase sourceDb = SQLiteDatabase.openDatabase(getDatabaseFile(context, CLEAR_DATABASE_NAME).getPath(), (byte[])null, (SQLiteDatabase.CursorFactory)null, SQLiteDatabase.CREATE_IF_NECESSARY, (SQLiteDatabaseHook)null, (DatabaseErrorHandler)null);
            boolean okCopy = false;

            try {
                // The key is embedded as a SQL literal with its single quotes doubled.
                sourceDb.execSQL("ATTACH DATABASE '" + destPath + "' AS encrypted KEY '" + destKey.replaceAll("'", "''") + "'");
                Cursor cursor = sourceDb.rawQuery("SELECT sqlcipher_export('encrypted')", null);
                try {
                    // The export counts as successful when the query returns a row.
                    okCopy = cursor.moveToFirst();
                }
                finally {
                    if(cursor != null)
                        cursor.close();
                }
                if(okCopy)
                    sourceDb.execSQL("PRAGMA encrypted.user_version=" + sourceDb.getVersion());
                sourceDb.execSQL("DETACH DATABASE encrypted");
            }
            catch (Exception exception){
                okCopy = false;
            }
            finally {
                // A failed or partial export leaves no encrypted file, so the plain database
                // stays and the next open tries the export again.
                if(!okCopy)
                    removeDatabase(context, ENCRYPTED_DATABASE_NAME);
                sourceDb.close();
            }
        }
        catch (Exception | UnsatisfiedLinkError ignored) {
        }
    }

    private static byte[] getEncryptedDatabaseKeyMaterial(Context context) {
        // UTF-8 bytes of the same x'...' string used in the ATTACH, so the export and later opens
        // use one key.
        return Tools.Strings.getUTF8(getEncryptedDatabaseKey(context));
    }

    /**
     * Derives a 32-byte raw key from the base64 instance key. The decoded bytes are doubled until
     * they are at least 32 long, then resized to 32: for example, 20 bytes become 40 and then 32.
     * The hex is wrapped as x'...', SQLCipher's raw-key form. A null or empty decode result gives
     * an empty string.
     */
    private static String getEncryptedDatabaseKey(Context context) {
        String encryptedDatabaseKey = "";
        byte[] base64Key = Tools.Converts.fromB64(LocalKeyManager.getInstanceKey(context));
        if(base64Key != null && base64Key.length > 0) {
            byte[] databaseKey = base64Key;
            while (databaseKey.length < 32)
                databaseKey = Tools.Buffer.concatBuffers(databaseKey, databaseKey);
            encryptedDatabaseKey = "x'" + Tools.Strings.getHexString(Tools.Buffer.resizeBuffer(databaseKey, 32)) + "'";
        }
        return encryptedDatabaseKey;
    }

    /**
     * The framework call also deletes the journal and WAL companion files. Missing files are
     * skipped, and errors are ignored.
     */
    private static void removeDatabase(Context context, String databaseName) {
        try {
            File file = getDatabaseFile(context, databaseName);
            if(isFileExists(file))
                android.database.sqlite.SQLiteDatabase.deleteDatabase(file);
        }
        catch (Exception ignored) {
        }
    }

    private static boolean isFileExists(File file) {
        return file != null && file.exists();
    }

    private static File getDatabaseFile(Context context, String databaseName) {
        // Returns null without a context, and isFileExists treats that as absent.
        return context != null ? context.getDatabasePath(databaseName) : null;
    }

    /**
     * After this, the next getDatabase builds a new helper, which runs the migration check again.
     */
    void Close() {
        if(m_database != null) {
            try {
                m_database.close();
            }
            catch (IOException ignored) {
            }
            m_database = null;
        }
        if(m_openHelper != null) {
            m_openHelper.close();
            m_openHelper = null;
        }
    }
}
