/*
 * Checks that a USB speaker-mic's key drives the push-to-talk lock: the test builds a device with
 * one CDC data interface, attaches it by broadcast, grants permission by answering the app's
 * request, then feeds key reports through a shadowed UsbDeviceConnection. The app's read thread
 * drains SpeakerMicConnection.reports via bulkTransfer, and each report turns into a lock request
 * or release seen in the server log. transport() reads the USB monitor's current session on every
 * call, so each wait tracks the app's live state through attach, open and detach.
 */
package com.nortedor.mpost.ptt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.MotionEvent;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.audio.PushToTalkManager;

import com.nortedor.mpost.R;
import com.nortedor.mpost.start.StartHarness;
import com.nortedor.mpost.ui2.frm_ptt_main;

import standin.PushToTalkStandIn;
import standin.ShadowOpusWrapper;

/** A USB speaker-mic: plugged in, allowed, its key talks on the channel. Its own JVM: the USB monitor is the process's. */
public class UsbSpeakerMicTest extends PushToTalkBase {
    /** The speaker-mic link the app's USB monitor opened, if any. */
    private static app.usb.CrossCallUsbTransport transport() {
        // Null when no monitor exists yet or its session is of another type, which the waits below
        // treat as "not opened".
        usb.UsbDeviceMonitor monitor = usb.UsbMonitorRegistry.monitor;
        return monitor != null && monitor.session instanceof app.usb.CrossCallUsbTransport ? (app.usb.CrossCallUsbTransport) monitor.session : null;
    }

    /** The speaker-mic's end of its USB link: each read of its bulk IN endpoint gets its next key report. */
    @org.robolectric.annotation.Implements(android.hardware.usb.UsbDeviceConnection.class)
    public static class SpeakerMicConnection extends org.robolectric.shadows.ShadowUsbDeviceConnection {
        /**
         * Static so the test thread can fill it while the app's read thread, through the
         * Robolectric shadow instance, drains it.
         */
        static final java.util.concurrent.BlockingQueue<byte[]> reports = new java.util.concurrent.LinkedBlockingQueue<>();

        /**
         * Waits up to the caller's timeout for a report; none, or an interrupt, returns -1 as a
         * failed transfer does. The whole report is copied, so it must fit in the buffer, as
         * two-byte reports do.
         */
        @Override
        @org.robolectric.annotation.Implementation
        protected int bulkTransfer(android.hardware.usb.UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            try {
                byte[] report = reports.poll(timeout, java.util.concurrent.TimeUnit.MILLISECONDS);
                if (report == null) return -1;
                System.arraycopy(report, 0, buffer, 0, report.length);
                return report.length;
            } catch (InterruptedException e) {
                return -1;
            }
        }
    }

    /**
     * Both shadows are needed: the Opus one and the connection above that serves key reports.
     */
    @Test
    @Config(shadows = {ShadowOpusWrapper.class, SpeakerMicConnection.class})
    public void theUsbSpeakerMicKeyTalksOnTheChannel() throws Exception {
        signOnLinked();
        // The speaker-mic is plugged in: its CDC interface reports key presses on a bulk IN endpoint.
        android.hardware.usb.UsbEndpoint in = org.robolectric.util.ReflectionHelpers.callConstructor(android.hardware.usb.UsbEndpoint.class,
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, 0x81), org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, 2),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, 64), org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, 0));
        // The endpoint above uses address 0x81, endpoint 1 with the IN direction bit, type 2 for
        // bulk, and a 64-byte max packet; this interface has class 10, CDC data.
        android.hardware.usb.UsbInterface cdc = org.robolectric.util.ReflectionHelpers.callConstructor(android.hardware.usb.UsbInterface.class,
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, 0), org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, 0),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(String.class, "CrossCallCDC"), org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, 10),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, 0), org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, 0));
        // The reflective constructors leave endpoints and interfaces empty, so they are attached
        // here and on the configuration below.
        cdc.setEndpoints(new android.os.Parcelable[] {in});
        android.hardware.usb.UsbConfiguration configuration = org.robolectric.util.ReflectionHelpers.callConstructor(android.hardware.usb.UsbConfiguration.class,
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, 1), org.robolectric.util.ReflectionHelpers.ClassParameter.from(String.class, "speaker-mic"),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, 0), org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, 0));
        configuration.setInterfaces(new android.os.Parcelable[] {cdc});
        // The serial reader returns the same serial the builder was given, so both ways of asking
        // for it agree.
        android.hardware.usb.UsbDevice device = new android.hardware.usb.UsbDevice.Builder("/dev/bus/usb/001/002", 4251, 37376, 2, 0, 0,
                "maker", "speaker-mic", "1.0", new android.hardware.usb.UsbConfiguration[] {configuration}, "0001", false, false, false, false, false).build(new android.hardware.usb.IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "0001";
                    }
                });
        android.hardware.usb.UsbManager usb = (android.hardware.usb.UsbManager) app().getSystemService(android.content.Context.USB_SERVICE);
        // The second argument marks the device as already permitted in the shadow manager; the app
        // still waits for the broadcast answer below.
        shadowOf(usb).addOrUpdateUsbDevice(device, true);
        app().sendBroadcast(new android.content.Intent(android.hardware.usb.UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(android.hardware.usb.UsbManager.EXTRA_DEVICE, device));
        // permissionReceiver set shows the app has asked for access and is listening for the
        // reply.
        assertTrue("the app asks for the speaker-mic", StartHarness.runUntil(() -> transport() != null && transport().permissionReceiver != null, WAIT));
        // the user allows it: the system answers the app's request
        app().sendBroadcast(new android.content.Intent("UsbRsmCrosscallXCommHandler.USB_PERMISSION")
                .putExtra(android.hardware.usb.UsbManager.EXTRA_DEVICE, device).putExtra(android.hardware.usb.UsbManager.EXTRA_PERMISSION_GRANTED, true));
        // A read thread holding a connection means the device was opened and bulkTransfer will be
        // polled.
        assertTrue("the speaker-mic is opened", StartHarness.runUntil(() -> transport() != null && transport().readThread != null
                && transport().readThread.connection != null, WAIT));
        // its key pressed: the app asks for the channel's lock
        SpeakerMicConnection.reports.add("F1".getBytes());
        assertTrue("the key asks for the lock " + ptt.log, StartHarness.runUntil(() -> ptt.log.contains("3 user-guard"), WAIT));
        assertTrue("the lock is granted", StartHarness.runUntil(() -> PushToTalkManager.getInstance().recording, WAIT));
        // released, the lock is given back
        SpeakerMicConnection.reports.add("FD".getBytes());
        assertTrue("the key gives the lock back", StartHarness.runUntil(() -> ptt.log.contains("5 user-guard"), WAIT));
        // unplugged, its link is closed
        shadowOf(usb).removeUsbDevice(device);
        // Removed from the manager first, so any lookup the detach handler makes no longer finds
        // it.
        app().sendBroadcast(new android.content.Intent(android.hardware.usb.UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(android.hardware.usb.UsbManager.EXTRA_DEVICE, device));
        // Either the session is gone or its read thread was cleared; both count as closed.
        assertTrue("the speaker-mic's link is closed", StartHarness.runUntil(() -> transport() == null || transport().readThread == null, WAIT));
    }
}
