/*
 * Creates Typeface objects from font sources. The stream and raw-resource paths copy bytes into a
 * fresh cache-directory file through TypefaceCompatUtil and load it with Typeface.createFromFile.
 * They delete the file on every exit path and return null for expected failures. findBestFont
 * ranks font entries by how close their weight and italic flag come to a style bitmask.
 */
package app.compat;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;

import app.dispatch.FontResourceParser;
import app.fonts.FontFileInfo;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.ConcurrentHashMap;

public class TypefaceCompatBaseImpl {

    public interface FontAttributes<T> {
        int getWeight(T obj);

        boolean isItalic(T obj);
    }

    private final ConcurrentHashMap<String, Typeface> systemFontMap = new ConcurrentHashMap<>();

    public Typeface createFromFontInfos(Context context, FontFileInfo[] fonts, int style) {
        throw null;
    }

    // Picks the font closest to the requested weight, preferring a matching italic flag.
    public FontFileInfo findBestFont(int style, FontFileInfo[] fonts) {
        FontAttributes<FontFileInfo> fontAttributes = new FontAttributesImpl();
        // Style bit 1 means bold and targets weight 700, otherwise 400; bit 2 means italic.
        int weight = (style & 1) == 0 ? 400 : 700;
        boolean targetItalic = (style & 2) != 0;
        int bestScore = Integer.MAX_VALUE;
        FontFileInfo bestFont = null;
        for (int i = 0; i < fonts.length; i++) {
            FontFileInfo currentFont = fonts[i];
            int score = Math.abs(fontAttributes.getWeight(currentFont) - weight);
            boolean currentItalic = fontAttributes.isItalic(currentFont);
            // Weight distance is doubled, so any weight difference of 1 or more outweighs an
            // italic mismatch, which only adds 1. For bold italic, a 700 upright font scores 1 and
            // a 600 italic font scores 200, so the upright one wins.
            int currentScore = ((score * 2) + (currentItalic == targetItalic ? 0 : 1));
            // The strict comparison keeps the earliest of equally scored fonts, and an empty array
            // returns null.
            if (bestFont == null || bestScore > currentScore) {
                bestFont = currentFont;
                bestScore = currentScore;
            }
        }
        return bestFont;
    }

    public Typeface createFromInputStream(Context context, InputStream is) {
        File tempFile = TypefaceCompatUtil.createTempFontFile(context);
        if (tempFile == null) {
            return null;
        }
        try {
            if (!TypefaceCompatUtil.copyStreamToFile(tempFile, is)) {
                tempFile.delete();
                return null;
            }
            Typeface typeface = Typeface.createFromFile(tempFile.getPath());
            tempFile.delete();
            return typeface;
        } catch (RuntimeException e) {
            // A RuntimeException, such as createFromFile rejecting the bytes, becomes a null
            // result. Other throwables are rethrown after the file is removed.
            tempFile.delete();
            return null;
        } catch (Throwable th) {
            tempFile.delete();
            throw th;
        }
    }

    public Typeface createFromFamilyEntry(Context context, FontResourceParser.FontFamilyFilesEntry entry, Resources resources, int style) {
        throw null;
    }

    /**
     * Same temp-file flow as createFromInputStream, with the bytes read from the raw resource id
     * instead of a stream.
     */
    public Typeface createFromResourceFile(Context context, Resources resources, int id, String cookie, int style) {
        File tempFile = TypefaceCompatUtil.createTempFontFile(context);
        if (tempFile == null) {
            return null;
        }
        try {
            if (!TypefaceCompatUtil.writeResourceToFile(tempFile, resources, id)) {
                tempFile.delete();
                return null;
            }
            Typeface typeface = Typeface.createFromFile(tempFile.getPath());
            tempFile.delete();
            return typeface;
        } catch (RuntimeException e) {
            tempFile.delete();
            return null;
        } catch (Throwable th) {
            tempFile.delete();
            throw th;
        }
    }
}
