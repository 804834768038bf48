/*
 * Picks a USB device by its index among attached devices sorted by name. It opens the first
 * interface that has both bulk in and bulk out endpoints and sends a CDC line-coding request.
 * After that it writes with bulk transfers and reads with a queued UsbRequest on a daemon thread.
 * When permission is missing, the constructor registers a one-shot receiver and asks the user. The
 * answer is only reported to the listener and doesn't open the port, so the caller opens it after
 * Granted. usbConnection alone marks the port as open.
 */
package com.melrizo.player.util.rs232;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.melrizo.player.util.HexCodec;
import com.melrizo.player.vo.ComConnection;
import com.melrizo.player.vo.ComItem;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import serial.PortInfo;
import serial.ReceivedData;

/**
 * A USB serial (CDC-ACM) port over Android's USB host API. The port is the attached USB device at
 * the index the connection's path gives; the line settings come from the connection. Created
 * with permission, the port opens at once; otherwise permission is asked and the controller is
 * busy until the answer, which goes to the listener. Listener calls arrive on the main thread.
 */
public class Rs232Controller {
    /**
     * The intent is limited to this package and the receiver isn't exported, so only this app's
     * permission broadcast reaches it.
     */
    private static final String ACTION_USB_PERMISSION = "com.melrizo.player.USB_PERMISSION";

    public enum UsbPermission {
        Granted,
        Denied
    }

    public interface Listener {
        void onOpened();

        void onData(String data);

        void onReceived(ReceivedData data);

        void onSent(ReceivedData data);

        void onClosed();

        void onUsbPermission(UsbPermission permission);

        void onError();
    }

    private final Context context;
    private final ComConnection connection;
    private final UsbManager usbManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UsbDevice device;
    private final PortInfo portInfo;
    private Listener listener;
    /**
     * volatile because requestPermission sets it, the receiver clears it on the main thread, and
     * isBusy may read it on any thread.
     */
    private volatile boolean busy;
    /**
     * Non-null exactly while the port is open. The reader thread compares against it to know when
     * to stop.
     */
    private UsbDeviceConnection usbConnection;
    private UsbInterface dataInterface;
    private UsbEndpoint inEndpoint;
    private UsbEndpoint outEndpoint;
    private UsbRequest readRequest;

