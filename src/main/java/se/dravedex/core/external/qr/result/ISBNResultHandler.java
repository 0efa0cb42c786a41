/*
 * Wraps a parsed ISBN result; of its three arguments, only the parsed result reaches ResultHandler
 * for getDisplayContents.
 */
package se.dravedex.core.external.qr.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

public final class ISBNResultHandler extends ResultHandler {

  public ISBNResultHandler(Activity activity, ParsedResult result, Result rawResult) {
    super(result);
  }
}
