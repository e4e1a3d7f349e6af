/*
 * Value of an event sub-form field, with an optional picture URL and AwsVideo reference.
 */
package com.nortedor.mview.remote.objectmodel;

public class EventFieldValueInfoRSE {
	public String Value;
	public String PictureUrl;
	public String AwsVideo;
}
