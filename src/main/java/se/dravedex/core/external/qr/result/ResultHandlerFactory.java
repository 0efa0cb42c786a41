/*
 * Turns a raw decoded barcode into a handler for it. The raw Result is first parsed into a typed
 * ParsedResult, and that parsed type picks which ResultHandler subclass wraps it together with the
 * calling activity.
 */
package se.dravedex.core.external.qr.result;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;

import se.dravedex.core.external.qr.QRActivity;

public final class ResultHandlerFactory {

  private ResultHandlerFactory() {
  }

  private static ParsedResult parseResult(Result rawResult) {
    return ResultParser.parseResult(rawResult);
  }

  /**
   * The product, ISBN and fallback text handlers also receive the raw Result alongside the parsed
   * one.
   */
  public static ResultHandler makeResultHandler(QRActivity activity, Result rawResult) {
    ParsedResult result = parseResult(rawResult);
    switch (result.getType()) {
      case ADDRESSBOOK:
        return new AddressBookResultHandler(activity, result);
      case EMAIL_ADDRESS:
        return new EmailAddressResultHandler(activity, result);
      case PRODUCT:
        return new ProductResultHandler(activity, result, rawResult);
      case URI:
          return new URIResultHandler(activity, result);
      case GEO:
        return new GeoResultHandler(activity, result);
      case TEL:
        return new TelResultHandler(activity, result);
      case SMS:
        return new SMSResultHandler(activity, result);
      case CALENDAR:
        return new CalendarResultHandler(activity, result);
      case WIFI:
        return new WifiResultHandler(activity, result);
      case ISBN:
        return new ISBNResultHandler(activity, result, rawResult);
      // Any parsed type not listed above, such as plain text, falls back to the text handler.
      default:
            return new TextResultHandler(activity, result, rawResult);
    }
  }

}
