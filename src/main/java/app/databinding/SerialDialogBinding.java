/*
 * Keeps the fourteen views of the serial console dialog in final fields. They are a command input
 * with encoding, line-ending and target spinners, a log list, connect buttons, layouts and status
 * texts for the sensor and external ports, and send and close buttons. The subclass finds each
 * view, and the constructor stores them in argument order.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.databinding.ViewDataBinding;

import com.melrizo.player.util.view.RotationLayout;

/**
 * Base for the serial port console dialog layout (dialog_rs232).
 */
public abstract class SerialDialogBinding extends ViewDataBinding {

    public final RotationLayout titleText;
    public final EditText commandInput;
    public final Spinner encodingSpinner;
    public final Spinner lineEndingSpinner;
    /**
     * Typed AppCompatSpinner, while the other two spinners are plain Spinner, so AppCompat-only
     * calls work on this one alone.
     */
    public final AppCompatSpinner targetSpinner;
    public final ListView logList;
    public final Button sensorConnectButton;
    public final Button externalConnectButton;
    public final Button sendButton;
    public final Button closeButton;
    /**
     * Both port layouts are typed as plain View, so only View methods such as setVisibility apply
     * without a cast.
     */
    public final View sensorPortLayout;
    public final View externalPortLayout;
    public final TextView sensorPortStatus;
    public final TextView externalPortStatus;

    /**
     * The fourteen views are positional and follow the field order, so swapping two views of the
     * same type still compiles.
     */
    protected SerialDialogBinding(Object localComponent, View root, int localFieldId, RotationLayout titleText, EditText commandInput, Spinner encodingSpinner, Spinner lineEndingSpinner, AppCompatSpinner targetSpinner, ListView logList, Button sensorConnectButton, Button externalConnectButton, Button sendButton, Button closeButton, View sensorPortLayout, View externalPortLayout, TextView sensorPortStatus, TextView externalPortStatus) {
        super(localComponent, root, localFieldId);
        this.titleText = titleText;
        this.commandInput = commandInput;
        this.encodingSpinner = encodingSpinner;
        this.lineEndingSpinner = lineEndingSpinner;
        this.targetSpinner = targetSpinner;
        this.logList = logList;
        this.sensorConnectButton = sensorConnectButton;
        this.externalConnectButton = externalConnectButton;
        this.sendButton = sendButton;
        this.closeButton = closeButton;
        this.sensorPortLayout = sensorPortLayout;
        this.externalPortLayout = externalPortLayout;
        this.sensorPortStatus = sensorPortStatus;
        this.externalPortStatus = externalPortStatus;
    }
}
