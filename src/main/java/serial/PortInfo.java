package serial;

/**
 * Where a serial port was found: the number of attached USB devices, the index of the port among
 * them (-1 when none matched) and the device name.
 */
public class PortInfo {
    public final int total;
    public final int index;
    public final String name;

    public PortInfo(int total, int index, String name) {
        this.total = total;
        this.index = index;
        this.name = name;
    }
}
