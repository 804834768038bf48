/*
 * Fills the network info text with eight report lines joined by newlines.
 */
package databinding;

import android.text.TextUtils;
import android.view.View;

import androidx.databinding.DataBindingComponent;

import app.connectivity.DeviceInfoReport;

import com.melrizo.player.R;

/**
 * The network lines of the status report in networkInfoText, one per line.
 */
public class TroubleshootingNetworkInfoLayBindingImpl extends ReportTextBindingImpl {

    public TroubleshootingNetworkInfoLayBindingImpl(DataBindingComponent localComponent, View root) {
        super(localComponent, root, R.id.networkInfoText);
    }

    @Override
    protected CharSequence describe(DeviceInfoReport report) {
        // Unlike the player lines, there is no assignedSchedule guard, so the text is written from
        // the first non-null report; eight parts give seven separators and no trailing newline.
        return TextUtils.concat(report.describeMacAddress(),
                "\n", report.describeHostname(),
                "\n", report.describeEthernetIp(),
                "\n", report.describeWifiIp(),
                "\n", report.describeWifiNetwork(),
                "\n", report.describeWifiChannel(),
                "\n", report.describeWifiSignal(),
                "\n", report.describeWifiType());
    }
}