    private final BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            // The receiver unregisters itself, so each request gets one answer; a missing grant
            // extra counts as Denied.
            busy = false;
            context.unregisterReceiver(this);
            boolean granted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
            if (listener != null) {
                listener.onUsbPermission(granted ? UsbPermission.Granted : UsbPermission.Denied);
            }
        }
    };

    public Rs232Controller(Context context, ComConnection connection) {
        this.context = context.getApplicationContext();
        // A null connection becomes a default ComConnection, so findPort and open can read its
        // fields directly.
        this.connection = connection != null ? connection : new ComConnection();
        this.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

        List<UsbDevice> devices = listDevices(usbManager);
        this.portInfo = findPort(devices, this.connection);
        // Index -1 means no device at that position. The device stays null, and the constructor
        // neither opens nor asks for permission.
        this.device = portInfo.index > -1 ? devices.get(portInfo.index) : null;

        if (device != null) {
            if (usbManager.hasPermission(device)) {
                open();
            } else {
                requestPermission();
            }
        }
    }

    /**
     * Attached USB devices, sorted by name so an index keeps meaning the same port.
     */
    private static List<UsbDevice> listDevices(UsbManager usbManager) {
        List<UsbDevice> devices = new ArrayList<>();
        if (usbManager != null) {
            devices.addAll(usbManager.getDeviceList().values());
        }
        // Example: /dev/bus/usb/001/002 sorts before /dev/bus/usb/001/005, so port 0 is the first
        // of these.
        Collections.sort(devices, (a, b) -> a.getDeviceName().compareTo(b.getDeviceName()));
        return devices;
    }

    private static PortInfo findPort(List<UsbDevice> devices, ComConnection connection) {
        int index = connection.getPort();
        // Port 2 with two devices attached, or any negative port, gives PortInfo(2, -1, null).
        boolean found = index >= 0 && index < devices.size();
        return new PortInfo(devices.size(), found ? index : -1, found ? devices.get(index).getDeviceName() : null);
    }

    /**
     * The port a connection names, without opening it.
     */
    public static PortInfo findPort(Context context, ComConnection connection) {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        return findPort(listDevices(usbManager), connection != null ? connection : new ComConnection());
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public PortInfo getPortInfo() {
        return portInfo;
    }

    /**
     * True while a permission request waits for its answer.
     */
    public boolean isBusy() {
        return busy;
    }

    /**
     * True while the port is open.
     */
    public boolean hasUsbDevice() {
        return usbConnection != null;
    }

    private void requestPermission() {
        busy = true;
        try {
            ContextCompat.registerReceiver(context, permissionReceiver,
                    new IntentFilter(ACTION_USB_PERMISSION), ContextCompat.RECEIVER_NOT_EXPORTED);
            // From Android 12 a PendingIntent must state its mutability. It has to be mutable so
            // the system can add the grant extra to it.
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
            Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName());
            usbManager.requestPermission(device, PendingIntent.getBroadcast(context, 0, intent, flags));
        } catch (Exception e) {
            e.printStackTrace();
            // If registering or requesting throws, busy is cleared so isBusy doesn't stay true
            // with no answer coming.
            busy = false;
        }
    }

    public void open() {
        // A second open, or an open with no device, does nothing.
        if (usbConnection != null || device == null) {
            return;
        }
        try {
            // The outer loop ends at the first interface with both directions. Within one
            // interface, the last bulk endpoint of each direction wins.
            for (int i = 0; i < device.getInterfaceCount() && outEndpoint == null; i++) {
                UsbInterface usbInterface = device.getInterface(i);
                UsbEndpoint in = null;
                UsbEndpoint out = null;
                for (int j = 0; j < usbInterface.getEndpointCount(); j++) {
                    UsbEndpoint endpoint = usbInterface.getEndpoint(j);
                    if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                        if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                            in = endpoint;
                        } else {
                            out = endpoint;
                        }
                    }
                }
                if (in != null && out != null) {
                    dataInterface = usbInterface;
                    inEndpoint = in;
                    outEndpoint = out;
                }
            }
            // With no bulk pair, outEndpoint stays null, openDevice is skipped and the failure
            // path below throws.
            UsbDeviceConnection opened = outEndpoint != null ? usbManager.openDevice(device) : null;
            // claimInterface with force set detaches any kernel driver bound to the interface. A
            // failed claim closes the connection before throwing.
            if (opened == null || !opened.claimInterface(dataInterface, true)) {
                if (opened != null) {
                    opened.close();
                }
                throw new IllegalStateException("No serial interface on " + device.getDeviceName());
            }
            // CDC SET_LINE_CODING: baud rate, stop bits (0: 1, 1: 1.5, 2: 2), parity, data bits.
            int baudRate = connection.baudRate > 0 ? connection.baudRate : 9600;
            // Only 2 maps to two stop bits; any other value becomes code 0, one stop bit.
            int stopBits = connection.stopBits == 2 ? 2 : 0;
            int dataBits = connection.dataBits > 0 ? connection.dataBits : 8;
            // The baud rate goes out little-endian: 115200 (0x0001C200) gives the bytes 0x00,
            // 0xC2, 0x01, 0x00.
            byte[] lineCoding = {(byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16),
                    (byte) (baudRate >> 24), (byte) stopBits, (byte) connection.convertParity(), (byte) dataBits};
            // 0x21 is a host-to-device class request to an interface; 0x20 is SET_LINE_CODING,
            // sent with a 1000 ms timeout.
            opened.controlTransfer(0x21, 0x20, 0, dataInterface.getId(), lineCoding, lineCoding.length, 1000);
            // Set before startReading, because the reader loop runs only while usbConnection
            // equals this connection.
            usbConnection = opened;
            startReading(opened);
            if (listener != null) {
                listener.onOpened();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onError();
            }
        }
    }

    public void close() {
        UsbDeviceConnection opened = usbConnection;
        if (opened == null) {
            return;
        }
        // Cleared first, so the reader's loop condition fails once its current wait returns.
        usbConnection = null;
        if (readRequest != null) {
            readRequest.close();
            readRequest = null;
        }
        opened.releaseInterface(dataInterface);
        opened.close();
        if (listener != null) {
            listener.onClosed();
        }
    }

    /**
     * Writes the item's value in its encoding, followed by its line ending.
     */
    public void sendItem(ComItem item) {
        send(item.value, item.encoding, item.eol);
    }

    public boolean send(String value, String encoding, String eol) {
        UsbDeviceConnection opened = usbConnection;
        if (opened == null || value == null) {
            return false;
        }
        // For example, "PWR ON" with eol "\r" sends 7 ASCII bytes. With encoding "hex" the value
        // goes through HexCodec instead, while the line ending stays ASCII.
        byte[] data = "hex".equalsIgnoreCase(encoding)
                ? HexCodec.hexToBytes(value) : value.getBytes(StandardCharsets.US_ASCII);
        byte[] end = eol != null ? eol.getBytes(StandardCharsets.US_ASCII) : new byte[0];
        byte[] bytes = new byte[data.length + end.length];
        System.arraycopy(data, 0, bytes, 0, data.length);
        System.arraycopy(end, 0, bytes, data.length, end.length);
        // A short write or a timeout counts as failure. onSent gets the value text, not the bytes
        // that were sent.
        boolean sent = opened.bulkTransfer(outEndpoint, bytes, bytes.length, 1000) == bytes.length;
        if (listener != null) {
            if (sent) {
                listener.onSent(new ReceivedData(value));
            } else {
                listener.onError();
            }
        }
        return sent;
    }

    /**
     * Reads packets on a thread of its own until the port closes.
     */
    private void startReading(UsbDeviceConnection opened) {
        UsbRequest request = new UsbRequest();
        // If the request can't be initialized, no reader starts, and the open port can only write.
        if (!request.initialize(opened, inEndpoint)) {
            return;
        }
        readRequest = request;
        // Each read fills at most one max-size packet; Math.max covers a reported size of 0.
        int size = Math.max(inEndpoint.getMaxPacketSize(), 1);
        Thread reader = new Thread(() -> {
            ByteBuffer buffer = ByteBuffer.allocate(size);
            // Compares identity with the connection this thread started on, so a reader from an
            // earlier open stops after close or reopen.
            while (usbConnection == opened) {
                buffer.clear();
                // A failed queue, or a completed request other than this one, ends the loop.
                if (!request.queue(buffer, size) || opened.requestWait() != request) {
                    break;
                }
                byte[] bytes = new byte[buffer.position()];
                buffer.flip();
                buffer.get(bytes);
                // Zero-length packets deliver nothing.
                if (bytes.length > 0) {
                    // Received bytes are decoded by the connection's encoding, not by the per-item
                    // encoding used when sending.
                    String text = "hex".equalsIgnoreCase(connection.encoding)
                            ? HexCodec.bytesToHex(bytes) : new String(bytes, StandardCharsets.US_ASCII);
                    // Posted to the main thread, so received text reaches the listener there in
                    // arrival order.
                    mainHandler.post(() -> deliver(text));
                }
            }
        }, "rs232-reader");
        // A daemon thread, so a reader blocked in requestWait doesn't keep the JVM alive.
        reader.setDaemon(true);
        reader.start();
    }

    private void deliver(String text) {
        if (listener != null) {
            // Each packet reaches the listener twice: first wrapped as ReceivedData, then as plain
            // text.
            listener.onReceived(new ReceivedData(text));
            listener.onData(text);
        }
    }
}
