/*
 * Extends the CStaticData screen. Picking a list entry whose "flag" is "Creatinine" first runs an
 * M19Presenter, and once the presenter reports back it opens the activity named by that entry's
 * "item" value. Every other entry goes to the parent's goNext. The pending callback is kept in the
 * observer field, which goNext sets before it builds the presenter. taskOnPostExecute forwards to
 * that field, so it relies on goNext having run first.
 */
package tw.org.renmevik.phonereg

import android.content.Intent
import android.os.Bundle

import java.lang.ref.WeakReference

import tw.org.renmevik.phonereg.m19.M19Contract
import tw.org.renmevik.phonereg.m19.M19Presenter

class CStaticDataSub: CStaticData(), M19Contract.IView {
    private lateinit var observer: Observer
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun goNext(position: Int) {
        var list = checkInlist
        list?.let {
            // Each entry is a string map, and only its "flag" value decides which path is taken.
            val flag = it[position]["flag"]
            if (flag == "Creatinine") {
                // The presenter reports back through taskOnPostExecute, which forwards to this observer
                observer =
                object : Observer {
                    override fun onPostExecute(any: Any) {
                        // The position is captured when the observer is created, so the result
                        // opens the entry that was tapped.
                        var item = it[position]["item"]
                        item?.let {
                            goActivity(item)
                        }
                    }
                }
                M19Presenter(WeakReference(this), this, hospitalID)
            } else {
                super.goNext(position)
            }
        }
    }

    /**
     * className must be a fully qualified class name, because it is resolved by reflection. An
     * unknown name is printed and no screen opens.
     */
    fun goActivity(className: String) {
        try {
            startActivity(Intent(this, Class.forName(className)))
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        }
    }

    override fun taskOnPostExecute(any: Any) {
        observer.onPostExecute(any)
    }

    interface Observer {
        fun onPostExecute(any: Any)
    }
}
