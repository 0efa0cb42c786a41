/*
 * Wraps a parsed telephone result; only the result reaches ResultHandler for getDisplayContents.
 */
package se.dravedex.core.external.qr.result;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;

public final class TelResultHandler extends ResultHandler {

  public TelResultHandler(Activity activity, ParsedResult result) {
    super(result);
  }
}
