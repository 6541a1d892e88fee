/*
 * Drives the barcode scanner under Robolectric from MainEntry and checks both ways a scan can end.
 * scan() builds BarcodeActivity from the intent that MainEntry starts. handBack() returns that
 * activity's result to MainEntry, so it must follow scan(). One test feeds a generated QR frame
 * and expects its text to reach the engine. The other registers no camera and expects the
 * scan-failed toast.
 */
package com.ztgame.barcode.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.valrovo.wob.MainEntry;
import com.zeus.animal.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BarcodeActivityTest {

	private MainEntry main;

	@Before
	public void start() {
		main = (MainEntry) AppHost.start().get();
	}

	@Test
	public void decodedCodeReachesTheEngine() throws Exception {
		// Registers camera 0 so the scanner has one to open; the no-camera test leaves this out.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		BarcodeActivity scanner = scan();
		shadowOf((Camera) AppHost.field(scanner, "camera")).invokePreviewCallback(frame("room 7 code", 640, 480));
		handBack(scanner);
		assertTrue(AppHost.engine().contains("sdkObj.CallBack(BarcodeResult|room 7 code)"));
	}

	@Test
	public void noCameraShowsScanFailed() {
		handBack(scan());
		assertEquals("扫描失败", ShadowToast.getTextOfLatestToast());
	}

	private BarcodeActivity scan() {
		main.StartBarcode("");
		// Peeking rather than getting leaves the intent queued, so handBack can later take it as
		// the request being answered.
		Intent intent = shadowOf(main).peekNextStartedActivity();
		return Robolectric.buildActivity(BarcodeActivity.class, intent).setup().get();
	}

	private void handBack(BarcodeActivity scanner) {
		assertTrue(scanner.isFinishing());
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), shadowOf(scanner).getResultCode(),
				shadowOf(scanner).getResultIntent());
	}

	/** An NV21 preview frame with a QR code of text on white. */
	private static byte[] frame(String text, int width, int height) throws Exception {
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
		// For 640x480 in NV21 this is 307200 luma bytes, then 153600 interleaved chroma bytes;
		// chroma 128 means no colour.
		byte[] frame = new byte[width * height * 3 / 2];
		Arrays.fill(frame, 0, width * height, (byte) 0xFF);
		Arrays.fill(frame, width * height, frame.length, (byte) 128);
		for (int y = 0; y < 400; y++) {
			for (int x = 0; x < 400; x++) {
				if (code.get(x, y)) {
					// Offsets 120 and 40 centre the 400-pixel code, as (640-400)/2 and
					// (480-400)/2; dark modules get luma 0, which is black.
					frame[(y + 40) * width + x + 120] = 0;
				}
			}
		}
		return frame;
	}
}
