/*
 * Holds one answer to a visit custom field, kept in an integer, string, picture or GPS slot
 * depending on which constructor was used. Booleans and dates share the integer slot. serialize
 * writes every slot in a fixed order, and buildValue reads them back in that same order, so the
 * two must change together. getText turns a value into display text according to the type of its
 * field definition.
 */
package com.nortedor.mpost.business.dom;

import com.nortedor.mpost.LegacyTools;
import com.nortedor.mpost.R;
import com.nortedor.mpost.business.TranslationManager;
import com.nortedor.mpost.dataaccess.dom.CustomListItemDAE;
import com.nortedor.mpost.dataaccess.dom.VisitCustomFieldItemDAE;
import com.nortedor.shared.IGPSManager;
import com.nortedor.shared.IMobileGuardManager;
import com.nortedor.shared.Tools;

import java.io.IOException;
import java.util.Date;

public class VisitCustomFieldValueBSE
{
	private String m_customFieldID;
	/**
	 * Holds plain numbers, booleans as 1 or 0, and dates as the value Tools.Dates.getPosix
	 * returns. Which meaning applies depends only on the field type.
	 */
	private int m_integer;
	private String m_string;
	private PictureHolderBSE m_picture;
    private IGPSManager.GPSCoordinates m_gps;
	
	public String getCustomFieldID() { return m_customFieldID; }
	
	/**
	 * Any non-zero value reads as true, so 5 gives true and 0 gives false.
	 */
	public boolean getValueAsBoolean() { return (m_integer != 0); }

    public Date getValueAsDate() { return Tools.Dates.getDateFromPosix(m_integer); }
	public int getValueAsInteger() { return m_integer; }
	public String getValueAsString() { return m_string; }
	
	public PictureHolderBSE getValueAsPicture() { return m_picture; }
	/**
	 * Returns false when no picture was set, as well as when the picture has no data.
	 */
	public boolean hasPictureData() {return (m_picture != null) ? m_picture.hasPictureData() : false;}

    public IGPSManager.GPSCoordinates getValueAsGps() { return m_gps; }
	
	/**
	 * The write order is the stored format: ID, integer, string, picture block, then GPS block.
	 * Slots the constructor didn't set are still written, with the integer as 0 and the string and
	 * buffers as null.
	 */
	public byte[] serialize()
	{
		Tools.Buffer.Writer netwriter = new Tools.Buffer.Writer();
		
		netwriter.addString8(m_customFieldID);
		netwriter.addInt32(m_integer);
		netwriter.addString16(m_string);
		netwriter.putBuffer((m_picture != null) ? m_picture.serialize() : null);
        netwriter.putBuffer((m_gps != null) ? m_gps.serialize() : null);
		
		return netwriter.getBuffer();		
	}
	
    /**
     * Returns null instead of an empty value when the bytes hold no data. Otherwise it reads the
     * five entries in exactly the order serialize writes them.
     */
    public static VisitCustomFieldValueBSE buildValue(byte[] bytes) throws IOException {
        Tools.Buffer.Reader netreader = new Tools.Buffer.Reader(bytes);
        VisitCustomFieldValueBSE visitCustomFieldValueBse = null;
        if (netreader.hasMoreData()) {
            visitCustomFieldValueBse = new VisitCustomFieldValueBSE();
            visitCustomFieldValueBse.m_customFieldID = netreader.peekString8();
            visitCustomFieldValueBse.m_integer       = netreader.peekInt32();
            visitCustomFieldValueBse.m_string        = netreader.peekString16();
            visitCustomFieldValueBse.m_picture       = PictureHolderBSE.deserialize(netreader.pullBuffer());
            visitCustomFieldValueBse.m_gps           = IGPSManager.GPSCoordinates.deserialize(netreader.pullBuffer());
        }
        return visitCustomFieldValueBse;
    }
	
	/**
	 * Used only by buildValue, which fills the fields directly.
	 */
	private VisitCustomFieldValueBSE() {}
	
	public VisitCustomFieldValueBSE(String customFieldID, boolean booleanValue)
	{
		m_customFieldID = customFieldID;
		// Encodes true as 1 and false as 0, which is what getValueAsBoolean expects.
		m_integer = (booleanValue) ? 1 : 0;
	}

    public VisitCustomFieldValueBSE(String customFieldID, Date dateValue)
    {
        m_customFieldID = customFieldID;
        m_integer = Tools.Dates.getPosix(dateValue);
    }

