/*
 * Plays the slides from a view model's list in a child container and loops over them. The view
 * model is built through a custom factory from the context and service that applyData stored, so
 * applyData must have run before the view model is first created. When the view model's slides
 * LiveData emits, the index resets to 0 and the first slide replaces the child fragment; each
 * advance moves one step and replaces it again. Most player hooks are no-ops that report no kiosk
 * view and turn down transitions.
 */
package standalone;

import AppResources.LayoutIds;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.melrizo.player.view.base.PlayerFragment;
import com.melrizo.player.view.displaystandalone.DisplayStandaloneViewModel;
import com.melrizo.player.view.main.KioskView;
import com.melrizo.player.view.slide.data.SlideData;
import com.melrizo.player.vo.AppConfig;
import com.melrizo.player.vo.DisplayStandaloneData;

import api.ApiService;
import app.databinding.DisplayStandaloneBinding;
import app.playlist.slide.SlideUtils;
import di.AppComponent;
import fragments.FragmentTransactions;

import java.util.List;

/**
 * Plays the files of the storage card one after another; each slide calls advance when it ends.
 */
public class StandaloneFragment extends PlayerFragment<DisplayStandaloneBinding, DisplayStandaloneViewModel, AppComponent, DisplayStandaloneData> {
    private Context context;
    private ApiService schedulers;
    private DisplayStandaloneViewModel viewModel;
    /**
     * A raw list of SlideData replaced on each load; null until the first load.
     */
    private List slides;
    /**
     * The position in slides of the slide shown.
     */
    private int index;

    @Override
    protected AppComponent provideData() {
        return activity.getApp().getComponent();
    }

    @Override
    protected void applyData(AppComponent component) {
        context = component.getContext();
        schedulers = component.getApiService();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The factory runs only when no view model is held yet; a later get for the same owner
        // returns the retained one.
        viewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory() {
            @NonNull
            @Override
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                return (T) new DisplayStandaloneViewModel(context, schedulers);
            }
        }).get(DisplayStandaloneViewModel.class);
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.fragment_display_standalone;
    }

    @Override
    protected DisplayStandaloneViewModel getViewModel() {
        return viewModel;
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        binding.setViewModel(viewModel);
        // Tied to the view lifecycle, so delivery stops once the view is destroyed.
        viewModel.slides.observe(getViewLifecycleOwner(), this::onSlidesLoaded);
    }

    private void onSlidesLoaded(Object list) {
        // Every new list starts again from its first slide, whatever the old index was.
        slides = (List) list;
        index = 0;
        showSlide();
    }

    private void showSlide() {
        // Replacing the child in the container keeps just one slide fragment shown at a time.
        Fragment fragment = SlideUtils.createFragment(0, index, (SlideData) slides.get(index));
        FragmentTransactions.replace(getChildFragmentManager(), fragment, binding.slideContainer.getId());
    }

    /**
     * Shows the next file, the first again after the last. False while there is nothing to play.
     */
    public boolean advance() {
        // Also false once the fragment is detached, so no child transaction runs without a host.
        if (slides == null || slides.isEmpty() || !isAdded()) {
            return false;
        }
        // Wraps around: with 3 slides, index 2 becomes (2 + 1) % 3 = 0.
        index = (index + 1) % slides.size();
        showSlide();
        return true;
    }

    @Override
    public String getPlayerName() {
        // The title of the slide at index, or "no file" before a non-empty list has loaded.
        return "Standalone: " + (slides != null && !slides.isEmpty() ? ((SlideData) slides.get(index)).getTitle() : "no file");
    }

    @Override
    public KioskView getKioskView() {
        return null;
    }

    @Override
    public boolean isPlaybackStarted() {
        return slides != null && !slides.isEmpty();
    }

    @Override
    public long getScheduleId() {
        return -1L;
    }

    @Override
    public void applyConfig(AppConfig config) {
    }

    @Override
    public void reset() {
    }

    @Override
    public boolean requestTransition(boolean fromKiosk, boolean reset) {
        // Every transition request is refused; slides move on through advance.
        return false;
    }

    @Override
    public void applyTransition(boolean forward, boolean instant) {
    }

    @Override
    public boolean handleKeyCode(int keyCode) {
        return false;
    }
}
