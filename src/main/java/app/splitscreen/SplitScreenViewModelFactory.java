/*
 * Builds a SplitScreenViewModel from the context and ApiService given at construction. create
 * ignores the class argument and returns that type for any request; the fragment asks only for
 * SplitScreenViewModel.class.
 */
package app.splitscreen;

import android.content.Context;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.melrizo.player.view.splitscreen.SplitScreenViewModel;

import api.ApiService;

public class SplitScreenViewModelFactory extends ViewModelProvider.NewInstanceFactory {
    private final Context context;
    private final ApiService dependency;

    public SplitScreenViewModelFactory(Context context, ApiService apiService) {
        this.context = context;
        this.dependency = apiService;
    }

    @Override
    public ViewModel create(Class cls) {
        return new SplitScreenViewModel(this.context, this.dependency);
    }
}
