/*
 * Reads the stream as UTF-8 text, splits it at every ';', and passes each non-blank piece to
 * execSQL inside the transaction that storeData opens.
 */
package se.dravedex.core.data.sql.parsing;

import android.database.sqlite.SQLiteDatabase;

import java.io.InputStream;
import java.util.Scanner;

import se.dravedex.core.data.NZDataParser;

/**
 * Runs the ';'-separated statements of an SQL file as given.
 */
public class NZSQLDataParser implements NZDataParser 
{
	public void parseData(InputStream stream, SQLiteDatabase database) 
	{
		Scanner scanner = new Scanner(stream, "UTF-8").useDelimiter(";");
		while(scanner.hasNext())
		{
			String statement = scanner.next().trim();
			// Skips the empty piece after a trailing ';' and any whitespace-only runs between
			// statements.
			if(statement.length() > 0)
				database.execSQL(statement);
		}
	}
}
