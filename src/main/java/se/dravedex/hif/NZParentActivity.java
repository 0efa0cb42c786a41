/*
 * Hosts several child activities in one window under a tab bar, and keeps a separate stack of
 * pushed screens for each tab. A tab selection reaches startChildActivity through
 * handleItemSelected; it starts or reuses that tab's root activity, keyed by its view id, and
 * shows the top of the tab's stack in the ViewSwitcher. pushActivityToNavigation and
 * popActivityFromNavigation start or destroy child activities tagged "tab - view - depth", animate
 * the view swap, and restyle the navigation bar through refreshNavigationLayout. m_currentViewId
 * and m_activityTrace are shared by all of these, so push, pop, key and orientation handling need
 * a tab to have been started first. Badges are overlay views placed over tab positions once layout
 * is known.
 */
package se.dravedex.hif;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

import java.net.URL;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import se.dravedex.core.builders.NZAppBuilder;
import se.dravedex.core.builders.NZXmlMetadata;
import se.dravedex.core.resmgt.NZResourceCache;
import se.dravedex.core.resmgt.NZResourceDownloadManager;
import se.dravedex.core.resmgt.listeners.NZResourceDownloadListener;
import se.dravedex.core.templates.NZTemplateXmlMetadata;
import se.dravedex.hif.tabbar.NZTabBarTabListener;
import se.dravedex.hif.tabbar.NZTabBarTabXmlMetadata;
import se.dravedex.hif.tabbar.NZTabBarXmlMetadata;
import se.dravedex.hif.views.NZViewXmlMetadata;
import se.dravedex.ui.customviews.NZBitmapDrawable;
import se.dravedex.ui.customviews.NZTabBarBadgeView;
import se.dravedex.ui.customviews.NZTabBarView;

/**
 * Main controller activity for NZ.
 * This activity houses all other views in the application in the form of a tab based interface.
 * 
 */
public class NZParentActivity extends ActivityGroup 
{
	/**
	 * Intent extra holding the view id of a child; it is put on every intent this group starts.
	 */
	public static final String EXTRA_VIEWID = "view_id";
	/**
	 * Joins the parts of a trace tag: a view "detail" pushed as the first screen of tab "home" is
	 * tagged "home - detail - 0".
	 */
	public static final String ACTIVITY_DELIMITER = " - ";
	/**
	 * Int extra read by onNewIntent as the index of the tab to select.
	 */
	public static final String EXTRA_TAB_SWITCH = "tab_switch";
	/**
	 * Boolean extra; when true, the visible child is asked to reload if it implements
	 * NZChildReloadListener.
	 */
	public static final String EXTRA_RELOAD_TAB = "reload_tab";
	public static final String EXTRA_PREVIOUS_DATA = "previous_data";
	
	/**
	 * Fallback navigation bar colors, used when there is no template or a template color is 0.
	 */
	public static final int NAV_BG_COLOR = Color.BLACK;
	public static final int NAV_TEXT_COLOR = Color.WHITE;
	public static final int NAV_SHADOW_COLOR = 0xFFAAAAAA;
	
	/**
	 * Root view id of the selected tab. It is also the key into m_activityTrace and the manager id
	 * of the tab's root activity. It is null until a tab has been started.
	 */
	private String m_currentViewId;
	/**
	 * For each tab id, the stack of view ids pushed on top of its root. The entry at index i
	 * belongs to the activity tagged "tab - id - i". An empty stack means the root is showing.
	 */
	private HashMap<String, Stack<String>> m_activityTrace;
	/**
	 * Set when a back press reached the parent unhandled and showed the toast. It is cleared each
	 * time a new view is shown, so only two presses in a row finish the activity.
	 */
	private boolean m_backPressedOnce;
	/**
	 * True while the push or pop out-animation runs; onKeyDown swallows back while either flag is
	 * set.
	 */
	private boolean m_isPushingView;
	private boolean m_isPoppingView;
	
