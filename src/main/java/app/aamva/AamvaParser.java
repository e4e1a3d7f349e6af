package app.aamva;

import app.model.PersonDetails;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads North American driving licence and ID card barcodes (AAMVA and ANSI layouts). A person
 * comes back as PersonDetails: the customer number is the licence number (lastName), and the
 * issue and expiry dates are the licence's.
 */
public final class AamvaParser {

    /**
     * A subfile designator: two-letter type, then the subfile's offset and length.
     */
    public static final class AamvaField {
        public final String type;
        public final int offset;
        public final int length;

        public AamvaField(String type, int offset, int length) {
            this.type = type;
            this.offset = offset;
            this.length = length;
        }
    }

    /**
     * Designator n starts at index + 10 * n. With index 19 and n 1 it reads characters 29-38, so
     * "DL00410278" gives type DL, offset 41, length 278.
     */
    public static AamvaField readField(String barcode, int n, int index) {
        int start = index + n * 10;
        return new AamvaField(barcode.substring(start, start + 2),
                Integer.parseInt(barcode.substring(start + 2, start + 6)),
                Integer.parseInt(barcode.substring(start + 6, start + 10)));
    }

    /**
     * ANSI subfile: it starts with its own type, DL or ID, before the elements. Only USA and CAN
     * documents give a result; CAN dates are read as yyyymmdd and USA dates as mmddyyyy.
     */
    public static PersonDetails parseId(String subfile) {
        String type = subfile.substring(0, 2);
        if (!type.equals("DL") && !type.equals("ID"))
            return null;
        Map<String, String> elements = readElements(subfile.substring(2));
        String country = element(elements, "DCG");
        if (!country.equals("USA") && !country.equals("CAN"))
            return null;
        boolean yearFirst = country.equals("CAN");
        PersonDetails person = new PersonDetails();
        person.firstName = element(elements, "DAC");
        person.title = element(elements, "DCS");
        fillDocument(person, elements, yearFirst);
        return person;
    }

    /**
     * AAMVA subfile: the name is one element, first word the first name and last word the last
     * name; dates are yyyymmdd.
     */
    public static PersonDetails parseDl(String subfile) {
        Map<String, String> elements = readElements(subfile);
        String[] name = element(elements, "DAA").split(" ");
        PersonDetails person = new PersonDetails();
        person.firstName = name.length > 0 ? name[0] : "";
        person.title = name.length > 1 ? name[name.length - 1] : "";
        fillDocument(person, elements, true);
        return person;
    }

    private static void fillDocument(PersonDetails person, Map<String, String> elements, boolean yearFirst) {
        person.birthDate = toDate(element(elements, "DBB"), yearFirst);
        person.lastName = element(elements, "DAQ");
        person.issueDate = toDate(element(elements, "DBD"), yearFirst);
        person.expiryDate = toDate(element(elements, "DBA"), yearFirst);
    }

    /**
     * One element per CR- or LF-separated line: a three-letter key and its value, so "DCSSMITH"
     * gives DCS to SMITH. Lines of three characters or fewer are dropped.
     */
    private static Map<String, String> readElements(String data) {
        Map<String, String> elements = new HashMap<>();
        for (String line : data.split("[\n\r]")) {
            if (line.length() > 3)
                elements.put(line.substring(0, 3), line.substring(3));
        }
        return elements;
    }

    private static String element(Map<String, String> elements, String key) {
        String value = elements.get(key);
        return value != null ? value : "";
    }

    /**
     * Only eight digits give a date: "19850214" read year first and "02141985" read month first
     * both give 14 Feb 1985.
     */
    private static Date toDate(String text, boolean yearFirst) {
        if (text.length() != 8)
            return null;
        try {
            int year = Integer.parseInt(yearFirst ? text.substring(0, 4) : text.substring(4));
            int month = Integer.parseInt(yearFirst ? text.substring(4, 6) : text.substring(0, 2));
            int day = Integer.parseInt(yearFirst ? text.substring(6) : text.substring(2, 4));
            return new Date(year - 1900, month - 1, day);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
