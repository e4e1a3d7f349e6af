/*
 * Static helpers for the campaign module: they load campaign entities by string id, work out an
 * element's inspection status from its completed inspections and its category's periodicity, count
 * open anomalies, pick the next planned occurrence, and decode cached campaign pictures. Apart
 * from isCampaignModuleEnabled, which uses the context it is given, every method reads the shared
 * AppBootstrap.appContext, so that context must be set before these helpers run. Pictures are read
 * only from the local SiteData cache kept by FileCache; nothing here downloads them.
 */
package app.sync;

import android.content.Context;
import android.graphics.Bitmap;

import app.db.DatabaseManager;
import app.model4.CampaignCategory;
import app.model4.CampaignElement;
import app.model4.CampaignElementInspection;
import app.model4.CampaignHierarchyNode;
import app.model4.CampaignIcon;
import app.model4.CampaignMap;
import app.model4.CampaignOccurrence;
import app.util.BitmapUtils;
import app.util.StringUtils;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Static helpers for campaign data; every lookup uses the shared AppBootstrap.appContext.
 */
public final class CampaignData {

    public static boolean isCampaignModuleEnabled(Context context)
    {
        // Both conditions must hold: at least one CampaignCategory row must be stored locally, and
        // the user must hold the CAMPAIGN_MANAGEMENT_MODULE right.
        return (DatabaseManager.countRecords(context, CampaignCategory.class, null, null) > 0) &&
                FormSyncHelper.hasRight("CAMPAIGN_MANAGEMENT_MODULE");
    }

    /**
     * Each load method here builds a fresh entity and fills it through loadByStringId. The entity
     * is returned whatever that load finds, so callers cannot tell a missing row from a null
     * result.
     */
    public static CampaignCategory loadCategory(String rowId) {
        Context context = AppBootstrap.appContext;
        CampaignCategory ent = new CampaignCategory();
        ent.loadByStringId(context, rowId);
        return ent;
    }

    public static CampaignElement loadElement(String rowId) {
        Context context = AppBootstrap.appContext;
        CampaignElement ent = new CampaignElement();
        ent.loadByStringId(context, rowId);
        return ent;
    }

    public static CampaignHierarchyNode loadHierarchyNode(String rowId) {
        Context context = AppBootstrap.appContext;
        CampaignHierarchyNode ent = new CampaignHierarchyNode();
        ent.loadByStringId(context, rowId);
        return ent;
    }

    public static CampaignIcon loadIcon(String rowId) {
        Context context = AppBootstrap.appContext;
        CampaignIcon ent = new CampaignIcon();
        ent.loadByStringId(context, rowId);
        return ent;
    }

    public static CampaignMap loadMap(String rowId) {
        Context context = AppBootstrap.appContext;
        CampaignMap ent = new CampaignMap();
        ent.loadByStringId(context, rowId);
        return ent;
    }

