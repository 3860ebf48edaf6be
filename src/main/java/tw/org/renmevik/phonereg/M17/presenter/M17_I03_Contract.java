package tw.org.renmevik.phonereg.M17.presenter;

import java.util.List;

import tw.org.renmevik.phonereg.M17.model.CWSG01;

/**
 * Doctor info's department page: departments grouped by their department group.
 */
public interface M17_I03_Contract {

    interface IView {
        void getExpandableListData(List<List<CWSG01>> list);
    }
}
