/*
 * One record for each event on each calendar day, keyed by a string that joins the event id, year,
 * month and day. state holds an EventState code. equals compares all six fields and hashCode mixes
 * the same six, so equal records hash alike, and two records that differ only in state are
 * unequal.
 */
package com.github.lanmetor.justdoit.model.pojo;

import com.github.lanmetor.justdoit.common.config.EventState;
import com.github.lanmetor.justdoit.util.sql.SqlField;

public class EventRecord {
    @SqlField(type = SqlField.SqlType.PRIMARY_KEY)
    public String id;
    public long eventId;
    public int year;
    public int month;
    public int day;
    public int state = EventState.FORGET;

    /**
     * This leaves id null and the numbers zero until the fields are set.
     */
    public EventRecord(){

    }

    public EventRecord(int year, int month, int day, long eventId) {
        this.year = year;
        this.month = month;
        this.day = day;
        // The id joins the numbers with "-" between them: eventId 9, year 100, month 4, day 5
        // gives "9-100-4-5", so no two days of an event share it.
        this.id = eventId + "-" + year + "-" + month + "-" + day;
        this.eventId = eventId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EventRecord record = (EventRecord) o;

        if (eventId != record.eventId) return false;
        if (year != record.year) return false;
        if (month != record.month) return false;
        if (day != record.day) return false;
        if (state != record.state) return false;
        // ids are compared in a null-safe way: two records with null ids count as equal on this
        // field.
        return id != null ? id.equals(record.id) : record.id == null;

    }

    @Override
    public int hashCode() {
        // This folds the 64-bit eventId into 32 bits by XORing its high and low halves.
        int result = (int) (eventId ^ (eventId >>> 32));
        result = 31 * result + year;
        result = 31 * result + month;
        result = 31 * result + day;
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + state;
        return result;
    }
}
