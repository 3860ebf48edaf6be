/*
 * Base class for the main-menu RecyclerView adapters. The subclasses shown fill mData from
 * generateData in init, and this class counts and binds rows from it, copying each CMenuData's
 * tag, icon and title into a CViewHolder.
 */
package tw.org.renmevik.phonereg.main

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import java.lang.ref.WeakReference

abstract class AdapterBaseMainMenu(private val context: WeakReference<Context>) : RecyclerView.Adapter<CViewHolder>() {

    protected var mData: List<CMenuData>? = null

    /**
     * Null and empty lists both count as zero rows, so binding never indexes missing data.
     */
    override fun getItemCount(): Int {
        return if ((mData != null) && mData!!.isNotEmpty()) {
            mData!!.size
        } else {
            0
        }
    }

    override fun onBindViewHolder(holder: CViewHolder, position: Int) {
        if ((mData != null) && mData!!.isNotEmpty()) {
            //設置Tag
            holder.itemView.tag = mData!![position].tag

            //設置用 View 來給他顯示出圖片
            holder.ivIcon.setBackgroundResource(mData!![position].image)

            //設置抬頭
            holder.itemTitle.text = mData!![position].title
        }
    }

    abstract fun generateData(hospitalId: String): List<CMenuData>?


}
