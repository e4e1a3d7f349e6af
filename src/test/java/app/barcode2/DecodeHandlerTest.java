/*
 * Drives DecodeHandler.decodeFrame on synthetic grey frames built by frame, using the hints a
 * DecodeThread builds when asked for QR and PDF417. The handler keeps a qrOnly flag and a
 * lastDecodeNanos value. The tests check that a PDF417 hit sets the flag and leaves
 * lastDecodeNanos at 0, that a QR hit clears the flag, and that an empty frame leaves both alone.
 * Each test shuts down the handler's executor at the end.
 */
package app.barcode2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.pdf417.PDF417Writer;
import com.google.zxing.qrcode.QRCodeWriter;

import image.transform.ImageTransposer;

/**
 * The camera scanner's frame decoding, with the hints DecodeThread builds from the formats
 * the scan screen asks for, on grey preview frames as buildSource wraps them.
 */
@RunWith(RobolectricTestRunner.class)
public class DecodeHandlerTest {

	static final int WIDTH = 640, HEIGHT = 480;

	/** A light 640x480 frame with the code's dark modules drawn at (left, top), turned a quarter when turned is set. */
	static ImageTransposer frame(BitMatrix code, int left, int top, boolean turned, int pad) {
		byte[] pixels = new byte[WIDTH * HEIGHT];
		// A background value of 200 against modules of 40 gives the decoder strong contrast.
		Arrays.fill(pixels, (byte) 200);
		for (int y = 0; y < code.getHeight(); y++)
			for (int x = 0; x < code.getWidth(); x++)
				if (code.get(x, y)) {
					int px = left + x, py = top + y;
					if (turned) {
						int t = px;
						px = py;
						// Turning maps (px, py) to (py, 460 - px). For example, a module at x 150
						// lands on row 310, so the code appears rotated a quarter turn in the
						// frame.
						py = 460 - t;
					}
					pixels[py * WIDTH + px] = (byte) 40;
				}
		ImageTransposer source = new ImageTransposer();
		source.pixels = pixels;
		source.stride = WIDTH;
		source.height = HEIGHT;
		source.offset = 0;
		source.left = 20;
		source.rows = WIDTH;
		source.cols = 400;
		source.pad = pad;
		return source;
	}

	static DecodeHandler handler(BarcodeFormat... formats) {
		CameraScanner scanner = new CameraScanner(null);
		DecodeThread thread = new DecodeThread(scanner, new ArrayList<>(Arrays.asList(formats)));
		return new DecodeHandler(scanner, thread.hints);
	}

	static BitMatrix pdf417(String text) throws Exception {
		Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
		// A small margin keeps the blank border tight, so the 300 by 100 symbol fits inside the
		// frame.
		hints.put(EncodeHintType.MARGIN, 2);
		return new PDF417Writer().encode(text, BarcodeFormat.PDF_417, 300, 100, hints);
	}

	@Test
	public void readsAnIdCardPdf417FromAPortraitFrameAndTriesPdf417FirstNextTime() throws Exception {
		DecodeHandler handler = handler(BarcodeFormat.QR_CODE, BarcodeFormat.PDF_417);
		assertFalse(handler.qrOnly);

		// At (150, 180) turned, the symbol's columns 150 to 450 become rows 310 down to 10, all
		// inside the frame.
		Result result = handler.decodeFrame(frame(pdf417("%MVL1CC82%0160%4025T0QW%1%"), 150, 180, true, 90));

		assertEquals("%MVL1CC82%0160%4025T0QW%1%", result.getText());
		assertEquals(BarcodeFormat.PDF_417, result.getBarcodeFormat());
		assertTrue(handler.qrOnly);
		assertEquals(0, handler.lastDecodeNanos);
		handler.executor.shutdown();
	}

	@Test
	public void readsAQrCodeAndGoesBackToQrFirst() throws Exception {
		DecodeHandler handler = handler(BarcodeFormat.QR_CODE, BarcodeFormat.PDF_417);
		handler.qrOnly = true;
		BitMatrix qr = new QRCodeWriter().encode("TF_4711_c2ln", BarcodeFormat.QR_CODE, 200, 200);

		// Placed unturned at (200, 120), the 200 px QR code stays inside the 640 by 480 frame.
		Result result = handler.decodeFrame(frame(qr, 200, 120, false, 0));

		assertEquals("TF_4711_c2ln", result.getText());
		assertEquals(BarcodeFormat.QR_CODE, result.getBarcodeFormat());
		assertFalse(handler.qrOnly);
		handler.executor.shutdown();
	}

	@Test
	public void anEmptyFrameGivesNoResultAndKeepsTheOrder() throws Exception {
		DecodeHandler handler = handler(BarcodeFormat.QR_CODE, BarcodeFormat.PDF_417);
		// The nonzero start value shows that a failed decode leaves lastDecodeNanos untouched.
		handler.lastDecodeNanos = 5;

		// A 1x1 matrix with no set module leaves the frame blank.
		assertNull(handler.decodeFrame(frame(new BitMatrix(1, 1), 0, 0, false, 90)));
		assertFalse(handler.qrOnly);
		assertEquals(5, handler.lastDecodeNanos);
		handler.executor.shutdown();
	}
}
