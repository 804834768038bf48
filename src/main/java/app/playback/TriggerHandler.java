/*
 * Picks the first trigger rule that passes for a playback event and tracks which player data that
 * rule has put on screen, reporting changes to a TriggerListener. start requires setDevice and
 * setAssets first. It evaluates rules through the subclass's createRuleSource, which may run a
 * rule's JavaScript in a lazily created WebView via evaluateAsync. A matched rule goes through
 * processRule, which applies, keeps, delays or ends player data under the asset's rest period,
 * change delay and minimum duration, using three timers. release clears all of this state, every
 * timer and the WebView.
 */
package app.playback;

import io.reactivex.rxjava3.core.MaybeSource;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.disposables.Disposable;

import android.text.TextUtils;
import android.webkit.WebView;

import com.melrizo.player.App;
import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.Device;
import com.melrizo.player.vo.DeviceData;
import com.melrizo.player.vo.PlayerData;
import com.melrizo.player.vo.TriggerRule;

import org.json.JSONObject;

import api.ApiService;

import java.util.NoSuchElementException;
import java.util.concurrent.TimeUnit;

public abstract class TriggerHandler {
  public interface TriggerListener {
    void onRuleTriggered(PlaybackEvent event, TriggerRule triggerRule);

    void onPlayerDataUpdated(TriggerRule rule, PlayerData data);

    void onRuleProcessing(Device device, TriggerRule rule);
  }

  private final ApiService schedulers = App.getInstance().apiService;
  private TriggerListener listener;
  private WebView webView;
  private Device device;
  private Assets assets;
  private Disposable ruleSubscription;
  /**
   * Pending delayed switch to new data when triggerChangeContent is delay.
   */
  private Disposable changeDelayTimer;
  /**
   * Pending reset after a stop rule, once the minimum duration has been served.
   */
  private Disposable leastDurationTimer;
  /**
   * Ends the current data after the time computed in scheduleDurationTimer.
   */
  private Disposable durationTimer;
  /**
   * Data last reported through onPlayerDataUpdated; null after a reset or release.
   */
  private PlayerData triggeredData;
  /**
   * Data the latest matching rule asked for; it is cleared by a stop rule while triggeredData can
   * still be on screen.
   */
  private PlayerData currentPlayerData;
  /**
   * When triggeredData was applied; waitMinDuration uses it to keep data up for
   * triggerLeastDuration.
   */
  private long triggerStartTime;
  /**
   * When the last reset happened; 0 means no rest period is running, since applyPlayerData clears
   * it.
   */
  private long restStartTime;

  public void start(PlaybackEvent event) {
    startRuleSubscription(event);
  }

  public void setListener(TriggerListener listener) {
    this.listener = listener;
  }

  public void setDevice(Device device) {
    this.device = device;
  }

  public void setAssets(Assets assets) {
    this.assets = assets;
  }

  /**
   * Leaves the listener in place, so the handler can run again after new setDevice and setAssets
   * calls.
   */
  public void release() {
    cancelTimers();

    if (ruleSubscription != null) {
      ruleSubscription.dispose();
      ruleSubscription = null;
    }

    device = null;
    assets = null;
    currentPlayerData = null;
    triggeredData = null;
    triggerStartTime = 0L;
    restStartTime = 0L;
    // Errors from destroy are ignored and the reference is dropped in any case, so the next start
    // builds a fresh WebView.
    try {
      if (webView != null) {
        webView.destroy();
      }
    } catch (Exception ignored) {
    } finally {
      webView = null;
    }
  }

  protected abstract boolean checkCondition(TriggerRule rule, String payload);

  protected abstract Single<Boolean> createRuleSource(Assets assets, TriggerRule rule, PlaybackEvent event);

  protected Single<Boolean> evaluateAsync(TriggerRule rule, String payload) {
    // The script is built and run on the main thread, as WebView requires, and the result is
    // checked on a computation thread; any failure counts as the rule not passing.
    return buildScript(rule.jsValue, payload)
        .subscribeOn(schedulers.mainThread())
        .observeOn(schedulers.computation())
        .map(result -> evaluateRule(rule, result))
        .onErrorReturnItem(false);
  }

  public PlayerData getPlayerData() {
    return triggeredData;
  }

  /**
   * Start subscription
   *
   * @param event event type
   */
  private void startRuleSubscription(PlaybackEvent event) {
    // Assets are read once so the whole evaluation uses one snapshot; without a device, assets or
    // event, nothing runs and the listener is not called.
    Assets currentAssets = assets;

    if (device == null ||  currentAssets == null || event == null) {
      return;
    }
    // Created lazily with JavaScript enabled and reused until release.
    if (webView == null) {
      webView = new WebView(App.getInstance().getApplicationContext());
      webView.getSettings().setJavaScriptEnabled(true);
    }
    Single rules = buildRuleObservable(currentAssets, event);
    // A match reaches onRuleMatched; no match or an error reaches onRuleError, which reports a
    // null rule.
    ruleSubscription = rules.subscribeOn(schedulers.computation())
        .observeOn(schedulers.mainThread())
        .subscribe(rule -> onRuleMatched(event, (TriggerRule) rule),
            throwable -> onRuleError(event, (Throwable) throwable));
  }

