/*
 * Static factory with a private constructor; each build call returns a new
 * DefaultOpenCameraInterface.
 */
package se.dravedex.core.external.qr.camera.open;

/** Hands out the default, package-private {@link OpenCameraInterface}. */
public final class OpenCameraInterfaceFactory {

  private OpenCameraInterfaceFactory() {
  }

  public static OpenCameraInterface build() {
    return new DefaultOpenCameraInterface();
  }
}
