package com.nortedor.barcode;

import com.nortedor.mpost.R;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.MultiFormatOneDReader;
import com.google.zxing.qrcode.QRCodeReader;
import com.nortedor.barcode.common.HBBinarizer;
import com.nortedor.barcode.common.HybridBitmap;
import com.nortedor.barcode.common.TfPlanarYUVLuminanceSource;
import com.nortedor.barcode.common.Transform;
import com.nortedor.barcode.pdf417.decoder.HBHintHolder;
import com.nortedor.barcode.pdf417.decoder.HBPDF417ScanningDecoder2;
import com.nortedor.barcode.pdf417.detector.HBDetector;
import com.nortedor.barcode.pdf417.detector.HBDetectorResult;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

// Handler for decoding the preview frame.
final class DecodeHandler extends Handler
{
	/**
	 * Owned by the scanner; all replies go back through m_scanner.getHandler().
	 */
	private final QrCodeScanner m_scanner;
	
	// Last Decode time is used for ensuring that
	// we don't burn the device's CPU.
	private long m_lastDecodeTimeNanos = 0;
	
	// Actual scanning decoder hints
	private Map<DecodeHintType, Object> m_hints;
	private HBHintHolder m_pdf417Hint;
	
	// Control flow state flags
	private boolean m_running = true;
	
	// Options / What the scanner is scanning or must scan for
	private boolean m_shouldScanQrCode;
	private boolean m_shouldScanPdf417;
	private boolean m_shouldStartWithPdf417;
	private boolean m_shouldScan1DCodes;

	// Task executors for handling parallel processing for dewarping, binarizing and detecting
	private ThreadPoolExecutor m_taskExecutor;
	
	DecodeHandler(QrCodeScanner scanner, Map<DecodeHintType, Object> hints)
	{
		m_scanner = scanner;

		// Save the hints for the one dimensional reader
		m_pdf417Hint = new HBHintHolder();
		m_hints = hints;

		initiateState(hints);
	}

	@Override
	public void handleMessage(Message message)
	{
		if (m_running && message != null)
		{
			if (message.what == R.id.codescan_decode)
				decode((byte[]) message.obj);
			else if (message.what == R.id.codescan_quit)
			{
				// Clearing the flag makes any decode message still queued after the quit request a
				// no-op.
				m_running = false;
				terminate();
				// Ending this looper lets DecodeThread.run() return, which is what
				// quitSynchronously joins on.
				Looper.myLooper().quit();
			}
		}
	}

	private void terminate()
	{
		if (m_taskExecutor != null)
		{
			// Shut the executor down and drop the reference to avoid a memory leak.
			m_taskExecutor.shutdown();
			m_taskExecutor = null;
		}
	}

	private void initiateState(Map<DecodeHintType, Object> hints)
	{
		m_shouldScanQrCode = false;
		m_shouldScanPdf417 = false;

		Collection<BarcodeFormat> intentFormats = null;

		if (hints != null)
			intentFormats = (Collection<BarcodeFormat>) hints.get(DecodeHintType.POSSIBLE_FORMATS);

		if (intentFormats != null)
		{
			m_shouldScanQrCode = intentFormats.contains(BarcodeFormat.QR_CODE);
			m_shouldScanPdf417 = intentFormats.contains(BarcodeFormat.PDF_417);
			m_shouldScan1DCodes = intentFormats.contains(BarcodeFormat.UPC_A) ||
					intentFormats.contains(BarcodeFormat.UPC_E) ||
					intentFormats.contains(BarcodeFormat.EAN_13) ||
					intentFormats.contains(BarcodeFormat.EAN_8) ||
					intentFormats.contains(BarcodeFormat.CODABAR) ||
					intentFormats.contains(BarcodeFormat.CODE_39) ||
					intentFormats.contains(BarcodeFormat.CODE_93) ||
					intentFormats.contains(BarcodeFormat.CODE_128) ||
					intentFormats.contains(BarcodeFormat.ITF) ||
					intentFormats.contains(BarcodeFormat.RSS_14) ||
					intentFormats.contains(BarcodeFormat.RSS_EXPANDED);
		}

		// When neither 1D nor PDF-417 is requested (for example QR only), the PDF-417-first branch
		// is taken. It still tries QR, because the PDF-417 step is skipped when that format is
		// off.
		m_shouldStartWithPdf417 = !m_shouldScan1DCodes && !m_shouldScanPdf417;
		
		// Reduce task-executor memory footprint
		if (m_shouldScanPdf417)
			m_taskExecutor = buildExecutor();
	}
	
