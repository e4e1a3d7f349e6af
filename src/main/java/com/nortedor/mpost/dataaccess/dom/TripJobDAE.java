/*
 * Persists one trip job as a row of the TripJob table through the column helpers it inherits from
 * DataObject2. fillContentValues writes every plain field to its own column, and buildEntity reads
 * the columns back in the same order. The assets string, task list, mandatory report IDs, filled
 * event IDs and the two report flags have no columns of their own. They are packed into one Base64
 * string in the Data column by serializeData and unpacked by deserializeData. Those two methods
 * must keep the same field order. The row key checks use m_rowID from the base class; m_id is
 * written as an ordinary column.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.business.IStringIdentified;
import com.nortedor.mpost.business.dom.TripJobTaskBSE;
import com.nortedor.mpost.dataaccess.DataObject2;
import com.nortedor.shared.Tools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
* Manages the TripJob table.
 */
public class TripJobDAE extends DataObject2 implements IStringIdentified {

	// TripJob pointers
	private long m_id;
	/**
	 * Saved in FK_Trip; the contract ID on the next line goes to FK_TripContract.
	 */
	private long m_tripID;
	private long m_tripContractID;
	private String m_name;
	private int m_rank;
	/**
	 * Free text saved as given; the TYPE_ constants below list the values this class declares, but
	 * setType does not check against them.
	 */
	private String m_type;
	private String m_description;
	// Customer region
	private String m_customerName;
	private String m_siteName;
	private String m_siteAddress;
	private String m_sitePhone;
	/**
	 * Boxed so an unknown coordinate can stay null; buildEntity reads both coordinates with
	 * getFieldValueAsNullableDouble so a null column stays null rather than becoming zero.
	 */
	private Double m_siteLatitude;
	private Double m_siteLongitude;
	// Alarm region
	private String m_alarmCentral;
	/**
	 * Plain int saved as is in AlarmTypeFlags; no bits are tested anywhere in this class.
	 */
	private int m_alarmTypeFlags;
	private String m_alarmSystem;
	private String m_alarmLocation;
	private String m_alarmKeyboardLocation;
	private String m_alarmCodeArm;
	private String m_alarmCodeDisarm;
	private String m_alarmResetCode;
	private String m_alarmAccessCode;
	// Dates region
	private Date m_scheduledStartDate;
	private Date m_scheduledEndDate;
	private Date m_realStartDate;
	private Date m_realEndDate;
	private Date m_lastPerformingStartDate;
	private int m_durationSeconds;
	/**
	 * Expected to hold a STATUS_ constant, but setStatus does not check this; a new object starts
	 * at 0, which equals STATUS_SCHEDULED.
	 */
	private int m_status;
	private int m_scheduledOccurrenceCount;
	private int m_doneOccurrenceCount;
	// Alarm progress
	private String m_alarmDescription;
	private Date m_alarmReceiveDate;
	private String m_alarmReceivedBy;
	/**
	 * Public, yet saved only inside the Data blob, not in a column of its own.
	 */
	public String m_assets;
	/**
	 * Public and possibly null; saved only through the Data blob, as a count followed by one
	 * nested buffer per task.
	 */
	public List<TripJobTaskBSE> m_tasks;
	public List<String> m_mandatoryReportIDs;
	/**
	 * Final and never replaced: deserializeData clears and refills this same set.
	 * getFilledEventIDs hands out this live set, so changes made through it are saved on the next
	 * write.
	 */
	private final Set<String> m_filledEventIDs = new HashSet<>();
	/**
	 * Both flags are the last two entries of the Data blob, in this order.
	 */
	private boolean m_requireReportToClose;
	private boolean m_hasMadeReport;

	public static final String TYPE_REGULAR = "RegularJob";
	public static final String TYPE_BATTERYCHANGE = "BatteryChange";
	public static final String TYPE_ALARM = "Alarm";
	public static final String TYPE_STARTOFTRIP = "StartOfTrip";
	public static final String TYPE_LUNCHBREAK = "LunchBreak";
	public static final String TYPE_ENDOFTRIP = "EndOfTrip";

