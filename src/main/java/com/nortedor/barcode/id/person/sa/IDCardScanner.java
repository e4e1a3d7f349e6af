/*
 * Decodes pipe-separated ID card barcode text into an IDCard. decode checks field count, country
 * and gender before parse copies fixed-position fields, and dates are read from DD MON YYYY text.
 */
package com.nortedor.barcode.id.person.sa;

import com.nortedor.barcode.id.person.Gender;
import com.nortedor.barcode.id.person.PersonID;
import com.nortedor.shared.Tools;

import java.util.Date;

public class IDCardScanner {

    public static PersonID decode(String barcode) {
        PersonID result = null;

        if (!Tools.Strings.isEmpty(barcode)) {
            // String.split drops trailing empty fields, so a barcode ending in empty fields can
            // fall below twelve parts and be rejected.
            String[] parts = barcode.split("\\|");
            // Index 3 must be RSA and index 2 M or F; other inputs give null.
            if (parts.length >= 12 && parts[3].equals("RSA") && (parts[2].equals("M") || parts[2].equals("F")))
                result = parse(parts);
        }

        return result;
    }

    private static PersonID parse(String[] parts) {
        IDCard result = new IDCard();
        // Field positions: 0 last name, 1 first name, 2 gender, 5 birth date, 8 valid-from date,
        // 10 number.
        result.Lastname = parts[0];
        result.Firstname = parts[1];
        result.Gender = parseGender(parts[2]);
        result.BirthDate = parseDate(parts[5]);
        result.ValidFrom = parseDate(parts[8]);
        result.Number = parts[10];

        return result;
    }

    private static Date parseDate(String text) {
        // Expects exactly eleven characters in three space-separated parts, e.g. 21 MAR 1985 gives
        // day 21, month 3, year 1985; a zero day, year or month rejects the date.
        if (text != null && text.length() == 11) {
            String[] parts = text.split(" ");
            if (parts.length == 3) {
                int day = Tools.Types.Convert.toInt(parts[0], 0);
                if (day > 0) {
                    int year = Tools.Types.Convert.toInt(parts[2], 0);
                    if (year > 0) {
                        int month = convertMonth(parts[1]);
                        if (month > 0) {
                            try {
                                return new Date(year - 1900, month - 1, day);
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Only upper-case three-letter English month abbreviations match; anything else stays 0, which
     * parseDate treats as invalid.
     */
    private static int convertMonth(String month) {
        int result = 0;
        if (month != null) {
            switch (month) {
                case "JAN":
                    result = 1;
                    break;
                case "FEB":
                    result = 2;
                    break;
                case "MAR":
                    result = 3;
                    break;
                case "APR":
                    result = 4;
                    break;
                case "MAY":
                    result = 5;
                    break;
                case "JUN":
                    result = 6;
                    break;
                case "JUL":
                    result = 7;
                    break;
                case "AUG":
                    result = 8;
                    break;
                case "SEP":
                    result = 9;
                    break;
                case "OCT":
                    result = 10;
                    break;
                case "NOV":
                    result = 11;
                    break;
                case "DEC":
                    result = 12;
                    break;
            }
        }
        return result;
    }

    /**
     * Null or any value other than M or F gives null; decode has already required M or F.
     */
    private static Gender parseGender(String gender) {
        if (gender != null) {
            switch (gender) {
                case "M":
                    return Gender.Male;
                case "F":
                    return Gender.Female;
                default:
                    return null;
            }
        }

        return null;
    }
}
