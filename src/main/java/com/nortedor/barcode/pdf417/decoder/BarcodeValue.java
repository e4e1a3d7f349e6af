package com.nortedor.barcode.pdf417.decoder;

import android.util.SparseIntArray;

import com.nortedor.barcode.pdf417.PDF417Common;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Helper class to count the number of occurrences of a certain barcode value.
 */
final class BarcodeValue {

    private final SparseIntArray values = new SparseIntArray();

    /**
     * Add an occurrence of a value
     */
    void setValue(int value) {
        // An unseen value starts at zero, so each call adds exactly one vote.
        int confidence = values.get(value, 0);
        confidence++;
        values.put(value, confidence);
    }

    /**
     * Determines the maximum occurrence of a set value and returns all values which were set with this occurrence.
     * @return an array of int, containing the values with the highest occurrence
     */
    int[] getValue() {

        // Every value tied for the top count is returned, in ascending key order; the result is
        // empty if nothing was set. Votes {3:1, 5:2, 9:2} give [5, 9].
        Collection<Integer> values = new ArrayList<>();
        int maxConfidence = -1;

        for (int i = 0; i < this.values.size(); i++) {
            int confidence = this.values.valueAt(i);
            int value = this.values.keyAt(i);

            if (confidence > maxConfidence) {
                maxConfidence = confidence;
                values.clear();
                values.add(value);

            } else if (confidence == maxConfidence) {
                values.add(value);
            }
        }
        return PDF417Common.toIntArray(values);
    }

    /**
     * @param value Value we check confidence for
     * @return Confidence as integer
     */
    Integer getConfidence(int value) {
        // A value never set gives 0 here, not null.
        return values.get(value);
    }
}
