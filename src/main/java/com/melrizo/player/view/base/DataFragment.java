/*
 * Fragment that asks provideData for a Component value in onCreate, before its view is created,
 * and passes any non-null result to applyData; the value is kept in a private field.
 */
package com.melrizo.player.view.base;

import android.os.Bundle;

import androidx.databinding.ViewDataBinding;

public abstract class DataFragment<B extends ViewDataBinding, VM extends BaseViewModel, Component>
        extends BindingFragment<B, VM> {

    private Component data;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        data = provideData();
        if (data != null) {
            applyData(data);
        }
    }

    protected abstract Component provideData();

    protected abstract void applyData(Component data);
}
