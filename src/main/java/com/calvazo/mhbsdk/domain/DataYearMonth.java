package com.calvazo.mhbsdk.domain;

/** One year-month of a category's data history (e.g. "2024/03"), checked when picked. */
public class DataYearMonth {
    private String yearMonth;
    private boolean check;

    public String getYearMonth() {
        return yearMonth;
    }

    public boolean getCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
