/*
 * Keeps the parsed result given at construction, and getDisplayContents returns its display text,
 * which QRActivity puts in its result. The package-private constructor limits subclasses to this
 * package.
 */
package se.dravedex.core.external.qr.result;

import com.google.zxing.client.result.ParsedResult;

/** Base of the handlers that ResultHandlerFactory makes, one per parsed barcode type. */
public abstract class ResultHandler {

  private final ParsedResult m_result;

  ResultHandler(ParsedResult result) {
    m_result = result;
  }

  public CharSequence getDisplayContents() {
    return m_result.getDisplayResult();
  }
}
