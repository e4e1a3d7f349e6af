/*
 * Represents a round on a course, storing its dates, end state, justification and server ID in a
 * RoundDAE. The course and the list of strip checks made during the round are loaded lazily and
 * cached; the strip list stays cached until invalidateStripCheckedsCache() is called. Deleting a
 * round deletes its strip checks first.
 */
package com.nortedor.mpost.business.dom;

import com.nortedor.mpost.business.ApplicationServer;
import com.nortedor.mpost.business.BusinessContext;
import com.nortedor.mpost.business.BusinessObject;
import com.nortedor.mpost.dataaccess.DataContext;
import com.nortedor.mpost.dataaccess.dom.RoundDAE;
import com.nortedor.mpost.dataaccess.dom.StripCheckedDAE;
import com.nortedor.shared.Tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * This class represent a round.
 */

public class RoundBSE extends BusinessObject<RoundDAE> {
    /**
     * Cached course; setCourse() keeps it and the DAE's course ID in step.
     */
    private CourseBSE m_course;

    // REF
    private ArrayList<StripCheckedBSE> m_stripCheckeds;

    public CourseBSE getCourse() {
        // An empty course ID leaves the cache null, so each call repeats the check and returns
        // null.
        if(m_course == null) {
            String uid = m_InnerObject.getCourseID();
            if(!Tools.Strings.isEmpty(uid))
                m_course = BusinessContext.getObject(CourseBSE.class, uid);
        }
        return m_course;
    }

    private void setCourse(CourseBSE course) {
        m_course = course;
        m_InnerObject.setCourseID(m_course != null ? m_course.getStringID(): null);
    }

    public Date getStartDate() {
        return m_InnerObject.getStartDate();
    }

    private void setStartDate(Date dt) {
        m_InnerObject.setStartDate(dt);
    }

    public Date getEndDate() {
        return m_InnerObject.getEndDate();
    }

    private void setEndDate(Date dt) {
        m_InnerObject.setEndDate(dt);
    }

    public String getJustifyReason() {
        return m_InnerObject.getJustifyReason();
    }

    public void setJustifyReason(String value) {
        m_InnerObject.setJustifyReason(value);
    }

    public boolean isEnded() {
        return m_InnerObject.isEnded();
    }

    public void setIsEnded(boolean value) {
        m_InnerObject.setIsEnded(value);
    }

    public String getServerId() {
        return m_InnerObject.getServerId();
    }

    public void setServerId(String value) {
        m_InnerObject.setServerId(value);
    }

    /**
     * Get all stripcheckeds of this round.
     * @return list of strip checked linked to this round.
     */
    public List<StripCheckedBSE> getStripCheckeds() {
        // Built once per cache lifetime, ordered by DateUTC and then Rank; callers that add strip
        // checks must invalidate it to see them.
        if(m_stripCheckeds == null) {
            m_stripCheckeds = new ArrayList<>();
            String roundUID = getStringID();
            // A round without an ID, for example one not yet saved, caches an empty list.
            if(!Tools.Strings.isEmpty(roundUID)) {
                Iterator iterator = DataContext.FindCollectionBySql(ApplicationServer.getApplicationContext(), StripCheckedDAE.class,
                        "SELECT * FROM StripChecked WHERE FK_Round=? ORDER BY DateUTC ASC, Rank ASC",
                        roundUID).iterator();

                while(iterator.hasNext()) {
                    StripCheckedBSE stripChecked = BusinessContext.getObject(StripCheckedBSE.class, (StripCheckedDAE) iterator.next());
                    // Entries the business context cannot build are skipped.
                    if(stripChecked != null)
                        m_stripCheckeds.add(stripChecked);
                }
            }
        }

        return m_stripCheckeds;
    }

    public void invalidateStripCheckedsCache() {
        m_stripCheckeds = null;
    }

    /**
     * Starts at 1 and adds one per strip check of type 1 to 4, so types [1, 5, 3] give rank 3;
     * other types do not consume a rank.
     */
    public int getNextStripCheckedRank() {
        int result = 1;

        for(StripCheckedBSE stripCheckedBSE: getStripCheckeds()) {
            // only strip checked types 1 to 4 take a rank
            switch(stripCheckedBSE.getType()) {
                case 1:
                case 2:
                case 3:
                case 4:
                    result++;
                    break;
            }
        }

        return result;
    }

    @Override
    public void Delete() {
        // Child strip checks are deleted before the round itself.
        for(StripCheckedBSE stripChecked: getStripCheckeds())
            stripChecked.Delete();

        super.Delete();
    }

    //region Constructor
    public RoundBSE(CourseBSE course, Date startDate) {
        // A new round always starts not ended; the course ID is copied into the DAE by
        // setCourse().
        setCourse(course);
        setStartDate(startDate);
        setIsEnded(false);
    }

    public RoundBSE(RoundDAE roundDAE) {
        super(roundDAE);
    }

    public RoundBSE(String stringID) {
        super(stringID);
    }
    //endregion
}
