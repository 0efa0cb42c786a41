/*
 * Builds one TextView per tab from the tab bar metadata: a title with the icon above it, decoded
 * from bytes in the resource cache. Each tab gets colour and background state lists keyed on the
 * selected state, and icons recoloured with gradients. Tabs share the bar's width equally. A tap
 * or a call to check marks one tab selected and the others not, sets their text shadows and
 * reports the choice to the listener. m_tabs and the child views share indices, so
 * initializeFromXmlMetaDataAndCache must run before check, getRectForTabAtIndex or
 * getIndexForTabWithId. The listener must be set before the first selection.
 */
package se.dravedex.ui.customviews;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.nio.ByteBuffer;
import java.util.List;

import se.dravedex.core.resmgt.NZResourceCache;
import se.dravedex.hif.tabbar.NZTabBarTabListener;
import se.dravedex.hif.tabbar.NZTabBarTabXmlMetadata;
import se.dravedex.hif.tabbar.NZTabBarXmlMetadata;

/**
 * A row of equally wide tabs, each its icon over its title, built from the tab bar metadata.
 * One tab is selected at a time; a tab's colours follow its selected state. A colour of 0 in the
 * metadata is unset and gets a default that reads on the dark default bar (icons keep their own
 * colours, shadows stay off).
 */
public class NZTabBarView extends LinearLayout
{
	public static final int BAR_COLOR = Color.BLACK;
	public static final int TEXT_COLOR = Color.LTGRAY;
	public static final int TEXT_COLOR_SELECTED = Color.WHITE;
	public static final int BG_COLOR_SELECTED = 0x40FFFFFF;
	
	private static final int[] SelectedState = { android.R.attr.state_selected };
	private static final int[] NormalState = {};
	/**
	 * Converted to pixels with the display density in initializeFromXmlMetaDataAndCache.
	 */
	private static final float ICON_SIZE = 30;	// dp
	
	private List<NZTabBarTabXmlMetadata> m_tabs;
	private NZTabBarTabListener m_listener;
	
