/*
 * Exposes badge and SADLID key bytes from the mpost_native library, which the static block loads
 * when the class initializes.
 */
package com.nortedor.mpost.corenative;

public class NativeWrapper {
    public static native byte[] getLouvreBadgeKeyA();

    public static native byte[] getNatixisBadgeKey5();

    public static native byte[] getSADLIDKey(int i);

    static {
        try {
            System.loadLibrary("mpost_native");
        } catch (Throwable e) {
        }
    }
}
