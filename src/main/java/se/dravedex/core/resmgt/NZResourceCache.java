/*
 * A static instance, replaced by each cache(Context) call, maps a URL to bytes in two layers.
 * storeResource writes both layers. getResource reads memory first, then falls back to the file
 * and copies it into memory. Every file stored or read is recorded, so cleanPersistentCache can
 * delete the files this instance never touched. The concurrent map and the synchronized set let
 * the download threads call it at the same time.
 */
package se.dravedex.core.resmgt;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps downloaded resources in memory (volatile cache) and as files under the app's cache dir
 * (persistent cache). Buffers handed out wrap the stored bytes from index 0.
 */
public class NZResourceCache 
{
	private static NZResourceCache sm_cache;
	
	// Keyed by the URL's text: URL.equals and hashCode resolve host names.
	private Map<String, byte[]> m_volatileCache;
	private File m_directory;
	// Names of the files stored or read since this cache was made
	private Set<String> m_usedFileNames;
	
	public static NZResourceCache cache(Context context)
	{
		sm_cache = new NZResourceCache(new File(context.getCacheDir(), "resources"));
		return sm_cache;
	}
	
	public static NZResourceCache cache()
	{
		return sm_cache;
	}
	
	public static void close()
	{
		sm_cache = null;
	}
	
	private NZResourceCache(File directory)
	{
		m_directory = directory;
		m_directory.mkdirs();
		m_volatileCache = new ConcurrentHashMap<String, byte[]>();
		m_usedFileNames = Collections.synchronizedSet(new HashSet<String>());
	}
	
	private File getFile(URL resourceURL)
	{
		// The file name is the name-based UUID of the URL text, so the same URL always maps to the
		// same file, including across runs.
		return new File(m_directory, UUID.nameUUIDFromBytes(resourceURL.toString().getBytes()).toString());
	}
	
	public ByteBuffer getResourceFromVolatileCache(URL resourceURL) throws FileNotFoundException
	{
		byte[] resource = m_volatileCache.get(resourceURL.toString());
		if(resource == null)
			throw new FileNotFoundException(String.format("Not in the volatile cache: %s", resourceURL));
		// The buffer shares the stored array, so a write through it changes the cached bytes.
		return ByteBuffer.wrap(resource);
	}
	
	/**
	 * From memory, else from the persistent cache (then kept in memory too); throws when in neither.
	 */
	public ByteBuffer getResource(URL resourceURL) throws IOException
	{
		byte[] resource = m_volatileCache.get(resourceURL.toString());
		if(resource == null)
		{
			File file = getFile(resourceURL);
			// A missing file has length 0, but opening it throws FileNotFoundException, and that
			// exception tells callers the resource is not cached.
			resource = new byte[(int)file.length()];
			DataInputStream stream = new DataInputStream(new FileInputStream(file));
			try
			{
				stream.readFully(resource);
			}
			finally
			{
				stream.close();
			}
			m_usedFileNames.add(file.getName());
			m_volatileCache.put(resourceURL.toString(), resource);
		}
		return ByteBuffer.wrap(resource);
	}
	
	public void storeResource(URL resourceURL, byte[] resource) throws IOException
	{
		// Memory is updated before the file is written, so if the write fails the bytes are still
		// served from memory for the rest of this run.
		m_volatileCache.put(resourceURL.toString(), resource);
		File file = getFile(resourceURL);
		m_usedFileNames.add(file.getName());
		FileOutputStream stream = new FileOutputStream(file);
		try
		{
			stream.write(resource);
		}
		finally
		{
			stream.close();
		}
	}
	
	/**
	 * Deletes the stored files that were neither stored nor read since this cache was made.
	 */
	public void cleanPersistentCache()
	{
		// Walks the whole directory and keeps a file only when getResource or storeResource on
		// this instance added its name.
		for(File file : m_directory.listFiles())
		{
			if(!m_usedFileNames.contains(file.getName()))
				file.delete();
		}
	}
}
