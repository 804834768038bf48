package serial;

/**
 * Data read from or written to a serial port, as text in the port's encoding (hex digits for
 * "hex").
 */
public class ReceivedData {
    public final String data;

    public ReceivedData(String data) {
        this.data = data;
    }
}
