/*
 * Finds one specific USB device's CDC input endpoint, waits for the USB permission broadcast, then
 * reads button events on a background thread. The result of findCrossCall has to be stored in
 * endpointInfo before the broadcast arrives. Only then can the PermissionReceiver replace any
 * running ReadThread with a new one. ReadThread polls the bulk input endpoint and maps short text
 * commands to button or change callbacks on the listener held by UsbDeviceBase. The receiver and
 * the reader run on different threads and share the stopped flag and the connection.
 */
package app.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import app.util.ByteArrayUtils;
import app.util.StringUtils;
import app.util.ThreadWaker;

import usb.UsbSubscription;

public final class CrossCallUsbTransport extends UsbDeviceBase {

	/**
	 * Returns null for a null device, for any vendor and product pair other than the one checked,
	 * or when no interface qualifies. Otherwise it returns the first input bulk endpoint of the
	 * first interface whose name starts with CrossCallCDC.
	 */
	public static UsbEndpointInfo findCrossCall(final UsbDevice device) {
		if ((device == null) ||
				(device.getVendorId() != 4251) || (device.getProductId() != 37376)) {
			return null;
		}

		final int count = device.getInterfaceCount();

		for (int i = 0; i < count; i++) {
			final UsbInterface usbInterface = device.getInterface(i);

			String name = usbInterface.getName();
			// An interface without a name is treated as an empty name, which never matches the
			// prefix.
			if (name == null) {
				name = "";
			}

			// we found "our" CDC interface
			if (name.startsWith("CrossCallCDC")) {
				// look for the bulk endpoint in input direction
				final int endpoints = usbInterface.getEndpointCount();
				for (int j = 0; j < endpoints; j++) {
					final UsbEndpoint endpoint = usbInterface.getEndpoint(j);

					// check direction and type of endpoint
					if ((endpoint.getDirection() == UsbConstants.USB_DIR_IN) &&
							(endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK)) {
						return new UsbEndpointInfo(device, usbInterface, endpoint);
					}
				}
			}
		}
		return null;
	}

	public CrossCallUsbTransport(final Context context, final UsbDevice device, final UsbManager manager, final UsbSubscription.Listener callback) {
		super(context, device, manager, callback);
	}

	public static final class UsbEndpointInfo {
		public UsbEndpointInfo(final UsbDevice device, final UsbInterface usbInterface, final UsbEndpoint endpoint) {
			this.device = device;
			this.usbInterface = usbInterface;
			this.endpoint = endpoint;
		}

		public final UsbDevice device;
		public final UsbInterface usbInterface;
		public final UsbEndpoint endpoint;
	}

	public final class PermissionReceiver extends BroadcastReceiver {

		@Override
		public final void onReceive(final Context context, final Intent intent) {
			// remove receiver
			if (CrossCallUsbTransport.this.permissionReceiver != null) {
				StringUtils.unregisterSafely(CrossCallUsbTransport.this.context, CrossCallUsbTransport.this.permissionReceiver);
				CrossCallUsbTransport.this.permissionReceiver = null;
			}

			// filter broadcasts for our specific system action
			String action = intent.getAction();
			if (action == null) {
				action = "";
			}

			// trigger the connection if it's granted
			if (action.equals("UsbRsmCrosscallXCommHandler.USB_PERMISSION")) {
				final UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				final boolean permission = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);

				// A grant is acted on only for the device this transport was built with.
				if (permission && (device != null) &&
						device.equals(CrossCallUsbTransport.this.device)) {

					// stop previous connection
					if (CrossCallUsbTransport.this.readThread != null) {
						final ReadThread read = CrossCallUsbTransport.this.readThread;
						CrossCallUsbTransport.this.readThread = null;

						// Stopping and closing the old reader before starting a new one leaves
						// only one thread holding the claimed interface.
						read.stopped = true;
						ThreadWaker.wakeWaitingThread(read);

						if (read.connection != null) {
							read.connection.close();
							read.connection = null;
						}
					}

					// start receiving button events from CrossCall
					if (CrossCallUsbTransport.this.endpointInfo != null) {
						CrossCallUsbTransport.this.readThread = new ReadThread(CrossCallUsbTransport.this.manager, CrossCallUsbTransport.this.endpointInfo);
						CrossCallUsbTransport.this.readThread.start();
					}
				}
			}
		}
	}

	public final class ReadThread extends Thread {

		public ReadThread(final UsbManager manager, final UsbEndpointInfo endpointInfo) {

			// test if we have everything for a valid connection
			if ((manager != null) && (endpointInfo != null)) {
				final UsbDeviceConnection connection = manager.openDevice(endpointInfo.device);

				// force claim of interface
				if ((connection != null) && connection.claimInterface(endpointInfo.usbInterface, true)) {
					this.connection = connection;
					this.endpoint = endpointInfo.endpoint;
				} else if (connection != null) {
					connection.close();
				}
			}
		}

		@Override
		public final void run() {
			if (this.connection == null) {
				return;
			}

			// The thread carries a different name while reading and gets its former name back when
			// the loop ends; a refused rename is ignored.
			final String threadName = getName();
			try {
				setName("UsbConnectionThread");
			} catch (SecurityException e) {
				// do nothing
			}

			final byte[] buffer = new byte[128];

			while (!this.stopped) {
				try {
					// The 500 ms timeout makes the call return regularly, so a stop request is
					// noticed even when no data arrives. Only the first length bytes of the
					// 128-byte buffer are decoded.
					final int length = this.connection.bulkTransfer(this.endpoint, buffer, buffer.length, 500);
					if (length > 0) {
						final byte[] data = ByteArrayUtils.head(length, buffer);

						// decode the received command
						final String command = StringUtils.asText(data);
						if (!StringUtils.isBlank(command)) {
							// Uppercase F1 and FD press and release PTT_1, lowercase f1 and fd
							// press and release PTT_2, and EU reports a change. Any other text is
							// ignored.
							switch (command) {
							case "F1":
								CrossCallUsbTransport.this.callback.onButtonEvent(UsbSubscription.ButtonKind.PTT_1, true);
								break;

							case "FD":
								CrossCallUsbTransport.this.callback.onButtonEvent(UsbSubscription.ButtonKind.PTT_1, false);
								break;

							case "fd":
								CrossCallUsbTransport.this.callback.onButtonEvent(UsbSubscription.ButtonKind.PTT_2, false);
								break;

							case "f1":
								CrossCallUsbTransport.this.callback.onButtonEvent(UsbSubscription.ButtonKind.PTT_2, true);
								break;

							case "EU":
								CrossCallUsbTransport.this.callback.onChanged();
								break;
							}
						}
					}
				} catch (Exception e) {
					// ignore and keep reading
				}
			}

			try {
				setName(threadName);
			} catch (SecurityException e) {
				// do nothing
			}
		}

		/**
		 * Volatile because the permission receiver writes these on another thread while run reads
		 * them.
		 */
		public volatile boolean stopped;
		public volatile UsbDeviceConnection connection;
		public UsbEndpoint endpoint;
	}

	/**
	 * The current reader, replaced on each granted permission broadcast for this device.
	 */
	public ReadThread readThread;
	/**
	 * Must be set before the permission broadcast, or no reader is started.
	 */
	public UsbEndpointInfo endpointInfo;
	public PermissionReceiver permissionReceiver;
}
