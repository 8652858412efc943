/*
 * Serializable countdown that stores remaining days, hours, minutes and seconds as separate
 * counts, and can total them into milliseconds. Start and end instants are kept as epoch
 * milliseconds, but they are transient.
 */
package com.ls.dailysteals.core.rest.resource.element;

import java.io.Serializable;
import java.util.Date;

public class TimerElement implements Serializable {
    private long daysLeft;
    private long hoursLeft;
    private long secondsLeft;
    private long minutesLeft;
    /**
     * Transient, so start and end are not serialized and read back as 0 after deserialization.
     */
    private transient long start;
    private transient long end;

    public long getMinutesLeft() {
        return minutesLeft;
    }

    public void setMinutesLeft(long minutesLeft) {
        this.minutesLeft = minutesLeft;
    }

    public long getDaysLeft() {
        return daysLeft;
    }

    public void setDaysLeft(long daysLeft) {
        this.daysLeft = daysLeft;
    }

    public long getHoursLeft() {
        return hoursLeft;
    }

    public void setHoursLeft(long hoursLeft) {
        this.hoursLeft = hoursLeft;
    }

    public long getSecondsLeft() {
        return secondsLeft;
    }

    public void setSecondsLeft(long secondsLeft) {
        this.secondsLeft = secondsLeft;
    }

    public long getStart() {
        return start;
    }

    /**
     * Stores the instant as epoch milliseconds; a null date throws.
     */
    public void setStart(Date start) {
        this.start = start.getTime();
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(Date end) {
        this.end = end.getTime();
    }

    /**
     * Converts each unit to milliseconds and adds them, for example 1 day 2 h 3 min 4 s gives
     * 86,400,000 + 7,200,000 + 180,000 + 4,000 = 93,784,000.
     */
    public long getLeft() {
        long hoursLeft = getHoursLeft();
        long minutesLeft = getMinutesLeft();
        long secondsLeft = getSecondsLeft();

        hoursLeft *= 60 * 60 * 1000;
        minutesLeft *= 60 * 1000;
        secondsLeft *= 1000;

        long sum = hoursLeft + minutesLeft + secondsLeft;

        long daysLeft = getDaysLeft();
        // Multiplying by the long daysLeft makes this long arithmetic; the int factor 86,400,000
        // still fits in an int.
        sum += daysLeft * 24 * 60 * 60 * 1000;

        return sum;
    }
}
