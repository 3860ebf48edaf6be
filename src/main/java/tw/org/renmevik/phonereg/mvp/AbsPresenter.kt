/*
 * Holds the presenter's current view, which attachView sets and detachView clears.
 */
package tw.org.renmevik.phonereg.mvp

open class AbsPresenter<V : IMvpView> {
    var view : V? = null
        private set

    fun attachView(view : V) {
        this.view = view
    }

    fun detachView() {
        this.view = null
    }
}
