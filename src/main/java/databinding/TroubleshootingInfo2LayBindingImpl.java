/*
 * Fills the player info text with twelve report lines joined by newlines, once a report with an
 * assigned schedule is present.
 */
package databinding;

import android.text.TextUtils;
import android.view.View;

import androidx.databinding.DataBindingComponent;

import app.connectivity.DeviceInfoReport;

import com.melrizo.player.R;

/**
 * The player lines of the status report in playerInfoText, one per line.
 */
public class TroubleshootingInfo2LayBindingImpl extends ReportTextBindingImpl {

    public TroubleshootingInfo2LayBindingImpl(DataBindingComponent localComponent, View root) {
        super(localComponent, root, R.id.playerInfoText);
    }

    /**
     * None until a report filled from the device state arrives (assignedSchedule set).
     */
    @Override
    protected CharSequence describe(DeviceInfoReport report) {
        // Returning null makes the base class leave the text untouched, so until assignedSchedule
        // is set the view keeps its earlier content.
        if (report.assignedSchedule == null) {
            return null;
        }
        // TextUtils.concat keeps the styling of Spanned parts; eleven separators between twelve
        // parts leave no trailing newline.
        return TextUtils.concat(report.describeHeartbeat(),
                "\n", report.describePolling(),
                "\n", report.describeUptime(),
                "\n", report.describeStorage(),
                "\n", report.describeMemory(),
                "\n", report.describeCurrentTime(),
                "\n", report.describeTimezone(),
                "\n", report.describeAssignedContentType(),
                "\n", report.describeAssignedContentName(),
                "\n", report.describeOperationalSchedule(),
                "\n", report.describeMuted(),
                "\n", report.describeHeavyContent());
    }
}
