/*
 * Wraps a stored course record and adds access to its strips. Most getters and setters pass
 * straight through to the wrapped record. The strips are loaded once, on first request, from
 * records whose ObjectID matches this course's ID, and then kept. Delete removes those strip
 * records before deleting the course itself.
 */
package com.nortedor.mpost.business.dom;

import android.content.Context;

import com.nortedor.mpost.business.ApplicationServer;
import com.nortedor.mpost.business.BusinessObject;
import com.nortedor.mpost.dataaccess.DataContext;
import com.nortedor.mpost.dataaccess.dom.CourseDAE;
import com.nortedor.mpost.dataaccess.dom.StripDAE;
import com.nortedor.shared.Tools;

import java.util.ArrayList;
import java.util.List;

public class CourseBSE extends BusinessObject<CourseDAE> {

    /**
     * Null until getStrips first runs; after that the cached list is returned, so strips stored
     * later are not seen.
     */
    private List<StripDAE> m_strips;
    //======
    //INNER
    //======
    public String getName() {
        return m_InnerObject.getName();
    }

    public void setName(String value) {
        m_InnerObject.setName(value);
    }

    public int getMaxDuration(){
        return m_InnerObject.getMaxDuration();
    }

    public String getCourseType(){
        return m_InnerObject.getCourseType();
    }

    public String getMemo() {
        return m_InnerObject.getMemo();
    }

    public int getMinStripNumber() {
        return m_InnerObject.getMinStripNumber();
    }

    public int getLastUsageCount() {
        return m_InnerObject.getLastUsageCount();
    }

    public void setLastUsageCount(int count) {
        m_InnerObject.setLastUsageCount(count);
    }

    public Integer getGpsTrackingInterval(){
        return m_InnerObject.getGpsTrackingInterval();
    }

    public boolean getTrackGpsPositions() {
        return m_InnerObject.getTrackGpsPositions();
    }

    //=======
    //STRIPS
    //=======
    public List<StripDAE> getStrips() {
        if (m_strips == null) {
            String courseID = getStringID();
            if (!Tools.Strings.isEmpty(courseID)) {
                // Strips are matched on ObjectID equal to the course ID and returned in ascending
                // Rank order.
                m_strips = DataContext.findAll(ApplicationServer.getApplicationContext(), StripDAE.class, "ObjectID=?", courseID, "Rank ASC");
            }
            else {
                // A course with no ID gets an empty list rather than null.
                m_strips = new ArrayList<StripDAE>();
            }
        }
        return m_strips;
    }

    @Override
    public void Delete() {
        //Delete associated StripDAE
        String courseID = getStringID();
        if (!Tools.Strings.isEmpty(courseID)) {
            Context applicationContext = ApplicationServer.getApplicationContext();
            DataContext.deleteTable(applicationContext, StripDAE.class, "ObjectID=?", new String[]{courseID});
        }
        super.Delete();
    }

    //=========
    //LIFECYCLE
    //=========
    public CourseBSE(CourseDAE course){
        super(course);
    }

    public CourseBSE(String courseID){
        super(courseID);
    }
}
