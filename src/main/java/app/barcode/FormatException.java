package app.barcode;

public final class FormatException extends ScanException {

  /**
   * Shared instance, thrown repeatedly; given an empty stack trace once at class load.
   */
  public static final FormatException INSTANCE = new FormatException();
  static {
    INSTANCE.setStackTrace(NO_STACK_TRACE);
  }

  // Under tests a new instance is created, otherwise the shared one is returned
  public static FormatException getInstance() {
    // Tests get a fresh instance each time; other runs reuse INSTANCE.
    return runningInTest ? new FormatException() : INSTANCE;
  }

}
