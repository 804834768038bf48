/*
 * Builds a real MainActivity after restarting the app against a server setting where nothing
 * answers, then reaches each settings dialog the way the drawer does. It does so by calling
 * onItemClick with the item's id, or by constructing the dialog directly. The open, type and click
 * helpers drive a dialog through its view ids and idle the main looper after each action. Because
 * of that idle step, the latest dialog and the stored settings are read only after queued work has
 * run. Assertions then read activity.appSettings or dialogHelper to confirm what the dialog stored
 * and whether it closed.
 */
package com.melrizo.player.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.dialogs.AutoUpdateDialog;
import app.dialogs.BuildConfigDialog;
import app.dialogs.ConfirmDialog;
import app.dialogs.EveryHourDialog;
import app.dialogs.TextInputDialog;

import com.melrizo.player.App;
import com.melrizo.player.R;
import com.melrizo.player.data.ContentServerClientTest;
import com.melrizo.player.util.ConnectionRetryHandler;
import com.melrizo.player.vo.AutoUpdate;

import dialogs.LicenseDialog;
import dialogs.MessageDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings drawer of the main screen: its rows dispatch to MainActivity.onItemClick, which
 * opens the dialogs; each dialog stores what the operator picks or answers a wrong entry.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class SettingsDrawerTest {
    /**
     * Created fresh in setUp for every test, after the app has restarted with the stored server
     * setting.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        // Robolectric's keyguard answers a dismiss request of an unlocked screen through the
        // callback, which the activity leaves null.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        // The app's server setting points at this machine, where no server answers; the app starts
        // again to read it.
        App.getInstance().autoUpdateStore.saveDeviceConfig(ContentServerClientTest.serverSetting("http://127.0.0.1:9"));
        App.getInstance().onCreate();
        // setup takes the activity through create, start and resume, so the drawer and its list
        // exist before any test reads them.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void idle() {
        // Runs every task queued on the main looper; dialogs appear and settings are stored only
        // once this has run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the drawer item through onItemClick and returns the dialog it opened. */
    private Dialog open(int itemId) {
        // The item is chosen by its id alone: the clicked view is null and the position is -1.
        activity.onItemClick(activity.findViewById(R.id.navigationList), null, -1, itemId);
        idle();
        // ShadowDialog reports the most recently shown dialog, which is the one this item opened
        // provided it opened one.
        return ShadowDialog.getLatestDialog();
    }

    private void type(Dialog dialog, int inputId, String text) {
        ((EditText) dialog.findViewById(inputId)).setText(text);
    }

    private void click(Dialog dialog, int viewId) {
        dialog.findViewById(viewId).performClick();
        // Idles after the click so the dialog's reaction, such as dismissing itself or showing a
        // toast, has run before the caller checks.
        idle();
    }

    @Test
    public void menuKeyOpensTheDrawerWhoseRowTogglesItsSetting() {
        // The drawer is the first child of the content view; its state is tracked through a
        // listener because the slide never finishes here.
        DrawerLayout drawer = (DrawerLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // A one-element array lets the anonymous listener record the latest state.
        int[] drawerState = {DrawerLayout.STATE_IDLE};
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                drawerState[0] = newState;
            }
        });
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        // The drawer slides open from here; Robolectric draws no frames to finish the slide.
        assertEquals(DrawerLayout.STATE_SETTLING, drawerState[0]);

        ListView list = activity.findViewById(R.id.navigationList);
        ListAdapter adapter = list.getAdapter();
        // Reads auto-start before the click so the toggle is checked in whichever direction it
        // goes.
        boolean before = activity.appSettings.isAutoStart();
        // Scans the adapter for the row with id R.id.battery; clicking it must flip both the
        // stored auto-start flag and that row's switch, and the test returns at the first match.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemId(i) == R.id.battery) {
                View row = adapter.getView(i, null, list);
                list.performItemClick(row, i, R.id.battery);
                assertEquals(!before, activity.appSettings.isAutoStart());
                assertEquals(!before, ((SwitchCompat) row.findViewById(R.id.checkbox)).isChecked());
                return;
            }
        }
        // Reached only when no row carries that id.
        throw new AssertionError("the drawer has no launch-on-start row");
    }

    @Test
    public void downloadingStatusItemLeavesTheTestModeSwitchAlone() {
        ListView list = activity.findViewById(R.id.navigationList);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Binds a fresh test-mode row and keeps its switch state, then opens the item with id
            // auto_play and checks that the switch state did not change.
            if (adapter.getItemId(i) == R.id.test_mode) {
                SwitchCompat testMode = adapter.getView(i, null, list).findViewById(R.id.checkbox);
                boolean before = testMode.isChecked();
                open(R.id.auto_play);
                assertEquals(before, testMode.isChecked());
                return;
            }
        }
        throw new AssertionError("the drawer has no test-mode row");
    }

    @Test
    public void soundPriorityDialogStoresBackgroundAudio() {
        // The item with id app_time opens the sound priority dialog; its second option turns
        // background music priority on and closes the dialog.
        Dialog dialog = open(R.id.app_time);
        click(dialog, R.id.secondOption);
        assertTrue(activity.appSettings.isBackgroundMusicPriority());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void serverConfigDialogWipesAllButTheUuid() {
        // Captures the type the dialog passes to its callback; -1 means the callback never ran.
        int[] selected = {-1};
        activity.appSettings.setUuid("uuid-kept");
        activity.appSettings.setDebugMode(true);
        activity.appSettings.setVideoReload(60);
        // Built directly rather than through the drawer, with a callback for the chosen server
        // type and the settings it resets.
        new BuildConfigDialog(activity, type -> selected[0] = type, activity.appSettings).show();
        click(ShadowDialog.getLatestDialog(), R.id.qaOption);
        // Choosing the QA option yields type 3 in the callback and in the stored server config;
        // the uuid and debug mode keep their values, while the video reload of 60 drops to 0.
        assertEquals(3, selected[0]);
        assertEquals(3, activity.appSettings.getServerConfigType());
        assertEquals("uuid-kept", activity.appSettings.getUuid());
        assertTrue(activity.appSettings.isDebugMode());
        assertEquals(0, activity.appSettings.getVideoReload());
    }

    @Test
    public void webEngineDialogStoresAlwaysOn() {
        // Starts from false, so a true afterwards can only come from the always-on option.
        activity.appSettings.setWebDefault(false);
        Dialog dialog = open(R.id.sync_option_dialog);
        click(dialog, R.id.options_always_on);
        assertTrue(activity.appSettings.isWebDefault());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void videoReloadOutOfRangeIsRefusedAndTheDialogStays() {
        Dialog dialog = open(R.id.sync_interval_button);
        // Ten is refused: the dialog stays open, shows the invalid-reload toast and leaves the
        // video type off, even though its button was clicked.
        type(dialog, R.id.videoReloadInput, "10");
        click(dialog, R.id.videoTypeButton);
        click(dialog, R.id.saveButton);
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.invalid_video_reload), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.appSettings.isVideoType());

        // Sixty is accepted, which closes the dialog and stores both the reload and the video type
        // chosen before the refused save.
        type(dialog, R.id.videoReloadInput, "60");
        click(dialog, R.id.saveButton);
        assertFalse(dialog.isShowing());
        assertEquals(60, activity.appSettings.getVideoReload());
        assertTrue(activity.appSettings.isVideoType());
    }

    @Test
    public void syncPlayDialogStoresTheServerMode() {
        click(open(R.id.sync_play_option_button), R.id.mode_server);
        // The server mode option stores sync play time 2.
        assertEquals(2, activity.appSettings.getSyncPlayTime());
    }

    @Test
    public void storageDialogListsTheStoragePaths() throws InterruptedException {
        Dialog dialog = open(R.id.storage_button);
        ListView storageList = dialog.findViewById(R.id.storageList);
        // The storage list fills in later, so this polls every 100 ms for up to 5 s, idling the
        // looper each time, before reading the first row, which must be internal storage.
        for (int i = 0; i < 50 && storageList.getAdapter().getCount() == 0; i++) {
            Thread.sleep(100);
            idle();
        }
        View item = storageList.getAdapter().getView(0, null, storageList);
        assertEquals("Internal", ((TextView) item.findViewById(R.id.storageType)).getText().toString());
    }

    @Test
    public void serialPortDialogSendsNothingWithoutAnOpenPort() {
        // With no serial port open, the send button stays disabled even once a command is typed.
        Dialog dialog = open(R.id.serial_port_settings_button);
        type(dialog, R.id.commandInput, "PING");
        assertFalse(dialog.findViewById(R.id.sendButton).isEnabled());
    }

    @Test
    public void restartConfirmationClosesThePlayer() {
        Dialog dialog = open(R.id.restart);
        assertTrue(dialog instanceof ConfirmDialog);
        // The confirm dialog's secondary button is the one that finishes the activity.
        click(dialog, R.id.secondaryButton);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lockdownPromptAcceptsOnlyThePassword() {
        boolean[] opened = {false};
        // Built against the app's API service and settings; its callback records whether the
        // guarded action was let through.
        ConnectionRetryHandler guard = new ConnectionRetryHandler(activity, App.getInstance().apiService, activity.appSettings);
        guard.setCallback(() -> opened[0] = true);
        // After six retries with password 4321, the latest dialog is a text-input prompt.
        for (int i = 0; i < 6; i++) {
            guard.startRetry("4321");
        }
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof TextInputDialog);
        // A wrong password leaves the callback unfired; a second round of six retries brings the
        // prompt back, and the right password fires it.
        type(dialog, R.id.inputText, "1111");
        click(dialog, R.id.saveButton);
        assertFalse(opened[0]);

        for (int i = 0; i < 6; i++) {
            guard.startRetry("4321");
        }
        idle();
        dialog = ShadowDialog.getLatestDialog();
        type(dialog, R.id.inputText, "4321");
        click(dialog, R.id.saveButton);
        assertTrue(opened[0]);
    }

    @Test
    public void autoUpdateEveryHoursIsStored() {
        // Sets auto update to off first, so the stored result can only come from this dialog.
        activity.dialogHelper.saveAutoUpdate(AutoUpdate.autoUpdateOff());
        Dialog dialog = open(R.id.check_update);
        assertTrue(dialog instanceof AutoUpdateDialog);
        // Saving with the every-hour mode opens a second dialog for the hour count; applying 6
        // stores type 0 with everyHour 6.
        click(dialog, R.id.mode_every_hour);
        click(dialog, R.id.saveButton);
        Dialog hours = ShadowDialog.getLatestDialog();
        assertTrue(hours instanceof EveryHourDialog);
        type(hours, R.id.everyHourInput, "6");
        click(hours, R.id.applyButton);
        assertEquals(0, activity.dialogHelper.getAutoUpdate().type);
        assertEquals(6, activity.dialogHelper.getAutoUpdate().everyHour);
    }

    @Test
    public void dailyRebootAsksForItsTime() {
        activity.appSettings.setAlarm(false);
        // Unlike open, this passes an inflated settings row as the clicked view.
        View row = activity.getLayoutInflater().inflate(R.layout.adapter_settings_item, null);
        activity.onItemClick(activity.findViewById(R.id.navigationList), row, -1, R.id.exit_schedule_dialog);
        idle();
        // Clicking the item turns the alarm on at once and then opens a time picker.
        assertTrue(activity.appSettings.isAlarm());
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Choosing 4:15 and confirming stores the string 4:15, with the hour unpadded.
        picker.updateTime(4, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("4:15", activity.appSettings.getAlarmTime());
    }

    @Test
    public void rotationDialogStoresTheRotation() {
        click(open(R.id.rotation_dialog), R.id.rotation_90);
        // The stored rotation is the enum's value for 90 degrees.
        assertEquals(Rotation.ROTATION_90.value, activity.appSettings.getRotation());
    }

    @Test
    public void resolutionDialogClosesOnSave() {
        // Saving 1280 by 720 closes the dialog; nothing else is checked.
        Dialog dialog = open(R.id.reset_resolution);
        type(dialog, R.id.widthInput, "1280");
        type(dialog, R.id.heightInput, "720");
        click(dialog, R.id.saveButton);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void keepOnTopDelayIsStored() {
        Dialog dialog = open(R.id.tab_select_dialog);
        type(dialog, R.id.timeoutInput, "30");
        click(dialog, R.id.saveButton);
        // The timeout typed as 30 is stored as the integer 30.
        assertEquals(30, activity.appSettings.getKeepOnTopTimeout());
    }

    @Test
    public void messageAndLicenceDialogsShowWhatTheyAreGiven() {
        // showError opens a message dialog whose text is the string passed in.
        activity.showError("Content could not be loaded");
        idle();
        Dialog message = ShadowDialog.getLatestDialog();
        assertTrue(message instanceof MessageDialog);
        assertEquals("Content could not be loaded", ((TextView) message.findViewById(R.id.messageText)).getText().toString());

        // showToast opens a licence dialog whose input field holds the string passed in.
        activity.showToast("KEY-1234");
        idle();
        Dialog licence = ShadowDialog.getLatestDialog();
        assertTrue(licence instanceof LicenseDialog);
        assertEquals("KEY-1234", ((EditText) licence.findViewById(R.id.inputText)).getText().toString());
    }
}
