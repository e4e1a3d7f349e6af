package com.nortedor.mpost.ui2.messaging.tools;

import android.content.Context;

import com.nortedor.mpost.business.ApplicationServer;
import com.nortedor.mpost.business.DOMServices;
import com.nortedor.mpost.dataaccess.dom.CompanyUserDAE;
import com.nortedor.mpost.dataaccess.dom.MailRecipientDAE;
import com.nortedor.mpost.dataaccess.dom.MailUserDAE;
import com.nortedor.shared.Tools;

import java.util.List;

public class MessageUtils {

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
}
