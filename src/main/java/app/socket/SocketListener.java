/*
 * Receives SocketClient's events. For commands, a true return claims the command, so later
 * listeners are skipped.
 */
package app.socket;

import com.melrizo.player.vo.ComConnection;
import com.melrizo.player.vo.ComItem;

import java.util.List;

public interface SocketListener {
    void onAssetChanged(String iterableId);

    void onDeviceChanged();

    boolean onRs232(ComConnection connection, List<ComItem> data, ResultCallback ack);

    boolean onHdmiCec(boolean on);

    boolean onRefreshApp(ResultCallback ack);

    void onConnected();

    void onDisconnected();
}
