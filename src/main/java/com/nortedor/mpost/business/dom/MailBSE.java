/*
 * Presents a stored mail through a MailDAE, passing the plain fields straight through and loading
 * the creator and recipients from the database only when they are first asked for. Both loaded
 * values are kept in fields, so later calls reuse them without reloading.
 */
package com.nortedor.mpost.business.dom;

import com.nortedor.mpost.business.ApplicationServer;
import com.nortedor.mpost.dataaccess.DataContext;
import com.nortedor.mpost.dataaccess.dom.MailDAE;
import com.nortedor.mpost.dataaccess.dom.MailRecipientDAE;
import com.nortedor.mpost.dataaccess.dom.MailUserDAE;
import com.nortedor.shared.Tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MailBSE
{
	/**
	 * Must not be null, because each plain getter dereferences it.
	 */
	private MailDAE m_innerObject;
	private MailUserDAE m_creator;
	private List<MailRecipientDAE> m_recipients;
	
	public String getId()
	{
		return m_innerObject.getId();
	}
	
	public String getSubject()
	{
		return m_innerObject.getSubject();
	}
	
	public String getBody()
	{
		return m_innerObject.getBody();
	}
	
	public Date getCreateDate()
	{
		return m_innerObject.getCreateDate();
	}
	
	public String getCreatorMailUserID()
	{
		return m_innerObject.getCreatorMailUserID();
	}
	
	public boolean isImportant()
	{
		return m_innerObject.isImportant();
	}

	public boolean isReceived()
	{
		return m_innerObject.isReceived();
	}

	public boolean isRead()
	{
		return m_innerObject.isRead();
	}

	public boolean isReplied()
	{
		return m_innerObject.isReplied();
	}

	public boolean isStarred()
	{
		return m_innerObject.isStarred();
	}

	public boolean isDeleted()
	{
		return m_innerObject.isDeleted();
	}
	
	/**
	 * The creator stays null and is retried on the next call when the mail has no creator ID or
	 * the load fails; only a successful load is cached.
	 */
	public MailUserDAE getCreator()
	{
		if (m_creator == null)
		{
			String id = m_innerObject.getCreatorMailUserID();
			if (Tools.Strings.isEmpty(id) == false)
			{
				MailUserDAE tempDAO = new MailUserDAE();
				if (tempDAO.load(ApplicationServer.getApplicationContext(), id))
					m_creator = tempDAO;
			}
		}
		
		return m_creator;
	}
	
	public List<MailRecipientDAE> getRecipients()
	{
		// The query result is stored and reused, and an empty mail ID gives an empty list instead
		// of a query.
		if (m_recipients == null)
		{
			String mailID = getId();
			
			if (Tools.Strings.isEmpty(mailID) == false)
			{
				m_recipients = DataContext.findAll(ApplicationServer.getApplicationContext(), MailRecipientDAE.class, "FK_Mail=?", mailID, null);
			}
			else
			{
				m_recipients = new ArrayList<MailRecipientDAE>();
			}
		}
		
		return m_recipients;
	}
	
	/**
	 * Returns null for an empty ID, or when no mail loads for it.
	 */
	public static MailBSE buildFromID(String p_mailId)
	{
		if (Tools.Strings.isEmpty(p_mailId) == false)
		{
			MailDAE mailDAO = new MailDAE();
			
			if (mailDAO.load(ApplicationServer.getApplicationContext(), p_mailId))
			{
				return new MailBSE(mailDAO);
			}
		}
		
		return null;
	}
	
	public MailBSE(MailDAE p_object)
	{
		m_innerObject = p_object;
	}
}
