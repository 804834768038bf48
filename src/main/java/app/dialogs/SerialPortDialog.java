/*
 * Shows a USB serial console for two ports, a sensor port and an external port, each with its own
 * status line and connect button, plus a command box that sends text to one of them and a log of
 * traffic. onStart registers a broadcast receiver for the USB grant action and adds this dialog as
 * listener on both ports, and onStop undoes both, so port callbacks refresh status and append log
 * rows only while the dialog is started. Connecting first checks USB permission; if it is missing,
 * the target name is remembered and the receiver connects that port once permission comes back
 * granted.
 */
package app.dialogs;

import AppResources.ColorIds;
import AppResources.LayoutIds;
import AppResources.ViewIds;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.ContextCompat;

import app.databinding.SerialDialogBinding;

import com.melrizo.player.App;
import com.melrizo.player.util.DeviceUtils;
import com.melrizo.player.util.ExternalPort;
import com.melrizo.player.util.StringBinder;
import com.melrizo.player.vo.TriggerRule;

import serial.PortInfo;
import serial.ReceivedData;

import sensor.SensorPort;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SerialPortDialog
        extends BaseBindingDialog
        implements View.OnFocusChangeListener,
        ExternalPort.ExternalPortListener,
        SensorPort.SensorPortListener {
    private final String grantAction = "com.anthenaplayer.player.GRANT_USB";
    private final String sensorKey = "sensor";
    private final String externalKey = "external";
    /**
     * Connects the port recorded in pendingTarget only for the grant action with the permission
     * extra true; a refusal or a missing extra leaves both ports alone, and pendingTarget keeps
     * its value until the next request.
     */
    private final BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if ("com.anthenaplayer.player.GRANT_USB".equals(intent.getAction()) && intent.getBooleanExtra("permission", false)) {
                if ("sensor".equals(SerialPortDialog.this.pendingTarget)) {
                    SerialPortDialog.this.sensorPort.connect();
                    return;
                }
                if ("external".equals(SerialPortDialog.this.pendingTarget))
                    SerialPortDialog.this.externalPort.connect();
            }
        }
    };
    /**
     * Null until setupLogList runs in onCreate; the port callbacks skip logging while it is null.
     */
    private LogAdapter logAdapter;
    /**
     * Holds "sensor" or "external", set only when a permission request is actually sent, so the
     * receiver knows which port asked.
     */
    private String pendingTarget;
    /**
     * Mirrors the target spinner position: 0 sends to the sensor port, any other value to the
     * external port.
     */
    private int sendTarget;
    private final ExternalPort externalPort;
    private final SensorPort sensorPort;

    public SerialPortDialog(Context context, ExternalPort externalPort, SensorPort sensorPort) {
        super(context);
        this.externalPort = externalPort;
        this.sensorPort = sensorPort;
    }

    /**
     * Takes whichever device the manager's device map yields first, or null when no USB device is
     * attached; both connect buttons therefore ask permission for the same device.
     */
    private UsbDevice findUsbDevice() {
        Iterator<UsbDevice> iterator = ((UsbManager)getContext().getSystemService(Context.USB_SERVICE)).getDeviceList().values().iterator();
        return iterator.hasNext() ? iterator.next() : null;
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    /**
     * When permission is already held the port connects at once; otherwise requestUsbPermission
     * returns false and the connect happens later in permissionReceiver.
     */
    private void onExternalConnectClick(View view) {
        UsbDevice usbDevice = findUsbDevice();
        if (usbDevice != null && requestUsbPermission(usbDevice, "external"))
            this.externalPort.connect();
    }

    /**
     * Empty or null input and a closed target port return without feedback; otherwise the chosen
     * port sends the text with the selected encoding and line ending, and a toast reports the
     * boolean result.
     */
    private void onSendClick(View view) {
        String str1 = getInputText();
        if (TextUtils.isEmpty(str1))
            return;
        boolean bool1;
        if (this.sendTarget == 0) {
            if (!this.sensorPort.isOpen())
                return;
            bool1 = this.sensorPort.send(str1, getEncoding(), getLineEnding(), true);
        } else {
            if (!this.externalPort.isOpen())
                return;
            bool1 = this.externalPort.send(str1, getEncoding(), getLineEnding(), true);
        }
        Context context;
        if (bool1) {
            context = getContext();
            str1 = "Send command successful";
        } else {
            context = getContext();
            str1 = "Send command failed";
        }
        Toast.makeText(context, str1, Toast.LENGTH_SHORT).show();
    }

    private void onSensorConnectClick(View view) {
        UsbDevice usbDevice = findUsbDevice();
        if (usbDevice != null && requestUsbPermission(usbDevice, "sensor"))
            this.sensorPort.connect();
    }

    /**
     * syncModeSpinner must run before updateSendEnabled because it resets sendTarget, which
     * decides which port's open state enables Send.
     */
    private void refreshAll() {
        refreshPortStatus();
        syncModeSpinner();
        updateSendEnabled();
    }

    /**
     * Returns true only if permission is already granted. Otherwise it records the target and asks
     * the system, which answers by broadcasting the grant action with a permission extra; the
     * intent is limited to this package and made mutable from API 23 so that extra can be added.
     */
    private boolean requestUsbPermission(UsbDevice device, String target) {
        UsbManager usbManager = (UsbManager)getContext().getSystemService(Context.USB_SERVICE);
        if (usbManager.hasPermission(device)) {
            return true;
        }
        this.pendingTarget = target;
        int flags = 0;
        if (Build.VERSION.SDK_INT >= 23)
            flags = PendingIntent.FLAG_MUTABLE;
        Intent intent = new Intent("com.anthenaplayer.player.GRANT_USB");
        intent.setPackage(getContext().getPackageName());
        usbManager.requestPermission(device, PendingIntent.getBroadcast(getContext(), 0, intent, flags));
        return false;
    }

    /**
     * Returns null when the field has no Editable; both callers pass the result to
     * TextUtils.isEmpty, which treats null as empty.
     */
    private String getInputText() {
        Editable editable = ((SerialDialogBinding)this.binding).commandInput.getText();
        return (editable != null) ? editable.toString() : null;
    }

    /**
     * Close gets focus first; refreshPortStatus, run right after setupViews, moves it to a connect
     * button when a shown port is not open.
     */
    private void setupCloseButton() {
        ((SerialDialogBinding)this.binding).closeButton.setOnClickListener(this::onCloseClick);
        ((SerialDialogBinding)this.binding).closeButton.requestFocus();
    }

    private void setupEncodingSpinner() {
        Spinner spinner = ((SerialDialogBinding)this.binding).encodingSpinner;
        ArrayAdapter<CharSequence> arrayAdapter = ArrayAdapter.createFromResource(getContext(), LayoutIds.encodingOptions, android.R.layout.simple_spinner_item);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(arrayAdapter);
    }

    private void setupInputWatcher() {
        ((SerialDialogBinding)this.binding).commandInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable text)
            {
                SerialPortDialog.this.updateSendEnabled();
            }
            public void beforeTextChanged(CharSequence text, int start, int before, int count) {}
            public void onTextChanged(CharSequence text, int start, int before, int count) {}
        });
    }

    private void setupLineEndingSpinner() {
        Spinner spinner = ((SerialDialogBinding)this.binding).lineEndingSpinner;
        ArrayAdapter<CharSequence> arrayAdapter = ArrayAdapter.createFromResource(getContext(), LayoutIds.lineEndingOptions, android.R.layout.simple_spinner_item);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(arrayAdapter);
    }

    private void setupLogList() {
        this.logAdapter = new LogAdapter();
        ((SerialDialogBinding)this.binding).logList.setAdapter(this.logAdapter);
    }

    private void setupModeSpinner() {
        AppCompatSpinner appCompatSpinner = ((SerialDialogBinding)this.binding).targetSpinner;
        ArrayAdapter<CharSequence> arrayAdapter = ArrayAdapter.createFromResource(getContext(), LayoutIds.targetOptions, android.R.layout.simple_spinner_item);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        appCompatSpinner.setAdapter(arrayAdapter);
        // Stores the chosen position as sendTarget and re-evaluates whether Send is enabled.
        appCompatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SerialPortDialog.this.sendTarget = position;
                SerialPortDialog.this.updateSendEnabled();
            }

            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    private void setupPortButtons() {
        ((SerialDialogBinding)this.binding).sensorConnectButton.setOnClickListener(this::onSensorConnectClick);
        ((SerialDialogBinding)this.binding).externalConnectButton.setOnClickListener(this::onExternalConnectClick);
    }

    private void setupSendButton() {
        ((SerialDialogBinding)this.binding).sendButton.setOnClickListener(this::onSendClick);
    }

    /**
     * Builds every listener and adapter; onCreate calls it before refreshAll, which needs the
     * spinners and buttons wired.
     */
    public void setupViews() {
        setupPortButtons();
        setupInputWatcher();
        setupEncodingSpinner();
        setupLineEndingSpinner();
        setupModeSpinner();
        setupSendButton();
        setupLogList();
        setupCloseButton();
    }

    // Selects the external port as send target when it is open.
    private void syncModeSpinner() {
        this.sendTarget = this.externalPort.isOpen() ? 1 : 0;
        ((SerialDialogBinding)this.binding).targetSpinner.setSelection(this.sendTarget);
    }

    /**
     * Send is enabled only with non-empty text and the target port open, e.g. text "AT" with
     * sendTarget 1 and a closed external port gives a disabled button.
     */
    private void updateSendEnabled() {
        String str = getInputText();
        boolean bool = false;
        if (this.sendTarget == 0) {
            bool = this.sensorPort.isOpen();
        } else {
            bool = this.externalPort.isOpen();
        }
        ((SerialDialogBinding)this.binding).sendButton.setEnabled(!TextUtils.isEmpty(str) && bool);
    }

    /**
     * Spinner position 0 gives "ascii"; every other position gives "hex".
     */
    public String getEncoding() {
        return (((SerialDialogBinding)this.binding).encodingSpinner.getSelectedItemPosition() == 0) ? "ascii" : "hex";
    }

    protected int getLayoutId() {
        return ColorIds.dialogSerial;
    }

    /**
     * Position 0 gives "\r\n", 1 gives "\r", 2 gives "\n", and any other position gives null.
     */
    public String getLineEnding() {
        int i = ((SerialDialogBinding)this.binding).lineEndingSpinner.getSelectedItemPosition();
        return (i == 0) ? "\r\n" : ((i == 1) ? "\r" : ((i == 2) ? "\n" : null));
    }

    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sizes the window to 80% of screen width and 90% of height, truncated to int: a 1920 by
        // 1080 screen gives 1536 by 972.
        getWindow().setLayout((int)(DeviceUtils.getScreenWidth() * 0.8), (int)(DeviceUtils.getScreenHeight() * 0.9));
        String str = App.getInstance().preferences.getRotation();
        StringBinder.applyRotationLayout(((SerialDialogBinding)this.binding).titleText, str);
        setupViews();
        refreshAll();
    }

    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Any open or close of the external port redraws both status blocks, the default send target
     * and the Send state.
     */
    public void onExternalStateChanged(boolean open) {
        refreshAll();
    }

    public void onExternalText(String text) {
        if (this.logAdapter != null) {
            // Text from the external port is logged as type 0, which LogAdapter.getView writes
            // into outgoingText.
            LogEntry logEntry = new LogEntry(0, "", text);
            this.logAdapter.addEntry(logEntry);
        }
    }

    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus)
            DeviceUtils.hideKeyboard(view);
    }

    protected void onStart() {
        super.onStart();
        // Registered with RECEIVER_EXPORTED; onStop unregisters this same instance, and
        // unregistering a receiver that was never registered throws.
        ContextCompat.registerReceiver(getContext(), this.permissionReceiver, new IntentFilter("com.anthenaplayer.player.GRANT_USB"), ContextCompat.RECEIVER_EXPORTED);
        this.externalPort.addListener(this);
        this.sensorPort.addListener(this);
    }

    protected void onStop() {
        super.onStop();
        this.externalPort.removeListener(this);
        this.sensorPort.removeListener(this);
        getContext().unregisterReceiver(this.permissionReceiver);
    }

    public void onSensorText(String text) {
        if (this.logAdapter != null) {
            // Sensor text is logged as type 0, the same column as external text.
            LogEntry logEntry = new LogEntry(0, "", text);
            this.logAdapter.addEntry(logEntry);
        }
    }

    public void onSensorState(boolean open) {
        refreshAll();
    }

    /**
     * Raw sensor data is logged as type 1 with no prefix, so it appears in incomingText.
     */
    public void onSensorData(ReceivedData data) {
        if (this.logAdapter != null) {
            LogEntry logEntry = new LogEntry(1, "", data.data);
            this.logAdapter.addEntry(logEntry);
        }
    }

    /**
     * The rule's event becomes the prefix, e.g. event "door" and payload "open" shows "door:
     * open"; a null rule leaves only the payload.
     */
    public void onTriggerFired(String payload, TriggerRule rule) {
        if (this.logAdapter != null) {
            String str = "";
            if (rule != null)
                str = rule.event;
            LogEntry logEntry = new LogEntry(1, str, payload);
            this.logAdapter.addEntry(logEntry);
        }
    }

    /**
     * Each available port gets a visible block with its connect button hidden while open; an
     * unavailable port's block is GONE.
     */
    public void refreshPortStatus() {
        boolean bool = this.externalPort.isAvailable();
        // b2 becomes 1 when the external connect button takes focus, so the sensor button does not
        // take it afterwards.
        byte b2 = 0;
        if (bool) {
            byte b;
            ((SerialDialogBinding)this.binding).externalPortLayout.setVisibility(View.VISIBLE);
            String str2 = this.externalPort.getPortName();
            PortInfo portInfo = this.externalPort.getPortInfo();
            boolean bool1 = this.externalPort.isOpen();
            if (bool1) {
                b = View.GONE;
            } else {
                b = View.VISIBLE;
            }
            ((SerialDialogBinding)this.binding).externalConnectButton.setVisibility(b);
            if (!bool1) {
                ((SerialDialogBinding)this.binding).externalConnectButton.requestFocus();
                b2 = 1;
            }
            // Builds e.g. "External COM port: A - not open"; the name-and-dash part is dropped
            // when getPortName returns null.
            str2 = "External COM port: " + ((str2 != null) ? (str2 + " - ") : "") + (bool1 ? "opened" : "not open");
            String str1 = str2;
            // The parenthesised details appear only with PortInfo; index is added only when above
            // -1 and name only when non-null, so total alone gives " (total: 2)".
            if (portInfo != null) {
                str1 = str2 + " (total: " + portInfo.total;
                if (portInfo.index > -1)
                    str1 = str1 + ", index: " + portInfo.index;
                str2 = str1;
                if (portInfo.name != null)
                    str2 = str1 + ", name: " + portInfo.name;
                str1 = str2 + ")";
            }
            ((SerialDialogBinding)this.binding).externalPortStatus.setText(str1);
        } else {
            ((SerialDialogBinding)this.binding).externalPortLayout.setVisibility(View.GONE);
        }
        if (this.sensorPort.isAvailable()) {
            ((SerialDialogBinding)this.binding).sensorPortLayout.setVisibility(View.VISIBLE);
            String str2 = this.sensorPort.getPortName();
            PortInfo portInfo = this.sensorPort.getPortInfo();
            boolean bool2 = this.sensorPort.isOpen();
            ((SerialDialogBinding)this.binding).sensorConnectButton.setVisibility(bool2 ? View.GONE : View.VISIBLE);
            // Focus the sensor button only when the external button did not take focus.
            if (b2 == 0 && !bool2)
                ((SerialDialogBinding)this.binding).sensorConnectButton.requestFocus();
            // Same format as the external line, starting with "Sensor port: ".
            String str1 = "Sensor port: " + ((str2 != null) ? (str2 + " - ") : "") + (bool2 ? "opened" : "not open");
            str2 = str1;
            if (portInfo != null) {
                str2 = str1 + " (total: " + portInfo.total;
                if (portInfo.index > -1)
                    str2 = str2 + ", index: " + portInfo.index;
                str1 = str2;
                if (portInfo.name != null)
                    str1 = str2 + ", name: " + portInfo.name;
                str2 = str1 + ")";
            }
            ((SerialDialogBinding)this.binding).sensorPortStatus.setText(str2);
        } else {
            ((SerialDialogBinding)this.binding).sensorPortLayout.setVisibility(View.GONE);
        }
    }

    /**
     * One log row: type 0 fills outgoingText, type 1 fills incomingText, and any other type shows
     * blank text in both.
     */
    private static class LogEntry {
        final int type;

        final String prefix;

        final String text;

        private LogEntry(int type, String prefix, String text) {
            this.type = type;
            this.prefix = prefix;
            this.text = text;
        }

        /**
         * Joins prefix and text with ": " when the prefix is non-empty: prefix "door" and text
         * "open" give "door: open", an empty prefix gives "open", and an empty text gives "door: "
         * or "".
         */
        public String getDisplayText() {
            String prefix = this.prefix;
            String text = "";
            if (!TextUtils.isEmpty(prefix))
                text = this.prefix + ": ";
            String stringBuilder = text;
            if (!TextUtils.isEmpty(this.text)) {
                StringBuilder stringBuilder1 = new StringBuilder();
                stringBuilder1.append(text);
                stringBuilder1.append(this.text);
                stringBuilder = stringBuilder1.toString();
            }
            return stringBuilder;
        }
    }

    /**
     * Holds the log rows in memory; nothing here removes entries, so the list grows for as long as
     * the dialog instance lives.
     */
    private class LogAdapter extends BaseAdapter {
        private final List<SerialPortDialog.LogEntry> entries = new ArrayList<>();

        // Newest entries are shown first.
        public void addEntry(SerialPortDialog.LogEntry entry) {
            // Inserting at index 0 shifts every existing position by one, which is why
            // notifyDataSetChanged follows.
            this.entries.add(0, entry);
            notifyDataSetChanged();
        }

        public int getCount() {
            return this.entries.size();
        }

        public SerialPortDialog.LogEntry getItem(int position) {
            return this.entries.get(position);
        }

        /**
         * Ids are positions, so an entry's id changes each time a new entry is added.
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled through convertView, so after writing one TextView the other is
         * cleared; without that a reused row would keep the previous entry's text.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            int i;
            if (convertView == null) {
                convertView = SerialPortDialog.this.getLayoutInflater().inflate(ColorIds.itemSerialLog, parent, false);
            }
            SerialPortDialog.LogEntry logEntry = getItem(position);
            String str = logEntry.getDisplayText();
            if (logEntry.type == 0) {
                ((TextView)convertView.findViewById(ViewIds.outgoingText)).setText(str);
                i = ViewIds.incomingText;
            } else if (logEntry.type == 1) {
                ((TextView)convertView.findViewById(ViewIds.incomingText)).setText(str);
                i = ViewIds.outgoingText;
            } else {
                ((TextView)convertView.findViewById(ViewIds.outgoingText)).setText("");
                i = ViewIds.incomingText;
            }
            ((TextView)convertView.findViewById(i)).setText("");
            return convertView;
        }
    }
}
