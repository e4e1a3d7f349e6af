/*
 * Builds a report object from an event occurrence by copying its top-level fields and then
 * converting its tree of sub-forms, fields and field values level by level through the nested
 * Reports helpers. At every level a null input gives a null output, and a list keeps its size and
 * order, with null elements carried through as null entries. Only the field value step changes
 * content: the field's type string decides whether the value becomes a picture reference,
 * HTML-stripped text or a copy. The Context is passed down to that step for picture file lookup.
 */
package com.nortedor.mview.business;

import android.content.Context;
import android.text.Html;

import com.nortedor.mview.business.objectmodel.EventOccurenceBSE;
import com.nortedor.mview.remote.objectmodel.EventFieldInfoRSE;
import com.nortedor.mview.remote.objectmodel.EventFieldValueInfoRSE;
import com.nortedor.mview.remote.objectmodel.EventSubFormInfoRSE;
import com.nortedor.shared.Tools;
import com.nortedor.shared.object.ReportFieldSOE;
import com.nortedor.shared.object.ReportFieldValueSOE;
import com.nortedor.shared.object.ReportSOE;
import com.nortedor.shared.object.ReportSubFormSOE;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Mapper
{
    /**
     * Returns null for a null occurrence. Otherwise the scalar fields are copied as they are, and
     * only SubForms goes through conversion.
     */
    public static ReportSOE toReport(Context context, EventOccurenceBSE eventOccurenceBSE)
    {
        ReportSOE reportSOE = null;

        if (eventOccurenceBSE != null)
        {
            reportSOE = new ReportSOE();
            reportSOE.Name = eventOccurenceBSE.Name;
            reportSOE.Category = eventOccurenceBSE.Category;
            reportSOE.Nature = eventOccurenceBSE.Nature;
            reportSOE.Priority = eventOccurenceBSE.Priority;
            reportSOE.CanStandby = eventOccurenceBSE.CanStandby;
            reportSOE.MaxDuration = eventOccurenceBSE.MaxDuration;
            reportSOE.Reference = eventOccurenceBSE.Reference;
            reportSOE.StartDate = eventOccurenceBSE.StartDate;
            reportSOE.EndDate = eventOccurenceBSE.EndDate;
            reportSOE.StartUsername = eventOccurenceBSE.StartUsername;
            reportSOE.EndUsername = eventOccurenceBSE.EndUsername;
            reportSOE.SubForms = Reports.toReportSubForms(context, eventOccurenceBSE.SubForms);
        }

        return reportSOE;
    }

    /**
     * Holds the recursive conversion steps. Each list method delegates one element at a time to
     * its matching single-item method.
     */
    private static class Reports
    {
        private static List<ReportSubFormSOE> toReportSubForms(Context context, List<EventSubFormInfoRSE> eventSubForms)
        {
            List<ReportSubFormSOE> reportSubForms = null;

            if (eventSubForms != null)
            {
                // The list is sized to the source list, because every element, null or not,
                // produces one entry.
                reportSubForms = new ArrayList<ReportSubFormSOE>(eventSubForms.size());

                for (EventSubFormInfoRSE eventSubForm : eventSubForms)
                {
                    reportSubForms.add(toReportSubForm(context, eventSubForm));
                }
            }

            return reportSubForms;
        }

        private static ReportSubFormSOE toReportSubForm(Context context, EventSubFormInfoRSE eventSubForm)
        {
            ReportSubFormSOE reportSubForm = null;

             // A null sub-form becomes a null entry, so its position in the list is kept.
             if (eventSubForm != null)
             {
                 reportSubForm = new ReportSubFormSOE();
                 reportSubForm.Name = eventSubForm.Name;
                 reportSubForm.Fields = toReportFields(context, eventSubForm.Fields);
             }

            return reportSubForm;
        }

        private static List<ReportFieldSOE> toReportFields(Context context, List<EventFieldInfoRSE> eventFields)
        {
            List<ReportFieldSOE> reportFields = null;

            if (eventFields != null)
            {
                reportFields = new ArrayList<>(eventFields.size());

                for (EventFieldInfoRSE eventField : eventFields)
                {
                    reportFields.add(toReportField(context, eventField));
                }
            }

            return reportFields;
        }

        private static ReportFieldSOE toReportField(Context context, EventFieldInfoRSE eventField)
        {
            ReportFieldSOE reportField = null;

            if (eventField != null)
            {
                reportField = new ReportFieldSOE();
                reportField.Name = eventField.Name;
                reportField.Type =  eventField.Type;
                // The field's Type goes down with its value, because the value conversion chooses
                // its branch by that type string.
                reportField.FieldValue = toReportFieldValue(context, eventField.FieldValue, eventField.Type);
            }

            return reportField;
        }

        private static ReportFieldValueSOE toReportFieldValue(Context context, EventFieldValueInfoRSE eventFieldValue, String type)
        {
            ReportFieldValueSOE reportFieldValue = null;

            if (eventFieldValue != null)
            {
                // A null type becomes "", which matches none of the named types and so takes the
                // final copy-through branch.
                String eventFieldType = Tools.Strings.emptyIfNull(type);
                String value;
                File pictureFile;

                reportFieldValue = new ReportFieldValueSOE();

                // For signature, picture and image canvas fields, Value holds the picture
                // reference, so the text value is left null and PictureUrl is not used.
                if (eventFieldType.equals("Signature") || eventFieldType.equals("Picture") || eventFieldType.equals("ImageCanvas"))
                {
                    value = null;
                    pictureFile = Application.getPictureFile(context, eventFieldValue.Value);
                }
                else if (eventFieldType.equals("Text"))
                {
                    // Text fields hold HTML. Html.fromHtml parses it and toString keeps only the
                    // plain text, so "<b>Hi</b>" becomes "Hi". A null value is read as "".
                    value = Html.fromHtml(Tools.Strings.emptyIfNull(eventFieldValue.Value)).toString();
                    pictureFile = Application.getPictureFile(context, eventFieldValue.PictureUrl);
                }
                else
                {
                    // Other types keep Value unchanged and take any picture from PictureUrl, as
                    // Text fields do.
                    value = eventFieldValue.Value;
                    pictureFile = Application.getPictureFile(context, eventFieldValue.PictureUrl);
                }

                reportFieldValue.Value = value;
                reportFieldValue.PictureFile = pictureFile;
            }

            return reportFieldValue;
        }
    }

    //region -- Constructors --

    private Mapper()
    {

    }

    //endregion
}
