package app.model2;

import app.api.RecipientInfo;

import java.util.Date;

/**
 * Plain data holder for a reminder with a link, text and recipient.
 */
public final class Reminder {
    public String url;
    public String title;
    public String body;
    public RecipientInfo recipient;
    public Date date;
}
