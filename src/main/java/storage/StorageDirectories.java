package storage;

import android.content.Context;
import android.text.TextUtils;

import com.melrizo.player.util.AppUtils;
import com.melrizo.player.vo.Device;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import store.AutoUpdateStore;

/**
 * The folders downloads go to: the device's external storage path first, when the device record
 * turns external storage on, and the app's own cache last. Listeners hear when the set changes.
 */
public class StorageDirectories {
  public interface StorageListener {
    void onStorageChanged();
  }

  private final Context context;
  private final List<StorageListener> listeners = new CopyOnWriteArrayList<>();
  private volatile String externalPath;

  public StorageDirectories(Context context, AutoUpdateStore store) {
    this.context = context;
    store.observeDevice().subscribe(this::onDeviceChanged);
  }

  private void onDeviceChanged(Device device) {
    String path = device.externalStorage && device.feature != null ? device.feature.externalStoragePath : null;
    if (!TextUtils.equals(path, externalPath)) {
      externalPath = path;
      for (StorageListener listener : listeners) {
        listener.onStorageChanged();
      }
    }
  }

  /**
   * The storage roots, external first. Without includeMissing a root that isn't there is left out.
   */
  public List<File> getStoragePaths(boolean includeMissing) {
    List<File> paths = new ArrayList<>();
    String external = externalPath;
    if (!TextUtils.isEmpty(external)) {
      File root = new File(external);
      if (includeMissing || root.isDirectory()) paths.add(root);
    }
    paths.add(context.getExternalCacheDir());
    return paths;
  }

  public List<File> getDirectories() {
    List<File> dirs = new ArrayList<>();
    for (File root : getStoragePaths(false)) {
      dirs.add(AppUtils.getMelrizoCacheDir(root));
    }
    return dirs;
  }

  public void deleteFile(String name) {
    for (File dir : getDirectories()) {
      new File(dir, name).delete();
    }
  }

  public void addListener(StorageListener listener) {
    listeners.add(listener);
  }

  public void removeListener(StorageListener listener) {
    listeners.remove(listener);
  }
}
