package com.nortedor.mpost.business.dom;

/**
 * Most files can be categorized in different types.
 */
public enum FileType {
    /**
     * FileBSE maps these to stored codes explicitly. The names appear in generated filenames.
     */
    Signature,
    Picture
}
