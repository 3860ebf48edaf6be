package com.calvazo.mhbsdk.domain;

import java.util.List;

/** One data category (e.g. 西醫門診資料) with its history by year; allSelect when all of it is picked. */
public class MedicalInfoData {
    private String oCtgyName;
    private List<MedicalDataHistory> oDataHistory;
    private boolean allSelect;

    public String getoCtgyName() {
        return oCtgyName;
    }

    public List<MedicalDataHistory> getoDataHistory() {
        return oDataHistory;
    }

    public boolean isAllSelect() {
        return allSelect;
    }

    public void setAllSelect(boolean allSelect) {
        this.allSelect = allSelect;
    }
}
