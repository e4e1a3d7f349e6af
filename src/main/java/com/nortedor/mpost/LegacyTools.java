/*
 * Static helpers used across the app: display-unit conversion, a reversible byte scrambling for
 * stored passwords, logging wrappers, date and duration formatting, priority colours and
 * drawables, and text cleanup for identifiers. Many date helpers return null for null input.
 * getUniqueUTCNow keeps the last value it returned in a static field, and the Dates formatters are
 * built once at class load and shared by all callers.
 */
package com.nortedor.mpost;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

import com.nortedor.mpost.business.ApplicationServer;
import com.nortedor.mpost.business.TranslationManager;
import com.nortedor.mpost.business.dom.GotoTaskStepBSE;
import com.nortedor.shared.Tools;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

public final class LegacyTools
{
	/**
	 * Scales density-independent units by the current display metrics. Before the application
	 * context exists it returns the value truncated to int, without scaling.
	 */
	public static int dipToPixel( float dp )
	{
		Context ctx = ApplicationServer.getApplicationContext();
		return ctx == null ? (int)dp : (int)TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, dp, ctx.getResources().getDisplayMetrics() );
	}


	public static final class Crypto
	{
		/**
		 * Expects Base64 input. It decodes the input, doubles each byte by interleaving it with a
		 * random byte, and re-encodes without padding or line breaks. Null input, or any decoding
		 * failure, returns the input unchanged. Because of the random half, blurring the same
		 * password twice gives different output.
		 */
		public static String blurPassword( String str )
		{
			try
			{
				if (str != null)
					str = Base64.encodeToString(blurBytes(Base64.decode(str, Base64.DEFAULT)), Base64.NO_PADDING | Base64.NO_WRAP);
			}
			catch (Exception exc) { }
			return str;
		}
		/**
		 * Reverses blurPassword: it decodes, keeps only the original bits of each byte pair, and
		 * returns padded Base64 of the result. A failure returns the input as given.
		 */
		public static String unblurPassword( String str )
		{
			try
			{
				if (str != null)
					str = Base64.encodeToString(unblurBytes(Base64.decode(str, Base64.DEFAULT)), Base64.NO_WRAP);
			}
			catch (Exception exc) { }
			return str;
		}

		/**
		 * Odd-length input cannot be a sequence of pairs, so it is returned untouched.
		 */
		private static byte[] unblurBytes( byte[] aByte )
		{
			if (aByte != null && (aByte.length & 1) == 0)
			{
				byte aByteProcessed[] = new byte[aByte.length >> 1];
				for (int nIndex = 0; nIndex < aByteProcessed.length; nIndex++)
					aByteProcessed[nIndex] = uncombineBytes(aByte[2 * nIndex], aByte[2 * nIndex + 1]);
				aByte = aByteProcessed;
			}
			return aByte;
		}
		/**
		 * The output is twice the input length: input byte i becomes the pair at positions 2i and
		 * 2i+1.
		 */
		private static byte[] blurBytes( byte[] aByte )
		{
			if (aByte != null)
			{
				byte[] aByteRandom = buildRandomBytes(aByte.length);
				byte[] aByteProcessed = new byte[aByte.length * 2];
				for (int nIndex = 0; nIndex < aByte.length; nIndex++)
				{
					byte[] aByteTuple = combineBytes(aByte[nIndex], aByteRandom[nIndex]);
					aByteProcessed[2 * nIndex] = aByteTuple[0];
					aByteProcessed[2 * nIndex + 1] = aByteTuple[1];
				}
				aByte = aByteProcessed;
			}
			return aByte;
		}

		/**
		 * Reads the odd bit positions 15, 13, ..., 1 of the 16-bit word, which hold the original
		 * byte. For example, the pair 0xD5,0x57 gives word 0xD557, whose odd bits are
		 * 1,0,0,0,0,0,0,1, that is 0x81. Sign extension of nByteA does no harm because no bit
		 * above 15 is read.
		 */
		private static byte uncombineBytes( byte nByteA, byte nByteB )
		{
			int nWord = (nByteA << 8) | (nByteB & 0xFF);
			int nIndexBit;
			byte nResult = 0;
			for (nIndexBit = 7; nIndexBit >= 0; nIndexBit--)
				nResult = (byte)((nResult << 1) | ((nWord >> (2 * nIndexBit + 1)) & 1));
			return (byte)(nResult & 0xFF);
		}
		/**
		 * Interleaves bits from high to low as A7 B7 A6 B6 ... A0 B0, so A lands on odd positions
		 * and B on even ones. For example, A=0x81 and B=0xFF give word 0xD557, returned as {0xD5,
		 * 0x57}.
		 */
		private static byte[] combineBytes( byte nByteA, byte nByteB )
		{
			byte aResult[] = new byte[2];
			int nIntA = 0, nIndexBit;
			for (nIndexBit = 7; nIndexBit >= 0; nIndexBit--)
			{
				nIntA = ( nIntA << 1 ) | ( nByteA >> nIndexBit & 1 );
				nIntA = ( nIntA << 1 ) | ( nByteB >> nIndexBit & 1 );
			}
			aResult[0] = (byte)((nIntA >> 8) & 0xFF);
			aResult[1] = (byte)(nIntA & 0xFF);
			return aResult;
		}
		/**
		 * A length of zero returns an empty array without calling Random.
		 */
		private static byte[] buildRandomBytes( int nNb )
		{
			byte aResult[] = new byte[nNb];
			if (nNb > 0) new Random().nextBytes(aResult);
			return aResult;
		}

		private Crypto() {}
	}



	private static final String TAG = "LegacyTools";

	/**
	 * Thin wrappers over android.util.Log at debug and error level; exception uses the throwable's
	 * own message as the log text.
	 */
	public static final class Logs
	{
		public static void out( String strTag, String strText )
				{ Log.d( strTag, strText ); }
		public static void exception( String strTag, Throwable exc )
				{ Log.e( strTag, exc.getMessage(), exc ); }


		private Logs() {}
	}



	public static final class Dates
	{
		public static final int getPosix( long timestamp )
			{ return Tools.Dates.getPosix( timestamp ); }
		public static final int getPosix( Date datetime )
			{ return Tools.Dates.getPosix( datetime ); }


		public static String datetimeToDateShortString( Date datetime )
			{ return datetime == null ? null : m_datetimeAsDateShortStringFormatter.format( datetime ); }
		public static String datetimeToTimeShortString( Date datetime )
			{ return datetime == null ? null : m_datetimeAsTimeShortStringFormatter.format( datetime ); }
		public static String datetimeToDateMediumString( Date datetime )
			{ return datetime == null ? null : m_datetimeAsDateMediumStringFormatter.format( datetime ); }
		public static String datetimeToTimeMediumString( Date datetime )
			{ return datetime == null ? null : m_datetimeAsTimeMediumStringFormatter.format( datetime ); }

		/**
		 * Built once when Dates is first loaded, so they keep the default locale of that moment.
		 */
		private static final DateFormat m_datetimeAsDateShortStringFormatter = SimpleDateFormat.getDateInstance( DateFormat.SHORT );
		private static final DateFormat m_datetimeAsTimeShortStringFormatter = SimpleDateFormat.getTimeInstance( DateFormat.SHORT );
		private static final DateFormat m_datetimeAsDateMediumStringFormatter = SimpleDateFormat.getDateInstance( DateFormat.MEDIUM );
		private static final DateFormat m_datetimeAsTimeMediumStringFormatter = SimpleDateFormat.getTimeInstance( DateFormat.MEDIUM );


		private Dates() {}
	}


	public static String getHexString( byte[] aByte )
		{ return Tools.Strings.getHexString( aByte ); }

	/**
	 * Keeps only ASCII letters and digits, in their original case, so "x1-Y2:z" becomes "x1Y2z".
	 * Null gives null, and input made only of separators gives an empty string.
	 */
	public static String bleDeviceAddressToTagID( String strDeviceAddress )
	{
		String strTagID = null;
		if ( strDeviceAddress != null )
		{
			StringBuilder sb = new StringBuilder();
			char c;
			for ( int n = 0, nLen = strDeviceAddress.length(); n < nLen; n++ )
			{
				c = strDeviceAddress.charAt(n);
				if ( 'a' <= c && c <= 'z' ) sb.append(c);
				else if ( 'A' <= c && c <= 'Z' ) sb.append(c);
				else if ( '0' <= c && c <= '9' ) sb.append(c);
			}
			strTagID = sb.toString();
		}
		return strTagID;
	}


	/**
	 * Joins a medium date and a short time, in the default locale, with one space.
	 */
	public static String formatReportDatetime( Date datetime )
	{
		String strDatetime = null;         
		if ( datetime != null )
		{
			strDatetime = DateFormat.getDateInstance( DateFormat.MEDIUM ).format( datetime ) + " " + DateFormat.getTimeInstance( DateFormat.SHORT ).format( datetime );            
		}
		return strDatetime;
	}


	private static Date getUTCNow() { return Tools.Dates.getServerNow( ApplicationServer.getApplicationContext() ); }

	/**
	 * The last value returned by getUniqueUTCNow. It starts at the minimum long, so the first call
	 * is never adjusted.
	 */
	private static long m_lastUniqueUTCNow = Long.MIN_VALUE;
	public static Date getUniqueUTCNow() //strictly increasing server time, one ms after the previous value if needed
	{
		Date dtmNow = getUTCNow();
		// Two calls that both read 1000 ms return 1000 and then 1001, and a clock that steps back
		// to 990 still yields 1002 on the next call.
		if ( dtmNow.getTime() <= m_lastUniqueUTCNow )
			dtmNow.setTime( m_lastUniqueUTCNow + 1 );
		m_lastUniqueUTCNow = dtmNow.getTime();
		return dtmNow;
	}

	public static String formatDate( Date date )
	{
		// Relies on the deprecated Date.toLocaleString, so the layout follows the default locale.
		return date == null ? null : date.toLocaleString();
	}


	public static class EventPriority
	{
		/**
		 * NONE and any other unlisted value fall through to the default result of both lookups
		 * below.
		 */
		public static final int NONE = -1;
		public static final int LOW = 0;
		public static final int MEDIUM = 1;
		public static final int HIGH = 2;


		/**
		 * Unknown priorities, NONE included, are drawn in black.
		 */
		public static int getPriorityTextColor( int nPriority )
		{
			switch (nPriority)
			{
				case LOW:
					return COLOR_PRIORITY_LOW;
				case MEDIUM:
					return COLOR_PRIORITY_MEDIUM;
				case HIGH:
					return COLOR_PRIORITY_HIGH;
			}
			return Color.BLACK;
		}
		private static final int COLOR_PRIORITY_LOW = Color.parseColor( "#7aba27" );
		private static final int COLOR_PRIORITY_MEDIUM = Color.parseColor( "#ee963f" );
		private static final int COLOR_PRIORITY_HIGH = Color.parseColor( "#d12f2d" );


		/**
		 * Unknown priorities get the plain log-row gradient.
		 */
		public static int getPriorityEdgeResourceID( int nPriority )
		{
			switch (nPriority)
			{
				case LOW:
					return R.drawable.gradient_priority_low;
				case MEDIUM:
					return R.drawable.gradient_priority_medium;
				case HIGH:
					return R.drawable.gradient_priority_high;
			}
			return R.drawable.gradient_log_list_row_logentry;
		}


		private EventPriority() {}
	}


	public static final class Strings
	{
		public static final class Format
		{
			/**
			 * Builds a street line from number and name and a city line from zip code and city.
			 * When one line is empty the other is returned alone; otherwise both are joined by a
			 * newline.
			 */
			public static String getSimpleAddress( GotoTaskStepBSE jstep )
			{
				if (jstep == null) return null;
				String strStreet = Tools.Strings.combine( jstep.getStreetNumber(), jstep.getStreetName(), " " );
				String strCity = Tools.Strings.combine( jstep.getZipCode(), jstep.getCity(), " " );
				if (Tools.Strings.isEmpty( strStreet )) return strCity;
				if (Tools.Strings.isEmpty( strCity )) return strStreet;
				return strStreet + "\n" + strCity;
			}

			/**
			 * Null, empty or blank values are shown as the translated "none" text, lower-cased and
			 * in italic. Any other value is shown trimmed in normal style, which also clears an
			 * earlier italic.
			 */
			public static void setTextViewNullableTextValue( Context ctx, TextView txt, String strValue )
			{
				strValue = Tools.Strings.emptyIfNull( strValue ).trim();
				boolean bEmpty = Tools.Strings.isEmpty( strValue );
				txt.setTypeface( null, bEmpty ? Typeface.ITALIC : Typeface.NORMAL );
				txt.setText( bEmpty ? TranslationManager.getString( R.string.mpost_upper_none ).toLowerCase() : strValue );
			}


			/**
			 * Locale.US with an HH pattern gives a fixed two-digit, 24-hour form whatever the
			 * device settings, e.g. 09:05:07.
			 */
			public static String getHhMmSs( Date dtm )
			{
				SimpleDateFormat dtmf = new SimpleDateFormat( "HH:mm:ss", Locale.US );
				return dtm != null ? dtmf.format( dtm ) : null;
			}
			public static String getHhMm( Date dtm )
			{
				SimpleDateFormat dtmf = new SimpleDateFormat( "HH:mm", Locale.US );
				return dtm != null ? dtmf.format( dtm ) : null;
			}
			public static String getShortTime( Date dtm )
			{
				return dtm != null ? DateFormat.getTimeInstance( DateFormat.SHORT ).format( dtm ) : null;
			}
			public static String getShortGmtTime( Date dtm )
				{ return getGmtDateTime( dtm, DateFormat.getTimeInstance( DateFormat.SHORT ) ); }
			public static String getMediumDate( Date dtm )
			{
				return dtm != null ? DateFormat.getDateInstance( DateFormat.MEDIUM ).format( dtm ) : null;
			}
			public static String getMediumGmtDate( Date dtm )
				{ return getGmtDateTime( dtm, DateFormat.getDateInstance( DateFormat.MEDIUM ) ); }
			public static String getShortDate( Date dtm )
			{
				return dtm != null ? DateFormat.getDateInstance( DateFormat.SHORT ).format( dtm ) : null;
			}
			public static String getShortGmtDate( Date dtm )
				{ return getGmtDateTime( dtm, DateFormat.getDateInstance( DateFormat.SHORT ) ); }
			/**
			 * Shows GMT clock time through a formatter that runs in the default zone. It reads the
			 * GMT calendar fields and rebuilds a local Date with the same wall-clock values: 14:30
			 * in a UTC+2 zone reads as 12:30 GMT, becomes a local 12:30 and formats that way. The
			 * year is offset by 1900 for the deprecated constructor, the month passes through
			 * because both count from zero, and seconds are dropped.
			 */
			@SuppressWarnings("deprecation")
			private static String getGmtDateTime( Date datetime, DateFormat mode )
			{
				if ( datetime == null || mode == null ) return null;
				Calendar cal = new GregorianCalendar( TimeZone.getTimeZone( "GMT" ) );
				cal.setTime( datetime );
				return mode.format( new Date( cal.get( Calendar.YEAR ) - 1900, cal.get( Calendar.MONTH ), cal.get( Calendar.DAY_OF_MONTH ), cal.get( Calendar.HOUR_OF_DAY ), cal.get( Calendar.MINUTE ) ) );
			}


			/**
			 * Renders minutes as HH:MM with at least two hour digits, e.g. 125 gives "02:05". From
			 * 6000 minutes (100 hours) on, the value is capped and shown as "+99:59".
			 */
			public static String formatHhMmDuration( int nDurationMin )
			{
				String strResult = "";
				int nHours = nDurationMin / 60;
				int nMinutes = nDurationMin % 60;
				if (nHours > 99)
				{
					strResult = "+";
					nHours = 99;
					nMinutes = 59;
				}
				if (nHours < 10) strResult += "0";
				strResult += String.valueOf( nHours ) + ":";
				if (nMinutes < 10) strResult += "0";
				strResult += String.valueOf( nMinutes );
				return strResult;
			}
			/**
			 * Uses the same split and cap as formatHhMmDuration, but with an h separator and no
			 * plus sign: 125 gives "02h05" and 6000 gives "99h59".
			 */
			public static String formatDuration( int nDurationMin )
			{
				int nHours = nDurationMin / 60;
				int nMinutes = nDurationMin % 60;
				if (nHours > 99)
				{
					nMinutes = 59;
					nHours = 99;
				}
				String strResult = "";
				if (nHours < 10) strResult += "0";
				strResult += String.valueOf( nHours ) + "h";
				if (nMinutes < 10) strResult += "0";
				strResult += String.valueOf( nMinutes );
				return strResult;
			}


			/**
			 * Upper-cases with Locale.US so the result does not depend on the device language,
			 * then keeps only A-Z and 0-9: "ab-12 c" becomes "AB12C", and null gives an empty
			 * string.
			 */
			public static String getLicensePlate( String str )
			{
				StringBuilder sb = new StringBuilder();
				for (char c : Tools.Strings.emptyIfNull( str ).toUpperCase( Locale.US ).toCharArray())
					if (c >= '0' && c <= '9' || c >= 'A' && c <= 'Z')
						sb.append( c );
				return sb.toString();
			}


			private Format() {}
		}


		private Strings() {}
	}



	private LegacyTools() {}
}
