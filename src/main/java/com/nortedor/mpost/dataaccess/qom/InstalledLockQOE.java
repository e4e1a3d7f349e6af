/*
 * Loads each active lock that counts as currently installed, together with the details of its
 * current installation. The class acts as both the query and the row entity: getQuery supplies the
 * SQL, and buildEntity copies one cursor row into the fields. buildEntity then precomputes
 * lowercased values without diacritics, which match searches.
 */
package com.nortedor.mpost.dataaccess.qom;

import android.database.Cursor;

import com.nortedor.mpost.business.IMatchable;
import com.nortedor.mpost.business.IStringIdentified;
import com.nortedor.mpost.dataaccess.QueryObject;
import com.nortedor.shared.Tools;

import java.util.Date;

@SuppressWarnings("unused")
public class InstalledLockQOE extends QueryObject implements IStringIdentified, IMatchable
{
    private String m_id;
    private String m_name;
    private String m_reference;
    private String m_comment;
    private Date m_installationDate;
    private String m_installationComment;
    private Long m_lockInstallationLevelID;

    /**
     * Normalized copies of name and reference. They are filled only by buildEntity, which must run
     * before match is called.
     */
    private String m_matchableName;
    private String m_matchableReference;

    public String getId()
    {
        return m_id;
    }

    public String getName()
    {
        return m_name;
    }

    public String getReference()
    {
        return m_reference;
    }

    public String getComment()
    {
        return m_comment;
    }

    public Date getInstallationDate()
    {
        return m_installationDate;
    }

    public String getInstallationComment()
    {
        return m_installationComment;
    }

    public Long getLockInstallationLevelID()
    {
        return m_lockInstallationLevelID;
    }

    @Override
    public String getStringID()
    {
        return m_id;
    }

    /**
     * Uses a plain case-sensitive contains against lowercased values without diacritics. Search
     * text therefore only matches if the caller has normalized it the same way, for example "ab"
     * rather than "AB".
     */
    @Override
    public boolean match(String text)
    {
        return m_matchableName.contains(text) || m_matchableReference.contains(text);
    }

    private static final String KEY_ID = "Id";
    private static final String KEY_NAME = "Name";
    private static final String KEY_REFERENCE = "Reference";
    private static final String KEY_COMMENT = "Comment";
    private static final String KEY_INSTALLATIONDATE = "InstallationDate";
    private static final String KEY_INSTALLATIONCOMMENT = "InstallationComment";
    private static final String KEY_FK_LOCKINSTALLATIONLEVEL = "FK_LockInstallationLevel";

    /**
     * For each active lock, the query picks the latest LockInstallation by StartDate and the
     * latest LockInstallationAdded by StateDate. The added record, when present, overrides the
     * other. For example, a lock whose latest added record has Installed = 0 is dropped even if it
     * has a LockInstallation row. An added record with Installed = 1 supplies StateDate, Comment
     * and level. A lock with only a LockInstallation row counts as installed and uses that row's
     * StartDate, Comment and level.
     */
    private static final String QUERY = "SELECT Id, Name, Reference, Comment, Installed, InstallationDate, InstallationComment, FK_LockInstallationLevel\n" +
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

    @Override
    protected String getQuery()
    {
        return QUERY;
    }

    /**
     * Reads columns by name, so the aliases in QUERY must keep these exact names. A null
     * FK_LockInstallationLevel becomes a null Long rather than zero.
     */
    @Override
    protected void buildEntity(Cursor cursor)
    {
        m_id = getFieldValueAsString(cursor, KEY_ID);
        m_name = getFieldValueAsString(cursor, KEY_NAME);
        m_reference = getFieldValueAsString(cursor, KEY_REFERENCE);
        m_comment = getFieldValueAsString(cursor, KEY_COMMENT);
        m_installationDate = getFieldValueAsDate(cursor, KEY_INSTALLATIONDATE);
        m_installationComment = getFieldValueAsString(cursor, KEY_INSTALLATIONCOMMENT);
        m_lockInstallationLevelID = getFieldValueAsNullableLong(cursor, KEY_FK_LOCKINSTALLATIONLEVEL);

        makeMatchableValues();
    }

    /**
     * A null name or reference becomes "", so match never meets a null.
     */
    private void makeMatchableValues()
    {
        m_matchableName = m_name != null ? Tools.Strings.noDiacritic(m_name.toLowerCase()) : "";

        m_matchableReference = m_reference != null ? Tools.Strings.noDiacritic(m_reference.toLowerCase()) : "";
    }
}
