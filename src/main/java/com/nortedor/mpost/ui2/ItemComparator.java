package com.nortedor.mpost.ui2;

import app.model2.DatabaseHelper;
import app.model2.Repository;
import app.model4.BunchRecord;

import java.util.Comparator;

/**
 * Orders the bunch rows of the checkout (mode 1, DatabaseHelper entries) and return (mode 2,
 * Repository entries) screens by bunch name. A missing name sorts first.
 */
public final class ItemComparator implements Comparator<Object> {
    public final int mode;

    public ItemComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public final int compare(Object a, Object b) {
        String left = nameOf(a);
        String right = nameOf(b);
        if (left == null) return right == null ? 0 : -1;
        if (right == null) return 1;
        return left.compareToIgnoreCase(right);
    }

    public final String nameOf(Object item) {
        BunchRecord bunch = null;
        switch (mode) {
            case 1:
                bunch = ((DatabaseHelper) item).database;
                break;
            case 2:
                bunch = ((Repository) item).database;
                break;
        }
        return bunch != null ? bunch.name : null;
    }
}
