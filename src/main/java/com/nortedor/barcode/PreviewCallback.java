package com.nortedor.barcode;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

// Gets called from the camera if a preview frame was captured
// and we want to try and decode a QR Code from this frame.
// Only one frame is sent and the target is gets reset after
// the first call to onPreviewFrame.
class PreviewCallback implements Camera.PreviewCallback
{
	// Handler of the decode thread that will process the image
	private Handler m_targetHandler;
	
	// and the message id to send with the data
	private int m_msgWhat;

	@Override
	public void onPreviewFrame(byte[] data, Camera camera)
	{
		if (m_targetHandler != null)
		{
			// Send the image data to another thread to decode it.
			Message message = m_targetHandler.obtainMessage(m_msgWhat, data);
			// The target is cleared before sending, so only one frame is delivered per setTarget
			// call and later preview frames are dropped.
			m_targetHandler = null;
			message.sendToTarget();
		}
	}

	// Set the target handler 
	void setTarget(Handler handler, int msgWhat)
	{
		// Re-arms the callback for exactly one more frame.
		m_targetHandler = handler;
		m_msgWhat = msgWhat;
	}
}
