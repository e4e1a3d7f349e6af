/*
 * Groups a set of bunch returns with the person returning them and that person's signature, and
 * converts the group to and from a nested binary or Base64 form. addBunchReturn keeps bunch IDs
 * unique through getByBunchID. The returner is a BunchTakerBSE built from a person ID, a company
 * user ID or a name, and each setter replaces the previous one even when the lookup fails.
 * Serialization writes three nested buffers, and buildFromBuffer reads them back in the same
 * order.
 */
package com.nortedor.mpost.business.dom;

import android.content.Context;
import android.util.Base64;

import com.nortedor.mpost.dataaccess.dom.CompanyUserDAE;
import com.nortedor.mpost.dataaccess.dom.PersonDAE;
import com.nortedor.shared.Tools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BunchesReturnBSE {
    /**
     * Created in the constructor; getBunchReturns hands out this same list, so adding to it
     * directly skips the duplicate check in addBunchReturn.
     */
    private final List<BunchReturnBSE> m_bunchReturns;
    private BunchTakerBSE m_returner;
    private PictureHolderBSE m_returnerSignature;
    //=========
    //PROPERTIES
    //=========
    public List<BunchReturnBSE> getBunchReturns() {
        return m_bunchReturns;
    }

    public void addBunchReturn(BunchReturnBSE bunchReturn) {
        if (bunchReturn != null) {
            // A null entry, or one whose bunch ID is already present, is ignored.
            if (getByBunchID(bunchReturn.getBunchID()) == null) {
                m_bunchReturns.add(bunchReturn);
            }
        }
    }

    /**
     * True at the first bunch that needs a signature; an empty list gives false.
     */
    public boolean isSignatureRequired() {
        boolean required = false;
        for (BunchReturnBSE bco: m_bunchReturns) {
            if (bco.getBunch().isSignatureRequired()) {
                required = true;
                break;
            }
        }
        return required;
    }

    /**
     * First match wins; a null or empty ID returns null.
     */
    public BunchReturnBSE getByBunchID(String bunchID) {
        BunchReturnBSE bundput = null;
        if (!Tools.Strings.isEmpty(bunchID)) {
            for (BunchReturnBSE bco : m_bunchReturns) {
                if (bunchID.equals(bco.getBunchID())) {
                    bundput = bco;
                    break;
                }
            }
        }
        return bundput;
    }

    public BunchTakerBSE getReturner() {
        return m_returner;
    }

    public void setReturner(BunchTakerBSE returner) {
        m_returner = returner;
    }

    public void setReturnerPersonID(Context context, String personID) {
        // Cleared first, so an empty ID or a failed load leaves no returner.
        m_returner = null;
        if (!Tools.Strings.isEmpty(personID)) {
            PersonDAE person = new PersonDAE();
            if (person.load(context, personID)) {
                m_returner = new BunchTakerBSE(person);
            }
        }
    }

    public void setReturnerCompanyUserID(Context context, String companyUserID) {
        m_returner = null;
        if (!Tools.Strings.isEmpty(companyUserID)) {
            CompanyUserDAE companyUser = new CompanyUserDAE();
            if (companyUser.load(context, companyUserID)) {
                m_returner = new BunchTakerBSE(companyUser);
            }
        }
    }

    public void setReturnerName(int personType, String firstname, String lastname, String company, boolean recurrent) {
        m_returner = null;
        // Both names must be non-empty; otherwise the returner stays null.
        if (!Tools.Strings.isEmpty(firstname) && !Tools.Strings.isEmpty(lastname)) {
            m_returner = new BunchTakerBSE(personType, firstname, lastname, company, recurrent);
        }
    }

    public PictureHolderBSE getReturnerSignature() {
        return m_returnerSignature;
    }

    public void setReturnerSignature(PictureHolderBSE returnerSignature) {
        m_returnerSignature = returnerSignature;
    }

    //=========
    //SERIALIZATION
    //=========
    public static BunchesReturnBSE buildFromBuffer(Context context, byte[] buffer) {
        BunchesReturnBSE bundsPutIn = null;
        final Tools.Buffer.Reader reader    = new Tools.Buffer.Reader(buffer);
        // An empty buffer yields null. Parts are read as returns, returner, then signature.
        if (reader.hasMoreData()) {
            bundsPutIn = new BunchesReturnBSE(context);
            // An IOException is swallowed, so the result may hold only the parts read before it.
            try {
                //LIST OF BUNCH RETURNS
                List<BunchReturnBSE> bunchReturns = buildBunchReturnsFromBuffer(context, reader.pullBuffer());
                bundsPutIn.m_bunchReturns.addAll(bunchReturns);
                //RETURNER
                bundsPutIn.m_returner = BunchTakerBSE.buildFromBuffer(reader.pullBuffer());
                //SIGNATURE
                bundsPutIn.m_returnerSignature = PictureHolderBSE.deserialize(reader.pullBuffer());
            } catch(IOException exc) {
                //NOP
            }
        }
        return bundsPutIn;
    }

    public static BunchesReturnBSE buildFromString(Context context, String bufferAsBase64) {
        BunchesReturnBSE bundsPutIn = null;
        if (!Tools.Strings.isEmpty(bufferAsBase64)) {
            byte[] buffer = Base64.decode(bufferAsBase64, Base64.DEFAULT);
            bundsPutIn = buildFromBuffer(context, buffer);
        }
        return bundsPutIn;
    }

    //BUFFER SERIALIZATION
    public byte[] serializeAsBuffer() {
        Tools.Buffer.Writer writer = new Tools.Buffer.Writer();
        // An absent returner or signature, or an empty return list, is written as a null nested
        // buffer.
        writer.putBuffer(buildBunchReturnsBuffer(m_bunchReturns));
        writer.putBuffer(m_returner!=null?m_returner.serializeAsBuffer():null);
        writer.putBuffer(m_returnerSignature!=null?m_returnerSignature.serialize():null);
        return writer.getBuffer();
    }

    //BASE64 STRING SERIALIZATION
    public String serializeAsString() {
        String base64Buffer = null;
        byte[] buffer = serializeAsBuffer();
        if (buffer != null && buffer.length > 0) {
            base64Buffer = Base64.encodeToString(buffer, Base64.DEFAULT);
        }
        return base64Buffer;
    }

    private static List<BunchReturnBSE> buildBunchReturnsFromBuffer(Context context, byte[] bunchesBuffer) throws IOException {
        final List<BunchReturnBSE> bunchReturns = new ArrayList<BunchReturnBSE>();
        final Tools.Buffer.Reader reader = new Tools.Buffer.Reader(bunchesBuffer);
        while (reader.hasMoreData()) {
            final BunchReturnBSE bundpu = BunchReturnBSE.buildFromBuffer(context, reader.pullBuffer());
            // Entries that parse to null are dropped.
            if (bundpu != null) {
                bunchReturns.add(bundpu);
            }
        }
        return bunchReturns;
    }

    private static byte[] buildBunchReturnsBuffer(List<BunchReturnBSE> bunchReturns) {
        byte[] buffer = null;
        if (bunchReturns != null && !bunchReturns.isEmpty()) {
            Tools.Buffer.Writer writer = new Tools.Buffer.Writer();
            for (BunchReturnBSE bco: bunchReturns) {
                writer.putBuffer(bco.serializeAsBuffer());
            }
            buffer = writer.getBuffer();
        }
        return buffer;
    }

    //============
    //LIFECYCLE
    //============
    public BunchesReturnBSE(Context context) {
        super();
        m_bunchReturns = new ArrayList<BunchReturnBSE>();
    }

}
