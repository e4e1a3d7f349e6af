/*
 * Turns a '%'-separated text record that begins with "%MVL" into a VehicleDisc. decode checks the
 * prefix and the field count, parse copies fixed positions into the disc's fields, and parseDate
 * turns the last field it reads into a Date. Failed checks return null rather than throwing.
 */
package com.nortedor.barcode.id.vehicle.sa;

import com.nortedor.barcode.id.vehicle.VehicleID;
import com.nortedor.shared.Tools;

import java.util.Date;

public class VehicleDiscScanner {

    public static VehicleID decode(String input) {

        if (Tools.Strings.isEmpty(input) || !input.startsWith("%MVL"))
            return null;

        // The input starts with the separator, so index 0 is an empty string. String.split also
        // drops trailing empty strings, which lowers the count checked next.
        String[] parts = input.split("%");
        // parse reads indices up to 14, so fewer than 15 parts would run past the array.
        if (parts.length < 15)
            return null;

        return parse(parts);
    }

    private static VehicleID parse(String[] parts) {

        VehicleDisc disc = new VehicleDisc();
        disc.RegistrationNumber = parts[5];
        disc.LicensePlate = parts[6];
        disc.Description = parts[8];
        disc.Make = parts[9];
        disc.Model = parts[10];
        disc.Color = parts[11];
        disc.VIN = parts[12];
        disc.EngineNumber = parts[13];
        // A bad date leaves ValidTo null while the other fields stay filled.
        disc.ValidTo = parseDate(parts[14]);

        return disc;
    }

    private static Date parseDate(String text) {

        // Accepts only 10 characters in three '-' parts, read as year, month, day.
        if (text == null || text.length() != 10)
            return null;

        String[] parts = text.split("-");

        if (parts.length != 3)
            return null;

        // A zero or negative value from any part, including the 0 fallback passed in, makes the
        // whole date null.
        int day = Tools.Types.Convert.toInt(parts[2], 0);
        if (day <= 0)
            return null;

        int year = Tools.Types.Convert.toInt(parts[0], 0);
        if (year <= 0)
            return null;

        int month = Tools.Types.Convert.toInt(parts[1], 0);
        if (month <= 0)
            return null;

        try {
            // The deprecated constructor takes years since 1900 and a zero-based month, so year Y
            // and month M become Y - 1900 and M - 1 in local time. Large months or days roll over
            // into later dates instead of failing.
            return new Date((year - 1900), month - 1, day);

        } catch (Exception e) {
            return null;
        }
    }
}
