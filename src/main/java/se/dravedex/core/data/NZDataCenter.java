/*
 * A process-wide singleton that owns one SQLite handle. helper opens the handle, storeData fills
 * it through a parser inside a transaction, and getDataSetWithDataIdAndData reads it back with a
 * data set's query. The {key} pattern serves two uses: in queries each placeholder becomes a bound
 * ? parameter, and in templates it becomes literal text. close shuts the handle and forgets the
 * instance, so the next dataCenter call gives a new instance that needs helper again.
 */
package se.dravedex.core.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import se.dravedex.hif.NZInitializerActivity;

/**
 * Holds the local database (dravedex.db) that the downloaded data files are stored in, and runs
 * the data sets of the app definition on it.
 */
public class NZDataCenter 
{
	private static final String DATABASE_NAME = "dravedex.db";
	// A {key} placeholder of a template string or a data set query
	private static final Pattern sm_keyPattern = Pattern.compile("\\{([^{}]+)\\}");
	
	private static NZDataCenter sm_dataCenter;
	
	private SQLiteDatabase m_database;
	
	/**
	 * Synchronized so that two threads calling it for the first time get the same instance.
	 */
	public static synchronized NZDataCenter dataCenter()
	{
		if(sm_dataCenter == null)
			sm_dataCenter = new NZDataCenter();
		return sm_dataCenter;
	}
	
	public static synchronized void close()
	{
		if(sm_dataCenter != null)
		{
			if(sm_dataCenter.m_database != null)
				sm_dataCenter.m_database.close();
			sm_dataCenter = null;
		}
	}
	
	/**
	 * Opens the database.
	 */
	public void helper(Context context)
	{
		// Must run before storeData or a query, since both use m_database without a check.
		m_database = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
	}
	
	/**
	 * Stores a data file with the parser, all of it or nothing.
	 */
	public void storeData(InputStream stream, NZDataParser parser) throws Exception
	{
		m_database.beginTransaction();
		try
		{
			parser.parseData(stream, m_database);
			// Reached only when the parser returns. If the parser throws, endTransaction rolls
			// back every statement it ran, and the exception goes on to the caller.
			m_database.setTransactionSuccessful();
		}
		finally
		{
			m_database.endTransaction();
		}
	}
	
	/**
	 * Runs the query of the data set dataId, each {key} bound as a parameter from the first map of
	 * previousData, and gives the rows as column -> text. Throws for an unknown or null dataId.
	 */
	public List<Map<String, String>> getDataSetWithDataIdAndData(String dataId, List<Map<String, String>> previousData)
	{
		NZDataXmlMetadata metadata = (NZDataXmlMetadata)NZInitializerActivity.getBuilder().getDataMetadata(dataId);
		Map<String, String> data = (previousData != null && previousData.size() > 0) ? previousData.get(0) : null;
		
		List<String> arguments = new ArrayList<String>();
		StringBuffer query = new StringBuffer();
		Matcher matcher = sm_keyPattern.matcher(metadata.getQuery());
		while(matcher.find())
		{
			arguments.add(data.get(matcher.group(1)));
			// Each placeholder becomes ? and its value is bound in the same order. For example,
			// 'SELECT * FROM t WHERE id = {id}' with {id=7} runs 'SELECT * FROM t WHERE id = ?'
			// with the arguments [7].
			matcher.appendReplacement(query, "?");
		}
		matcher.appendTail(query);
		
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		Cursor cursor = m_database.rawQuery(query.toString(), arguments.toArray(new String[0]));
		try
		{
			while(cursor.moveToNext())
			{
				Map<String, String> row = new HashMap<String, String>();
				for(int i = 0; i < cursor.getColumnCount(); i++)
					row.put(cursor.getColumnName(i), cursor.getString(i));
				rows.add(row);
			}
		}
		finally
		{
			cursor.close();
		}
		return rows;
	}
	
	/**
	 * Replaces each {key} of the template that the map holds by its value (null by ""); other
	 * placeholders stay. A null template gives null, a null map the template as is.
	 */
	public static String getContentFromTemplateStringAndData(String template, Map<String, String> data)
	{
		if(template == null || data == null)
			return template;
		
		StringBuffer content = new StringBuffer();
		Matcher matcher = sm_keyPattern.matcher(template);
		while(matcher.find())
		{
			// A key the map lacks gets no appendReplacement call, so appendTail later copies that
			// placeholder unchanged along with the text around it.
			if(data.containsKey(matcher.group(1)))
			{
				String value = data.get(matcher.group(1));
				// quoteReplacement keeps $ and \ in the value literal. For example, 'Hi {name}'
				// with {name=Ann} gives 'Hi Ann', while with an empty map it stays 'Hi {name}'.
				matcher.appendReplacement(content, Matcher.quoteReplacement(value != null ? value : ""));
			}
		}
		matcher.appendTail(content);
		return content.toString();
	}
}
