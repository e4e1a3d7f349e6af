/*
 * Enumerates national ID document types; SouthAfricanID is the only constant.
 */
package app.model;

public enum NationalIdType {
    SouthAfricanID
}
