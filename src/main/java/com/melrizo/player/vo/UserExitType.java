package com.melrizo.player.vo;

/**
 * How the user left the player, so AppController can decide whether to bring it back.
 */
public enum UserExitType {
    NONE,
    BACK_PRESSED,
    EXIT_PRESSED,
    LEAVE_HINT,
    START_3RD_PARTY;

    /**
     * The exits the user chose, by the exit item or the back key; the player is not brought back
     * after them. Leaving by the home key or for another app keeps it coming back.
     */
    public boolean isUserExit() {
        return this == EXIT_PRESSED || this == BACK_PRESSED;
    }
}
