/*
 * ListView adapter that lists hospitals from two parallel string-array resources, one of names and
 * one of ids. It checks the row whose id equals the hospitalID saved in the USERDATA preferences.
 * Data is read once in init, and getView recycles rows by keeping a ViewHolder in each view's tag.
 */
package tw.org.renmevik.phonereg.main

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckedTextView
import android.widget.TextView
import tw.org.renmevik.phonereg.R

class AdapterHospitalList(private val context: Context) : BaseAdapter() {

    private var mData: List<AdapterHospitalList.Hospital>? = null
    private var myInflater: LayoutInflater

    override fun getItem(p0: Int): Any? {
        return null
    }

    override fun getItemId(p0: Int): Long {
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        val holder: AdapterHospitalList.ViewHolder
        var mView = convertView
        if (mView == null) {
            mView = myInflater.inflate(R.layout.layout_hospital_list, parent, false)
            holder = ViewHolder(mView)
            mView?.tag = holder
        } else {
            // A recycled row already carries the ViewHolder stored when it was first inflated, so
            // the id lookup is not repeated.
            holder = mView?.tag as AdapterHospitalList.ViewHolder
        }

        holder.titleHospital.apply {
            if (mData != null) {
                text = mData!![position].name
                tag = mData!![position].id
                // Inside apply, tag is the TextView's own tag, which was just set to this row's
                // id, so each recycled row is checked or unchecked afresh against the saved id.
                if (holder.titleHospital is CheckedTextView) {
                    // context here is the view's own context
                    (holder.titleHospital as CheckedTextView).isChecked = tag ==
                            context.getSharedPreferences("USERDATA", Context.MODE_PRIVATE)?.getString("hospitalID","")
                }
            }
        }

        return mView
    }

    override fun getCount(): Int {
        return mData?.size ?: 0
    }

    init {
        mData = generateData()
        myInflater = LayoutInflater.from(this.context)
    }

    class ViewHolder(v: View?) {
        var titleHospital = v?.findViewById<CheckedTextView>(R.id.title_hospital) as TextView
    }

    fun addItem() {

        notifyDataSetChanged()
    }

    @SuppressLint("Recycle")
    private fun generateData(): List<AdapterHospitalList.Hospital>? {
        var array_name = context.resources.obtainTypedArray(R.array.h_name_list_ary)
        var array_id = context.resources.obtainTypedArray(R.array.h_id_list_ary)

        // Names and ids are paired by index, so unequal lengths leave the adapter with no data and
        // getCount returns 0.
        if (array_name.length() != array_id.length()) {
            array_name.recycle()
            array_id.recycle()
            return null
        } else {
            val list = ArrayList<AdapterHospitalList.Hospital>()

            // Index i of the names goes with index i of the ids, e.g. the third name gets the
            // third id.
            for (i in 0 until array_name.length()) {
                list.add(AdapterHospitalList.Hospital(
                        array_name.getString(i)!!,
                        array_id.getString(i)!!))
            }

            array_name.recycle()
            array_id.recycle()
            return list
        }
    }

    private class Hospital (val name: String, val id: String)


}
