package standalone;

import android.text.TextUtils;

import app.playback.AssetPoller;
import app.playback.AssetRef;
import app.playback.PayloadTriggerHandler;
import app.playback.PlaybackEvent;

import com.melrizo.player.util.KioskMessageRouter;
import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.Device;
import com.melrizo.player.vo.TriggerRule;

import sensor.SensorPort;
import serial.ReceivedData;

/**
 * Runs the trigger rules of the device's sensor asset against what the sensor port reads, and tells
 * kiosk pages when a rule plays.
 */
public class StandaloneController extends AssetPoller implements SensorPort.SensorPortListener {
  private final KioskMessageRouter messageRouter;
  private Assets assets;

  public StandaloneController(KioskMessageRouter messageRouter, AssetListener listener) {
    super(new PayloadTriggerHandler(), listener);
    this.messageRouter = messageRouter;
  }

  /**
   * A text read from the sensor port.
   */
  @Override
  public void onSensorText(String text) {
    forwardEvent(new PlaybackEvent("sensor", text));
  }

  @Override
  public void onSensorState(boolean open) {
  }

  @Override
  public void onSensorData(ReceivedData data) {
  }

  @Override
  public void onTriggerFired(String text, TriggerRule rule) {
  }

  @Override
  public void onRuleTriggered(PlaybackEvent event, TriggerRule triggerRule) {
    if (triggerRule != null) {
      messageRouter.sendPlayTrigger(triggerRule, true);
    }
  }

  @Override
  public void onRuleProcessing(Device device, TriggerRule rule) {
  }

  @Override
  protected AssetRef resolveAsset(Device device) {
    return TextUtils.isEmpty(device.sensorAssetId) ? null : new AssetRef(device.sensorAssetId) {
    };
  }

  @Override
  protected void applyAsset(AssetRef info) {
  }

  @Override
  protected void onDeactivate() {
    assets = null;
  }

  @Override
  protected void showAssets(Assets assets) {
    this.assets = assets;
  }

  /**
   * The last asset read; before the first one, null makes the poll wait and try again.
   */
  @Override
  protected Assets getFallbackAssets() {
    return assets;
  }
}
