// Stand-in for Google's GCM client library, which no registry serves: register() makes a registration id at once.
package com.google.android.gcm;

import android.content.Context;
import android.util.Log;

import java.util.UUID;

public final class GCMRegistrar {

  private GCMRegistrar() {
  }

  /** The real client answers through its intent service; this one returns a new id. */
  public static String register(Context context, String... senderIds) {
    // The real register returns void; senderIds are ignored here.
    String registrationId = "stub-" + UUID.randomUUID();
    Log.i("GCMRegistrar", "register " + registrationId);
    return registrationId;
  }
}