	/**
	 * Because an int field defaults to 0, a job that was never given a status reads as
	 * STATUS_SCHEDULED.
	 */
	public static final int STATUS_SCHEDULED = 0;
	public static final int STATUS_ON_THE_WAY = 1;
	public static final int STATUS_ON_SITE = 2;
	public static final int STATUS_RUNNING = 3;
	public static final int STATUS_SUSPENDED = 4;
	public static final int STATUS_CLOSED = 5;

	/**
	 * Column names shared by fillContentValues and buildEntity; changing one here changes both the
	 * write and the read mapping.
	 */
	private static final String DATABASE_TABLENAME = "TripJob";
	private static final String KEY_ID = "Id";
	private static final String KEY_FK_TRIP = "FK_Trip";
	private static final String KEY_FK_TRIPCONTRACT = "FK_TripContract";
	private static final String KEY_NAME = "Name";
	private static final String KEY_RANK = "Rank";
	private static final String KEY_TYPE = "Type";
	private static final String KEY_DESCRIPTION = "Description";
	private static final String KEY_CUSTOMERNAME = "CustomerName";
	private static final String KEY_SITENAME = "SiteName";
	private static final String KEY_SITEADDRESS = "SiteAddress";
	private static final String KEY_SITEPHONE = "SitePhone";
	private static final String KEY_SITELATITUDE = "SiteLatitude";
	private static final String KEY_SITELONGITUDE = "SiteLongitude";
	private static final String KEY_ALARMCENTRAL = "AlarmCentral";
	private static final String KEY_ALARMTYPEFLAGS = "AlarmTypeFlags";
	private static final String KEY_ALARMSYSTEM = "AlarmSystem";
	private static final String KEY_ALARMLOCATION = "AlarmLocation";
	private static final String KEY_ALARMKEYBOARDLOCATION = "AlarmKeyboardLocation";
	private static final String KEY_ALARMCODEARM = "AlarmCodeArm";
	private static final String KEY_ALARMCODEDISARM = "AlarmCodeDisarm";
	private static final String KEY_ALARMRESETCODE = "AlarmResetCode";
	private static final String KEY_ALARMACCESSCODE = "AlarmAccessCode";
	private static final String KEY_SCHEDULEDSTARTDATE = "ScheduledStartDate";
	private static final String KEY_SCHEDULEDENDDATE = "ScheduledEndDate";
	private static final String KEY_REALSTARTDATE = "RealStartDate";
	private static final String KEY_REALENDDATE = "RealEndDate";
	private static final String KEY_LASTPERFORMINGSTARTDATE = "LastPerformingStartDate";
	private static final String KEY_DURATIONSECONDS = "DurationSeconds";
	private static final String KEY_STATUS = "Status";
	private static final String KEY_SCHEDULEDOCCURRENCECOUNT = "ScheduledOccurrenceCount";
	private static final String KEY_DONEOCCURRENCECOUNT = "DoneOccurrenceCount";
	private static final String KEY_ALARMDESCRIPTION = "AlarmDescription";
	private static final String KEY_ALARMRECEIVEDATE = "AlarmReceiveDate";
	private static final String KEY_ALARMRECEIVEDBY = "AlarmReceivedBy";
	/**
	 * One text column holding the Base64 string built by serializeData.
	 */
	private static final String KEY_DATA = "Data";

	@Override
	public String getStringID() {
		// Prefixes the numeric id, so an m_id of 42 gives "job_42"; an unset id gives "job_0".
		return "job_" + m_id;
	}

	public long getId() {
		return m_id;
	}

	public void setId(long id) {
		m_id = id;
	}

	public long getTripID() {
		return m_tripID;
	}

	public void setTripID(long tripID) {
		m_tripID = tripID;
	}

	public long getTripContractID() {
		return m_tripContractID;
	}

	public void setTripContractID(long tripContractID) {
		m_tripContractID = tripContractID;
	}

	public String getName() {
		return m_name;
	}

	public void setName(String name) {
		m_name = name;
	}

