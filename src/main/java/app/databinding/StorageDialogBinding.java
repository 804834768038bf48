/*
 * Keeps the storage dialog's views in final fields: a list of storages, a close button, a switch
 * for external storage, and a layout and text for the external path. The subclass passes each view
 * in, and the constructor stores it as given.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.ViewDataBinding;

import com.melrizo.player.util.view.RotationLayout;

/**
 * Base for the storage dialog layout (dialog_storage).
 */
public abstract class StorageDialogBinding extends ViewDataBinding {

    public final RotationLayout titleText;
    public final ListView storageList;
    public final Button closeButton;
    /**
     * As a SwitchCompat, its state is read with isChecked like any CompoundButton.
     */
    public final SwitchCompat externalStorageSwitch;
    public final View externalPathLayout;
    public final TextView externalPathText;

    protected StorageDialogBinding(Object localComponent, View root, int localFieldId, RotationLayout titleText, ListView storageList, Button closeButton, SwitchCompat externalStorageSwitch, View externalPathLayout, TextView externalPathText) {
        super(localComponent, root, localFieldId);
        this.titleText = titleText;
        this.storageList = storageList;
        this.closeButton = closeButton;
        this.externalStorageSwitch = externalStorageSwitch;
        this.externalPathLayout = externalPathLayout;
        this.externalPathText = externalPathText;
    }
}
