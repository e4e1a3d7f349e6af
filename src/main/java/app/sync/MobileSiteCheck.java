/*
 * Decides whether the site may be switched automatically: a blank site id gives false, and a
 * cached site whose rights include MOBILE_MUST_BE_PLANNED gives false; otherwise the answer is
 * true only while no CHANGE_SITE_AUTOMATICALLY key is stored.
 */
package app.sync;

import app.model4.UserRightCache;
import app.util.ServiceLocator;
import app.util.StringUtils;

import android.content.Context;

public final class MobileSiteCheck {

    public static boolean canChangeSiteAutomatically(Context context, String siteId) {

        boolean result = false;
        if(!StringUtils.isBlank(siteId)) {

            UserRightCache cache = new UserRightCache();
            if(cache.loadByStringId(context, siteId))
            {
                result = !cache.rights.contains("MOBILE_MUST_BE_PLANNED");
            }
            else {
                // A site with no cached rights counts as allowed.
                result = true;
            }
        }

        if (result)
            return !ServiceLocator.persistentConfig.hasKey(context, "CHANGE_SITE_AUTOMATICALLY");

        return result;
    }
}
