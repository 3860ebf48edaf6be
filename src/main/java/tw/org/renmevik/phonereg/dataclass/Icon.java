package tw.org.renmevik.phonereg.dataclass;

/**
 * An icon of the nine-button menu (Main_Menu). Main_Menu only declares a list of it and never fills it.
 */
public class Icon {
}
