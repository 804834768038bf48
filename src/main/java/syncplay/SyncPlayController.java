/*
 * Follows the device's AI asset through the AssetPoller base, with a PayloadTriggerHandler, and
 * drives a camera preview view. The preview is visible only while the stored preference is on and
 * mode is 0. attach must run before start. start does nothing until both a preview and the CAMERA
 * permission are present. release sets mode back to 1, drops the preview and then calls the
 * inherited stop. The last assets shown are kept as the fallback and are cleared on deactivation.
 */
package syncplay;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;

import app.playback.AssetPoller;
import app.playback.AssetRef;
import app.playback.PayloadTriggerHandler;
import app.playback.PlaybackEvent;

import com.melrizo.player.App;
import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.Device;
import com.melrizo.player.vo.TriggerRule;

/**
 * Runs the trigger rules of the device's AI asset against what the camera reports, and keeps the
 * camera preview of the settings drawer. Mode and status 0 mean the camera is started; 1 means it
 * still waits for start, or for the camera permission.
 */
public class SyncPlayController extends AssetPoller {
  private View preview;
  /**
   * The choice is kept even while the camera is not started, so that start can apply a choice made
   * earlier.
   */
  private boolean previewEnabled;
  /**
   * Starts at 1. Only start sets it to 0, and only release sets it back to 1.
   */
  private int mode = 1;
  private Assets assets;

  public SyncPlayController(AssetListener listener) {
    super(new PayloadTriggerHandler(), listener);
  }

  public static boolean hasCameraPermission(Context context) {
    return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
  }

  public void attach(Context context, View preview, LifecycleOwner owner) {
    this.preview = preview;
    this.previewEnabled = App.getInstance().preferences.isAiPreview();
    // The view stays hidden until start has checked the permission. Only then is the stored
    // preference applied to it.
    preview.setVisibility(View.GONE);
  }

  public void start() {
    // With no preview attached, or without the permission, mode stays 1 and the view stays hidden.
    // Calling start again after the grant retries.
    if (preview != null && hasCameraPermission(preview.getContext())) {
      mode = 0;
      setPreviewEnabled(previewEnabled);
    }
  }

  public void release() {
    mode = 1;
    // Because the preview is dropped, a later setPreviewEnabled only records the flag and touches
    // no view.
    preview = null;
    stop();
  }

  public int getMode() {
    return mode;
  }

  public void setPreviewEnabled(boolean enabled) {
    previewEnabled = enabled;
    if (preview != null) {
      // For example, enabling the preview before start leaves the view GONE until start applies
      // the flag again with mode 0.
      preview.setVisibility(enabled && mode == 0 ? View.VISIBLE : View.GONE);
    }
  }

  public boolean isStatusSupported() {
    return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
  }

  public int getStatus() {
    return mode;
  }

  @Override
  public void onRuleTriggered(PlaybackEvent event, TriggerRule triggerRule) {
  }

  @Override
  public void onRuleProcessing(Device device, TriggerRule rule) {
  }

  @Override
  protected AssetRef resolveAsset(Device device) {
    // A null or empty id yields no asset. Otherwise the id is wrapped in an anonymous subclass of
    // AssetRef.
    return TextUtils.isEmpty(device.aiAssetId) ? null : new AssetRef(device.aiAssetId) {
    };
  }

  @Override
  protected void applyAsset(AssetRef info) {
  }

  @Override
  protected void onDeactivate() {
    // From here getFallbackAssets returns null until showAssets runs again.
    assets = null;
  }

  @Override
  protected void showAssets(Assets assets) {
    this.assets = assets;
  }

  @Override
  protected Assets getFallbackAssets() {
    return assets;
  }
}
