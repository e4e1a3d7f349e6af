/*
 * Parses optional decimal text into a nullable Double; parseDouble never touches the three public
 * double fields.
 */
package app.model2;

import app.util.StringUtils;

public final class DoubleParser {
    public double first;
    public double second;
    public double third;

    /**
     * Text is trimmed first, so " 2.5 " gives 2.5. Blank or unparseable text gives null rather
     * than throwing.
     */
    public static Double parseDouble(String text) {
        Double valueOf = null;
        String trim = text != null ? text.trim() : null;
        if (!StringUtils.isBlank(trim)) {
            try {
                valueOf = Double.parseDouble(trim);
            } catch (Exception unused) {
            }
        }
        return valueOf;
    }
}