	public int getRank() {
		return m_rank;
	}

	public void setRank(int rank) {
		m_rank = rank;
	}

	public String getType() {
		return m_type;
	}

	public void setType(String type) {
		m_type = type;
	}

	public String getDescription() {
		return m_description;
	}

	public void setDescription(String description) {
		m_description = description;
	}

	public String getCustomerName() {
		return m_customerName;
	}

	public void setCustomerName(String customerName) {
		m_customerName = customerName;
	}

	public String getSiteName() {
		return m_siteName;
	}

	public void setSiteName(String siteName) {
		m_siteName = siteName;
	}

	public String getSiteAddress() {
		return m_siteAddress;
	}

	public void setSiteAddress(String siteAddress) {
		m_siteAddress = siteAddress;
	}

	public String getSitePhone() {
		return m_sitePhone;
	}

	public void setSitePhone(String sitePhone) {
		m_sitePhone = sitePhone;
	}

	public Double getSiteLatitude() {
		return m_siteLatitude;
	}

	public void setSiteLatitude(Double siteLatitude) {
		m_siteLatitude = siteLatitude;
	}

	public Double getSiteLongitude() {
		return m_siteLongitude;
	}

	public void setSiteLongitude(Double siteLongitude) {
		m_siteLongitude = siteLongitude;
	}

	public String getAlarmCentral() {
		return m_alarmCentral;
	}

	public void setAlarmCentral(String alarmCentral) {
		m_alarmCentral = alarmCentral;
	}

	public int getAlarmTypeFlags() {
		return m_alarmTypeFlags;
	}

	public void setAlarmTypeFlags(int alarmTypeFlags) {
		m_alarmTypeFlags = alarmTypeFlags;
	}

	public String getAlarmSystem() {
		return m_alarmSystem;
	}

	public void setAlarmSystem(String alarmSystem) {
		m_alarmSystem = alarmSystem;
	}

	public String getAlarmLocation() {
		return m_alarmLocation;
	}

	public void setAlarmLocation(String alarmLocation) {
		m_alarmLocation = alarmLocation;
	}

	public String getAlarmKeyboardLocation() {
		return m_alarmKeyboardLocation;
	}

	public void setAlarmKeyboardLocation(String alarmKeyboardLocation) {
		m_alarmKeyboardLocation = alarmKeyboardLocation;
	}

	public String getAlarmCodeArm() {
		return m_alarmCodeArm;
	}

	public void setAlarmCodeArm(String alarmCodeArm) {
		m_alarmCodeArm = alarmCodeArm;
	}

	public String getAlarmCodeDisarm() {
		return m_alarmCodeDisarm;
	}

	public void setAlarmCodeDisarm(String alarmCodeDisarm) {
		m_alarmCodeDisarm = alarmCodeDisarm;
	}

	public String getAlarmResetCode() {
		return m_alarmResetCode;
	}

	public void setAlarmResetCode(String alarmResetCode) {
		m_alarmResetCode = alarmResetCode;
	}

	public String getAlarmAccessCode() {
		return m_alarmAccessCode;
	}

	public void setAlarmAccessCode(String alarmAccessCode) {
		m_alarmAccessCode = alarmAccessCode;
	}

	public Date getScheduledStartDate() {
		return m_scheduledStartDate;
	}

	public void setScheduledStartDate(Date scheduledStartDate) {
		m_scheduledStartDate = scheduledStartDate;
	}

	public Date getScheduledEndDate() {
		return m_scheduledEndDate;
	}

	public void setScheduledEndDate(Date scheduledEndDate) {
		m_scheduledEndDate = scheduledEndDate;
	}

	public Date getRealStartDate() {
		return m_realStartDate;
	}

	public void setRealStartDate(Date realStartDate) {
		m_realStartDate = realStartDate;
	}

	public Date getRealEndDate() {
		return m_realEndDate;
	}

	public void setRealEndDate(Date realEndDate) {
		m_realEndDate = realEndDate;
	}

	public Date getLastPerformingStartDate() {
		return m_lastPerformingStartDate;
	}