    /**
     * Returns "uninspected" or "inspected", judged only from inspections that have a completion
     * date. When any such inspection exists, category must be non-null because its periodicity is
     * read.
     */
    public static String getInspectionStatus(String elementId, CampaignCategory category, String occurrenceId) {
        Context context = AppBootstrap.appContext;

        List<CampaignElementInspection> inspectionDetails;
        // With an occurrence id, only inspections from that occurrence count. Without one, the
        // element's inspections from every occurrence are considered.
        if (!StringUtils.isEmpty(occurrenceId)) {

            String clause = "FK_CampaignElement=? AND FK_CampaignOccurrence=? AND InspectionCompletedDate IS NOT NULL";
            String[] args = new String[]{elementId, occurrenceId};
            String orderBy = "InspectionCompletedDate DESC";
            inspectionDetails = DatabaseManager.queryAllWith(context, CampaignElementInspection.class, clause, args, orderBy);
        } else {
            String clause = "FK_CampaignElement=? AND InspectionCompletedDate IS NOT NULL";
            String[] args = new String[]{elementId};
            String orderBy = "InspectionCompletedDate DESC";
            inspectionDetails = DatabaseManager.queryAllWith(context, CampaignElementInspection.class, clause, args, orderBy);
        }

        String status = "uninspected";
        if (!inspectionDetails.isEmpty()) {

            // The query sorts by completion date descending, so index 0 is the most recent
            // completed inspection.
            CampaignElementInspection last = inspectionDetails.get(0);
            String pattern = category.periodicity;
            // add the pattern to the last inspection date to work out whether a new inspection is due
            if ((pattern != null) && !pattern.equals("None")) {
                Date lastInspectionDate = last.completedDate;
                Calendar itemDue = Calendar.getInstance();
                itemDue.setTime(lastInspectionDate);
                // The due date is the last completion plus periodicityCount periods. For example,
                // Weekly with a count of 8 adds 56 days, and Quarterly with a count of 2 adds 6
                // months. An unrecognised pattern adds nothing, which leaves the due date at the
                // last completion itself.
                switch (pattern) {
                    case "Weekly":

                        itemDue.add(Calendar.DATE, category.periodicityCount * 7);
                        break;
                    case "Monthly":

                        itemDue.add(Calendar.MONTH, category.periodicityCount);
                        break;
                    case "Quarterly":

                        itemDue.add(Calendar.MONTH, category.periodicityCount * 3);
                        break;
                    case "Yearly":

                        itemDue.add(Calendar.YEAR, category.periodicityCount);
                        break;

                }

                // A due date equal to the current instant already counts as due, so the element
                // reads "uninspected" again.
                if (itemDue.getTime().getTime() <= (new Date()).getTime()) {

                    return status;
                }
            }

            // Also reached when periodicity is null or "None": then a single completed inspection
            // marks the element inspected indefinitely.
            status = "inspected";
        }

        return status;
    }

    public static Bitmap loadPhotoBitmap(String pictureUrl) {

        Context context = AppBootstrap.appContext;

        // file is null when the picture is not in the SiteData cache. The photo is decoded at a
        // 1024×1024 target and the thumbnail at 48×48.
        File file = FileCache.getCachedSiteFile(context, pictureUrl);
        Bitmap bmp = BitmapUtils.decodeFile(file, 1024, 1024);
        return bmp;

    }

    public static Bitmap loadThumbnailBitmap(String pictureUrl) {

        Context context = AppBootstrap.appContext;

        File file = FileCache.getCachedSiteFile(context, pictureUrl);
        Bitmap bmp = BitmapUtils.decodeFile(file, 48, 48);
        return bmp;

    }

    public static int countOpenAnomalies(String elementId) {
        // Counts Open anomalies across every inspection of the element, regardless of occurrence
        // or completion.
        String sql =
                "SELECT Count(*)\n" +
                        "FROM CampaignElementInspectionAnomaly ceia\n" +
                        "INNER JOIN CampaignElementInspection cei ON ceia.FK_CampaignElementInspection = cei.Id\n" +
                        "WHERE cei.FK_CampaignElement=? AND ceia.Status='Open'";
        Context context = AppBootstrap.appContext;
        int openAnomalies = DatabaseManager.queryInt(context, sql, elementId);
        return openAnomalies;
    }

    /**
     * Finds the earliest Planned occurrence of the campaign whose start is strictly after
     * plannedStartDate. It returns null when either argument is missing.
     */
    public static CampaignOccurrence findPlannedCampaign(String campaignId, Date plannedStartDate) {
        String clause = "FK_Campaign=? AND Status=? AND PlannedStartDate > ?";
        if (!StringUtils.isEmpty(campaignId) && (plannedStartDate != null)) {

            Context context = AppBootstrap.appContext;
            String sPlannedStartDate2 = StringUtils.formatDate(plannedStartDate);
            String[] args = new String[]{campaignId, "Planned", sPlannedStartDate2};
            String orderBy = "PlannedStartDate ASC";
            CampaignOccurrence next = DatabaseManager.queryOneWith(context, CampaignOccurrence.class, clause, args, orderBy);
            return next;
        }
        return null;
    }
}
