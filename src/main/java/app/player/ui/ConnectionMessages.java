/*
 * Maps an admin connection state code to a localized message from the application's resources;
 * states 1 to 3 each have their own text.
 */
package app.player.ui;

import AppResources.StringIds;

import com.melrizo.player.App;

/**
 * Resolves messages for admin connection states.
 */
public abstract class ConnectionMessages {

    public static String getConnectionMessage(int connectionState) {
        switch (connectionState) {
            case 1:
                return App.getInstance().getString(StringIds.admin_connection_accepted);
            case 2:
                return App.getInstance().getString(StringIds.admin_connection_completed);
            case 3:
                return App.getInstance().getString(StringIds.admin_connection_received_wifi);
            // Any other code, including 0 or a negative value, gets the requested message.
            default:
                return App.getInstance().getString(StringIds.admin_connection_requested);
        }
    }
}
