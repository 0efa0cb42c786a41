/*
 * Launches the app and waits until the first list has data rows and has laid out more than its two
 * spacers. It then prints the navigation title, the tab labels and each row's text to standard
 * output. texts walks a view tree depth first, joining the text of every visible, non-empty
 * TextView with " | ", so rows without text, such as the spacers, print nothing.
 */
package se.dravedex.hif;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (./start): runs the app in its host, Robolectric, against the stand-in
 * content server and prints what its first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		NZParentActivity parent = TestSupport.launchApp().get();
		ListView list = (ListView)parent.getCurrentChildActivity().findViewById(R.id.list);
		// The header and footer spacers are always there; rows come with the data set.
		TestSupport.waitFor(() -> list.getAdapter().getCount() > 2 && list.getChildCount() > 2, 20000);

		System.out.println("Navigation bar: " + ((TextView)parent.findViewById(R.id.main_nav_title)).getText());
		System.out.println("Tabs: " + texts(parent.findViewById(R.id.main_menu), new StringBuilder()));
		for(int i = 0; i < list.getChildCount(); i++)
		{
			String row = texts(list.getChildAt(i), new StringBuilder()).toString();
			if(row.length() > 0)
				System.out.println("Row: " + row);
		}
	}

	private static StringBuilder texts(View view, StringBuilder out)
	{
		if(view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView)view).length() > 0)
			out.append(out.length() > 0 ? " | " : "").append(((TextView)view).getText());
		for(int i = 0; view instanceof ViewGroup && i < ((ViewGroup)view).getChildCount(); i++)
			texts(((ViewGroup)view).getChildAt(i), out);
		return out;
	}
}
