/*
 * Stores the user's rights as rows in the local "Right" table, one row per active right id, and
 * caches them in a lazily built map. A row present means the right is active and an absent row
 * means inactive, so get returns false for any unknown id. put writes the table first and updates
 * the cache only once it has been loaded; clear empties both the table and the cache.
 */
package com.nortedor.mpost.business;

import android.content.Context;

import com.nortedor.mpost.dataaccess.DataContext;
import com.nortedor.mpost.dataaccess.dom.RightDAE;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The constants are right ids, compared against the row ids stored in the table.
 */
public final class Rights
{
	public static final String EVENT_CANNOT_CLOSE = "EVENT_NOT-CLOSE-EVENT-INCIDENT";
	public static final String SETTINGS_LOCK = "SETTINGS_LOCK";
	public static final String HAS_ACCESS_MESSAGE_MODULE = "MESSAGE_MODULE";
	public static final String CAN_WRITE_MESSAGE = "MESSAGE_WRITE";
	public static final String CAN_CREATE_COURSES = "SETTINGS_COURSES";
	public static final String CAN_ADD_TAGS = "SETTINGS_TAGS";
	public static final String CAN_CALIBRATE_ACCELEROMETER = "SETTINGS_MATERIALS_UPDATE_PTI";
	public static final String ALLOW_PTT_HISTORY = "ALLOW_PTT_HISTORY_COMMAND_CENTER";
	public static final String CONSULTATION_LOCK = "CONSULTATION_LOCK";
	public static final String KEY_LONG_LOAN = "KEY_LONG_LOAN";
	public static final String CAN_CHECK_IN_OUT_KEYS = "KEY_IN-OUT";
	public static final String KEY_LOST_MANAGEMENT = "KEY_LOST_MANAGEMENT";
	public static final String CAN_CHANGE_LOGBOOK_SITE = "SITE_MULTI-SITE-REDACTION";
	public static final String MUST_BE_PLANNED_TO_LOGIN = "MOBILE_MUST_BE_PLANNED";
	public static final String CAN_CHANGE_GUARDROOM = "CAN_CHANGE_GUARDROOM";
	public static final String CAN_CHANGE_GUARDROOM_TAG_ONLY = "CAN_CHANGE_GUARDROOM_TAG_ONLY";
	public static final String CAN_REPORT_FIELDCHECK = "FIELDCHECK_REPORT";
	public static final String CAN_REPORT_NONCOMPLIANCE = "NONCOMPLIANCE_REPORT";
	public static final String CAN_CHECK_STRIPS_ON_SIGHT = "CAN_CHECK_STRIPS_ON_SIGHT";
	public static final String INSTRUCTION_OWN_LANGUAGE = "INSTRUCTION_CONSULTATION_OWN_LANGUAGE";
	public static final String CAN_CONSULT_USER_INFOS = "AIRPORT_CERTIFICATION_OVERVIEW";
	public static final String ALLOW_LOST_NFC_TAG_SCAN_FOR_GUARDROOM = "ALLOW_LOST_NFC_TAG_SCAN_FOR_GUARDROOM";
	public static final String ALLOW_LOST_NFC_TAG_SCAN_FOR_COMPANY = "ALLOW_LOST_NFC_TAG_SCAN_FOR_COMPANY"; 
	public static final String CAN_HANDLE_TRAININGSESSION = "TRAININGSESSION_STARTSTOP";
	public static final String CAMPAIGN_MANAGEMENT_MODULE = "CAMPAIGN_MANAGEMENT_MODULE";	
	public static final String CAMPAIGN_MANAGEMENT_INSPECT = "CAMPAIGN_MANAGEMENT_INSPECT";
	public static final String CAMPAIGN_MANAGEMENT_EDIT = "CAMPAIGN_MANAGEMENT_EDIT";
	public static final String CAN_EDIT_REOPEN_EVENT_VALUES = "OPEN_EVENT_EDIT_VALUES"; 
	public static final String OPEN_EVENT = "OPEN_EVENT";
	public static final String ENABLE_GPS = "USE_GPS_ON_TRACKIN";
	

	/**
	 * Null until the first get. After loading, it holds only true entries, but put can later add
	 * false entries.
	 */
	private static Map<String, Boolean> m_rights;

	private Rights()
	{
	}
	
	/**
	 * The map is emptied rather than set to null, so later lookups use the empty cache without
	 * reading the table again.
	 */
	public static void clear()
	{
		DataContext.Delete(ApplicationServer.getApplicationContext(), "Right");
		if (m_rights != null)
			m_rights.clear();
	}

	/**
	 * Inserts a row only if it is absent and deletes one only if it is present, so repeated calls
	 * change nothing. When the cache is not loaded yet, the next get reads the updated table.
	 */
	public static void put(String rightID, boolean isActive)
	{
		Context context = ApplicationServer.getApplicationContext();

		RightDAE right = DataContext.FindObjectById(context, RightDAE.class, rightID);

		if (isActive)
		{
			if (right == null)
				DataContext.SaveObject(context, new RightDAE(rightID), true);
		}
		else
		{
			if (right != null)
				DataContext.DeleteObject(context, right);
		}

		if (m_rights != null)
			m_rights.put(rightID, isActive);
	}

	/**
	 * A missing entry and a false entry both give false.
	 */
	public static boolean get(String rightID)
	{
		Boolean isActive = getRights().get(rightID);
		return isActive != null ? isActive.booleanValue() : false;
	}

	/**
	 * Loads once for the process. A null query result still leaves an empty map cached, so the
	 * table is not read again.
	 */
	private static Map<String, Boolean> getRights()
	{
		if (m_rights == null)
		{
			m_rights = new HashMap<String, Boolean>();

			List<RightDAE> rows = DataContext.FindCollectionBySql(ApplicationServer.getApplicationContext(), RightDAE.class, "SELECT * FROM Right");
			if (rows != null)
			{
				for (RightDAE right : rows)
					m_rights.put(right.getId(), true);
			}
		}

		return m_rights;
	}

}
