/*
 * Open-helper callback that builds and upgrades the schema by replaying one SQL script from the
 * app's raw resources. onCreate passes version 0 so that every statement runs. onUpgrade passes
 * the old version, so a guarded statement runs only when its bound is above it, while unguarded
 * statements run every time.
 */
package app.db;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public final class SqlScriptMigration extends SupportSQLiteOpenHelper.Callback {
   public final Context context;
   public final DatabaseHelper helper;

   public SqlScriptMigration(DatabaseHelper helper, Context context) {
      // Schema version 103, as com.nortedor.mpost.dataaccess.DatabaseHelper.DATABASE_VERSION.
      super(103);
      this.helper = helper;
      this.context = context;
   }

   @Override
   public final void onCreate(SupportSQLiteDatabase db) {
      migrate(db, 0);
   }

   @Override
   public final void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
      // newVersion is not consulted, and unguarded statements run again against the existing
      // schema on each upgrade.
      migrate(db, oldVersion);
   }

   // Runs the bundled SQL script. A statement prefixed with "#if_less_than N"
   // only runs when the given version is below N.
   public final void migrate(SupportSQLiteDatabase db, int version) {
      InputStream stream = this.context.getResources().openRawResource(2131689475);

      String script;
      try {
         // available() sizes the buffer and one read fills it; the bytes are decoded with the
         // platform default charset.
         byte[] buffer = new byte[stream.available()];
         stream.read(buffer);
         String text = new String(buffer);
         script = text;
      } catch (IOException e) {
         script = "";
      } finally {
         try {
            stream.close();
         } catch (IOException closeError) {
         }
      }

      // Statements are separated by semicolons. Pieces that are blank after trimming or that start
      // with -- are skipped, so a comment must stand as its own piece.
      String[] statements = script.split(";");
      int index = 0;

      for(int count = statements.length; index < count; ++index) {
         String statement = statements[index].trim();
         if(statement.length() != 0 && !statement.startsWith("--")) {
            boolean execute;
            if(statement.startsWith("#if_less_than ")) {
               // 14 is the length of "#if_less_than ". For "#if_less_than 90 ALTER TABLE ...", the
               // digits are 90 and the statement runs at version 89 but not at 90 or above.
               String rest = statement.substring(14).trim();
               StringBuilder digits = new StringBuilder();
               char[] chars = rest.toCharArray();
               int charIndex = 0;

               for(int charCount = chars.length; charIndex < charCount; ++charIndex) {
                  char current = chars[charIndex];
                  if(!Character.isDigit(current)) {
                     break;
                  }

                  digits.append(current);
               }

               String versionText = digits.toString();
               statement = rest.substring(versionText.length()).trim();
               int requiredVersion;
               try {
                  requiredVersion = Integer.parseInt(versionText);
               } catch (NumberFormatException e) {
                  // Without digits the bound becomes 0, which no non-negative version is below, so
                  // the statement is skipped.
                  requiredVersion = 0;
               }

               if(version < requiredVersion) {
                  execute = true;
               } else {
                  execute = false;
               }
            } else {
               execute = true;
            }

            if(execute) {
               db.execSQL(statement);
            }
         }
      }

   }
}
