/*
 * A rule tied to an event and a list of command ids that applies inside a time window and a
 * recurrence, and that plays full screen as a Resource. isMatch decides whether it applies now,
 * and toJSONObject serializes its definition together with the inherited playback state.
 */
package com.melrizo.player.vo;

import com.melrizo.player.util.DeviceUtils;
import com.melrizo.player.util.ScheduleRecurrenceUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TriggerRule extends Resource {
	public String id;
	public String startTime;
	public String endTime;
	public String rrule;
	public String event;
	public String eventType;
	public String value;
	public String jsValue;
	public List<String> commandIds;
	public boolean sendData;
    public DeviceData deviceData;

	@Override
	protected DeviceData getDeviceData() {
		return deviceData;
	}

	/**
	 * Both the start-to-end window and the recurrence rule must hold for the current time.
	 */
	public boolean isMatch() {
		return ScheduleRecurrenceUtil.isNowInTimeRange(startTime, endTime) &&
				ScheduleRecurrenceUtil.hasOccurrenceNow(rrule);
	}

	public boolean isStopPlaying() {
		// Comparing from the constant side keeps a null currentType from throwing.
		return "stopPlaying".equals(currentType);
	}

    @Override
    protected boolean getSupportAudio() {
		return true;
	}

	@Override
	protected boolean isSupportBackgroundMusic() {
		return true;
	}

	/**
	 * The rule's content takes the whole device screen, so the size and view dimensions come from
	 * the screen and the percent size is 100 by 100.
	 */
	@Override
	protected Size getSize() {
		return DeviceUtils.getScreenSize();
	}

	@Override
	protected Size getPercentSize() {
		return new Size(100.0F, 100.0F);
	}

	@Override
	protected int getViewWidth() {
		return DeviceUtils.getScreenWidth();
	}

	@Override
	protected int getViewHeight() {
		return DeviceUtils.getScreenHeight();
	}

	@Override
	public String toString() {
		return "SensorRule{" +
				"id='" + id + '\'' +
				", startTime='" + startTime + '\'' +
				", endTime='" + endTime + '\'' +
				", rrule='" + rrule + '\'' +
				", event='" + event + '\'' +
				", eventType='" + eventType + '\'' +
				", value='" + value + '\'' +
				", jsValue='" + jsValue + '\'' +
				", commandIds=" + commandIds +
				", scale='" + scale + '\'' +
				'}';
	}

	/**
	 * Returns null if any put fails. commandIds is always written, as an empty array when the list
	 * is null or empty.
	 */
	public JSONObject toJSONObject() {
		try {
			JSONObject json = new JSONObject();
			json.put("id", id);
			json.put("startTime", startTime);
			json.put("endTime", endTime);
			json.put("rrule", rrule);
			json.put("event", event);
			json.put("eventType", eventType);
			json.put("value", value);
			json.put("jsValue", jsValue);
			JSONArray jsonArray = new JSONArray();
			if (commandIds != null && commandIds.size() > 0) {
				for (String commandId : commandIds) {
					jsonArray.put(commandId);
				}
			}
			json.put("commandIds", jsonArray);
            json.put("scale", scale);
			json.put("currentAssetId", currentAssetId);
			json.put("currentPlaylistId", currentPlaylistId);
			json.put("currentType", currentType);
			json.put("documentDuration", documentDuration);

			return json;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
