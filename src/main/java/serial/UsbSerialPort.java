/*
 * Wraps an Rs232Controller built from the current ComConnection and turns its callbacks into two
 * hooks for subclasses, onStateChanged and onText. connect throws away any previous controller and
 * builds a new one, release closes it, and setConnection reconnects when the settings change while
 * the port is open. Port lookups ask Rs232Controller statically with the current connection, so
 * they work without connecting.
 */
package serial;

import android.content.Context;

import com.melrizo.player.util.rs232.Rs232Controller;
import com.melrizo.player.vo.ComConnection;

/**
 * A serial port of the device kept open between messages: the external COM port or the sensor
 * port. Subclasses tell their listeners about state changes and text.
 */
public abstract class UsbSerialPort implements Rs232Controller.Listener {
    protected final Context context;
    private ComConnection connection;
    private Rs232Controller controller;

    protected UsbSerialPort(Context context) {
        this.context = context.getApplicationContext();
    }

    protected abstract void onStateChanged(boolean open);

    protected abstract void onText(String text);

    /**
     * New settings reopen an open port.
     */
    protected void setConnection(ComConnection connection) {
        // A change means a connection appears, disappears or isChange reports a difference; for
        // example null to null is no change, and null to a value is a change.
        boolean changed = this.connection == null ? connection != null
                : connection == null || this.connection.isChange(connection);
        this.connection = connection;
        if (changed && isOpen()) {
            connect();
        }
    }

    public void connect() {
        // Releasing first keeps at most one controller, and the old one stops calling back here.
        release();
        controller = new Rs232Controller(context, connection);
        controller.setListener(this);
        // With a device already present, open is reported at once; otherwise only a later onOpened
        // callback reports it.
        if (controller.hasUsbDevice()) {
            onStateChanged(true);
        }
    }

    public void release() {
        if (controller != null) {
            controller.close();
            // close runs while this port is still the listener, and the port is detached only
            // afterwards.
            controller.setListener(null);
            controller = null;
        }
    }

    public boolean isOpen() {
        return controller != null && controller.hasUsbDevice();
    }

    public boolean isAvailable() {
        return getPortInfo().index > -1;
    }

    public PortInfo getPortInfo() {
        return Rs232Controller.findPort(context, connection);
    }

    public String getPortName() {
        return getPortInfo().name;
    }

    /**
     * Writes one message; with log set, it also goes to the listeners.
     */
    public boolean send(String value, String encoding, String eol, boolean log) {
        // Short-circuits: with no controller or no device nothing is written and false is
        // returned.
        boolean sent = isOpen() && controller.send(value, encoding, eol);
        if (sent && log) {
            onText(value);
        }
        return sent;
    }

    @Override
    public void onOpened() {
        onStateChanged(true);
    }

    @Override
    public void onData(String data) {
        onText(data);
    }

    @Override
    public void onReceived(ReceivedData data) {
    }

    @Override
    public void onSent(ReceivedData data) {
    }

    @Override
    public void onClosed() {
        onStateChanged(false);
    }

    @Override
    public void onUsbPermission(Rs232Controller.UsbPermission permission) {
        // Opens only on a grant while a controller exists, so a grant that arrives after release
        // is ignored.
        if (permission == Rs232Controller.UsbPermission.Granted && controller != null) {
            controller.open();
        }
    }

    @Override
    public void onError() {
    }
}
