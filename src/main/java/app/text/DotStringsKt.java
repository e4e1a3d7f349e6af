/*
 * Finds where a dot occurs in text and returns the text after the last dot. A case-sensitive
 * search in a String goes straight to String.indexOf; every other case scans positions from a
 * start index clamped to zero, using regionMatches for Strings and a character comparison for
 * other CharSequences. A result of -1 means no dot was found.
 */
package app.text;

import u3.NullChecks;

import ranges.IndexProgression;
import ranges.IndexRange;

public class DotStringsKt extends DotStringsBase {

    public static final int indexOfDot(CharSequence sequence, int startIndex, boolean ignoreCase) {
        if (!ignoreCase && (sequence instanceof String)) {
            return ((String) sequence).indexOf(".", startIndex);
        }
        int length = sequence.length();
        // A negative start counts as zero, so with ignoreCase true, "a.b" and startIndex -3 scans
        // from 0 and returns 1.
        int index = startIndex < 0 ? 0 : startIndex;
        int end = sequence.length();
        IndexProgression range = new IndexRange(index, length > end ? end : length, 1);
        int last = range.last;
        if (!(sequence instanceof String)) {
            if (index <= last) {
                while (true) {
                    // compare the characters of "." at this position by hand
                    int dotLength = ".".length();
                    boolean matches = false;
                    // Only positions where the whole dot fits inside the sequence are compared,
                    // which keeps charAt in bounds at the end of the scan.
                    if (index >= 0 && ".".length() - dotLength >= 0 && index <= sequence.length() - dotLength) {
                        matches = true;
                        for (int offset = 0; offset < dotLength; offset++) {
                            char expected = ".".charAt(offset);
                            char actual = sequence.charAt(index + offset);
                            boolean same;
                            if (expected != actual) {
                                if (ignoreCase) {
                                    // Ignoring case, characters match when their upper-case forms
                                    // are equal or, failing that, the lower-case forms of those
                                    // upper-case forms are.
                                    char upperExpected = Character.toUpperCase(expected);
                                    char upperActual = Character.toUpperCase(actual);
                                    same = upperExpected == upperActual
                                            || Character.toLowerCase(upperExpected) == Character.toLowerCase(upperActual);
                                } else {
                                    same = false;
                                }
                            } else {
                                same = true;
                            }
                            if (!same) {
                                matches = false;
                                break;
                            }
                        }
                    }
                    if (matches) {
                        return index;
                    }
                    // The scan tests last itself and then stops, so index never passes the end of
                    // the range.
                    if (index == last) {
                        break;
                    }
                    index++;
                }
            }
        } else if (index <= last) {
            while (true) {
                String str = (String) sequence;
                if (!ignoreCase ? ".".regionMatches(0, str, index, 1) : ".".regionMatches(ignoreCase, 0, str, index, 1)) {
                    return index;
                }
                if (index == last) {
                    break;
                }
                index++;
            }
        }
        return -1;
    }

    public static String substringAfterLastDot(String str) {
        NullChecks.checkParameterNotNull(str, "<this>");
        NullChecks.checkParameterNotNull(str, "missingDelimiterValue");
        // For example, "a.b.c" finds index 3 and returns "c", "abc." returns the empty string, and
        // "abc" comes back whole.
        int index = str.lastIndexOf('.', str.length() - 1);
        if (index == -1) {
            return str;
        }
        String substring = str.substring(index + 1, str.length());
        NullChecks.checkNotNullExpression(substring, "substring(...)");
        return substring;
    }
}
