/*
 * Generic callback contract: one method receives query clauses with data; another transforms and
 * returns data.
 */
package tw.org.renmevik.phonereg.util;

public interface CustomListener<T> {
    void onQueryListener(String whereClause, String sort, String limit, T mResponseInfoBeanList);

    T onCallBackListener(T mResponseInfoBeanList) throws Exception;
}
