/*
 * Stores a JSON value's text in the logbook data cache under an id, stamped with the current date.
 * It inserts first and updates the row instead on a SQLite constraint violation.
 */
package com.nortedor.mpost.business;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;

import com.nortedor.mpost.dataaccess.dom.LogbookDataCacheDAE;

import java.util.Date;

public class LogbookCache {
	
	public static void put(Context context, String id, Object json){
		LogbookDataCacheDAE dae = new LogbookDataCacheDAE();
		dae.setId(id);
		dae.setDateUtc(new Date());
		// Null json is stored as null; anything else is stored as its toString form.
		dae.setJson(json != null ? json.toString() : null);
		try{dae.insert(context);}
		catch(SQLiteConstraintException ex){dae.update(context);}
	}

	private LogbookCache(){ /* dummy constructor */ }

}
