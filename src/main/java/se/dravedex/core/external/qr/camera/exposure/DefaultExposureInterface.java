package se.dravedex.core.external.qr.camera.exposure;

import android.hardware.Camera;

/**
 * This is the default implementation that does nothing.
 */
public final class DefaultExposureInterface implements ExposureInterface {

  /**
   * Leaves the parameters untouched whatever the lightOn value.
   */
  @Override
  public void setExposure(Camera.Parameters parameters, boolean lightOn) {
    // Do nothing
  }
}
