package tw.org.renmevik.phonereg.M17.presenter;

/**
 * The department page's presenter for its grouped (expandable) department list; the page builds it with itself as
 * the view and so far lists the departments plainly.
 */
public class M17_I03_Presenter {
    private final M17_I03_Contract.IView view;

    public M17_I03_Presenter(M17_I03_Contract.IView view) {
        this.view = view;
    }
}
