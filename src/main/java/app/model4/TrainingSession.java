/*
 * A training session is stored in the TrainingSession table. It has its own key, passed to
 * KeyedRecord by the constructor, plus a long serverId, a status string, participant and officer
 * details, a planned course duration and several dates. writeFields puts these into ContentValues,
 * and readFields reads the same columns back from a cursor row.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;

import app.db.KeyedRecord;

/**
 * Une session de formation.
 */

public class TrainingSession extends KeyedRecord
{
    /**
     * A primitive long, so it always has a value, 0 when unset, and it is always written.
     */
    public long serverId;
    public Date stateDate;
    public Date scheduledDate;
    public String status;
    public String participantGuid;
    public String officerId;
    public String officerName;
    /**
     * An int number of minutes; 0 when not set.
     */
    public int coursesDurationMinutes;
    public Date trainingStartDate;
    public Date trainingEndDate;

    /**
     * Passes the given key to KeyedRecord.
     */
    public TrainingSession(String pId)
    {
        super(pId);
    }

    public TrainingSession()
    {
        super();
    }

    /**
     * Every date column is read with readDate, and every date is written with putDate in
     * writeFields.
     */
    @Override
    public void readFields(Cursor pCursor)
    {
        serverId = readLong( pCursor, "ServerId" );
        stateDate = readDate( pCursor, "StateDate" );
        scheduledDate = readDate( pCursor, "ScheduledDate" );
        status = readString( pCursor, "Status" );
        // The field name participantGuid is stored under the column ParticipantGUID, and officerId
        // under OfficerID.
        participantGuid = readString( pCursor, "ParticipantGUID" );
        officerId = readString( pCursor, "OfficerID" );
        officerName = readString( pCursor, "OfficerName" );
        coursesDurationMinutes = readInt( pCursor, "CoursesDurationMinutes" );
        trainingStartDate = readDate( pCursor, "TrainingStartDate" );
        trainingEndDate = readDate( pCursor, "TrainingEndDate" );
    }

    @Override
    public void writeFields(ContentValues pValues)
    {
        // The primitive is autoboxed for ContentValues, so ServerId is written even when it is 0.
        pValues.put( "ServerId", serverId );
        putDate( pValues, "StateDate", stateDate );
        putDate( pValues, "ScheduledDate", scheduledDate );
        pValues.put( "Status", status );
        pValues.put( "ParticipantGUID", participantGuid );
        pValues.put( "OfficerID", officerId );
        pValues.put( "OfficerName", officerName );
        pValues.put( "CoursesDurationMinutes", coursesDurationMinutes );
        putDate( pValues, "TrainingStartDate", trainingStartDate );
        putDate( pValues, "TrainingEndDate", trainingEndDate );
    }

    @Override
    public String getTableName()
    {
        return "TrainingSession";
    }
}
