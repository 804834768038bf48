package com.melrizo.player.util;

import android.content.Context;

import app.socket.ResultCallback;

import com.melrizo.player.vo.ComConnection;
import com.melrizo.player.vo.ComData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import serial.UsbSerialPort;

/**
 * The device's external COM port, set up from the device record. Pages write to it through the
 * kiosk router, the server sends RS232 commands to it, and what it reads goes back to the pages.
 */
public class ExternalPort extends UsbSerialPort {

    public interface ExternalPortListener {
        void onExternalStateChanged(boolean open);

        void onExternalText(String text);
    }

    private final List<ExternalPortListener> listeners = new ArrayList<>();
    private KioskMessageRouter messageRouter;

    public ExternalPort(Context context) {
        super(context);
    }

    public void setMessageRouter(KioskMessageRouter messageRouter) {
        this.messageRouter = messageRouter;
    }

    public void setComData(ComData comData) {
        setConnection(comData);
    }

    public void addListener(ExternalPortListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ExternalPortListener listener) {
        listeners.remove(listener);
    }

    /**
     * A page's message, written in the encoding and with the line ending it gives. The port opens
     * on first use.
     */
    public boolean sendMessage(String value, String encoding, String eol) {
        if (!isOpen()) {
            connect();
        }
        return send(value, encoding, eol, true);
    }

    /**
     * An RS232 command of the server: the items go out on a port opened with the command's
     * settings, and the result answers the command.
     */
    public void handleConnection(ComConnection connection, List items, ResultCallback callback) {
        new ComItemSender(context, connection, items, callback, this::onText).start();
    }

    @Override
    protected void onStateChanged(boolean open) {
        for (ExternalPortListener listener : new ArrayList<>(listeners)) {
            listener.onExternalStateChanged(open);
        }
    }

    /**
     * Sends {"type":"com","data":{"event":"data","value":<text>}} to the pages.
     */
    @Override
    public void onData(String data) {
        super.onData(data);
        if (messageRouter != null) {
            try {
                JSONObject message = new JSONObject();
                message.put("type", "com");
                message.put("data", new JSONObject().put("event", "data").put("value", data));
                messageRouter.broadcast(message.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onText(String text) {
        for (ExternalPortListener listener : new ArrayList<>(listeners)) {
            listener.onExternalText(text);
        }
    }
}
