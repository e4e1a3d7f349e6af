package com.nortedor.mview.dataaccess;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * La prise en charge de la base de données de ce contexte de données.
 */
public final class DataContext {
    private static final String TAG = "DataContext";
    /**
     * One helper per key. Because getDatabase always normalises to the application context, this
     * normally holds a single entry.
     */
    private static final Hashtable<Context, DatabaseHelper> m_helpers = new Hashtable<Context, DatabaseHelper>();

    /**
     * Retourne un objet Database pour manipuler la base de données en lecture et écriture.
     *
     * @param context
     *            Contexte d'exécution de l'application.
     * @return La base de données en lecture et écriture disponible ou null si elle n'a pu
     *         être ouverte.
     */
    public static SQLiteDatabase getDatabase(Context context) {
        // A null context is logged with an exception so the stack trace shows the caller. It
        // returns null instead of throwing, so every caller must handle a null database.
        if (context == null) {
            Log.e(TAG, "context argument should not be null",
                    new IllegalArgumentException("context argument should not be null"));
            return null;
        }

        // Keying on the application context lets all activities share one helper. It also keeps
        // the static map from holding on to an activity.
        context = context.getApplicationContext();

        // Obtient selon le contexte une instance de DatabaseHelper
        DatabaseHelper databaseHelper;
        if (!m_helpers.containsKey(context)) {
            m_helpers.put(context, new DatabaseHelper(context));
        }
        databaseHelper = m_helpers.get(context);

        // The database opens lazily on first use. Open failures surface as exceptions from
        // getWritableDatabase, not as null.
        return databaseHelper.getDatabase();
    }

    /**
     * Ferme tous les connecteurs vers les bases de données gérées.
     */
    public static void closeAll() {
        // Closes every helper and then forgets it, so the next getDatabase builds a new helper and
        // reopens the file.
        for (DatabaseHelper databaseHelper : m_helpers.values()) {
            databaseHelper.close();
        }
        m_helpers.clear();
    }

    // Constructeur privée
    private DataContext() {
    }

