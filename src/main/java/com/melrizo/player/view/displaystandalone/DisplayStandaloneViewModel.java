/*
 * Loads the standalone slides on a background scheduler and hands each result to the main
 * scheduler. A result carrying a list goes to the slides LiveData. A result carrying an error sets
 * a localized message, keeps the loading flag on and starts a 4-second timer that tries the load
 * again. create starts the first load, reload starts another by hand, and onCleared stops both
 * subscriptions and sets a flag so that late results are dropped.
 */
package com.melrizo.player.view.displaystandalone;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;

import static AppResources.StringIds.FILE_NOT_FOUND;
import static AppResources.StringIds.MULTIPLE_SD_CARDS;
import static AppResources.StringIds.NO_SD_CARD;

import loader.StandaloneSlideLoader;

import android.content.Context;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.lifecycle.MutableLiveData;

import com.melrizo.player.view.base.BaseViewModel;
import com.melrizo.player.view.base.LoadingView;

import api.ApiService;

import java.util.concurrent.TimeUnit;

public class DisplayStandaloneViewModel extends BaseViewModel<LoadingView> {
    public final MutableLiveData slides = new MutableLiveData();
    public final ObservableBoolean loading = new ObservableBoolean();
    public final ObservableField errorMessage = new ObservableField<>();
    /**
     * At most one load and one retry timer are tracked at a time, and cancelSubscriptions disposes
     * both.
     */
    private Disposable dataSubscription;
    private Disposable timerSubscription;
    /**
     * Set in onCleared and reset in create, so the same instance can be started again after it was
     * cleared.
     */
    private boolean destroyed;

    public DisplayStandaloneViewModel(Context context, ApiService apiService) {
        super(context, apiService);
    }

    /**
     * Runs on the main scheduler. An error wins over the list, and a result with neither does
     * nothing.
     */
    private void handleData(DisplayStandaloneSlideData data) {
        final String errorMessage;
        if (data.error != null) {
            // Loading stays true while an error is shown, because another attempt is already
            // scheduled.
            loading.set(true);
            if (data.error instanceof DisplayStandaloneSlideData.NoSDCard) {
                errorMessage = context.getString(NO_SD_CARD);
            } else if (data.error instanceof DisplayStandaloneSlideData.MultipleSDCard) {
                errorMessage = context.getString(MULTIPLE_SD_CARDS);
            } else if (data.error instanceof DisplayStandaloneSlideData.FileNotFound) {
                errorMessage = context.getString(FILE_NOT_FOUND);
            } else {
                // An error of any other type gets an empty message, but it still schedules a
                // retry.
                errorMessage = "";
            }
            this.errorMessage.set(errorMessage);

            // Each error result starts a fresh 4-second countdown, so a missing card is polled
            // every 4 seconds until a load succeeds.
            scheduleReload();
        } else if (data.dataList != null) {
            loading.set(false);
            slides.setValue(data.dataList);
        }
    }

    /**
     * A result that arrives after onCleared is dropped here, in case disposal did not stop it
     * first.
     */
    private void onDataReceived(DisplayStandaloneSlideData data) {
        if (!destroyed)
            handleData(data);
    }

    private void onTimerTick(Long timerCount) {
        if (!destroyed)
            loadSlides();
    }

    /**
     * Disposes the previous load and any pending retry first. This keeps an older, slower load
     * from overwriting a newer result.
     */
    private void loadSlides() {
        cancelSubscriptions();
        dataSubscription = new StandaloneSlideLoader()
            .load()
            .subscribeOn(schedulers.background())
            .observeOn(schedulers.main())
            .subscribe(this::onDataReceived);
    }

    /**
     * Disposes an earlier timer so that two pending retries never overlap. When the tick fires it
     * calls loadSlides, which clears this subscription again.
     */
    private void scheduleReload() {
        if (timerSubscription != null)
            timerSubscription.dispose();
        timerSubscription = Single.timer(4000, TimeUnit.MILLISECONDS)
            .observeOn(schedulers.main())
            .subscribe(this::onTimerTick);
    }

    private void cancelSubscriptions() {
        if (dataSubscription != null) {
            dataSubscription.dispose();
            dataSubscription = null;
        }
        if (timerSubscription != null) {
            timerSubscription.dispose();
            timerSubscription = null;
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();

        // Results arriving after this point are ignored.

        destroyed = true;
        // The flag is set before disposing, so a callback already queued on the main thread still
        // sees destroyed and returns.
        cancelSubscriptions();
    }

    public void reload() {
        loadSlides();
    }

    @Override
    public void create() {
        super.create();

        destroyed = false;
        loadSlides();
    }
}
