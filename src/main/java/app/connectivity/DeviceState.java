/*
 * Holds the device and timing values that DeviceInfoReport.populate copies into its report fields.
 */
package app.connectivity;

import com.melrizo.player.vo.Device;

public class DeviceState {
    public Device device;
    public int heartbeatSeconds;
    public int pollingSeconds;
    // null is reported as "Unassigned"
    public Boolean operationalScheduleAssigned;
    public long startTimeMillis;
}
