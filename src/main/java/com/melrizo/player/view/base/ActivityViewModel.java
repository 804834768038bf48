/*
 * Keeps a weak reference to a view and a disposable container that is created on first use, and
 * registers itself as an observer of the view's lifecycle so the annotated hooks run with that
 * view's events. attach must be called first. The ON_DESTROY cleanup stops observing the attached
 * owner and drops the reference, and onCleared disposes whatever the container holds.
 */
package com.melrizo.player.view.base;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ViewModel;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.lang.ref.WeakReference;

public class ActivityViewModel<V extends LoadingView> extends ViewModel implements LifecycleObserver {

    /**
     * Weak so this view model does not keep a destroyed screen in memory; volatile so a reference
     * set on one thread is visible to the others.
     */
    private volatile WeakReference viewRef;
    private CompositeDisposable disposables;

    @Override
    protected void onCleared() {
        super.onCleared();
        if (disposables != null) {
            disposables.dispose();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void create() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    protected void cleanup() {
        if (viewRef != null) {
            // The referent may already have been collected, so get can return null here.
            LifecycleOwner viewOwner = (LoadingView) viewRef.get();
            if (viewOwner != null) {
                viewOwner.getLifecycle().removeObserver(this);
            }
            viewRef = null;
        }
    }

    public void attach(LoadingView view) {
        viewRef = new WeakReference<>(view);
        // Created only on the first attach, so later attaches reuse the same container.
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        view.getLifecycle().addObserver(this);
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
    }

    public void saveState(Bundle outState) {
    }

    public void restoreState(Bundle inState) {
    }

}
