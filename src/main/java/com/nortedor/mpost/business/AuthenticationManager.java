/*
 * Authenticates a user either against locally stored users or through the mobile guard manager, by
 * badge tag or by login and password. Local checks load the assignable user and its company user,
 * then apply canAuthenticateLocally, then build an AuthenticateResult. A success reuses the stored
 * authentication token only when the stored login is the same user. Result codes used here: 0
 * success, 1 invalid credentials, 2 invalid password, 7 unable to connect, 99 unknown tag. Remote
 * calls pass the CHANGE_SITE_AUTOMATICALLY setting along unchanged.
 */
package com.nortedor.mpost.business;

import android.content.Context;

import com.nortedor.mpost.business.dom.PasswordBagBSE;
import com.nortedor.mpost.dataaccess.dom.AssignableUserDAE;
import com.nortedor.mpost.dataaccess.dom.CompanyUserDAE;
import com.nortedor.mpost.dataaccess.dom.UserRightCacheDAE;
import com.nortedor.shared.IMobileGuardManager;
import com.nortedor.shared.IPersistentStorage;
import com.nortedor.shared.Repository;
import com.nortedor.shared.Tools;

public class AuthenticationManager {

    /**
     * Tag-only login needs no password check: a known, permitted user with a loaded company record
     * succeeds.
     */
    public static IMobileGuardManager.AuthenticateResult authenticateLocally(String tagReference) {

        IMobileGuardManager.AuthenticateResult ret = new IMobileGuardManager.AuthenticateResult();

        Context ctx = ApplicationServer.getApplicationContext();

        AssignableUserDAE assignableUser = DOMServices.AssignableUser.getByTagReference(tagReference);
        CompanyUserDAE companyUser = new CompanyUserDAE();

        if ((null == assignableUser) || (!companyUser.load(ctx, assignableUser.getId()))) {

            // If a strip matches the tag but no local user does, the result is 7 rather than 99.
            // This signals that the tag exists but its user needs the server.
            if ((null != DOMServices.Strip.getByReference(tagReference))) {
                ret.ResultCode = 7; // unable to connect
            } else {
                ret.ResultCode = 99; // unknown tag
            }

        } else {

            boolean canContinue = canAuthenticateLocally(ctx, assignableUser.getId());

            if (!canContinue) {
                // A refusal by canAuthenticateLocally is reported as 99, the same code as an
                // unknown tag.
                ret.ResultCode = 99;
            } else {

                PasswordBagBSE password = assignableUser.getPasswordBag();

                ret.ResultCode = 0;
                ret.UserID = assignableUser.getId();
                ret.UserLogin = assignableUser.getLogin();
                ret.UserFirstname = companyUser.getFirstname();
                ret.UserLastname = companyUser.getLastname();
                ret.UserRoleID = companyUser.getRoleID();
                ret.UserLanguageID = companyUser.getLanguageID();
                ret.UserAffiliationID = companyUser.getAffiliationID();
                // A user without a password bag still succeeds here, with a null hash and
                // PasswordMustBeChanged false.
                ret.UserPasswordHash = (password != null ? password.getHash() : null);

                IPersistentStorage storage = Repository.getPersistentManager();
                // The stored token is returned only if AUTHENTICATED_LOGIN equals this user's
                // login, ignoring case. emptyIfNull keeps a null login from throwing.
                ret.AuthenticationToken = Tools.Strings.emptyIfNull(assignableUser.getLogin()).equalsIgnoreCase(storage.getString(ctx, "AUTHENTICATED_LOGIN"))
                        ? storage.getString(ctx, "AUTHENTICATION_TOKEN")
                        : null;
                ret.PasswordMustBeChanged = password != null ? password.getMustBeChanged() : false;
            }
        }


        return ret;
    }

