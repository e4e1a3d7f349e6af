/*
 * Gives callers one interface to committed content. The constructor chooses between a wrapper
 * around the framework InputContentInfo on API 25 and later and a plain value holder on older
 * versions. Every accessor goes through impl, and ContentInputConnection builds an instance
 * directly from a received framework object.
 */
package app.inputmethod;

import android.content.ClipDescription;
import android.net.Uri;
import android.os.Build;
import android.view.inputmethod.InputContentInfo;

/**
 * Holds the content URI, description and link URI of committed content, backed by the
 * framework's InputContentInfo on API 25 and later.
 */
public final class InputContentInfoCompat {

    /**
     * Set once in a constructor and never replaced; it holds either an InputContentInfoApi25 or an
     * InputContentInfoBase.
     */
    public final InputContentInfoImpl impl;

    /**
     * Implementation that delegates to a framework {@link InputContentInfo}.
     */
    public static final class InputContentInfoApi25 implements InputContentInfoImpl {
        public final InputContentInfo info;

        /**
         * The argument must be an InputContentInfo, or the cast throws ClassCastException.
         */
        public InputContentInfoApi25(Object object) {
            this.info = (InputContentInfo) object;
        }

        public InputContentInfoApi25(Uri contentUri, ClipDescription description, Uri linkUri) {
            this.info = new InputContentInfo(contentUri, description, linkUri);
        }

        @Override
        public Uri getContentUri() {
            return this.info.getContentUri();
        }

        @Override
        public ClipDescription getDescription() {
            return this.info.getDescription();
        }

        @Override
        public Uri getLinkUri() {
            return this.info.getLinkUri();
        }

        @Override
        public void requestPermission() {
            this.info.requestPermission();
        }

        @Override
        public Object getInfoObject() {
            // Returns the wrapped framework object so callers can pass it back to platform APIs.
            return this.info;
        }
    }

    public InputContentInfoCompat(Uri contentUri, ClipDescription description, Uri linkUri) {
        // N_MR1 is API 25, the first level that has InputContentInfo.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            this.impl = new InputContentInfoApi25(contentUri, description, linkUri);
        } else {
            this.impl = new InputContentInfoBase(contentUri, description, linkUri);
        }
    }

    /**
     * Skips the version check and relies on the caller, as ContentInputConnection does, to build
     * api25 only on API 25 or later.
     */
    public InputContentInfoCompat(InputContentInfoApi25 api25) {
        this.impl = api25;
    }

    /**
     * Implementation that only stores the values; requesting permission does nothing and
     * there is no framework object.
     */
    public static final class InputContentInfoBase implements InputContentInfoImpl {

        /**
         * The values are kept exactly as passed, nulls included.
         */
        public final Uri contentUri;
        public final ClipDescription description;
        public final Uri linkUri;

        public InputContentInfoBase(Uri contentUri, ClipDescription description, Uri linkUri) {
            this.contentUri = contentUri;
            this.description = description;
            this.linkUri = linkUri;
        }

        @Override
        public Uri getContentUri() {
            return this.contentUri;
        }

        @Override
        public ClipDescription getDescription() {
            return this.description;
        }

        @Override
        public Uri getLinkUri() {
            return this.linkUri;
        }

        @Override
        public void requestPermission() {
        }

        @Override
        public Object getInfoObject() {
            // Returning null tells callers that there is no framework object to pass on.
            return null;
        }
    }

    /**
     * Common interface of the implementations.
     */
    public interface InputContentInfoImpl {
        Uri getContentUri();

        ClipDescription getDescription();

        Uri getLinkUri();

        void requestPermission();

        Object getInfoObject();
    }

}
