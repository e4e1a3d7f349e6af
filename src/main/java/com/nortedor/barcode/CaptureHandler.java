package com.nortedor.barcode;

import com.nortedor.mpost.R;

import android.os.Handler;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.Collection;

// This class will handle the messages received from the decode-hander
// and instantiate the dedicated thread to handle decoding.
class CaptureHandler extends Handler
{
	// The decode thread that will be used to decode the captured frame
	private final DecodeThread m_decodeThread;
	
	// The scanner that 'owns' this HandlerThread
	private final QrCodeScanner m_scanner;
	
	// The current state of the handler
	private State m_state;
	private enum State { DECODING, PAUSED, FINISHED };

	CaptureHandler(QrCodeScanner scanner, Collection<BarcodeFormat> decodeFormats)
	{
		// Get the QrCodeScanner instance to pass back the results later
		m_scanner = scanner;
		
		// Start up the decoding thread
		m_decodeThread = new DecodeThread(scanner, decodeFormats);
		// The decode thread must be running before the first capture request, because
		// requestCameraCapture asks it for its handler and that call blocks until the thread's
		// looper is ready.
		m_decodeThread.start();

		// Now start the capture
		m_state = State.DECODING;
		requestCameraCapture();
	}

	@Override
	public void handleMessage(Message message)
	{
		if (message == null)
			return;
		
		// Evaluate the message received.
		if (message.what == R.id.codescan_decode_failed) {
			// Try again if we are in the decoding state. The call
			// to requestCameraCapture will reset the preview-callback,
			// so no QR-Code was found yet.
			if (m_state == State.DECODING)
				requestCameraCapture();
		} else if (message.what == R.id.codescan_decode_succeeded) {
			// We found something, send the result to the scanner instance
			// and wait with the decoding. Do not request the next frame
			// from the camera yet. This will be done when the resume
			// capturing message is received (reset to decoding state)
			if (m_state == State.DECODING) {
				// The state goes to PAUSED before the result is handed over, so any further decode
				// result arriving before the restart message is ignored and no new frame is
				// requested.
				m_state = State.PAUSED;
				m_scanner.handleDecode((Result) message.obj);
			}
		} else if (message.what == R.id.codescan_restart_scanning) {
			// Received "CONTINUE" message from the scanner instance, reset the
			// decode state and get the next frame
			if (m_state == State.PAUSED) {
				m_state = State.DECODING;
				requestCameraCapture();
			}
		}
	}

	// Stop the thread anc clean up all messages
	void quitSynchronously()
	{
		// FINISHED is set first so a decode reply handled after this point neither requests
		// another frame nor delivers a result.
		m_state = State.FINISHED;
		Message.obtain(m_decodeThread.getHandler(), R.id.codescan_quit).sendToTarget();
		try	{
			// Abort after 500 ms.
			m_decodeThread.join(500);
		} catch (InterruptedException e) {}
		
		// Be absolutely sure we remove all messages from the queue.
		removeMessages(R.id.codescan_restart_scanning);
		// The join can time out after 500 ms with the decode thread still running, so replies it
		// already posted are purged here.
		removeMessages(R.id.codescan_decode_succeeded);
		removeMessages(R.id.codescan_decode_failed);
	}

	// Request preview frame and start the decoding
	private void requestCameraCapture()
	{
		m_scanner.requestCameraCapture(m_decodeThread.getHandler(), R.id.codescan_decode);
	}
}
