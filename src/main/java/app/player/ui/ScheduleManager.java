/*
 * Keeps a device's schedules and their items up to date, and tells a listener when the item that
 * should be playing changes. start records the listener and begins two subscriptions. The first is
 * a daily refresh that fetches each schedule's items and stores the results on the main scheduler.
 * The second is a poll that, every pollRate seconds, compares each stored schedule's current item
 * with one recomputed from its items. stop clears the listener and disposes both. The schedules
 * list is written by the refresh and read by the poll.
 */
package app.player.ui;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.disposables.Disposable;

import api.ApiService;

import com.melrizo.player.data.RequestProxy;
import com.melrizo.player.util.DateUtils;
import com.melrizo.player.vo.Schedule;
import com.melrizo.player.vo.ScheduleItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Loads and polls schedules for a device.
 */
public class ScheduleManager {

    /**
     * Invoked on the main scheduler whenever a poll finds that some schedule's current item
     * differs.
     */
    public interface ChangeListener {
        void onChanged();
    }

    private final RequestProxy requestProxy;
    private final ApiService dataStore;

    private ChangeListener listener;
    private Disposable pollSubscription;
    private Disposable refreshSubscription;

    /**
     * Replaced wholesale by storeSchedules; it stays empty until the first refresh succeeds, so
     * polls before then report no change.
     */
    private final List<Schedule> schedules = new ArrayList<>();

    public ScheduleManager(RequestProxy requestProxy, ApiService dataStore) {
        this.requestProxy = requestProxy;
        this.dataStore = dataStore;
    }

    /**
     * Disposes the previous refresh before replacing it. Fetched results replace the stored
     * schedules on dataStore.mainScheduler(), and errors go to logError.
     */
    private void startRefresh(List<Schedule> scheduleList) {
        if (refreshSubscription != null) {
            refreshSubscription.dispose();
        }

        // A delay of 0 fetches at once, then every 24 hours. A failed fetch is logged and turned
        // into an empty Maybe, so that tick is skipped and the stored schedules are kept instead
        // of the interval ending.
        refreshSubscription = Observable.interval(0L, 24L, TimeUnit.HOURS)
                .flatMapMaybe(tick -> Single.wrap(fetchSchedules(scheduleList, tick))
                        .doOnError(ScheduleManager::logError)
                        .toMaybe()
                        .onErrorComplete())
                .subscribeOn(dataStore.ioScheduler())
                .observeOn(dataStore.mainScheduler())
                .subscribe(result -> storeSchedules((List<Schedule>) result), ScheduleManager::logError);
    }

    /**
     * Skips items whose end is at or before now and items not yet started. The first started item
     * with repeat "none" (any case) wins at once; otherwise the first started repeating item in
     * list order; else null. For example, with A repeating 9:00 to 17:00 and B none 10:00 to
     * 12:00, 11:00 gives B and 13:00 gives A.
     */
    private ScheduleItem findCurrentItem(List<ScheduleItem> scheduleItems) {
        // Get current and pending items
        final List<ScheduleItem> pendingItems = new ArrayList<>();
        ScheduleItem currentItem = null;
        final long now = System.currentTimeMillis();
        for (int i = 0, n = scheduleItems.size(); i < n; i++) {
            final ScheduleItem si = scheduleItems.get(i);
            // Ignore if ended
            if (si.getEndDate() <= now) continue;
            final boolean current = si.getStartDate() <= now;
            if (current) {
                if (si.repeat.equalsIgnoreCase("none")) {
                    currentItem = si;
                    break;
                }
                pendingItems.add(si);
            }
        }
        ScheduleItem item;
        if (currentItem != null) {
            item = currentItem;
        } else if (!pendingItems.isEmpty()) {
            item = pendingItems.get(0);
        } else {
            item = null;
        }
        return item;
    }

    /**
     * pollRate is read as seconds. An earlier poll is disposed before this one replaces
     * it.
     */
    private void startPolling(int pollRate) {
        if (pollSubscription != null) {
            pollSubscription.dispose();
        }
        // With a single time argument the interval waits pollRate seconds before its first check,
        // e.g. 30 gives checks at 30 s, 60 s and so on. Ticks move to the main scheduler, the same
        // one storeSchedules runs on.
        pollSubscription = Observable.interval(pollRate, TimeUnit.SECONDS)
                .observeOn(dataStore.mainScheduler())
                .subscribe(this::checkForChanges, Throwable::printStackTrace);
    }

    /**
     * For each schedule that has items, a change means the stored and recomputed items differ in
     * being null, or both exist with different _id values; the first such schedule ends the scan
     * with true.
     */
    private boolean hasScheduleChanged() {
        for (Schedule s : schedules) {
            if (s.scheduleItems == null) continue;
            final ScheduleItem old = s.current;
            final ScheduleItem newItem = findCurrentItem(s.scheduleItems);
            if (
                    (old == null && newItem != null) ||
                            (old != null && newItem == null)
            ) {
                return true;
            }
            if (
                    old != null &&
                            newItem != null &&
                            (!old._id.equals(newItem._id)) // Items not matching
            ) {
                return true;
            }
        }
        return false;
    }

    private static Schedule attachItems(Schedule item, List<ScheduleItem> scheduleItems) {
        item.scheduleItems = scheduleItems;
        return item;
    }

    private ObservableSource<Schedule> fetchScheduleItems(Schedule item) {
        // Items are requested for today's date. attachItems sets them on the schedule object
        // itself, so the stored schedules are the same instances that were passed to start.
        return requestProxy.fetchAssetList(item.scheduleId, DateUtils.currentDate())
                .map(scheduleItems -> attachItems(item, (List<ScheduleItem>) scheduleItems))
                .toObservable();
    }

    private SingleSource<List<Schedule>> fetchSchedules(List<Schedule> scheduleList, Long tick) {
        // flatMap merges results as requests finish, so the collected list may not follow
        // scheduleList's order, and one failed request fails the whole Single. An empty
        // scheduleList yields an empty list, which clears the stored schedules.
        return Observable.fromIterable(scheduleList)
                .flatMap(this::fetchScheduleItems)
                .toList();
    }

    private void storeSchedules(List<Schedule> schedules) {
        this.schedules.clear();
        this.schedules.addAll(schedules);
    }

    private static void logError(Throwable error) {
        error.printStackTrace();
    }

    private void checkForChanges(Long tick) {
        if (hasScheduleChanged()) {
            // Null when start received none or after stop has run.
            if (listener != null) {
                listener.onChanged();
            }
        }
    }

    public void start(
            List<Schedule> scheduleList,
            int pollRate,
            ChangeListener changeListener
    ) {
        listener = changeListener;
        startRefresh(scheduleList);
        startPolling(pollRate);
    }

    public void stop() {
        listener = null;
        if (refreshSubscription != null) {
            refreshSubscription.dispose();
            refreshSubscription = null;
        }
        if (pollSubscription != null) {
            pollSubscription.dispose();
            pollSubscription = null;
        }
    }
}
