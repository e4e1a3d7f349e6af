/*
 * Static null checks that throw NullPointerException with a message describing the null value,
 * plus a null-tolerant equality test. Before throwing, each check trims the exception's stack
 * trace with sanitizeStackTrace, so the trace begins at the code that called the check rather than
 * inside this class.
 */
package u3;

import java.util.Arrays;

public final class NullChecks {
    public static boolean areEqual(Object expected, Object actual) {
        // Two nulls are equal; otherwise the first value's equals decides.
        return expected == null ? actual == null : expected.equals(actual);
    }

    public static void checkNotNull(Object arg) {
        if (arg == null) {
            NullPointerException e = new NullPointerException();
            sanitizeStackTrace(e);
            throw e;
        }
    }

    public static void checkNotNullWithMessage(Object arg, String msg) {
        if (arg == null) {
            NullPointerException e = new NullPointerException(msg);
            sanitizeStackTrace(e);
            throw e;
        }
    }

    public static void checkNotNullWithText(Object value, String text) {
        if (value == null) {
            NullPointerException e = new NullPointerException(text.concat(" must not be null"));
            sanitizeStackTrace(e);
            throw e;
        }
    }

    /**
     * Names the calling method in the message by walking the current thread's stack, first to this
     * class's frames and then past all of them, so the next frame is the caller. Example: a null
     * passed to the ClassReference constructor reports method u3.ClassReference.<init>, parameter
     * jClass.
     */
    public static void checkParameterNotNull(Object arg, String paramName) {
        if (arg == null) {
            StackTraceElement[] stackTraceElementArr = Thread.currentThread().getStackTrace();
            String className = NullChecks.class.getName();
            int methodIndex = 0;
            while (!stackTraceElementArr[methodIndex].getClassName().equals(className)) {
                methodIndex++;
            }
            while (stackTraceElementArr[methodIndex].getClassName().equals(className)) {
                methodIndex++;
            }
            StackTraceElement frame = stackTraceElementArr[methodIndex];

            StringBuilder message = new StringBuilder();
            message.append("Parameter specified as non-null is null: method ")
                    .append(frame.getClassName()).append(".").append(frame.getMethodName())
                    .append(", parameter ").append(paramName);

            NullPointerException e = new NullPointerException(message.toString());
            sanitizeStackTrace(e);

            throw e;
        }
    }

    /**
     * Keeps only the frames after the last one that belongs to this class; with no such frame,
     * lastIntrinsic stays -1 and the whole trace is kept.
     */
    public static void sanitizeStackTrace(NullPointerException nullPointerException) {
        String className = NullChecks.class.getName();
        StackTraceElement[] sourceStackTrace = nullPointerException.getStackTrace();
        int length = sourceStackTrace.length;
        int lastIntrinsic = -1;
        for (int i = 0; i < length; i++) {
            if (className.equals(sourceStackTrace[i].getClassName())) {
                lastIntrinsic = i;
            }
        }
        nullPointerException.setStackTrace(Arrays.copyOfRange(sourceStackTrace, lastIntrinsic + 1, length));
    }
}
