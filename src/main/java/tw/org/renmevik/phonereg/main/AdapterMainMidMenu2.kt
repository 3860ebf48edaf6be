/*
 * RecyclerView adapter for the middle menu that does not extend AdapterBaseMainMenu. It inflates
 * main_2018_mid rows with the same ratio-sized background but keeps the layout's own row width. It
 * fills MenuData items from the label and icon arrays only, passing a blank third argument for
 * each.
 */
package tw.org.renmevik.phonereg.main

import android.annotation.SuppressLint
import android.content.Context
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageButton
import tw.org.renmevik.phonereg.R
import java.lang.ref.WeakReference

class AdapterMainMidMenu2(private val context: WeakReference<Context>) : RecyclerView.Adapter<tw.org.renmevik.phonereg.main.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): tw.org.renmevik.phonereg.main.ViewHolder {
        val itemView = LayoutInflater.from(context.get()).inflate(R.layout.main_2018_mid, parent, false)

        val itemBackground = itemView?.findViewById<ImageButton>(R.id.imgBtnBackground)
        itemBackground?.also {
            // With width 0 and all four edges on the parent, the 1.08:1 ratio sets width from
            // height, e.g. half of a 600-pixel parent is 300 pixels high and 324 wide.
            itemBackground.layoutParams = ConstraintLayout.LayoutParams(0, parent.measuredHeight/2).also { layoutParams ->
                layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
                layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                layoutParams.dimensionRatio = "1.08:1"
            }
        }

        return tw.org.renmevik.phonereg.main.ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return if ((mData != null) && mData!!.isNotEmpty()) {
            mData!!.size
        } else {
            0
        }
    }

    override fun onBindViewHolder(holder: tw.org.renmevik.phonereg.main.ViewHolder, position: Int) {
        // Safe calls skip any holder field that is null instead of throwing.
        if ((mData != null) && mData!!.isNotEmpty()) {

            holder.itemView?.layoutParams

            //設置VIEW Tag
            holder.itemView?.tag = mData!![position].tag
            // 設置圖片到VIEW
            holder.ivIcon?.setBackgroundResource(mData!![position].image)
            // 設定主功能標題
            holder.itemTitle?.text = mData!![position].title
        }
    }

    @SuppressLint("Recycle")
    private fun generateData(hospitalID: String): List<MenuData>? {
        context.get()?.let {
            var array_name = it.getResources().obtainTypedArray(R.array.MainMenuMid)
            var array_icon = it.getResources().obtainTypedArray(R.array.MainMenuMidIcon)

            // A length mismatch returns null, so getItemCount reports 0.
            if (array_name.length() != array_icon.length()) {
                array_name.recycle()
                array_icon.recycle()
                return null
            } else {
                val list = ArrayList<MenuData>()

                for (i in 0 until array_name.length()) {
                    list.add(MenuData(array_name.getString(i)!!, array_icon.getResourceId(i, 0), ""))
                }
                array_name.recycle()
                array_icon.recycle()
                return list
            }
        }

        // Reached when the context has been collected, which leaves no items.
        return null
    }

    /**
     * Property initializers and init blocks run in source order, so this null is set first and the
     * init below then replaces it with the loaded list.
     */
    private var mData: List<MenuData>? = null

    init {

        mData = generateData("")

    }
}
