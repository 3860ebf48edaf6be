/*
 * Callbacks a presenter can invoke on its attached view, extending IMvpView.
 */
package tw.org.renmevik.phonereg.mvp

interface Main2018View : IMvpView {
    fun gotoAdd()
    fun setLayout(imgIndex: Int)
    fun showProgress()
    fun dismissProgress()
    fun goPushAccount()
    fun doUpdate(version : String)
}
