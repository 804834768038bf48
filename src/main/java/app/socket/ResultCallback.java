package app.socket;

/**
 * Answer to a server command: the result given here goes back to the server in the command's ack.
 */
public interface ResultCallback {
    void onResult(Object result);

    default void respond(String code) {
        onResult(code);
    }
}
