/*
 * Maps a NonCompliance row to fields and back: readFields copies the columns of the current cursor
 * row, and writeFields puts the same columns into ContentValues, while the record id stays with
 * the KeyedRecord base. Most fields are string keys stored in FK_ columns whose names differ from
 * the field names.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.KeyedRecord;

import java.util.Date;

public class NonCompliance extends KeyedRecord {
	public String nonComplianceItemId;
	public Date dateUtc;
	public String fieldCheckId;
	public String officerId;
	public String guardroomId;
	public String description;
	public String correctiveAction;
	public String officerSignatureId;
	/**
	 * Kept as an int rather than a boolean and written unchanged, so any integer value survives a
	 * read and write.
	 */
	public int officerRefuseToSign;
	
	public NonCompliance(String id){
		super(id);
	}
	
	public NonCompliance(){
	}
	
	@Override
	public final String getTableName(){
		return "NonCompliance";
	}
	
	@Override
	public final void readFields(Cursor c){
		nonComplianceItemId = readString(c, "FK_NonComplianceItem");
		dateUtc = readDate(c, "DateUtc");
		fieldCheckId = readString(c, "FK_FieldCheck");
		officerId = readString(c, "FK_Officer");
		guardroomId = readString(c, "FK_Guardroom");
		description = readString(c, "Description");
		correctiveAction = readString(c, "CorrectiveAction");
		officerSignatureId = readString(c, "FK_OfficerSignature");
		officerRefuseToSign = readInt(c, "OfficerRefuseToSign");
	}
	
	@Override
	public final void writeFields(ContentValues cv){
		cv.put("FK_NonComplianceItem", nonComplianceItemId);
		putDate(cv, "DateUtc", dateUtc);
		cv.put("FK_FieldCheck", fieldCheckId);
		cv.put("FK_Officer", officerId);
		cv.put("FK_Guardroom", guardroomId);
		cv.put("Description", description);
		cv.put("CorrectiveAction", correctiveAction);
		cv.put("FK_OfficerSignature", officerSignatureId);
		cv.put("OfficerRefuseToSign", officerRefuseToSign);
	}
}
