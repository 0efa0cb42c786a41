package se.dravedex.core.external.qr;

/** Enumerates the possible sources of a barcode launch intent, from ZXing's perspective. */
public enum IntentSource {
  NATIVE_APP_INTENT, // From another Zxing app
  PRODUCT_SEARCH_LINK, // From a product search link
  ZXING_LINK, // From a Zxing.org web redirect
  /**
   * Fallback value for a launch matching none of the sources above.
   */
  NONE
  ;
}
