/*
 * Preallocated checksum exception instance, created once with no stack trace.
 */
package app.barcode;

public final class ChecksumException extends ScanException {

  public static final ChecksumException INSTANCE = new ChecksumException();
  static {
    INSTANCE.setStackTrace(NO_STACK_TRACE);
  }
}
