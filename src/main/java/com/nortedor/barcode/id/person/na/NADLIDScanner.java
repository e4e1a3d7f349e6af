/*
 * Decodes driver's licence and ID card barcode text into a PersonID. decode picks a parser from
 * the header prefix; that parser reads a two-digit subfile count, walks the ten-character subfile
 * designators and parses the first DL or ID subfile. Its lines are keyed by three-character
 * element IDs, and a builder copies chosen elements into a new NADLID, turning eight-digit strings
 * into dates. Failures give null.
 */
package com.nortedor.barcode.id.person.na;

import com.nortedor.barcode.id.person.PersonID;
import com.nortedor.shared.Tools;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class NADLIDScanner {
    /**
     * Null input or an unrecognised header prefix returns null before any indexing into the
     * string.
     */
    public static PersonID decode(String barcode) {
        if (barcode == null) return null;
        if (barcode.startsWith("@\n" + '\u001E' + "\rANSI ")) return parseANSI(barcode);
        if (barcode.startsWith("@\n" + '\u001C' + "\rAAMVA")) return parseAAMVA(barcode);
        return null;
    }

    /**
     * Only the first DL or ID designator is used, and its offset and length index the whole
     * barcode string. Bad digits or out-of-range offsets throw, and the catch turns that into
     * null.
     */
    private static NADLID parseAAMVA(String barcode) {
        try {
            int subfileCount = getSubfileCount(barcode, 17);
            for (int i = 0; i < subfileCount; i++) {
                SubFileDesignator desig = getSubfileDesignator(barcode, i, 19);
                if (desig != null && (desig.Type.equals("DL") || desig.Type.equals("ID")))
                    return parseAamvaDLSubFile(barcode.substring(desig.Offset, desig.Offset + desig.Length));
            }
            return null;
        } catch (Exception ignored) {
            return null;
        }
    }

    private static NADLID parseANSI(String barcode) {
        try {
            // Same layout as the AAMVA path but two characters further in: count at 19,
            // designators from 21.
            int subfileCount = getSubfileCount(barcode, 19);
            for (int i = 0; i < subfileCount; i++) {
                SubFileDesignator desig = getSubfileDesignator(barcode, i, 21);
                if (desig != null && (desig.Type.equals("DL") || desig.Type.equals("ID")))
                    return parseAnsiDLIDSubFile(barcode.substring(desig.Offset, desig.Offset + desig.Length));
            }
            return null;
        } catch (Exception ignored) {
            return null;
        }
    }

    private static int getSubfileCount(String barcode, int index) {
        return Integer.parseInt(barcode.substring(index, index + 2));
    }

    /**
     * Designators sit ten characters apart after index: a two-character type, a four-digit offset
     * and a four-digit length. Example: index 21 and offset 1 start at 31, with type at 31-32,
     * offset at 33-36 and length at 37-40.
     */
    private static SubFileDesignator getSubfileDesignator(String barcode, int offset, int index) {
        int startIndex = index + offset * 10;
        String type = barcode.substring(startIndex, startIndex + 2);
        String fileOffset = barcode.substring(startIndex + 2, startIndex + 6);
        String length = barcode.substring(startIndex + 6, startIndex + 10);
        return new SubFileDesignator(type, Integer.parseInt(fileOffset), Integer.parseInt(length));
    }

    private static NADLID parseAamvaDLSubFile(String data) {
        return buildAamvaDLFromDataElements(parseDLIDDataElements(data));
    }

    /**
     * Here the subfile begins with its own two-character type, which is checked and stripped
     * before its elements are read.
     */
    private static NADLID parseAnsiDLIDSubFile(String data) {
        String type = data.substring(0, 2);
        if (!type.equals("DL") && !type.equals("ID")) return null;
        return buildAnsiDLIDFromDataElements(parseDLIDDataElements(data.substring(2)));
    }

    /**
     * Each line maps its first three characters to the rest, e.g. DAQ123 gives DAQ to 123. Lines
     * of three characters or fewer are skipped, and a repeated ID keeps its last value.
     */
    private static Map<String, String> parseDLIDDataElements(String data) {
        Map<String, String> dataElements = new HashMap<>();
        String[] delimitedElements = data.split("[\n\r]");
        for (String s : delimitedElements) {
            if (s.length() > 3)
                dataElements.put(s.substring(0, 3), s.substring(3));
        }
        return dataElements;
    }

    private static NADLID buildAamvaDLFromDataElements(Map<String, String> dle) {
        NADLID result = new NADLID();

        String name = getNonNullElement(dle, "DAA");
        result.Firstname = getFirstname(name);
        result.Lastname = getLastname(name);

        result.BirthDate = getDateFromElement(getNonNullElement(dle, "DBB"), true);
        result.CustomerID = getNonNullElement(dle, "DAQ");
        result.DocumentIssueDate = getDateFromElement(getNonNullElement(dle, "DBD"), true);
        result.DocumentExpirationDate = getDateFromElement(getNonNullElement(dle, "DBA"), true);

        return result;
    }

    private static String getFirstname(String name) {
        String firstname = null;
        if (name != null) {
            String[] parts = name.split(" ");
            firstname = parts.length > 0 ? parts[0] : "";
        }
        return firstname;
    }

    /**
     * Takes the last token only when there are two or more, so JOHN Q PUBLIC gives PUBLIC and a
     * one-word name gives an empty string.
     */
    private static String getLastname(String name) {
        String lastname = null;
        if (name != null) {
            String[] parts = name.split(" ");
            lastname = parts.length > 1 ? parts[parts.length - 1] : "";
        }
        return lastname;
    }

    private static NADLID buildAnsiDLIDFromDataElements(Map<String, String> dle) {
        NADLID result = null;

        // Only a DCG of USA or CAN produces a result; any other country returns null.
        String country = getNonNullElement(dle, "DCG");
        if (country.equals("USA") || country.equals("CAN")) {
            // Canadian dates are read as yyyymmdd and US ones as mmddyyyy, while the AAMVA builder
            // always passes true.
            boolean swapDates = country.equals("CAN");
            result = new NADLID();

            result.Firstname = getNonNullElement(dle, "DAC");
            result.Lastname = getNonNullElement(dle, "DCS");
            result.BirthDate = getDateFromElement(getNonNullElement(dle, "DBB"), swapDates);
            result.CustomerID = getNonNullElement(dle, "DAQ");
            result.DocumentIssueDate = getDateFromElement(getNonNullElement(dle, "DBD"), swapDates);
            result.DocumentExpirationDate = getDateFromElement(getNonNullElement(dle, "DBA"), swapDates);
        }

        return result;
    }

    private static String getNonNullElement(Map<String, String> dle, String key) {
        return Tools.Strings.emptyIfNull(dle.get(key));
    }

    /**
     * Any length other than eight, or non-digit parts, gives null. Example: 03211985 without swap
     * gives 1985, 3, 21; the Date constructor takes year minus 1900 and a zero-based month.
     */
    private static Date getDateFromElement(String dateString, boolean swapDates) {
        if (dateString.length() == 8) {
            String year, month, day;
            //format yyyymmdd
            if (swapDates) {
                year = dateString.substring(0, 4);
                month = dateString.substring(4, 6);
                day = dateString.substring(6);
            }
            //format mmddyyyy
            else {
                year = dateString.substring(4);
                month = dateString.substring(0, 2);
                day = dateString.substring(2, 4);
            }
            try {
                int iYear = Integer.parseInt(year);
                int iMonth = Integer.parseInt(month);
                int iDay = Integer.parseInt(day);
                return new Date(iYear - 1900, iMonth - 1, iDay);
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    private static class SubFileDesignator {
        String Type;
        int Offset;
        int Length;

        SubFileDesignator(String type, int offset, int length) {
            this.Type = type;
            this.Offset = offset;
            this.Length = length;
        }
    }
}
