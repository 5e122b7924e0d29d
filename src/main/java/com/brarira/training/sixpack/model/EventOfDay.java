/*
 * Serializable record of one day's workout entry: the day, month and year as ints, a start time
 * held as a String, ints for pause time, active time, workout count and a success value, all with
 * getters and setters. Implementing Serializable lets instances be written with standard Java
 * serialization.
 */
package com.brarira.training.sixpack.model;

import java.io.Serializable;

public class EventOfDay implements Serializable {
    private int day;
    private int month;
    private int year;
    private String timeStart;
    private int timePause;
    private int timeDo;
    private int countworkout;
    /**
     * This is an int rather than a boolean. The code places no limit on its range.
     */
    private int checkSucces;

    public EventOfDay(int day, int month, int year, String timeStart, int timePause, int timeDo, int countworkout, int checkSucces) {
        this.day = day;
        this.month = month;
        this.year = year;
        this.timeStart = timeStart;
        this.timePause = timePause;
        this.timeDo = timeDo;
        this.countworkout = countworkout;
        this.checkSucces = checkSucces;
    }

    public int getCheckSucces() {
        return checkSucces;
    }

    public int getCountworkout() {
        return countworkout;
    }

    public int getDay() {
        return day;
    }

    /**
     * The no-argument constructor leaves every int at 0 and timeStart at null.
     */
    public EventOfDay() {
    }

    public int getMonth() {
        return month;
    }

    public int getTimeDo() {
        return timeDo;
    }

    public int getTimePause() {
        return timePause;
    }

    public String getTimeStart() {
        return timeStart;
    }

    public int getYear() {
        return year;
    }

    public void setCheckSucces(int checkSucces) {
        this.checkSucces = checkSucces;
    }

    public void setCountworkout(int countworkout) {
        this.countworkout = countworkout;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setTimeDo(int timeDo) {
        this.timeDo = timeDo;
    }

    public void setTimePause(int timePause) {
        this.timePause = timePause;
    }

    public void setTimeStart(String timeStart) {
        this.timeStart = timeStart;
    }

    public void setYear(int year) {
        this.year = year;
    }
}
