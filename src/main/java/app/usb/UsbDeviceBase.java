/*
 * Holds the context, device, USB manager and event listener that a USB transport subclass uses,
 * each set once in the constructor and never reassigned.
 */
package app.usb;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import usb.UsbSubscription;

public abstract class UsbDeviceBase {

	public final Context context;
	public final UsbDevice device;
	public final UsbManager manager;
	public final UsbSubscription.Listener callback;

	public UsbDeviceBase(final Context context, final UsbDevice device, final UsbManager manager, final UsbSubscription.Listener callback) {
		this.context = context;
		this.device = device;
		this.manager = manager;
		this.callback = callback;
	}
}
