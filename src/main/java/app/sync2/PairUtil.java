/*
 * KeyPair is a value key of two strings with nulls turned into empty strings, so pairs compare and
 * hash by content. addPair uses it to record an instruction as generally available and, when a
 * report id is given, also as available for that report. Duplicates are avoided by a linear
 * contains check on the list.
 */
package app.sync2;

import app.util.StringUtils;

import java.util.ArrayList;

public final class PairUtil {

    public static final class KeyPair {

        public final String first;

        public final String second;

        /**
         * Normalizing nulls here means the null branches in equals never match, and equal pairs
         * always build the same joined string for hashCode.
         */
        public KeyPair(final String f, final String s) {
            first = (f != null ? f : "");
            second = (s != null ? s : "");
        }

        @Override
        public final boolean equals(final Object obj) {
            boolean isEqual = false;
            if (obj instanceof KeyPair) {

                final KeyPair other = (KeyPair)obj;
                isEqual = (first == null ? other.first == null : first.equals(other.first));
                if (isEqual) {
                    isEqual = (second == null ? other.second == null : second.equals(other.second));
                }
            }
            return isEqual;
        }

        @Override
        public final int hashCode() {
            // Pairs that are equal have identical parts, so StringUtils.join gives the same string
            // and therefore the same hash.
            final String s = StringUtils.join(first, second, "_");
            return (s != null ? s : "").hashCode();
        }
    }

    /**
     * For example, on an empty list addPair("I1", "R1", list) gives [("I1",""), ("I1","R1")]; a
     * later addPair("I1", null, list) adds nothing, because ("I1","") is already there.
     */
    public static void addPair(final String instructionRowId, final String reportRowId, ArrayList<KeyPair> availableInstructions) {
        //is an instruction, available for every report
        final KeyPair instructionOnlyPair = new KeyPair(instructionRowId, "");
        if (!availableInstructions.contains(instructionOnlyPair)) {
            availableInstructions.add(instructionOnlyPair);
        }
        if (!StringUtils.isNullOrEmpty(reportRowId)) {
            //is an instruction, available specifically for one report
            final KeyPair instructionForReportPair = new KeyPair(instructionRowId, reportRowId);
            if (!availableInstructions.contains(instructionForReportPair)) {
                availableInstructions.add(instructionForReportPair);
            }
        }
    }
}
