package com.weldabex.gamesdk.soucelib.dialogpicker;

import java.io.Serializable;

/**
 * 默认数据集
 */
public class DefaultDataBean implements Serializable {
    private int defalutYear;
    private int defalutMonth;
    private int defalutDay;

    /**
     * Holds the initial year, month and day. Values are stored exactly as given, with no range or
     * calendar check in this class.
     */
    public DefaultDataBean(int defalutYear, int defalutMonth, int defalutDay) {
        this.defalutYear = defalutYear;
        this.defalutMonth = defalutMonth;
        this.defalutDay = defalutDay;
    }

    public int getDefalutYear() {
        return defalutYear;
    }

    public void setDefalutYear(int defalutYear) {
        this.defalutYear = defalutYear;
    }

    public int getDefalutMonth() {
        return defalutMonth;
    }

    public void setDefalutMonth(int defalutMonth) {
        this.defalutMonth = defalutMonth;
    }

    public int getDefalutDay() {
        return defalutDay;
    }

    public void setDefalutDay(int defalutDay) {
        this.defalutDay = defalutDay;
    }
}
