/*
 * Drives ExternalPort against Robolectric's USB host: two shadows record the last opened
 * connection and every byte written to it. The test builds one CDC device with bulk IN and OUT
 * endpoints and registers it with permission. It then writes a hex command and an ASCII message,
 * feeds a reply into the connection, and polls until that reply reaches the KioskMessageRouter
 * listener.
 */
package com.melrizo.player.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.Parcelable;

import org.robolectric.RuntimeEnvironment;

import com.melrizo.player.vo.ComConnection;
import com.melrizo.player.vo.ComItem;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowUsbManager;

/**
 * The serial device is Robolectric's USB host stand-in: one CDC device whose connection records
 * what the app writes and feeds it what the device sends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class,
        shadows = {ExternalPortTest.SerialDevice.class, ExternalPortTest.SerialLine.class})
public class ExternalPortTest {

    @Implements(UsbManager.class)
    public static class SerialDevice extends ShadowUsbManager {
        /**
         * Set when handleConnection opens the device, and read later to feed incoming data.
         */
        static UsbDeviceConnection lastConnection;

        @Override
        protected UsbDeviceConnection openDevice(UsbDevice device) {
            lastConnection = super.openDevice(device);
            return lastConnection;
        }
    }

    @Implements(UsbDeviceConnection.class)
    public static class SerialLine extends ShadowUsbDeviceConnection {
        /**
         * Collects every bulk transfer as US-ASCII text; it is static and not cleared, so it holds
         * every write made in this JVM.
         */
        static final StringBuilder written = new StringBuilder();

        @Implementation
        @Override
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            written.append(new String(buffer, 0, length, StandardCharsets.US_ASCII));
            // The super call keeps the shadow's normal transfer and its return value.
            return super.bulkTransfer(endpoint, buffer, length, timeout);
        }
    }

    @Test
    public void commandIsWrittenToThePortAndItsAnswerReachesThePages() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // An address of 0x81 sets the USB direction bit and marks the endpoint as IN; 0x02 leaves
        // it clear, so that endpoint is OUT.
        UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 4, 0);
        UsbEndpoint out = new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        // The interface is of the CDC data class, and its endpoints are set on the next line.
        UsbInterface data = new UsbInterface(1, 0, "data", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
        data.setEndpoints(new Parcelable[] {in, out});
        UsbConfiguration configuration = new UsbConfiguration(1, "serial", 0, 0);
        configuration.setInterfaces(new Parcelable[] {data});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x2341, 0x0043, 2, 0, 0,
                "maker", "serial", "1.0", new UsbConfiguration[] {configuration}, "SN1",
                false, false, false, false, false).build(new IUsbSerialReader.Default());
        // Passing true grants permission, so opening the device needs no user prompt.
        shadowOf(context.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, true);

        KioskMessageRouter router = new KioskMessageRouter();
        List<String> pageMessages = new ArrayList<>();
        // Collects every message the router passes on toward the pages.
        router.addListener(pageMessages::add);
        ExternalPort port = new ExternalPort(context);
        port.setMessageRouter(router);

        ComItem item = new ComItem();
        item.value = "504F57";
        // The value is decoded from hex and then the eol is appended; the written-text assert
        // below shows the result.
        item.encoding = "hex";
        item.eol = "\r";
        List<Object> results = new ArrayList<>();
        // Opens the port and writes each item; the callback receives TRUE once the writes succeed.
        port.handleConnection(new ComConnection(), Collections.singletonList(item), results::add);
        assertEquals(Collections.singletonList(Boolean.TRUE), results);
        // Written on the connection that is already open, with an ASCII encoding and a newline
        // end.
        port.sendMessage("PING", "ascii", "\n");
        assertEquals("POW\rPING\n", SerialLine.written.toString());

        // Queues bytes for the connection's reads; ExternalPort forwards them to the router, which
        // delivers them through the main looper.
        shadowOf(SerialDevice.lastConnection).writeIncomingData("OK\r\n".getBytes(StandardCharsets.US_ASCII));
        // Up to 100 rounds of 20 ms, about 2 seconds, idling the main looper each round.
        for (int i = 0; i < 100 && pageMessages.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, pageMessages.size());
        // The reply arrives as JSON whose value field holds the received text with CR and LF
        // escaped.
        assertTrue(pageMessages.get(0).contains("\"value\":\"OK\\r\\n\""));
        // Releases the port once the reply has arrived.
        port.release();
    }
}
