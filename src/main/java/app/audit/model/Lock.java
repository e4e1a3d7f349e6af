/*
 * Represents an active lock whose latest installation state says it is installed, read from a
 * single query. getTableName builds the SELECT, and bindCursor copies one row into the fields and
 * fills lowercase search copies of name and reference. isAllowed filters on those copies, so
 * bindCursor has to run first: isAllowed reads the copies without a null check.
 */
package app.audit.model;

import app.util.StringUtils;

import app.sync.LabelProvider;

import app.sync.RightChecker;

import app.db.CursorAccessors;

import app.db.TableRecord;

import android.database.Cursor;

import java.util.Date;

public class Lock extends TableRecord implements LabelProvider, RightChecker {

	public String lockId;
	public String name; 
	public String reference;
	public String comment; 
	public Date installationDate; 
	public String installationComment; 
	public Long installationLevelId;

	public String lowerName;
	public String lowerReference;
	
	/**
	 * For each active lock, the inner query picks the newest LockInstallation by StartDate and the
	 * newest LockInstallationAdded by StateDate. A LockInstallationAdded row wins when present:
	 * its Installed flag decides, and its date, comment and level are used only when Installed =
	 * 1. With only a LockInstallation, the lock counts as installed with that row's values; with
	 * neither, it counts as not installed. The outer WHERE keeps installed locks, sorted by name
	 * ignoring case.
	 */
	@Override
	public final String getTableName() {
		return "SELECT Id, Name, Reference, Comment, Installed, InstallationDate, InstallationComment, FK_LockInstallationLevel\n" +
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
				"WHERE Installed = 1\n" +
				"ORDER BY\n" +
				"    Name COLLATE NOCASE ASC";
	}

	/**
	 * Used to filter locks in list by filter string.
	 *
	 * @param compare the filter string
	 */
	@Override
	public final boolean isAllowed(String compare) {
		// Substring match on the lowercase copies of name and reference; an empty filter matches
		// every lock.
		return lowerName.contains(compare) || lowerReference.contains(compare);
	}

	/**
	 * Reads the cursor's current row into the public fields.
	 *
	 * @param crsr cursor positioned on the row
	 */
	@Override
	public final void bindCursor(Cursor crsr) {
		lockId = CursorAccessors.getString(crsr, crsr.getColumnIndex("Id"));
		name = CursorAccessors.getString(crsr, crsr.getColumnIndex("Name"));
		reference = CursorAccessors.getString(crsr, crsr.getColumnIndex("Reference"));
		comment = CursorAccessors.getString(crsr, crsr.getColumnIndex("Comment"));
		installationDate = CursorAccessors.getDate(crsr, "InstallationDate");
		installationComment = CursorAccessors.getString(crsr, crsr.getColumnIndex("InstallationComment"));
		// Read as a nullable Long, so a lock without an installation level keeps null instead of a
		// number.
		installationLevelId = CursorAccessors.getLongOrNull(crsr,"FK_LockInstallationLevel");

		// A null name or reference becomes "", so isAllowed never calls contains on null.
		lowerName = name != null ? StringUtils.normalize(name.toLowerCase()) : "";
		lowerReference= reference != null ? StringUtils.normalize(reference.toLowerCase()) : "";
	}

	@Override
	public final String getRecordKey() {
		return this.lockId;
	}

}
