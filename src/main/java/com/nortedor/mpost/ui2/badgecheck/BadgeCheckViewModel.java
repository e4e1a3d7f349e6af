/*
 * Holds the badge lookup result as LiveData and defines the background task that builds it.
 * BadgeLookupTask reads the auth entry for a badge number from ServiceLocator.syncInfo and turns
 * it into a BadgeResult. frm_badge_check's callback posts that result to the LiveData, and
 * BadgeResultObserver draws it.
 */
package com.nortedor.mpost.ui2.badgecheck;

import app.util.DataStore;
import app.util.ServiceLocator;
import app.util.StringUtils;

import androidx.lifecycle.MutableLiveData;

import app.listeners.AsyncViewModel;

import java.util.concurrent.Callable;

public final class BadgeCheckViewModel extends AsyncViewModel {
    public final MutableLiveData<BadgeResult> result = new MutableLiveData<>();

    public static final class BadgeResult {
        public String badgeNumber;
        public String department;
        public String holderName;
        // 0 = no credential, 1 = valid, 2 = invalid, 3 = lookup failed
        public int status;

        public BadgeResult() {
        }
    }

    public static final class BadgeLookupTask implements Callable {
        public final String badgeNumber;

        @Override
        public final Object call() {
            DataStore.Credential credential;
            int status;
            BadgeResult badgeResult = new BadgeResult();
            String badgeNumber = this.badgeNumber;
            badgeResult.badgeNumber = badgeNumber;
            DataStore.Auth auth = ServiceLocator.syncInfo.getMeasure(badgeNumber);
            // With a credential, the credential's badge number replaces the scanned one, name and
            // department are copied, and the active flag picks status 1 or 2. With no auth entry
            // the status is 3; with an entry but no credential it is 0. In both of those cases
            // only the scanned number is filled in.
            if (auth != null && (credential = auth.credential) != null) {
                badgeResult.badgeNumber = credential.badgeNumber;
                badgeResult.holderName = StringUtils.join(credential.firstName, credential.lastName, " ");
                if (credential.active.booleanValue()) {
                    status = 1;
                } else {
                    status = 2;
                }
                badgeResult.status = status;
                badgeResult.department = credential.department;
            } else {
                badgeResult.status = auth == null ? 3 : 0;
            }
            return badgeResult;
        }

        public BadgeLookupTask(String badgeNumber) {
            this.badgeNumber = badgeNumber;
        }
    }
}
