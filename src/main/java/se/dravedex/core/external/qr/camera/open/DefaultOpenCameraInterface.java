/*
 * Supplies a camera by calling the platform's static, argument-less Camera.open().
 */
package se.dravedex.core.external.qr.camera.open;

import android.hardware.Camera;

/** The default implementation. */
final class DefaultOpenCameraInterface implements OpenCameraInterface {

  @Override
  public Camera open() {
    return Camera.open();
  }
}
