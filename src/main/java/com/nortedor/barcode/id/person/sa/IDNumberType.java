/*
 * Identity number kinds; parser code 2 maps to the only value.
 */
package com.nortedor.barcode.id.person.sa;

public enum IDNumberType {
    SouthAfricanID,
}