    /**
     * Effectue la requête et retourne la collection d'objets associés (vide si aucun).
     *
     * @param objectType
     *            Type d'objet à rechercher.
     * @param context
     *            Contexte d'exécution de l'application.
     * @param sqlStatement
     *            Instruction SQL pour la sélection.
     * @param selectionArgs
     *            Arguments de sélection.
     * @return La liste d'objets contenant les informations sélectionnées.
     */
    public static <T extends DataObject> ArrayList<T> findCollectionBySql(Context context, Class<T> objectType, String sqlStatement, String[] selectionArgs) {
        // The statement must select the columns that buildEntity reads. If rowid is not selected,
        // loaded objects keep rowID -1, and update and delete then fall back to the primary key.
        // If objectType has no accessible no-arg constructor, every row is skipped silently.
        T dataObject = null;
        ArrayList<T> result = new ArrayList<>();

        SQLiteDatabase db = getDatabase(context);
        if (db != null) {
            // selectionArgs are bound in order to the "?" placeholders in sqlStatement.
            Cursor cursor = db.rawQuery(sqlStatement, selectionArgs);
            try {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        try {
                            dataObject = objectType.newInstance();
                        } catch (IllegalAccessException | InstantiationException e) {
                            dataObject = null;
                        }

                        if (dataObject != null) {
                            dataObject.loadEntity(cursor);
                            result.add(dataObject);
                        }
                        // Advances even when the row was skipped; otherwise the loop would never
                        // end.
                        cursor.moveToNext();
                    }
                }
            } finally {
                // Runs even if loadEntity throws, so the cursor is never leaked.
                cursor.close();
            }
        }

        // Never null. The list is empty when the database is unavailable, no row matches, or the
        // type cannot be instantiated.
        return result;
    }


    /**
     * Charge de la base de données l'ensemble des objets associés a la classe et retourne une
     * collection d'objets.
     *
     * @param classType
     *            Le type de classe des objets à charger.
     * @param context
     *            Contexte d'exécution de l'application.
     * @return Une collection d'objets d'instances associées, vide si aucun.
     */
    public static <T extends DataObject> List<T> findAll(Context context, Class<T> classType) {
        // A throwaway instance supplies the table name and column list. getColumns includes rowid,
        // so every loaded item carries its rowID.
        List<T> list = new ArrayList<T>();

        // Récupère une instance respective du type associé
        T dataObject = null;
        try {
            dataObject = classType.newInstance();
        } catch (IllegalAccessException | InstantiationException e) {
            dataObject = null;
        }

        if (dataObject != null) {
            // Récupère une instance de la base de données
            SQLiteDatabase db = getDatabase(context);
            if (db != null) {
                // Effectue une requête pour l'ensemble des objets
                Cursor cursor =
                        db.query(dataObject.getTableName(), dataObject.getColumns(), null, null,
                                null, null, null);

                try {
                    if (cursor.moveToFirst()) {
                        while (!cursor.isAfterLast()) {
                            T newItem;

                            try {
                                newItem = classType.newInstance();
                            } catch (IllegalAccessException | InstantiationException e) {
                                newItem = null;
                            }

                            if (newItem != null) {
                                newItem.loadEntity(cursor);
                                list.add(newItem);
                            }
                            // Advances even when the row was skipped; otherwise the loop would
                            // never end.
                            cursor.moveToNext();
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return list;
    }

    /**
     * Retourne la première occurrence d'objet de la db.
     */
    public static <T extends DataObject> T findFirst(Context context, Class<T> classType) {
        // Récupère une instance respective du type associé
        T dataObject = null;
        try {
            dataObject = classType.newInstance();
        } catch (IllegalAccessException | InstantiationException e) {
            dataObject = null;
        }

        // The instance built for the query is reused as the result. With no ORDER BY, "first" is
        // whichever row SQLite returns first. Returns null when the type cannot be created, the
        // database is unavailable, or the table is empty.
        if (dataObject != null) {
            // Récupère une instance de la base de données
            SQLiteDatabase db = getDatabase(context);
            if (db != null) {
                // Effectue une requête pour l'ensemble des objets
                Cursor cursor = db.query(dataObject.getTableName(), dataObject.getColumns(), null,
                        null, null, null, null);
                // Checked before moveToFirst, so an empty table returns null instead of reading
                // from an invalid position.
                try {
                    if (cursor.getCount() == 0) {
                        // Aucune donnée, retourne null.
                        dataObject = null;
                    }

                    if (dataObject != null) {
                        // Charge l'objet à partir de la première ligne.
                        cursor.moveToFirst();
                        dataObject.loadEntity(cursor);
                    }
                } finally {
                    cursor.close();
                }
            }
        }

        return dataObject;
    }

    /**
     * Optimise la base de données pour la défragmenter et améliorer ses performances.
     * 
     * @param context
     *            Contexte d'exécution de l'application.
     */
    public static void vacuum(Context context) {
        // Rewrites the entire database file on the calling thread. It must not run while this
        // connection has a transaction open.
        SQLiteDatabase db = getDatabase(context);
        if (db != null) {
            // Commande VACUUM non supportée dans les transactions
            db.execSQL("VACUUM");
        }
    }

    /**
     * Supprime le contenu de la table associé à l'objet et au contexte spécifié.
     *
     * @param context
     *            Contexte d'exécution de l'application.
     * @param classType
     *            Le type de classe des objets à supprimer.
     */
    public static <T extends DataObject> void deleteTable(Context context, Class<T> classType) {
        // A null context yields a null database, which makes this a no-op.
        SQLiteDatabase db = getDatabase(context);
        deleteTable(db, classType);
    }

    /**
     * Supprime le contenu de la table associé à l'objet et au contexte spécifié.
     *
     * @param db
     *            La base de données à utiliser.
     * @param classType
     *            Le type de classe des objets à supprimer.
     */
    public static <T extends DataObject> void deleteTable(SQLiteDatabase db, Class<T> classType) {
        // Removes all rows but keeps the table and its schema.
        if (db != null) {
            // Récupère une instance respective du type associé
            T dataObject = null;
            try {
                dataObject = classType.newInstance();
            } catch (IllegalAccessException | InstantiationException e) {
                dataObject = null;
            }

            if (dataObject != null && db != null) {
                // Supprime du contenu de la table
                db.delete(dataObject.getTableName(), null, null);
            }
        }
    }
}
