package com.nortedor.mview.dataaccess;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nortedor.mview.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * Regroupe les fonctions de création et d'ouverture de la base de donnée.
 */
public class DatabaseHelper {
    private static final String DATABASE_NAME = "mview_database.db";
    /**
     * onUpgrade reruns the full creation script. Raising this version therefore executes every
     * statement again on existing tables, so they must tolerate that.
     */
    private static final int DATABASE_VERSION = 1;

    private final Context m_context;

    private OpenHelper m_openHelper = null;
    private SQLiteDatabase m_database = null;

    /**
     * Modèle de la base de données.
     */
    private class OpenHelper extends SQLiteOpenHelper {
        public OpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
            String[] script = getDatabaseCreationScript();
            // Crée les tables de la base de données
            for (int i = 0; i < script.length; i++) {
                String statement = script[i];

                // Évite les commentaires et les espaces vides
                statement = statement.trim();
                // The script is split on every ";", so a semicolon inside a literal or trigger
                // body cuts a statement apart. A segment beginning with "--" is skipped whole,
                // including any statement that follows the comment within it.
                if (statement.length() > 0 && !statement.startsWith("--")) {
                    database.execSQL(statement);
                }
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            onCreate(database);
        }

        /**
         * Retourne le script SQL de création de la base de données.
         */
        private String[] getDatabaseCreationScript() {
            // Récupère le script de création
            InputStream stream = m_context.getResources().openRawResource(R.raw.database_init);
            // If reading fails, the script stays empty and onCreate creates no tables.
            String statementBytes = "";

            try {
                byte bytes[] = new byte[stream.available()];
                stream.read(bytes);
                statementBytes = new String(bytes);
            } catch (IOException ex) {
            } finally {
                try {
                    stream.close();
                } catch (IOException ex) {
                }
            }

            // Divise par segment SQL
            return statementBytes.split(";");
        }
    }

    /**
     * Constructeur de la classe qui utilise le contexte de l'application passé en paramètre.
     * 
     * @param context
     *            Contexte d'exécution de l'application.
     */
    public DatabaseHelper(Context context) {
        m_context = context;
    }

    /**
     * Retourne un objet Database pour manipuler la base de données en lecture et écriture.
     * 
     * @return La base de données en lecture et écriture, ouverte au besoin.
     */
    public SQLiteDatabase getDatabase() {
        // Vérifie si la base de donnée est déjà ouverte
        if (m_database == null) {
            // Opens on first request, and again after close.
            open();
        }
        return m_database;
    }

    /**
     * Cette méthode tente de créer une helper de base de données pour ouvrir la base de données en écriture.
     * Cette méthode lancera une exception en cas d'échec lors de l'ouverture de la base de données.
     */
    public void open() {
        // Crée une instance de SQLite ouvert si besoin
        if (m_openHelper == null) {
            m_openHelper = new OpenHelper(m_context);
        }
        // May create or upgrade the file, which runs onCreate or onUpgrade. It throws if the
        // database cannot be opened.
        m_database = m_openHelper.getWritableDatabase();
        m_database.execSQL("PRAGMA synchronous=0");
    }

    /**
     * Ferme la base de donnée.
     */
    public void close() {
        // Both fields are reset, so getDatabase reopens from scratch afterwards.
        if (m_database != null) {
            m_database.close();
            m_database = null;
        }

        if (m_openHelper != null) {
            m_openHelper.close();
            m_openHelper = null;
        }
    }
}