	private ThreadPoolExecutor buildExecutor()
	{
		// Two worker threads and a queue of two. With the default rejection policy, a fifth task
		// submitted while four are pending throws RejectedExecutionException.
		return new ThreadPoolExecutor(2, 2, 1, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(2));
	}

	// Decode the data within the viewfinder rectangle.
	private void decode(byte[] frame)
	{
		// For speed restriction
		limitDecodeFrequency();

		// Stays null on any failure, including OutOfMemoryError, so the frame is reported as
		// failed and the capture loop keeps going.
		Result rawResult = null;
		
		try
		{
			TfPlanarYUVLuminanceSource tfSource = m_scanner.buildLuminanceSource(frame);
			if (tfSource != null)
				rawResult = decodeMultiple(tfSource);
		}
		catch (OutOfMemoryError e)
		{
			// Handle "OOM"
		} catch (Exception e) {}

		// A reply is sent for every frame. CaptureHandler only requests the next frame after a
		// failed reply, so without one scanning would stall.
		Handler handler = m_scanner.getHandler();
		if (handler != null)
		{
			// Return the results to the current QrCodeScanner instance.
			if (rawResult != null)
				Message.obtain(handler, R.id.codescan_decode_succeeded, rawResult).sendToTarget();
			else
				Message.obtain(handler, R.id.codescan_decode_failed).sendToTarget();
		}
	}
	
	// Decode multiple based on what scanner was requested to scan for.
	// The order is adjusted depending on which kind of code was found last.
	private Result decodeMultiple(TfPlanarYUVLuminanceSource source)
	{
		// 1D and/or Pdf417
		if ((m_shouldScanPdf417 || m_shouldScan1DCodes) &&
			(source.Orientation == 90))
		{
			// The 1D and PDF-417 readers work on the unrotated image. Orientation is reset so
			// decodePdf417 does not rotate the data a second time.
			source.reverseRotation90();
			source.Orientation = 0;
		}
		
		// The holder binarizes lazily, so the QR and 1D readers share one bitmap and a frame that
		// needs neither never pays for it.
		ZXingBinaryBitmapHolder sourceHolder = new ZXingBinaryBitmapHolder(source);
		DecodeSingleResult decodeResult;

		Result result = null;
		boolean qrCodeFound = false;
		boolean pdf417Found = false;
		boolean barcodes1DFound = false;

		if (!m_shouldStartWithPdf417)
		{
			boolean qrCodeAllowed = true;

			if (m_shouldScanQrCode)
			{
				decodeResult = decodeQrCode(sourceHolder);

				qrCodeFound = decodeResult.BarcodeFound;
				// A QR code that was located but failed checksum or format checks still counts as
				// found. The other formats are then skipped for this frame, and the result stays
				// null.
				qrCodeAllowed = qrCodeAllowed & !decodeResult.BarcodeFound;
				result = decodeResult.BarcodeDecodeResult;
			}

			// If we did not find any QR-Code, try with the 1D codes
			if ((result == null) && (qrCodeAllowed) && m_shouldScan1DCodes)
			{
				decodeResult = decode1dCodes(sourceHolder, m_hints);

				barcodes1DFound = decodeResult.BarcodeFound;
				qrCodeAllowed = qrCodeAllowed & !decodeResult.BarcodeFound;
				result = decodeResult.BarcodeDecodeResult;
			}

			// If we did not find any 1D-Code, try with the PDF-417 code
			if ((result == null) && (qrCodeAllowed) && m_shouldScanPdf417)
			{
				decodeResult = decodePdf417(source);

				pdf417Found = decodeResult.BarcodeFound;
				result = decodeResult.BarcodeDecodeResult;
			}
		}
		else
		{
			// If we already located a PDF-417 enter this mode
			boolean pdf417Allowed = true;
			
			if (m_shouldScanPdf417)
			{
				decodeResult = decodePdf417(source);

				pdf417Found = decodeResult.BarcodeFound;
				pdf417Allowed = pdf417Allowed & !decodeResult.BarcodeFound;
				result = decodeResult.BarcodeDecodeResult;
			}			

			if ((result == null) && (pdf417Allowed) && m_shouldScanQrCode) {
				decodeResult = decodeQrCode(sourceHolder);

				qrCodeFound = decodeResult.BarcodeFound;
				pdf417Allowed = pdf417Allowed & !decodeResult.BarcodeFound;
				result = decodeResult.BarcodeDecodeResult;
			}

			if ((result == null) && (pdf417Allowed) && m_shouldScan1DCodes)
			{
				decodeResult = decode1dCodes(sourceHolder, m_hints);
				barcodes1DFound = decodeResult.BarcodeFound;
				result = decodeResult.BarcodeDecodeResult;
			}
		}

		// The format found in this frame decides which branch the next frame starts with. If
		// nothing was found, the order is kept.
		if (qrCodeFound)
			m_shouldStartWithPdf417 = false;
		else if (pdf417Found)
			m_shouldStartWithPdf417 = true;

		// With the last decode time at zero, the next limitDecodeFrequency call normally measures
		// a gap far above 200 ms and does not sleep, so scanning resumes without delay.
		if (qrCodeFound || pdf417Found || barcodes1DFound)
			m_lastDecodeTimeNanos = 0;

		return result;
	}
	
