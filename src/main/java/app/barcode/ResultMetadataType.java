package app.barcode;

/**
 * Metadata which may be found during barcode scanning
 */
public enum ResultMetadataType {

  /**
   * Keys for ScanResult metadata; a result holds at most one value per key.
   */
  OTHER,

  ORIENTATION,

  BYTE_SEGMENTS,

  ERROR_CORRECTION_LEVEL,

  ISSUE_NUMBER,

  SUGGESTED_PRICE,

  POSSIBLE_COUNTRY,

  UPC_EAN_EXTENSION,

  PDF417_EXTRA_METADATA,

  STRUCTURED_APPEND_SEQUENCE,

  STRUCTURED_APPEND_PARITY,

}