	public VisitCustomFieldValueBSE(String customFieldID, int intValue)
	{
		m_customFieldID = customFieldID;
		m_integer = intValue;
	}
	
	public VisitCustomFieldValueBSE(String customFieldID, String stringValue)
	{
		m_customFieldID = customFieldID;
		m_string = stringValue;
	}
	
	public VisitCustomFieldValueBSE(String customFieldID, PictureHolderBSE picture)
	{
		m_customFieldID = customFieldID;
		m_picture = picture;
	}

    public VisitCustomFieldValueBSE(String customFieldID, IGPSManager.GPSCoordinates gpsValue)
    {
        m_customFieldID = customFieldID;
        m_gps = gpsValue;
    }
	
	/**
	 * A null mge leaves the ID and string null and the integer 0. A null IntValue also becomes 0,
	 * which reads as false or as the number 0.
	 */
	public VisitCustomFieldValueBSE(IMobileGuardManager.VisitCustomFieldValueMGE mge)
	{
		if (mge != null)
		{
			m_customFieldID = mge.FieldID;
			m_integer = (mge.IntValue != null) ? mge.IntValue.intValue() : 0;
			m_string = mge.StrValue;
		}
	}

    /**
     * Returns null when either argument is null, when the field type matches no case, when a list
     * selection matches no item, or when a date can't be built. A null type is treated as empty
     * text, so it falls through every case.
     */
    public static String getText(VisitCustomFieldBSE fieldSE, VisitCustomFieldValueBSE valueSE)
    {
        String text = null;

        if ((valueSE != null) && (fieldSE != null))
        {
            switch (Tools.Strings.emptyIfNull(fieldSE.getType()))
            {
                case "Text":
                case "Characters":
                    text = valueSE.getValueAsString();
                    break;

                case "Number":
                    text = String.valueOf(valueSE.getValueAsInteger());
                    break;

                case "Boolean":
                case "Radio2":
                    // Booleans and two-option radios are shown as the translated yes or no word.
                    text = TranslationManager.getString(((valueSE.getValueAsBoolean()) ? R.string.mpost_yes : R.string.mpost_no));
                    break;

                case "PredefinedList":
                case "Radio3":
                    // The string slot holds the selected item's ID, and the caption of the first
                    // item with that ID is shown. The inner break only leaves the loop, and the
                    // following break leaves the switch.
                    String selectedId = Tools.Strings.emptyIfNull(valueSE.getValueAsString());
                    for (VisitCustomFieldItemDAE item : fieldSE.getFieldItems())
                    {
                        if (selectedId.equals(item.getId()))
                        {
                            text = item.getCaption();
                            break;
                        }
                    }
                    break;

                case "GPS":
                    // Shows only whether coordinates were captured, not the coordinates
                    // themselves.
                    text = TranslationManager.getString(((valueSE.getValueAsGps() != null) ? R.string.mpost_yes : R.string.mpost_no));
                    break;

                case "Signature":
                case "Picture":
                case "ImageCanvas":
                    // Shows only whether picture data exists, not the picture itself.
                    text = TranslationManager.getString(((valueSE.hasPictureData()) ? R.string.mpost_yes : R.string.mpost_no));
                    break;

                case "CustomList":
                    // Reuses the selectedId variable declared in the list case, which stays in
                    // scope across the switch block. It must be assigned here because that earlier
                    // initialiser doesn't run when control jumps straight to this case.
                    selectedId = Tools.Strings.emptyIfNull(valueSE.getValueAsString());
                    for (CustomListItemDAE item : fieldSE.getCustomListItems())
                    {
                        if (selectedId.equals(item.getId()))
                        {
                            text = item.getName();
                            break;
                        }
                    }
                    break;

                case "Date":
                    // Date and Time both read the integer slot as a date. Both are formatted in
                    // GMT, as a medium date or as a short time.
                    Date date = valueSE.getValueAsDate();
                    if (date != null)
                    {
                        text = LegacyTools.Strings.Format.getMediumGmtDate(date);
                    }
                    break;

                case "Time":
                    Date time = valueSE.getValueAsDate();
                    if (time != null)
                    {
                        text = LegacyTools.Strings.Format.getShortGmtTime(time);
                    }
                    break;
            }
        }

        return text;
    }
}
