/*
 * Static helpers for loading fonts through files. One reserves a uniquely named empty file in the
 * app cache directory, and two fill such a file from a stream or a raw resource. One closes
 * streams without throwing, and one maps a content URI's whole file read-only into memory.
 */
package app.compat;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public final class TypefaceCompatUtil {

    /**
     * Null is ignored and an IOException from close is dropped, so this can run in finally blocks
     * without masking an earlier result.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * The resource stream is closed even if copying throws.
     */
    public static boolean writeResourceToFile(File file, Resources resources, int id) {
        InputStream in = null;
        try {
            in = resources.openRawResource(id);
            return copyStreamToFile(file, in);
        } finally {
            closeQuietly(in);
        }
    }

    public static boolean copyStreamToFile(File file, InputStream in) {
        // Disk writes are permitted for this thread during the copy, and the previous policy is
        // restored in finally whatever the outcome.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        OutputStream out = null;
        FileOutputStream fos = null;
        try {
            // Opened without append, so any existing contents are replaced. The input stream is
            // left open for the caller.
            fos = new FileOutputStream(file, false);
            out = fos;
            byte[] buffer = new byte[1024];
            while (true) {
                int readLen = in.read(buffer);
                if (readLen == -1) {
                    return true;
                }
                out.write(buffer, 0, readLen);
            }
        } catch (IOException e) {
            // Read or write errors are logged and reported as false, and the output is still
            // closed in finally.
            Log.e("TypefaceCompatUtil", "Error copying resource contents to temp file: " + e.getMessage());
            return false;
        } finally {
            closeQuietly(out);
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    public static File createTempFontFile(Context context) {
        File cacheDir = context.getCacheDir();
        if (cacheDir == null) {
            return null;
        }
        // Process and thread ids keep names from colliding across threads, e.g. pid 1234 and tid
        // 1240 give .font1234-1240-0.
        String prefix = ".font" + android.os.Process.myPid() + "-" + android.os.Process.myTid() + "-";
        for (int i = 0; i < 100; i++) {
            File file = new File(cacheDir, prefix + i);
            try {
                // createNewFile only succeeds if no file by that name existed, so each caller gets
                // its own file. After 100 taken or failing names the method returns null.
                if (file.createNewFile()) {
                    return file;
                }
            } catch (IOException e) {
            }
        }
        return null;
    }

    public static MappedByteBuffer mapFontFile(Context context, Uri uri) {
        MappedByteBuffer map;
        ContentResolver resolver = context.getContentResolver();
        try {
            ParcelFileDescriptor pfd = resolver.openFileDescriptor(uri, "r", null);
            if (pfd == null) {
                return null;
            }
            try {
                FileInputStream inputStream = new FileInputStream(pfd.getFileDescriptor());
                try {
                    FileChannel channel = inputStream.getChannel();
                    // The mapping covers the whole file and stays valid after the stream and
                    // descriptor are closed below.
                    map = channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
                    inputStream.close();
                    if (pfd != null) {
                        pfd.close();
                    }
                    return map;
                } catch (Throwable error) {

                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (Throwable exception) {
                            // A failure while closing is attached to the original error as
                            // suppressed rather than replacing it.
                            error.addSuppressed(exception);
                        }
                    }
                    throw error;
                }
            } catch (Throwable error) {

                if (pfd != null) {
                    try {
                        pfd.close();
                    } catch (Throwable exception) {
                        error.addSuppressed(exception);
                    }
                }
                throw error;
            }
        } catch (IOException e) {
            // An IOException from opening, mapping or closing yields null, while other throwables
            // propagate.
            return null;
        }
    }
}
