/*
 * Plan for one numbered day. It holds four counts and a flag. NotifyService treats reset as a rest
 * day and reads ex1 to ex4 as sit-ups, crunches, leg raises and plank seconds.
 */
package com.brarira.training.sixpack.model;

public class Excericise {
    private int day;
    private int ex1;
    private int ex2;
    private int ex3;
    private int ex4;
    private boolean reset;

    public Excericise(int day, int ex1, int ex2, int ex3, int ex4, boolean reset) {
        this.day = day;
        this.ex1 = ex1;
        this.ex2 = ex2;
        this.ex3 = ex3;
        this.ex4 = ex4;
        this.reset = reset;
    }

    /**
     * Leaves all counts at 0 and reset at false.
     */
    public Excericise() {
    }

    public int getDay() {
        return day;
    }

    public int getEx1() {
        return ex1;
    }

    public int getEx2() {
        return ex2;
    }

    public int getEx3() {
        return ex3;
    }

    public int getEx4() {
        return ex4;
    }

    public boolean isReset() {
        return reset;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setEx1(int ex1) {
        this.ex1 = ex1;
    }

    public void setEx2(int ex2) {
        this.ex2 = ex2;
    }

    public void setEx3(int ex3) {
        this.ex3 = ex3;
    }

    public void setEx4(int ex4) {
        this.ex4 = ex4;
    }

    public void setReset(boolean reset) {
        this.reset = reset;
    }
}
