package app.model2;

/**
 * An enumeration to represent media types
 */
public enum MediaType {
    /**
     * Media kinds; MediaFile stores each constant's lowercase name.
     */
    video, audio
};
