/*
 * Runs a looper thread that owns the DecodeHandler for preview frames. The constructor builds the
 * decode hints, falling back to QR only when the format list is empty. run prepares the looper,
 * creates the handler on this thread, counts down handlerReady and loops until the handler quits
 * it. handler stays null until then, so callers await handlerReady first.
 */
package app.barcode2;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import android.os.Looper;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.concurrent.CountDownLatch;

/**
 * Decode thread to handle the preview frames
 */
public final class DecodeThread extends Thread {

    public final EnumMap hints;
    public final CountDownLatch handlerReady;
    public final CameraScanner frameSource;
    public DecodeHandler handler;

    public DecodeThread(CameraScanner activity, ArrayList<BarcodeFormat> formats) {

        frameSource = activity;
        handlerReady = new CountDownLatch(1);

        AbstractCollection<BarcodeFormat> possibleFormats = formats.isEmpty() ? EnumSet.of(BarcodeFormat.QR_CODE) : formats;

        hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, possibleFormats);
    }

    @Override
    public final void run() {

        Looper.prepare();
        handler = new DecodeHandler(frameSource, hints);
        handlerReady.countDown();
        Looper.loop();
    }
}
