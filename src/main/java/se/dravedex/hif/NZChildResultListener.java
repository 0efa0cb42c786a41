package se.dravedex.hif;

import android.content.Intent;

public interface NZChildResultListener {
	/**
	 * Carries the result code and data of the child popped above this one.
	 */
	void resultReceived(int resultCode, Intent data);
}
