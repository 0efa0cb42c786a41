/*
 * Drives QRActivity with synthetic camera frames and checks the scan result, the choice of result
 * handler, and how the QR reader module reacts to a scan or a cancel. Frames go straight to the
 * shadow camera's preview callback. The module's request for the scanner is taken from its shadow
 * and answered with receiveResult, the way the system would pass a result back between activities.
 */
package se.dravedex.core.external.qr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import se.dravedex.core.external.qr.result.*;
import se.dravedex.hif.NZParentActivity;
import se.dravedex.hif.TestSupport;
import se.dravedex.hif.modules.qrreader.EAModuleQRReader;
import se.dravedex.hif.modules.qrreader.QRWebViewActivity;

@RunWith(RobolectricTestRunner.class)
public class QRActivityTest
{
	private static final String URL = "http://localhost:8080/news.sql";

	/** Starts QRActivity from the intent and hands its camera a blank 640x480 NV21 frame, then one holding a QR code of text. */
	private static QRActivity scan(Intent intent, String text) throws Exception
	{
		// setup() takes the activity through create and resume, which opens its camera; the camera
		// is then read from the private m_camera field.
		QRActivity qr = Robolectric.buildActivity(QRActivity.class, intent).setup().get();
		ShadowCamera camera = shadowOf((Camera)ReflectionHelpers.getField(qr, "m_camera"));
		// An NV21 frame is 640x480 luminance bytes followed by half as many chroma bytes: 307200 +
		// 153600 = 460800. Filling it with 255 makes a blank white image, which must leave the
		// scanner running.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		Arrays.fill(frame, (byte)255);
		camera.invokePreviewCallback(frame);
		assertFalse(qr.isFinishing());

		// Dark modules of a 300x300 code are written as 0 into the luminance plane, offset by 170
		// columns and 90 rows so that the code sits centred: (640-300)/2 = 170 and (480-300)/2 =
		// 90.
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		for(int y = 0; y < 300; y++)
			for(int x = 0; x < 300; x++)
				if(code.get(x, y))
					frame[(y + 90) * 640 + x + 170] = 0;
		camera.invokePreviewCallback(frame);
		return qr;
	}

	@Test
	public void frameWithCodeFinishesWithItsText() throws Exception
	{
		// With no intent, a successful scan finishes with RESULT_OK and puts the text in the "qr"
		// extra.
		QRActivity qr = scan(null, URL);
		assertTrue(qr.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(qr).getResultCode());
		assertEquals(URL, shadowOf(qr).getResultIntent().getStringExtra("qr"));
	}

	@Test
	public void factoryPicksHandlerByType()
	{
		// URL text gets a URIResultHandler and plain text gets a TextResultHandler, even though
		// the first argument is null.
		assertTrue(ResultHandlerFactory.makeResultHandler(null, new Result(URL, null, null, BarcodeFormat.QR_CODE)) instanceof URIResultHandler);
		assertTrue(ResultHandlerFactory.makeResultHandler(null, new Result("Go team", null, null, BarcodeFormat.QR_CODE)) instanceof TextResultHandler);
	}

	/** Waits for the module's request for QRActivity, as the system would start it. */
	private static Intent request(NZParentActivity parent, Activity module) throws Exception
	{
		ShadowActivity shadow = shadowOf(module);
		// Robolectric's shadow answers getParent() from its own field, which the group never sets.
		shadow.setParent(parent);
		// The module asks for the scanner on its own schedule, so the looper is run for up to 5 s
		// until the request appears.
		TestSupport.waitFor(() -> shadow.peekNextStartedActivityForResult() != null, 5000);
		Intent intent = shadow.getNextStartedActivityForResult().intent;
		assertEquals(QRActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void scanInModuleOpensWebView() throws Exception
	{
		NZParentActivity parent = TestSupport.launchApp().get();
		// Tab 2 is the Scan tab, whose root is the QR reader module.
		parent.switchToTab(2);
		Activity module = parent.getCurrentChildActivity();
		assertTrue(module instanceof EAModuleQRReader);
		Intent intent = request(parent, module);
		QRActivity qr = scan(intent, URL);
		// Hands the scanner's result code and intent back to the module, which then pushes a web
		// view screen that loads the scanned URL.
		shadowOf(module).receiveResult(intent, shadowOf(qr).getResultCode(), shadowOf(qr).getResultIntent());

		Activity web = parent.getCurrentChildActivity();
		assertTrue(web instanceof QRWebViewActivity);
		// The web view is the first child of the content frame.
		WebView view = (WebView)((ViewGroup)web.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(URL, shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void cancelledScanPopsModule() throws Exception
	{
		NZParentActivity parent = TestSupport.launchApp().get();
		Activity root = parent.getCurrentChildActivity();
		// Pushes v443 onto the first tab's stack, so that the cancel has a screen to pop back to.
		parent.pushActivityToNavigation("v443", new Intent());
		Activity module = parent.getCurrentChildActivity();
		assertTrue(module instanceof EAModuleQRReader);
		Intent intent = request(parent, module);
		QRActivity qr = Robolectric.buildActivity(QRActivity.class, intent).setup().get();
		// Back finishes the scanner without a scan; once the module gets that result it pops
		// itself, leaving the root on top.
		qr.onBackPressed();
		shadowOf(module).receiveResult(intent, shadowOf(qr).getResultCode(), shadowOf(qr).getResultIntent());
		assertSame(root, parent.getCurrentChildActivity());
	}

	@Test
	public void scanTabOpensOneScannerAndACancelLeavesIt() throws Exception
	{
		ActivityController<NZParentActivity> controller = TestSupport.launchApp();
		NZParentActivity parent = controller.get();
		parent.switchToTab(2);
		Activity module = parent.getCurrentChildActivity();
		Intent intent = request(parent, module);
		// Another second of looper time must not bring a second scanner request.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(shadowOf(module).peekNextStartedActivityForResult());

		// The system pauses the group while the scanner shows, and resumes it after the result.
		controller.pause();
		// Back cancels the scan; after the group resumes, the module at the tab root must stay
		// current and must not start the scanner again.
		QRActivity qr = Robolectric.buildActivity(QRActivity.class, intent).setup().get();
		qr.onBackPressed();
		shadowOf(module).receiveResult(intent, shadowOf(qr).getResultCode(), shadowOf(qr).getResultIntent());
		controller.resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(shadowOf(module).peekNextStartedActivityForResult());
		assertSame(module, parent.getCurrentChildActivity());
	}
}
