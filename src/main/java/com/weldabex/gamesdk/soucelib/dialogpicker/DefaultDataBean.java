/*
 * Holds a default year, month and day as mutable ints, set together by the constructor and read or
 * replaced one at a time. It is Serializable, so it can be passed where Java serialization is
 * used.
 */
package com.weldabex.gamesdk.soucelib.dialogpicker;

import java.io.Serializable;

/**
 * 默认数据集
 */
public class DefaultDataBean implements Serializable {
    private int defaultYear;
    private int defaultMonth;
    private int defaultDay;

    /**
     * No range checks are made, so any int, including zero or a negative value, is stored as
     * given; nothing here fixes whether months count from zero or one.
     */
    public DefaultDataBean(int defaultYear, int defaultMonth, int defaultDay) {
        this.defaultYear = defaultYear;
        this.defaultMonth = defaultMonth;
        this.defaultDay = defaultDay;
    }

    public int getDefaultYear() {
        return defaultYear;
    }

    public void setDefaultYear(int defaultYear) {
        this.defaultYear = defaultYear;
    }

    public int getDefaultMonth() {
        return defaultMonth;
    }

    public void setDefaultMonth(int defaultMonth) {
        this.defaultMonth = defaultMonth;
    }

    public int getDefaultDay() {
        return defaultDay;
    }

    public void setDefaultDay(int defaultDay) {
        this.defaultDay = defaultDay;
    }
}
