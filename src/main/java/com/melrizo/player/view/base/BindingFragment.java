/*
 * Base fragment that inflates a data-binding layout, attaches the subclass's view model with
 * itself as the LoadingView, and passes instance-state save and restore on to that view model.
 * Once the view exists it runs setupListeners and then onViewReady. Between attach and detach the
 * host is held as a PermissionActivity. showLoading and hideLoading do nothing here.
 */
package com.melrizo.player.view.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;

public abstract class BindingFragment<B extends ViewDataBinding, VM extends BaseViewModel>
        extends Fragment implements LoadingView {

    protected PermissionActivity activity;
    protected B binding;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, getLayoutId(), container, false);
        // Uses the view lifecycle rather than the fragment's, so bindings stop observing when the
        // view is destroyed even while the fragment is still alive.
        binding.setLifecycleOwner(getViewLifecycleOwner());
        BaseViewModel viewModel = getViewModel();
        if (viewModel != null) {
            // attach makes the view model observe this fragment's own lifecycle, not the view
            // lifecycle.
            viewModel.attach(this);
        }
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view,
                              Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupListeners();
        onViewReady();
    }

    protected void setupListeners() {
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        BaseViewModel viewModel = getViewModel();
        if (viewModel != null) {
            viewModel.restoreState(savedInstanceState);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the host is not a PermissionActivity, the cast fails, the stack trace is printed
            // and activity stays null, so callers must check it before use.
            activity = (PermissionActivity) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        BaseViewModel viewModel = getViewModel();
        if (viewModel != null) {
            viewModel.saveState(outState);
        }
    }

    protected void onViewReady() {
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    protected abstract BaseViewModel getViewModel();

    protected abstract int getLayoutId();
}
