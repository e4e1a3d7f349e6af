/*
 * Driver restrictions decoded from single-nibble licence codes.
 */
package com.nortedor.barcode.id.person.sa;

public enum DriverRestriction {
    None,
    Glasses,
    ArtificialLimb,
}
