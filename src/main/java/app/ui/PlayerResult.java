/*
 * Result of a bind attempt: a status code and an optional session.
 */
package app.ui;

import com.melrizo.player.vo.KioskSession;

public class PlayerResult {
    public final int resultCode;
    public final KioskSession session;

    public PlayerResult(int result, KioskSession s) {
        resultCode = result;
        session = s;
    }
}
