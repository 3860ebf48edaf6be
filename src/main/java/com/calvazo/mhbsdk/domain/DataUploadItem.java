package com.calvazo.mhbsdk.domain;

import java.util.List;

/**
 * What the user asks the health bank to produce: every category (sAllCtgy "Y", sub null) or the
 * categories picked (sAllCtgy "N", sub = their section names, e.g. "r1"). Sent as Gson JSON.
 */
public class DataUploadItem {
    private String sAllCtgy;
    private List<String> sub;

    public String getsAllCtgy() {
        return sAllCtgy;
    }

    public void setsAllCtgy(String sAllCtgy) {
        this.sAllCtgy = sAllCtgy;
    }

    public List<String> getSub() {
        return sub;
    }

    public void setSub(List<String> sub) {
        this.sub = sub;
    }
}
