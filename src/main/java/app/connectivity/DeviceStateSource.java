/*
 * Supplies the current DeviceState, such as the one populate reads.
 */
package app.connectivity;

public interface DeviceStateSource {
    DeviceState getDeviceState();
}
