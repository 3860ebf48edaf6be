/*
 * Base activity for the MVP screens. On creation it hides the action bar, asks the subclass for
 * its presenter, its general presenter and its view, and attaches the view to the presenter. On
 * destruction it detaches the view again. Subclasses supply the three bind methods and read the
 * exposed fields.
 */
package tw.org.renmevik.phonereg.mvp

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import tw.org.renmevik.phonereg.CCommon
import tw.org.renmevik.phonereg.util.GeneralPresenter
import tw.org.renmevik.phonereg.util.view.DialogHelper

abstract class AbsActivity<V : IMvpView, P : AbsPresenter<V>> : AppCompatActivity() {

    /**
     * 取得General presenter
     */
    var generalPresenter: GeneralPresenter? = null
        private set

    /**
     * 取得presenter
     */
    var presenter: P? = null
        private set

    private var view: V? = null
    protected var context: Context? = null
    protected var hospitalID: String = ""
    protected var hospitalName: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //hide the action bar
        var actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.hide()
        }

        // The presenter is created before the view, so attachView below has a target.
        if (this.presenter == null) {
            this.presenter = bindPresenter()
        }

        if (this.generalPresenter == null)
            this.generalPresenter = bindGeneralPresenter()

        //只有在view沒有創建才會呼叫，而且要晚一點在presenter attach
        if (this.view == null) {

            this.view = bindView()
            if (this.presenter != null)
                presenter!!.attachView(this.view!!)//在presenter中做回呼
        }
        // context stays null until the end of onCreate, so code run from the bind methods cannot
        // use it.
        this.context = this
    }

    override fun onDestroy() {
        super.onDestroy()
        if (this.presenter != null)
            this.presenter!!.detachView()
    }

    abstract fun bindPresenter() : P
    abstract fun bindView() : V
    abstract fun bindGeneralPresenter() : GeneralPresenter

    fun showConnectionAlert(ifStay: Boolean) {
        if (ifStay) {
            DialogHelper(this).creat(CCommon.showErrorMessage2(this, "Err02", ""))
        }
    }
}
