/*
 * Adds nothing to BaseViewModel; its constructor passes the context and API service straight
 * through, with LoadingView as the view type.
 */
package com.melrizo.player.view.splitscreen;

import android.content.Context;

import com.melrizo.player.view.base.BaseViewModel;
import com.melrizo.player.view.base.LoadingView;

import api.ApiService;

public class SplitScreenViewModel extends BaseViewModel<LoadingView> {
    public SplitScreenViewModel(Context context, ApiService apiService) {
        super(context, apiService);
    }
}
