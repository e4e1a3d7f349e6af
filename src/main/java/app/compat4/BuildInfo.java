package app.compat4;

import util.HexDump;

public final class BuildInfo extends HexDump {

    public static final class SdkVersion {
        // Read reflectively so the class also loads off Android; null when missing or not positive
        public static final Integer sdkInt;

        static {
            Integer v;
            // Any failure, including a missing class or field, leaves the value null.
            try {
                final Class<?> versionClass = Class.forName("android.os.Build$VERSION");
                // SDK_INT is static, so it is read with a null receiver.
                final Object value = versionClass.getField("SDK_INT").get(null);
                v = (value instanceof Integer) ? (Integer) value : null;
            } catch (Throwable ignore) {
                v = null;
            }
            sdkInt = (v != null && v > 0) ? v : null;
        }
    }

}
