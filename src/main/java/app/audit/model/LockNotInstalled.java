/*
 * Lists active locks whose current state is not installed, sorted by name ignoring case.
 * getTableName returns a nested SELECT that works out each lock's state from its latest
 * installation rows. bindCursor keeps only id, name, reference and comment, and builds lowercased,
 * normalized search copies of name and reference. isAllowed searches those copies, and
 * getRecordKey returns the loaded id.
 */
package app.audit.model;

import app.util.StringUtils;

import app.db.CursorAccessors;
import app.db.TableRecord;
import app.sync.LabelProvider;
import app.sync.RightChecker;

import android.database.Cursor;

/**
 * Loads active locks that are currently not installed.
 */
public class LockNotInstalled extends TableRecord implements LabelProvider, RightChecker {

    public String loadedId;
    public String name;
    public String reference;
    public String comment;
    public String lowerCaseName;
    public String lowerCaseReference;

    @Override
    public final String getRecordKey() {
        return loadedId;
    }

    @Override
    public final String getTableName() {
        // For each active lock, the inner query picks the latest LockInstallation by StartDate and
        // the latest LockInstallationAdded by StateDate. If a LockInstallationAdded row exists,
        // its own Installed value decides, even when a LockInstallation row also exists. Otherwise
        // any LockInstallation means installed, and with neither row the lock counts as not
        // installed. Example: a lock with an installation and an added row with Installed 0 is
        // listed; a lock with only an installation is not.
        String sql = "SELECT Id, Name, Reference, Comment, Installed, InstallationDate, InstallationComment, FK_LockInstallationLevel\n" +
                "FROM (  select l.Id, l.Name, l.Reference, l.Comment,\n" +
                "        case\n" +
                "            when lia.Id is not null then lia.Installed\n" +
                "            when li.Id is not null then 1\n" +
                "            else 0\n" +
                "        end as Installed,\n" +
                "        case\n" +
                "            when lia.Id is not null and lia.Installed = 1 then lia.StateDate\n" +
                "            when lia.Id is not null then NULL\n" +
                "            when li.Id is not null then li.StartDate\n" +
                "            else NULL\n" +
                "        end as InstallationDate,\n" +
                "        case\n" +
                "            when lia.Id is not null and lia.Installed = 1 then lia.Comment\n" +
                "            when lia.Id is not null then NULL\n" +
                "            when li.Id is not null then li.Comment\n" +
                "            else NULL\n" +
                "        end as InstallationComment,\n" +
                "        case\n" +
                "            when lia.Id is not null and lia.Installed = 1 then lia.FK_LockInstallationLevel\n" +
                "            when lia.Id is not null then NULL\n" +
                "            when li.Id is not null then li.FK_LockInstallationLevel\n" +
                "            else NULL\n" +
                "        end as FK_LockInstallationLevel,\n" +
                "        (select li.Id from LockInstallation li where li.FK_Lock = l.Id order by li.StartDate desc limit 1) as li_Id,\n" +
                "        (select lia.Id from LockInstallationAdded lia where lia.FK_Lock = l.Id order by lia.StateDate desc limit 1) as lia_Id\n" +
                "        from Lock l\n" +
                "        left join LockInstallation li on li_Id = li.Id\n" +
                "        left join LockInstallationAdded lia on lia_Id = lia.Id\n" +
                "        where l.Active = 1\n" +
                "    ) l\n" +
                "WHERE Installed = 0\n" +
                "ORDER BY\n" +
                "    Name COLLATE NOCASE ASC";
        return sql;
    }

    /**
     * The query is compared to the lowercased copies with no further case folding, so it must
     * already be lowercased and normalized the same way. A null name or reference was stored as
     * '', which matches only an empty query. Both fields are null until bindCursor runs.
     */
    @Override
    public final boolean isAllowed(String lowerCaseQuery) {
        return lowerCaseName.contains(lowerCaseQuery) || lowerCaseReference.contains(lowerCaseQuery);
    }

    @Override
    public final void bindCursor(Cursor cursor) {
        this.loadedId = CursorAccessors.getString(cursor, cursor.getColumnIndex("Id"));
        this.name = CursorAccessors.getString(cursor, cursor.getColumnIndex("Name"));
        this.reference = CursorAccessors.getString(cursor, cursor.getColumnIndex("Reference"));
        this.comment = CursorAccessors.getString(cursor, cursor.getColumnIndex("Comment"));
        // These copies are built once per row here, so isAllowed only has to do substring tests.
        this.lowerCaseName = name != null ? StringUtils.normalize(name.toLowerCase()) : "";
        this.lowerCaseReference = reference != null ? StringUtils.normalize(reference.toLowerCase()) : "";
    }

    public LockNotInstalled() {}
}
