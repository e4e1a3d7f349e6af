/*
 * One course inside a training session, stored in the TrainingSessionContent table and linked to
 * its session by FK_TrainingSession. It copies course details such as id, GUID, title, description
 * and planned minutes. It also holds the run's status, start date and start nanos, actual minutes,
 * an optional understood flag, a comment and two signature foreign keys. writeFields and
 * readFields map these to and from the same columns; the understood flag is handled inline because
 * it has three states.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;

import app.db.KeyedRecord;

/**
 * Contenu d'une session de formation.
 */

public class TrainingSessionContent extends KeyedRecord
{
    public long serverId;
    public String trainingSessionId;
    public long courseId;
    public String courseGuid;
    public String courseTitle;
    public String courseDescription;
    public int courseDurationMinutes;
    /**
     * An int here, unlike the String status of a training session.
     */
    public int status;
    public Date startDate;
    /**
     * Stored and read in its own StartNanos column, separate from StartDate.
     */
    public long startNanos;
    public int actualDurationMinutes;
    /**
     * A Boolean object rather than a boolean, so null can mean "not answered" alongside true and
     * false.
     */
    public Boolean trainingUnderstood;
    public String trainingComment;
    public String officerSignatureId;
    public String instructorSignatureId;

    public TrainingSessionContent(String pId)
    {
        super(pId);
    }

    public TrainingSessionContent()
    {
        super();
    }

    @Override
    public void readFields(Cursor pCursor)
    {
        serverId = readLong( pCursor, "ServerId" );
        trainingSessionId = readString( pCursor, "FK_TrainingSession" );
        courseId = readLong( pCursor, "CourseID" );
        courseGuid = readString( pCursor, "CourseGUID" );
        courseTitle = readString( pCursor, "CourseTitle" );
        courseDescription = readString( pCursor, "CourseDescription" );
        courseDurationMinutes = readInt( pCursor, "CourseDurationMinutes" );
        status = readInt( pCursor, "Status" );
        startDate = readDate( pCursor, "StartDate" );
        startNanos = readLong( pCursor, "StartNanos" );
        actualDurationMinutes = readInt( pCursor, "ActualDurationMinutes" );
        {
            // Handled by hand rather than through a read helper, so that a null column can be kept
            // as null instead of becoming false.
            int i = pCursor.getColumnIndex( "TrainingUnderstood" );
            // A null column gives null, a stored 0 gives false, and any other integer, for example
            // 1, gives true.
            trainingUnderstood = pCursor.isNull( i ) ? null : ( pCursor.getInt( i ) != 0 );
        }
        trainingComment = readString( pCursor, "TrainingComment" );
        officerSignatureId = readString( pCursor, "FK_OfficerSignature" );
        instructorSignatureId = readString( pCursor, "FK_InstructorSignature" );
    }

    @Override
    public void writeFields(ContentValues pValues)
    {
        pValues.put( "ServerId", serverId );
        pValues.put( "FK_TrainingSession", trainingSessionId );
        pValues.put( "CourseID", courseId );
        pValues.put( "CourseGUID", courseGuid );
        pValues.put( "CourseTitle", courseTitle );
        pValues.put( "CourseDescription", courseDescription );
        pValues.put( "CourseDurationMinutes", courseDurationMinutes );
        pValues.put( "Status", status );
        putDate( pValues, "StartDate", startDate );
        pValues.put( "StartNanos", startNanos );
        pValues.put( "ActualDurationMinutes", actualDurationMinutes );
        // Maps true to 1, false to 0 and null to null. The conditional's type is Integer, so the
        // null branch passes through without being unboxed.
        pValues.put( "TrainingUnderstood", trainingUnderstood != null ? ( trainingUnderstood ? 1 : 0 ) : null );
        pValues.put( "TrainingComment", trainingComment );
        pValues.put( "FK_OfficerSignature", officerSignatureId );
        pValues.put( "FK_InstructorSignature", instructorSignatureId );
    }

    @Override
    public String getTableName()
    {
        return "TrainingSessionContent";
    }
}
