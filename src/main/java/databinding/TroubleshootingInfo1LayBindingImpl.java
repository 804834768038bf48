package databinding;

import android.text.TextUtils;
import android.view.View;

import androidx.databinding.DataBindingComponent;

import app.connectivity.DeviceInfoReport;

import com.melrizo.player.R;

/**
 * The device lines of the status report in deviceInfoText, one per line.
 */
public class TroubleshootingInfo1LayBindingImpl extends ReportTextBindingImpl {

    public TroubleshootingInfo1LayBindingImpl(DataBindingComponent localComponent, View root) {
        super(localComponent, root, R.id.deviceInfoText);
    }

    /**
     * None until a report filled from the device state arrives; populate is what sets
     * assignedSchedule.
     */
    @Override
    protected CharSequence describe(DeviceInfoReport report) {
        if (report.assignedSchedule == null) {
            return null;
        }
        return TextUtils.concat(report.describeScreenName(),
                "\n", report.describePairingCode(),
                "\n", report.describeResolution(),
                "\n", report.describeAppVersion(),
                "\n", report.describeMdmVersion(),
                "\n", report.describeManufacturer(),
                "\n", report.describeModel(),
                "\n", report.describeOsVersion(),
                "\n", report.describeSerialNumber(),
                "\n", report.describeDeviceCreatedDate());
    }
}
