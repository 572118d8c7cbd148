// Small stand-in for the budiyev code-scanner library (CodeScanner), written for this app.
package com.budiyev.android.codescanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows the back camera's preview in a CodeScannerView and decodes its frames with zxing
 * (all formats). After a code is decoded the preview stops (single scan) and the DecodeCallback
 * is told; startPreview starts scanning again.
 */
public class CodeScanner {

    private final Context context;
    private final CodeScannerView scannerView;
    private final MultiFormatReader reader = new MultiFormatReader();
    private final ExecutorService decoder = Executors.newSingleThreadExecutor();
    private DecodeCallback decodeCallback;
    private Camera camera;
    private volatile boolean decoding;

    public CodeScanner(Context context, CodeScannerView view) {
        this.context = context;
        this.scannerView = view;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
    }

    public void setDecodeCallback(DecodeCallback decodeCallback) {
        this.decodeCallback = decodeCallback;
    }

    public void startPreview() {
        try {
            if (camera == null) {
                camera = Camera.open();
                if (camera == null) {
                    return;
                }
                camera.setPreviewDisplay(scannerView.getPreviewView().getHolder());
            }
            camera.setPreviewCallback(this::onPreviewFrame);
            camera.startPreview();
        } catch (Exception e) {
            // No camera, or no permission to use it.
            e.printStackTrace();
            // Errors are only printed here and the camera is released. The library's CodeScanner
            // passes them to an ErrorCallback set with setErrorCallback, which this stub does not
            // offer.
            releaseResources();
        }
    }

    public void releaseResources() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void onPreviewFrame(byte[] data, Camera frameCamera) {
        if (decoding || data == null) {
            return;
        }
        Camera.Size size = frameCamera.getParameters().getPreviewSize();
        decoding = true;
        decoder.execute(() -> {
            try {
                decode(new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false));
            } finally {
                decoding = false;
            }
        });
    }

    /**
     * Decodes one camera frame on the calling thread; true when it held a code.
     */
    public boolean decodeFrame(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        return decode(new RGBLuminanceSource(width, height, pixels));
    }

    private boolean decode(LuminanceSource source) {
        Result result;
        synchronized (reader) {
            try {
                result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (NotFoundException e) {
                return false;
            } finally {
                reader.reset();
            }
        }
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
        }
        if (decodeCallback != null) {
            decodeCallback.onDecoded(result);
        }
        return true;
    }
}
