/*
 * Represents a visitor either as a known person loaded from storage or as names typed in for this
 * visit. The getters prefer the known person's data whenever one is present. The visitor can be
 * written to bytes, or to Base64 text built from those bytes, and rebuilt later. A known person is
 * stored only by ID and reloaded from the database when rebuilding.
 */
package com.nortedor.mpost.business.dom;

import android.util.Base64;

import com.nortedor.mpost.business.ApplicationServer;
import com.nortedor.mpost.dataaccess.dom.PersonDAE;
import com.nortedor.shared.Tools;

import java.io.IOException;

public class VisitPersonBSE
{
	/**
	 * When set, it overrides the local name, company and recurrence fields in every getter.
	 */
	private PersonBSE m_knownPerson;
	private String m_firstname;
	private String m_lastname;
	private String m_company;
    private boolean m_isRecurrent;

	/**
	 * Nullable, and written with putNLong so that a missing ID survives a round trip.
	 */
	private Long m_personAddedID;

	public PersonBSE getKnownPerson() { return m_knownPerson; }

	public String getFirstname() { return (m_knownPerson != null) ? m_knownPerson.getFirstname() : m_firstname; }
	public String getLastname() { return (m_knownPerson != null) ? m_knownPerson.getLastname() : m_lastname; }
	public String getCompany() { return (m_knownPerson != null) ? m_knownPerson.getCompany() : m_company; }
    public boolean isRecurrent() { return (m_knownPerson != null) ? m_knownPerson.isRecurrentVisitor() : m_isRecurrent; }
	/**
	 * Only a known person can have a picture, so a typed-in visitor always gives null.
	 */
	public String getPictureUrl() { return (m_knownPerson != null) ? m_knownPerson.getPictureURL() : null; }

	/**
	 * A typed-in visitor is allowed by default, because there is no stored record to refuse them.
	 */
	public boolean isAllowed() { return (m_knownPerson != null) ? m_knownPerson.isAllowed() : true; }

	public Long getPersonAddedID() { return m_personAddedID; }
	public void setPersonAddedID(Long value) { m_personAddedID = value; }

    /**
     * Writes the known person's ID (null if there is none), then the local name fields, the
     * recurrence flag and the added ID. The local fields are written even when a known person is
     * set.
     */
    public byte[] serializeAsBuffer()
    {
        Tools.Buffer.Writer netwriter = new Tools.Buffer.Writer();

        netwriter.addString8((m_knownPerson != null) ? m_knownPerson.getId() : null);
        netwriter.putString(m_firstname);
        netwriter.putString(m_lastname);
        netwriter.putString(m_company);
        netwriter.addBoolean(m_isRecurrent);
        netwriter.putNLong(m_personAddedID);

        return netwriter.getBuffer();
    }

	/**
	 * Encodes with Base64.DEFAULT flags, which can insert line breaks. buildFromString decodes
	 * with the same flags. An empty buffer gives null instead of an empty string.
	 */
	public String serializeAsString()
	{
		final byte[] bytes = serializeAsBuffer();
        if ((bytes != null) && (bytes.length > 0))
            return Base64.encodeToString(bytes, Base64.DEFAULT);
        else
            return null;
	}

    public static VisitPersonBSE buildFromBuffer(byte[] bytes) throws IOException {
        Tools.Buffer.Reader netreader = new Tools.Buffer.Reader(bytes);
        VisitPersonBSE personAddedBse = null;
        if (netreader.hasMoreData()) {
            personAddedBse = new VisitPersonBSE();

            // If an ID is present but its row fails to load, m_knownPerson stays null and the
            // getters fall back to the local fields read next.
            String personId = netreader.peekString8();
            if (!Tools.Strings.isEmpty(personId))
            {
                PersonDAE person = new PersonDAE();
                if (person.load(ApplicationServer.getApplicationContext(), personId))
                {
                    personAddedBse.m_knownPerson = new PersonBSE(person);
                }
            }
            // The read order must mirror serializeAsBuffer exactly: ID, three strings, boolean,
            // nullable long.
            personAddedBse.m_firstname = netreader.pullString();
            personAddedBse.m_lastname = netreader.pullString();
            personAddedBse.m_company = netreader.pullString();
            personAddedBse.m_isRecurrent = netreader.peekBoolean();
            personAddedBse.m_personAddedID = netreader.pullNLong();
        }
        return personAddedBse;
    }

    /**
     * A null or empty string passes null bytes on to buildFromBuffer.
     */
    public static VisitPersonBSE buildFromString(String personAddedString) throws IOException
    {
        byte[] bytes = null;
        if (!Tools.Strings.isEmpty(personAddedString))
        {
            bytes = Base64.decode(personAddedString, Base64.DEFAULT);
        }
        return buildFromBuffer(bytes);
    }

    private VisitPersonBSE() {
    }

	/**
	 * Leaves the local fields null and recurrence false, so every getter answers from the known
	 * person.
	 */
	public VisitPersonBSE(PersonDAE knownPerson)
	{
		m_knownPerson = new PersonBSE(knownPerson);
	}

    /**
     * Recurrence stays false for visitors built with this constructor.
     */
    public VisitPersonBSE(String firstname, String lastname, String company) {
        m_firstname = firstname;
        m_lastname = lastname;
        m_company = company;
    }

    public VisitPersonBSE(String firstname, String lastname, String company, boolean isRecurrent) {
        m_firstname = firstname;
        m_lastname = lastname;
        m_company = company;
        m_isRecurrent = isRecurrent;
    }
}
