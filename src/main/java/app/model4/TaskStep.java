/*
 * A task step is stored in the TaskStep table. Its key goes through the KeyedRecord constructors.
 * writeFields puts the step's type, task link, rank, two dates and a data string into
 * ContentValues, and readFields reads those same columns back.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;

import app.db.KeyedRecord;

/**
 * A step of a task, stored in the TaskStep table.
 */

public class TaskStep extends KeyedRecord
{
    public int type;
    public String taskId;
    public int rank;
    public Date startDate;
    public Date endDate;
    public String data;

    /**
     * Passes the given key to KeyedRecord; the no-argument constructor below leaves key handling
     * to KeyedRecord.
     */
    public TaskStep(String pId)
    {
        super(pId);
    }

    public TaskStep()
    {
        super();
    }

    @Override
    public void readFields(Cursor pCursor)
    {
        type = readInt( pCursor, "Type");
        taskId = readString( pCursor, "FK_Task" );
        rank = readInt( pCursor, "Rank");
        // Both date columns are read with readDate and written with putDate, under names ending in
        // UTC.
        startDate = readDate( pCursor, "StartDateUTC" );
        endDate = readDate( pCursor, "EndDateUTC" );
        data = readString( pCursor, "Data" );
    }

    @Override
    public void writeFields(ContentValues pValues)
    {
        // Type and Rank are plain ints, so they are always written, with 0 when unset.
        pValues.put( "Type", type );
        pValues.put( "FK_Task", taskId );
        pValues.put( "Rank", rank );
        putDate( pValues, "StartDateUTC", startDate );
        putDate( pValues, "EndDateUTC", endDate );
        pValues.put( "Data", data );
    }

    @Override
    public String getTableName()
    {
        return "TaskStep";
    }
}
