/*
 * Holds the business columns of one Instruction row on top of KeyedRecord, whose constructors take
 * an optional row id. readFields copies twelve columns from a cursor into the fields, and
 * writeFields puts them back under the same names.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.KeyedRecord;

import java.util.Date;

public class InstructionRecord extends KeyedRecord {
	// business fields
	public String module;
	public String type;
	public String topic;
	public String topicLanguageId;
	public String category;
	public String title;
	public String body;
	public String pdfUrl;
	public String awsVideo;
	public int rank;
	public Date stateDate;
	/**
	 * Stored as an integer column rather than a boolean; readFields and writeFields move the
	 * number unchanged.
	 */
	public int isNew;

	public InstructionRecord() {
		super();
	}

	public InstructionRecord(String rowId) {
		super(rowId);
	}

	@Override
	public final void readFields(Cursor c) {
		this.module = KeyedRecord.readString(c, "Module");
		this.type = KeyedRecord.readString(c, "Type");
		this.topic = KeyedRecord.readString(c, "Topic");
		this.topicLanguageId = KeyedRecord.readString(c, "TopicLanguageId");
		this.category = KeyedRecord.readString(c, "Category");
		this.title = KeyedRecord.readString(c, "Title");
		this.body = KeyedRecord.readString(c, "Body");
		this.pdfUrl = KeyedRecord.readString(c, "PDFUrl");
		this.awsVideo = KeyedRecord.readString(c, "AWSVideo");
		// Rank and IsNew go through readInt and StateDate through readDate, while every other
		// column is read as a string.
		this.rank = KeyedRecord.readInt(c, "Rank");
		this.stateDate = KeyedRecord.readDate(c, "StateDate");
		this.isNew = KeyedRecord.readInt(c, "IsNew");
	}

	@Override
	public final void writeFields(ContentValues values) {
		values.put("Module", this.module);
		values.put("Type", this.type);
		values.put("Topic", this.topic);
		values.put("TopicLanguageId", this.topicLanguageId);
		values.put("Category", this.category);
		values.put("Title", this.title);
		values.put("Body", this.body);
		values.put("PDFUrl", this.pdfUrl);
		values.put("AWSVideo", this.awsVideo);
		// Rank and IsNew are put as Integer values, since the int overload of ContentValues boxes
		// them.
		values.put("Rank", this.rank);
		KeyedRecord.putDate(values, "StateDate", this.stateDate);
		values.put("IsNew", this.isNew);
	}

	@Override
	public final String getTableName() {
		return "Instruction";
	}
}
