// Stand-in for Google Analytics' EasyTracker (Android SDK v2), which no registry serves: it logs each call.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public final class EasyTracker {

  static final String TAG = "EasyTracker";
  private static final EasyTracker INSTANCE = new EasyTracker();
  private static final Tracker TRACKER = new Tracker();

  public static EasyTracker getInstance() {
    return INSTANCE;
  }

  public static Tracker getTracker() {
    return TRACKER;
  }

  public void activityStart(Activity activity) {
    Log.i(TAG, "activityStart " + activity.getClass().getSimpleName());
  }

  public void activityStop(Activity activity) {
    Log.i(TAG, "activityStop " + activity.getClass().getSimpleName());
  }

  /**
   * The context is ignored here, while the real EasyTracker reads its settings through it.
   */
  public void setContext(Context context) {
    Log.i(TAG, "setContext");
  }
}