  private void onRuleMatched(PlaybackEvent event, TriggerRule rule) {
    processRule(rule);
    if (listener != null) listener.onRuleTriggered(event, rule);
  }

  private void onRuleError(PlaybackEvent event, Throwable throwable) {
    if (listener != null) listener.onRuleTriggered(event, null);
  }

  private Single<String> buildScript(String jsValue, String payload) {
    // With jsValue function(p){return p=='on'} and payload on, the script becomes
    // (function(p){return p=='on'})("on");
    if (!TextUtils.isEmpty(jsValue)) {
      // The payload is passed to the rule's function as an escaped string literal
      final String script = "(" + jsValue + ")(" + JSONObject.quote(String.valueOf(payload)) + ");";
      // Single.create defers evaluation until subscription, which evaluateAsync places on the main
      // thread.
      return Single.create(token -> evaluateScript(script, token));
    }
    // Without a script, the raw payload, possibly null, goes straight to checkCondition.
    return Single.just(payload);
  }

  private void evaluateScript(String script, SingleEmitter<String> token) {
    // A disposed emitter means the chain was cancelled, so the script is not run.
    if (token.isDisposed()) {
      return;
    }
    if (webView != null) {
      webView.evaluateJavascript(script, result -> deliverJsResult(token, result));
    }
  }

  private static void deliverJsResult(SingleEmitter<String> token, String result) {
    // evaluateJavascript returns the result JSON-encoded, so a string result comes back quoted;
    // one leading and one trailing quote are removed, turning "yes" with quotes into yes.
    String normalized = result != null ? result.replaceAll("^\"|\"$", "") : null;
    token.onSuccess(normalized);
  }

  private Single<TriggerRule> buildRuleObservable(Assets assets, PlaybackEvent event) {
    // Rules are evaluated one at a time in list order, and the first passing rule ends the chain;
    // an empty list, or no passing rule, yields NoSuchElementException.
    if (assets.triggerRules != null && assets.triggerRules.size() > 0) {
      return Observable.fromIterable(assets.triggerRules)
          .concatMapMaybe(rule -> buildRuleStream(assets, event, (TriggerRule) rule))
          .firstOrError();
    } else {
      return Single.error(new NoSuchElementException());
    }
  }

  private MaybeSource<TriggerRule> buildRuleStream(Assets assets, PlaybackEvent event, TriggerRule rule) {
    // A false result completes the Maybe empty, so concatMapMaybe moves on to the next rule.
    return createRuleSource(assets, rule, event)
        .filter(value -> isTrue(value))
        .map(passed -> passRule(rule, passed));
  }

  private static boolean isTrue(Boolean value) {
    return value;
  }

  private static TriggerRule passRule(TriggerRule rule, Boolean ignored) {
    return rule;
  }

  private Boolean evaluateRule(TriggerRule rule, String payload) {
    return checkCondition(rule, payload);
  }

  private void processRule(TriggerRule rule) {
    if (device == null || assets == null || rule == null) {
      return;
    }

    // With restStartTime 0 the difference is the full epoch time, so the rest check passes; with a
    // rest of 10 seconds, a reset 5 seconds ago drops the rule.
    int secondsDiff = (int) ((System.currentTimeMillis() - restStartTime) / 1000);

    if (secondsDiff <= assets.triggerRestDuration) {
      return;
    }

    // A stop rule only acts while current data exists, and the triggered data stays shown until
    // the minimum duration is served.
    if (rule.isStopPlaying()) {
      if (currentPlayerData != null) {
        cancelTimers();
        currentPlayerData = null;
        waitMinDuration(rule);
      }
    } else {
      if (listener != null) listener.onRuleProcessing(device, rule);

      // Device data is attached before getPlayerData is read; a rule without player data is
      // ignored after onRuleProcessing has been sent.
      rule.deviceData = DeviceData.fromDevice(device);
      PlayerData data = rule.getPlayerData();

      if (data == null) {
        return;
      }

      // With no current data but triggeredData set, a stop rule's minimum duration is still
      // pending; the same data then resumes silently with a new duration timer, and different data
      // replaces it.
      if (currentPlayerData == null) {
        cancelTimers();

        if (triggeredData == null) {
          currentPlayerData = data;
          applyPlayerDataNow(rule, data);
        } else if (!PlayerData.isChange(triggeredData, data)) {
          currentPlayerData = triggeredData;
          scheduleDurationTimer(rule);
        } else {
          currentPlayerData = data;
          onPlayerDataChange(rule, data);
        }
      } else if (!PlayerData.isChange(currentPlayerData, data)) {
        restartDuration(rule);
      } else {
        cancelTimers();
        currentPlayerData = data;
        onPlayerDataChange(rule, data);
      }
    }
  }

