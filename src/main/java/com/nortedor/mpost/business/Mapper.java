/*
 * Builds a ReportSOE from an event occurrence, copying the event's header details and flattening
 * its groups into subforms, fields and field values. toReport fills the header, and the nested
 * Reports class walks down the tree: groups filtered by visibility for the given mail ID, then
 * every field of each group, then the value the occurrence holds for that group and field. A null
 * occurrence, subform, field or value yields null at that level.
 */
package com.nortedor.mpost.business;

import android.content.Context;

import com.nortedor.mpost.business.dom.ApplicationUserBSE;
import com.nortedor.mpost.business.dom.EventFieldBSE;
import com.nortedor.mpost.business.dom.EventFieldValueBSE;
import com.nortedor.mpost.business.dom.EventOccurrenceBSE;
import com.nortedor.mpost.business.dom.EventSubFormBSE;
import com.nortedor.shared.Tools;
import com.nortedor.shared.object.ReportFieldSOE;
import com.nortedor.shared.object.ReportFieldValueSOE;
import com.nortedor.shared.object.ReportSOE;
import com.nortedor.shared.object.ReportSubFormSOE;

import java.util.ArrayList;
import java.util.List;

public class Mapper {

    /**
     * Nature, Priority and Reference are left null and MaxDuration is 0; the dates are the
     * occurrence's UTC start and end.
     */
    public static ReportSOE toReport(Context context, EventOccurrenceBSE eventOccurrence, String mailID) {
        ReportSOE o = null;

        if (eventOccurrence != null) {
            o = new ReportSOE();
            o.Name = eventOccurrence.getEvent().getName();
            o.Category = eventOccurrence.getEvent().getCategory();
            o.Nature = null;
            o.Priority = null;
            o.CanStandby = eventOccurrence.getEvent().canStandby();
            o.MaxDuration = 0;
            o.Reference = null;
            o.StartDate = eventOccurrence.getStartDateUTC();
            o.EndDate = eventOccurrence.getEndDateUTC();
            // Either user may be null, which gives a null username.
            o.StartUsername = getUserName(eventOccurrence.getStartUser());
            o.EndUsername = getUserName(eventOccurrence.getEndUser());
            o.SubForms = Reports.toReportSubForms(context, eventOccurrence, mailID);
        }

        return o;
    }

    /**
     * Joins first and last name with a space through Tools.Strings.combine.
     */
    private static String getUserName(ApplicationUserBSE user) {
        String username = null;
        if (user != null) {
            username = Tools.Strings.combine(user.getFirstname(), user.getLastname(), " ");
        }
        return username;
    }

    private Mapper() {
    }

    /**
     * Static helpers for each level of the occurrence tree; each is called only by the level above
     * it.
     */
    private static class Reports {

        /**
         * Sizes the list for every group but adds only those visible for this occurrence and mail
         * ID, so the result can be shorter than getGroups(), which must not return null.
         */
        private static List<ReportSubFormSOE> toReportSubForms(Context context, EventOccurrenceBSE eventOccurrence, String mailID) {
            List<ReportSubFormSOE> reportSubForms = null;

            if (eventOccurrence != null) {
                List<EventSubFormBSE> eventOccurrenceSubForms = eventOccurrence.getGroups();
                reportSubForms = new ArrayList<ReportSubFormSOE>(eventOccurrenceSubForms.size());
                for (EventSubFormBSE eventOccurrenceSubForm : eventOccurrenceSubForms) {
                    if (eventOccurrenceSubForm.isVisible(eventOccurrence, mailID)) {
                        ReportSubFormSOE reportSubForm = toReportSubForm(context, eventOccurrence, eventOccurrenceSubForm);
                        reportSubForms.add(reportSubForm);
                    }
                }
            }

            return reportSubForms;
        }

        private static ReportSubFormSOE toReportSubForm(Context context, EventOccurrenceBSE eventOccurrence, EventSubFormBSE eventOccurrenceSubForm) {
            ReportSubFormSOE o = null;
            if (eventOccurrenceSubForm != null) {
                o = new ReportSubFormSOE();
                o.Name = eventOccurrenceSubForm.getName();
                o.Fields = toReportFields(context, eventOccurrence, eventOccurrenceSubForm);
            }
            return o;
        }

        /**
         * Unlike groups, fields are not filtered: every field yields an entry, so the list matches
         * getFields() in size.
         */
        private static List<ReportFieldSOE> toReportFields(Context context, EventOccurrenceBSE eventOccurrence, EventSubFormBSE eventOccurrenceSubForm) {
            List<ReportFieldSOE> reportFields = null;

            if ((eventOccurrence != null) && (eventOccurrenceSubForm != null)) {
                List<EventFieldBSE> eventOccurrenceFields = eventOccurrenceSubForm.getFields();
                reportFields = new ArrayList<ReportFieldSOE>(eventOccurrenceFields.size());
                for (EventFieldBSE eventOccurrenceField : eventOccurrenceFields) {
                    ReportFieldSOE reportField = toReportField(context, eventOccurrence, eventOccurrenceSubForm, eventOccurrenceField);
                    reportFields.add(reportField);
                }
            }

            return reportFields;
        }

        /**
         * The field type comes from the field's inner object and is passed down so the value
         * mapping can tell image fields from the rest.
         */
        private static ReportFieldSOE toReportField(Context context, EventOccurrenceBSE eventOccurrence, EventSubFormBSE eventOccurrenceSubForm, EventFieldBSE eventOccurrenceField) {
            ReportFieldSOE o = null;

            if (eventOccurrenceField != null) {
                o = new ReportFieldSOE();
                o.Name = eventOccurrenceField.getName();

                String reportFieldType = eventOccurrenceField.getInnerObject().getFieldType();
                o.Type = reportFieldType;

                // When the occurrence holds no value for this field, FieldValue ends up null.
                EventFieldValueBSE eventFieldValue = ((eventOccurrence != null) && (eventOccurrenceSubForm != null)) ? eventOccurrence.getFieldValue(eventOccurrenceSubForm, eventOccurrenceField) : null;
                o.FieldValue = toReportFieldValue(context, eventFieldValue, reportFieldType);
            }

            return o;
        }

        /**
         * A null fieldType becomes an empty string so the equals checks work, and it is then
         * handled like any non-image type.
         */
        private static ReportFieldValueSOE toReportFieldValue(Context context, EventFieldValueBSE eventFieldValue, String fieldType) {
            ReportFieldValueSOE o = null;

            if (eventFieldValue != null) {
                // Normalize the input data
                final String FIELD_TYPE = Tools.Strings.emptyIfNull(fieldType); // normalized, for conditions:

                o = new ReportFieldValueSOE();
                // Signature, Picture and ImageCanvas fields get no text Value; every other type,
                // including an unknown one, gets the full displayable value. PictureFile is also
                // left null here.
                o.Value = (FIELD_TYPE.equals("Signature") || FIELD_TYPE.equals("Picture") || FIELD_TYPE.equals("ImageCanvas") ? null : eventFieldValue.getFullDisplayableValue());
                o.PictureFile = null;
            }

            return o;
        }

    }

}
