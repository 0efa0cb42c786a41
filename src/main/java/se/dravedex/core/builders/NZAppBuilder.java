/*
 * Builds the application's startup state from an XML description read either from an asset or from
 * a URL. start parses on a background thread with this object as the parser delegate, and
 * configureElementForNode attaches a metadata builder to each known top-level node, storing its
 * splash, tab bar, data, template, view, module or action metadata. When the main node ends, its
 * essential resources are downloaded behind a barrier and then the splash image is shown.
 * parsingCompleted gathers the essential resources of tabs, templates and views behind a second
 * barrier, then enqueues data downloads and opens the parent activity once the splash has had its
 * minimum time. The getters serve the stored metadata after parsing.
 */
package se.dravedex.core.builders;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.sax.Element;
import android.sax.EndElementListener;
import android.view.View;
import android.view.animation.AlphaAnimation;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.HashMap;

import se.dravedex.core.actions.NZActionXmlMetadataGroupBuilder;
import se.dravedex.core.data.NZDataXmlMetadataGroupBuilder;
import se.dravedex.core.data.sql.parsing.NZSQLDataParser;
import se.dravedex.core.data.xml.parsing.NZXMLDataParser;
import se.dravedex.core.resmgt.NZResourceCache;
import se.dravedex.core.resmgt.NZResourceDownloadManager;
import se.dravedex.core.resmgt.listeners.NZResourceDownloadBarrier;
import se.dravedex.core.resmgt.listeners.NZResourceDownloadBarrierListener;
import se.dravedex.core.resmgt.listeners.NZResourceDownloadListener;
import se.dravedex.core.templates.NZTemplateXmlMetadataGroupBuilder;
import se.dravedex.core.xml.NZXmlParser;
import se.dravedex.core.xml.NZXmlParserDelegate;
import se.dravedex.hif.NZInitializerActivity;
import se.dravedex.hif.NZParentActivity;
import se.dravedex.hif.R;
import se.dravedex.hif.modules.NZModuleXmlMetadataGroupBuilder;
import se.dravedex.hif.splash.NZSplashXmlMetadata;
import se.dravedex.hif.splash.NZSplashXmlMetadataBuilder;
import se.dravedex.hif.tabbar.NZTabBarTabXmlMetadata;
import se.dravedex.hif.tabbar.NZTabBarXmlMetadata;
import se.dravedex.hif.tabbar.NZTabBarXmlMetadataBuilder;
import se.dravedex.hif.views.NZViewXmlMetadataGroupBuilder;
import se.dravedex.utils.NZUtils;

/**
 * This class builds the application out of an XML file.
 * The file gets parsed by an NZXmlParser with this NZAppBuilder as its delegate.
 *
 */

public class NZAppBuilder implements NZXmlParserDelegate, NZXmlMetadataGroupBuildListener
{
	/**
	 * Minimum time in milliseconds the splash stays visible before the parent activity is started.
	 */
	private static final long SPLASH_MIN_TIME = 2000L;
	
	private String m_xmlURLString;
	
	private NZXmlMetadata m_splashMetadata;
	private NZXmlMetadata m_tabBarMetadata;
	
	private HashMap<String, NZXmlMetadata> m_dataMetadataGroup;	
	/**
	 * Maps each data URL to its format; parsingCompleted acts only on "sql" and "xml".
	 */
	private HashMap<URL, String> m_dataURLList;	
	/**
	 * Database prefix for each data URL, read only for "xml" entries.
	 */
	private HashMap<URL, String> m_xmlDataPrefix;
	
	private HashMap<String, NZXmlMetadata> m_actionMetadataGroup;
	/**
	 * Holds both views and modules keyed by id, so getViewMetadata finds either kind.
	 */
	private HashMap<String, NZXmlMetadata> m_viewMetadataGroup;
	private HashMap<String, NZXmlMetadata> m_templateMetadataGroup;	
	
	private ErrorOnBuildListener m_listener;
	
	/**
	 * Time at which the splash fade ends, set on the view's thread; it stays 0 if the splash is
	 * never shown.
	 */
	private long m_splashDisplayDate;
	
	/**
	 * Called on the background parsing thread, not on the UI thread.
	 */
	public interface ErrorOnBuildListener
	{
		public void errorOccured(Exception e);
	}
	
	public NZAppBuilder(String xmlURLString)
	{
		m_xmlURLString = xmlURLString;
		
	}
	
