package se.dravedex.core.external.qr.camera.open;

import android.hardware.Camera;

/** Injectable interface to the static {@link Camera#open()} method. */
public interface OpenCameraInterface {
  /**
   * Lets callers swap in another way of obtaining the camera.
   */
  Camera open();
}
