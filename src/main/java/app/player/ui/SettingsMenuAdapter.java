/*
 * Drives the settings slide menu list. buildMenuItems decides which rows exist and their order
 * from device, permission and resource flags, and getView fills a freshly inflated row by matching
 * each item's view id. While binding, getView keeps several row widgets in fields so the switch
 * setters and refresh methods can update them in place without a rebuild; those fields are null
 * until the row is first shown. bindDevice, setLandscape and refresh rebuild the list and notify,
 * setHeadless only notifies, and setPlaying only stores its flag for the next bind.
 */
package app.player.ui;

import AppResources.BoolIds;
import AppResources.ColorIds;
import AppResources.DrawableIds;
import AppResources.LayoutIds;
import AppResources.StringIds;
import AppResources.ViewIds;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;

import com.melrizo.player.util.AppUtils;
import com.melrizo.player.util.DateUtils;
import com.melrizo.player.util.view.ImageViewRecyclable;
import com.melrizo.player.vo.AutoUpdate;
import com.melrizo.player.vo.Device;
import com.melrizo.player.vo.SlideMenuItem;

import app.device.AppPreferences;

import syncplay.SyncPlayController;

import store.AutoUpdateStore;

import java.util.ArrayList;

public class SettingsMenuAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final Context context;
    /**
     * Raw list of SlideMenuItem whose order is the on-screen row order; buildMenuItems clears and
     * refills it in place.
     */
    ArrayList menuItems;
    /**
     * Set only by bindDevice, like isPaired, hasProofOfPlay and hasSyncPlay; all are false until
     * then, so the list built in the constructor omits admin, proof-of-play and sync-play rows and
     * leaves row r1 disabled.
     */
    private boolean isAdmin = false;
    private boolean hasProofOfPlay = false;
    private boolean isSyncPlayOn = false;
    private SwitchCompat autoPlaySwitch;
    private SwitchCompat testModeSwitch;
    private boolean hasSyncPlay;
    /**
     * Description view of row t1, rewritten by refreshVolumeText.
     */
    private AppCompatTextView volumeText;
    private SwitchCompat syncPlaySwitch;
    /**
     * Description view of row i1, which refreshTimezone rewrites with the alarm time.
     */
    private AppCompatTextView versionText;
    /**
     * Description view of row f1, which refreshVersionText rewrites with the rotation.
     */
    private AppCompatTextView timezoneText;
    private SwitchCompat proofOfPlaySwitch;
    private SwitchCompat autoUpdateSwitch;
    /**
     * Switch of row W0, driven by setAudioChecked.
     */
    private SwitchCompat audioSwitch;
    private boolean isPaired = false;
    /**
     * Mirrors the overlay permission and is re-read on every rebuild; it gates rows b1, c1, a1,
     * i1, Q0 and V0, and it dims and disables row R0.
     */
    private boolean isEnabledState = true;

    /**
     * Initialised from isKeepOnTop; when true, buildMenuItems adds row c1 after b1, and b1's
     * switch shows its value.
     */
    private boolean isLandscape;
    private final AppPreferences settingsProvider;
    private final AutoUpdateStore autoUpdateProvider;
    private final SyncPlayController deviceInfoProvider;
    /**
     * Read once from BoolIds.s and never changed; it gates row q1.
     */
    private final boolean hasKioskMode;
    /**
     * Initialised from isAiPreview; it sets the T0 switch's checked state when the status is 0.
     */
    private boolean isHeadless;

    /**
     * buildMenuItems runs last because it reads isLandscape, hasKioskMode and deviceInfoProvider,
     * which are assigned above.
     */
    public SettingsMenuAdapter(Context context, AppPreferences settingsProvider, AutoUpdateStore autoUpdateProvider, SyncPlayController deviceInfoProvider) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.settingsProvider = settingsProvider;
        this.autoUpdateProvider = autoUpdateProvider;
        this.deviceInfoProvider = deviceInfoProvider;
        hasKioskMode = context.getResources().getBoolean(BoolIds.s);
        isLandscape = settingsProvider.isKeepOnTop();
        isHeadless = settingsProvider.isAiPreview();
        buildMenuItems();
    }

    /**
     * Picks a resource string by autoUpdate.type: 0 inserts everyHour, 1 inserts
     * DateUtils.formatTime of the daily hour and minute (for example 8 and 30), and 2 uses
     * StringIds.r alone; any other type yields an empty string, which the S0 row still passes to
     * its format.
     */
    private String describeAutoUpdate(AutoUpdate autoUpdate) {
        String text = "";
        int type = autoUpdate.type;

        switch (type) {
            case 0:
                text = context.getResources().getString(StringIds.p, String.valueOf(autoUpdate.everyHour));
                break;
            case 1:
                text = context.getResources().getString(StringIds.q, DateUtils.formatTime(autoUpdate.everydayHour, autoUpdate.everydayMinute));
                break;
            case 2:
                text = context.getResources().getString(StringIds.r);
                break;
        }

        return text;
    }

    /**
     * Maps a status code to summary text; 3 and 4 share StringIds.z, and any other value, 0
     * included, returns null so the T0 row hides its summary.
     */
    private String describeStatus(int status) {
        String text = null;
        switch (status) {
            case 1:
                text = context.getString(StringIds.A);
                break;
            case 2:
                text = context.getString(StringIds.B);
                break;
            case 3:
            case 4:
                text = context.getString(StringIds.z);
                break;
        }
        return text;
    }

    /**
     * Seventeen rows are added unconditionally, so the list never has fewer; the rest depend on
     * flags, and the order of the adds fixes where each row appears.
     */
    private void buildMenuItems() {
        // Re-read on each rebuild, so refresh picks up a permission granted while the menu was
        // open.
        isEnabledState = AppUtils.hasOverlayPermission(context);

        boolean showDeviceOptions = context.getResources().getBoolean(BoolIds.d);

        // Cleared when present so rows are not duplicated across rebuilds.
        if (menuItems != null) {
            this.menuItems.clear();
        } else {
            this.menuItems = new ArrayList();
        }

        menuItems.add(new SlideMenuItem(ViewIds.X0));
        menuItems.add(new SlideMenuItem(ViewIds.h1));
        menuItems.add(new SlideMenuItem(ViewIds.R0));

        // Show system overlay options only if permission is granted
        if (isEnabledState) {
            menuItems.add(new SlideMenuItem(ViewIds.b1));
            if (isLandscape) {
                menuItems.add(new SlideMenuItem(ViewIds.c1));
            }
            menuItems.add(new SlideMenuItem(ViewIds.a1));
        }

        menuItems.add(new SlideMenuItem(ViewIds.f1));
        menuItems.add(new SlideMenuItem(ViewIds.r1));

        if (isEnabledState) {
            menuItems.add(new SlideMenuItem(ViewIds.i1));
        }

        // showDeviceOptions gates l1 here and S0 and U0 further down.
        if (showDeviceOptions) {
            menuItems.add(new SlideMenuItem(ViewIds.l1));
        }

        menuItems.add(new SlideMenuItem(ViewIds.m1));
        menuItems.add(new SlideMenuItem(ViewIds.O0));
        menuItems.add(new SlideMenuItem(ViewIds.t1));

        if (hasKioskMode) {
            menuItems.add(new SlideMenuItem(ViewIds.q1));
        }

        menuItems.add(new SlideMenuItem(ViewIds.Y0));
        menuItems.add(new SlideMenuItem(ViewIds.o1));
        menuItems.add(new SlideMenuItem(ViewIds.u1));
        menuItems.add(new SlideMenuItem(ViewIds.d1));
        menuItems.add(new SlideMenuItem(ViewIds.Z0));
        menuItems.add(new SlideMenuItem(ViewIds.e1));
        menuItems.add(new SlideMenuItem(ViewIds.j1));
        menuItems.add(new SlideMenuItem(ViewIds.k1));
        menuItems.add(new SlideMenuItem(ViewIds.s1));

        // T0 needs deviceInfoProvider support, and n1 needs the sync-play flag copied in
        // bindDevice.
        if (deviceInfoProvider.isStatusSupported()) {
            menuItems.add(new SlideMenuItem(ViewIds.T0));
        }
        if (hasSyncPlay) {
            menuItems.add(new SlideMenuItem(ViewIds.n1));
        }

        // p1 is shown only when BoolIds.a is false.
        if (!context.getResources().getBoolean(BoolIds.a)) {
            menuItems.add(new SlideMenuItem(ViewIds.p1));
        }

        if (showDeviceOptions) {
            menuItems.add(new SlideMenuItem(ViewIds.S0));
            menuItems.add(new SlideMenuItem(ViewIds.U0));
        }

        // Admin rows: W0 always, P0 when BoolIds.m is also true, and Q0 and V0 when the overlay
        // permission is also granted.
        if (isAdmin) {
            menuItems.add(new SlideMenuItem(ViewIds.W0));

            if (context.getResources().getBoolean(BoolIds.m)) {
                menuItems.add(new SlideMenuItem(ViewIds.P0));
            }

            if (isEnabledState) {
                menuItems.add(new SlideMenuItem(ViewIds.Q0));
                menuItems.add(new SlideMenuItem(ViewIds.V0));
            }
        }

        if (hasProofOfPlay) {
            menuItems.add(new SlideMenuItem(ViewIds.g1));
        }
    }

    /**
     * Rebuilds because this flag decides whether row c1 exists, not just what it shows.
     */
    public void setLandscape(boolean landscape) {
        this.isLandscape = landscape;
        buildMenuItems();
        notifyDataSetChanged();
    }

    /**
     * Only stores the flag that the g1 row reads; nothing is notified, so the row text changes at
     * its next bind.
     */
    public void setPlaying(boolean isSyncPlayOn) {
        this.isSyncPlayOn = isSyncPlayOn;
    }

    /**
     * Notifies without rebuilding, because the flag only affects the T0 switch state and not which
     * rows exist.
     */
    public void setHeadless(boolean headless) {
        isHeadless = headless;
        this.notifyDataSetChanged();
    }

    /**
     * Updates row i1's alarm time text in place; when the alarm is off, the text is left as it
     * was.
     */
    public void refreshTimezone() {
        if (settingsProvider.isAlarm()) {
            if (versionText != null) {
                versionText.setText(settingsProvider.getAlarmTime());
            }

        }
    }

    @Override
    public int getCount() {
        return menuItems.size();
    }

    /**
     * Always null, so rows are identified through getItemId and the menuItems entries.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        SlideMenuItem item = ((SlideMenuItem) menuItems.get(position));
        // Falls back to the position if an entry is null.
        return item != null ? item.getItemId() : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored and a new row is inflated on each call, so every stored widget
        // field points at the row most recently bound for its id.
        View view = inflater.inflate(LayoutIds.M, parent, false);

        ImageViewRecyclable icon = view.findViewById(ViewIds.H);
        AppCompatTextView text = view.findViewById(ViewIds.b2);
        AppCompatTextView desc = view.findViewById(ViewIds.I1);
        AppCompatTextView summary = view.findViewById(ViewIds.Z1);
        SwitchCompat switchButton = view.findViewById(ViewIds.J0);
        View split = view.findViewById(ViewIds.n);

        // Each branch fills only the widgets it needs and returns; anything it leaves alone keeps
        // the layout's defaults.
        SlideMenuItem item = (SlideMenuItem) menuItems.get(position);

        if (item.getItemId() == ViewIds.X0) {
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(DrawableIds.f);
            text.setText(StringIds.W);
            summary.setVisibility(View.VISIBLE);
            summary.setText(StringIds.Y);
            return view;
        } else if (item.getItemId() == ViewIds.h1) {
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(DrawableIds.v);
            text.setText(StringIds.R0);
            summary.setVisibility(View.VISIBLE);
            summary.setText(StringIds.S0);
            return view;
        } else if (item.getItemId() == ViewIds.R0) {
            // Set semi-transparent and disable if overlay permission not granted
            view.setAlpha(isEnabledState ? 1.0f : 0.5f);
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(DrawableIds.c);
            text.setText(StringIds.l);
            summary.setVisibility(View.VISIBLE);
            summary.setText(isEnabledState ? StringIds.n : StringIds.n1);
            switchButton.setVisibility(View.VISIBLE);
            // Shown unchecked without the permission, even when touch lock is stored as on.
            switchButton.setChecked(isEnabledState && settingsProvider.isTouchLocked());
            return view;
        } else if (item.getItemId() == ViewIds.b1) {
            icon.setVisibility(View.INVISIBLE);
            icon.setImageResource(DrawableIds.c);
            text.setText(StringIds.i0);
            summary.setVisibility(View.VISIBLE);
            summary.setText(StringIds.k0);

            switchButton.setVisibility(View.VISIBLE);
            // Reflects the adapter's isLandscape flag, so the switch changes only after
            // setLandscape.
            switchButton.setChecked(isLandscape);
            return view;
        } else if (item.getItemId() == ViewIds.c1) {
            text.setText(StringIds.l0);
            desc.setVisibility(View.VISIBLE);
            // The " (seconds)" suffix is appended to the raw timeout value.
            desc.setText(settingsProvider.getKeepOnTopTimeout() + " (seconds)");
            return view;
        } else if (item.getItemId() == ViewIds.a1) {
            icon.setVisibility(View.INVISIBLE);
            icon.setImageResource(DrawableIds.c);
            text.setText(StringIds.h0);
            summary.setVisibility(View.GONE);
            switchButton.setVisibility(View.VISIBLE);
            switchButton.setChecked(settingsProvider.isPlayAllVideosNow());

            return view;
        } else if (item.getItemId() == ViewIds.f1) {
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(DrawableIds.w);
            text.setText(StringIds.y0);
            desc.setVisibility(View.VISIBLE);
            desc.setText(settingsProvider.getRotation());
            // Kept so refreshVersionText can update the rotation text in place.
            timezoneText = desc;
            summary.setVisibility(View.VISIBLE);
            summary.setText(StringIds.z0);
            return view;
        } else if (item.getItemId() == ViewIds.r1) {
            // Set semi-transparent and disable if not paired
            view.setAlpha(isPaired ? 1.0f : 0.5f);
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(DrawableIds.x);
            text.setText(StringIds.F1);
            summary.setVisibility(View.VISIBLE);
            summary.setText(StringIds.G1);
            return view;
        } else if (item.getItemId() == ViewIds.i1) {
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(DrawableIds.b);
            text.setText(StringIds.V0);
            summary.setVisibility(View.VISIBLE);
            summary.setText(StringIds.W0);
            switchButton.setVisibility(View.VISIBLE);

            // Stored whether or not the alarm is on, so refreshTimezone can reach it later.
            versionText = desc;

            if (!settingsProvider.isAlarm()) {
                switchButton.setChecked(false);
            } else {
                desc.setVisibility(View.VISIBLE);
                switchButton.setChecked(true);
                desc.setText(settingsProvider.getAlarmTime());
            }

            return view;
        } else if (item.getItemId() == ViewIds.m1) {
            text.setText(context.getString(StringIds.m1));
            return view;
        } else if (item.getItemId() == ViewIds.O0) {
            text.setText(StringIds.a);
            view.setBackgroundResource(ColorIds.b);
            return view;
        } else if (item.getItemId() == ViewIds.t1) {
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(DrawableIds.d);
            text.setText(StringIds.N1);
            desc.setVisibility(View.VISIBLE);
            // isWebDefault wins; otherwise isWebRenderEngine chooses J over s0. refreshVolumeText
            // repeats this choice and must stay in step with it.
            desc.setText(settingsProvider.isWebDefault() ? StringIds.L : (settingsProvider.isWebRenderEngine() ? StringIds.J : StringIds.s0));
            volumeText = desc;

            // Row t1 is always in the list, so when BoolIds.f is false the row and its divider are
            // collapsed to one pixel high and hidden rather than removed; otherwise full height
            // and visibility are set.
            if (!context.getResources().getBoolean(BoolIds.f)) {
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                view.setVisibility(View.GONE);
                split.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                split.setVisibility(View.VISIBLE);
            }

            return view;
        } else if (item.getItemId() == ViewIds.q1) {
            text.setText(StringIds.v1);

            // Same collapse rule as row t1, keyed on hasKioskMode.
            if (!hasKioskMode) {
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                view.setVisibility(View.GONE);
                split.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                split.setVisibility(View.VISIBLE);
            }

            return view;
        } else if (item.getItemId() == ViewIds.Y0) {
            // setSyncPlayChecked targets this row's switch, which stays hidden.
            syncPlaySwitch = switchButton;
            text.setText(String.format(context.getResources().getString(StringIds.T0),
                    settingsProvider.isOfflineIndicator() ? "On" : "Off"));
            return view;
        } else if (item.getItemId() == ViewIds.o1) {
            // setAutoPlayChecked targets this row's switch, which stays hidden.
            autoPlaySwitch = switchButton;
            text.setText(String.format(context.getResources().getString(StringIds.b1),
                    settingsProvider.isShowDownloading() ? "On" : "Off"));
            return view;
        } else if (item.getItemId() == ViewIds.u1) {
            // setAutoUpdateChecked targets this row's switch, which stays hidden.
            autoUpdateSwitch = switchButton;
            text.setText(String.format(context.getResources().getString(StringIds.H1),
                    settingsProvider.isStandaloneMode() ? "On" : "Off"));
            return view;
        } else if (item.getItemId() == ViewIds.d1) {
            text.setText(StringIds.n0);
            return view;
        } else if (item.getItemId() == ViewIds.Z0) {
            text.setText(StringIds.c0);
            return view;
        } else if (item.getItemId() == ViewIds.S0) {
            AutoUpdate autoUpdate = autoUpdateProvider.getAutoUpdate();
            // describeAutoUpdate's text is inserted into the StringIds.o format.
            text.setText(String.format(context.getResources().getString(StringIds.o), describeAutoUpdate(autoUpdate)));
            return view;
        } else if (item.getItemId() == ViewIds.U0) {
            text.setText(StringIds.C);
            return view;
        } else if (item.getItemId() == ViewIds.W0) {
            // The non-admin path shows only StringIds.c0; the admin path adds the debug-mode
            // switch and stores it as audioSwitch for setAudioChecked.
            if (!isAdmin) {
                text.setText(StringIds.c0);
                return view;
            }

            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(DrawableIds.e);
            text.setText(StringIds.K);
            audioSwitch = switchButton;
            switchButton.setVisibility(View.VISIBLE);
            switchButton.setChecked(settingsProvider.isDebugMode());

            if (!isAdmin) {
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                view.setVisibility(View.GONE);
                split.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                split.setVisibility(View.VISIBLE);
            }

            return view;
        } else if (item.getItemId() == ViewIds.P0) {
            text.setText(StringIds.d);

            // Visibility is only set here; otherwise the inflated defaults apply.
            if (isAdmin && context.getResources().getBoolean(BoolIds.m)) {
                view.setVisibility(View.VISIBLE);
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                split.setVisibility(View.VISIBLE);
            }

            return view;
        } else if (item.getItemId() == ViewIds.g1) {
            // Text follows the flag from setPlaying.
            text.setText(isSyncPlayOn ? StringIds.d1 : StringIds.c1);
            return view;
        } else if (item.getItemId() == ViewIds.Q0) {
            text.setText(StringIds.k);
            // setProofOfPlayChecked targets this switch.
            proofOfPlaySwitch = switchButton;
            switchButton.setVisibility(View.VISIBLE);
            switchButton.setChecked(settingsProvider.isProofOfPlay());
            return view;
        } else if (item.getItemId() == ViewIds.V0) {
            text.setText(StringIds.I);
            return view;
        } else if (item.getItemId() == ViewIds.e1) {
            text.setText(StringIds.o0);
            switchButton.setVisibility(View.VISIBLE);
            switchButton.setChecked(settingsProvider.isUseSystemPlayer());
            return view;
        } else if (item.getItemId() == ViewIds.j1) {
            text.setText(StringIds.p0);
            // setSimulateTouch targets this switch.
            testModeSwitch = switchButton;
            switchButton.setVisibility(View.VISIBLE);
            switchButton.setChecked(settingsProvider.isSimulateTouch());
            return view;
        } else if (item.getItemId() == ViewIds.k1) {
            text.setText(StringIds.q0);
            desc.setVisibility(View.VISIBLE);
            desc.setText(settingsProvider.isBackgroundMusicPriority() ? StringIds.t : StringIds.C0);
            return view;
        } else if (item.getItemId() == ViewIds.n1) {
            text.setText(StringIds.t1);
            desc.setVisibility(View.VISIBLE);
            desc.setText(ConnectionMessages.getConnectionMessage(settingsProvider.getSyncPlayTime()));
            return view;
        } else if (item.getItemId() == ViewIds.p1) {
            text.setText(StringIds.u1);
            desc.setVisibility(View.VISIBLE);
            return view;
        } else if (item.getItemId() == ViewIds.T0) {
            // Status drives two parts: the summary, taken from describeStatus or hidden when that
            // returns null, and a switch checked from isHeadless that is shown for status 0 only.
            // For example, status 3 shows StringIds.z and no switch.
            int status = deviceInfoProvider.getStatus();

            text.setText(StringIds.b);
            String desp = describeStatus(status);
            if (desp != null) {
                summary.setVisibility(View.VISIBLE);
                summary.setText(desp);
            } else {
                summary.setVisibility(View.GONE);
            }

            if (status == 0) {
                switchButton.setVisibility(View.VISIBLE);
                switchButton.setChecked(isHeadless);
            } else {
                switchButton.setVisibility(View.GONE);
            }
            return view;
        } else if (item.getItemId() == ViewIds.s1) {
            text.setText(StringIds.L1);
            return view;
        } else if (item.getItemId() == ViewIds.l1) {
            text.setText(StringIds.h1);
            switchButton.setVisibility(View.VISIBLE);
            switchButton.setChecked(settingsProvider.isAutoStart());
            return view;
        }

        // Ids not matched above get the bare inflated layout.
        return view;
    }

    /**
     * Does nothing until row Q0 has been bound, and only the switch changes, not settingsProvider.
     */
    public void setProofOfPlayChecked(boolean bChecked) {
        if (proofOfPlaySwitch != null) {
            proofOfPlaySwitch.setChecked(bChecked);
        }
    }

    /**
     * Rebuild then notify; because buildMenuItems re-reads the overlay permission, this also picks
     * up permission changes.
     */
    public void refresh() {
        buildMenuItems();
        notifyDataSetChanged();
    }

    @Override
    public boolean isEnabled(int position) {
        SlideMenuItem item = (SlideMenuItem) menuItems.get(position);

        if (item != null) {
            if (item.getItemId() == ViewIds.r1) {
                return isPaired;
            } else if (item.getItemId() == ViewIds.R0) {
                return this.isEnabledState;
            }
        }


        return super.isEnabled(position);
    }

    public void setAudioChecked(boolean checked) {
        if (audioSwitch != null) {
            audioSwitch.setChecked(checked);
        }
    }

    /**
     * Copies pairing, admin, proof-of-play and sync-play state from a non-null device, then
     * rebuilds, since these flags add or remove rows. Proof of play needs a non-null feature, its
     * proofOfPlay flag and BoolIds.p all true; a null feature gives false.
     */
    public void bindDevice(Device device) {
        this.isPaired = device.isPaired();
        this.isAdmin = device.isAdminMode();
        if (device.feature != null && device.feature.proofOfPlay && context.getResources().getBoolean(BoolIds.p)) {
            hasProofOfPlay = true;
        } else {
            hasProofOfPlay = false;
        }
        this.hasSyncPlay = device.syncPlay;
        buildMenuItems();
        notifyDataSetChanged();
    }

    /**
     * Like the other switch setters, this does nothing until its row has been bound at least once.
     */
    public void setSyncPlayChecked(boolean checked) {
        if (syncPlaySwitch != null) {
            syncPlaySwitch.setChecked(checked);
        }
    }

    public void refreshVersionText() {
        if (timezoneText != null) {
            timezoneText.setText(settingsProvider.getRotation());
        }
    }

    public void setAutoPlayChecked(boolean checked) {
        if (autoPlaySwitch != null) {
            autoPlaySwitch.setChecked(checked);
        }
    }

    public void setSimulateTouch(boolean checked) {
        if (testModeSwitch != null) {
            testModeSwitch.setChecked(checked);
        }
    }

    public void setAutoUpdateChecked(boolean checked) {
        if (autoUpdateSwitch != null) {
            autoUpdateSwitch.setChecked(checked);
        }
    }

    /**
     * Repeats getView's t1 description choice on the stored view, and does nothing before that row
     * is bound.
     */
    public void refreshVolumeText() {
        if (settingsProvider.isWebDefault()) {
            if (volumeText != null) {
                volumeText.setText(StringIds.L);
            }
        } else if (volumeText != null) {
            volumeText.setText(settingsProvider.isWebRenderEngine() ? StringIds.J : StringIds.s0);
        }
    }
}
