/*
 * Derives a database key string from the instance key kept in preferences, and deletes a named
 * database file. Both are static helpers that share no state with the instance, whose fields hold
 * the context and the open-helper references.
 */
package app.db;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import app.util.ByteArrayUtils;
import app.util.PreferenceStore;
import app.util.ServiceLocator;
import app.util.StringUtils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.nortedor.mpost.business.LocalKeyManager;

import java.io.File;

public final class DatabaseHelper {
   public static boolean initialized;
   public SupportSQLiteOpenHelper openHelper = null;
   public SupportSQLiteDatabase database = null;
   public final Context context;

   public DatabaseHelper(Context context) {
      this.context = context;
   }

   // Builds a 32-byte key from the stored instance key, as an x'..' hex literal; empty when no key exists.
   public static String getEncryptionKey(Context context) {
      PreferenceStore preferences = ServiceLocator.preferences;
      String storedKey = preferences.readString(context, "INSTANCE_KEY");
      // A missing key triggers ensureInstanceKey, and the preference is read again only when that
      // call reports success.
      if(StringUtils.isEmpty(storedKey) && LocalKeyManager.ensureInstanceKey(context)) {
         storedKey = preferences.readString(context, "INSTANCE_KEY");
      }

      byte[] keyBytes;
      String source;
      if(storedKey == null) {
         source = "";
      } else {
         source = storedKey;
      }

      keyBytes = StringUtils.decodeToBytes(source);
      // A null preference, a null decode result or zero decoded bytes all end in the empty return.
      if(keyBytes != null && keyBytes.length > 0) {
         // Repeat the key material until it covers 32 bytes.
         while(keyBytes.length < 32) {
            // Doubling means 12 bytes grow to 24 and then 48 before being cut to 32, while a
            // 40-byte key skips the loop.
            keyBytes = ByteArrayUtils.concat(keyBytes, keyBytes);
         }

         byte[] key = ByteArrayUtils.copyOf(32, keyBytes);
         String hex = StringUtils.toHex(key, 0, key.length);
         storedKey = "x\'" + hex + "\'";
         return storedKey;
      } else {
         storedKey = "";
         return storedKey;
      }
   }

   public static void deleteDatabase(Context context, String name) {
      try {
         File databaseFile;
         if(context != null) {
            databaseFile = context.getDatabasePath(name);
         } else {
            databaseFile = null;
         }

         if(databaseFile != null && databaseFile.exists()) {
            // Runs only for an existing path, and a null context or any exception ends quietly.
            // SQLiteDatabase.deleteDatabase also removes the journal and side files that sit next
            // to the database.
            SQLiteDatabase.deleteDatabase(databaseFile);
         }
      } catch (Exception e) {
         // Failures are ignored.
      }
   }
}
