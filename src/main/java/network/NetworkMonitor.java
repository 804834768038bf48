/*
 * Listens for connectivity broadcasts and, for each one, starts a background availability check
 * whose result reaches the listener. Only the latest check is kept. A new broadcast or a stop
 * disposes the pending check, so no result is delivered after a newer broadcast or after stop.
 */
package network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import api.ApiService;

import com.melrizo.player.util.AddressFormatter;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * Reports the network state on every connectivity broadcast between start and stop. The state is
 * read on the io scheduler and handed to the listener on the main thread; it may repeat.
 */
public class NetworkMonitor {
    public interface NetworkListener {
        void onNetworkChange(boolean isOnline);
    }

    private final ApiService schedulers;
    private final NetworkListener listener;
    private Disposable check;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkNetwork();
        }
    };

    public NetworkMonitor(ApiService schedulers, NetworkListener listener) {
        this.schedulers = schedulers;
        this.listener = listener;
    }

    public void start(Context context) {
        // The receiver is registered on this context, so stop should be called with the same
        // context.
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void stop(Context context) {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so a
        // stop without a start, or a second stop, is ignored.
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // not registered
        }
        if (check != null) {
            check.dispose();
        }
    }

    private void checkNetwork() {
        if (check != null) {
            check.dispose();
        }
        // Errors from the check are only printed; the listener is not told.
        check = Single.fromCallable(AddressFormatter::isNetworkAvailable)
                .subscribeOn(schedulers.io())
                .observeOn(schedulers.mainThread())
                .subscribe(listener::onNetworkChange, Throwable::printStackTrace);
    }
}
