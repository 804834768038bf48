/*
 * One schedule entry that points to either an asset or a playlist by type, with its date range,
 * scale, duration and device features. Resource reads the entry when it resolves content and calls
 * isDiffSchedule to detect changes.
 */
package com.melrizo.player.vo;

import android.text.TextUtils;

import com.melrizo.player.util.DateUtils;

import java.io.Serializable;

public class ScheduleItem extends MeteorSource implements Serializable{

    public String _id;
    public String name;
    public String type;

    public String assetId;
    public Assets asset;

    public String playlistId;
    public Playlists playlist;

    public String scale;
    public String color;
    public Range range;
    public String repeat;
    public String lastUpdatedDate;
    public String lastUpdated;
    public String documentDuration;

    public Boolean single;

    public ScheduleFeature feature;

    /**
     * range must be non-null; the date string is parsed by DateUtils.parseDate.
     */
    public long getStartDate() {
        return DateUtils.parseDate(range.startDate);
    }

    public long getEndDate() {
        return DateUtils.parseDate(range.endDate);
    }

    /**
     * For example, "10" gives 10000; unparsable or null text gives 0.
     */
    public long getDocumentDuration() {
        try{
            return Long.parseLong(documentDuration) * 1000L;
        }catch (Exception ex){
            return  0;
        }
    }

    /**
     * The argument must be non-null. Ids are compared case-insensitively, and a null id on the
     * argument counts as different. Type is checked only when this item has one. A date counts
     * only when the argument's parsed value is later, so an older argument does not count. After
     * that, the id and content of this item's type are compared.
     */
    public boolean isDiffSchedule(ScheduleItem scheduleItem){
        if(scheduleItem._id ==  null || !scheduleItem._id.equalsIgnoreCase(this._id)) return true;

        if(!TextUtils.isEmpty(this.type) && !this.type.equals(scheduleItem.type)) return true;

        if(DateUtils.parseDate(this.lastUpdated) < DateUtils.parseDate(scheduleItem.lastUpdated)) return true;

        if(DateUtils.parseDate(this.lastUpdatedDate) < DateUtils.parseDate(scheduleItem.lastUpdatedDate))
            return true;

        if("asset".equals(this.type)){
            if((!TextUtils.isEmpty(this.assetId) && !this.assetId.equals(scheduleItem.assetId))
                    || (TextUtils.isEmpty(this.assetId) && !TextUtils.isEmpty(scheduleItem.assetId))){
                return true;
            }

            return (this.asset == null && scheduleItem.asset != null)
                    || (this.asset != null && scheduleItem.asset == null)
                    || (this.asset != null && this.asset.isUpdated(scheduleItem.asset));


        }else if("playlist".equals(this.type)){
            if((!TextUtils.isEmpty(this.playlistId) && !this.playlistId.equals(scheduleItem.playlistId))
                    || (TextUtils.isEmpty(this.playlistId) && !TextUtils.isEmpty(scheduleItem.playlistId))){
                return true;
            }

            return (this.playlist == null && scheduleItem.playlist != null)
                    || (this.playlist != null && scheduleItem.playlist == null)
                    || (this.playlist != null && this.playlist.isUpdated(scheduleItem.playlist));

        }
        return false;
    }

    @Override
    public String toString() {
        return "_id: " + this._id
                + ", lastUpdated: " + lastUpdated
                + ", assetId: " + assetId;
    }
}
