/*
 * Result of a cancel-registration call: a success flag and error text.
 */
package tw.org.renmevik.phonereg.dataclass;

public class CCancelReg {

    public String isSuccess,errorMessage;
//    isSuccess:是否執行取消掛號成功。Y:成功 N:失敗
//    errorMessage:若失敗則顯示錯誤訊息
}
