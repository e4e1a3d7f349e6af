/*
 * Integer codes, 0 to 2, for the kinds of logbook list rows.
 */
package com.nortedor.mpost.business;

public class LogbookRowType {
	
	public static final int DATE_SEPARATOR = 0;
	public static final int LOG_ENTRY = 1;
	public static final int LOADING_MARK = 2;
	
	private LogbookRowType() { /* dummy constructor */ }

}
