/*
 * Wraps a stored event occurrence row, exposing its dates, users, flags and links, and resolving
 * linked business objects lazily through BusinessContext, caching each one after first lookup.
 * Field values are loaded per sub-form group by one SQL query on first request and cached in a map
 * keyed by group ID. The list-answer methods work on those cached lists and cascade changes
 * between custom list fields. Attributes with no column of their own are packed positionally into
 * the ExtraData string: the ID and DAE constructors unpack them, and Save packs them before
 * persisting.
 */
package com.nortedor.mpost.business.dom;

import com.nortedor.mpost.business.ApplicationServer;
import com.nortedor.mpost.business.BusinessContext;
import com.nortedor.mpost.business.BusinessObject;
import com.nortedor.mpost.business.SynchronizeAction;
import com.nortedor.mpost.dataaccess.DataContext;
import com.nortedor.mpost.dataaccess.dom.CustomListDAE;
import com.nortedor.mpost.dataaccess.dom.EventFieldValueDAE;
import com.nortedor.mpost.dataaccess.dom.EventOccurrenceDAE;
import com.nortedor.shared.Tools;
import com.nortedor.shared.Tools.Buffer.Reader;
import com.nortedor.shared.Tools.Buffer.Writer;
import com.nortedor.shared.Tools.Strings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EventOccurrenceBSE extends BusinessObject<EventOccurrenceDAE> {
	
	// start
	public Date getStartDateUTC() { return m_InnerObject.getStartDateUTC(); }
	public void setStartDateUTC(Date startDateUTC) { m_InnerObject.setStartDateUTC(startDateUTC); }
	private ApplicationUserBSE m_StartUser;
	/**
	 * Looks the user up from FK_StartUser on the first call and caches it; later calls return the
	 * cached object until setStartUser replaces it.
	 */
	public ApplicationUserBSE getStartUser() {
		if (m_StartUser == null) {
			String userID = m_InnerObject.getFK_StartUser();
			if (userID != null) m_StartUser = BusinessContext.getObject(ApplicationUserBSE.class, userID);
		}
		return m_StartUser;
	}
	/**
	 * Keeps the cached user and the stored key in step; passing null clears both.
	 */
	public void setStartUser(ApplicationUserBSE value) {
		m_StartUser = value;
		m_InnerObject.setFK_StartUser(m_StartUser != null ? m_StartUser.getStringID() : null);
	}
	
	// end
	public Date getEndDateUTC() { return m_InnerObject.getEndDateUTC(); }
	public void setEndDateUTC(Date endDateUTC) { m_InnerObject.setEndDateUTC(endDateUTC); }
	private ApplicationUserBSE m_EndUser;
	/**
	 * Same lazy lookup as getStartUser, driven by FK_EndUser.
	 */
	public ApplicationUserBSE getEndUser() {
		if (m_EndUser == null) {
			String userID = m_InnerObject.getFK_EndUser();
			if (userID != null) m_EndUser = BusinessContext.getObject(ApplicationUserBSE.class, userID);
		}
		return m_EndUser;
	}
	public void setEndUser(ApplicationUserBSE value) {
		m_EndUser = value;
		m_InnerObject.setFK_EndUser(m_EndUser != null ? m_EndUser.getStringID() : null);
	}	

	// closed
	public boolean getIsClosed() { return m_InnerObject.getIsClosed() != 0; }
	public void setIsClosed(boolean isClosed) { m_InnerObject.setIsClosed(isClosed?1:0); }
	
	// validation
	public boolean getIsValidated() { return m_InnerObject.getIsValidated() != 0; }
	public void setIsValidated(boolean isValidated) { m_InnerObject.setIsValidated(isValidated?1:0); }
	
	// ServerID
	public String getServerId() { return m_InnerObject.getServerId(); }
	public void setServerId(String serverId) { m_InnerObject.setServerId(serverId); }

	// event
	private EventBSE m_Event;
	/**
	 * Resolved from FK_Event on first use and cached; returns null when no event key is stored.
	 */
	public EventBSE getEvent() {
		if (m_Event == null) {
			String eventID = m_InnerObject.getFK_Event();
			if (eventID != null) m_Event = BusinessContext.getObject(EventBSE.class, eventID); 
		}
		return m_Event;
	}
	/**
	 * Drops the field-value cache because its lists were loaded for the previous event's groups.
	 */
	private void setEvent(EventBSE value) {
		m_Event = value;
		m_InnerObject.setFK_Event(m_Event != null ? m_Event.getStringID() : null);
		m_fieldValues = null;
	}
	/**
	 * Returns null when no event is linked; otherwise the event's sub-forms act as this
	 * occurrence's groups.
	 */
	public List<EventSubFormBSE> getGroups() {
		EventBSE e = getEvent();
		return e != null ? e.getSubForms() : null;
	}
	/**
	 * Linear search by string ID; returns null when no group matches or there is no event.
	 */
	public EventSubFormBSE getGroup(String groupID) {
		List<EventSubFormBSE> groups = getGroups();
		if (groups == null) return null;
		for (EventSubFormBSE group : groups) {
			if (group.getStringID().equals(groupID)) return group;			
		}
		return null;
	}
	/**
	 * Returns null for an empty field ID, a null group, or no match.
	 */
	public EventFieldBSE getField(EventSubFormBSE group, String fieldID) {
		if (Strings.isEmpty(fieldID)) return null;
		List<EventFieldBSE> fields = group != null ? group.getFields() : null;
		if (fields == null) return null;
		for (EventFieldBSE field : fields) {
			if (field.getStringID().equals(fieldID)) return field;
		}
		return null;
	}

	// values
	private HashMap<String, List<EventFieldValueBSE>> m_fieldValues;
	/**
	 * On a cache miss, an empty list is stored before querying, so an unsaved occurrence still
	 * gets a reusable list. The returned list is the cached one, so callers that add or remove
	 * entries change what later lookups see.
	 */
	public List<EventFieldValueBSE> getFieldValues(EventSubFormBSE group) {
		if (m_fieldValues == null) m_fieldValues = new HashMap<String, List<EventFieldValueBSE>>();
		String groupID = group != null ? group.getStringID() : null;
		List<EventFieldValueBSE> list = m_fieldValues.get(groupID);
		if (list == null) {
			list = new ArrayList<EventFieldValueBSE>();
			m_fieldValues.put(groupID, list);
			// Without an ID the occurrence has no stored values, so the query is skipped and the
			// list starts empty.
			String occurrenceID = getStringID();
			if (occurrenceID != null) {
				List<EventFieldValueDAE> dae = DataContext.FindCollectionBySql(ApplicationServer.getApplicationContext(), 
					EventFieldValueDAE.class, "SELECT v.* FROM EventFieldValue v INNER JOIN EventField f ON v.FK_Field=f.Id WHERE v.FK_EventOccurrence=? AND f.FK_EventSubForm=? ORDER BY Rank, Name", occurrenceID, groupID);
				for (EventFieldValueDAE item : dae) {
					// Each loaded value gets a back-link to this occurrence so its own operations
					// reach the same cache.
					EventFieldValueBSE value = BusinessContext.getObject(EventFieldValueBSE.class, item);
					if (value != null) {
						value.setEventOccurrence(this);
						list.add(value);
					}
				}
			}
		}
		return list;
	}
	/**
	 * Linear search of the group's cached values, comparing fields with equals.
	 */
	public EventFieldValueBSE getFieldValue(EventSubFormBSE group, EventFieldBSE field) {
		List<EventFieldValueBSE> list = getFieldValues(group);
		if (list == null) return null;
		for (EventFieldValueBSE value : list) {
			if (value.getField().equals(field)) return value;
		}
		return null;
	}
	/**
	 * A newly built value is neither saved nor added to the cache here; setListFieldAnswer adds it
	 * when it still has no ID.
	 */
	public EventFieldValueBSE ensureFieldValue(EventSubFormBSE group, EventFieldBSE field) {
		EventFieldValueBSE value = getFieldValue(group, field);
		if (value == null) value = new EventFieldValueBSE(field, this);
		return value;
	}
	/**
	 * Only visible groups are checked. A field counts when closing is requested and it is
	 * mandatory for closing, or follow-up is requested and it is mandatory for follow-up; e.g.
	 * with closing=true and followUp=false, a field mandatory only for follow-up is ignored. The
	 * first counted field with no value, or whose value reports hasNoValue, makes the result
	 * false.
	 */
	public boolean isMandatoryFieldsCompleted(boolean closing, boolean followUp, String allowedVisibilityID) {
		// lookup mandatory fields that do not have any value in this occurrence
		List<EventSubFormBSE> groups = getGroups();
		for (EventSubFormBSE group : groups) {
			if (group.isVisible(this, allowedVisibilityID)) {
				List<EventFieldBSE> fields = group.getFields();
				for (EventFieldBSE field : fields) {
					if (((closing && field.isMandatoryForClosing(this)) || (followUp && field.isMandatoryForFollowUp())) && 
						(getFieldValue(group, field) == null || getFieldValue(group, field).hasNoValue())) return false;  
				}				
			}			
		}
		return true;
	}
	/**
	 * Scans every field of every group whose type is CustomList and whose list ID matches. The
	 * result comes from the last such field, in group and field order, that has a value object,
	 * and that value's answer may itself be null.
	 */
	public IEventFieldAnswer getCustomListSelectedItem(String customListID) {
		IEventFieldAnswer answer = null;
		if (!Strings.isEmpty(customListID)) {
			List<EventSubFormBSE> subforms = getGroups();
			for (EventSubFormBSE subform : subforms) {
				List<EventFieldBSE> fields = subform.getFields();
				for (EventFieldBSE field : fields) {
					if (field.getFieldType().equals(EventFieldType.CustomList) && customListID.equals(field.getCustomListID())) {
						EventFieldValueBSE fieldVal = getFieldValue(subform, field);
						if (fieldVal != null) answer = fieldVal.getAnswer();
					}
				}
			}
		}
		return answer;
	}
	/**
	 * Null when no matching field holds an answer.
	 */
	public String getCustomListSelectedItemID(String customListID) {
		IEventFieldAnswer answer = getCustomListSelectedItem(customListID);
		return answer != null ? answer.getStringID() : null; 
	}
	
	/**
	 * Resets every typed slot of the value. If it is then empty, it is removed from its group's
	 * cached list before being deleted, so lookups stop returning it; otherwise the partly filled
	 * value is saved.
	 */
	public void clearValue(EventFieldValueBSE value) {
		if (value != null) {
			value.setDateValue(null);
			value.setBooleanValue(false);
			value.setDoubleValue(0);
			value.getSignatureFile().setBitmap(null);
			value.getSignatureFile().setServerUrl(null);
			value.setStringValue(null);
			value.setAnswer(null);
			value.setGpsValue(null);
			if (value.isEmpty()) {
				List<EventFieldValueBSE> items = getFieldValues(value.getField().getGroup());
				items.remove(value);
				value.Delete();
			} else {
				value.Save();
			}
		}
	}
	/**
	 * Deletes every value of each group not visible in the given context, then clears the cached
	 * list so later lookups do not return deleted values.
	 */
	public void removeHiddenValues(String allowedVisibilityID) {
		// delete field values of groups that are not visible in the visibility context
		List<EventSubFormBSE> allGroups = getGroups();
		for (EventSubFormBSE group : allGroups) {
			if (!group.isVisible(this, allowedVisibilityID)) {
				List<EventFieldValueBSE> list = getFieldValues(group);
				if (list != null) {
					for (EventFieldValueBSE item : list) {
						item.Delete();
					}
					list.clear();
				}
			}
		}		
	}
	/**
	 * Does nothing unless the value, its field and the field's group are all non-null. A non-null
	 * answer is stored and saved after clearing the non-compliance link and the server ID; a null
	 * answer goes through clearValue. For CustomList fields two cascades follow, each of which can
	 * recurse back into this method.
	 */
	public void setListFieldAnswer(EventFieldValueBSE fieldVal, IEventFieldAnswer answer, boolean automaticallySet) {
		EventFieldBSE field = fieldVal != null ? fieldVal.getField() : null;
		EventSubFormBSE group = field != null ? field.getGroup() : null; 
		if (group != null) {	
			// Recorded even when the answer is null and the value is being cleared.
			fieldVal.setAutomaticallySet(automaticallySet);			
			if (answer != null) {
				fieldVal.setAnswer(answer);
				fieldVal.setAuditNonCompliance(null);
				fieldVal.setServerId(null);
				// An empty ID means the value was never saved and so is not in the cache yet; it
				// is added once, and Save then gives it an ID.
				if (Strings.isEmpty(fieldVal.getStringID())) getFieldValues(group).add(fieldVal);
				fieldVal.Save();
			} else {
				clearValue(fieldVal);
			}
			if (field.getFieldType() == EventFieldType.CustomList) {
				String customListID = field.getCustomListID();
				if (answer != null) {
					// relation is : list1 -> item -> list2
					String itemID = answer.getLinkedItemID();
					if (!Strings.isEmpty(itemID)) {
						CustomListDAE cl = field.getCustomList();
						String classID = cl != null ? cl.getCustomListID() : null;
						if (!Strings.isEmpty(classID)) {
							setCustomListSelectedItemID(classID, itemID, automaticallySet);
						}
					}
				}
				// Fields whose CustomList reports this field's list ID are cleared when their
				// current answer links to an item other than the new answer, or to anything at all
				// when the answer is null.
				if (!Strings.isEmpty(customListID)) {
					// Clean all parent custom list items (until root node)
					List<EventSubFormBSE> subforms = getGroups();
					for (EventSubFormBSE subform : subforms) {
						List<EventFieldBSE> fields = subform.getFields();
						for (EventFieldBSE fl : fields) {
							CustomListDAE cl = fl.getCustomList();
							if (cl != null && customListID.equals(cl.getCustomListID())) {
								EventFieldValueBSE fl_fieldVal = getFieldValue(subform, fl);
								if (fl_fieldVal != null) {
									IEventFieldAnswer currentItem = fl_fieldVal.getAnswer();
									String currentItemID = currentItem != null ? currentItem.getLinkedItemID() : null; 									
									if (!Strings.isEmpty(currentItemID) && (answer == null || !(currentItemID.equals(answer.getStringID())))) {
										// Clearing is passed a null answer, so the recursive call
										// in turn clears fields that point at the cleared field's
										// list.
										setListFieldAnswer(fl_fieldVal, null, false);
									}
								}
							}
						}						
					}
				}
			}
		}
	}	 
	/**
	 * Builds the item from its ID and proceeds only if the item belongs to the requested list.
	 * Each CustomList field for that list then gets a value, created if absent, carrying the item.
	 */
	private void setCustomListSelectedItemID(String customListID, String itemID, boolean automaticallySet) {
		if (!Strings.isEmpty(customListID) && !Strings.isEmpty(itemID)) {
			CustomListItemBSE item = new CustomListItemBSE(itemID);
			if (customListID.equals(item.getCustomListID())) {
				List<EventSubFormBSE> subforms = getGroups();
				for (EventSubFormBSE subform : subforms) {
					List<EventFieldBSE> fields = subform.getFields();
					for (EventFieldBSE field : fields) {
						if (field.getFieldType().equals(EventFieldType.CustomList) && customListID.equals(field.getCustomListID())) {
							EventFieldValueBSE fieldVal = ensureFieldValue(subform, field);
							setListFieldAnswer(fieldVal, item, automaticallySet);
						}
					}
				}
			}
		}		
	}
	/**
	 * Delegates to every field of every group; each field decides what it discards.
	 */
	public void invalidateValueDependentFieldCaches() {
		List<EventSubFormBSE> subforms = getGroups();
		for (EventSubFormBSE subform: subforms) {
			List<EventFieldBSE> fields = subform.getFields();
			for (EventFieldBSE field : fields) {				
				field.invalidateValueDependentFieldCaches();
			}
		}
	}
	
	// GeoLocation
	private GeoLocationBSE m_geoLocation;
	/**
	 * Unlike the user and event keys, an empty key is treated as no location.
	 */
	public GeoLocationBSE getGeoLocation() {
		if (m_geoLocation == null) {
			String geoLoc = m_InnerObject.getFK_GeoLocation();
			if (!Strings.isEmpty(geoLoc)) m_geoLocation = BusinessContext.getObject(GeoLocationBSE.class, geoLoc);
		}			
		return m_geoLocation;
	}
	public void setGeoLocation(GeoLocationBSE value) {
		m_geoLocation = value;
		m_InnerObject.setFK_GeoLocation(m_geoLocation != null ? m_geoLocation.getStringID() : null);
	}
	
	// TaskStepID
	public String getTaskStepID() { return m_InnerObject.getFK_TaskStep(); }
	public void setTaskStepID(String value) { m_InnerObject.setFK_TaskStep(value); }
	
	//
	// Extra Data
	//
	/* Extra Data Buffer structure
	 * 0 - tripJobOccurrenceID: TripJobOccurrenceBSE
	 * 1 - parkingViolationAddedID: Long
	 * 2 - scheduledEventID: String
	 * 3 - auditID: String
	 * 4 - stripCheckedID: String
	 * 5 - materialID: String
	 * 6 - tripID: Long (NL)
	 * 7 - campaignElementInspectionTag: CampaignElementInspectionTagBSO
	 * 8 - mandatory: boolean
	 * 9 - printing: boolean
	 * 10 - shallDeleteAfterPrinting: boolean
	 * 11 - missionTaskOccurrenceID: String
	 * 12 - onHold: boolean
	 * 13 - groups ids that are marked as not concerned
	 */	
	
	// TripID
	private Long m_tripID;
	/**
	 * Fields from here on live only in memory and in the ExtraData buffer: the ID and DAE
	 * constructors unpack them, and Save writes them back through packExtraData.
	 */
	public Long getTripID() { return m_tripID; }
	public void setTripID(Long value) { m_tripID = value; }

	// TripJobOccurrenceID
	private TripJobOccurrenceBSE m_tripJobOccurrenceID;
	public TripJobOccurrenceBSE getTripJobOccurrenceID() { return m_tripJobOccurrenceID; }
	public void setTripJobOccurrenceID(TripJobOccurrenceBSE value) { m_tripJobOccurrenceID = value; }
	
	// Parking violation ID
	private Long m_parkingViolationAddedID;
	public Long getParkingViolationAddedID() { return m_parkingViolationAddedID; }
	public void setParkingViolationAddedID(Long value) { m_parkingViolationAddedID = value; }
	
	// ScheduledEventID (linked scheduling)
	private String m_scheduledEventID;
	public String getScheduledEventID() { return m_scheduledEventID; }
	public void setScheduledEventID(String value) { m_scheduledEventID = value; }
	
	// Inspection Strip checked ID
	private String m_stripCheckedID;
	public String getStripCheckedID() { return m_stripCheckedID; }
	public void setStripCheckedID(String value) { m_stripCheckedID = value; }
	
	// Material ID
	private String m_materialID;
	public String getMaterialID() { return m_materialID; }
	public void setMaterialID(String value) { m_materialID = value; }
	
	// Audit ID
	private String m_auditID;
	public String getAuditID() { return m_auditID; }
	public void setAuditID(String value) { m_auditID = value; }
	
	// CampaignElementInspectionTag
	private CampaignElementInspectionTagBSO m_campaignElementInspectionTag;
	public CampaignElementInspectionTagBSO getCampaignElementInspectionTag() { return m_campaignElementInspectionTag; }
	public void setCampaignElementInspectionTag(CampaignElementInspectionTagBSO value) { m_campaignElementInspectionTag = value; }
	
	// Mission Task Occurrence ID
	private String m_missionTaskOccurrenceID;
	public String getMissionTaskOccurrenceID() { return m_missionTaskOccurrenceID; }
	public void setMissionTaskOccurrenceID(String value) { m_missionTaskOccurrenceID = value; }
	
	// mandatory
	private boolean m_mandatory;
	public boolean isMandatory() { return m_mandatory; }
	public void setMandatory(boolean mandatory) { m_mandatory = mandatory; }
	
	// printing
	private boolean m_printing;
	public boolean isPrinting() { return m_printing; }
	public void setPrinting(boolean printing) { m_printing = printing; }
	
	// shallDeleteAfterPrinting
	private boolean m_shallDeleteAfterPrinting;
	public boolean shallDeleteAfterPrinting() { return m_shallDeleteAfterPrinting; }
	public void setShallDeleteAfterPrinting(boolean deleteAfterPrinting) { m_shallDeleteAfterPrinting = deleteAfterPrinting; }
	
	// onHold
	private boolean m_onHold;
	public boolean isOnHold() { return m_onHold; }
	public void setOnHold(boolean onHold) { m_onHold = onHold; }
	
	// group marked as not concerned
	private Set<String> m_groupMarkedAsNotConcernedIDs;
	/**
	 * False for a null group, a group with an empty ID, or when no group was ever marked.
	 */
	public boolean isGroupMarkedAsNotConcerned(EventSubFormBSE group) {
		String stringID = group != null ? group.getStringID() : null;
		if (!Strings.isEmpty(stringID) && m_groupMarkedAsNotConcernedIDs != null) {
			return m_groupMarkedAsNotConcernedIDs.contains(stringID);
		} else {
			return false;
		}
	}
	/**
	 * The set is created on the first mark; groups with an empty ID are ignored.
	 */
	public void setGroupMarkedAsNotConcerned(EventSubFormBSE group, boolean notConcernedFlag) {
		String stringID = group != null ? group.getStringID() : null;
		if (!Strings.isEmpty(stringID)) {
			if (m_groupMarkedAsNotConcernedIDs == null) {
				m_groupMarkedAsNotConcernedIDs = new HashSet<>(); 
			}
			
			if (notConcernedFlag) {
				m_groupMarkedAsNotConcernedIDs.add(stringID);
			} else {
				m_groupMarkedAsNotConcernedIDs.remove(stringID);
			}
		}		
	}

	/**
	 * Reads slots in exactly the order packExtraData writes them. Empty stored data leaves every
	 * field at its default. If reading fails partway, the exception is dropped: fields read before
	 * the failure keep their values and the rest keep their defaults.
	 */
	private void unpackExtraData() {
		Reader br = new Tools.Buffer.Reader(m_InnerObject.getExtraData());
		if (br.hasMoreData()) {
			try {
				// 0 - tripJobOccurrenceID
				m_tripJobOccurrenceID = unpackTripJobOccurrenceID(br.peekBuffer());
				// 1 - parkingViolationAddedID
				m_parkingViolationAddedID = unpackParkingViolationAddedID(br.peekBuffer());
				// 2 - scheduledEventID
				m_scheduledEventID = br.pullString();
				// 3 - auditID 
				m_auditID = br.pullString();
				// 4 - stripCheckedID
				m_stripCheckedID = br.pullString();
				// 5 - materialID
				m_materialID = br.pullString();
				// 6 - tripID
				m_tripID = br.pullNLong();
				// 7 - campaignElementInspectionTag
				m_campaignElementInspectionTag = CampaignElementInspectionTagBSO.buildFromBuffer(br.pullBuffer());
				// 8 - mandatory
				m_mandatory = br.pullBool();
				// 9 - printing
				m_printing = br.pullBool();
				// 10 - shallDeleteAfterPrinting
				m_shallDeleteAfterPrinting = br.pullBool();
				// 11 - Mission Task Occurrence ID
				m_missionTaskOccurrenceID = br.pullString();
				// 12 - onHold
				m_onHold = br.pullBool();
				// 13 - group marked as not concerned IDs
				m_groupMarkedAsNotConcernedIDs = unpackGroupMarkedAsNotConcernedIDs(br.pullBuffer());
			} catch (IOException ex) { }
		}
	}
	
	/**
	 * The buffer is positional, so this order and the order in unpackExtraData must stay
	 * identical; a new slot has to be added at the same place in both. Sub-buffers for slots 0 and
	 * 1 are built by the helpers below, and the result is stored base64-encoded in ExtraData.
	 */
	private void packExtraData() {
		Writer bw = new Writer();
		// 0 - tripJobOccurrenceID
		bw.addBuffer(packTripJobOccurrenceID());
		// 1 - parkingViolationAddedID
		bw.addBuffer(packParkingViolationAddedID());
		// 2 - scheduledEventID 
		bw.putString(m_scheduledEventID);
		// 3 - auditID 
		bw.putString(m_auditID);
		// 4 - stripCheckedID 
		bw.putString(m_stripCheckedID);
		// 5 - materialID 
		bw.putString(m_materialID);
		// 6 - tripID
		bw.putNLong(m_tripID);
		// 7 - campaignElementInspectionTag
		bw.putBuffer(m_campaignElementInspectionTag != null ? m_campaignElementInspectionTag.serializeAsBuffer() : null);
		// 8 - mandatory
		bw.putBool(m_mandatory);
		// 9 - printing
		bw.putBool(m_printing);
		// 10 - shallDeleteAfterPrinting
		bw.putBool(m_shallDeleteAfterPrinting);
		// 11 - Mission Task Occurrence ID
		bw.putString(m_missionTaskOccurrenceID);
		// 12 - onHold
		bw.putBool(m_onHold);
		// 13 - group marked as not concerned IDs
		bw.putBuffer(packGroupMarkedAsNotConcernedIDs());
		// Store the pack
		m_InnerObject.setExtraData(bw.getB64());		
	}
	
	/**
	 * An empty sub-buffer yields null; otherwise it holds a 64-bit trip job ID followed by a
	 * 16-bit occurrence number.
	 */
	private TripJobOccurrenceBSE unpackTripJobOccurrenceID(byte[] buffer) throws IOException {
		TripJobOccurrenceBSE value = null;
		Tools.Buffer.Reader br = new Tools.Buffer.Reader(buffer);
		if (br.hasMoreData()) {
			value = new TripJobOccurrenceBSE(); 
			value.TripJobID = br.peekInt64();
			value.Occurrence = br.peekInt16();
		}
		return value;
	}
	
	/**
	 * An empty sub-buffer yields null, matching packParkingViolationAddedID writing nothing for
	 * null.
	 */
	private Long unpackParkingViolationAddedID(byte[] buffer) throws IOException {
		Tools.Buffer.Reader br = new Tools.Buffer.Reader(buffer);
		return br.hasMoreData() ? br.peekInt64() : null;
	}
	
	/**
	 * Reads length-prefixed strings until the buffer is exhausted; an empty buffer yields null
	 * rather than an empty set.
	 */
	private Set<String> unpackGroupMarkedAsNotConcernedIDs(byte[] buffer) throws IOException {
		Set<String> groupMarkedAsNotConcernedIDs = null;
		Tools.Buffer.Reader br = new Tools.Buffer.Reader(buffer);
		if (br.hasMoreData()) {
			groupMarkedAsNotConcernedIDs = new HashSet<String>(); 
			while (br.hasMoreData()) {
				groupMarkedAsNotConcernedIDs.add(br.peekString8());
			}			
		}
		return groupMarkedAsNotConcernedIDs;
	}
	
	/**
	 * A null value produces an empty buffer, which unpackTripJobOccurrenceID reads back as null.
	 */
	private byte[] packTripJobOccurrenceID() {
		Writer bw = new Tools.Buffer.Writer();
		if (m_tripJobOccurrenceID != null) {
			bw.addInt64(m_tripJobOccurrenceID.TripJobID);
			// Occurrence is narrowed to 16 bits to match peekInt16 on read; e.g. 40000 would be
			// read back as -25536.
			bw.addInt16((short)m_tripJobOccurrenceID.Occurrence);
		}
		return bw.getBuffer();
	}
	
	private byte[] packParkingViolationAddedID() {
		Writer bw = new Tools.Buffer.Writer();
		if (m_parkingViolationAddedID != null) bw.addInt64(m_parkingViolationAddedID);
		return bw.getBuffer();
	}
	
	/**
	 * Null is returned for both a missing and an empty set, so an empty set comes back as null
	 * after unpacking.
	 */
	private byte[] packGroupMarkedAsNotConcernedIDs() {
		byte[] buffer = null;		
		if (m_groupMarkedAsNotConcernedIDs != null && !m_groupMarkedAsNotConcernedIDs.isEmpty()) {
			Writer bw = new Tools.Buffer.Writer();
			for (String groupID: m_groupMarkedAsNotConcernedIDs) {
				bw.addString8(groupID);
			}
			buffer = bw.getBuffer();
		} 
		return buffer;
	}
	
	// Methods
	@Override
	public void Save(SynchronizeAction task, boolean allowOverwriteModifications) {
		// Packing comes first so the ExtraData column is current when the row is written. A new
		// occurrence is saved once with no task to obtain an ID, then its geolocation is saved and
		// linked. The final save always passes false for allowOverwriteModifications, whatever the
		// caller asked for.
		packExtraData();
		
		// save this first to get an id (if this is new) 
		if (Strings.isEmpty(getStringID())) {
			super.Save(null, allowOverwriteModifications);
		}
				
		// save gps location and link it
		GeoLocationBSE geo = getGeoLocation();
		if (geo != null) { 
			geo.Save();
			// The key is refreshed here because a new location only gets its ID from the save just
			// above.
			m_InnerObject.setFK_GeoLocation(geo.getStringID());
		}
		
		// then save everything
		super.Save(task, false);		
	}
	/**
	 * Loads and deletes every field value of every group, then the linked geolocation, then the
	 * occurrence itself. The cached value lists are not emptied.
	 */
	@Override
	public void Delete() {
		List<EventSubFormBSE> groups = getGroups();
		for (EventSubFormBSE group : groups) {
			List<EventFieldValueBSE> list = getFieldValues(group);
			for (EventFieldValueBSE item : list) {
				item.Delete();
			}
		}
		GeoLocationBSE geo = getGeoLocation();
		if (geo != null) geo.Delete();
		super.Delete();
	}	
	
	/*
	 * Constructors
	 */
	public EventOccurrenceBSE(Date startDateUTC, EventBSE event, boolean closed) {
		// Builds a new, unsaved occurrence; setEvent also resets the field-value cache.
		setStartDateUTC(startDateUTC);
		setEvent(event);
		setIsClosed(closed);
	}
	/**
	 * Loads the stored row for the ID, then restores the extra-data fields from it.
	 */
	public EventOccurrenceBSE(String id) {
		super(id);
		unpackExtraData();
	}
	/**
	 * Wraps an already loaded row and restores its extra-data fields.
	 */
	public EventOccurrenceBSE(EventOccurrenceDAE dae) {
		super(dae);
		unpackExtraData();
	}
}
