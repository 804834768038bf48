/*
 * Sends a list of ComItem entries over an Rs232Controller, reports the outcome through a
 * ResultCallback, and forwards incoming text to a DataListener. start installs the controller
 * listener and tries to send at once. When a USB permission answer arrives, it opens the port if
 * granted and tries again. After each attempt that isn't blocked by a busy controller, the
 * controller is closed.
 */
package com.melrizo.player.util;

import android.content.Context;

import app.socket.ResultCallback;

import com.melrizo.player.util.rs232.Rs232Controller;
import com.melrizo.player.vo.ComConnection;
import com.melrizo.player.vo.ComItem;

import java.util.List;

import serial.ReceivedData;

public class ComItemSender {

    private final ResultCallback resultCallback;
    /**
     * Raw list. Each element must be a ComItem, or the cast in sendAllItems throws.
     */
    private final List items;
    private final DataListener dataListener;
    private final Rs232Controller controller;

    public ComItemSender(Context ctx, ComConnection connection, List items, ResultCallback callback, DataListener dataListener) {
        this.items = items;
        this.resultCallback = callback;
        this.dataListener = dataListener;
        controller = new Rs232Controller(ctx, connection);
    }

    public void start() {
        controller.setListener(new Rs232Controller.Listener() {
            @Override
            public void onOpened() {

            }

            @Override
            public void onData(String data) {
                dataListener.onData(data);
            }

            @Override
            public void onReceived(ReceivedData data) {

            }

            @Override
            public void onSent(ReceivedData data) {

            }

            @Override
            public void onClosed() {

            }

            @Override
            public void onUsbPermission(Rs232Controller.UsbPermission permission) {
                // A denied answer still calls sendAllItems, so the callback reports an outcome
                // instead of staying silent.
                if (permission == Rs232Controller.UsbPermission.Granted) {
                    controller.open();
                }
                sendAllItems();
            }

            @Override
            public void onError() {

            }
        });
        // Also called here directly; while the permission answer is pending the controller is
        // busy, so the result callback fires once, now or after the answer.
        sendAllItems();
    }

    private void sendAllItems() {
        if (controller.isBusy()) return;

        // Items are sent only when a device is present. The callback gets TRUE after all items are
        // sent and FALSE when there is no device.
        boolean isUsbOpened = controller.hasUsbDevice();
        if (isUsbOpened) {
            for (Object item : items) {
                controller.sendItem((ComItem) item);
            }
            resultCallback.onResult(Boolean.TRUE);
        } else {
            resultCallback.onResult(Boolean.FALSE);
        }
        // Closed in both cases, so the port is released after every completed attempt.
        controller.close();
    }

    public interface DataListener {
        void onData(String data);
    }
}
