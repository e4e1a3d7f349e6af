/*
 * Wraps an InputConnection so that committed rich content goes to a ResultHandler first, and to
 * the wrapped connection only when the handler returns false.
 */
package app.inputmethod;

import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

import app.alarm.ResultHandler;

public final class ContentInputConnection extends InputConnectionWrapper {

    public final ResultHandler callback;

    public ContentInputConnection(InputConnection target, ResultHandler handler) {
        // Passing false makes the wrapper immutable, so the target given here cannot be replaced
        // later.
        super(target, false);
        this.callback = handler;
    }

    @Override
    public final boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle opts) {
        InputContentInfoCompat converted = null;
        // Below API 25, or when the input is null, the handler receives null.
        if (inputContentInfo != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
            converted = new InputContentInfoCompat(new InputContentInfoCompat.InputContentInfoApi25(inputContentInfo));

        if (this.callback.onCommitContent(converted, flags, opts))
            return true;
        return super.commitContent(inputContentInfo, flags, opts);
    }
}
