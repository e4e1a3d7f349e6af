package app.util;

import java.util.ArrayList;

/**
 * Process-wide tag list; tags are only ever appended, so an index stays stable once given.
 */
public final class TagIndexer {
    public static final ArrayList tags = new ArrayList();

    /**
     * A blank tag gives -1. Flags 0x00000005 with the first new tag give 0x01000005.
     */
    public static synchronized int indexTag(int flags, String tag) {
        int encoded;
        if (!StringUtils.isBlank(tag)) {
            int index = tags.indexOf(tag);
            if (index < 0) {
                tags.add(tag);
                index = tags.indexOf(tag);
            }
            // low 24 bits keep the flags, the top byte holds the 1-based tag index
            encoded = flags & 0x00FFFFFF;
            index++;

            // Only 255 tags fit the top byte, and from index 128 on the result is negative.
            encoded |= index << 24;

        } else {
            encoded = -1;
        }
        return encoded;
    }
}