	/**
	 * Returns at once; parsing runs on a new thread, and an exception is reported only if a
	 * listener has been set beforehand, otherwise it is dropped.
	 */
	public void start(final boolean fromAsset) 
	{
		new Thread(new Runnable() 
		{
			public void run() 
			{
				NZUtils.log(String.format("Creating XML parser for file @ '%s'...", m_xmlURLString)); 
				InputStream stream = null;
				try 
				{
					stream = (fromAsset ? NZAppBuilder.this.getInputStreamFromAsset() : NZAppBuilder.this.getInputStream());
					NZXmlParser xmlParser = new NZXmlParser(stream, NZAppBuilder.this);
					xmlParser.startParsing();
				} 
				catch (Exception e) 
				{
					if(m_listener != null)
						m_listener.errorOccured(e);
				} 
				finally
				{
					// The asset or connection is released once parsing has ended, however it ended.
					try
					{
						if(stream != null)
							stream.close();
					}
					catch (IOException e)
					{
					}
				}
			}
		}).start();		
	}
			
	public void start() 
	{
		this.start(false);
	}
	
	/**
	 * Opens a new connection on each call, treating m_xmlURLString as a full URL.
	 */
	public InputStream getInputStream() throws IOException, UnknownHostException, MalformedURLException 
	{
		return new BufferedInputStream(new URL(m_xmlURLString).openConnection().getInputStream());
	}
	
	public InputStream getInputStreamFromAsset() throws IOException
	{
		// Here m_xmlURLString is read as a path inside the application's assets.
		return NZInitializerActivity.getInstance().getApplicationContext().getResources().getAssets().open(m_xmlURLString);
	}

	public void setErrorOnBuildListener(ErrorOnBuildListener listener) 
	{
		m_listener = listener;
	}
	
