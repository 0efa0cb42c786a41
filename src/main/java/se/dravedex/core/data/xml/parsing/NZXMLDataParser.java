/*
 * Reads the whole file into a DOM, then walks the root's element children in order. Each row goes
 * to the table named m_prefix plus the element name. The first row of a table in this file drops
 * and recreates that table. The tables map tracks each table's known columns, so later rows can
 * add missing columns before their insert.
 */
package se.dravedex.core.data.xml.parsing;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import se.dravedex.core.data.NZDataParser;

/**
 * Stores an XML data file: each child of the root element is a row of the table named by the
 * prefix and the child's name, the row's child elements its text columns. Each table is made
 * anew from the file.
 */
public class NZXMLDataParser implements NZDataParser 
{
	private String m_prefix;
	
	public NZXMLDataParser(String prefix)
	{
		m_prefix = prefix;
	}
	
	public void parseData(InputStream stream, SQLiteDatabase database) throws Exception 
	{
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream).getDocumentElement();
		// Table -> its columns, for the tables made from this file
		Map<String, Set<String>> tables = new HashMap<String, Set<String>>();
		
		for(Node row = root.getFirstChild(); row != null; row = row.getNextSibling())
		{
			if(row.getNodeType() != Node.ELEMENT_NODE)
				continue;
			
			// For example, prefix 'shop_' and a row element <item> give the table shop_item.
			String table = m_prefix + row.getNodeName();
			ContentValues values = new ContentValues();
			for(Node column = row.getFirstChild(); column != null; column = column.getNextSibling())
			{
				if(column.getNodeType() == Node.ELEMENT_NODE)
					values.put(column.getNodeName(), column.getTextContent());
			}
			
			Set<String> columns = tables.get(table);
			if(columns == null)
			{
				database.execSQL("DROP TABLE IF EXISTS " + table);
				// For example, a first row <item><name>a</name><city>b</city></item> creates the
				// columns name TEXT and city TEXT, in the key set's order.
				database.execSQL("CREATE TABLE " + table + " (" + TextUtils.join(" TEXT, ", values.keySet()) + " TEXT)");
				columns = new HashSet<String>(values.keySet());
				tables.put(table, columns);
			}
			// A row may bring columns that the earlier ones lacked
			for(String column : values.keySet())
			{
				// add returns true only for a column not yet known, so each new column is added
				// once per table.
				if(columns.add(column))
					database.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + " TEXT");
			}
			// insertOrThrow throws when an insert fails, which rolls back the whole file through
			// storeData's transaction.
			database.insertOrThrow(table, null, values);
		}
	}
}
