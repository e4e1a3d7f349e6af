/*
 * A field value as text, plus picture URL and video strings.
 */
package com.nortedor.mpost.remote.rest.objectmodel;

public class EventFieldValueInfoRSE
{
    public String Value;
    public String PictureUrl;
    public String AwsVideo;

    public EventFieldValueInfoRSE() 
    {
    
    }
}
