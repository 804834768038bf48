/*
 * Gathers device, timing, storage, network and playback details into one object and renders each
 * as a labelled display line. populate copies values from a DeviceState, AppPreferences
 * timestamps, Build constants and the device utilities, while setNetwork stores network details
 * separately. The describe methods only read these fields, so both setters should run before any
 * text is built. Most methods return plain strings, while uptime, heavy content and WiFi signal
 * return styled CharSequences with bold, italic or colored spans. Fields left unset keep their
 * Java defaults, which the null-guarded methods print as an empty value.
 */
package app.connectivity;

import app.device.AppPreferences;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.melrizo.player.util.AppUtils;
import com.melrizo.player.util.ByteFormatUtil;
import com.melrizo.player.util.DateUtils;
import com.melrizo.player.util.DeviceUtils;
import com.melrizo.player.vo.Device;
import com.melrizo.player.vo.NetworkDetail;
import com.melrizo.player.vo.StorageStat;

import com.google.android.exoplayer2.util.Util;

public class DeviceInfoReport {
    /**
     * Public unlike the other fields; holds Y, N or Unassigned after populate, and
     * describeOperationalSchedule prints it as is.
     */
    public String assignedSchedule;

    private Point resolution;
    private String appVersion;
    private String manufacturer;
    private String model;
    private String serialNumber;
    private String osVersion;
    private String mdmVersion;
    private int heartbeatSeconds;
    private String lastCallTime;
    private String lastSuccessfulTime;
    private int pollingSeconds;
    private String lastPollCallTime;
    private String lastPollSuccessfulTime;
    private String uptime;
    private String storageUsage;
    private String memoryUsage;

    private String currentSystemTime;
    private String systemTimezone;
    private String assignedContentType;
    private String assignedContentName;
    private String muted;
    private boolean heavyContent;
    private String deviceCreatedDate;
    private String pairingCode;
    private String screenName;

    private NetworkDetail networkDetail;
    private String macAddresses;
    private String hostname;

    /**
     * Copies a snapshot, so later changes to deviceState or the preferences show only after
     * another call. Both deviceState and deviceState.device are dereferenced directly, so neither
     * may be null.
     */
    public void populate(Context context, AppPreferences appPreferences, DeviceState deviceState) {
        Device device = deviceState.device;
        this.screenName = device.deviceName;
        this.pairingCode = device.pairingCode;
        this.resolution = Util.getCurrentDisplayModeSize(context);
        // The app version is a fixed literal here, not read from the installed package.
        this.appVersion = "45.17.26";
        this.mdmVersion = device.utilsVersion;
        this.osVersion = Build.VERSION.RELEASE;
        this.manufacturer = Build.MANUFACTURER;
        this.model = Build.MODEL;
        this.serialNumber = device.serialNo;
        this.heartbeatSeconds = deviceState.heartbeatSeconds;
        this.lastCallTime = DateUtils.formatTime(appPreferences.getDayLastHeartbeatCall());
        this.lastSuccessfulTime = DateUtils.formatTime(appPreferences.getDayLastHeartbeat());
        this.pollingSeconds = deviceState.pollingSeconds;
        this.lastPollCallTime = DateUtils.formatTime(appPreferences.getDayLastCheckCall());
        this.lastPollSuccessfulTime = DateUtils.formatTime(appPreferences.getDayLastCheck());
        // Elapsed time since startTimeMillis on the uptime clock, which excludes deep sleep; it is
        // only meaningful if startTimeMillis also came from SystemClock.uptimeMillis, e.g. start
        // 10000 and now 70000 give 60000 ms to format.
        this.uptime = DeviceUtils.formatDuration(SystemClock.uptimeMillis() - deviceState.startTimeMillis);

        // Cache storage may be unavailable; then storageUsage keeps its previous value, null on a
        // fresh report, and describeStorage prints that.
        StorageStat storageStat = AppUtils.getCacheStorageStat();
        if (storageStat != null) {
            // Shown as used over total, both passed through ByteFormatUtil.formatSize.
            this.storageUsage = ByteFormatUtil.formatSize(storageStat.used) + " / " + ByteFormatUtil.formatSize(storageStat.total);
        }
        // Reuses the storageStat variable for memory; the cache values were already turned into
        // text above.
        storageStat = DeviceUtils.getMemoryStat(context);
        this.memoryUsage = ByteFormatUtil.formatSize(storageStat.used) + " / " + ByteFormatUtil.formatSize(storageStat.total);

        this.currentSystemTime = DateUtils.formatTime(System.currentTimeMillis());
        this.systemTimezone = DeviceUtils.getTimeZoneId();
        // Null or empty type becomes Unassigned, so describeAssignedContentType's null guard only
        // matters before populate.
        this.assignedContentType = TextUtils.isEmpty(device.currentType) ? "Unassigned" : device.currentType;
        this.assignedContentName = device.getCurrentContent();
        // The creation date arrives as text; it is parsed and reformatted to match the other
        // timestamps, and stays null when absent.
        if (device.creationDate != null) {
            this.deviceCreatedDate = DateUtils.formatTime(DateUtils.parseTime(device.creationDate));
        }
        // Three-way mapping of the Boolean: true to Y, false to N, null to Unassigned.
        this.assignedSchedule = deviceState.operationalScheduleAssigned != null
                ? (deviceState.operationalScheduleAssigned ? "Y" : "N")
                : "Unassigned";
        this.muted = device.muted ? "Y" : "N";
        this.heavyContent = device.has4ZoneHeavy();
    }