  private void onPlayerDataChange(TriggerRule rule, PlayerData data) {
    if (assets == null) {
      return;
    }
    // With triggerChangeContent set to delay and triggerChangeDelay 2000, the new data is applied
    // 2 seconds later; otherwise it is applied at once.
    if ("delay".equals(assets.triggerChangeContent) && assets.triggerChangeDelay > 0) {
      changeDelayTimer = Single.timer(assets.triggerChangeDelay, TimeUnit.MILLISECONDS)
          .observeOn(schedulers.mainThread())
          .subscribe(tick -> onDelayedChange(data, rule, tick));
    } else {
      applyPlayerData(rule, data);
    }
  }

  private void onDelayedChange(PlayerData data, TriggerRule rule, Long ignored) {
    // Skips the change if assets or data were cleared before the delay ran.
    if (assets == null || data == null) {
      return;
    }
    applyPlayerData(rule, data);
  }

  private void waitMinDuration(TriggerRule rule) {
    if (assets == null) {
      return;
    }
    long elapsed = System.currentTimeMillis() - triggerStartTime;
    // With triggerLeastDuration 20 and data applied 8 seconds ago, the wait is 12000 ms; at 20
    // seconds or later, the reset happens now.
    long remaining = (long) assets.triggerLeastDuration * 1000 - elapsed;

    if (remaining > 0) {
      leastDurationTimer = Single.timer(remaining, TimeUnit.MILLISECONDS)
          .observeOn(schedulers.mainThread())
          .subscribe(tick -> onIdleTimeout(rule, tick));
    } else {
      resetTrigger(rule);
    }
  }

  private void onIdleTimeout(TriggerRule rule, Long ignored) {
    // A rule that set new current data during the wait cancels this reset.
    if (assets == null || currentPlayerData != null) {
      return;
    }
    resetTrigger(rule);
  }

  private void applyPlayerDataNow(TriggerRule rule, PlayerData data) {
    applyPlayerData(rule, data);
  }

  private void applyPlayerData(TriggerRule rule, PlayerData data) {
    triggeredData = data;
    triggerStartTime = System.currentTimeMillis();
    // Clearing restStartTime lets the next rule pass the rest check in processRule.
    restStartTime = 0L;
    if (listener != null) listener.onPlayerDataUpdated(rule, data);
    scheduleDurationTimer(rule);
  }

  private void restartDuration(TriggerRule rule) {
    if (durationTimer != null) {
      durationTimer.dispose();
    }
    scheduleDurationTimer(rule);
  }

  private void scheduleDurationTimer(TriggerRule rule) {
    Assets currentAssets = assets;
    if (currentAssets == null) {
      return;
    }
    boolean hasStopRule = hasStopRule(currentAssets);
    // Seconds to keep the data: at least triggerLeastDuration, and at least 120 when a matching
    // stop rule exists, otherwise 30; a least duration of 45 gives 120 with a stop rule and 45
    // without.
    int baseDuration = Math.max(assets.triggerLeastDuration, hasStopRule ? 4 * 30 : 30);
    durationTimer = Single.timer(baseDuration, TimeUnit.SECONDS)
        .observeOn(schedulers.mainThread())
        .subscribe(tick -> onMinDurationElapsed(rule, tick));
  }

  private void onMinDurationElapsed(TriggerRule rule, Long ignored) {
    // Skips the reset if a stop rule already cleared the current data.
    if (assets == null || currentPlayerData == null) {
      return;
    }
    currentPlayerData = null;
    resetTrigger(rule);
  }

  private void resetTrigger(TriggerRule rule) {
    triggeredData = null;
    triggerStartTime = 0L;
    // Starts the rest period checked in processRule and reports null so the listener drops the
    // triggered data.
    restStartTime = System.currentTimeMillis();
    if (listener != null) listener.onPlayerDataUpdated(rule, null);
  }

  private void cancelTimers() {
    // Only the trigger timers are cancelled; the rule subscription keeps running.
    cancelDurationTimer();
    cancelChangeDelay();
    cancelRestTimer();
  }

  private void cancelChangeDelay() {
    if (changeDelayTimer != null) {
      changeDelayTimer.dispose();
      changeDelayTimer = null;
    }
  }

  private void cancelRestTimer() {
    if (leastDurationTimer != null) {
      leastDurationTimer.dispose();
      leastDurationTimer = null;
    }
  }

  private void cancelDurationTimer() {
    if (durationTimer != null) {
      durationTimer.dispose();
      durationTimer = null;
    }
  }

  private boolean hasStopRule(Assets currentAssets) {
    if (currentAssets.triggerRules == null || currentAssets.triggerRules.size() <= 0) {
      return false;
    }
    for (TriggerRule rule : currentAssets.triggerRules) {
      // Only stop rules that also report isMatch count.
      if (rule.isStopPlaying() && rule.isMatch()) {
        return true;
      }
    }
    return false;
  }
}