    /**
     * Returns false for an empty ID, for cached rights that contain MOBILE_MUST_BE_PLANNED, or
     * when CHANGE_SITE_AUTOMATICALLY is on. With no rights cache stored, only the setting decides.
     * For example, a cached user without that right and with the setting off gives true.
     */
    private static boolean canAuthenticateLocally(Context ctx, String userId) {
        boolean ret = !Tools.Strings.isEmpty(userId);

        if (ret) {
            UserRightCacheDAE cache = new UserRightCacheDAE();
            if (cache.load(ctx, userId)) {
                ret = !cache.getRights().contains("MOBILE_MUST_BE_PLANNED");
            }
        }

        if (ret) {
            ret = !SettingsManager.is(ctx, "CHANGE_SITE_AUTOMATICALLY");
        }

        return ret;
    }

    public static IMobileGuardManager.AuthenticateResult authenticateLocally(String login, String password, byte[] passwordBytes) {

        IMobileGuardManager.AuthenticateResult ret = new IMobileGuardManager.AuthenticateResult();

        Context ctx = ApplicationServer.getApplicationContext();

        AssignableUserDAE assignableUser = DOMServices.AssignableUser.getByLogin(login);
        CompanyUserDAE companyUser = new CompanyUserDAE();

        // An unknown login and a missing company record both give 1, as does a refusal below, so
        // the caller cannot tell these cases apart.
        if ((null == assignableUser) || (!companyUser.load(ctx, assignableUser.getId()))) {
            // if user not found ...
            ret.ResultCode = 1; // invalid credentials
        } else {

            boolean canContinue = canAuthenticateLocally(ctx, assignableUser.getId());

            if (!canContinue) {
                ret.ResultCode = 1;
            } else {

                PasswordBagBSE bag = assignableUser.getPasswordBag();
                // Either the string or the byte form of the password may match. A user with no
                // password bag always gets 2.
                if ((bag != null) && (bag.match(password) || bag.match(passwordBytes))) {
                    // user and password found
                    ret.ResultCode = 0;
                    ret.UserID = assignableUser.getId();
                    ret.UserLogin = assignableUser.getLogin();
                    ret.UserFirstname = companyUser.getFirstname();
                    ret.UserLastname = companyUser.getLastname();
                    ret.UserRoleID = companyUser.getRoleID();
                    ret.UserLanguageID = companyUser.getLanguageID();
                    ret.UserAffiliationID = companyUser.getAffiliationID();
                    ret.UserPasswordHash = bag.getHash();

                    IPersistentStorage storage = Repository.getPersistentManager();
                    ret.AuthenticationToken = login.equalsIgnoreCase(storage.getString(ctx, "AUTHENTICATED_LOGIN"))
                            ? storage.getString(ctx, "AUTHENTICATION_TOKEN")
                            : null;
                    ret.PasswordMustBeChanged = bag.getMustBeChanged();
                } else {
                    ret.ResultCode = 2; // invalid password
                }
            }
        }

        return ret;
    }

    /**
     * Only the tag is sent; login, password, byte password and site code go as null.
     */
    public static IMobileGuardManager.AuthenticateResult authenticateRemotely(String tagRef) {
        Context ctx = ApplicationServer.getApplicationContext();
        boolean changeSiteAutomatically = SettingsManager.is(ctx, "CHANGE_SITE_AUTOMATICALLY");

        IMobileGuardManager.AuthenticateResult ret = Repository.getMobileGuardManager().authenticate(null, null, null, tagRef, null, changeSiteAutomatically);
        return ret;
    }

    /**
     * The tag argument goes as null; siteCode is passed through as given.
     */
    public static IMobileGuardManager.AuthenticateResult authenticateRemotely(String login, String password, byte[] passwordBytes, String siteCode) {
        Context ctx = ApplicationServer.getApplicationContext();
        boolean changeSiteAutomatically = SettingsManager.is(ctx, "CHANGE_SITE_AUTOMATICALLY");
        IMobileGuardManager.AuthenticateResult ret = Repository.getMobileGuardManager().authenticate(login, password, passwordBytes, null, siteCode, changeSiteAutomatically);

        return ret;
    }

    /**
     * The private constructor prevents instances; all members are static.
     */
    private AuthenticationManager() {}

}