    /**
     * Network values are kept apart from populate so they can be set on their own; any of them may
     * be null, and each network describe method checks for that.
     */
    public void setNetwork(NetworkDetail networkDetail, String macAddresses, String hostname) {
        this.networkDetail = networkDetail;
        this.macAddresses = macAddresses;
        this.hostname = hostname;
    }

    public String describeScreenName() {
        return "Screen Name: " + (screenName == null ? "" : screenName);
    }

    public String describePairingCode() {
        return "Pairing Code: " + (pairingCode == null ? "" : pairingCode);
    }

    /**
     * Without a resolution only the label is returned; otherwise width by height, e.g. 1920x1080.
     */
    public String describeResolution() {
        return this.resolution != null
                ? "Resolution: " + this.resolution.x + "x" + this.resolution.y
                : "Resolution: ";
    }

    public String describeAppVersion() {
        return "App Ver: " + (this.appVersion == null ? "" : this.appVersion);
    }

    public String describeMdmVersion() {
        return "MDM Ver: " + (this.mdmVersion == null ? "" : this.mdmVersion);
    }

    public String describeManufacturer() {
        return "Manufacturer: " + (this.manufacturer == null ? "" : this.manufacturer);
    }

    public String describeModel() {
        return "Model: " + (this.model == null ? "" : this.model);
    }

    public String describeOsVersion() {
        return "OS Version: " + (this.osVersion == null ? "" : this.osVersion);
    }

    public String describeSerialNumber() {
        return "Serial: " + (this.serialNumber == null ? "" : this.serialNumber);
    }

    /**
     * These lines add no null guard, so an unset time is printed as null and an unset interval as
     * 0.
     */
    public String describeHeartbeat() {
        return "Heartbeat: " + this.heartbeatSeconds + "s, "
                + "Last call: " + this.lastCallTime + ", "
                + "Last successful: " + this.lastSuccessfulTime;
    }

    public String describePolling() {
        return "Polling: " + this.pollingSeconds + "s, "
                + "Last call: " + this.lastPollCallTime + ", "
                + "Last successful: " + this.lastPollSuccessfulTime;
    }

    /**
     * Only the uptime value is bolded, not the label; the EXCLUSIVE_EXCLUSIVE flag keeps text
     * appended later outside the span.
     */
    public CharSequence describeUptime() {
        SpannableStringBuilder builder = new SpannableStringBuilder("Been running for: ");
        SpannableString spannableString = new SpannableString(uptime);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(spannableString);
        return builder;
    }

    public String describeStorage() {
        return "Storage: " + this.storageUsage;
    }

    public String describeMemory() {
        return "Memory: " + this.memoryUsage;
    }

    public String describeCurrentTime() {
        return "Current System Time: " + this.currentSystemTime;
    }

    public String describeTimezone() {
        return "System Timezone: " + this.systemTimezone;
    }

    public String describeAssignedContentType() {
        return "Assigned content type: " + (this.assignedContentType == null ? "" : this.assignedContentType);
    }

    public String describeAssignedContentName() {
        return "Assigned content name: " + this.assignedContentName;
    }

    public String describeMuted() {
        return "Muted: " + this.muted;
    }

