/*
 * Binds a list of CWS73KT records to rows of m18_i01_list_item for M18I01List. getView inflates a
 * row only when no recycled view is given, and caches that row's five TextViews in a ViewHolder
 * stored as the view's tag. It then fills those views from the record at the given position. Date
 * and time arrive as compact strings and are reformatted for display.
 */
package tw.org.renmevik.phonereg.m18

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import tw.org.renmevik.phonereg.R
import tw.org.renmevik.phonereg.common.CCommon
import tw.org.renmevik.phonereg.m18.m18Model.CWS73KT

class M18I01Adapter(context: Context, private val mData: List<CWS73KT>) : BaseAdapter()
{
    private val myInflater = LayoutInflater.from(context)
    override fun getCount() = mData.size
    /**
     * getItem always returns null and getItemId always 0, so callers cannot fetch records or ids
     * through the adapter.
     */
    override fun getItem(position: Int) = null
    override fun getItemId(position: Int) = 0L
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        val holder: ViewHolder
        val returnView: View?
        if (convertView == null) {
            returnView = myInflater.inflate(R.layout.m18_i01_list_item, parent, false)
            holder = ViewHolder(returnView)
            returnView?.tag = holder
        } else {
            returnView = convertView
            // A recycled view is expected to carry a ViewHolder tag, which holds because only this
            // method creates rows.
            holder = convertView.tag as ViewHolder
        }
        holder.contentSource.text = mData[position].sourceName
        holder.contentHospital.text = mData[position].simpleMedicalInstitutionsName
        holder.contentDate.text = CCommon.myDateFormat(mData[position].examineDate, "yyyyMMdd", "yyyy/MM/dd")
        // The raw value is passed with its source pattern and the display pattern, e.g. "0930"
        // with "HHmm" to show "09:30".
        holder.contentTime.text = CCommon.myDateFormat(mData[position].examineTime, "HHmm", "HH:mm")
        holder.contentDept.text = mData[position].departmentName
        return returnView
    }
    class ViewHolder(v: View?) {
        /**
         * Each cast throws if the view is null or the id is missing, so the layout must contain
         * all five ids.
         */
        var contentSource: TextView = v?.findViewById<View>(R.id.content_source) as TextView
        var contentHospital: TextView = v?.findViewById<View>(R.id.content_hospital) as TextView
        var contentDate: TextView = v?.findViewById<View>(R.id.content_date) as TextView
        var contentTime: TextView = v?.findViewById<View>(R.id.content_time) as TextView
        var contentDept: TextView = v?.findViewById<View>(R.id.content_dept) as TextView
    }
}
