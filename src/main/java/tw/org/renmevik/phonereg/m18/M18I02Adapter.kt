/*
 * Binds CWS80KT pharmacy records to rows of m18_i02_list_item for M18I02Activity, showing each
 * record's dspsidCnm and maxgetdgno. Rows are inflated only when no recycled view is given. Their
 * two views are cached in a ViewHolder kept as the view's tag, so recycled rows skip the lookups.
 */
package tw.org.renmevik.phonereg.m18

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import tw.org.renmevik.phonereg.R
import tw.org.renmevik.phonereg.m18.m18Model.CWS80KT
import tw.org.renmevik.phonereg.util.view.SingleLineTextView2

class M18I02Adapter(context: Context, private val mData: List<CWS80KT>) : BaseAdapter() {
    private val myInflater: LayoutInflater = LayoutInflater.from(context)
    override fun getView(position: Int, contentView: View?, parent: ViewGroup?): View {
        var contentView=contentView
        val holder: ViewHolder
        if (contentView == null) {
            contentView = myInflater.inflate(R.layout.m18_i02_list_item, parent, false)
            holder = ViewHolder(contentView!!)
            contentView.tag = holder
        } else {
            // Recycled rows carry the ViewHolder set at inflation, since only this method creates
            // them.
            holder = contentView.tag as ViewHolder
        }
        holder.pharmacy.text = mData[position].dspsidCnm
        holder.pharmacyCount.text = mData[position].maxgetdgno
        return contentView
    }
    override fun getCount() = mData.size
    /**
     * getItem returns null and getItemId returns 0 for every position.
     */
    override fun getItem(position: Int) = null
    override fun getItemId(position: Int) = 0L
    private class ViewHolder(v: View) {
        /**
         * Throws if the layout lacks tv_pharmacy or that view is not a TextView.
         */
        var pharmacy: TextView = v.findViewById<View>(R.id.tv_pharmacy) as TextView
        /**
         * This cast throws if tv_pharmacy_count in the layout is not a SingleLineTextView2.
         */
        var pharmacyCount: SingleLineTextView2 = v.findViewById<View>(R.id.tv_pharmacy_count) as SingleLineTextView2
    }
}
