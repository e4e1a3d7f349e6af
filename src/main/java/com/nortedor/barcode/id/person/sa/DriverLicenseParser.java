/*
 * Parses decrypted licence bytes into a DriverLicense. parse accepts only a 684-byte array with a
 * matching header, takes the three section lengths from header bytes, and reads the sections in
 * order after the ten-byte header, passing each section's length to removeBuffer to reach the
 * next. Section 1 holds delimited text fields and section 2 packed decimal digits read as nibbles.
 * A one-element int array serves as the read cursor that every reader advances.
 */
package com.nortedor.barcode.id.person.sa;

import com.nortedor.barcode.id.person.Gender;
import com.nortedor.shared.Tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DriverLicenseParser {
    /**
     * Nibble 10 is not a decimal digit, so a date that starts with it is absent.
     */
    private static final int NODATE = 10;
    /**
     * Marks a missing string; met after text, it ends that string and is left unread for the next
     * call.
     */
    private static final byte EMPTYSTRING_DELIMITER = (byte)0xE1;
    private static final byte DELIMITER = (byte)0xE0;

    public static DriverLicense parse(byte[] barcodeData) {
        if (barcodeData != null && barcodeData.length == 684 && isValidHeader(barcodeData)) {
            int section1Length = barcodeData[5] & 0xFF;
            int section2Length = barcodeData[7] & 0xFF;
            // Twelve-bit length built from the low nibble of byte 8 and all of byte 9, e.g. 0x12
            // and 0x34 give 0x234, which is 564.
            int section3Length = ((barcodeData[8] & 0x0F) << 8) | (barcodeData[9] & 0xFF);

            DriverLicense drivingLicense = new DriverLicense();

            byte[] section1Data = Tools.Buffer.removeBuffer(barcodeData, 10);
            readSection1(section1Data, section1Length, drivingLicense);
            byte[] section2Data = Tools.Buffer.removeBuffer(section1Data, section1Length);
            readSection2(section2Data, section2Length, drivingLicense);
            byte[] section3Data = Tools.Buffer.removeBuffer(section2Data, section2Length);
            readSection3(section3Data, section3Length, drivingLicense);

            return drivingLicense;
        }
        return null;
    }

    private static boolean isValidHeader(byte[] barcodeData) {
        // Byte 0 must be 0x01 or 0x02 and bytes 3, 4 and 6 must hold fixed values; otherwise parse
        // returns null.
        if (barcodeData[0] != 0x01 && barcodeData[0] != 0x02) return false;
        if (barcodeData[3] != 0x03) return false;
        if (barcodeData[4] != 0x00) return false;
        return barcodeData[6] == 0x01;
    }

    private static void readSection1(byte[] data, int length, DriverLicense license) {
        int[] position = { 0 };
        // Fields are read back to back, so this order must match the byte layout; a missing field
        // consumes only its marker.
        license.VehicleCodes = readStrings(data, position, length, 4);
        license.Lastname = readString(data, position, length);
        license.Initials = readString(data, position, length);
        license.PrDPCode = readString(data, position, length);
        license.IDCountry = readString(data, position, length);
        license.LicenseCountry = readString(data, position, length);
        license.VehicleRestrictions = readStrings(data, position, length, 4);
        license.LicenseNumber = readString(data, position, length);
        license.IDNumber = readString(data, position, length);
    }

    private static void readSection2(byte[] data, int length, DriverLicense license) {
        int[] position = { 0 };
        int[] nibbles = convertToNibbles(data, length);

        // Layout in nibbles: two for ID type, four dates, two single-nibble restrictions, then the
        // expiry date, a two-digit issue number, the birth, valid-from and valid-to dates and a
        // two-digit gender code.
        license.IDNumberType = intToIDNumber(read2DigitNumber(nibbles, position, length));
        license.LicenseCodeIssueDates = readDates(nibbles, position, length, 4);
        license.DriveRestriction1 = intToDriverRestriction(nibbles[position[0]++]);
        license.DriverRestiction2 = intToDriverRestriction(nibbles[position[0]++]);
        license.PrDPPermitExpiryDate = readDate(nibbles, position, length);
        license.LicenseIssueNumber = read2DigitNumber(nibbles, position, length);
        license.BirthDate = readDate(nibbles, position, length);
        license.LicenseValidFrom = readDate(nibbles, position, length);
        license.LicenseValidTo = readDate(nibbles, position, length);
        license.Gender = intToGender(read2DigitNumber(nibbles, position, length));
    }

    private static void readSection3(byte[] data, int length, DriverLicense drivingLicense) {
    }

    private static Gender intToGender(int code) {
        switch (code) {
            case 1:
                return Gender.Male;
            case 2:
                return Gender.Female;
            default:
                return null;
        }
    }

    private static DriverRestriction intToDriverRestriction(int code) {
        switch (code) {
            case 0:
                return DriverRestriction.None;
            case 1:
                return DriverRestriction.Glasses;
            case 2:
                return DriverRestriction.ArtificialLimb;
            default:
                return null;
        }
    }

    private static IDNumberType intToIDNumber(int code) {
        switch (code) {
            case 2:
                return IDNumberType.SouthAfricanID;
            default:
                return null;
        }
    }

    /**
     * Reads four strings and keeps only the non-null ones, so the list may hold fewer than four.
     */
    private static List<String> readStrings(byte[] data, int[] position, int length, int count) {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            String field = readString(data, position, length);
            if (field != null) result.add(field);
        }
        return result;
    }

    /**
     * Example: A B 0xE0 gives AB with the cursor past the delimiter; A B 0xE1 gives AB with the
     * cursor left on 0xE1, so the next read returns null for that empty field.
     */
    private static String readString(byte[] data, int[] position, int length) {
        if (data[position[0]++] == EMPTYSTRING_DELIMITER) return null;

        String field = "" + (char)data[position[0]-1];

        while (position[0] < length) {
            int cur = position[0]++;
            if (data[cur] == EMPTYSTRING_DELIMITER) {
                position[0] = cur;
                return Tools.Strings.isEmpty(field) ? null : field;
            }
            if (data[cur] == DELIMITER) return Tools.Strings.isEmpty(field) ? null : field;
            field += (char)data[cur];
        }

        return Tools.Strings.isEmpty(field) ? null : field;
    }

    /**
     * High nibble first, e.g. 0x19 gives 1 then 9, so the result is twice length long.
     */
    private static int[] convertToNibbles(byte[] data, int length) {
        int[] result = new int[length * 2];
        for (int i = 0; i < length; i++) {
            result[2 * i] = (data[i] & 0xF0) >> 4;
            result[2 * i + 1] = data[i] & 0x0F;
        }
        return result;
    }

    private static List<Date> readDates(int[] data, int[] position, int length, int count) {
        List<Date> result = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            Date date = readDate(data, position, length);
            if (date != null) result.add(date);
        }
        return result;
    }

    /**
     * An absent date consumes one nibble and a present one eight. Example: 1 9 8 5 0 3 2 1 gives
     * 19*100+85 = 1985, month 3, day 21.
     */
    private static Date readDate(int[] data, int[] position, int length) {
        if (data[position[0]++] == NODATE)
            return null;

        position[0]--;

        int year = read2DigitNumber(data, position, length) * 100 + read2DigitNumber(data, position, length);
        int month = read2DigitNumber(data, position, length);
        int day = read2DigitNumber(data, position, length);

        return new Date(year - 1900, month - 1, day);
    }

    private static int read2DigitNumber(int[] data, int[] position, int length) {
        // Two nibbles as tens and units; Java evaluates operands left to right, so 1 then 9 gives
        // 19.
        return data[position[0]++] * 10 + data[position[0]++];
    }
}
