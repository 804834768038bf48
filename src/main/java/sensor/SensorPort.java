/*
 * Passes the events of a USB serial port on to registered listeners: state changes, text and
 * received data each go to every listener, in the order the listeners were added.
 */
package sensor;

import android.content.Context;

import com.melrizo.player.vo.TriggerRule;

import java.util.ArrayList;
import java.util.List;

import serial.ReceivedData;
import serial.UsbSerialPort;

/**
 * The serial port of a sensor, on the first attached USB device.
 */
public class SensorPort extends UsbSerialPort {

    public interface SensorPortListener {
        void onSensorText(String text);

        void onSensorState(boolean open);

        void onSensorData(ReceivedData data);

        void onTriggerFired(String text, TriggerRule rule);
    }

    /**
     * addListener refuses duplicates, so a listener hears each event once.
     */
    private final List<SensorPortListener> listeners = new ArrayList<>();

    public SensorPort(Context context) {
        super(context);
    }

    public void addListener(SensorPortListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(SensorPortListener listener) {
        listeners.remove(listener);
    }

    @Override
    protected void onStateChanged(boolean open) {
        // Iterating over a copy lets a listener add or remove listeners inside its callback
        // without a ConcurrentModificationException.
        for (SensorPortListener listener : new ArrayList<>(listeners)) {
            listener.onSensorState(open);
        }
    }

    @Override
    protected void onText(String text) {
        for (SensorPortListener listener : new ArrayList<>(listeners)) {
            listener.onSensorText(text);
        }
    }

    @Override
    public void onReceived(ReceivedData data) {
        // Overrides the empty handler of the base class so that received data also reaches the
        // listeners.
        for (SensorPortListener listener : new ArrayList<>(listeners)) {
            listener.onSensorData(data);
        }
    }
}
