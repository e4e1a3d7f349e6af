package com.nortedor.barcode;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * This thread does all the heavy lifting of decoding the images.
 */
class DecodeThread extends Thread
{
	// Decode hints passed to the DecodeHandler
	private final Map<DecodeHintType, Object> m_hints;

	// This will be filled as soon as the thread has prepared
	// its looper in run().
	private Handler m_handler;

	// Initially we need to wait before we can start working...
	private final CountDownLatch m_initHandlerLatch;

	// The scanner that 'owns' this HandlerThread
	private final QrCodeScanner m_scanner;

	DecodeThread(QrCodeScanner scanner, Collection<BarcodeFormat> decodeFormats)
	{
		// Get the QrCodeScanner instance to pass back the results later
		m_scanner = scanner;

		// Released once, by run(), after the handler has been created.
		m_initHandlerLatch = new CountDownLatch(1);

		// A null or empty format set falls back to scanning QR codes only.
		if ((decodeFormats == null) || decodeFormats.isEmpty())
			decodeFormats = EnumSet.of(BarcodeFormat.QR_CODE);

		m_hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		m_hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
	}

	// Return the handler belonging to this thread so that the 'parent'
	// thread can send messages to us. This will wait for the handler
	// to be ready.
	Handler getHandler()
	{
		// Once the latch is at zero, await returns at once. CountDownLatch makes the handler
		// assigned in run() visible after it returns, even though the field is read without a
		// lock.
		if (m_handler == null)
			try {
				// If the wait is interrupted, this can return null.
				m_initHandlerLatch.await();
			} catch (InterruptedException e) {}

		// We should not reach this point before the handler
		// has actually been initialized.
		return m_handler;
	}

	// Start up and instantiate the DecodeHandler, a 'stackable'
	// handler that can dispatch messages to the host-handler.
	@Override
	public void run()
	{
		Looper.prepare();
		// Created on this thread, so the handler is bound to this thread's looper and its messages
		// are processed here.
		m_handler = new DecodeHandler(m_scanner, m_hints);
		m_initHandlerLatch.countDown();
		Looper.loop();
	}
}
