package com.melrizo.player.vo;

import java.util.List;

/**
 * A schedule the device follows: its id, the item current when it was read, and the items
 * fetched for it later.
 */
public class Schedule {
    public final String scheduleId;
    public final ScheduleItem current;
    public List<ScheduleItem> scheduleItems;

    public Schedule(String scheduleId, ScheduleItem current) {
        this.scheduleId = scheduleId;
        this.current = current;
    }
}
