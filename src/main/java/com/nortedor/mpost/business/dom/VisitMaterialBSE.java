/*
 * Describes one material entry of a visit as four text values: name, description, quantity and
 * reference. It can be built from values, from an mge object, or from the bytes that serialize
 * produces. The write order and the read order must match.
 */
package com.nortedor.mpost.business.dom;

import com.nortedor.shared.IMobileGuardManager;
import com.nortedor.shared.Tools;

import java.io.IOException;

public class VisitMaterialBSE
{
	private String m_name;
	private String m_description;
	/**
	 * Kept as text. The mge constructor converts a numeric quantity with toString.
	 */
	private String m_quantity;
	private String m_reference;
	
	public String getName() { return m_name; }
	public String getDescription() { return m_description; }
	public String getQuantity() { return m_quantity; }
	public String getReference() { return m_reference; }
	
	/**
	 * The write order is name, description, quantity, reference, and buildMaterial reads the
	 * fields in that same order.
	 */
	public byte[] serialize()
	{
		Tools.Buffer.Writer netwriter = new Tools.Buffer.Writer();
		
		netwriter.addString8(m_name);
		netwriter.addString8(m_description);
		netwriter.addString8(m_quantity);
		netwriter.addString8(m_reference);
		
		return netwriter.getBuffer();		
	}

    public static VisitMaterialBSE buildMaterial(byte[] bytes) throws IOException {
        Tools.Buffer.Reader netreader = new Tools.Buffer.Reader(bytes);
        VisitMaterialBSE visitMaterialBSE = null;
        // Returns null when the bytes hold no data, instead of returning an empty material.
        if (netreader.hasMoreData()) {
            visitMaterialBSE = new VisitMaterialBSE();
            visitMaterialBSE.m_name = netreader.peekString8();
            visitMaterialBSE.m_description = netreader.peekString8();
            visitMaterialBSE.m_quantity = netreader.peekString8();
            visitMaterialBSE.m_reference = netreader.peekString8();
        }
        return visitMaterialBSE;
    }
	
	public VisitMaterialBSE() {
    }
	
	public VisitMaterialBSE(String name, String description, String quantity, String reference)
	{
		m_name = name;
		m_description = description;
		m_quantity = quantity;
		m_reference = reference;
	}

    public VisitMaterialBSE(IMobileGuardManager.VisitMaterialMGE mge)
    {
        // A null mge leaves all four fields null.
        if (mge != null)
        {
            m_name = mge.Name;
            m_description = mge.Description;
            // A null quantity stays null rather than becoming text, so getQuantity can return
            // null.
            m_quantity = (mge.Quantity != null) ? mge.Quantity.toString() : null;
            m_reference = mge.Reference;
        }
    }
}
