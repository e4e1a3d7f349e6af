/*
 * Gender values that decoded identity documents report.
 */
package com.nortedor.barcode.id.person;

public enum Gender {
    Male,
    Female,
}