	public void setLastPerformingStartDate(Date lastPerformingStartDate) {
		m_lastPerformingStartDate = lastPerformingStartDate;
	}

	public int getDurationSeconds() {
		return m_durationSeconds;
	}

	public void setDurationSeconds(int durationSeconds) {
		m_durationSeconds = durationSeconds;
	}

	public int getStatus() {
		return m_status;
	}

	public void setStatus(int status) {
		m_status = status;
	}

	public boolean hasMadeReport() {
		return m_hasMadeReport;
	}

	public void setHasMadeReport(boolean hasMadeReport) {
		m_hasMadeReport = hasMadeReport;
	}

	public int getScheduledOccurrenceCount() {
		return m_scheduledOccurrenceCount;
	}

	public void setScheduledOccurrenceCount(int scheduledOccurrenceCount) {
		m_scheduledOccurrenceCount = scheduledOccurrenceCount;
	}

	public int getDoneOccurrenceCount() {
		return m_doneOccurrenceCount;
	}

	public void setDoneOccurrenceCount(int doneOccurrenceCount) {
		m_doneOccurrenceCount = doneOccurrenceCount;
	}

	public String getAlarmDescription() {
		return m_alarmDescription;
	}

	public void setAlarmDescription(String alarmDescription) {
		m_alarmDescription = alarmDescription;
	}

	public Date getAlarmReceiveDate() {
		return m_alarmReceiveDate;
	}

	public void setAlarmReceiveDate(Date alarmReceiveDate) {
		m_alarmReceiveDate = alarmReceiveDate;
	}

	public String getAlarmReceivedBy() {
		return m_alarmReceivedBy;
	}

	public void setAlarmReceivedBy(String alarmReceivedBy) {
		m_alarmReceivedBy = alarmReceivedBy;
	}

	public String getAssets() {
		return m_assets;
	}

	public void setAssets(String assets) {
		m_assets = assets;
	}

	public List<TripJobTaskBSE> getTasks() {
		return m_tasks;
	}

	public void setTasks(List<TripJobTaskBSE> tasks) {
		m_tasks = tasks;
	}

	public List<String> getMandatoryReportIDs() {
		return m_mandatoryReportIDs;
	}

	public void setMandatoryReportIDs(List<String> mandatoryReportIDs) {
		m_mandatoryReportIDs = mandatoryReportIDs;
	}

	/**
	 * Returns the live set, not a copy.
	 */
	public Set<String> getFilledEventIDs() {
		return m_filledEventIDs;
	}

	public boolean requireReportToClose() {
		return m_requireReportToClose;
	}

	public void setRequireReportToClose(boolean requireReportToClose) {
		m_requireReportToClose = requireReportToClose;
	}

	@Override
	protected String getTableName() {
		return DATABASE_TABLENAME;
	}

	@Override
	protected boolean isPrimaryKeyInteger() {
		return true;
	}

	@Override
	protected String getPrimaryKeyFieldName() {
		return KEY_ID;
	}

	/**
	 * Looks at m_rowID from DataObject2, not m_id, so m_id has no part in deciding whether the row
	 * key is set.
	 */
	@Override
	protected boolean isPrimaryKeyEmpty() {
		return m_rowID < 0;
	}

	@Override
	protected String getPrimaryKeyValueAsString() {
		// Formats the same m_rowID used by isPrimaryKeyEmpty.
		return String.valueOf(m_rowID);
	}

