/*
 * Serves the campaign inspection screens by reading campaigns, occurrences, elements, inspections,
 * anomalies, attributes, hierarchy nodes, maps and images from the local database. Each static
 * method gets the application context from ApplicationServer, then does one of three things: loads
 * a DAE by id, runs a DataContext query with positional '?' arguments, or decodes a site file into
 * a bitmap. Apart from three decode-size constants, no state is kept between calls.
 * getElementStatus builds on getCompletedElementInspections, relying on its newest-first order.
 * getFailedReportQuestionsForInspection may fetch event occurrence details through
 * Repository.getMobileGuardManager() and write them back onto the inspection before it reads the
 * answered fields.
 */
package com.nortedor.mpost.business;

import android.content.Context;
import android.graphics.Bitmap;

import com.nortedor.mpost.business.dom.EventFieldBSE;
import com.nortedor.mpost.business.dom.EventFieldValueBSE;
import com.nortedor.mpost.business.dom.EventFieldValueBSO;
import com.nortedor.mpost.business.dom.EventOccurrenceBSE;
import com.nortedor.mpost.business.dom.EventOccurrenceBSO;
import com.nortedor.mpost.business.dom.EventSubFormBSE;
import com.nortedor.mpost.dataaccess.DataContext;
import com.nortedor.mpost.dataaccess.dom.CampaignAttributeDAE;
import com.nortedor.mpost.dataaccess.dom.CampaignCategoryDAE;
import com.nortedor.mpost.dataaccess.dom.CampaignDAE;
import com.nortedor.mpost.dataaccess.dom.CampaignElementDAE;
import com.nortedor.mpost.dataaccess.dom.CampaignElementInspectionAnomalyDAE;
import com.nortedor.mpost.dataaccess.dom.CampaignElementInspectionDAE;
import com.nortedor.mpost.dataaccess.dom.CampaignHierarchyLevelDAE;
import com.nortedor.mpost.dataaccess.dom.CampaignHierarchyNodeDAE;
import com.nortedor.mpost.dataaccess.dom.CampaignIconDAE;
import com.nortedor.mpost.dataaccess.dom.CampaignMapDAE;
import com.nortedor.mpost.dataaccess.dom.CampaignOccurrenceDAE;
import com.nortedor.mpost.dataaccess.dom.CompanyUserDAE;
import com.nortedor.mpost.remote.Remote;
import com.nortedor.shared.IMobileGuardManager;
import com.nortedor.shared.Repository;
import com.nortedor.shared.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CampaignManager {

    /**
     * Width and height limits passed to Tools.Bitmaps.decodeFile for campaign map images and
     * element photos; icons use the smaller limit below.
     */
    private static final int IMAGE_DECODE_WIDTH_MAX  = 1024;
    private static final int IMAGE_DECODE_HEIGHT_MAX = 1024;
    /**
     * Used as both the width and the height limit when decoding element icons.
     */
    private static final int ICON_DECODE_WIDTH_HEIGHT_MAX = 48;

    /**
     * Checks if the Campaign Management module is available for the current user.
     * @return {@code true} if the module is available; {@code false} otherwise.
     */
    public static boolean isFeatureEnabled(Context context){
        // Both conditions must hold: at least one CampaignCategory row exists and the
        // CAMPAIGN_MANAGEMENT_MODULE right is granted. Because && short-circuits, Rights.get is
        // only consulted when the row count is above zero.
        int categoryCount = DataContext.getRowCount(context, CampaignCategoryDAE.class);
        return (categoryCount > 0) && Rights.get("CAMPAIGN_MANAGEMENT_MODULE");
    }

    /**
     * The boolean from load is not checked here, so the freshly constructed object is returned
     * whether or not a row matched campaignId.
     */
    public static CampaignDAE getCampaign(String campaignId){
        Context context = ApplicationServer.getApplicationContext();
        CampaignDAE campaign = new CampaignDAE();
        campaign.load(context, campaignId);
        return campaign;
    }

    public static List<CampaignDAE> getPublishedCampaigns() {
        Context context = ApplicationServer.getApplicationContext();

        // The inner join yields one row per Ready or InProgress occurrence of a Published
        // campaign, so campaigns with no such occurrence are left out. There is no DISTINCT, so a
        // campaign with two such occurrences comes back twice, ordered by each occurrence's
        // planned start, newest first.
        String sql = "SELECT c.* FROM Campaign c\n" +
                     "INNER JOIN CampaignOccurrence co ON c.id = co.FK_Campaign AND co.Status IN  ('Ready', 'InProgress')\n" +
                     "WHERE c.Status = 'Published'\n" +
                     "ORDER BY co.PlannedStartDate DESC";

        return DataContext.findCollectionBySql(context, CampaignDAE.class, sql, null);
    }

    /**
     * Returns the list of campaigns with reference the element whose ID is supplied
     * @param elementId The ID of the element whose related campaigns need to be found
     * @return The list of related campaigns
     */
    public static List<CampaignDAE> getCampaignsForElement(String elementId){
        Context context = ApplicationServer.getApplicationContext();
        String[] args = {elementId};
        // DISTINCT is needed because a campaign can reach the same element through several
        // occurrences or inspections, and each path would otherwise add a row.
        String sql = "SELECT DISTINCT c.*\n" +
                     "FROM Campaign c\n" +
                     "INNER JOIN CampaignOccurrence co ON co.FK_Campaign = c.Id\n" +
                     "INNER JOIN CampaignElementInspection cei ON co.Id = cei.FK_CampaignOccurrence\n" +
                     "WHERE cei.FK_CampaignElement=?" ;
        return DataContext.findCollectionBySql(context, CampaignDAE.class, sql, args);
    }

    /**
     * As with the other load-by-id helpers, the result of load is not checked before the object is
     * returned.
     */
    public static CampaignOccurrenceDAE getCampaignOccurrence(String campaignOccurrenceId){
        Context context = ApplicationServer.getApplicationContext();
        CampaignOccurrenceDAE occurrence = new CampaignOccurrenceDAE();
        occurrence.load(context, campaignOccurrenceId);
        return occurrence;
    }

    /**
     * Picks the occurrence with the greatest PlannedStartDate among those whose status is anything
     * other than 'Planned', so occurrences that are only planned are skipped.
     */
    public static CampaignOccurrenceDAE getLatestCampaignOccurrence(String campaignId){
        Context context = ApplicationServer.getApplicationContext();
        String[] selectionArgs = {campaignId, "Planned"};
        return DataContext.findFirst(context, CampaignOccurrenceDAE.class,
                                     "FK_Campaign=? AND Status <> ?",
                                     selectionArgs, "PlannedStartDate DESC");
    }

    /**
     * Returns null without querying when either argument is missing. Otherwise it returns the
     * earliest 'Planned' occurrence starting strictly after afterDate. For example, with planned
     * starts on the 5th and 12th and afterDate on the 5th, the comparison is '>' rather than '>=',
     * so the occurrence on the 12th is returned. The date is compared in the string form produced
     * by Tools.Dates.dateToSqlString.
     */
    public static CampaignOccurrenceDAE getNextCampaignOccurrence(String campaignId, Date afterDate){
        if(Tools.Strings.isEmpty(campaignId) || (afterDate == null))
            return null;

        Context context = ApplicationServer.getApplicationContext();
        String[] selectionArgs = {campaignId, "Planned",
                                  Tools.Dates.dateToSqlString(afterDate)};
        return DataContext.findFirst(context, CampaignOccurrenceDAE.class,
                                     "FK_Campaign=? AND Status=? AND PlannedStartDate > ?",
                                     selectionArgs, "PlannedStartDate ASC");
    }

    public static CampaignElementDAE getElement(String elementId){
        Context context = ApplicationServer.getApplicationContext();
        CampaignElementDAE element = new CampaignElementDAE();
        element.load(context, elementId);
        return element;
    }

    /**
     * Returns all the CampaignElement records
     * @return The list of CampaignElements
     */
    public static List<CampaignElementDAE> getElements(){
        Context context = ApplicationServer.getApplicationContext();
        return DataContext.findAll(context, CampaignElementDAE.class);
    }

    /**
     * Gets all the elements for a campaign occurrence
     * @param campaignOccurrenceId The campaign occurrence ID
     * @return The list of elements
     */
    public static List<CampaignElementDAE> getElementsInCampaignOccurrence(String campaignOccurrenceId){
        Context context = ApplicationServer.getApplicationContext();
        // The join through CampaignOccurrence only matches co.Id against
        // cei.FK_CampaignOccurrence. There is no DISTINCT, so an element with two inspections in
        // the same occurrence appears twice.
        String sql = "SELECT ce.* FROM CampaignElement ce\n" +
                     "INNER JOIN CampaignElementInspection cei ON cei.FK_CampaignElement = ce.Id\n" +
                     "INNER JOIN CampaignOccurrence co ON cei.FK_CampaignOccurrence = co.Id\n" +
                     "WHERE co.Id=?";
        String[] selArgs = new String[] {campaignOccurrenceId};
        return DataContext.findCollectionBySql(context, CampaignElementDAE.class, sql, selArgs);
    }

    /**
     * Gets all the elements inside a CampaignMap
     * @param campaignOccurrenceId The ID of the campaignOccurrence
     * @param campaignMapId The ID of the CampaignMap
     * @return The list of elements in the CampaignMap
     */
    public static List<CampaignElementDAE> getElementsForMap(String campaignOccurrenceId, String campaignMapId){
        Context context = ApplicationServer.getApplicationContext();
        // An element is returned only when both conditions hold: it has an inspection in the given
        // occurrence and it is placed on the given map.
        String sql = "SELECT ce.* FROM CampaignElement ce\n" +
                     "INNER JOIN CampaignElementInspection cei ON cei.FK_CampaignElement=ce.Id\n" +
                     "WHERE cei.FK_CampaignOccurrence=? AND ce.FK_CampaignMap=?";
        String[] selArgs = new String[] {campaignOccurrenceId, campaignMapId};
        return DataContext.findCollectionBySql(context, CampaignElementDAE.class, sql, selArgs);
    }

    /**
     * element and occurrence are IDs. The result is only ever the string "uninspected" or
     * "inspected". The element's newest completed inspection sets the base date, the category's
     * periodicity is added to it to get a due date, and the element counts as uninspected once
     * that due date is reached. An empty occurrence ID widens the search to inspections from any
     * occurrence, as getCompletedElementInspections does.
     */
    public static String getElementStatus(String element, CampaignCategoryDAE category,
                                          String occurrence) {

        List<CampaignElementInspectionDAE> inspections = getCompletedElementInspections(element, occurrence);
        // With no completed inspection, the method returns before category is read, so category
        // may be null only in this case.
        if (inspections.isEmpty())
            return "uninspected";

        // Use first (latest) inspection
        CampaignElementInspectionDAE inspection = inspections.get(0);

        // Null or "None" means the category never expires, so any completed inspection keeps the
        // element inspected for good.
        String periodicity = category.getPeriodicity();

        if ((periodicity == null) || periodicity.equals("None"))
            return "inspected";

        // The query behind inspections filters on InspectionCompletedDate IS NOT NULL, so this
        // date comes from a completed inspection.
        Date inspectionDate =  inspection.getInspectionCompletedDate();

        // Calendar.add clamps the day of month where needed. For example, a completion on 31
        // January plus one month lands on the last day of February.
        Calendar currentDate = Calendar.getInstance();
        currentDate.setTime(inspectionDate);

        // No default branch exists, so an unrecognised periodicity leaves the due date equal to
        // the completion date. That yields "uninspected" unless the completion date is later than
        // the current time.
        switch (category.getPeriodicity()) {

            case "Weekly":
                // Weekly counts in days. A PeriodicityCount of 3 adds 21 days, so a completion on
                // the 1st falls due on the 22nd.
                currentDate.add(Calendar.DAY_OF_MONTH, 7 * category.getPeriodicityCount());
                break;

            case "Monthly":
                // Monthly with a count of 2 moves a 10 January completion to a 10 March due date.
                currentDate.add(Calendar.MONTH, category.getPeriodicityCount());
                break;

            case "Quarterly":
                // Quarterly is three months per count, so a count of 2 adds six months.
                currentDate.add(Calendar.MONTH, 3 * category.getPeriodicityCount());
                break;

            case "Yearly":
                // Yearly adds whole years, one per count.
                currentDate.add(Calendar.YEAR, category.getPeriodicityCount());
                break;
        }

        // The comparison is in milliseconds, and a due moment equal to the current time already
        // counts as uninspected. For a 10 March due date, the 9th gives "inspected" and the 10th
        // gives "uninspected".
        return (currentDate.getTime().getTime() <= (new Date()).getTime())
                ? "uninspected"
                : "inspected";
    }

    /**
     * Gets the details of a campaign element inspection
     * @param elementInspectionId The id of the element inspection
     * @return The element inspection details
     */
    public static CampaignElementInspectionDAE getElementInspection(String elementInspectionId){
        Context context = ApplicationServer.getApplicationContext();
        CampaignElementInspectionDAE campaignElementInspection = new CampaignElementInspectionDAE();
        campaignElementInspection.load(context, elementInspectionId);
        return campaignElementInspection;
    }

    /**
     * Returns null without querying when the occurrence ID is empty. No ordering is passed, so if
     * several inspections share the pair, which one is first is not set by this code.
     */
    public static CampaignElementInspectionDAE getElementInspectionFromElementId(String campaignElementId,
                                                                                String campaignOccurrenceId){
        if(Tools.Strings.isEmpty(campaignOccurrenceId))
            return null;

        Context context = ApplicationServer.getApplicationContext();
        String[] selArgs = new String[] {campaignElementId, campaignOccurrenceId};
        return DataContext.findFirst(context, CampaignElementInspectionDAE.class,
                    "FK_CampaignElement=? AND FK_CampaignOccurrence=?", selArgs, null);
    }

    /**
     * Both branches sort by InspectionCompletedDate DESC, and getElementStatus relies on index 0
     * being the newest. An empty occurrence ID drops the occurrence filter, so completed
     * inspections from every occurrence of the element are returned.
     */
    public static List<CampaignElementInspectionDAE> getCompletedElementInspections(String elementId, String campaignOccurrenceId){
        Context context = ApplicationServer.getApplicationContext();

        if (!Tools.Strings.isEmpty(campaignOccurrenceId)) {
            String   where = "FK_CampaignElement=? AND FK_CampaignOccurrence=? AND InspectionCompletedDate IS NOT NULL";

            // Get all completed inspections of this element for this campaignOccurrenceId that are complete
            String[] selectionArgs = new String[]{elementId, campaignOccurrenceId};
            return DataContext.findAll(context, CampaignElementInspectionDAE.class,
                    where, selectionArgs, "InspectionCompletedDate DESC");
        } else {
            // Get all completed inspections of this element
            String   where = "FK_CampaignElement=? AND InspectionCompletedDate IS NOT NULL";

            String[] selectionArgs = new String[]{elementId};
            return DataContext.findAll(context, CampaignElementInspectionDAE.class,
                    where, selectionArgs, "InspectionCompletedDate DESC");
        }
    }

    /**
     * Returns true as soon as any Boolean or Radio2 field holds the value false. Fields without a
     * value, and fields of other types, never count. A null occurrence yields false.
     */
    public static boolean reportHasAnomaly(EventOccurrenceBSE occurrence) {

        if(occurrence != null)
        for (EventSubFormBSE group : occurrence.getGroups()) {

            List<EventFieldValueBSE> groupValues = occurrence.getFieldValues(group);

            for (EventFieldValueBSE fieldValue : groupValues) {

                // hasNoValue is checked before getBooleanValue, so a question left unanswered is
                // not treated as a failed one.
                if (!fieldValue.hasNoValue()) {
                    EventFieldBSE field = fieldValue.getField();

                    switch (field.getFieldType()) {

                        // If fieldType is relevant and value is false then return true
                        case Boolean:
                        case Radio2:
                            if (!fieldValue.getBooleanValue())
                                return true;
                            break;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Returns the names of Boolean or Radio2 questions answered false. An empty list means the
     * event was loaded but nothing failed. Null covers every other outcome: inspection not found,
     * no occurrence or empty occurrence ID, event ID still missing after refresh, event not
     * loaded, or no field values.
     */
    public static List<String> getFailedReportQuestionsForInspection(String inspectionId){

        Context context = ApplicationServer.getApplicationContext();
        CampaignElementInspectionDAE inspection = new CampaignElementInspectionDAE();

        if (inspection.load(context, inspectionId)) {

            //Reload eventOccurrence from MG if needed
            EventOccurrenceBSO occurrence = inspection.getEventOccurrence();
            // An occurrence without an ID cannot be refreshed or evaluated, so the method falls
            // through to null.
            if (occurrence != null && !Tools.Strings.isEmpty(occurrence.getId())){

                // A missing event ID triggers a fetch of the occurrence details by occurrence ID.
                // If the result is non-null, the occurrence is rebuilt from it and stored back on
                // the inspection.
                if (Tools.Strings.isEmpty(occurrence.getEventID())){
                    IMobileGuardManager.GetEventOccurrenceDetailResult result =
                            Repository.getMobileGuardManager().getEventOccurrenceDetail(occurrence.getId());
                    if (result != null){
                        occurrence = EventOccurrenceBSO.buildFromMGE(result.EventOccurrence);
                        // The inspection is loaded again just before the occurrence is set and
                        // update is called, and the write only happens if this reload succeeds.
                        // The local occurrence variable is replaced either way.
                        if (inspection.load(context, inspectionId)) {
                            inspection.setEventOccurrence(occurrence);
                            inspection.update(context);
                        }
                    }
                }

                // Checked again because the refresh may have failed, returned null, or still
                // carried no event ID.
                if (!Tools.Strings.isEmpty(occurrence.getEventID())){
                    // Field values are only read once Remote.Event.ensureLoaded reports true for
                    // the event.
                    if (Remote.Event.ensureLoaded(context, occurrence.getEventID())){

                        List<EventFieldValueBSO> fieldValueBSOs = occurrence.getValues();

                        if(fieldValueBSOs != null ) {

                            List<String> failedQuestions = new ArrayList<>();

                            for (EventFieldValueBSO fieldValueBSO : fieldValueBSOs) {

                                // Values without a FieldID are skipped, because no field can be
                                // built for them to read a type or name.
                                if (!Tools.Strings.isEmpty(fieldValueBSO.FieldID)) {
                                    // The field is built from the value's FieldID so its type and
                                    // name can be read for the check below.
                                    EventFieldBSE field = new EventFieldBSE(fieldValueBSO.FieldID);

                                    switch (field.getFieldType()) {

                                        // If fieldType is relevant and value is false then add to failedQuestions
                                        case Boolean:
                                        case Radio2:
                                            if(!fieldValueBSO.BoolValue)
                                                failedQuestions.add(field.getName());
                                            break;
                                    }
                                }
                            }

                            return failedQuestions;
                        }
                    }
                }
            }
        }
        return null;
    }

    public static CampaignCategoryDAE getCategory(String categoryId){
        Context context = ApplicationServer.getApplicationContext();
        CampaignCategoryDAE category = new CampaignCategoryDAE();
        category.load(context, categoryId);
        return category;
    }

    /**
     * Only categories whose Active column equals '1' are returned.
     */
    public static List<CampaignCategoryDAE> getCategories(){
        Context context = ApplicationServer.getApplicationContext();
        String selElementCategories = "Active=?";
        String[] args = new String[] {"1"};
        return DataContext.findAll(context, CampaignCategoryDAE.class, selElementCategories, args, null);
    }

    /**
     * Category names are reached through the CampaignToCampaignCategory link table, one string per
     * link.
     */
    public static List<String> getCategoryNamesForCampaign(String campaignId){
        Context context = ApplicationServer.getApplicationContext();
        String sql = "SELECT cc.Name FROM CampaignCategory cc\n" +
                     "INNER JOIN CampaignToCampaignCategory ctcc ON ctcc.FK_CampaignCategory = cc.Id\n" +
                     "WHERE ctcc.FK_Campaign=?\n";
        String[] selArgs = new String[] {campaignId};
        return DataContext.getStringsBySql(context, sql, selArgs);
    }

    /**
     * The element's own FK_CampaignCategory decides the category, and a single row is read through
     * findBySql.
     */
    public static CampaignCategoryDAE getCategoryForElementId(String elementId){
        Context context = ApplicationServer.getApplicationContext();
        String sql = "SELECT cat.* FROM CampaignCategory cat\n" +
                     "INNER JOIN CampaignElement ce on cat.Id = ce.FK_CampaignCategory\n" +
                     "WHERE ce.Id=?";
        return DataContext.findBySql(context, CampaignCategoryDAE.class, sql, new String[] {elementId});
    }

    /**
     * Gets all the open {@link CampaignElementInspectionAnomalyDAE}s
     * for a campaign element.
     */
    public static List<CampaignElementInspectionAnomalyDAE> getAnomaliesForElement(String elementId){
        Context context = ApplicationServer.getApplicationContext();
        // Only anomalies with Status 'Open' are returned, from every inspection of the element
        // across occurrences, ordered by StateDate newest first.
        String sql = "SELECT ceia.*\n" +
                     "FROM CampaignElementInspectionAnomaly ceia\n" +
                     "INNER JOIN CampaignElementInspection cei ON ceia.FK_CampaignElementInspection = cei.Id\n" +
                     "WHERE cei.FK_CampaignElement=? AND ceia.Status='Open'" +
                     "ORDER BY StateDate DESC";
        String[] selArgs = new String[] {elementId};
        return DataContext.findCollectionBySql(context, CampaignElementInspectionAnomalyDAE.class, sql, selArgs);
    }

    /**
     * Counts open anomalies across all inspections of all occurrences of the campaign. The single
     * campaignId is passed directly as the query argument.
     */
    public static int getAnomaliesCountForCampaign(String campaignId){
        Context context = ApplicationServer.getApplicationContext();
        String sql = "SELECT Count(*)\n" +
                     "FROM CampaignElementInspectionAnomaly ceia\n" +
                     "INNER JOIN CampaignElementInspection cei ON ceia.FK_CampaignElementInspection = cei.Id\n" +
                     "INNER JOIN CampaignOccurrence co ON cei.FK_CampaignOccurrence = co.Id\n" +
                     "WHERE co.FK_Campaign=? AND ceia.Status='Open'";

        return DataContext.getIntBySql(context, sql, campaignId);
    }

    /**
     * Returns the count of all open {@link CampaignElementInspectionAnomalyDAE}s
     * for a campaign element.
     */
    public static int getAnomaliesCountForElement(String elementId){
        // Counts open anomalies on every inspection of the element, whatever the occurrence.
        Context context = ApplicationServer.getApplicationContext();
        String sql = "SELECT Count(*)\n" +
                     "FROM CampaignElementInspectionAnomaly ceia\n" +
                     "INNER JOIN CampaignElementInspection cei ON ceia.FK_CampaignElementInspection = cei.Id\n" +
                     "WHERE cei.FK_CampaignElement=? AND ceia.Status='Open'";

       return DataContext.getIntBySql(context, sql, elementId);
    }

    public static List<CampaignAttributeDAE> getAttributes(){
        Context context = ApplicationServer.getApplicationContext();
        return DataContext.findAll(context, CampaignAttributeDAE.class);
    }

    /**
     * Builds one 'Id=?' term per ID joined by OR. For example, [a, b] gives 'Id=? OR Id=? OR ',
     * which is trimmed to 'Id=? OR Id=?' with args [a, b]. A null or empty list returns an empty
     * list without querying. A duplicated ID only repeats a term, and each row is still matched
     * once.
     */
    public static List<CampaignAttributeDAE> getAttributes(List<String> attributeIds){
        Context context = ApplicationServer.getApplicationContext();
        List<CampaignAttributeDAE> attributes = new ArrayList<>(0);

        StringBuilder where = new StringBuilder();
        List<String> selectionArgs = new ArrayList<>();
        if(attributeIds != null && !attributeIds.isEmpty()) {

            for(String aAttributeId : attributeIds){
                where.append("Id=? OR ");
                selectionArgs.add(aAttributeId);
            }

            // 4 is the length of the trailing ' OR ' added by the last iteration.
            int sizeWithoutLastOr = where.length() - 4;
            where.setLength(sizeWithoutLastOr);

            attributes = DataContext.findAll(context, CampaignAttributeDAE.class, where.toString(),
                    selectionArgs.toArray(new String[0]), null);
        }

        return attributes;
    }

    /**
     * Returns only the attributes linked directly to the element, not those it gets through its
     * category.
     */
    public static List<CampaignAttributeDAE> getAttributesForElement(String elementId){
        Context context = ApplicationServer.getApplicationContext();
        String sql = "SELECT ca.* FROM CampaignAttribute ca\n" +
                     "INNER JOIN CampaignElementToCampaignAttribute cetca ON cetca.FK_CampaignAttribute = ca.Id\n" +
                     "WHERE cetca.FK_CampaignElement=?\n ";
        String[] selArgs = new String[] {elementId};
        return DataContext.findCollectionBySql(context, CampaignAttributeDAE.class, sql, selArgs);
    }

    /**
     * Returns attribute IDs, not names, for the attributes linked to the category.
     */
    public static List<String> getAttributeIdsForCategory(String categoryId) {

        Context context = ApplicationServer.getApplicationContext();
        String sql = "SELECT ca.Id FROM CampaignAttribute ca\n" +
                     "INNER JOIN CampaignCategoryToCampaignAttribute cctca ON cctca.FK_CampaignAttribute = ca.Id\n" +
                     "WHERE cctca.FK_CampaignCategory=?\n ";
        String[] selArgs = new String[] {categoryId};
        return DataContext.getStringsBySql(context, sql, selArgs);
    }

    /**
     * Element-specific names come first, followed by the category's names. The lists are
     * concatenated without removing duplicates, so a name linked both ways appears twice.
     */
    public static List<String> getAttributeNamesForElement(String elementId, String elementCategoryId){

        Context context = ApplicationServer.getApplicationContext();

        List<String> elementAttributeNames = DataContext.getStringsBySql(
                context,
                "SELECT ca.Name FROM CampaignAttribute ca\n" +
                "INNER JOIN CampaignElementToCampaignAttribute cetca ON cetca.FK_CampaignAttribute = ca.Id\n" +
                "WHERE cetca.FK_CampaignElement=?\n ",
                new String[] {elementId});

        List<String> elementCategoryAttributeNames = DataContext.getStringsBySql(
                context,
                "SELECT ca.Name FROM CampaignAttribute ca\n" +
                "INNER JOIN CampaignCategoryToCampaignAttribute cctca ON cctca.FK_CampaignAttribute = ca.Id\n" +
                "WHERE cctca.FK_CampaignCategory=?\n ",
                new String[] {elementCategoryId});

        // The category names are appended into the list returned by the first query, and that same
        // list is returned.
        elementAttributeNames.addAll(elementCategoryAttributeNames);

        return elementAttributeNames;
    }

    public static CompanyUserDAE getUser(String userId){
        Context context = ApplicationServer.getApplicationContext();
        CompanyUserDAE companyUser = new CompanyUserDAE();
        companyUser.load(context, userId);
        return companyUser;
    }

    /**
     * The zone for a map is the first hierarchy node whose FK_CampaignMap equals mapId.
     */
    public static CampaignHierarchyNodeDAE getZoneForMap(String mapId){
        Context context = ApplicationServer.getApplicationContext();
        return DataContext.findFirst(
                context, CampaignHierarchyNodeDAE.class, "FK_CampaignMap=?", mapId, null);
    }

    /**
     * Returns only the direct children of parentId, not deeper descendants.
     */
    public static List<CampaignHierarchyNodeDAE> getHierarchyNodesForParent(String parentId){
        Context context = ApplicationServer.getApplicationContext();
        return DataContext.findAll(
                context, CampaignHierarchyNodeDAE.class, "FK_Parent=?", parentId, null);
    }

    /**
     * Counts direct children only, using the same FK_Parent condition as
     * getHierarchyNodesForParent.
     */
    public static int getChildNodesCount(String parentNodeId){
        Context context = ApplicationServer.getApplicationContext();
        String[] selectionArgs = {parentNodeId};
        return DataContext.getRowCount(context, CampaignHierarchyNodeDAE.class,
                                       "FK_Parent=?", selectionArgs);
    }

    /**
     * Root nodes are those with no parent. The empty argument array matches the placeholder-free
     * clause.
     */
    public static List<CampaignHierarchyNodeDAE> getTopLevelHierarchyNodes(){
        Context context = ApplicationServer.getApplicationContext();
        return DataContext.findAll(
                context, CampaignHierarchyNodeDAE.class, "FK_Parent IS NULL", new String[0], null);
    }

    /**
     * Returns the first level whose FK_Parent is parentLevelId, so a level is treated as having a
     * single child level.
     */
    public static CampaignHierarchyLevelDAE getChildHierarchyLevelForParent(String parentLevelId){
        Context context = ApplicationServer.getApplicationContext();
        return DataContext.findFirst(
                context, CampaignHierarchyLevelDAE.class, "FK_Parent=?", parentLevelId, null);
    }

    /**
     * Root level, found by the absence of a parent level.
     */
    public static CampaignHierarchyLevelDAE getTopHierarchyLevel(){
        Context context = ApplicationServer.getApplicationContext();
        return DataContext.findFirst(
                context, CampaignHierarchyLevelDAE.class, "FK_Parent IS NULL", new String[0], null);
    }

    public static CampaignHierarchyNodeDAE getHierarchyNode(String nodeId){
        Context context = ApplicationServer.getApplicationContext();
        CampaignHierarchyNodeDAE hierarchyNode= new CampaignHierarchyNodeDAE();
        hierarchyNode.load(context, nodeId);
        return hierarchyNode;
    }

    /**
     * Returns the map nodes that hold at least one element inspected in the given occurrence.
     * DISTINCT collapses the rows produced by several elements or inspections on the same map.
     */
    public static List<CampaignHierarchyNodeDAE> getMapHierarchyNodesForCampaign(String campaignOccurrenceId){
        Context context = ApplicationServer.getApplicationContext();
        String sql = "SELECT DISTINCT chn.*\n" +
                     "FROM CampaignHierarchyNode chn\n" +
                     "INNER JOIN CampaignMap cm ON chn.FK_CampaignMap=cm.Id\n" +
                     "INNER JOIN CampaignElement ce ON ce.FK_CampaignMap=cm.Id\n" +
                     "INNER JOIN CampaignElementInspection ci ON ci.FK_CampaignElement=ce.Id\n" +
                     "WHERE ci.FK_CampaignOccurrence=?";
        String[] selArgs = new String[] {campaignOccurrenceId};
        return DataContext.findCollectionBySql(context, CampaignHierarchyNodeDAE.class, sql, selArgs);
    }


    /**
     * Returns every hierarchy node tied to a map, regardless of campaign or occurrence.
     */
    public static List<CampaignHierarchyNodeDAE> getAllMapHierarchyNodes(){
        Context context = ApplicationServer.getApplicationContext();
        String selHierarchyNodes = "FK_CampaignMap IS NOT NULL";
        return DataContext.findAll(context, CampaignHierarchyNodeDAE.class, selHierarchyNodes,
                                    new String[0], null);
    }

    public static CampaignMapDAE getCampaignMap(String campaignMapId){
        Context context = ApplicationServer.getApplicationContext();
        CampaignMapDAE campaignMapDAE = new CampaignMapDAE();
        campaignMapDAE.load(context, campaignMapId);
        return campaignMapDAE;
    }

    public static CampaignIconDAE getCampaignIconData(String iconId){
        Context context = ApplicationServer.getApplicationContext();
        CampaignIconDAE campaignIconDAE = new CampaignIconDAE();
        campaignIconDAE.load(context, iconId);
        return campaignIconDAE;
    }

    /**
     * The file is resolved through FileManager.getSiteFile and decoded within the 1024 by 1024
     * limits.
     */
    public static Bitmap getCampaignMapImage(String fileId){
        Context      context = ApplicationServer.getApplicationContext();
        File         file    = FileManager.getSiteFile(context, fileId);
        return Tools.Bitmaps.decodeFile(file, IMAGE_DECODE_WIDTH_MAX, IMAGE_DECODE_HEIGHT_MAX);
    }

    /**
     * Decoded with the same limits and the same site-file lookup as map images.
     */
    public static Bitmap getElementPhoto(String fileId) {
        Context context = ApplicationServer.getApplicationContext();
        File file = FileManager.getSiteFile(context, fileId);
        return Tools.Bitmaps.decodeFile(file, IMAGE_DECODE_WIDTH_MAX, IMAGE_DECODE_HEIGHT_MAX);
    }

    /**
     * The icon ID is used directly as the site file ID, and the image is decoded within the 48
     * pixel limit.
     */
    public static Bitmap getElementIcon(String iconId) {
        Context context = ApplicationServer.getApplicationContext();
        File file = FileManager.getSiteFile(context, iconId);
        return Tools.Bitmaps.decodeFile(file, ICON_DECODE_WIDTH_HEIGHT_MAX, ICON_DECODE_WIDTH_HEIGHT_MAX);
    }
}
