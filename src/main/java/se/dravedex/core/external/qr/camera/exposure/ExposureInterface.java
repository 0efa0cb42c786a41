package se.dravedex.core.external.qr.camera.exposure;

import android.hardware.Camera;

/** Injectable interface to change exposure behavior depending on light/dark setting. */
public interface ExposureInterface {
  /**
   * Returns nothing, so any change must be made on the passed parameters.
   */
  void setExposure(Camera.Parameters parameters, boolean lightOn);
}
