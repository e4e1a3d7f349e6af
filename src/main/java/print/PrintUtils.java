/*
 * Helpers for building printed text. One appends a line only when the text is non-empty. Another
 * replaces the $section placeholder with an HTML-escaped section title, and another formats a date
 * as a medium date plus a short time. Sections splits an array of lines into the text before,
 * between and after a pair of scope markers.
 */
package print;

import app.util.StringUtils;

import android.text.Html;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public final class PrintUtils {

    /**
     * To avoid generating a blank line when the line is empty. Appends the string to builder and a new line at the end if not null or empty.
     */
    public static void appendLine(StringBuilder sb, String text) {
        if(!StringUtils.isEmpty(text)) {
            sb.append(text);
            sb.append('\n');
        }
    }

    public static String replaceSection(String s, PrintSubForm section) {
        // A null template gives null, and a null title becomes an empty string; escaping makes
        // characters such as < in the title show as text in HTML.
        return s != null ? s.replace("$section", Html.escapeHtml(section.title != null ? section.title : "")) : null;
    }

    public static String formatDateTime(Date date) {
        if(date == null) {
            return null;
        }
        // Both formats use the default locale, and the date and time parts are joined by a single
        // space.
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date) + " " + DateFormat.getTimeInstance(DateFormat.SHORT).format(date);
    }

    public static final class Sections {
        public String before, content, after;
        /**
         * Joins the inclusive range start to end. When end is below start it returns an empty
         * string, which is how before is empty when the start marker is on the first line (end
         * becomes -1).
         */
        public static String joinLines(String[] parts, int start, int end) {
            StringBuilder builder = new StringBuilder();
            for(int i = start;i <= end;i++) {
                builder.append(parts[i]);
                if(i < end) {
                    builder.append('\n');
                }
            }
            return builder.toString();
        }
        public static int indexOfMarker(String scope, String position, String[] parts) {
            // For scope "item" the pattern is "<item-start" or "<item-end", matched anywhere in a
            // line regardless of case, and the first matching line wins.
            final String pattern = ("<" + scope + "-" + position).toLowerCase(Locale.US);
            for(int i = 0;i < parts.length;i++) {
                if(parts[i].toLowerCase(Locale.US).contains(pattern)) {
                    return i;
                }
            }
            return -1;
        }
        public static Sections extractSections(String scope, String[] parts) {
            if(!StringUtils.isEmpty(scope) && parts != null) {
                int start = indexOfMarker(scope, "start", parts);
                int end = indexOfMarker(scope, "end", parts);
                // For parts [a, <x-start>, b, c, <x-end>, d], start is 1 and end is 4, giving
                // before "a", content "b\nc" and after "d". A missing marker, an end before the
                // start, an empty scope or null parts all give null.
                if(start >= 0 && end >= start) {
                    String before = joinLines(parts, 0, start - 1);
                    String content = joinLines(parts, start + 1, end - 1);
                    String after = joinLines(parts, end + 1, parts.length - 1);

                    Sections sections = new Sections();
                    sections.before = before;
                    sections.content = content;
                    sections.after = after;
                    return sections;
                }
            }
            return null;
        }
    }
}
