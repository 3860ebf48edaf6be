package tw.org.renmevik.phonereg.dataclass

/**
 * All fields are nullable because ws81 casts each JSON value with as String?.
 */
class CWS81(val labit: String?, // 報告號碼
            val labshit1it: String?, // 報告名稱
            val labnmabv: String?, // 檢查項目
            val rcvdat: String?, // 日期
            val labresuval: String?, // 數值
            val labvalun: String?, // 單位
            val labrefcval: String?) // 參考值
