/*
 * Maps the network-type string of an intent to one of three Wi-Fi security kinds.
 */
package se.dravedex.core.external.qr.wifi;

enum NetworkType {

  WEP,
  WPA,
  NO_PASSWORD;

  /**
   * A null string and "nopass" both mean no password, and matching is case-sensitive, so "wpa"
   * throws.
   */
  static NetworkType forIntentValue(String networkTypeString) {
    if (networkTypeString == null) {
      return NO_PASSWORD;
    }
    if ("WPA".equals(networkTypeString)) {
      return WPA;
    }
    if ("WEP".equals(networkTypeString)) {
      return WEP;
    }
    if ("nopass".equals(networkTypeString)) {
      return NO_PASSWORD;
    }
    throw new IllegalArgumentException(networkTypeString);
  }

}
