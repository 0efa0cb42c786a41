/*
 * A TextView styled entirely in its constructor: red background with rounded corners, bold white
 * 12sp text, centred, at least 20dp square with 5dp padding at each side.
 */
package se.dravedex.ui.customviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.PaintDrawable;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A small round red badge with white text, laid over a tab's top-right corner.
 */
public class NZTabBarBadgeView extends TextView
{
	public NZTabBarBadgeView(Context context)
	{
		super(context);
		// Converts dp to pixels: at density 2.0 the corner radius is 20px, the minimum size 40px
		// and the side padding 10px.
		float density = getResources().getDisplayMetrics().density;
		PaintDrawable background = new PaintDrawable(Color.RED);
		background.setCornerRadius(10 * density);
		setBackgroundDrawable(background);
		setTextColor(Color.WHITE);
		// setTextSize(int) already takes sp, so it is not multiplied by density.
		setTextSize(12);
		setTypeface(Typeface.DEFAULT_BOLD);
		setGravity(Gravity.CENTER);
		setMinWidth((int)(20 * density));
		setMinHeight((int)(20 * density));
		setPadding((int)(5 * density), 0, (int)(5 * density), 0);
	}
}
