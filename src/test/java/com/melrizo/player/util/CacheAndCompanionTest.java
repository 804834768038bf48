/*
 * Checks CacheCleaner and the companion-app broadcast. The cache test writes large sparse files
 * named by MD5, back-dates them and calls trimCache with the list of files in use. The broadcast
 * test stores a device request and a device, sends REQUEST_DEVICE, and reads the DEVICE_INFO
 * broadcast that answers it.
 */
package com.melrizo.player.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.melrizo.player.App;
import com.melrizo.player.vo.Device;
import com.melrizo.player.vo.DeviceRequest;
import com.melrizo.player.vo.FileUsing;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheAndCompanionTest {

    /** A sparse file of the given size, last modified the given hours ago. */
    private static File file(File dir, String name, long mb, long hoursAgo) throws IOException {
        File file = new File(dir, name);
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            // setLength makes a sparse file, so 400 MB files take almost no real disk space.
            raf.setLength(mb * 1024 * 1024);
        }
        // The arithmetic is in long because hoursAgo is long; 48 hours is 172,800,000 ms.
        file.setLastModified(System.currentTimeMillis() - hoursAgo * 60 * 60 * 1000);
        return file;
    }

    /** As FileDownloader asks before a download: the device's files in use, the last folder, 0 bytes. */
    @Test
    public void fullCacheLosesOldUnusedFilesAndSmallCacheIsKept() throws IOException {
        File dir = App.getInstance().storageDirectories.getDirectories().get(0);
        dir.mkdirs();
        // Cache files are named by the MD5 hex of their source name, and FileUsing marks the file
        // with that name as in use.
        String used = CacheCleaner.md5Hex("clip.mp4");
        List<FileUsing> inUse = List.of(new FileUsing(used));
        File usedFile = file(dir, used, 200, 48);
        File oldFile = file(dir, CacheCleaner.md5Hex("old.mp4"), 400, 48);

        // With 600 MB of two-day-old files, trimming deletes the unused 400 MB file and keeps the
        // one in use.
        assertTrue(CacheCleaner.trimCache(inUse, true, dir, 0));
        assertFalse(oldFile.exists());
        assertTrue(usedFile.exists());

        File smallFile = file(dir, CacheCleaner.md5Hex("small.png"), 1, 48);
        // At 201 MB the old, unused 1 MB file is kept, so age alone does not get a file deleted.
        assertTrue(CacheCleaner.trimCache(inUse, true, dir, 0));
        assertTrue(smallFile.exists());
        assertTrue(usedFile.exists());
    }

    @Test
    public void deviceRequestFromCompanionAppIsAnsweredWithDeviceInfo() {
        App app = App.getInstance();
        DeviceRequest request = new DeviceRequest();
        request._id = "request-1";
        Device device = new Device();
        device._id = "device-1";
        app.autoUpdateStore.saveDeviceRequest(request);
        // Blocks until the device is saved, so the store is written before the broadcast is sent.
        app.autoUpdateStore.saveDevice(device).blockingGet();

        app.sendBroadcast(new Intent("com.melrizo.action.REQUEST_DEVICE"));
        shadowOf(Looper.getMainLooper()).idle();

        // Filtered by action because the recorded broadcasts include the request itself.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.melrizo.action.DEVICE_INFO".equals(i.getAction()))
                .collect(Collectors.toList());
        assertEquals(1, sent.size());
        Intent info = sent.get(0);
        assertEquals(app.getPackageName(), info.getStringExtra("packageName"));
        Gson gson = new Gson();
        // The request and the device travel as Gson JSON strings in the extras.
        assertEquals("request-1", gson.fromJson(info.getStringExtra("deviceRequest"), DeviceRequest.class)._id);
        assertEquals("device-1", gson.fromJson(info.getStringExtra("device"), Device.class)._id);
    }
}
