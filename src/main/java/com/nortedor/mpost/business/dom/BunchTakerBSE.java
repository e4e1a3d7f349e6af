/*
 * Holds the identity of whoever takes or returns bunches, and turns it to and from a binary or
 * Base64 form. A taker comes from one of three sources: a stored person, a company user, or raw
 * name fields. The getters try the stored person first, then the company user (for names only),
 * then the raw fields. buildFromBuffer reads back the exact field order that serializeAsBuffer
 * writes. It reloads the person and the company user from local storage by their IDs, so the
 * result depends on what is stored when it runs.
 */
package com.nortedor.mpost.business.dom;

import android.util.Base64;

import com.nortedor.mpost.business.ApplicationServer;
import com.nortedor.mpost.dataaccess.dom.CompanyUserDAE;
import com.nortedor.mpost.dataaccess.dom.PersonDAE;
import com.nortedor.shared.Tools;

import java.io.IOException;

public class BunchTakerBSE {
    //INNER PROPERTIES
    private PersonBSE m_knownPerson;
    //OUTTER PROPERTIES
    private int m_personType;
    private String m_firstname;
    private String m_lastname;
    private String m_company;
    private boolean m_isRecurrent;
    private Long    m_personAddedID;
    /**
     * Used only by the first-name and last-name getters, after the known person; type, company and
     * recurrence still fall back to the raw fields.
     */
    private CompanyUserDAE m_companyUser;
    //==============
    //PROPERTIES
    //==============
    public PersonBSE getKnownPerson() {
        return m_knownPerson;
    }

    public CompanyUserDAE getCompanyUser() {
        return m_companyUser;
    }

    public int getPersonType() {
        return m_knownPerson!=null ? m_knownPerson.getType() : m_personType;
    }

    public String getFirstname() {
        // Example: with no known person and a company user set, the company user's first name is
        // returned; with neither, m_firstname is returned.
        return m_knownPerson!=null ? m_knownPerson.getFirstname() : (m_companyUser!=null?m_companyUser.getFirstname() : m_firstname);
    }

    public String getLastname() {
        return m_knownPerson!=null ? m_knownPerson.getLastname() : (m_companyUser!=null?m_companyUser.getLastname() : m_lastname);
    }

    public String getCompany() {
        return m_knownPerson!=null ? m_knownPerson.getCompany() : m_company;
    }

    public boolean isRecurrent(){
        return m_knownPerson!=null ? m_knownPerson.isRecurrentVisitor() : m_isRecurrent;
    }

    public Long getPersonAddedID() {
        return m_personAddedID;
    }

    public void setPersonAddedID(Long id) {
        m_personAddedID = id;
    }

    //==============
    //SERIALIZATION
    //==============
    //BINARY SERIALIZATION
    public byte[] serializeAsBuffer() {
        Tools.Buffer.Writer writer = new Tools.Buffer.Writer();
        //KNOWN PERSON
        writer.addString8(m_knownPerson!=null?m_knownPerson.getId() : null);
        writer.putInt(m_personType);
        writer.putString(m_firstname);
        writer.putString(m_lastname);
        writer.putString(m_company);
        writer.addBoolean(m_isRecurrent);
        writer.putNLong(m_personAddedID);
        //COMPANY USER
        writer.addString8(m_companyUser!=null?m_companyUser.getId() : null);
        return writer.getBuffer();
    }

    //BASE64 STRING SERIALIZATION
    public String serializeAsString() {
        final byte[] buffer = serializeAsBuffer();
        String base64 = null;
        // Returns null when the writer produced no bytes; Base64.DEFAULT inserts line breaks into
        // long output.
        if (buffer != null && buffer.length > 0) {
            base64 = Base64.encodeToString(buffer, Base64.DEFAULT);
        }
        return base64;
    }

    //BINARY DESERIALIZATION
    public static BunchTakerBSE buildFromBuffer(byte[] buffer) throws IOException {
        final Tools.Buffer.Reader reader = new Tools.Buffer.Reader(buffer);
        BunchTakerBSE bunchTaker = null;
        // An empty buffer yields null rather than an empty taker.
        if (reader.hasMoreData()) {
            bunchTaker = new BunchTakerBSE();
            //KNOWN PERSON
            String personID = reader.peekString8();
            if (!Tools.Strings.isEmpty(personID)) {
                final PersonDAE person = new PersonDAE();
                // The person is looked up by ID through the application context. If the load
                // fails, m_knownPerson stays null and the getters use the raw fields read next.
                if (person.load(ApplicationServer.getApplicationContext(), personID)) {
                    bunchTaker.m_knownPerson = new PersonBSE(person);
                }
            }
            // Read whether or not the person was found, so the reader is positioned at the company
            // user ID.
            bunchTaker.m_personType   = reader.pullInt();
            bunchTaker.m_firstname    = reader.pullString();
            bunchTaker.m_lastname     = reader.pullString();
            bunchTaker.m_company      = reader.pullString();
            bunchTaker.m_isRecurrent  = reader.peekBoolean();
            bunchTaker.m_personAddedID= reader.pullNLong();
            //COMPANY USER
            personID = null;
            // Lets a buffer end right after the person-added ID; in that case no company user is
            // set.
            if (reader.hasMoreData()) {
                personID = reader.peekString8();
            }
            if (!Tools.Strings.isEmpty(personID)) {
                //RETRIEVES THE COMPANY USER
                CompanyUserDAE companyUser = new CompanyUserDAE();
                if (companyUser.load(ApplicationServer.getApplicationContext(), personID)) {
                    bunchTaker.m_companyUser = companyUser;
                }
            }
        }
        return bunchTaker;
    }

    //BASE64 DESERIALIZATION
    public static BunchTakerBSE buildFromString(String bufferAsBase64) throws IOException {
        BunchTakerBSE bunchTaker = null;
        // A null or empty string returns null without decoding.
        if (!Tools.Strings.isEmpty(bufferAsBase64)) {
            byte[] buffer = Base64.decode(bufferAsBase64, Base64.DEFAULT);
            bunchTaker = buildFromBuffer(buffer);
        }
        return bunchTaker;
    }

    //=========
    //LIFECYCLE
    //=========
    private BunchTakerBSE() {

    }

    public BunchTakerBSE(PersonDAE person){
        m_knownPerson = new PersonBSE(person);
    }

    public BunchTakerBSE(CompanyUserDAE companyUser) {
        this.m_companyUser = companyUser;
    }

    public BunchTakerBSE(int personType, String firstname, String lastname, String company, boolean isRecurrent) {
        m_personType  = personType;
        m_firstname   = firstname;
        m_lastname    = lastname;
        m_company     = company;
        m_isRecurrent = isRecurrent;
    }

    /**
     * Shares the visitor's known person instance. personType is used only when there is no known
     * person, and the person-added ID is copied in both cases. A null visitor leaves every field
     * at its default.
     */
    public BunchTakerBSE(int personType, VisitPersonBSE visitPerson) {
        if (visitPerson != null) {
            if (visitPerson.getKnownPerson() != null) {
                m_knownPerson = visitPerson.getKnownPerson();
            } else {
                m_personType = personType;
                m_firstname = visitPerson.getFirstname();
                m_lastname = visitPerson.getLastname();
                m_company = visitPerson.getCompany();
                m_isRecurrent = visitPerson.isRecurrent();
            }
            m_personAddedID = visitPerson.getPersonAddedID();
        }
    }
}
