package com.nortedor.mview.business.objectmodel;

import com.nortedor.mview.remote.objectmodel.GPSLocationRSE;

import java.util.Date;

/**
 * Objet pour la création d'un incident en ronde.
 */
public class RoundIncidentBSE {
    /**
     * Every field is optional here. Nothing requires a picture, a video or a location.
     */
    public String Comment;

    public String PictureUrl;

    public String AwsVideo;

    public Date DateLocale;

    public GPSLocationRSE GpsLocation;
}
