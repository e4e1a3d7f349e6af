/*
 * Static helpers that pass straight through to android.system.Os and MediaMetadataRetriever, plus
 * a converter that widens int arrays to long arrays. None of them share state, so they can be
 * called in any order.
 */
package net.cynoza;

import android.media.MediaDataSource;
import android.media.MediaMetadataRetriever;
import android.system.ErrnoException;
import android.system.Os;

import java.io.FileDescriptor;
import java.io.Serializable;

public final class CompatUtils {

    /**
     * Returns a new widened array for int[], the same long[] instance for long[], and null for
     * null or any other type; for example, {1, -2} becomes {1L, -2L}.
     */
    public static long[] toLongArray(Serializable object) {
        if (object instanceof int[]) {
            int[] arr = (int[])object;
            long[] data = new long[arr.length];
            for(int i=0;i<arr.length;++i){
               data[i] = (long) arr[i];
            }
            return data;
        }
        return object instanceof long[] ? (long[])object : null;
    }

    public static final class OsCompat {

        public static void close(FileDescriptor fd) throws ErrnoException {
            Os.close(fd);
        }

        /**
         * The duplicate is a separate descriptor, and the caller must close it on its own through
         * close.
         */
        public static FileDescriptor dup(FileDescriptor fd) throws ErrnoException {
            return Os.dup(fd);
        }

        public static long seek(FileDescriptor fd, long offset, int whence) throws ErrnoException {
            // Returns the new offset; whence takes an lseek constant such as OsConstants.SEEK_SET,
            // and failures arrive as ErrnoException.
            return Os.lseek(fd, offset, whence);
        }
    }

    public static final class MediaSourceCompat {

        public static void setDataSource(MediaMetadataRetriever retriever, MediaDataSource dataSource) {
            retriever.setDataSource(dataSource);
        }
    }

}
