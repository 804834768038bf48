package app.playback;

import android.text.TextUtils;

import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.TriggerRule;

import io.reactivex.rxjava3.core.Single;

/**
 * A rule passes inside its time window when its script returns true for the payload, or, without a
 * script, when the payload equals its value.
 */
public class PayloadTriggerHandler extends TriggerHandler {
  @Override
  protected boolean checkCondition(TriggerRule rule, String payload) {
    if (!TextUtils.isEmpty(rule.jsValue)) {
      return "true".equals(payload);
    }
    return TextUtils.equals(rule.value, payload);
  }

  @Override
  protected Single<Boolean> createRuleSource(Assets assets, TriggerRule rule, PlaybackEvent event) {
    if (!rule.isMatch()) {
      return Single.just(false);
    }
    return evaluateAsync(rule, event.value);
  }
}
