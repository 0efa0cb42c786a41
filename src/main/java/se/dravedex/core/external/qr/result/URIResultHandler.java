/*
 * Wraps a parsed URI result; only the result reaches ResultHandler for getDisplayContents.
 */
package se.dravedex.core.external.qr.result;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;

public final class URIResultHandler extends ResultHandler {

  public URIResultHandler(Activity activity, ParsedResult result) {
    super(result);
  }
}
