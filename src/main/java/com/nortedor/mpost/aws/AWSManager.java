/*
 * Caches one set of temporary AWS credentials in a static field shared by all callers. It fetches
 * a fresh set through the mobile guard manager whenever none is held or the held one has expired.
 */
package com.nortedor.mpost.aws;

import com.nortedor.shared.IMobileGuardManager;
import com.nortedor.shared.Repository;

import java.util.Date;

public class AWSManager {
    private static AWSToken m_token = null;

    private AWSManager() {

    }

    public static AWSToken getToken() {
        if (null != m_token) {
            // test expiration date
            Date currentUTC = new Date();
            if (m_token.getExpirationDate().before(currentUTC)) {
                m_token = null;
            }
        }
        if (null == m_token) {
            IMobileGuardManager.GetAWSTokenResult response = Repository.getMobileGuardManager().getAWSToken("guardtek");
            // A null response leaves the cache empty and null is returned, so the next call asks
            // the server again.
            if (null != response) {
                m_token = new AWSToken(response.AccessKeyID, response.SecretKey, response.SessionToken, response.ExpirationDate);
            }
        }
        return m_token;
    }
}
