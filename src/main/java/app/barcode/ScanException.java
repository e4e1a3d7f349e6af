package app.barcode;

/**
 * The base class for reader exceptions.
 */
public abstract class ScanException extends Exception {

  /**
   * Read once at class load; true when the Surefire test class path system property is set.
   */
  public static final boolean runningInTest = System.getProperty("surefire.test.class.path") != null;

  // Empty stack trace shared by the preallocated instances of the subclasses
  public static final StackTraceElement[] NO_STACK_TRACE = new StackTraceElement[0];

  // Stack traces are never filled in
  @Override
  public final synchronized Throwable fillInStackTrace() {
    return null;
  }

}
