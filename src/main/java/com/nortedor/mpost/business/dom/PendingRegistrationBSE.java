/*
 * Holds a user account registration waiting for approval: guardroom, name and request date from a
 * PendingRegistrationMGE plus the login and password hash given at request time.
 * serializeAsBuffer() writes the fields into a Tools.Buffer in a fixed order, and
 * buildFromBuffer() reads them back in that same order to rebuild an instance.
 */
package com.nortedor.mpost.business.dom;

import com.nortedor.shared.IMobileGuardManager;
import com.nortedor.shared.Tools;

import java.util.Date;

/**
 * Encapsulate user account pending registration.
 */
public class PendingRegistrationBSE {
    public String GuardroomID;
    public String GuardroomName;
    public String Name;
    public String UserLogin;
    public String UserPasswordHash;
    public Date RequestDate;

    /**
     * Used only by buildFromBuffer(), which fills the public fields itself.
     */
    private PendingRegistrationBSE() {
    }

    /**
     * A null mge leaves the guardroom, name and date fields null, but the login and hash are still
     * copied.
     */
    public PendingRegistrationBSE(IMobileGuardManager.PendingRegistrationMGE mge,
                                  String challengeUserLogin, String challengeUserPasswordHash) {
        if(mge != null) {
            GuardroomID = mge.GuardroomID;
            GuardroomName = mge.GuardroomName;
            Name = mge.Name;
            RequestDate = mge.RequestDate;
        }
        UserLogin = challengeUserLogin;
        UserPasswordHash = challengeUserPasswordHash;
    }

    /**
     * Serialize object as byte array
     * @return BSE as buffer
     */
    public byte[] serializeAsBuffer() {
        // The write order here is the read order in buildFromBuffer(); changing one without the
        // other misreads every following field.
        Tools.Buffer.Writer writer = new Tools.Buffer.Writer();
        writer.putString(GuardroomID);
        writer.putString(GuardroomName);
        writer.putString(Name);
        // The request date is stored as a POSIX integer and turned back into a Date on read.
        writer.putInt(Tools.Dates.getPosix(RequestDate));
        writer.putString(UserLogin);
        writer.putString(UserPasswordHash);
        return writer.getBuffer();
    }

    /**
     * Unserialize object from given buffer using internal structure.
     * @param buffer internal structured data buffer
     * @return instance of PendingRegistrationBSE or null if argument is invalid
     */
    public static PendingRegistrationBSE buildFromBuffer(byte[] buffer) {
        Tools.Buffer.Reader reader = new Tools.Buffer.Reader(buffer);
        // An empty buffer yields null without attempting a read.
        if(reader.hasMoreData()) {
            try {
                // Any exception while reading, such as a truncated buffer, is swallowed and ends
                // at the final return null, so a partly built item is never returned.
                PendingRegistrationBSE item = new PendingRegistrationBSE();
                item.GuardroomID = reader.pullString();
                item.GuardroomName = reader.pullString();
                item.Name = reader.pullString();
                item.RequestDate = Tools.Dates.getDateFromPosix(reader.pullInt());
                item.UserLogin = reader.pullString();
                item.UserPasswordHash = reader.pullString();

                return item;
            }
            catch(Exception ex) {

            }
        }

        return null;
    }

}
