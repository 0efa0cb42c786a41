/*
 * Wraps a parsed SMS result; only the result reaches ResultHandler for getDisplayContents.
 */
package se.dravedex.core.external.qr.result;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;

public final class SMSResultHandler extends ResultHandler {

  public SMSResultHandler(Activity activity, ParsedResult result) {
    super(result);
  }
}
