/*
 * Launcher screen that resets the app's shared services and starts building the app from an XML
 * description. Both onCreate and onNewIntent run the same setup: close the services, install
 * preferences, reopen them, start an NZAppBuilder and check push registration. The instance and
 * builder sit in static fields for other code to reach, and are dropped on destroy or on a build
 * error.
 */
package se.dravedex.hif;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import java.net.UnknownHostException;

import se.dravedex.core.broadcast.NZBroadcastCenter;
import se.dravedex.core.builders.NZAppBuilder;
import se.dravedex.core.data.NZDataCenter;
import se.dravedex.core.data.NZPreferences;
import se.dravedex.core.resmgt.NZResourceCache;
import se.dravedex.core.resmgt.NZResourceDownloadManager;
import se.dravedex.hif.gcm.GCMRegistry;
import se.dravedex.utils.NZUtils;

public class NZInitializerActivity extends Activity
							   implements NZAppBuilder.ErrorOnBuildListener {

	/**
	 * A splash result under this code finishes on RESULT_BACKKEY and otherwise relaunches this
	 * activity.
	 */
	public static final int REQ_SPLASH = 100;
	public static final int RESULT_BACKKEY = 200;

	/**
	 * Picks both the XML string resource, asset or URL, and the flag passed to the builder's
	 * start.
	 */
	public static boolean XML_USES_ASSET = false;

	private static NZInitializerActivity sm_initializerActivity;
	private static NZAppBuilder sm_builder;

	private String m_uniqueId;
	private Handler m_handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		sm_initializerActivity = this;

		m_handler = new Handler();
		m_uniqueId = NZUtils.getUniqueId(this);

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.main);

		initializeNZMainActivity();
	}

	private void initializeNZMainActivity() {
		// The same four closes also run in onDestroy and errorOccured, so every setup, including
		// one from onNewIntent, starts from closed services.
		NZDataCenter.close();
		NZResourceDownloadManager.close();
		NZResourceCache.close();
		NZBroadcastCenter.close();

		SharedPreferences sp = getSharedPreferences(
                            	NZPreferences.DRAVEDEX_PREFERENCES,
                            	Context.MODE_PRIVATE);

		NZPreferences.setPreferences(sp);

        NZResourceCache.cache(this.getApplicationContext());
        NZResourceDownloadManager.manager();
		NZDataCenter.dataCenter().helper(this.getApplicationContext());

		sm_builder = new NZAppBuilder(
				this.getString(XML_USES_ASSET
							? R.string.dravedex_xml_asset : R.string.dravedex_xml_url));

		// Registered before start so errors from the build reach errorOccured.
		sm_builder.setErrorOnBuildListener(this);
		sm_builder.start(XML_USES_ASSET);
		// Looks the id up again instead of using m_uniqueId, which only onCreate sets.
		GCMRegistry.checkRegistration(this, NZUtils.getUniqueId(this), null);
	}

	/**
	 * Detaches the error listener before dropping both static references; calling it again once
	 * cleared changes nothing.
	 */
	public static void clearInstance() {
		if(sm_builder != null)
			sm_builder.setErrorOnBuildListener(null);

		sm_initializerActivity = null;
		sm_builder = null;
	}

	public static NZInitializerActivity getInstance() {
		return sm_initializerActivity;
	}

	public static NZAppBuilder getBuilder() {
		return sm_builder;
	}

	public String getUniqueId() {
		return this.m_uniqueId;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch(requestCode) {
		case REQ_SPLASH:

			// Any other result, including a cancel, starts this activity again with
			// FLAG_ACTIVITY_BROUGHT_TO_FRONT.
			if(resultCode == RESULT_BACKKEY) {
				finish();
			}
			else {
				Intent intent = new Intent(this, NZInitializerActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				startActivity(intent);
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		NZDataCenter.close();
		NZResourceDownloadManager.close();
		NZResourceCache.close();
		NZBroadcastCenter.close();

		clearInstance();
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);

		initializeNZMainActivity();
	}

	/**
	 * Rethrows the exception only to branch on its type: an unknown host also shows a toast,
	 * posted through m_handler created in onCreate, and any other exception is only printed;
	 * either way the services close and the activity finishes.
	 */
	public void errorOccured(Exception ex) {

		try {
			throw ex;
		}catch(final UnknownHostException e) {
			m_handler.post(new Runnable() {
				public void run() {
					Toast.makeText(
							NZInitializerActivity.this,
							"This application works better with an internet connection.",
							2000)
								.show();

				}
			});
			e.printStackTrace();
		}catch(Exception e) {
			e.printStackTrace();
		}

		NZDataCenter.close();
		NZResourceDownloadManager.close();
		NZResourceCache.close();
		NZBroadcastCenter.close();

		clearInstance();
		this.finish();
	}
}
