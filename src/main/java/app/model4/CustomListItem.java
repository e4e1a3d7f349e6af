/*
 * Maps a CustomListItem row to fields and back; readFields and writeFields use matching column
 * names, and the id is kept by the KeyedRecord base.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.KeyedRecord;

public class CustomListItem extends KeyedRecord {
	public String name;
	public int rank;
	public String tag;
	/**
	 * Field names differ from their columns: this one is FK_CustomList and customListItemId is
	 * FK_CustomListItem, in both readFields and writeFields.
	 */
	public String customListId;
	public String customListItemId;
	
	public CustomListItem(String id){
		super(id);
	}
	
	public CustomListItem(){
	}
	
	@Override
	public final String getTableName(){
		return "CustomListItem";
	}
	
	@Override
	public final void readFields(Cursor c){
		name = readString(c, "Name");
		rank = readInt(c, "Rank");
		tag = readString(c, "Tag");
		customListId = readString(c, "FK_CustomList");
		customListItemId = readString(c, "FK_CustomListItem");
	}
	
	@Override
	public final void writeFields(ContentValues cv){
		cv.put("Name", name);
		cv.put("Rank", rank);
		cv.put("Tag", tag);
		cv.put("FK_CustomList", customListId);
		cv.put("FK_CustomListItem", customListItemId);
	}
}
