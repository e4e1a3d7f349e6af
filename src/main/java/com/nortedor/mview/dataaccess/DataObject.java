package com.nortedor.mview.dataaccess;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nortedor.mview.MViewTools;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Une classe de base regroupant les opérations effectuées dans la base de données sur un objet
 * partagé.
 * <p>
 * Un objet ainsi enregistré est accompagné d'un rowid qui est un alias unique à cette table.
 * </p>
 */
public abstract class DataObject {
    /**
     * Constante clé de colonne rowid de la base de données.
     */
    private static final String KEY_ROWID = "rowid";

    /**
     * Identifiant de colonne rowid de l'objet dans la base de données.
     */
    private long m_rowID = -1;

    /**
     * Nom de la table de la base de données dans laquelle est mappée la classe.
     * 
     * @return Le nom de la table de la base de données.
     */
    protected abstract String getTableName();

    /**
     * Retourne le nom de la clé primaire.
     * 
     * @return Le nom de la colonne de clé primaire.
     */
    protected abstract String getPrimaryKeyFieldName();

    /**
     * Retourne la valeur chaîne de la clé primaire associée à l'objet.
     * 
     * @return La chaîne qui compose la clé primaire.
     */
    protected abstract String getPrimaryKeyValueAsString();

    /**
     * Vérifie si la valeur de la clé primaire n'est pas défini.
     *
     * @return true ou false selon si la valeur de la clé primaire n'est pas défini.
     */
    protected abstract boolean isPrimaryKeyEmpty();

    /**
     * Obtient le rowID de l'objet associé à la base de données.
     *
     * @return L'identifiant rowID de l'objet dans la table associé dans la base de données.
     */
    public long getRowID() {
        // This is -1 until insert or a load sets it. It is not reset by delete.
        return m_rowID;
    }

    /**
     * Instance un tableau contentValue contenant l'ensemble des valeurs de l'objet.
     *
     * @param values
     *            Jeu de couple clé-valeur résultant à insérer dans la base de données.
     */
    protected abstract void fillContentValues(ContentValues values);

    /**
     * Sauvegarde l'objet en base de données locale.
     * 
     * @param context
     *            Contexte d'exécution de l'application.
     * @return La valeur de rowID associé à l'objet.
     */
    public long insert(Context context) {
        // A null context yields a null database, so nothing is written and the current rowID is
        // returned.
        SQLiteDatabase db = DataContext.getDatabase(context);
        return insert(db);
    }

    /**
     * Sauvegarde l'objet dans la base de données locale.
     * 
     * @param db
     *            La base de données.
     * @return La valeur de rowID associé à l'objet.
     */
    public long insert(SQLiteDatabase db) {
        // With a null database, m_rowID is left as is, which is -1 for an object never stored.
        if (db != null) {
            ContentValues values = new ContentValues();
            fillContentValues(values);
            // SQLiteDatabase.insert returns -1 on failure, which overwrites any earlier rowID.
            // Calling insert twice adds a second row, and the object then tracks the newest one.
            m_rowID = db.insert(getTableName(), null, values);
        }
        return m_rowID;
    }

    /**
     * Met à jour l'objet dans la base de données locale.
     * 
     * @param context
     *            Contexte d'exécution de l'application.
     * @return true ou false selon si l'objet a été mise à jour.
     */
    public boolean update(Context context) {
        SQLiteDatabase db = DataContext.getDatabase(context);
        return update(db);
    }

    /**
     * Met à jour l'objet dans la base de données.
     * 
     * @param db
     *            Base de donnée.
     * @return true ou false selon si l'objet a été mise à jour.
     */
    public boolean update(SQLiteDatabase db) {
        // A null database returns false, just as when no row matched.
        if (db == null)
            return false;
        ContentValues values = new ContentValues();
        fillContentValues(values);

        // rowid is preferred when known because it names exactly one row. Otherwise
        // getPrimaryKeyValueAsString must be non-null, since a null bind argument is rejected.
        // Several rows are updated if the key is not unique.
        String columnName;
        String columnValue;
        
        // Vérifie si l'objet a été inséré avec une insertion en base de données
        if (m_rowID >= 0) {
            columnName = KEY_ROWID;
            columnValue = String.valueOf(m_rowID);
        } else {
            // Utilise la clé primaire
            columnName = getPrimaryKeyFieldName();
            columnValue = getPrimaryKeyValueAsString();
        }
        
        // Met à jour la ligne correspondante
        long count = db.update(getTableName(), values, columnName + "=?", new String[] {columnValue});
        // True when at least one row changed.
        return count > 0;
    }


    /**
     * Supprime l'objet dans la base de données.
     * 
     * @param context
     *            Le contexte Renseigne le context dans lequel nous nous trouvons.
     * @return true ou false selon si l'objet a été supprimé.
     */
    public boolean delete(Context context) {
        SQLiteDatabase db = DataContext.getDatabase(context);
        return delete(db);
    }

