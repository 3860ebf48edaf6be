package tw.org.renmevik.phonereg.dataclass;

/**
 * One multi-visit row; the registration number is kept as text.
 */
public class CCanReservOpd {

    /**
     多看診表
     Dptcnm：醫師名稱
     DatRange：掛號時間與診別
     Patopdno：掛號號碼
     */

    public String Dptcnm, DatRange, Patopdno;
}