	/**
	 * Fills every column, including Id from m_id, and ends with Data, so each save rewrites the
	 * whole serialized blob along with the plain fields.
	 */
	@Override
	protected void fillContentValues(final ContentValues values) {
		// Fields values
		setFieldValue(values, KEY_ID, m_id);
		setFieldValue(values, KEY_FK_TRIP, m_tripID);
		setFieldValue(values, KEY_FK_TRIPCONTRACT, m_tripContractID);
		setFieldValue(values, KEY_NAME, m_name);
		setFieldValue(values, KEY_RANK, m_rank);
		setFieldValue(values, KEY_TYPE, m_type);
		setFieldValue(values, KEY_DESCRIPTION, m_description);
		setFieldValue(values, KEY_CUSTOMERNAME, m_customerName);
		setFieldValue(values, KEY_SITENAME, m_siteName);
		setFieldValue(values, KEY_SITEADDRESS, m_siteAddress);
		setFieldValue(values, KEY_SITEPHONE, m_sitePhone);
		setFieldValue(values, KEY_SITELATITUDE, m_siteLatitude);
		setFieldValue(values, KEY_SITELONGITUDE, m_siteLongitude);
		setFieldValue(values, KEY_ALARMCENTRAL, m_alarmCentral);
		setFieldValue(values, KEY_ALARMTYPEFLAGS, m_alarmTypeFlags);
		setFieldValue(values, KEY_ALARMSYSTEM, m_alarmSystem);
		setFieldValue(values, KEY_ALARMLOCATION, m_alarmLocation);
		setFieldValue(values, KEY_ALARMKEYBOARDLOCATION, m_alarmKeyboardLocation);
		setFieldValue(values, KEY_ALARMCODEARM, m_alarmCodeArm);
		setFieldValue(values, KEY_ALARMCODEDISARM, m_alarmCodeDisarm);
		setFieldValue(values, KEY_ALARMRESETCODE, m_alarmResetCode);
		setFieldValue(values, KEY_ALARMACCESSCODE, m_alarmAccessCode);
		// Dates are passed as Date objects; how they are stored is left to the base-class
		// setFieldValue.
		setFieldValue(values, KEY_SCHEDULEDSTARTDATE, m_scheduledStartDate);
		setFieldValue(values, KEY_SCHEDULEDENDDATE, m_scheduledEndDate);
		setFieldValue(values, KEY_REALSTARTDATE, m_realStartDate);
		setFieldValue(values, KEY_REALENDDATE, m_realEndDate);
		setFieldValue(values, KEY_LASTPERFORMINGSTARTDATE, m_lastPerformingStartDate);
		setFieldValue(values, KEY_DURATIONSECONDS, m_durationSeconds);
		setFieldValue(values, KEY_STATUS, m_status);
		setFieldValue(values, KEY_SCHEDULEDOCCURRENCECOUNT, m_scheduledOccurrenceCount);
		setFieldValue(values, KEY_DONEOCCURRENCECOUNT, m_doneOccurrenceCount);
		setFieldValue(values, KEY_ALARMDESCRIPTION, m_alarmDescription);
		setFieldValue(values, KEY_ALARMRECEIVEDATE, m_alarmReceiveDate);
		setFieldValue(values, KEY_ALARMRECEIVEDBY, m_alarmReceivedBy);
		// serializeData runs on every fill, so tasks, IDs and flags are always saved together with
		// the row.
		setFieldValue(values, KEY_DATA, serializeData());
	}

	/**
	 * Writes, in order, the assets string, the task buffer, the mandatory report ID buffer, the
	 * filled event ID buffer and the two flags. deserializeData pulls the same sequence, so any
	 * new entry must be added at the same position in both methods.
	 */
	private String serializeData() {
		Tools.Buffer.Writer w = new Tools.Buffer.Writer();
		w.putString(m_assets);
		// An empty or null task list becomes a null buffer.
		w.putBuffer(buildTasksBuffer(m_tasks));
		w.putBuffer(buildStringIDsBuffer(m_mandatoryReportIDs));
		w.putBuffer(buildStringIDsBuffer(m_filledEventIDs));
		w.putBool(m_requireReportToClose);
		w.putBool(m_hasMadeReport);
		// Returns the whole buffer as Base64 text for the Data column.
		return w.getB64();
	}

