/*
 * Plain data holder: four public, mutable fields with no methods or validation.
 */
package com.nortedor.mview.business.objectmodel;

import java.util.Date;

public class AwsTokenBSE {
    public String AccessKeyID;
    public  String SecretKey;
    /**
     * Starts null and nothing here checks or compares it.
     */
    public Date ExpirationTime;
    public String SessionToken;
}