	public NZTabBarView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}
	
	/** initializeFromXmlMetaDataAndCache
	 * Makes one tab per tab metadata, its icon decoded from the cached bytes.
	 */
	public void initializeFromXmlMetaDataAndCache(NZTabBarXmlMetadata metadata, NZResourceCache cache)
	{
		// At density 1.5 this gives 45px.
		int iconSize = (int)(ICON_SIZE * getResources().getDisplayMetrics().density);
		setBackgroundColor(colorOr(metadata.getTabBarTint(), BAR_COLOR));
		m_tabs = metadata.getTabXmlMetadataGroup();
		
		for(int i = 0; i < m_tabs.size(); i++)
		{
			final NZTabBarTabXmlMetadata tab = m_tabs.get(i);
			final int index = i;
			TextView tabView = new TextView(getContext());
			tabView.setText(tab.getTitle());
			tabView.setTextSize(11);
			tabView.setGravity(Gravity.CENTER);
			// Integer division: a 45px icon gives 5px of padding above and below.
			tabView.setPadding(0, iconSize/8, 0, iconSize/8);
			// A state list uses the first spec that matches, and the empty NormalState matches
			// everything, so SelectedState must come first.
			tabView.setTextColor(new ColorStateList(new int[][] { SelectedState, NormalState },
					new int[] { colorOr(tab.getTextColorSelected(), TEXT_COLOR_SELECTED), colorOr(tab.getTextColor(), TEXT_COLOR) }));
			
			StateListDrawable background = new StateListDrawable();
			background.addState(SelectedState, new ColorDrawable(colorOr(tab.getBackgroundColorSelected(), BG_COLOR_SELECTED)));
			// The normal background takes the colour as given, so an unset 0 gives a transparent
			// background.
			background.addState(NormalState, new ColorDrawable(tab.getBackgroundColor()));
			tabView.setBackgroundDrawable(background);
			
			try
			{
				ByteBuffer resource = cache.getResource(tab.getIconURL());
				// Decodes from index 0 up to limit, so the cached data must start at the backing
				// array's first byte.
				Bitmap icon = BitmapFactory.decodeByteArray(resource.array(), 0, resource.limit());
				StateListDrawable icons = new StateListDrawable();
				icons.addState(SelectedState, colorIcon(icon, tab.getIconColorTopSelected(), tab.getIconColorBottomSelected()));
				icons.addState(NormalState, colorIcon(icon, tab.getIconColorTop(), tab.getIconColorBottom()));
				// setCompoundDrawables uses the bounds as they are, so without them the icon would
				// not be drawn at the chosen size.
				icons.setBounds(0, 0, iconSize, iconSize);
				tabView.setCompoundDrawables(null, icons, null, null);
			}
			catch(Exception ex)
			{
				// Without its icon the tab shows its title only.
			}
			
			tabView.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view)
				{
					// index is a final copy of i, so each listener selects its own tab.
					check(index);
				}
			});
			// A width of 0 with weight 1 gives each tab an equal share of the bar.
			addView(tabView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
		}
	}
	
	public void setTabBarTabListener(NZTabBarTabListener listener)
	{
		m_listener = listener;
	}
	
	/** check
	 * Selects a tab and tells the listener, as a tap on it does.
	 */
	public void check(int which)
	{
		for(int i = 0; i < getChildCount(); i++)
		{
			TextView tabView = (TextView)getChildAt(i);
			tabView.setSelected(i == which);
			// An unset shadow colour of 0 is fully transparent, so no shadow shows.
			tabView.setShadowLayer(1.0f, 0.0f, 1.0f, (i == which) ? m_tabs.get(i).getShadowColorSelected() : m_tabs.get(i).getShadowColor());
		}
		// There is no null check, so a listener must be set before any tab is selected; an index
		// outside m_tabs throws.
		m_listener.onTabItemSelected(m_tabs.get(which), which);
	}
	
	/** getRectForTabAtIndex
	 * @return the tab's bounds within the bar
	 */
	public Rect getRectForTabAtIndex(int which)
	{
		// Child positions are known only after layout; before that the rectangle is all zeros, and
		// an index without a child gives a null view.
		View tabView = getChildAt(which);
		return new Rect(tabView.getLeft(), tabView.getTop(), tabView.getRight(), tabView.getBottom());
	}
	
	/** getIndexForTabWithId
	 * @return index of the tab whose target is the given view id, else -1
	 */
	public int getIndexForTabWithId(String id)
	{
		for(int i = 0; i < m_tabs.size(); i++)
		{
			// The first matching tab wins; a tab with a null target throws here.
			if(m_tabs.get(i).getTarget().equals(id))
				return i;
		}
		return -1;
	}
	
	private static int colorOr(int color, int fallback)
	{
		// Because 0 means unset, fully transparent black can never be chosen as a colour.
		return (color != 0) ? color : fallback;
	}
	
	/**
	 * Paints the icon's shape with a top to bottom gradient; unset colours keep the icon as it is.
	 */
	private Drawable colorIcon(Bitmap icon, int top, int bottom)
	{
		// With both ends unset, the icon is wrapped unchanged.
		if(top == 0 && bottom == 0)
			return new NZBitmapDrawable(getResources(), icon);
		
		Bitmap colored = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(colored);
		canvas.drawBitmap(icon, 0, 0, null);
		Paint paint = new Paint();
		// A single set end fills both ends: a red top with an unset bottom gives solid red.
		paint.setShader(new LinearGradient(0, 0, 0, icon.getHeight(), colorOr(top, bottom), colorOr(bottom, top), Shader.TileMode.CLAMP));
		// SRC_IN keeps the gradient only where the icon has alpha, so the icon keeps its shape but
		// takes the new colours.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawPaint(paint);
		return new NZBitmapDrawable(getResources(), colored);
	}
}
