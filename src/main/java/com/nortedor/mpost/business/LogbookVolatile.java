/*
 * Stores a JSON value's text under an id in the logbook volatile data table. It inserts first and
 * updates on a SQLite constraint violation; unlike the cache, it records no date.
 */
package com.nortedor.mpost.business;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;

import com.nortedor.mpost.dataaccess.dom.LogbookVolatileDataDAE;

public class LogbookVolatile {
	
	public static void put(Context context, String id, Object json){
		LogbookVolatileDataDAE dae = new LogbookVolatileDataDAE();
		dae.setId(id);
		dae.setJson(json != null ? json.toString() : null);
		try{dae.insert(context);}
		catch(SQLiteConstraintException ex){dae.update(context);}
	}
	
	private LogbookVolatile(){ /* dummy constructor */ }

}
