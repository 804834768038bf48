/*
 * Shows a one-image playlist whose device data comes from a Device set first for a colour
 * background and then for an image background, and checks which drawable the background view ends
 * up with. The image case also checks that the background's file, stored under the MD5 hex of its
 * key, is gone from every storage directory once it has been shown.
 */
package com.melrizo.player.view.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import com.melrizo.player.App;
import com.melrizo.player.R;
import com.melrizo.player.util.CacheCleaner;
import com.melrizo.player.vo.BackgroundType;
import com.melrizo.player.vo.Device;
import com.melrizo.player.vo.DeviceData;
import com.melrizo.player.vo.DisplayData;
import com.melrizo.player.vo.Options;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The device background: the colour or the image the device's settings give.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class DeviceBackgroundTest extends DisplayTestBase {

    private ImageView showWithBackground(Device device) {
        // The slide is a plain image, so the background is checked while normal playback runs.
        DisplayData data = playlist(new Options(), asset("a", "file", "image", "sample.png", 5));
        data.deviceData = DeviceData.fromDevice(device);
        return show(data).getView().findViewById(R.id.background);
    }

    @Test
    public void deviceBackgroundShowsItsColourOrImage() {
        Device device = new Device();
        device.backgroundType = BackgroundType.COLOR.getName();
        device.backgroundColor = "#FF336699";
        ImageView colour = showWithBackground(device);
        waitFor(() -> colour.getDrawable() instanceof ColorDrawable);
        // The ARGB string #FF336699 must parse to the same int value.
        assertEquals(0xFF336699, ((ColorDrawable) colour.getDrawable()).getColor());

        device.backgroundType = BackgroundType.IMAGE.getName();
        device.backgroundAWSS3ID = "sample.png";
        // The same Device object is reused, so only the type and the key change between the two
        // shows.
        ImageView image = showWithBackground(device);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        // the downloaded image file goes once shown
        for (File dir : App.getInstance().storageDirectories.getDirectories()) {
            assertFalse(new File(dir, CacheCleaner.md5Hex(device.backgroundAWSS3ID)).exists());
        }
    }
}