	/**
	 * Creates the ZXing binary bitmap on first use and reuses it for every later reader on the
	 * same frame.
	 */
	private static class ZXingBinaryBitmapHolder
	{
		private TfPlanarYUVLuminanceSource m_source;
		private BinaryBitmap m_zxBinaryBitmap;
		
		private BinaryBitmap getBinaryBitmap()
		{
			if (m_zxBinaryBitmap == null)
			{
				HybridBinarizer hbb = new HybridBinarizer(tfToZxLuminance(m_source));
				m_zxBinaryBitmap = new BinaryBitmap(hbb); 
			}
			
			return m_zxBinaryBitmap;
		}
		
		ZXingBinaryBitmapHolder(TfPlanarYUVLuminanceSource source)
		{
			m_source = source;
		}
	}
	
	/**
	 * BarcodeFound can be true while BarcodeDecodeResult is null, meaning a code was detected but
	 * could not be read.
	 */
	private static class DecodeSingleResult
	{
		boolean BarcodeFound;
		Result BarcodeDecodeResult;
	}
	
    private DecodeSingleResult decodePdf417(TfPlanarYUVLuminanceSource tfSource)
    {
    	DecodeSingleResult result = new DecodeSingleResult();
    	
    	// Check if hint is invalid
    	m_pdf417Hint.checkValid();

		if (tfSource.Orientation == 90)
		{
			// By default we must change the binary bitmap from rotated 90 to 0
			tfSource.reverseRotation90();
			tfSource.Orientation = 0;
		}

		HybridBitmap bitmap = new HybridBitmap(tfSource.YuvData, tfSource.DataWidth, tfSource.Left, tfSource.Top, tfSource.Width, tfSource.Height);

		// Attempt 1, Detect on assumption picture is right0rotated
		new HBBinarizer().binarize(bitmap, true, m_taskExecutor);

		HBDetectorResult detectorResult = HBDetector.detect(bitmap, true, m_taskExecutor);
		// Detection alone, even if decoding fails below, switches later frames to the
		// PDF-417-first order.
		if (detectorResult != null)
			m_shouldStartWithPdf417 = true;

		if (Transform.unskew(tfSource, detectorResult, m_taskExecutor))
		{
			// We actually had to unskew, so now we must re-detect
			
			// There is some slight redundancy in this part, as we may end up mirrored, which requires us
			// to re-binarize the image. 
			
			// SUGGESTION: Use a adapted version binarizer that can handle pictures that are mirrored.
			bitmap = new HybridBitmap(tfSource.YuvData, tfSource.Width, tfSource.Height);
			
			new HBBinarizer().binarize(bitmap, true, m_taskExecutor);
			detectorResult = HBDetector.detect(bitmap, false, m_taskExecutor);
		}

		// "Found" here means detected, not decoded.
		result.BarcodeFound = detectorResult != null;
		
		// Decoding errors are ignored
		try
		{
			// Decode the Pdf417 code
			
			DecoderResult decodeResult = HBPDF417ScanningDecoder2.decode(bitmap, detectorResult, m_pdf417Hint, m_taskExecutor);

			if (decodeResult != null)
			{
				result.BarcodeDecodeResult = new Result(
						decodeResult.getText(),
						decodeResult.getRawBytes(),
						null,
						BarcodeFormat.PDF_417);
			}
		}
		catch (Exception e) {}

		// The hint time is refreshed only when a code was detected, whether or not decoding
		// succeeded.
		if (detectorResult != null)
			// Update our hint here, not much we can do if it fails above
			m_pdf417Hint.setHintTime();

		return result;
    }

