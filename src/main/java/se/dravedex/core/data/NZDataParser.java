/*
 * Implemented by NZSQLDataParser and NZXMLDataParser. An exception thrown from parseData makes
 * storeData roll back everything the parser wrote.
 */
package se.dravedex.core.data;

import android.database.sqlite.SQLiteDatabase;

import java.io.InputStream;

/**
 * Stores a downloaded data file in the database; NZDataCenter.storeData runs it in a transaction.
 */
public interface NZDataParser 
{
	public void parseData(InputStream stream, SQLiteDatabase database) throws Exception;
}
