/*
 * Builds display names for mail users and comma-joined recipient lists, in two parallel forms. One
 * form reads com.nortedor DAE rows through ApplicationServer's context, the other reads app.model4
 * rows through AppBootstrap's context. A name is the company user's first and last name joined by
 * a space, followed by the affiliation in brackets when it is not empty.
 */
package com.nortedor.mpost.ui2.messaging.tools;

import android.content.Context;

import com.nortedor.mpost.business.ApplicationServer;
import com.nortedor.mpost.business.DOMServices;
import com.nortedor.mpost.dataaccess.dom.CompanyUserDAE;
import com.nortedor.mpost.dataaccess.dom.MailRecipientDAE;
import com.nortedor.mpost.dataaccess.dom.MailUserDAE;
import com.nortedor.shared.Tools;

import app.bus.MPostHelper;
import app.model4.CompanyUser;
import app.model4.MailRecipient;
import app.model4.MailUser;
import app.sync.AppBootstrap;

import java.util.List;

public class MessageUtils {

    /**
     * The company user is loaded with the mail user's id. Returns null if the mail user is null or
     * no company user loads. A result looks like "Ana Ruiz (Ops)".
     */
    public static String getMailUserName(MailUserDAE type) {
        CompanyUserDAE user = new CompanyUserDAE();
        if (type != null && user.load(ApplicationServer.getApplicationContext(), type.getId())) {
            String value = Tools.Strings.combine(user.getFirstname(), user.getLastname(), " ");
            String affiliation = DOMServices.Affiliation.getName(user.getAffiliationID());
            if (!Tools.Strings.isEmpty(affiliation))
                value += " (" + affiliation + ")";
            return value;
        }
        return null;
    }

    /**
     * Each recipient's mail user is loaded by its id and named through getMailUserName. The
     * separator goes before every name but the first, so two recipients give "A, B" and an empty
     * list gives "".
     */
    public static String getRecipientsString(List<MailRecipientDAE> recipients) {
        Context context = ApplicationServer.getApplicationContext();
        StringBuilder builder = new StringBuilder();
        for (MailRecipientDAE r : recipients) {
            if (builder.length() > 0)
                builder.append(", ");
            MailUserDAE user = new MailUserDAE();
            user.load(context, r.getMailUserID());
            builder.append(getMailUserName(user));
        }
        return builder.toString();
    }

    /**
     * The same name as getMailUserName(MailUserDAE), read from the app.model4 rows: the company
     * user with the mail user's id, with its affiliation in brackets when it has one.
     */
    public static String getMailUserName(MailUser type) {
        CompanyUser user = new CompanyUser();
        if (type != null && user.loadByStringId(AppBootstrap.appContext, type.id)) {
            String value = Tools.Strings.combine(user.firstname, user.lastname, " ");
            // The bracketed text here comes from MPostHelper.findUserCode, not from the
            // DOMServices affiliation name used by the DAE form.
            String affiliation = MPostHelper.findUserCode(user.affiliationId);
            if (!Tools.Strings.isEmpty(affiliation))
                value += " (" + affiliation + ")";
            return value;
        }
        return null;
    }

    /**
     * Same joining as getRecipientsString, over app.model4 recipients.
     */
    public static String getRecipientNames(List<MailRecipient> recipients) {
        StringBuilder builder = new StringBuilder();
        for (MailRecipient r : recipients) {
            if (builder.length() > 0)
                builder.append(", ");
            MailUser user = new MailUser();
            user.loadByStringId(AppBootstrap.appContext, r.mailUserId);
            builder.append(getMailUserName(user));
        }
        return builder.toString();
    }
}
