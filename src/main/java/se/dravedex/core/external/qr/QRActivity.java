/*
 * Ties the camera to the activity's lifecycle: onResume opens and configures the camera, onPause
 * releases it, and the surface callbacks track the SurfaceHolder. Either the camera or the surface
 * may be ready first, so both paths call startPreview, which starts only once both are present.
 * Each preview frame goes to the ZXing QR reader on the callback thread. The first frame that
 * decodes stops the callback and ends the activity with its result.
 */
package se.dravedex.core.external.qr;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

import se.dravedex.core.external.qr.camera.exposure.DefaultExposureInterface;
import se.dravedex.core.external.qr.camera.open.OpenCameraInterfaceFactory;
import se.dravedex.core.external.qr.result.ResultHandler;
import se.dravedex.core.external.qr.result.ResultHandlerFactory;

/**
 * Shows the camera preview and decodes its frames until one holds a QR code; finishes with
 * RESULT_OK and the code's display contents in extra "qr" (back leaves RESULT_CANCELED).
 */
public class QRActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

  /**
   * One reader serves all frames and is reset after each attempt, so no state from one frame
   * carries into the next.
   */
  private final QRCodeReader m_reader = new QRCodeReader();
  private Camera m_camera;
  private Camera.Size m_previewSize;
  private SurfaceHolder m_holder;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    SurfaceView preview = new SurfaceView(this);
    preview.getHolder().addCallback(this);
    setContentView(preview);
  }

  @Override
  protected void onResume() {
    super.onResume();
    m_camera = OpenCameraInterfaceFactory.build().open();
    Camera.Parameters parameters = m_camera.getParameters();
    new DefaultExposureInterface().setExposure(parameters, false);
    m_camera.setParameters(parameters);
    // Kept for onPreviewFrame, which needs the frame's width and height to read its bytes.
    m_previewSize = parameters.getPreviewSize();
    m_camera.setPreviewCallback(this);
    startPreview();
  }

  @Override
  protected void onPause() {
    // The callback is cleared before release, so no frame is delivered for a released camera.
    m_camera.setPreviewCallback(null);
    m_camera.stopPreview();
    m_camera.release();
    m_camera = null;
    super.onPause();
  }

  private void startPreview() {
    // The preview starts once both the camera and the surface are there.
    if (m_camera != null && m_holder != null) {
      try {
        m_camera.setPreviewDisplay(m_holder);
        m_camera.startPreview();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    m_holder = holder;
    startPreview();
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    // Dropping the holder keeps startPreview from using a destroyed surface on the next resume.
    m_holder = null;
  }

  @Override
  public void onPreviewFrame(byte[] data, Camera camera) {
    int width = m_previewSize.width;
    int height = m_previewSize.height;
    // The Y plane of the NV21 frame is the luminance the reader needs.
    PlanarYUVLuminanceSource source =
        new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
    Result rawResult;
    try {
      rawResult = m_reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
    } catch (ReaderException e) {
      return; // no code in this frame: keep scanning
    } finally {
      // Runs on both paths, after a failed decode and after a successful one.
      m_reader.reset();
    }
    // Cleared so that no later frame decodes again while the activity is finishing.
    m_camera.setPreviewCallback(null);
    ResultHandler handler = ResultHandlerFactory.makeResultHandler(this, rawResult);
    setResult(RESULT_OK, new Intent().putExtra("qr", handler.getDisplayContents().toString()));
    finish();
  }
}
