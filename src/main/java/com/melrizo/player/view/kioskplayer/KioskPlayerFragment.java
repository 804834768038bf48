/*
 * Shows one kiosk player's content in a child frame, together with a navigation bar whose buttons
 * act differently for Melrizo apps and for web content. The player arrives serialized in the
 * arguments. provideData and applyData feed the fragment through DaggerKioskPlayerComponent, and
 * onCreate hands those injected values to a KioskPlayerViewModel. The view model's content
 * LiveData drives applyContentState, which puts a DisplayFragment or WebLinkFragment into the
 * content frame. A parent SessionFragment, when present, decides visibility and receives timer
 * starts and throttled session starts, while MainActivity's kioskController saves, attaches and
 * closes players.
 */
package com.melrizo.player.view.kioskplayer;

import app.databinding.KioskPlayerBinding;

import app.ui.FragmentListener;
import app.ui.PlayerViewModelFactory;
import app.ui.SessionFragment;
import app.ui.WebLinkFragment;

import AppResources.LayoutIds;

import fragments.FragmentTransactions;

import api.ApiService;

import store.AutoUpdateStore;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.melrizo.player.data.RequestProxy;
import com.melrizo.player.view.base.DataFragment;
import com.melrizo.player.view.base.PermissionActivity;
import com.melrizo.player.view.base.PlayerFragment;
import com.melrizo.player.view.display.DisplayFragment;
import com.melrizo.player.view.main.MainActivity;
import com.melrizo.player.vo.KioskPlayer;
import com.melrizo.player.vo.KioskSession;

/**
 * A [DataFragment] that shows the content of one kiosk player together with its navigation bar.
 */