    /**
     * Supprime l'objet dans la base de données.
     * 
     * @param db
     *            La base de données.
     * @return true ou false selon si l'objet a été supprimé.
     */
    public boolean delete(SQLiteDatabase db) {
        // A null database returns false, just as when no row matched.
        if (db == null)
            return false;

        // rowid is used when known; otherwise the primary key is used. m_rowID is kept after
        // deletion, so a later update or delete on this object targets that rowid again.
        String columnName;
        String columnValue;
        
        // Vérifie si l'objet a été inséré avec une insertion en base de données
        if (m_rowID >= 0) {
            columnName = KEY_ROWID;
            columnValue = String.valueOf(m_rowID);
        } else {
            // Utilise la clé primaire
            columnName = getPrimaryKeyFieldName();
            columnValue = getPrimaryKeyValueAsString();
        }
        
        // Supprime la ligne correspondante
        long count = 
                db.delete(getTableName(), columnName + "=?", new String[] {columnValue});
        return count > 0;
    }

    /**
     * Charge la première occurrence de l'objet dans la base de données.
     *
     * @param context
     *            Le contexte Renseigne le context dans lequel nous nous trouvons.
     * @param where
     *            Spécifie le critère de recherche de l'objet.
     * @param whereArgs
     *            Spécifie les valeurs associées au critère de recherche de l'objet.
     * @return true ou false selon si l'objet a été chargé.
     */
    public boolean loadFirst(Context context, String where, String[] whereArgs) {
        // A null where loads the first row of the table. Returns false, leaving fields untouched,
        // when the database is unavailable or no row matches.
        SQLiteDatabase db = DataContext.getDatabase(context);
        if (db == null)
            return false;
        // Columns come from getColumns, so they always include rowid plus everything
        // fillContentValues writes.
        Cursor cursor = db.query(getTableName(), getColumns(), where, whereArgs, null, null,
                null);
        return internalLoad(cursor);
    }

    /**
     * Charge l'objet dans la base de données à partir de la clé primaire spécifiée.
     * 
     * @param context
     *            Le contexte Renseigne le context dans lequel nous nous trouvons.
     * @param primaryKey
     *            Clé primaire de l'objet à charger.
     * @return true ou false selon si l'objet a été chargé.
     */
    public boolean load(Context context, String primaryKey) {
        // primaryKey must be non-null, since a null bind argument is rejected.
        return loadFirst(context, getPrimaryKeyFieldName() + "=?", new String[] {primaryKey});
    }

    /**
     * Charge l'objet dans la base de données à partir du rowid spécifié.
     * 
     * @param context
     *            Le contexte Renseigne le context dans lequel nous nous trouvons.
     * @param rowID
     *            Rowid de l'objet à charger.
     * @return true ou false selon si l'objet a été chargé.
     */
    public boolean loadByRowID(Context context, long rowID) {
        return loadFirst(context, KEY_ROWID + "=?", new String[] {String.valueOf(rowID)});
    }

    /**
     * Assigne au curseur spécifié à l'objet.
     * 
     * @param cursor
     *            Curseur contenant les informations de l'objet.
     */
    public final void loadEntity(Cursor cursor) {
        // rowid is read first and tolerates a missing column, becoming -1. buildEntity then fills
        // the subclass fields.
        if (cursor == null)
            return;
        m_rowID = getFieldValueAsLong(cursor, KEY_ROWID, -1);
        buildEntity(cursor); // Effectue l'assignation d'instance de l'objet
    }

    /**
     * Assigne au curseurs spécifiée à l'objet.
     * 
     * @param cursor
     *            Information de liaison de l'objet.
     * @return true ou false selon si l'objet a été chargé.
     */
    private boolean internalLoad(Cursor cursor) {
        // Closes the cursor on both the empty and the loaded path.
        if (cursor.getCount() == 0) {
            cursor.close();
            return false;
        }

        // Charge un objet
        try {
            cursor.moveToFirst();
            loadEntity(cursor);
        } finally {
            cursor.close();
        }

        return true;
    }

    /**
     * Initialise l'objet à partir de valeurs d'un curseur.
     * 
     * @param cursor
     *            Curseur contenant les informations de l'objet.
     */
    protected abstract void buildEntity(Cursor cursor);

    /**
     * Retourne le tableau contenant les noms des colonnes définis dans cet objet.
     * 
     * @return Les noms des colonnes de l'objet.
     */
    public String[] getColumns() {
        // Column names come from fillContentValues, so reads always match what insert writes. A
        // key is listed even when its value is null. Only the rowid key matters here, not its
        // value.
        ContentValues values = new ContentValues();

        // Ajoute la colonne rowid
        setFieldValue(values, KEY_ROWID, m_rowID);

        // Ajoute les colonnes propres à l'objet
        fillContentValues(values);

        // Transfère chaque élément dans un tableau
        Set<Map.Entry<String, Object>> set = values.valueSet();
        // valueSet order is not insertion order, so the column order is unspecified. Readers must
        // look columns up by name, as the getFieldValueAs methods do.
        String[] columns = new String[set.size()];
        Iterator<Map.Entry<String, Object>> iterator = set.iterator();
        int index = 0;
        while (iterator.hasNext()) {
            columns[index] = iterator.next().getKey();
            index++;
        }

        return columns;
    }

