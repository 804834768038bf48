/*
 * Lists each storage volume with its type, path, used and available bytes, and shows whether the
 * device record enables external storage. Between onStart and onStop it keeps two RxJava
 * subscriptions: one follows the device stream to update the external-storage switch and path, and
 * one reloads the volume list at once and every five seconds, restarted whenever
 * StorageDirectories reports a change. onStop disposes both and removes the storage listener.
 */
package app.dialogs;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.disposables.Disposable;

import api.ApiService;

import storage.StorageDirectories;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.databinding.StorageDialogBinding;

import com.melrizo.player.App;
import com.melrizo.player.util.ByteFormatUtil;
import com.melrizo.player.util.DeviceUtils;
import com.melrizo.player.util.StringBinder;
import com.melrizo.player.vo.Device;
import com.melrizo.player.vo.StorageStat;

import AppResources.ColorIds;
import AppResources.ViewIds;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class StorageDialog
        extends BaseBindingDialog
        implements StorageDirectories.StorageListener {
    /**
     * Supplies the background and main-thread schedulers used by the two subscriptions.
     */
    private final ApiService schedulers = App.getInstance().apiService;

    private final StorageDirectories storageManager = App.getInstance().storageDirectories;

    private StorageAdapter storageAdapter;

    /**
     * Follows the device stream; null when not started.
     */
    private Disposable deviceSubscription;

    /**
     * Drives the periodic reload; null after cancelRefresh.
     */
    private Disposable refreshSubscription;

    public StorageDialog(Context context) {
        super(context);
    }

    /**
     * fromCallable defers collectStorageItems until subscription, so each tick reads the volumes
     * afresh.
     */
    private Single<List> createStorageSource() {
        return Single.fromCallable(this::collectStorageItems);
    }

    // Every storage path except the last one is reported as external.
    private List collectStorageItems() {
        ArrayList<StorageItem> arrayList = new ArrayList();
        // getStoragePaths(false) supplies the ordered paths; with three paths the external flags
        // come out true, true, false.
        List list = this.storageManager.getStoragePaths(false);
        int j = list.size();
        int i = 0;
        while (i < j) {
            File file = (File)list.get(i);
            int k = i + 1;
            boolean bool = false;
            // k < j is false only for the last path, which is thus marked internal; a single path
            // gives one internal entry.
            if (k < j)
                bool = true;
            Object object2 = ByteFormatUtil.getDisplayPath(file.getAbsolutePath());
            Object object1 = ByteFormatUtil.getStorageStat(file);
            long l1 = 0L;
            long l2 = 0L;
            // A null stat leaves used and available at 0, which formatBytes then displays for that
            // row.
            if (object1 != null) {
                l1 = ((StorageStat)object1).used;
                l2 = ((StorageStat)object1).available;
            }
            // Arguments go in used-then-available order, matching the StorageItem constructor.
            arrayList.add(new StorageItem(bool, (String)object2, l1, l2));
            i = k;
        }
        return arrayList;
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    /**
     * Called from onCreate, so storageAdapter exists before onStart starts any refresh that calls
     * showStorage.
     */
    private void setupList() {
        this.storageAdapter = new StorageAdapter();
        ((StorageDialogBinding)this.binding).storageList.setAdapter(this.storageAdapter);
        ((StorageDialogBinding)this.binding).closeButton.setOnClickListener(this::onCloseClick);
        ((StorageDialogBinding)this.binding).closeButton.requestFocus();
    }

    /**
     * The switch mirrors device.externalStorage; the path row is shown only when that flag is true
     * and the path is non-empty, with 8 and 0 being View.GONE and View.VISIBLE.
     */
    private void updateExternalStorage(Device device) {
        int i = 0;
        ((StorageDialogBinding)this.binding).externalStorageSwitch.setChecked(device.externalStorage);
        if (device.externalStorage && !TextUtils.isEmpty(device.feature.externalStoragePath)) {
            i = 1;
        } else {
            i = 0;
        }
        ((StorageDialogBinding)this.binding).externalPathLayout.setVisibility((i == 0) ? 8 : 0);
        if (i != 0)
            ((StorageDialogBinding)this.binding).externalPathText.setText(device.feature.externalStoragePath);
    }

    /**
     * The interval tick value is ignored; every tick loads the same full list.
     */
    private SingleSource<List> loadStorage(Long tick) {
        return createStorageSource();
    }

    protected int getLayoutId() {
        return ColorIds.dialogStorage;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 80% of screen width and height, e.g. 1536 by 864 on a 1920 by 1080 screen.
        getWindow().setLayout((int)(DeviceUtils.getScreenWidth() * 0.8), (int)(DeviceUtils.getScreenHeight() * 0.8));
        String str = App.getInstance().preferences.getRotation();
        StringBinder.applyRotationLayout(((StorageDialogBinding)this.binding).titleText, str);
        setupList();
    }

    /**
     * subscribeDevice and scheduleRefresh each dispose any earlier subscription, so repeated
     * onStart calls do not stack subscriptions.
     */
    protected void onStart() {
        super.onStart();
        this.storageManager.addListener(this);
        subscribeDevice();
        scheduleRefresh();
    }

    protected void onStop() {
        super.onStop();
        this.storageManager.removeListener(this);
        // Each field is nulled after dispose(), so a later onStart does not dispose it again.
        Disposable disposable = this.deviceSubscription;
        if (disposable != null) {
            disposable.dispose();
            this.deviceSubscription = null;
        }
        cancelRefresh();
    }

    /**
     * A storage change restarts the interval, which reloads at once and then resumes the
     * five-second cadence from that moment.
     */
    public void onStorageChanged() {
        scheduleRefresh();
    }

    private void showStorage(List<StorageItem> storageItems) {
        // Runs on the main thread because the refresh observes on it; the adapter's rows are
        // replaced wholesale each time.
        this.storageAdapter.setItems(storageItems);
    }

    private void subscribeDevice() {
        Disposable disposable = this.deviceSubscription;
        // Any earlier device subscription is disposed before a new one replaces it.
        if (disposable != null) {
            disposable.dispose();
        }
        this.deviceSubscription = App.getInstance().autoUpdateStore.observeDevice().observeOn(this.schedulers.mainThread()).subscribe(this::updateExternalStorage);
    }

    // Reloads the storage list now and then every five seconds.
    private void scheduleRefresh() {
        Disposable disposable = this.refreshSubscription;
        if (disposable != null) {
            disposable.dispose();
        }
        // interval emits tick 0 immediately, then one per five seconds; each tick is mapped to a
        // fresh load, and results are observed on the main thread before touching the adapter.
        this.refreshSubscription = Observable.interval(0L, 5L, TimeUnit.SECONDS).flatMapSingle(this::loadStorage).subscribeOn(this.schedulers.background()).observeOn(this.schedulers.mainThread()).subscribe(this::showStorage);
    }

    private void cancelRefresh() {
        Disposable disposable = this.refreshSubscription;
        if (disposable != null) {
            disposable.dispose();
            this.refreshSubscription = null;
        }
    }

    /**
     * One list row; the constructor takes used bytes before free bytes, the reverse of the field
     * order.
     */
    private static class StorageItem {
        final boolean external;

        final String path;

        final long freeBytes;

        final long usedBytes;

        private StorageItem(boolean external, String path, long usedBytes, long freeBytes) {
            this.external = external;
            this.path = path;
            this.usedBytes = usedBytes;
            this.freeBytes = freeBytes;
        }
    }

    private class StorageAdapter extends BaseAdapter {
        private final List<StorageDialog.StorageItem> items = new ArrayList<>();

        public int getCount() {
            return this.items.size();
        }

        public StorageDialog.StorageItem getItem(int position) {
            return this.items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = StorageDialog.this.getLayoutInflater().inflate(ColorIds.itemStorage, parent, false);

            StorageDialog.StorageItem storageItem = getItem(position);
            TextView textView = (TextView) convertView.findViewById(ViewIds.storageType);
            String str3 = "External";
            String str2 = str3;
            if (!storageItem.external)
                str2 = "Internal";
            textView.setText(str2);
            textView = (TextView) convertView.findViewById(ViewIds.storagePath);
            String str1 = storageItem.path;
            str2 = str1;
            if (str1 == null)
                str2 = "";
            textView.setText(str2);
            textView = (TextView) convertView.findViewById(ViewIds.storageUsed);
            // Both sizes go through ByteFormatUtil.formatBytes, so a 0 from a missing stat is
            // still formatted.
            str1 = ByteFormatUtil.formatBytes(storageItem.usedBytes);
            textView.setText(str1);
            textView = (TextView) convertView.findViewById(ViewIds.storageAvailable);
            str1 = ByteFormatUtil.formatBytes(storageItem.freeBytes);
            textView.setText(str1);
            return convertView;
        }

        /**
         * Clears before adding, so each refresh replaces the rows rather than appending.
         */
        public void setItems(List<StorageDialog.StorageItem> storageItems) {
            this.items.clear();
            this.items.addAll(storageItems);
            notifyDataSetChanged();
        }
    }
}
