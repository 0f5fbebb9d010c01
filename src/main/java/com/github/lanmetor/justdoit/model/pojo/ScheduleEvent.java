/*
 * An event or repeating habit, with the long id as its primary key. It is Serializable so it can
 * be sent as a broadcast extra. equals compares every field except isComplete, while hashCode uses
 * only id. Equal events always share an id, so the hash contract holds.
 */
package com.github.lanmetor.justdoit.model.pojo;

import com.github.lanmetor.justdoit.util.sql.SqlField;

import java.io.Serializable;

public class ScheduleEvent implements Serializable {
    @SqlField(type = SqlField.SqlType.PRIMARY_KEY)
    public long id;
    public long createTime;
    public String name;
    public boolean isComplete;
    public int color;
    public int importance;

    public boolean isRepeat;
    public int repeatFlag;

    public long startTime;
    public long endTime;

    public boolean alarm;
    public int alermHour;
    public int alermMinute;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ScheduleEvent event = (ScheduleEvent) o;

        if (id != event.id) return false;
        if (color != event.color) return false;
        if (importance != event.importance) return false;
        if (isRepeat != event.isRepeat) return false;
        if (repeatFlag != event.repeatFlag) return false;
        if (alarm != event.alarm) return false;
        if (alermHour != event.alermHour) return false;
        if (alermMinute != event.alermMinute) return false;
        if (createTime != event.createTime) return false;
        if (startTime != event.startTime) return false;
        if (endTime != event.endTime) return false;
        return name != null ? name.equals(event.name) : event.name == null;

    }

    @Override
    public int hashCode() {
        // This folds the 64-bit id into an int by XORing its high and low halves.
        return (int) (id ^ (id >>> 32));
    }
}
