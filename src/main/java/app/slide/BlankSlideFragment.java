/*
 * Shows a slide whose layout has nothing to load: the factory stores the slide data and both
 * positions as arguments, getLayoutRes gives the base class the blank layout, onViewReady does
 * nothing, and isWaitingForAsset always returns false.
 */
package app.slide;

import android.os.Bundle;
import android.view.View;

import com.melrizo.player.view.slide.data.BlankSlideData;

import AppResources.LayoutIds;

public class BlankSlideFragment extends BaseSlideFragment<BlankSlideData> {

    public static BlankSlideFragment newInstance(BlankSlideData slideData, int schedulePosition, int rotationPosition) {
        BlankSlideFragment fragment = new BlankSlideFragment();
        fragment.setArguments(createArguments(slideData, schedulePosition, rotationPosition));
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return LayoutIds.blankSlide;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean isWaitingForAsset() {
        return false;
    }

    @Override
    protected void onViewReady(View slideContainer) {}
}
