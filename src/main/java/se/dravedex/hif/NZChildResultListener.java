package se.dravedex.hif;

import android.content.Intent;

public interface NZChildResultListener {
	/**
	 * Carries the request code and data, but no result code.
	 */
	void resultReceived(int requestCode, Intent data);
}
