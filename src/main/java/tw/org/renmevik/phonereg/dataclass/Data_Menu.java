package tw.org.renmevik.phonereg.dataclass;

/**
 * One cell of the nine-cell home menu (Hospital_Main, NineMenu, Menu_Adapter): its icon and its label.
 */
public class Data_Menu {

    public int iconID;
    public String funcationName;
}
