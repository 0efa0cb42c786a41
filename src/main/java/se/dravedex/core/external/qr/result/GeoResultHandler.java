/*
 * Wraps a parsed geo result; only the result reaches ResultHandler for getDisplayContents.
 */
package se.dravedex.core.external.qr.result;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;

public final class GeoResultHandler extends ResultHandler {

  public GeoResultHandler(Activity activity, ParsedResult result) {
    super(result);
  }
}
