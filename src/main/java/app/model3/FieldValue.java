package app.model3;

/**
 * The answer to one form field as the server reports it (read by FormSyncHelper): its text, which
 * for picture and signature fields is the image URL, a picture URL and a video URL.
 */
public final class FieldValue {
    public String text;
    public String pictureUrl;
    public String awsVideo;
}
