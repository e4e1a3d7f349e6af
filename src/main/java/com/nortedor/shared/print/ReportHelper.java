/*
 * Builds printable HTML for a report from a raw-resource template marked by start/end tag lines
 * named report, header, entry, section and field, nested inside one another. TemplatePart splits a
 * block of lines into the text before, inside and after a tag pair. toHtml applies this level by
 * level: it writes the text before and after each block once, and repeats the inner text for each
 * header entry, sub-form and field. Placeholders ($report, $caption, $value, $section, $field,
 * $picture) are replaced with HTML-escaped values. A template without a report block is returned
 * unchanged.
 */
package com.nortedor.shared.print;

import android.content.Context;
import android.text.Html;

import com.nortedor.shared.ITranslationManager;
import com.nortedor.shared.R;
import com.nortedor.shared.Repository;
import com.nortedor.shared.Tools;
import com.nortedor.shared.object.ReportFieldSOE;
import com.nortedor.shared.object.ReportFieldValueSOE;
import com.nortedor.shared.object.ReportSOE;
import com.nortedor.shared.object.ReportSubFormSOE;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class ReportHelper {
    /**
     * Tag lines are never written out. For a null report only the text before and after the report
     * block is written.
     */
    public static String toHtml(Context context, ReportSOE report) {
        String template = Tools.Android.getTextFromRawResourceFile(context, R.raw.html_report_template);
        StringBuilder resultBuilder;

        String[] contentLines = template.split("\n");
        TemplatePart reportPart = TemplatePart.fromLines("report", contentLines);
        if (reportPart != null) {
            // $report is replaced across the whole report body first, so it also works inside the
            // nested blocks. The text outside the report block is copied without replacement.
            reportPart.Part = applyReportTransform(reportPart.Part, report);
            resultBuilder = new StringBuilder();
            appendLineIfNotEmpty(resultBuilder, reportPart.Prefix);
            if (report != null) {
                TemplatePart sectionPart = null;
                String[] lines = reportPart.Part.split("\n");
                TemplatePart headerPart = TemplatePart.fromLines("header", lines);
                if (headerPart != null) {
                    appendLineIfNotEmpty(resultBuilder, headerPart.Prefix);

                    // When the header has no entry block, the header body is left out entirely.
                    lines = headerPart.Part.split("\n");
                    TemplatePart headerEntryPart = TemplatePart.fromLines("entry", lines);
                    if (headerEntryPart != null) {
                        appendLineIfNotEmpty(resultBuilder, headerEntryPart.Prefix);
                        List<Tools.Types.KeyValuePair<String, String>> headerEntries = getHeaderEntries(context, report);
                        if (headerEntries != null) {
                            for (Tools.Types.KeyValuePair<String, String> headerEntry : headerEntries) {
                                if (headerEntry != null) {
                                    String entryContent = applyHeaderEntryTransform(headerEntryPart.Part, headerEntry.getKey(), headerEntry.getValue());
                                    appendLineIfNotEmpty(resultBuilder, entryContent);
                                }
                            }
                        }
                        appendLineIfNotEmpty(resultBuilder, headerEntryPart.Suffix);
                    }

                    // The section block is expected after the header block. Text between them
                    // becomes the section prefix, and text after the section becomes its suffix.
                    lines = headerPart.Suffix.split("\n");
                    sectionPart = TemplatePart.fromLines("section", lines);
                    if (sectionPart == null) {
                        appendLineIfNotEmpty(resultBuilder, headerPart.Suffix);
                    }
                } else {
                    // Without a header, the section is looked for anywhere in the report body.
                    lines = reportPart.Part.split("\n");
                    sectionPart = TemplatePart.fromLines("section", lines);
                }
                if (sectionPart != null) {
                    appendLineIfNotEmpty(resultBuilder, sectionPart.Prefix);
                    lines = sectionPart.Part.split("\n");
                    // The text before the field block is a per-section heading and the text after
                    // it a per-section footer; both get $section. Example: "<h2>$section</h2>",
                    // field start, "<p>$field: $value</p>", field end, "<hr/>" gives, for a
                    // sub-form with two fields, a heading, two paragraphs and a rule.
                    TemplatePart fieldPart = TemplatePart.fromLines("field", lines);

                    if (report.SubForms != null) {
                        for (ReportSubFormSOE subForm : report.SubForms) {
                            if (subForm != null) {
                                if (fieldPart != null) {
                                    String sectionContent = applySectionTransform(fieldPart.Prefix, subForm);
                                    appendLineIfNotEmpty(resultBuilder, sectionContent);
                                    if (subForm.Fields != null) {
                                        for (ReportFieldSOE field : subForm.Fields) {
                                            if (field != null) {
                                                ReportFieldValueSOE value = field.FieldValue;
                                                String fieldContent = applyFieldTransform(fieldPart.Part, field, value);
                                                appendLineIfNotEmpty(resultBuilder, fieldContent);
                                            }
                                        }
                                    }
                                    sectionContent = applySectionTransform(fieldPart.Suffix, subForm);
                                    appendLineIfNotEmpty(resultBuilder, sectionContent);
                                } else {
                                    // Without a field block, the whole section body is repeated
                                    // once per sub-form with only $section filled in.
                                    String sectionContent = applySectionTransform(sectionPart.Part, subForm);
                                    appendLineIfNotEmpty(resultBuilder, sectionContent);
                                }
                            }
                        }
                    }


                    appendLineIfNotEmpty(resultBuilder, sectionPart.Suffix);
                }
            }
            // Appended as is, with no trailing newline added, unlike the earlier pieces.
            resultBuilder.append(reportPart.Suffix);
            template = resultBuilder.toString();
        }
        return template;
    }

    private static String applyFieldTransform(String fieldPart, ReportFieldSOE field, ReportFieldValueSOE value) {
        String result = null;
        if (fieldPart != null) {
            String tagValue = "";
            if (value != null) {
                if (value.PictureFile != null) {
                    // An img tag with the file's absolute path; $picture becomes empty when there
                    // is no picture.
                    tagValue = "<img src='file://" + value.PictureFile.getAbsolutePath() + "' />";
                }
            }
            // Placeholders are replaced in order: $field, then $value, then $picture. A missing
            // value or name prints as empty.
            result = fieldPart.replace("$field", Html.escapeHtml(Tools.Strings.emptyIfNull(field.Name)));
            // Escaping turns newlines into "&#10;". Replacing that with <br /> keeps multi-line
            // values on separate lines.
            result = result.replace("$value", Html.escapeHtml(value != null ? Tools.Strings.emptyIfNull(value.Value) : "").replace("&#10;", "<br />"));
            result = result.replace("$picture", Tools.Strings.emptyIfNull(tagValue));
        }
        return result;
    }

    private static String applySectionTransform(String fieldPart, ReportSubFormSOE subForm) {
        String result = null;
        if (fieldPart != null) {
            // The caller passes only non-null sub-forms.
            result = fieldPart.replace("$section", Html.escapeHtml(Tools.Strings.emptyIfNull(subForm.Name)));
        }
        return result;
    }

    private static String applyHeaderEntryTransform(String headerPart, String caption, String value) {
        String result = null;
        if (headerPart != null) {
            result = headerPart.replace("$caption", Html.escapeHtml(Tools.Strings.emptyIfNull(caption)));
            result = result.replace("$value", Html.escapeHtml(Tools.Strings.emptyIfNull(value)));
        }
        return result;
    }

    private static List<Tools.Types.KeyValuePair<String, String>> getHeaderEntries(Context context, ReportSOE report) {
        List<Tools.Types.KeyValuePair<String, String>> result = new ArrayList<>();
        if (report != null) {
            ITranslationManager translationManager = Repository.getTranslationManager();
            // Entries come in a fixed order, and empty values are skipped. "Closed by" appears
            // only when it differs from the creator. "Closed at" appears only when
            // Tools.Dates.equals(start, end, true) reports the dates different. For example, the
            // same user at both ends gives only "created by".
            if (!Tools.Strings.isEmpty(report.GuardroomName)) {
                result.add(new Tools.Types.KeyValuePair<>(translationManager.getString(context, R.string.shared_print_report_guardroom), report.GuardroomName));
            }
            if (!Tools.Strings.isEmpty(report.StartUsername)) {
                result.add(new Tools.Types.KeyValuePair<>(translationManager.getString(context, R.string.shared_print_report_created_by), report.StartUsername));
            }
            if (report.StartDate != null) {
                result.add(new Tools.Types.KeyValuePair<>(translationManager.getString(context, R.string.shared_print_report_created_at), formatReportDatetime(report.StartDate)));
            }
            if (!Tools.Strings.isEmpty(report.EndUsername) && !report.EndUsername.equals(report.StartUsername)) {
                result.add(new Tools.Types.KeyValuePair<>(translationManager.getString(context, R.string.shared_print_report_closed_by), report.EndUsername));
            }
            if (report.EndDate != null && !Tools.Dates.equals(report.StartDate, report.EndDate, true)) {
                result.add(new Tools.Types.KeyValuePair<>(translationManager.getString(context, R.string.shared_print_report_closed_at), formatReportDatetime(report.EndDate)));
            }
        }
        return result;
    }

    private static String formatReportDatetime(Date date) {
        String result = null;
        if (date != null) {
            // Medium date plus short time in the default locale, separated by a space.
            result = DateFormat.getDateInstance(DateFormat.MEDIUM).format(date) + " " + DateFormat.getTimeInstance(DateFormat.SHORT).format(date);
        }
        return result;
    }

    private static String applyReportTransform(String reportPart, ReportSOE report) {
        String result = null;
        if (reportPart != null) {
            // A null report or name gives an empty string.
            result = reportPart.replace("$report", Html.escapeHtml(Tools.Strings.emptyIfNull(report != null ? report.Name : null)));
        }
        return result;
    }

    private static void appendLineIfNotEmpty(StringBuilder builder, String value) {
        // Null or empty pieces add nothing, not even a blank line; every other piece ends with a
        // newline.
        if (!Tools.Strings.isEmpty(value)) {
            builder.append(value);
            builder.append('\n');
        }
    }

    private ReportHelper() {

    }

    /**
     * Holds the three pieces of a block split around one tag pair, without the tag lines
     * themselves.
     */
    private static class TemplatePart {
        String Prefix;
        String Part;
        String Suffix;

        /**
         * Example with tag x: lines ["a", "<x-start>", "b", "c", "<x-end>", "d"] give prefix "a",
         * part "b\nc" and suffix "d". Only the first start and end lines count, so the same tag
         * cannot be nested. An end before the start, or a missing tag, gives null.
         */
        static TemplatePart fromLines(String partTag, String[] lines) {
            TemplatePart result = null;
            if (!Tools.Strings.isEmpty(partTag) && lines != null) {
                int startIndex = partLineIndex(partTag, "start", lines);
                int endIndex = partLineIndex(partTag, "end", lines);
                if (startIndex >= 0 && endIndex >= startIndex) {
                    String prefix = joinLines(lines, 0, startIndex - 1);
                    String part = joinLines(lines, startIndex + 1, endIndex - 1);
                    String suffix = joinLines(lines, endIndex + 1, lines.length - 1);
                    result = new TemplatePart(prefix, part, suffix);
                }
            }
            return result;
        }

        /**
         * The range is inclusive. It is empty when start is greater than end, as for a tag on the
         * first line, where the prefix range runs from 0 to -1.
         */
        private static String joinLines(String[] lines, int startIndex, int endIndex) {
            StringBuilder result = new StringBuilder();
            if (startIndex <= endIndex) {
                result.append(lines[startIndex]);
                while (++startIndex <= endIndex) {
                    result.append('\n');
                    result.append(lines[startIndex]);
                }
            }
            return result.toString();
        }

        private static int partLineIndex(String partTag, String keyWord, String[] lines) {
            int result = -1;
            // Matches "<tag-start" or "<tag-end" anywhere on a line, ignoring case, so attributes
            // or other text may share the tag line. The whole line is still dropped. Locale.US
            // keeps the lower-casing the same on every device.
            String searchedTag = "<" + partTag + "-" + keyWord;
            searchedTag = searchedTag.toLowerCase(Locale.US);
            for (int index = 0; index < lines.length; index++) {
                String line = lines[index].toLowerCase(Locale.US);
                if (line.contains(searchedTag)) {
                    result = index;
                    break;
                }
            }
            return result;
        }

        private TemplatePart(String prefix, String part, String suffix) {
            Prefix = prefix;
            Part = part;
            Suffix = suffix;
        }
    }
}
