/*
 * Downloads comments for a list of requested ids and stores any it does not already have as
 * NonComplianceTopic rows. The notes of each new topic are stored as NonComplianceItem rows, and
 * all writes for one call share a single transaction. The ids list is changed in place: each
 * returned comment's id is removed from it, so the boolean result tells whether every requested id
 * came back.
 */
package app.sync2;

import android.content.Context;
import app.db.DatabaseManager;
import app.model4.NonComplianceItem;
import app.model4.NonComplianceTopic;
import app.util.ServiceLocator;
import app.util.StringUtils;
import app.util.DataStore.Comment;
import app.util.DataStore.Note;
import java.util.ArrayList;
import java.util.List;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class LocationSync
{
	//--------------------------------------------------------------------------------------------------
	// synchronization
	//--------------------------------------------------------------------------------------------------

	public static boolean syncLocations(Context context, ArrayList<String> entries)
	{
		boolean result = true;

		// An empty list sends no request and returns true.
		if (!entries.isEmpty())
		{
			List<Comment> synced = ServiceLocator.syncInfo.fetchComments(entries);

			// A null response leaves entries unchanged, so the check below returns false.
			if (synced != null)
			{
				SupportSQLiteDatabase db = DatabaseManager.getDatabase(context);
				db.beginTransaction();

				try
				{
					for (Comment comment : synced)
					{
						// try to load the topic from the database
						NonComplianceTopic token = DatabaseManager.findById(context, NonComplianceTopic.class, comment.id);
						// Existing topics are left as they are, and notes are only read for topics
						// created here, so an already stored topic never gains new items through
						// this method.
						if (token == null)
						{
							// create new
							token = new NonComplianceTopic(comment.id);
							token.name = comment.name;
							token.stateDate = StringUtils.normalizeDate(StringUtils.parseDate(comment.dateText));
							DatabaseManager.save(context, token, true);

							// load items
							if (comment.notes != null)
							{
								for (Note note : comment.notes)
								{
									// try to load the item from the database
									NonComplianceItem item = DatabaseManager.findById(context, NonComplianceItem.class, note.id);
									if (item == null)
									{
										// create new
										item = new NonComplianceItem(note.id);
										item.name = note.name;
										item.nonComplianceTopicId = comment.id;
										DatabaseManager.save(context, item, true);
									}
								}
							}
						}
						// The id is removed whether the topic was new or already stored, so
						// afterward entries holds only ids the service did not return.
						entries.remove(comment.id);
					}

					db.setTransactionSuccessful();
				}
				finally
				{
					db.endTransaction();
				}
			}

			// An exception inside the loop skips setTransactionSuccessful, so endTransaction rolls
			// the writes back and the exception leaves the method before this line.
			result = entries.isEmpty();
		}

		return result;
	}
}
