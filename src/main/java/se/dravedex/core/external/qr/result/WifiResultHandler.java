/*
 * Wraps a parsed Wi-Fi result; only the result reaches ResultHandler for getDisplayContents.
 */
package se.dravedex.core.external.qr.result;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;

public final class WifiResultHandler extends ResultHandler {

  public WifiResultHandler(Activity activity, ParsedResult result) {
    super(result);
  }
}