    /**
     * Affecte une nouvelle valeur à la colonne spécifiée pour le curseur donné.
     * 
     * @param values
     *            Affectation de la ligne de colonne.
     * @param key
     *            Nom de la colonne de table de la base de données.
     * @param value
     *            Valeur à associer avec la colonne spécifiée.
     */
    public static void setFieldValue(ContentValues values, String key, boolean value) {
        // Stored as 1 or 0. getFieldValueAsBoolean treats any non-zero value as true.
        setFieldValue(values, key, value ? 1 : 0);
    }

    /**
     * A null Integer is stored as SQL NULL.
     */
    public static void setFieldValue(ContentValues values, String key, Integer value) {
        values.put(key, value);
    }

    public static void setFieldValue(ContentValues values, String key, int value) {
        values.put(key, value);
    }

    public static void setFieldValue(ContentValues values, String key, long value) {
        values.put(key, value);
    }

    public static void setFieldValue(ContentValues values, String key, float value) {
        values.put(key, value);
    }

    public static void setFieldValue(ContentValues values, String key, double value) {
        values.put(key, value);
    }

    /**
     * Dates are stored as strings produced by MViewTools.Dates.dateToSqlString, and null is stored
     * as NULL. getFieldValueAsDate parses them with the paired sqlStringToDate, so both must stay
     * in step.
     */
    public static void setFieldValue(ContentValues values, String key, Date value) {
        String dateValue;
        if (value != null) {
            dateValue = MViewTools.Dates.dateToSqlString(value);
        } else {
            dateValue = null;
        }
        values.put(key, dateValue);
    }

    public static void setFieldValue(ContentValues values, String key, String value) {
        values.put(key, value);
    }

    /**
     * The column must be present, since a missing column gives index -1. NULL reads as false.
     */
    public static boolean getFieldValueAsBoolean(Cursor cursok, String fieldName) {
        int i = getFieldValueAsInt(cursok, fieldName);
        return i != 0;
    }

    /**
     * Returns null when the column is missing or holds NULL, so absence is distinguishable from 0.
     */
    public static Integer getFieldValueAsInteger(Cursor cursor, String fieldName) {
        int index = cursor.getColumnIndex(fieldName);
        return index >= 0 && !cursor.isNull(index) ? Integer.valueOf(cursor.getInt(index)) : null;
    }

    /**
     * Unlike the Integer reader, this one requires the column to be present. NULL reads as 0.
     */
    public static int getFieldValueAsInt(Cursor cursor, String fieldName) {
        int index = cursor.getColumnIndex(fieldName);
        return cursor.isNull(index) ? 0 : cursor.getInt(index);
    }

    /**
     * Returns the default both for a missing column and for NULL.
     */
    private static long getFieldValueAsLong(Cursor cursor, String fieldName, long defaulValue) {
        int index = cursor.getColumnIndex(fieldName);
        return index >= 0 && !cursor.isNull(index) ? cursor.getLong(index) : defaulValue;
    }

    /**
     * The default of 0 makes a missing column or NULL indistinguishable from a stored 0.
     */
    public static long getFieldValueAsLong(Cursor cursor, String fieldName) {
        return getFieldValueAsLong(cursor, fieldName, 0);
    }

    /**
     * The column must be present. NULL reads as 0.
     */
    public static float getFieldValueAsFloat(Cursor cursor, String fieldName) {
        int index = cursor.getColumnIndex(fieldName);
        return cursor.isNull(index) ? 0 : cursor.getFloat(index);
    }

    /**
     * The column must be present. NULL reads as 0.
     */
    public static double getFieldValueAsDouble(Cursor cursor, String fieldName) {
        int index = cursor.getColumnIndex(fieldName);
        return cursor.isNull(index) ? 0 : cursor.getDouble(index);
    }

    /**
     * The column must be present. NULL reads as null.
     */
    public static Date getFieldValueAsDate(Cursor cursor, String fieldName) {
        Date ret;
        int index = cursor.getColumnIndex(fieldName);
        if (cursor.isNull(index)) {
            ret = null;
        } else {
            String dateString = cursor.getString(index);
            ret = MViewTools.Dates.sqlStringToDate(dateString);
        }
        return ret;
    }

    /**
     * The column must be present. NULL reads as null.
     */
    public static String getFieldValueAsString(Cursor cursor, String fieldName) {
        String ret;
        int index = cursor.getColumnIndex(fieldName);
        if (cursor.isNull(index)) {
            ret = null;
        } else {
            ret = cursor.getString(index);
        }
        return ret;
    }
}