    /**
     * When heavy, returns two lines: the Y line in red bold, then an italic warning after a
     * newline; otherwise one unstyled N line.
     */
    public CharSequence describeHeavyContent() {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        if (this.heavyContent) {
            SpannableString tooltipContent = new SpannableString("Heavy content (4+ zones or SplitScreen with 4K video): Y");
            tooltipContent.setSpan(new ForegroundColorSpan(Color.RED), 0, tooltipContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tooltipContent.setSpan(new StyleSpan(Typeface.BOLD), 0, tooltipContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(tooltipContent);
            tooltipContent = new SpannableString("Playing heavy content can cause performance & stability issues");
            tooltipContent.setSpan(new StyleSpan(Typeface.ITALIC), 0, tooltipContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append("\n").append(tooltipContent);
        } else {
            ssb.append("Heavy content (4+ zones or SplitScreen with 4K video): N");
        }
        return ssb;
    }

    public String describeDeviceCreatedDate() {
        return "Device Created Date: " + (this.deviceCreatedDate == null ? "" : this.deviceCreatedDate);
    }

    public String describeOperationalSchedule() {
        return "Operational schedule assigned: " + this.assignedSchedule;
    }

    /**
     * macAddresses is a comma-separated list. With an Ethernet IP present and at least two entries
     * the second is shown, otherwise the first; e.g. aa,bb with Ethernet gives bb, without gives
     * aa.
     */
    public String describeMacAddress() {
        String displayMac = "MAC Address: ";
        if (!TextUtils.isEmpty(macAddresses)) {
            String[] macs = macAddresses.split(",");
            // Needed because a string of only commas, such as ",", splits into an empty array once
            // trailing empty strings are dropped.
            if (macs.length > 0) {
                displayMac += (networkDetail != null && networkDetail.ethernetIp != null && macs.length > 1) ? macs[1] : macs[0];
            }
        }
        return displayMac;
    }

    public String describeHostname() {
        return "Hostname: " + (!TextUtils.isEmpty(this.hostname) ? this.hostname : "");
    }

    public String describeEthernetIp() {
        return networkDetail != null && networkDetail.ethernetIp != null
                ? "Ethernet IP: " + networkDetail.ethernetIp
                : "Ethernet IP: ";
    }

    public String describeWifiIp() {
        return networkDetail != null && networkDetail.wifiIp != null
                ? "WiFi IP: " + networkDetail.wifiIp
                : "WiFi IP: ";
    }

    public String describeWifiChannel() {
        return networkDetail != null && networkDetail.wifiChanel != null
                ? "WiFi Channel: " + networkDetail.wifiChanel
                : "WiFi Channel: ";
    }

    public String describeWifiNetwork() {
        return networkDetail != null && networkDetail.wifiNetwork != null
                ? "WiFi network: " + networkDetail.wifiNetwork
                : "WiFi network: ";
    }

    /**
     * Appends the dBm value and a bold, colored rating; without a strength only the label is
     * returned.
     */
    public CharSequence describeWifiSignal() {
        SpannableStringBuilder ssb = new SpannableStringBuilder("WiFi Signal Strength: ");
        if (networkDetail != null && networkDetail.wifiStrength != null) {
            int signal = networkDetail.wifiStrength;
            ssb.append(String.valueOf(signal)).append(" dBm - ");
            SpannableString tooltipContent;
            ForegroundColorSpan span;
            // Thresholds are checked from strongest down, so the first match wins: -50 or above
            // Excellent, -67 to -51 Good, -70 to -68 Okay, -80 to -71 Weak, below that Very Weak.
            // E.g. -69 gives "-69 dBm - Okay". Excellent and Good share a color, as do Weak and
            // Very Weak.
            if (signal >= -50) {
                tooltipContent = new SpannableString("Excellent");
                span = new ForegroundColorSpan(Color.parseColor("#34A350"));
            } else if (signal >= -67) {
                tooltipContent = new SpannableString("Good");
                span = new ForegroundColorSpan(Color.parseColor("#34A350"));
            } else if (signal >= -70) {
                tooltipContent = new SpannableString("Okay");
                span = new ForegroundColorSpan(Color.parseColor("#f19e38"));
            } else if (signal >= -80) {
                tooltipContent = new SpannableString("Weak");
                span = new ForegroundColorSpan(Color.parseColor("#C93437"));
            } else {
                tooltipContent = new SpannableString("Very Weak");
                span = new ForegroundColorSpan(Color.parseColor("#C93437"));
            }
            tooltipContent.setSpan(span, 0, tooltipContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tooltipContent.setSpan(new StyleSpan(Typeface.BOLD), 0, tooltipContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(tooltipContent);
        }
        return ssb;
    }

    /**
     * Maps the security type code to a name and may add a band; without a type the band is skipped
     * too.
     */
    public String describeWifiType() {
        String wifiType = "WiFi Type: ";
        if (networkDetail != null && networkDetail.wifiType != null) {
            String typeName;
            switch (networkDetail.wifiType) {
                case 0:
                    typeName = "None";
                    break;
                case 1:
                    typeName = "WEP";
                    break;
                case 2:
                    typeName = "WPA/WPA2 PSK";
                    break;
                case 3:
                    typeName = "EAP";
                    break;
                case 4:
                    typeName = "WPA3 SAE";
                    break;
                // Code 5 and any other unlisted code fall to Unknown.
                case 6:
                    typeName = "WPA3 OWE";
                    break;
                default:
                    typeName = "Unknown";
                    break;
            }
            wifiType += typeName;
            Integer frequency = networkDetail.wifiFrequency;
            // Frequency band is only appended for the 2.4GHz and 5GHz ranges
            if (frequency != null) {
                // Ranges are half-open: 2412 gives 2.4GHz, 5180 gives 5GHz, and 6000 or higher
                // adds nothing.
                if (frequency >= 2400 && frequency < 2500) {
                    wifiType += " (2.4GHz)";
                } else if (frequency >= 5000 && frequency < 6000) {
                    wifiType += " (5GHz)";
                }
            }
        }
        return wifiType;
    }

}
