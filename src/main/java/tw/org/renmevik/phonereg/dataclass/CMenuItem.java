package tw.org.renmevik.phonereg.dataclass;

public class CMenuItem implements Comparable{

    /**
     * 當天資訊 ： WS08 / WS23 取回作為顯示 之 Class
     * 取值JSON格式 : [{"MenuID":"U","MenuName":"駕駛?","MenuSeq":"04"}]
     * -
     * 欄位說明
     * MenuID  :  項目代碼
     * MenuName :  項目細節描述
     * MenuSeq  :  項目顯示順序
     *
     */

    public String MenuID;
    public String MenuName;
    public String MenuSeq;

    /**
     * MenuSeq is compared as an int, so "04" sorts as 4. A null or non-numeric value throws
     * NumberFormatException, and a non-CMenuItem argument throws ClassCastException.
     */
    @Override
    public int compareTo(Object o) {
        CMenuItem tmp = (CMenuItem) o;
        return Integer.valueOf(this.MenuSeq).compareTo(Integer.valueOf(tmp.MenuSeq));
    }
}