	/**
	 * Writes the task count as a UInt, then one nested buffer per task from serializeAsBuffer. For
	 * three tasks that is the value 3 followed by three buffers.
	 */
	private static byte[] buildTasksBuffer(List<TripJobTaskBSE> tasks) {
		byte[] buffer = null;
		// Null and empty lists both give null, so after a round trip an empty list cannot be told
		// apart from a missing one.
		if (tasks != null && !tasks.isEmpty()) {
			Tools.Buffer.Writer w = new Tools.Buffer.Writer();
			w.putUInt(tasks.size());
			for (TripJobTaskBSE t : tasks) {
				// A null task is written as a null buffer rather than skipped, so the number of
				// entries still matches the count written above.
				w.putBuffer(t != null ? t.serializeAsBuffer() : null);
			}
			buffer = w.getBuffer();
		}
		return buffer;
	}

	/**
	 * Accepts any Collection so it can serve both the mandatory ID list and the filled ID set. It
	 * writes the count, then each ID with addString8. For the HashSet the write order follows the
	 * set's iteration order.
	 */
	private static byte[] buildStringIDsBuffer(Collection<String> ids) {
		byte[] buffer = null;
		// As with tasks, a null or empty collection yields a null buffer.
		if (ids != null && !ids.isEmpty()) {
			Tools.Buffer.Writer w = new Tools.Buffer.Writer();
			w.putUInt(ids.size());
			for (String id : ids) w.addString8(id);
			buffer = w.getBuffer();
		}
		return buffer;
	}

	/**
	 * Mirrors fillContentValues one column at a time, then unpacks the Data blob last so the
	 * serialized fields are set after the plain columns.
	 */
	@Override
	protected void buildEntity(final Cursor cursor) {
		m_id = getFieldValueAsLong(cursor, KEY_ID);
		m_tripID = getFieldValueAsLong(cursor, KEY_FK_TRIP);
		m_tripContractID = getFieldValueAsLong(cursor, KEY_FK_TRIPCONTRACT);
		m_name = getFieldValueAsString(cursor, KEY_NAME);
		m_rank = getFieldValueAsInt(cursor, KEY_RANK);
		m_type = getFieldValueAsString(cursor, KEY_TYPE);
		m_description = getFieldValueAsString(cursor, KEY_DESCRIPTION);
		m_customerName = getFieldValueAsString(cursor, KEY_CUSTOMERNAME);
		m_siteName = getFieldValueAsString(cursor, KEY_SITENAME);
		m_siteAddress = getFieldValueAsString(cursor, KEY_SITEADDRESS);
		m_sitePhone = getFieldValueAsString(cursor, KEY_SITEPHONE);
		// Uses the nullable getter so a missing coordinate stays null.
		m_siteLatitude = getFieldValueAsNullableDouble(cursor, KEY_SITELATITUDE);
		m_siteLongitude = getFieldValueAsNullableDouble(cursor, KEY_SITELONGITUDE);
		m_alarmCentral = getFieldValueAsString(cursor, KEY_ALARMCENTRAL);
		m_alarmTypeFlags = getFieldValueAsInt(cursor, KEY_ALARMTYPEFLAGS);
		m_alarmSystem = getFieldValueAsString(cursor, KEY_ALARMSYSTEM);
		m_alarmLocation = getFieldValueAsString(cursor, KEY_ALARMLOCATION);
		m_alarmKeyboardLocation = getFieldValueAsString(cursor, KEY_ALARMKEYBOARDLOCATION);
		m_alarmCodeArm = getFieldValueAsString(cursor, KEY_ALARMCODEARM);
		m_alarmCodeDisarm = getFieldValueAsString(cursor, KEY_ALARMCODEDISARM);
		m_alarmResetCode = getFieldValueAsString(cursor, KEY_ALARMRESETCODE);
		m_alarmAccessCode = getFieldValueAsString(cursor, KEY_ALARMACCESSCODE);
		m_scheduledStartDate = getFieldValueAsDate(cursor, KEY_SCHEDULEDSTARTDATE);
		m_scheduledEndDate = getFieldValueAsDate(cursor, KEY_SCHEDULEDENDDATE);
		m_realStartDate = getFieldValueAsDate(cursor, KEY_REALSTARTDATE);
		m_realEndDate = getFieldValueAsDate(cursor, KEY_REALENDDATE);
		m_lastPerformingStartDate = getFieldValueAsDate(cursor, KEY_LASTPERFORMINGSTARTDATE);
		m_durationSeconds = getFieldValueAsInt(cursor, KEY_DURATIONSECONDS);
		m_status = getFieldValueAsInt(cursor, KEY_STATUS);
		m_scheduledOccurrenceCount = getFieldValueAsInt(cursor, KEY_SCHEDULEDOCCURRENCECOUNT);
		m_doneOccurrenceCount = getFieldValueAsInt(cursor, KEY_DONEOCCURRENCECOUNT);
		m_alarmDescription = getFieldValueAsString(cursor, KEY_ALARMDESCRIPTION);
		m_alarmReceiveDate = getFieldValueAsDate(cursor, KEY_ALARMRECEIVEDATE);
		m_alarmReceivedBy = getFieldValueAsString(cursor, KEY_ALARMRECEIVEDBY);
		// Unpacks the Base64 Data string; a failure inside it leaves the plain columns above
		// already loaded.
		deserializeData(getFieldValueAsString(cursor, KEY_DATA));
	}

