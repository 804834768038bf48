/*
 * Base view model that holds a context, an ApiService and a weakly referenced view, and gathers
 * subscriptions in a container created at construction. attach stores the view and observes its
 * lifecycle. getView returns the view typed as V, or null. addDisposable collects subscriptions
 * that onCleared disposes together, and the ON_DESTROY handler stops observing the view's
 * lifecycle.
 */
package com.melrizo.player.view.base;

import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ViewModel;

import api.ApiService;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.lang.ref.WeakReference;

public class BaseViewModel<V extends LoadingView> extends ViewModel
        implements LifecycleObserver {

    protected Context context;
    /**
     * Set from the constructor's repository argument.
     */
    protected ApiService schedulers;
    private volatile WeakReference viewRef;
    private CompositeDisposable disposables;

    public BaseViewModel(Context context, ApiService repository) {
        this.context = context;
        this.schedulers = repository;
        disposables = new CompositeDisposable();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Once the container is disposed, RxJava's CompositeDisposable disposes anything added to
        // it at once instead of holding it.
        disposables.dispose();
    }

    protected void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    public void attach(LoadingView view) {
        viewRef = new WeakReference<>(view);
        view.getLifecycle().addObserver(this);
    }

    protected V getView() {
        if (viewRef == null) {
            return null;
        }
        // Unchecked cast: the stored LoadingView is returned as V, and the result is null once the
        // view has been collected.
        return (V) viewRef.get();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void create() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void start() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void stop() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void resume() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void pause() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy() {
        if (viewRef != null) {
            LifecycleOwner viewOwner = (LoadingView) viewRef.get();
            if (viewOwner != null) {
                viewOwner.getLifecycle().removeObserver(this);
            }
        }
    }

    public void saveState(Bundle outState) {
    }

    public void restoreState(Bundle inState) {
    }
}