	// Decode a 1D code
	private static DecodeSingleResult decode1dCodes(ZXingBinaryBitmapHolder source, Map<DecodeHintType,Object> hints)
	{
		DecodeSingleResult result = new DecodeSingleResult();
		
		BinaryBitmap bitmap = source.getBinaryBitmap();
		MultiFormatOneDReader multiFormatReader = new MultiFormatOneDReader(hints);

		try {
			result.BarcodeDecodeResult = multiFormatReader.decode(bitmap);
			result.BarcodeFound = true;
		} catch (NotFoundException e) {
			// Cannot find a 1D barcode
		} catch (FormatException fex) {
			// A located 1D code that failed to parse still counts as found, which stops the
			// remaining formats for this frame.
			result.BarcodeFound = true;
		}

		return result;
	}

	// Decode a QrCode
	private static DecodeSingleResult decodeQrCode(ZXingBinaryBitmapHolder source)
	{
		DecodeSingleResult result = new DecodeSingleResult();

		BinaryBitmap bitmap = source.getBinaryBitmap();
		QRCodeReader qrCodeReader = new QRCodeReader();
		
		try
		{
			result.BarcodeDecodeResult = qrCodeReader.decode(bitmap);
			result.BarcodeFound = true;
		} catch (NotFoundException e) {
			// Cannot find a QR-Code
		} catch (ChecksumException e) {
			// Checksum and format failures mean a QR code is present but unreadable. It counts as
			// found, with no result.
			result.BarcodeFound = true;
		} catch (FormatException e) {
			result.BarcodeFound = true;
		}

		return result;
	}
	
	// Build a new plannar-yuv-ls instance to use with zxing
	private static PlanarYUVLuminanceSource tfToZxLuminance(TfPlanarYUVLuminanceSource tfSource)
	{
		if (tfSource != null)
		{
			PlanarYUVLuminanceSource zxLuminance = new PlanarYUVLuminanceSource(tfSource.YuvData, tfSource.DataWidth, tfSource.DataHeight, tfSource.Left, tfSource.Top, tfSource.Width, tfSource.Height, false);
			return zxLuminance;
		}
		
		return null;
	}
	
	// Limit the decode frequency
	private void limitDecodeFrequency()
	{
		// 200 ms expressed in nanoseconds (200,000,000), the minimum spacing between decode
		// starts.
		final long DELAY = 200 * 1000000;
		long runTime = System.nanoTime();
		long timeSinceLastRun = runTime - m_lastDecodeTimeNanos;
		
		// The start time is recorded before any sleep, so spacing is measured from start to start.
		m_lastDecodeTimeNanos = runTime;
		
		if ((timeSinceLastRun > 0) && (timeSinceLastRun < DELAY))
		{
			long timeToSleep = DELAY - timeSinceLastRun;
			
			// Example: the last run was 50 ms ago, so the thread sleeps 150 ms. Waits of 1 ms or
			// less are skipped. The remainder keeps the nanosecond argument within 0–999,999 as
			// Thread.sleep requires.
			if (timeToSleep > (1000 * 1000))
			{
				try
				{
					Thread.sleep(timeToSleep / (1000 * 1000), (int)(timeToSleep % (1000 * 1000)));
				} catch (InterruptedException e) {}
			}
		}
	}
}
