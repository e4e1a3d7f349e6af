/*
 * Maps a VisitCustomField row to fields and back. bindCursor fills the fields from the current
 * cursor row and fillValues writes the same nine columns. Field and column names differ for
 * mandatory (IsMandatory) and for the two FK_ keys (FK_VisitSubForm, FK_CustomList), so edits must
 * touch both methods.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.CursorAccessors;
import app.db.DbRecord;

public class VisitCustomField extends DbRecord {
	public String id;
	public String visitSubFormId;
	public String name;
	/**
	 * Read as true for any nonzero IsMandatory value and written with DbRecord.putBoolean.
	 */
	public boolean mandatory;
	public int rank;
	public String type;
	/**
	 * Stored and returned as plain text; nothing in this class fetches or checks it.
	 */
	public String imageCanvasUrl;
	/**
	 * Uses the same FK_CustomList column name as CustomList and CustomListItem.
	 */
	public String customListId;
	public String tag;
	
	public VisitCustomField(){
	}
	
	@Override
	public final String getStringId(){
		return id;
	}
	
	@Override
	public final boolean hasStringId(){
		return false;
	}
	
	@Override
	public final String getTableName(){
		return "VisitCustomField";
	}
	
	@Override
	public final void bindCursor(Cursor c){
		int idcid = c.getColumnIndex("Id");
		id = CursorAccessors.getString(c, idcid);
		int visitSubFormIdcid = c.getColumnIndex("FK_VisitSubForm");
		visitSubFormId = CursorAccessors.getString(c, visitSubFormIdcid);
		int namecid = c.getColumnIndex("Name");
		name = CursorAccessors.getString(c, namecid);
		mandatory = CursorAccessors.getInt(c, "IsMandatory") != 0;
		rank = CursorAccessors.getInt(c, "Rank");
		int typecid = c.getColumnIndex("Type");
		type = CursorAccessors.getString(c, typecid);
		int imageCanvasUrlcid = c.getColumnIndex("ImageCanvasUrl");
		imageCanvasUrl = CursorAccessors.getString(c, imageCanvasUrlcid);
		int customListIdcid = c.getColumnIndex("FK_CustomList");
		customListId = CursorAccessors.getString(c, customListIdcid);
		int tagcid = c.getColumnIndex("Tag");
		tag = CursorAccessors.getString(c, tagcid);
	}
	
	@Override
	public final void fillValues(ContentValues cv){
		cv.put("Id", id);
		cv.put("FK_VisitSubForm", visitSubFormId);
		cv.put("Name", name);
		DbRecord.putBoolean(cv, "IsMandatory", mandatory);
		cv.put("Rank", (float) rank);
		cv.put("Type", type);
		cv.put("ImageCanvasUrl", imageCanvasUrl);
		cv.put("FK_CustomList", customListId);
		cv.put("Tag", tag);
	}
}
