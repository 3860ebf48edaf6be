/*
 * Carries the result of a cancel-registration call: a Y/N flag and failure text.
 */
package tw.org.renmevik.phonereg.M04_RegQuery.BaseClass;

/**
 * 取消掛號JSON回傳格式定義
 */
public class CCancelReg {
    public String isSuccess;     // Y：成功，N：失敗
    public String errorMessage;  // 失敗時的錯誤訊息
}
