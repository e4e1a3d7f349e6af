/*
 * A success flag with one incident's picture URL, video string, comment, local date and GPS
 * position.
 */
package com.nortedor.mpost.remote.rest.objectmodel;

import java.util.Date;

public class GetRoundIncidentResponseRSE
{
    public boolean Success;
    public String PictureUrl;
    public String AwsVideo;
    public String Comment;
    public Date DateLocale;
    public GPSLocationRSE GpsLocation;

    public GetRoundIncidentResponseRSE() 
    {
    
    }
}
