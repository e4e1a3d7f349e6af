/*
 * Maps a VisitSubForm row to fields and back. bindCursor copies the Id, the FK_VisitType key,
 * rank, type, custom name and five flag columns from the current cursor row, and fillValues writes
 * them under the same ten column names, so adding a column means editing both methods.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.CursorAccessors;
import app.db.DbRecord;

public class VisitSubForm extends DbRecord {
	public String id;
	public String visitTypeId;
	public int rank;
	public String type;
	/**
	 * Each of the five flags is stored as an integer: reading turns any nonzero value into true,
	 * and writing goes through DbRecord.putBoolean.
	 */
	public boolean isMandatory;
	public boolean isVisitorName;
	public boolean isVisitorPicture;
	public boolean isVisitorCompany;
	/**
	 * Read by looked-up column index like the other text columns, while ints and flags are read by
	 * column name.
	 */
	public String customName;
	public boolean forCheckout;
	
	public VisitSubForm(){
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
		return "VisitSubForm";
	}
	
	@Override
	public final void bindCursor(Cursor c){
		int idcid = c.getColumnIndex("Id");
		id = CursorAccessors.getString(c, idcid);
		int visitTypeIdcid = c.getColumnIndex("FK_VisitType");
		visitTypeId = CursorAccessors.getString(c, visitTypeIdcid);
		rank = CursorAccessors.getInt(c, "Rank");
		int typecid = c.getColumnIndex("Type");
		type = CursorAccessors.getString(c, typecid);
		isMandatory = CursorAccessors.getInt(c, "IsMandatory") != 0;
		isVisitorName = CursorAccessors.getInt(c, "IsVisitorName") != 0;
		isVisitorPicture = CursorAccessors.getInt(c, "IsVisitorPicture") != 0;
		isVisitorCompany = CursorAccessors.getInt(c, "IsVisitorCompany") != 0;
		int customNamecid = c.getColumnIndex("CustomName");
		customName = CursorAccessors.getString(c, customNamecid);
		forCheckout = CursorAccessors.getInt(c, "ForCheckout") != 0;
	}
	
	@Override
	public final void fillValues(ContentValues cv){
		cv.put("Id", id);
		cv.put("FK_VisitType", visitTypeId);
		cv.put("Rank", (float) rank);
		cv.put("Type", type);
		DbRecord.putBoolean(cv, "IsMandatory", isMandatory);
		DbRecord.putBoolean(cv, "IsVisitorName", isVisitorName);
		DbRecord.putBoolean(cv, "IsVisitorPicture", isVisitorPicture);
		DbRecord.putBoolean(cv, "IsVisitorCompany", isVisitorCompany);
		cv.put("CustomName", customName);
		DbRecord.putBoolean(cv, "ForCheckout", forCheckout);
	}
}
