/*
 * Screen that shows the view id from its launch intent as its title text, with a refresh that does
 * nothing.
 */
package se.dravedex.hif;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

public class NZChildActivity extends Activity implements NZChildFramework {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String viewId = getIntent().getStringExtra(NZParentActivity.EXTRA_VIEWID);

		this.setContentView(R.layout.child_main);
		
		TextView tv = (TextView)findViewById(R.id.child_title);
		tv.setText(viewId);
	}
	
	@Override
	public void refreshView() {
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling super reports every key as unhandled.
		return false;
	}
	
	@Override
	public void onBackPressed() {
		// If the default back handling throws, the activity is closed directly.
		try {
			super.onBackPressed();
		} catch (Exception ex) {
			finish();
		}
	}
}