	private NZTabBarView m_tabBarView;
	/**
	 * Badge views keyed by tab index, created on first use and kept afterwards.
	 */
	private Map<Integer, NZTabBarBadgeView> m_badgeViews;
	/**
	 * Normally holds only the visible child's decor view; during a push or pop it briefly holds
	 * two.
	 */
	private ViewSwitcher m_frame;
	private View m_navbar;
	private TextView m_navtitle;
	private ImageView m_navimage;
	
	/** onCreate
	 * Creates the parent activity view and initializes all interface components.
	 *
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		NZAppBuilder builder = NZInitializerActivity.getBuilder();
		NZResourceCache cache = NZResourceCache.cache();
		NZTabBarXmlMetadata tabmeta = builder.getTabBarMetaData();
		
		// The layout variant depends on whether the tab bar sits at the top or bottom.
		if(tabmeta.getTabBarAlign() == NZTabBarXmlMetadata.Align.TOP)
		{
			setContentView(R.layout.parent_main_alt);
		}
		else
		{
			setContentView(R.layout.parent_main);
		}
		
		m_activityTrace = new HashMap<String, Stack<String>>();
		m_tabBarView = (NZTabBarView)findViewById(R.id.main_menu);
		// The tab bar is built from metadata and the resource cache before the selection listener
		// is attached.
		m_tabBarView.initializeFromXmlMetaDataAndCache(tabmeta, cache);
		m_tabBarView.setTabBarTabListener(new NZTabBarTabListener() 
		{
			public void onTabItemSelected(NZTabBarTabXmlMetadata tabmeta, int which) 
			{
				handleItemSelected(tabmeta, which);				
			}
		});
		m_badgeViews = new HashMap<Integer, NZTabBarBadgeView>();
		m_frame = (ViewSwitcher)findViewById(R.id.main_frame);
		m_frame.setFocusable(true);
		m_frame.requestFocus();
		m_navbar = findViewById(R.id.main_nav);
		m_navtitle = (TextView)findViewById(R.id.main_nav_title);
		m_navimage = (ImageView)findViewById(R.id.main_nav_image);
		m_backPressedOnce = false;
		m_isPushingView = false;
		m_isPoppingView = false;
		
		// Selects the first tab through the tab bar, whose listener above routes selections to
		// handleItemSelected.
		switchToTab(0);		
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		// Analytics start and stop are paired with onStart and onStop.
		EasyTracker.getInstance().activityStart(this);
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) 
	{		
		super.onNewIntent(intent);
		
		// The tab switch is handled before the reload, so the reload reaches the visible child of
		// the newly selected tab.
		if(intent != null && intent.getExtras() != null)
		{
			if(intent.getExtras().containsKey(EXTRA_TAB_SWITCH))
			{
				switchToTab(intent.getIntExtra(EXTRA_TAB_SWITCH, 0));
			}
			if(intent.getBooleanExtra(EXTRA_RELOAD_TAB, false))
			{
				Activity currentActivity = this.getCurrentChildActivity();
				
				if(currentActivity != null && currentActivity instanceof NZChildReloadListener)
				{
					((NZChildReloadListener)currentActivity).reloadView();
				}
			}
		}
	}
	
	/** startChildActivity
	 * Initialize a child activity. Unlike the method pushActivityToNavigation ... this method
	 * is most commonly used by the tab bar to present the initial activity of a selected tab.
	 * 
	 * @param id view id for the target activity
	 * @param intent initialized intent for the target activity
	 */
	private synchronized void startChildActivity(String id, Intent intent)
	{
		// Nothing happens when id is the same String object as the current tab id.
		if (m_currentViewId != id)
		{			
			LocalActivityManager groupManager = this.getLocalActivityManager();
			if(m_currentViewId != null)
			{
				// The old tab's view is removed and its visible child paused. Its activities stay
				// alive in the manager, so its stack survives the switch.
				m_frame.removeAllViews();
				Activity activity = this.getCurrentChildActivity();
				if(activity != null && activity instanceof NZChildPausedListener)
				{
					((NZChildPausedListener)activity).pauseView();
				}
			}
			String activityTag = id;
			Activity activity = groupManager.getActivity(id);
			
			// On the first visit, a fresh empty stack is registered and the root activity is
			// started under the bare id. On later visits, the top of the stack is shown instead: a
			// stack [a, b] gives the tag "id - b - 1".
			if(activity == null)
			{
				intent.setClass(this, getActivityClass(id));
				m_activityTrace.put(id, new Stack<String>());
				groupManager.startActivity(id, intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				activity = groupManager.getActivity(id);
			}
			else
			{
				Stack<String> traceStack = m_activityTrace.get(id);
				if(traceStack.size() > 0)
				{
					activityTag = traceStack.lastElement();
					String traceTag = id + ACTIVITY_DELIMITER + traceStack.lastElement() + ACTIVITY_DELIMITER + (traceStack.size()-1);
					activity = groupManager.getActivity(traceTag);
				}
			}
			
			this.setTitle(activity.getTitle());
			// activityTag is the tab id or the top pushed id; a pushed empty-string id falls back
			// to the tab id for styling.
			if(activityTag.length() > 0)
			{
				refreshNavigationLayout(activityTag);
			}
			else
			{
				refreshNavigationLayout(id);
			}
			
			if(activity instanceof NZChildFramework)
			{
				((NZChildFramework)activity).refreshView();
			}
			
			View view = activity.getWindow().getDecorView();			
			m_frame.addView(view);
			m_currentViewId = id;
			m_backPressedOnce = false;
			
			// Only these four tab ids are reported to analytics, each under a fixed screen name.
			if(id.equals("v442") || id.equals("v451") || id.equals("v443") || id.equals("v2124"))
			{
				EasyTracker.getInstance().setContext(this);
				Tracker tracker = EasyTracker.getTracker();
				String viewId = "";
				
				if(id.equals("v442") || id.equals("se.dravedex.hif.NZParentActivity"))
					viewId = "Nyheter";
				else if(id.equals("v451"))
					viewId = "Matcher";
				else if(id.equals("v443"))
					viewId = "HIF Play";
				else if(id.equals("v2124"))
					viewId = "Mer";
				
				tracker.trackView(viewId);
			}
		}
	}

	/** handleItemSelected
	 * Called by the tab bar view when a tab is selected by the user.
	 * 
	 */
	private void handleItemSelected(NZTabBarTabXmlMetadata tabmeta, int which)
	{
		// The tab's target view id serves as the extra, the activity tag and the stack key.
		String target = tabmeta.getTarget();
		Intent intent = new Intent();
		intent.putExtra(EXTRA_VIEWID, target);
		startChildActivity(target, intent);
	}

	/** switchToTab
	 * Programmatically change tabs in the parent activity.
	 * 
	 * @param which tab to switch to
	 */
	public void switchToTab(int which)
	{
		m_tabBarView.check(which);
	}
	
	/** pushActivityToNavigation
	 * Pushes an activity onto the stack of activities to be held in this tab.
	 * 
	 * @param target id of the view to push
	 * @param intent that should be passed to the pushed activity
	 */
	public synchronized void pushActivityToNavigation(String target, Intent intent) 
	{
		// Pushes always go into the currently selected tab. A null target becomes an empty id.
		String parentId = m_currentViewId;		
		target = (target != null) ? target : "";
		LocalActivityManager groupManager = this.getLocalActivityManager();
		// A component already set by the caller is kept; otherwise the class comes from the view
		// metadata.
		if(intent.getComponent() == null)
		{
			intent.setComponent(new ComponentName(this, NZParentActivity.getActivityClass(target)));
		}
		
		Activity currentActivity = this.getCurrentChildActivity();
		intent.putExtra(EXTRA_VIEWID, target);
		Stack<String> traceStack = m_activityTrace.get(parentId);
		// traceId is the depth before the push, so the first pushed screen gets index 0. With two
		// entries already on the stack, the tag ends in " - 2" and the size becomes 3, matching
		// the size-1 used by getCurrentChildActivity.
		int traceId = traceStack.size();
		String traceTag = parentId + ACTIVITY_DELIMITER + target + ACTIVITY_DELIMITER + traceId;
		traceStack.push(target);
		groupManager.startActivity(traceTag, intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		Activity activity = groupManager.getActivity(traceTag);
		// The tag is rebuilt from the new stack top, which is the target just pushed, so the swap
		// happens whenever the manager returned an activity for that tag.
		if(traceStack.size() > 0)
		{
			String compareTag = parentId + ACTIVITY_DELIMITER + traceStack.lastElement() + ACTIVITY_DELIMITER + traceId;
			if(compareTag.contentEquals(traceTag) && activity != null)
			{			
				if(currentActivity != null && currentActivity instanceof NZChildPausedListener)
				{
					((NZChildPausedListener)currentActivity).pauseView();
				}
				
				// Animations are set before showNext so this swap uses the push pair; the listener
				// flags block back presses until the old view has left.
				m_frame.setInAnimation(this, R.anim.child_push_in);
				m_frame.setOutAnimation(this, R.anim.child_push_out);
				m_frame.getOutAnimation().setAnimationListener(new Animation.AnimationListener() 
				{
					public void onAnimationStart(Animation animation) 
					{
						m_isPushingView = true;
					}
					public void onAnimationRepeat(Animation animation) { }
					public void onAnimationEnd(Animation animation) 
					{
						m_isPushingView = false;
						m_frame.requestLayout();
					}
				});
				this.setTitle(activity.getTitle());
				if(target.length() > 0)
				{
					refreshNavigationLayout(target);
				}
				else
				{
					refreshNavigationLayout(parentId);
				}
				
				View view = activity.getWindow().getDecorView();
				// The new view is added at index 1 after the visible one. showNext moves to it,
				// and removing index 0 leaves it as the only child at index 0, ready for the next
				// swap.
				m_frame.addView(view, 1, new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.FILL_PARENT)); 
				m_frame.showNext();
				m_frame.removeViewAt(0);
				m_backPressedOnce = false;
			}
		}
	}

	/** popActivityFromNavigation
	 * Removes the top most activity from the stack of activities held in this tab.
	 * 
	 * @return true on success
	 */
	public boolean popActivityFromNavigation()
	{
		// Pops with RESULT_CANCELED and no result data.
		return popActivityFromNavigation(RESULT_CANCELED, null);
	}
	
	/** popActivityFromNavigation
	 * Removes the top most activity from the stack of activities held in this tab.
	 * 
	 * @param resultCode result code to pass to the activity being returned to
	 * @param data result data to pass to the activity being returned to
	 * 
	 * @return true on success
	 */
	public synchronized boolean popActivityFromNavigation(int resultCode, Intent data)
	{
		boolean rv = true;
		String parentId = m_currentViewId;		
		LocalActivityManager groupManager = this.getLocalActivityManager();
		Stack<String> traceStack = m_activityTrace.get(parentId);
		String traceTag = null;
		String compareTag = null;
		
		// An empty stack means the tab root is showing; false lets onKeyDown fall through to the
		// back toast.
		if(traceStack.size() > 0)
		{
			String viewId = traceStack.pop();
			// After the pop, the size equals the popped entry's index: popping b from [a, b]
			// leaves size 1 and the tag "tab - b - 1".
			traceTag = parentId + ACTIVITY_DELIMITER + viewId + ACTIVITY_DELIMITER + traceStack.size();
			Activity destroyActivity = groupManager.getActivity(traceTag);
			// The popped activity is destroyed unless it implements NZChildDestroyListener and its
			// shouldDestroy returns false.
			if(!(destroyActivity instanceof NZChildDestroyListener) || ((NZChildDestroyListener)destroyActivity).shouldDestroy())
			{
				groupManager.destroyActivity(traceTag, true);
			}
			
			// The screen to return to is the remaining top entry, or else the tab root, whose tag
			// is the bare tab id.
			if(traceStack.size() > 0)
			{
				String traceStackTop = traceStack.lastElement();
				compareTag = parentId + ACTIVITY_DELIMITER + traceStackTop + ACTIVITY_DELIMITER + (traceStack.size()-1);
				viewId = traceStackTop;
			}
			else
			{
				viewId = parentId;
				compareTag = parentId;
			}
			
			Activity activity = groupManager.getActivity(compareTag);
			m_frame.setInAnimation(this, R.anim.child_pop_in);
			m_frame.setOutAnimation(this, R.anim.child_pop_out);
			m_frame.getOutAnimation().setAnimationListener(new Animation.AnimationListener() 
			{
				public void onAnimationStart(Animation animation) 
				{
					m_isPoppingView = true;
				}
				public void onAnimationRepeat(Animation animation) { }
				public void onAnimationEnd(Animation animation) 
				{
					m_isPoppingView = false;
					m_frame.requestLayout();
				}
			});
			this.setTitle(activity.getTitle());
			if(viewId.length() > 0)
			{
				refreshNavigationLayout(viewId);
			}
			else
			{
				refreshNavigationLayout(parentId);
			}
			
			// The result is delivered before refreshView, so a child can use it while refreshing.
			if(activity instanceof NZChildResultListener)
			{
				((NZChildResultListener)activity).resultReceived(resultCode, data);
			}
			
			if(activity instanceof NZChildFramework)
			{
				((NZChildFramework)activity).refreshView();
			}
			// The same two-view swap as a push, but with the pop animations.
			View view = activity.getWindow().getDecorView();
			m_frame.addView(view, 1, new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.FILL_PARENT));
			m_frame.showNext();
			m_frame.removeViewAt(0);
		}
		else
		{
			rv = false;
		}
		
		return rv;
	}
	