	/* (non-Javadoc)
	 * @see se.dravedex.core.xml.NZXmlParserDelegate#configureElementForNode(android.sax.Element, java.lang.String)
	 */
	public void configureElementForNode(Element element, String nodeName) 
	{
		// All views of each metadata group needs to be cumulated
		// in order to resolve view IDs.
		m_viewMetadataGroup = new HashMap<String, NZXmlMetadata>();
		
		NZUtils.log(String.format("Configuring element node '%s' for parsing...", nodeName));
		// Only these node names get a builder; any other node is parsed without a handler.
		if(nodeName == "main")
		{
			// Splash tag
			NZXmlMetadataBuilder builder = new NZSplashXmlMetadataBuilder();
			// The metadata reference is taken before the element is parsed, and the end listener
			// below reads it through m_splashMetadata once the node is complete.
			m_splashMetadata = builder.getMetadata();
			builder.configureParentElementForNode(element, nodeName);
			
			element.setEndElementListener(new EndElementListener() 
			{
				public void end() 
				{
					NZUtils.log("Splash tag end listener called.");					
					// The splash image is only requested after every essential splash resource
					// added below has been handled by this barrier.
					NZResourceDownloadBarrier barrier = new NZResourceDownloadBarrier();
					
					barrier.addListener(new NZResourceDownloadBarrierListener() 
					{
						public void barrierReached(NZResourceDownloadBarrier barrier) 
						{
							NZUtils.log("Barrier reached for the splash.");
							NZSplashXmlMetadata splashMetadata = (NZSplashXmlMetadata)m_splashMetadata;
							final View firstView = NZInitializerActivity.getInstance().findViewById(R.id.splash);
							
							boolean animate = false;							
							try 
							{
								// The lookup only decides the fade: if it throws, the image was
								// not cached and it fades in; a cached image is shown at once.
								NZResourceCache.cache().getResource(splashMetadata.getSplashURL());
							} 
							catch (Exception e) 
							{
								animate = true;
							}
							
							final boolean fAnimate = animate;							
							NZResourceDownloadManager.manager().enqueueDownload(splashMetadata.getSplashURL(), new NZResourceDownloadListener() 
							{
								public void onDownloadFinish(URL resourceURL, ByteBuffer resource) 
								{									
									// Decodes the whole backing array of the buffer, then posts
									// the view change to the view's thread.
									final Bitmap bitmap = BitmapFactory.decodeByteArray(resource.array(), 0, resource.array().length);
									final BitmapDrawable drawable = new BitmapDrawable(bitmap);
									firstView.post(new Runnable() 
									{
										public void run() 
										{
											NZUtils.log("Displaying the splash...");
											firstView.setBackgroundDrawable(drawable);
											if(fAnimate)
											{
												AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
												animation.setDuration(350);
												firstView.setAnimation(animation);											
											}
											
											// The 350 ms matches the fade length, and the date is
											// set even without a fade, so the minimum splash time
											// counts from when the image is fully visible.
											NZAppBuilder.this.m_splashDisplayDate = System.currentTimeMillis() + 350;
										}
									});
								}
								
								public void onDownloadFailure(Exception exception)
								{
									// On failure the splash stays blank and m_splashDisplayDate
									// stays 0, so parsingCompleted waits the full 2000 ms.
									exception.printStackTrace();
								}
							});					
						}
					});
					
					NZUtils.log(String.format("Number of essential resources for the splash: %d", m_splashMetadata.getEssentialResourcesList().size()));
					for(URL resourceURL : m_splashMetadata.getEssentialResourcesList())
					{
						barrier.addResource(resourceURL);
					}
										
					// Started only after all resources are added.
					barrier.startDownloads();
				}
			});
		}
		else if(nodeName == "tabbar")
		{
			// Tab bar
			NZXmlMetadataBuilder tabBarMetadataBuilder = new NZTabBarXmlMetadataBuilder();
			// As for the splash, the metadata is kept before the tab bar node is parsed.
			m_tabBarMetadata = tabBarMetadataBuilder.getMetadata();
			tabBarMetadataBuilder.configureParentElementForNode(element, nodeName);
		}
		else if(nodeName == "data")
		{
			final NZDataXmlMetadataGroupBuilder dataMetadataGroupBuilder = new NZDataXmlMetadataGroupBuilder();
			dataMetadataGroupBuilder.configureParentElementForNode(element, nodeName);			
			
			element.setEndElementListener(new EndElementListener() 
			{
				public void end() 
				{
					// The three data maps are set only when the data node ends; if there is no
					// data node, m_dataURLList stays null and no data download is enqueued.
					m_dataMetadataGroup = dataMetadataGroupBuilder.getMetadataGroup();
					NZUtils.log(String.format("Internal data metadata group: %s", m_dataMetadataGroup));
					m_dataURLList = dataMetadataGroupBuilder.getDataURLList();
					m_xmlDataPrefix = dataMetadataGroupBuilder.getXmlDataDBPrefix();
				}
			});
		}
		else if(nodeName == "templates")
		{
			NZXmlMetadataGroupBuilder templateMetadataGroupBuilder = new NZTemplateXmlMetadataGroupBuilder();
			// The template group is kept before parsing, and parsingCompleted later reads its
			// values.
			m_templateMetadataGroup = templateMetadataGroupBuilder.getMetadataGroup();
			templateMetadataGroupBuilder.configureParentElementForNode(element, nodeName);
		}
		else if(nodeName == "views")
		{
			final NZXmlMetadataGroupBuilder viewMetadataGroupBuilder = new NZViewXmlMetadataGroupBuilder();
			viewMetadataGroupBuilder.configureParentElementForNode(element, nodeName);		
			
			element.setEndElementListener(new EndElementListener() 
			{
				public void end() 
				{
					// Views and modules share this map, so a later entry with the same id replaces
					// the earlier one.
					m_viewMetadataGroup.putAll(viewMetadataGroupBuilder.getMetadataGroup());
					NZUtils.log(String.format("View metadata group: %s", m_viewMetadataGroup));
				}
			});
		}
		else if(nodeName == "modules")
		{
			final NZXmlMetadataGroupBuilder moduleMetadataGroupBuilder = new NZModuleXmlMetadataGroupBuilder();
			moduleMetadataGroupBuilder.configureParentElementForNode(element, nodeName);
			
			element.setEndElementListener(new EndElementListener() 
			{
				public void end() 
				{
					m_viewMetadataGroup.putAll(moduleMetadataGroupBuilder.getMetadataGroup());
				}
			});
		}
		else if(nodeName == "actions")
		{
			final NZXmlMetadataGroupBuilder actionMetadataGroupBuilder = new NZActionXmlMetadataGroupBuilder();
			actionMetadataGroupBuilder.configureParentElementForNode(element, nodeName);
			
			element.setEndElementListener(new EndElementListener() 
			{
				public void end() 
				{
					// Action metadata is available only after the actions node has ended.
					m_actionMetadataGroup = actionMetadataGroupBuilder.getMetadataGroup();
				}
			});			
		}

	}