	/**
	 * Any exception from the reader or the helpers is swallowed. Fields assigned before the
	 * failure keep their new values, and later ones keep whatever the object held before. The
	 * filled event set is cleared only once its step is reached.
	 */
	private void deserializeData(String b64) {
		try {
			Tools.Buffer.Reader r = new Tools.Buffer.Reader(b64);
			m_assets = r.pullString();
			// Each pullBuffer yields the nested buffer that serializeData wrote at the same
			// position.
			m_tasks = buildTasksFromBuffer(r.pullBuffer());
			m_mandatoryReportIDs = buildStringIDsFromBuffer(r.pullBuffer());
			// Refills the final set in place instead of assigning a new collection.
			setFilledEventIDsFromBuffer(m_filledEventIDs, r.pullBuffer());
			m_requireReportToClose = r.pullBool();
			m_hasMadeReport = r.pullBool();
		} catch (Exception ignored) {
		}
	}

	/**
	 * Reads a count and then that many nested buffers, building each task with
	 * TripJobTaskBSE.buildFromBuffer. Tasks that come back null are dropped, so a count of 3 with
	 * one null entry yields a list of 2. When the reader reports no data, the method returns null.
	 */
	private static List<TripJobTaskBSE> buildTasksFromBuffer(byte[] buffer) throws IOException {
		final Tools.Buffer.Reader r = new Tools.Buffer.Reader(buffer);
		List<TripJobTaskBSE> tasks = null;
		if (r.hasMoreData()) {
			int count = r.pullUInt();
			// Sized from the stored count, which is an upper bound on the final size because null
			// tasks are skipped.
			tasks = new ArrayList<>(count);
			for (int i = 0; i < count; i++) {
				TripJobTaskBSE task = TripJobTaskBSE.buildFromBuffer(r.pullBuffer());
				if (task != null) tasks.add(task);
			}
		}
		return tasks;
	}

	/**
	 * Clears the target set first so IDs from an earlier load do not survive. If the set is null,
	 * nothing happens. A null ID list from the buffer leaves the set empty.
	 */
	private static void setFilledEventIDsFromBuffer(Set<String> ids, byte[] buffer) throws IOException {
		if (ids != null) {
			ids.clear();
			List<String> idsList = buildStringIDsFromBuffer(buffer);
			// Duplicate IDs in the list collapse to one entry in the set.
			if (idsList != null) ids.addAll(idsList);
		}
	}

	/**
	 * Returns null when the reader has no data; otherwise reads a count followed by that many
	 * strings with peekString8. The resulting list keeps their order and any duplicates.
	 */
	private static List<String> buildStringIDsFromBuffer(byte[] buffer) throws IOException {
		final Tools.Buffer.Reader r = new Tools.Buffer.Reader(buffer);
		List<String> ids = null;
		if (r.hasMoreData()) {
			int count = r.pullUInt();
			ids = new ArrayList<>(count);
			for (int i = 0; i < count; i++)
				ids.add(r.peekString8());
		}
		return ids;
	}

}
