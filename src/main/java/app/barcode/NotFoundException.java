package app.barcode;

public final class NotFoundException extends ScanException {

  /**
   * Shared instance, thrown repeatedly; given an empty stack trace once at class load.
   */
  public static final NotFoundException INSTANCE = new NotFoundException();
  static {
    INSTANCE.setStackTrace(NO_STACK_TRACE);
  }

  // Under tests a new instance is created, otherwise the shared one is returned
  public static NotFoundException getInstance() {
    // Tests get a fresh instance each time; other runs reuse INSTANCE.
    return runningInTest ? new NotFoundException() : INSTANCE;
  }

}