	/** getCurrentChildActivity
	 * Retrieves the activity that is currently in focus and being displayed.
	 * 
	 * @return object representing the currently active activity.
	 */
	public Activity getCurrentChildActivity()
	{
		LocalActivityManager groupManager = this.getLocalActivityManager();
		// Uses the same tag formula as push and pop. It needs a started tab, since a null or
		// unknown m_currentViewId yields no stack.
		Stack<String>traceStack = m_activityTrace.get(m_currentViewId);
		String traceTag = null;
		
		if(traceStack.size() > 0)
		{
			String traceStackTop = traceStack.lastElement();
			traceTag = m_currentViewId + ACTIVITY_DELIMITER + traceStackTop + ACTIVITY_DELIMITER + (traceStack.size()-1);
		}
		else
		{
			traceTag = m_currentViewId;
		}
		
		return groupManager.getActivity(traceTag);
	}

	/** onAttachedToWindow
	 * Sets the window type to the keyguard window type.
	 * 
	 */
	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD);
	}

	/** onKeyDown
	 * Hardware key event handler.
	 * 
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean rv = false;
		
		// The visible child gets the key first; if it handles it, the parent only returns true.
		Activity activity = getCurrentChildActivity();
		if(!activity.onKeyDown(keyCode, event))
		{
			if(keyCode == KeyEvent.KEYCODE_BACK)
			{
				// back is swallowed while a push or pop animation is running
				rv = m_isPushingView || m_isPoppingView || this.popActivityFromNavigation();
			}
				
			// If back was not consumed, the first press shows a toast and is consumed. A second
			// press with no new view shown in between sets RESULT_BACKKEY and finishes. HOME
			// finishes at once without the toast.
			if(rv == false)
			{
				if((keyCode == KeyEvent.KEYCODE_BACK && (!m_backPressedOnce)))
				{
					m_backPressedOnce = true;
					Toast.makeText(this, R.string.back_press_message, Toast.LENGTH_SHORT).show();
					rv = true;
				}
				else if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)
				{
					this.setResult(NZInitializerActivity.RESULT_BACKKEY);
					this.finish();
				}
				
				// Other keys, and anything not yet consumed, go to the default handling.
				rv = rv || super.onKeyDown(keyCode, event);
			}
		}
		else
		{
			rv = true;
		}
		
		return rv;
	}
	
	/** onConfigurationChanged
	 * Called when orientation of the device changes. 
	 * 
	 */
	@Override
	public void onConfigurationChanged(Configuration config)
	{
		// Only the visible child is told about the new orientation; children hidden in other tabs
		// or deeper in stacks are not.
		if(config.orientation != Configuration.ORIENTATION_UNDEFINED)
		{
			Activity activity = getCurrentChildActivity();
			if(activity instanceof NZChildOrientationListener)
			{
				((NZChildOrientationListener)activity).refreshOrientation(config.orientation);
			}
		}
		super.onConfigurationChanged(config);
	}
	
	/** onDestroy
	 * Destroy all activities held by the group manager. 
	 * 
	 */
	@Override
	protected void onDestroy ()
	{
		// Destroys every child in the manager, including the stacks of tabs that are not showing,
		// before the group itself.
		this.getLocalActivityManager().dispatchDestroy(true);
		super.onDestroy();
	}
	
	/** setTitle
	 * Sets the title for the parent activity.
	 * 
	 */
	@Override
	public void setTitle(CharSequence title)
	{
		super.setTitle(title);
		// Mirrors the new title into the navigation bar text.
		m_navtitle.setText(getTitle());
	}

	/** refreshNavigationLayout
	 *  Looks up the template of the view with the given id and applies its
	 *  navigation bar colors and background image.
	 * 
	 * @param id view id whose template should be applied.
	 * 
	 */
	private void refreshNavigationLayout(String id) 
	{
		NZAppBuilder builder = NZInitializerActivity.getBuilder();
		NZXmlMetadata viewMetadata = builder.getViewMetadata(id);
		String templateId = null;
		NZTemplateXmlMetadata template = null;
		
		if(viewMetadata != null)
		{
			templateId = ((NZViewXmlMetadata)viewMetadata).getTemplateId();
		}
		if(templateId != null)
		{
			template = (NZTemplateXmlMetadata)builder.getTemplateMetadata(templateId);
		}
		
		// The applied template is stored as the bar's tag, so restyling is skipped when the same
		// template object is requested again.
		if(template != m_navbar.getTag())
		{			
			if(template != null)
			{
				m_navbar.setTag(template);
				// A template color of 0 means unset and falls back to the defaults.
				m_navbar.setBackgroundColor(((template.getNavTint() != 0) ? template.getNavTint() : NAV_BG_COLOR));
				m_navtitle.setTextColor(((template.getNavTextColor() != 0) ? template.getNavTextColor() : NAV_TEXT_COLOR));
				m_navtitle.setShadowLayer(3.0f, 2.0f, 2.0f, ((template.getNavTextShadowColor() != 0) ? template.getNavTextShadowColor() : NAV_SHADOW_COLOR));
				
				final URL backgroundImage = template.getNavBgImage();				
				if(backgroundImage != null)
				{
					try
					{
						// Tries the volatile cache first; any exception, including a missing
						// entry, switches to an asynchronous download.
						ByteBuffer resource = NZResourceCache.cache().getResourceFromVolatileCache(backgroundImage);
						final Bitmap image = BitmapFactory.decodeByteArray(resource.array(), 0, resource.limit());
						applyNavImage(image, template.isNavBgRepeat(), template.getNavBgAlign());
						m_navimage.setTag(backgroundImage);					
					}
					catch(Exception ex)
					{
						final NZTemplateXmlMetadata templateCopy = template;						
						// The URL is stored as the image tag before downloading, so each callback
						// can check the bar still wants this image; if a different image was
						// requested meanwhile, the result is dropped.
						m_navimage.setTag(backgroundImage);
						NZResourceDownloadManager.manager().enqueueDownload(backgroundImage, new NZResourceDownloadListener()
						{				
							@Override
							public void onDownloadFailure(Exception e)
							{
								// Callbacks post their work to the image view so view changes run
								// on its UI thread.
								m_navimage.post(new Runnable()
								{
									@Override
									public void run()
									{
										if(backgroundImage.sameFile((URL)m_navimage.getTag()) == true)
										{
											// A failed download collapses the image strip by
											// setting its height to 0.
											m_navimage.getLayoutParams().height = 0;
											m_navimage.setImageBitmap(null);
											m_navimage.setImageDrawable(null);
											m_navimage.setTag(null);
										}
									}
								});
							}
							
							@Override
							public void onDownloadFinish(URL resourceURL, ByteBuffer resource)
							{
								final Bitmap image = BitmapFactory.decodeByteArray(resource.array(), 0, resource.limit());
								m_navimage.post(new Runnable()
								{
									@Override
									public void run()
									{
										if(backgroundImage.sameFile((URL)m_navimage.getTag()) == true)
										{
											applyNavImage(image, templateCopy.isNavBgRepeat(), templateCopy.getNavBgAlign());
											m_navimage.setTag(backgroundImage);
										}
									}
								});
							}
						});						
					}
				}
			}
			else
			{					
				// Without a template, the default colors are restored and the background image is
				// cleared and collapsed.
				m_navbar.setTag(null);
				m_navbar.setBackgroundColor(NAV_BG_COLOR);
				m_navtitle.setTextColor(NAV_TEXT_COLOR);
				m_navtitle.setShadowLayer(3.0f, 2.0f, 2.0f, NAV_SHADOW_COLOR);					
				m_navimage.getLayoutParams().height = 0;
				m_navimage.setImageBitmap(null);
				m_navimage.setImageDrawable(null);
				m_navimage.setTag(null);
			}
		}
	}
	
	private void applyNavImage(Bitmap image, boolean shouldRepeat, NZTemplateXmlMetadata.NavImageAlign navImageAlign)
	{
		final Resources res = getResources();
		final float density = res.getDisplayMetrics().density;
		
		// Scales by the screen density unless the screen is at the default density. At density
		// 2.0, a 100x20 bitmap becomes 200x40.
		if(res.getDisplayMetrics().densityDpi != DisplayMetrics.DENSITY_DEFAULT)
		{
			image = Bitmap.createScaledBitmap(image, (int)(density*image.getWidth()), (int)(density*image.getHeight()), true);
		}

		// The image view takes the scaled bitmap's height.
		m_navimage.getLayoutParams().height = image.getHeight();
		if(shouldRepeat == true)
		{
			// Repeat mode tiles only horizontally, and FIT_XY stretches the drawable across the
			// view.
			NZBitmapDrawable drawable = new NZBitmapDrawable(res, image);
			drawable.setTileModeX(Shader.TileMode.REPEAT);							
			m_navimage.setScaleType(ImageView.ScaleType.FIT_XY);
			m_navimage.setImageBitmap(null);
			m_navimage.setImageDrawable(drawable);
		}
		else
		{
			m_navimage.setImageBitmap(image);
			// Left-side alignments map to FIT_START and right-side ones to FIT_END; every other
			// alignment is centred.
			switch(navImageAlign)
			{
				case TopLeft:
				case Left:
				case BottomLeft:
					m_navimage.setScaleType(ImageView.ScaleType.FIT_START);
					break;
					
				case TopRight:
				case Right:
				case BottomRight:
					m_navimage.setScaleType(ImageView.ScaleType.FIT_END);
					break;
					
				default:
					m_navimage.setScaleType(ImageView.ScaleType.FIT_CENTER);
					break;
			}
		}
	}
	
	public void setTabBarBadgeAtIndex(int which, String badgeString, boolean animate)
	{
		// Badges are created once per tab index and added invisible to the overlay, so they are
		// not shown at the wrong place before positioning.
		NZTabBarBadgeView badgeView = m_badgeViews.get(which);
		
		if(badgeView == null)
		{
			badgeView = new NZTabBarBadgeView(this);
			RelativeLayout overlayView = (RelativeLayout)findViewById(R.id.main_overlay_view);
			badgeView.setVisibility(View.INVISIBLE);
			overlayView.addView(badgeView);
			
			m_badgeViews.put(which, badgeView);
		}
		
		badgeView.setText(badgeString);
		
		final NZTabBarBadgeView badgeCopy = badgeView;
		// Positioning is posted to the badge's message queue, so it runs after this call returns,
		// using the badge and tab sizes measured by then.
		badgeView.post(new Runnable()
		{
			@Override
			public void run()
			{
				Rect itemRect = m_tabBarView.getRectForTabAtIndex(which);			
				// Centres the badge on the tab's top-right corner. With the tab bar top at 700, a
				// tab rect top of 0 and right of 120, and a 30x20 badge, the margins are top 690
				// and left 105.
				int y = m_tabBarView.getTop() + itemRect.top;
				int x = m_tabBarView.getLeft() + itemRect.right;
				
				RelativeLayout.LayoutParams aLayoutParams = (RelativeLayout.LayoutParams) badgeCopy.getLayoutParams();
				aLayoutParams.topMargin = y - badgeCopy.getHeight()/2;
				aLayoutParams.leftMargin = x - badgeCopy.getWidth()/2;
				badgeCopy.requestLayout();
				badgeCopy.setVisibility(View.VISIBLE);
				
				if(animate == true)
				{
					AnimationSet buzz = new AnimationSet(true);
					buzz.setFillAfter(true);
					buzz.setFillEnabled(true);
					buzz.setFillBefore(false);
					
					// Two bounces: 10 px up and then 10 px down, each 150 ms, starting at offsets
					// 0, 150, 300 and 450 ms.
					int times = 2;
					DecelerateInterpolator slowdown = new DecelerateInterpolator();
					int duration = 150;
					int delay = duration;
					Animation translate;
					buzz.setInterpolator(slowdown);
					for (int i = 0; i < times; i++)
					{
						translate = new TranslateAnimation(0, 0, 0, -10);
						translate.setDuration(duration);
						translate.setStartOffset(i*delay*2);
						buzz.addAnimation(translate);
						
						translate = new TranslateAnimation(0, 0, 0, 10);
						translate.setDuration(duration);
						translate.setStartOffset(i*delay*2 + delay);
						buzz.addAnimation(translate);
					}
					
					badgeCopy.startAnimation(buzz);
				}
			}
		});
	}
	
	public void setTabBarBadgeForId(String idstring, String badgeString, boolean animate)
	{
		int index = m_tabBarView.getIndexForTabWithId(idstring);
		// -1 means no tab has that id, and the call is ignored.
		if(index != -1)
		{
			setTabBarBadgeAtIndex(index, badgeString, animate);
		}
	}
	
	public void clearTabBarBadgeAtIndex(int which, boolean animate)
	{
		final NZTabBarBadgeView badgeView = m_badgeViews.get(which);
		
		// Without a badge for that index, nothing happens. The animated path fades out over 200 ms
		// and then clears the text and hides the badge; the plain path only hides it. The badge
		// stays in the map for reuse either way.
		if(badgeView != null)
		{		
			if(animate == true)
			{
				Animation fadeout = new AlphaAnimation(1.0f, 0.0f);
				fadeout.setDuration(200);
				fadeout.setAnimationListener(new Animation.AnimationListener() 
				{
					@Override
					public void onAnimationStart(Animation animation) { }
					@Override
					public void onAnimationRepeat(Animation animation) { }
					
					@Override
					public void onAnimationEnd(Animation animation) 
					{
						badgeView.setText(null);
						badgeView.setVisibility(View.INVISIBLE);
					}
				});
				
				badgeView.startAnimation(fadeout);
			}
			else
			{
				badgeView.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	public void clearTabBarBadgeForId(String idstring, boolean animate)
	{
		// -1 means no tab has that id, and the call is ignored.
		int index = m_tabBarView.getIndexForTabWithId(idstring);
		if(index != -1)
		{
			clearTabBarBadgeAtIndex(index, animate);
		}
	}
	
	public static Class<? extends Activity> getActivityClass(String id) 
	{
		// Falls back to NZChildActivity when the id has no view metadata or the metadata names no
		// class.
		Class<? extends Activity> activityClass = NZChildActivity.class;
		NZAppBuilder builder = NZInitializerActivity.getBuilder();
		NZXmlMetadata viewMetadata = builder.getViewMetadata(id);
		
		if(viewMetadata != null)
		{
			Class<? extends Activity> lookupClass = ((NZViewXmlMetadata)viewMetadata).getActivityClass();
			activityClass = (lookupClass != null) ? lookupClass : activityClass;
		}
		
		return activityClass;
	}

	@Override
	public void onBackPressed() 
	{
		try
		{
			// Any exception from the default back handling ends the activity with finish instead.
			super.onBackPressed();
		}
		catch(Exception e)
		{
			this.finish();
		}
	}
}