	/* (non-Javadoc)
	 * @see se.dravedex.core.xml.NZXmlParserDelegate#parsingCompleted()
	 */
	public void parsingCompleted() 
	{
		NZUtils.log("XML parsing finished.");
		
		// The download manager is told parsing is done before the final barrier starts.
		NZResourceDownloadManager.manager().setParsingDone();
		NZResourceDownloadBarrier barrier = new NZResourceDownloadBarrier();
		barrier.addListener(new NZResourceDownloadBarrierListener() 
		{
			public void barrierReached(NZResourceDownloadBarrier barrier) 
			{
				NZUtils.log("Barrier reached for downloads.");
				final NZInitializerActivity initializerActivity = NZInitializerActivity.getInstance();				
				final View firstView = initializerActivity.findViewById(R.id.main);

				Runnable completion = new Runnable() 
				{					
					public void run() 
					{	
						// Enqueue the data downloads
						if(m_dataURLList != null)
						{
							// Iterates over an array copy of the keys.
							for(final URL dataURL : m_dataURLList.keySet().toArray(new URL[0]))
							{
								// A format other than "sql" or "xml" is skipped without a message.
								if(m_dataURLList.get(dataURL).equals("sql"))
								{
									NZResourceDownloadManager.manager().enqueueDataDownload(dataURL, new NZSQLDataParser());											
								}
								else if(m_dataURLList.get(dataURL).equals("xml"))
								{
									String dbPrefix = m_xmlDataPrefix.get(dataURL);									
									NZResourceDownloadManager.manager().enqueueDataDownload(dataURL, new NZXMLDataParser(dbPrefix));									
								}
							}							
						}
						
						// Runs after the data downloads are enqueued and before the parent
						// activity starts.
						NZResourceCache.cache().cleanPersistentCache();
						
						NZUtils.log("Displaying the tab bar...");
						
						final Intent intent = new Intent();
						intent.setClass(initializerActivity, NZParentActivity.class);
						// The initializer activity gets the parent activity's result under
						// REQ_SPLASH.
						initializerActivity.startActivityForResult(intent, NZInitializerActivity.REQ_SPLASH);
					}
				};
				
				// Waits until the splash has been visible for SPLASH_MIN_TIME. m_splashDisplayDate
				// marks the end of the fade, so the elapsed time is negative while the fade is
				// still running, and the full 2000 ms is used then. If the splash was never shown
				// the date is 0, and the full 2000 ms is used as well.
				// Example: shown 500 ms ago gives a delay of 2000 - 500 = 1500 ms, and shown
				// 2500 ms ago no delay.
				long splashDisplayTime = System.currentTimeMillis() - m_splashDisplayDate;
				if(splashDisplayTime < 0 || m_splashDisplayDate == 0)
					firstView.postDelayed(completion, SPLASH_MIN_TIME);
				else
					firstView.postDelayed(completion, Math.max(0, SPLASH_MIN_TIME - splashDisplayTime));
			}
		});
		
		// Tab, template and view resources are all added to the same barrier, so completion waits
		// for every group.
		NZTabBarXmlMetadata tabBarMetadata = (NZTabBarXmlMetadata)m_tabBarMetadata;
				
		// All essential resources needs to be downloaded.
		for(NZTabBarTabXmlMetadata tabMetadata : tabBarMetadata.getTabXmlMetadataGroup())
		{
			// A null resource list means the entry has no essential resources and is skipped; the
			// same holds in the two loops below.
			if(tabMetadata.getEssentialResourcesList() == null)
				continue;
			
			for(URL resourceURL : tabMetadata.getEssentialResourcesList())
			{
				barrier.addResource(resourceURL);
			}
		}
		
		for(NZXmlMetadata templateMetadata : m_templateMetadataGroup.values())
		{
			if(templateMetadata.getEssentialResourcesList() == null)
				continue;
			
			for(URL resourceURL : templateMetadata.getEssentialResourcesList())
			{
				barrier.addResource(resourceURL);
			}
		}		
		
		for(NZXmlMetadata viewMetadata : m_viewMetadataGroup.values())
		{
			if(viewMetadata.getEssentialResourcesList() == null)
				continue;
			
			for(URL resourceURL : viewMetadata.getEssentialResourcesList())
			{
				barrier.addResource(resourceURL);
			}
		}
		
		// Started after all three groups are added.
		barrier.startDownloads();
	}

	/**
	 * Builder results are read in the end-element listeners instead.
	 */
	public void metadataBuildingCompleted(NZXmlMetadataBuilder builder, NZXmlMetadata metadata) 
	{
		// Nothing required here.	
	}
	
	/**
	 * Like the getters below, returns null for an unknown id and is meaningful only once parsing
	 * has filled the field.
	 */
	public NZTabBarXmlMetadata getTabBarMetaData() 
	{
		return (NZTabBarXmlMetadata)m_tabBarMetadata;
	}
	
	public NZXmlMetadata getDataMetadata(String dataId)
	{
		return m_dataMetadataGroup.get(dataId);
	}
	
	public NZXmlMetadata getTemplateMetadata(String templateId) 
	{
		return m_templateMetadataGroup.get(templateId);
	}
	
	/**
	 * Also returns module metadata, since modules are merged into the view group.
	 */
	public NZXmlMetadata getViewMetadata(String viewId) 
	{
		return m_viewMetadataGroup.get(viewId);
	}
	
	public NZXmlMetadata getActionMetadata(String actionId) 
	{
		return m_actionMetadataGroup.get(actionId);
	}	
}
