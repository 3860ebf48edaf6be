package com.calvazo.mhbsdk.domain;

import java.util.List;

/** One year of a category's data history and its months. */
public class MedicalDataHistory {
    private String oYear;
    private List<DataYearMonth> dataYearMonthList;

    public String getoYear() {
        return oYear;
    }

    public List<DataYearMonth> getDataYearMonthList() {
        return dataYearMonthList;
    }
}
