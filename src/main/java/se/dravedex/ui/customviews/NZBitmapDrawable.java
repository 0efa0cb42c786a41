/*
 * A BitmapDrawable built with the given resources, so the bitmap is scaled for their display
 * density.
 */
package se.dravedex.ui.customviews;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A bitmap drawable sized for the given resources' density (tiled nav bar images, tab icons).
 */
public class NZBitmapDrawable extends BitmapDrawable
{
	public NZBitmapDrawable(Resources res, Bitmap bitmap)
	{
		super(res, bitmap);
	}
}
