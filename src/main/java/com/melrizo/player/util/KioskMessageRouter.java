/*
 * Routes kiosk messages between JSON and listeners. Incoming session JSON is parsed with Gson into
 * KioskSession and passed to the session listener. Sensor data goes to the sensor or COM writer
 * according to the message type. Outgoing trigger and command events are built as JSON strings and
 * sent to every registered message listener. One session listener, sensor writer and COM writer
 * are held at a time, each replaced by its setter, while message listeners form a list without
 * duplicates. Failures are printed and swallowed, so callers see null or no callback.
 */
package com.melrizo.player.util;

import android.text.TextUtils;

import com.google.gson.Gson;

import com.melrizo.player.vo.KioskPlayer;
import com.melrizo.player.vo.KioskSession;
import com.melrizo.player.vo.TriggerRule;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class KioskMessageRouter {
  private final List<MessageListener> listeners = new ArrayList<>();
  private SessionListener sessionListener;
  private SensorWriter sensorListener;
  private ComWriter comListener;

  public void addListener(MessageListener listener) {
    if (!listeners.contains(listener))
      listeners.add(listener);
  }

  /**
   * Returns null when json is null or parsing throws. An exception from onPlayerSession is also
   * caught here, so a successfully parsed session is then returned as null.
   */
  public KioskSession parseSession(KioskPlayer me, JSONObject json) {
    if (json != null) {
      try {
        String jsonString = json.toString();
        KioskSession session = new Gson()
                .fromJson(jsonString, KioskSession.class);

        if (sessionListener != null)
          sessionListener.onPlayerSession(me, session);

        return session;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return null;
  }

  /**
   * A null json or null previous session throws inside the try. In that case the listener is not
   * called.
   */
  public void handleSessionPlayer(KioskSession myPreviousSession, JSONObject json) {
    try {
      String jsonString = json.toString();
      KioskSession session = new Gson()
              .fromJson(jsonString, KioskSession.class);

      // The listener gets the previous sid and only the first arg, and only when the new session
      // has a sid and at least one arg.
      if (session.sid != null && session.args != null && session.args.size() != 0)
      {
        KioskPlayer kioskPlayer = session.args.get(0);
        if (sessionListener != null)
          sessionListener.onSessionArgs(myPreviousSession.sid, kioskPlayer);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void dispatchSensorData(String type, JSONObject data) {
    // optString gives "" for a missing key, so encoding and value must both be present. eol may be
    // empty.
    String encoding = data.optString("encoding");
    String value = data.optString("value");
    String eol = data.optString("eol");
    if (!TextUtils.isEmpty(encoding) && !TextUtils.isEmpty(value)) {
      if (sensorListener != null && "sendDataToSensor".equals(type)) {
        sensorListener.writeSensorData(value, encoding, eol);
      }

      if (comListener != null && "sendDataToCom".equals(type)) {
        comListener.writeComData(value, encoding, eol);
      }
    }
  }

  public void notifySession(KioskSession session) {
    if (sessionListener != null)
      sessionListener.onSession(session);
  }

  /**
   * Builds {"type":"playTrigger","data":{"event":"playTrigger","playTrigger":play,"rule":{...}}}.
   * The rule is left out when toJSONObject returns null.
   */
  public void sendPlayTrigger(TriggerRule triggerRule, boolean play) {
    try {
      JSONObject playTriggerRoot = new JSONObject();
      playTriggerRoot.put("type", "playTrigger");

      JSONObject jsonObject = new JSONObject();
      jsonObject.put("event", "playTrigger");
      jsonObject.put("playTrigger", play);

      JSONObject rule = triggerRule.toJSONObject();
      if (rule != null) jsonObject.put("rule", rule);

      playTriggerRoot.put("data", jsonObject);
      broadcast(playTriggerRoot.toString());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void removeListener(MessageListener listener) {
    listeners.remove(listener);
  }

  public void broadcast(String message) {
    // Sends the same string to each listener in registration order.
    for (MessageListener messageListener : listeners) {
      messageListener.onMessage(message);
    }
  }

  /**
   * Builds {"type":"sensor","data":[{"event":"command","value":command}]}. Here data is an array,
   * unlike the object used in sendPlayTrigger.
   */
  public void sendCommand(String command) {
    try {
      JSONObject sensorRoot = new JSONObject();
      sensorRoot.put("type", "sensor");

      JSONArray data = new JSONArray();

      JSONObject sensorData = new JSONObject();
      sensorData.put("event", "command");
      sensorData.put("value", command);

      data.put(sensorData);

      sensorRoot.put("data", data);
      broadcast(sensorRoot.toString());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void setComWriter(ComWriter comWriter) {
    this.comListener = comWriter;
  }

  public void setSessionListener(SessionListener sessionListener) {
    this.sessionListener = sessionListener;
  }

  public void setSensorListener(SensorWriter sensorListener) {
    this.sensorListener = sensorListener;
  }

  public interface MessageListener {
    void onMessage(String message);
  }

  public interface SessionListener {
    void onSession(KioskSession kioskSession);
    void onSessionArgs(String oldSid, KioskPlayer kioskPlayer);
    void onPlayerSession(KioskPlayer me, KioskSession session);
  }

  public interface SensorWriter {
    boolean writeSensorData(String value, String encoding, String eol);
  }

  public interface ComWriter {
    void writeComData(String value, String encoding, String eol);
  }
}
