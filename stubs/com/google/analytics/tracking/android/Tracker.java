// Stand-in for Google Analytics' Tracker (Android SDK v2), which no registry serves: it logs each call.
package com.google.analytics.tracking.android;

import android.util.Log;

public final class Tracker {

  public void trackView(String view) {
    // Unlike the real Tracker, no hit is sent.
    Log.i(EasyTracker.TAG, "trackView " + view);
  }
}
