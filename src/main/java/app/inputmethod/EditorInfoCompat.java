/*
 * Stores the surrounding text and selection bounds in EditorInfo.extras under fixed string keys,
 * creating the Bundle if it is missing, so that the receiving side can read them back.
 * EditorInfoApi25 instead passes the text to the framework setter with an offset of 0.
 */
package app.inputmethod;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.inputmethod.EditorInfo;

@SuppressLint("PrivateConstructorForUtilityClass")
public final class EditorInfoCompat {

    private static final String CONTENT_SELECTION_HEAD =
            "androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_HEAD";
    private static final String CONTENT_SELECTION_END =
            "androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_END";
    private static final String CONTENT_SURROUNDING_TEXT =
            "androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SURROUNDING_TEXT";

    public static final String[] EMPTY_STRINGS = new String[0];

    public static void setSurroundingText(EditorInfo editorInfo,
            CharSequence surroundingText, int selectionStart,
            int selectionEnd) {
        if (editorInfo.extras == null) {
            editorInfo.extras = new Bundle();
        }
        final Bundle bundle = editorInfo.extras;
        SpannableStringBuilder truncatedStringBuilder = null;
        if (surroundingText != null) {
            // Copies the whole text into a SpannableStringBuilder; null text is stored as null
            // under the key.
            truncatedStringBuilder = new SpannableStringBuilder(surroundingText);
        }
        bundle.putCharSequence(CONTENT_SURROUNDING_TEXT, truncatedStringBuilder);
        // The selection bounds are stored as given and are not checked against the text length.
        bundle.putInt(CONTENT_SELECTION_HEAD, selectionStart);
        bundle.putInt(CONTENT_SELECTION_END, selectionEnd);
    }

    public static final class EditorInfoApi25 {
        public static void setSurroundingText(EditorInfo editorInfo, CharSequence surroundingText) {
            editorInfo.setInitialSurroundingSubText(surroundingText, 0);
        }
    }
}
