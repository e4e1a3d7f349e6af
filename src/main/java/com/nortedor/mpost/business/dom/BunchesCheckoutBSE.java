/*
 * Groups a set of bunch checkouts with one taker and the taker's signature, and converts the whole
 * group to and from a nested binary or Base64 form. Entries are matched by bunch ID: union and
 * getByBunchID rely on that ID to avoid adding the same bunch twice. The taker is built through
 * BunchTakerBSE from a person ID, a company user ID or a name. Each setter replaces the previous
 * taker even when the new lookup fails. isSignatureRequired scans the bunches, and union uses it
 * to decide whether to take the other group's signature.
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

public class BunchesCheckoutBSE {
    /**
     * Created once in the constructor; getBunchCheckouts hands out this same list, so changes a
     * caller makes to it change this object.
     */
    private final List<BunchCheckoutBSE> m_bunchCheckouts;
    private BunchTakerBSE m_taker;
    private PictureHolderBSE m_takerSignature;
    //=========
    //PROPERTIES
    //=========
    public List<BunchCheckoutBSE> getBunchCheckouts() {
        return m_bunchCheckouts;
    }

    /**
     * Stops at the first bunch that requires a signature; an empty list gives false.
     */
    public boolean isSignatureRequired() {
        boolean required = false;
        for (BunchCheckoutBSE bco: m_bunchCheckouts) {
            if (bco.getBunch().isSignatureRequired()) {
                required = true;
                break;
            }
        }
        return required;
    }

    public boolean hasInstruction(){
        boolean hasInstructions = false;
        for (BunchCheckoutBSE bco : m_bunchCheckouts) {
            if (!Tools.Strings.isEmpty(bco.getBunch().getInstruction())) {
                hasInstructions = true;
                break;
            }
        }
        return hasInstructions;
    }

    /**
     * Returns the first checkout with an equal ID; a null or empty ID returns null without
     * scanning.
     */
    public BunchCheckoutBSE getByBunchID(String bunchID) {
        BunchCheckoutBSE bundput = null;
        if (!Tools.Strings.isEmpty(bunchID)) {
            for (BunchCheckoutBSE bco : m_bunchCheckouts) {
                if (bunchID.equals(bco.getBunchID())) {
                    bundput = bco;
                    break;
                }
            }
        }
        return bundput;
    }

    /**
     * Merges another group into this one without replacing anything already set. Example: this
     * group holds bunches A and B and the other holds B and C; the result holds A, B and C, and B
     * keeps this group's entry. A null argument changes nothing.
     */
    public void union(BunchesCheckoutBSE bunchesCheckout) {
        if (bunchesCheckout == null) {
            return;
        }
        //ADDS BUNCH CHECKOUTS
        for (BunchCheckoutBSE bco: bunchesCheckout.getBunchCheckouts()) {
            BunchCheckoutBSE existingBunchPutIn = getByBunchID(bco.getBunchID());
            if (existingBunchPutIn == null) {
                m_bunchCheckouts.add(bco);
            }
        }
        //TAKER INFO
        if (m_taker == null) {
            m_taker = bunchesCheckout.getTaker();
        }
        //TAKER SIGN
        if (m_takerSignature == null) {
            // Checked after the checkouts are merged, so a bunch just added from the other group
            // can make the signature required.
            if (isSignatureRequired()) {
                m_takerSignature = bunchesCheckout.getTakerSignature();
            }
        }

    }

    public BunchTakerBSE getTaker() {
        return m_taker;
    }

    public void setTaker(BunchTakerBSE taker) {
        m_taker = taker;
    }

    public void setTakerPersonID(Context context, String personID) {
        // Cleared first, so an empty ID or a failed load leaves no taker instead of the previous
        // one.
        m_taker = null;
        if (!Tools.Strings.isEmpty(personID)) {
            PersonDAE person = new PersonDAE();
            if (person.load(context, personID)) {
                m_taker = new BunchTakerBSE(person);
            }
        }
    }

    public void setTakerCompanyUserID(Context context, String companyUserID) {
        m_taker = null;
        if (!Tools.Strings.isEmpty(companyUserID)) {
            CompanyUserDAE companyUser = new CompanyUserDAE();
            if (companyUser.load(context, companyUserID)) {
                m_taker = new BunchTakerBSE(companyUser);
            }
        }
    }

    public void setTakerName(int personType, String firstname, String lastname, String company, boolean recurrent) {
        m_taker = null;
        // Both names must be non-empty; the company may be empty.
        if (!Tools.Strings.isEmpty(firstname) && !Tools.Strings.isEmpty(lastname)) {
            m_taker = new BunchTakerBSE(personType, firstname, lastname, company, recurrent);
        }
    }

    public PictureHolderBSE getTakerSignature() {
        return m_takerSignature;
    }

    public void setTakerSignature(PictureHolderBSE takerSignature) {
        m_takerSignature = takerSignature;
    }

    //=========
    //SERIALIZATION
    //=========
    public static BunchesCheckoutBSE buildFromBuffer(Context context, byte[] buffer) {
        BunchesCheckoutBSE bundsPutIn = null;
        final Tools.Buffer.Reader reader    = new Tools.Buffer.Reader(buffer);
        // An empty buffer yields null. The three nested buffers are read in the order
        // serializeAsBuffer writes them: checkouts, taker, signature.
        if (reader.hasMoreData()) {
            bundsPutIn = new BunchesCheckoutBSE(context);
            // An IOException is swallowed. The returned group keeps whatever was read before the
            // failure, for example the checkouts without a taker.
            try {
                //LIST OF BUNCH CHECKOUTS
                List<BunchCheckoutBSE> bunchCheckouts = buildBunchCheckoutsFromBuffer(context, reader.pullBuffer());
                bundsPutIn.m_bunchCheckouts.addAll(bunchCheckouts);
                //TAKER
                bundsPutIn.m_taker = BunchTakerBSE.buildFromBuffer(reader.pullBuffer());
                //SIGNATURE
                bundsPutIn.m_takerSignature = PictureHolderBSE.deserialize(reader.pullBuffer());
            } catch(IOException exc) {
                //NOP
            }
        }
        return bundsPutIn;
    }

    private static List<BunchCheckoutBSE> buildBunchCheckoutsFromBuffer(Context context, byte[] bunchesBuffer) throws IOException {
        final List<BunchCheckoutBSE> bunchCheckouts = new ArrayList<BunchCheckoutBSE>();
        final Tools.Buffer.Reader reader = new Tools.Buffer.Reader(bunchesBuffer);
        while (reader.hasMoreData()) {
            final BunchCheckoutBSE bundpu = BunchCheckoutBSE.buildFromBuffer(context, reader.pullBuffer());
            // Entries that parse to null are skipped rather than stored.
            if (bundpu != null) {
                bunchCheckouts.add(bundpu);
            }
        }
        return bunchCheckouts;
    }

    public static BunchesCheckoutBSE buildFromString(Context context, String bufferAsBase64) {
        BunchesCheckoutBSE bundsPutIn = null;
        if (!Tools.Strings.isEmpty(bufferAsBase64)) {
            byte[] buffer = Base64.decode(bufferAsBase64, Base64.DEFAULT);
            bundsPutIn = buildFromBuffer(context, buffer);
        }
        return bundsPutIn;
    }

    //BUFFER SERIALIZATION
    public byte[] serializeAsBuffer() {
        Tools.Buffer.Writer writer = new Tools.Buffer.Writer();
        // Each of the three parts is written as its own nested buffer; an absent taker or
        // signature, or an empty checkout list, is written as null.
        writer.putBuffer(buildBunchCheckoutsBuffer(m_bunchCheckouts));
        writer.putBuffer(m_taker!=null?m_taker.serializeAsBuffer():null);
        writer.putBuffer(m_takerSignature!=null?m_takerSignature.serialize():null);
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

    private static byte[] buildBunchCheckoutsBuffer(List<BunchCheckoutBSE> bunchCheckouts) {
        byte[] buffer = null;
        // An empty or null list gives null instead of an empty buffer.
        if (bunchCheckouts != null && !bunchCheckouts.isEmpty()) {
            Tools.Buffer.Writer writer = new Tools.Buffer.Writer();
            for (BunchCheckoutBSE bco: bunchCheckouts) {
                writer.putBuffer(bco.serializeAsBuffer());
            }
            buffer = writer.getBuffer();
        }
        return buffer;
    }

    //============
    //LIFECYCLE
    //============
    public BunchesCheckoutBSE(Context context) {
        super();
        m_bunchCheckouts = new ArrayList<BunchCheckoutBSE>();
    }

    /**
     * Adds one checkout per ID, in array order; unlike union, duplicate IDs are not filtered here.
     */
    public BunchesCheckoutBSE(Context context, String[] bunchIDs) {
        this(context);
        if (bunchIDs != null) {
            for (String bunchID : bunchIDs) {
                m_bunchCheckouts.add(new BunchCheckoutBSE(context, bunchID));
            }
        }
    }

}
