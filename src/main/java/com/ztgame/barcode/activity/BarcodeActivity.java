/*
 * The camera is opened in onCreate and registered for preview frames, but the preview starts only
 * once the layout's surface exists. Each frame is then decoded as a grey image until one holds a
 * code. The reader is reset after every frame, whether or not it found a code. onDestroy detaches
 * the callback before stopping and releasing the camera.
 */
package com.ztgame.barcode.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.zeus.animal.R;

import java.io.IOException;

/**
 * Scans a code with the back camera. A decoded code ends the screen with result code 100 and the
 * extras "result" (the text), "width" and "height" (the preview frame's size); when no camera can
 * be opened, it ends with 100 and no result. Back ends it with no result.
 */
public class BarcodeActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private Camera camera;
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_barcode_capture);
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		try {
			// Camera.open() gives the first back-facing camera, returns null when there is none,
			// and throws when the camera cannot be opened.
			camera = Camera.getNumberOfCameras() > 0 ? Camera.open() : null;
		} catch (RuntimeException e) {
			Log.e("micPhone", "camera", e);
		}
		if (camera == null) {
			// Result code 100 with a null text tells the caller no camera was opened, unlike back,
			// which leaves the default canceled result.
			finishWithResult(null, 0, 0);
			return;
		}
		camera.setPreviewCallback(this);
		((SurfaceView) findViewById(R.id.capture_preview)).getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			Log.e("micPhone", "preview", e);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// In the default NV21 preview format the first width × height bytes are luminance (640 ×
		// 480 = 307200 bytes); that region is what the reader sees.
		Camera.Size size = camera.getParameters().getPreviewSize();
		try {
			String text = reader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(data,
					size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
			finishWithResult(text, size.width, size.height);
		} catch (NotFoundException e) {
			// No code in this frame: wait for the next one.
		} finally {
			// Clears the reader's state so each frame is decoded on its own.
			reader.reset();
		}
	}

	private void finishWithResult(String result, int width, int height) {
		setResult(100, new Intent().putExtra("result", result).putExtra("width", width).putExtra("height", height));
		finish();
	}

	@Override
	protected void onDestroy() {
		if (camera != null) {
			// The callback is removed first, so no frame is delivered while the camera stops or
			// after it is released.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onDestroy();
	}
}