public class KioskPlayerFragment extends DataFragment<KioskPlayerBinding, KioskPlayerViewModel, FragmentListener>
        implements KioskNavLayout.NavListener, KioskNavLayout.SideNavListener {

    /**
     * Set from outside through setSession. While it is null, Melrizo-app forward navigation finds
     * no player, and closeContent passes kioskTimerOnly as true.
     */
    public KioskSession session;

    /**
     * Package-private so that KioskPlayerFragmentInjector can fill these fields; they stay null
     * until onFragmentReady has run.
     */
    Context context;
    AutoUpdateStore autoUpdateStore;
    RequestProxy requestProxy;
    ApiService apiService;

    private KioskPlayerViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The key must match the one written in newInstance; a fragment created without arguments
        // fails in requireArguments.
        KioskPlayer kioskPlayer = (KioskPlayer) requireArguments().getSerializable("KIOSK_PLAYER_KEY");
        // The factory receives whatever the injected fields hold at this moment, so injection has
        // to be done before this runs. If a view model already exists for this owner, it is reused
        // and the factory is not called.
        viewModel = ViewModelProviders.of(this, new PlayerViewModelFactory(context, apiService, autoUpdateStore, requestProxy, kioskPlayer))
                .get(KioskPlayerViewModel.class);
    }

    @Override
    protected FragmentListener provideData() {
        // Builds a new component on each call, wired to the application's AppComponent; the
        // fragment itself is injected later in applyData.
        return DaggerKioskPlayerComponent.builder()
                .appComponent(activity.getApp().getComponent())
                .build();
    }

    @Override
    protected void applyData(FragmentListener fragmentListener) {
        // Triggers injection of the context, API service, store and proxy into this fragment.
        fragmentListener.onFragmentReady(this);
    }

    @Override
    protected KioskPlayerViewModel getViewModel() {
        return viewModel;
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.kiosk_player;
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        binding.setViewModel(viewModel);

        // Touches on the content frame pass through onNavTouch before they reach the child
        // content.
        binding.contentFrame.setOnTouchListener(this::onNavTouch);

        // Drawn from the view model's player, which was read from the arguments.
        renderNav(viewModel.kioskPlayer);
        binding.navLayout.setListeners(this ,this);
    }

    @Override
    protected void onViewReady() {
        // Each new ContentState reaches applyContentState while the view lifecycle is active,
        // including a state posted before the view existed.
        viewModel.content.observe(getViewLifecycleOwner(), contentState -> applyContentState(contentState));
    }

    private void renderNav(KioskPlayer player) {
        final KioskNavLayout navLayout = binding.navLayout;
        // An icon position of "none" hides the bar entirely and skips the enabled-state refresh.
        if ("none".equals(player.iconPos)) {
            navLayout.setVisibility(View.GONE);
        }
        else {
            navLayout.setVisibility(View.VISIBLE);
            // The config built from the player is passed along with layoutContainer.
            navLayout.render(KioskNavLayout.NavConfig.fromPlayer(player), binding.layoutContainer);
            refreshNavState();
        }
    }

    /**
     * Nothing is done when navigation is hidden. For an Melrizo app, back is always enabled and
     * forward only when the session has a current player. For web content the state follows the
     * WebView; with no WebView both stay disabled.
     */
    private void refreshNavState() {
        final KioskPlayer x = viewModel.kioskPlayer;

        if (!x.isShowNavigation()) {
            return;
        }

        boolean currentHasBack = false;
        boolean currentHasForward = false;
        if (x.isMelrizoApp()) {
            KioskPlayer next = findCurrentPlayer();
            currentHasBack = true;
            currentHasForward = (next != null);
        }
        else {
            WebView currentWebView = findWebView();
            if (currentWebView != null) {
                currentHasBack = currentWebView.canGoBack();
                currentHasForward = currentWebView.canGoForward();
            }
        }

        binding.navLayout.setEnabledStates(currentHasBack, currentHasForward);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public KioskPlayer currentPlayer() {
        return viewModel.kioskPlayer;
    }

    private boolean onNavTouch(View v, MotionEvent e) {
        // Once there is content, the touch is passed on to it
        if (viewModel.content.getValue() != null) {
            throttleSessionStart();
            return false;
        }

        // With no content yet, the touch is consumed and goes no further.
        return true;
    }

    private void throttleSessionStart() {
        Fragment fragment = getParentFragment();
        // Without a SessionFragment parent, nothing happens.
        if (fragment instanceof SessionFragment) {
            ((SessionFragment) fragment).throttledStart(viewModel.kioskPlayer);
        }
    }

    /**
     * Shows the content when this player is visible or the content is web content
     */
    private void applyContentState(KioskPlayerViewModel.ContentState contentState) {
        boolean c1 = isCurrentPlayerVisible();
        boolean c2 = contentState.isWebContent();

        if (c1 || c2) {
            showContentState(contentState);
        }

        // The timer starts only for the visible player, so web content shown in a hidden player
        // does not start it.
        if (c1) startSessionTimer();
    }

    /**
     * Displays the player content
     */
    private void showContentState(KioskPlayerViewModel.ContentState contentState) {
        Fragment x;
        // Display data takes precedence over a URL. A state with neither leaves the current child
        // in place.
        if (contentState.data != null) {
            x = DisplayFragment.newInstance(contentState.data, false, false);
        }
        else if (contentState.url != null) {
            x = WebLinkFragment.newInstance(contentState.url);
        }
        else return;

        // Replaces whatever child fragment is already in the content frame.
        FragmentTransactions.replace(getChildFragmentManager(), x, binding.contentFrame.getId());
    }

    private boolean isCurrentPlayerVisible() {
        KioskPlayer x = viewModel.kioskPlayer;
        if (x != null) {
            Fragment fragment = getParentFragment();
            if (fragment instanceof SessionFragment)
                return ((SessionFragment)fragment).isPlayerVisible(x);
        }
        // With no player or no SessionFragment parent, the player counts as not visible.
        return false;
    }

    private void startSessionTimer() {
        Fragment fragment = getParentFragment();
        if (fragment instanceof SessionFragment) {
            ((SessionFragment)fragment).startTimer(viewModel.kioskPlayer);
        }
    }

    /**
     * Only web players need this, because their back and forward states are read from the
     * WebView's history.
     */
    public void refreshNavIfWeb() {
        if (!currentPlayer().isMelrizoApp())
            refreshNavState();
    }

    @Override
    public void onMainClick() {
        // For a Melrizo app the main button releases the kiosk by closing the root sessions; for
        // web content it saves the player instead.
        if (currentPlayer().isMelrizoApp())
            releaseKiosk();
        else
            saveCurrentPlayer();
    }

    /**
     * Does nothing unless hosted by MainActivity; the player's sid, the player and the current
     * session are passed to closePlayer.
     */
    public void saveCurrentPlayer() {
        PermissionActivity activity = this.activity;
        if (activity instanceof MainActivity) {
            KioskPlayer player = viewModel.kioskPlayer;
            ((MainActivity)activity).kioskController.closePlayer(player.sid, player, session);
        }
    }

    @Override
    public void onLeftClick() {
        // For an Melrizo app the left button saves the current player instead of going back.
        if (currentPlayer().isMelrizoApp())
            saveCurrentPlayer();
        else {
            // Web content goes one step back only if the WebView has history behind it.
            throttleSessionStart();
            WebView wv = findWebView();
            if (wv != null && wv.canGoBack())
                wv.goBack();
        }
    }

    @Override
    public void onRightClick() {
        throttleSessionStart();
        KioskPlayer player = currentPlayer();
        // For a Melrizo app the forward button attaches the player that the controller reports for
        // this session. With no such player, or no session, it does nothing.
        if (player.isMelrizoApp()) {
            KioskPlayer next = findCurrentPlayer();
            if (next != null && session != null) {
                ((MainActivity)activity).kioskController.attachPlayer(session.sid, next);
            }
        }
        else {
            WebView wv = findWebView();
            if (wv != null && wv.canGoForward())
                wv.goForward();
        }
    }

    private WebView findWebView() {
        // Only DisplayFragment and WebLinkFragment children provide a WebView; any other child, or
        // an empty frame, gives null.
        Fragment fragment = getChildFragmentManager().findFragmentById(binding.contentFrame.getId());
        if (fragment instanceof DisplayFragment)
            return ((DisplayFragment)fragment).getWebView();
        else if (fragment instanceof WebLinkFragment)
            return ((WebLinkFragment)fragment).getWebView();
        return null;
    }

    private KioskPlayer findCurrentPlayer() {
        PermissionActivity activity = this.activity;
        if (activity instanceof MainActivity && session != null) {
            // The controller maps the session id to a player id, which is then looked up in the
            // session; either step may yield null.
            String x = ((MainActivity)activity).kioskController.getPlayerId(session.id);
            if (x != null)
                return session.getKioskPlayerById(x);
        }
        return null;
    }

    public void releaseKiosk() {
        PermissionActivity activity = this.activity;
        if (activity instanceof MainActivity) {
            ((MainActivity)activity).kioskController.closeRootSessions();
        }
    }

    /**
     * Stores the player under the same key that onCreate reads.
     */
    public static KioskPlayerFragment newInstance(KioskPlayer player) {
        Bundle args = new Bundle();
        args.putSerializable("KIOSK_PLAYER_KEY", player);
        KioskPlayerFragment fragment = new KioskPlayerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setSession(KioskSession session) {
        this.session = session;
        // Refreshes the buttons because the forward state for a Melrizo app depends on the
        // session.
        refreshNavState();
    }

    public void onPlayerChanged(KioskPlayer player) {
        Fragment fragment = getChildFragmentManager().findFragmentById(binding.contentFrame.getId());
        // When content is already present, this requests a non-immediate transition and restarts
        // the timer. Otherwise it shows the last published state, if any. In both cases the nav is
        // re-rendered for the given player.
        if (fragment != null) {
            requestPageTransition(false, false);
            startSessionTimer();
        }
        else {
            KioskPlayerViewModel.ContentState contentState = viewModel.content.getValue();
            if (contentState != null)  {
                showContentState(contentState);
                startSessionTimer();
            }
        }
        renderNav(player);
    }

    public void requestPageTransition(boolean immediate, boolean kioskTimerOnly) {
        Fragment fragment = getChildFragmentManager().findFragmentById(binding.contentFrame.getId());
        if (fragment instanceof PlayerFragment) {
            ((PlayerFragment)fragment).requestTransition(immediate, kioskTimerOnly);
        }
        else if (fragment instanceof WebLinkFragment) {
            ((WebLinkFragment)fragment).reloadPage(immediate, kioskTimerOnly);
        }
        // Runs after every transition request so that the buttons match the new page.
        refreshNavState();
    }

    public void closeContent() {
        KioskPlayerViewModel.ContentState contentState = viewModel.content.getValue();
        // Web content gets an immediate transition, with kioskTimerOnly true when no session is
        // set; any other content is removed from the frame.
        if (contentState != null && contentState.isWebContent()) {
            requestPageTransition(true, session == null);
        }
        else {
            Fragment fragment = getChildFragmentManager().findFragmentById(binding.contentFrame.getId());
            if (fragment != null)
                FragmentTransactions.remove(getChildFragmentManager(), fragment);
        }
    }

}
