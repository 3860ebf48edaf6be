/*
 * RecyclerView adapter for the main menu's middle section. Each row inflates main_2018_mid at half
 * the screen width, and its background button is sized from the parent's height. mData is loaded
 * once at construction from label, icon and action-tag arrays, and counting and binding come from
 * AdapterBaseMainMenu.
 */
package tw.org.renmevik.phonereg.main

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Point
import androidx.constraintlayout.widget.ConstraintLayout
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.TextView
import tw.org.renmevik.phonereg.R
import java.lang.ref.WeakReference

class AdapterMainMidMenu(private val context: WeakReference<Context>) : AdapterBaseMainMenu(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CViewHolder {
        val itemHolder: CViewHolder
        val itemView = LayoutInflater.from(context.get()).inflate(R.layout.main_2018_mid, parent, false)

        val itemBackground = itemView?.findViewById<ImageButton>(R.id.imgBtnBackground)
        itemBackground?.also {
            // Width 0 with all four edges tied to the parent lets dimensionRatio derive the width
            // from the height, e.g. a parent measured at 800 pixels gives a background 400 pixels
            // high and about 432 pixels wide.
            itemBackground.layoutParams = ConstraintLayout.LayoutParams(0, parent.measuredHeight/2).also { layoutParams ->
                layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
                layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                layoutParams.dimensionRatio = "1.08:1"
            }
        }

        //設置兩個ＩＣＯＮ寬度
        val width = (context.get()?.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        val point = Point()
        width.getSize(point)
        // Integer halving of the display width, e.g. a 1080-pixel display gives 540-pixel items,
        // two per row.
        itemView.layoutParams = ConstraintLayout.LayoutParams(point.x / 2, ConstraintLayout.LayoutParams.WRAP_CONTENT)

        val menuIcon = itemView.findViewById<ImageButton>(R.id.main_menu_icon) as ImageButton

        val menuTitle = itemView.findViewById<TextView>(R.id.main_menu_title) as TextView

        itemHolder = CViewHolder(itemView, menuIcon, menuTitle)
        return itemHolder
    }

    @SuppressLint("Recycle")
    override fun generateData(hospitalId: String): List<CMenuData>? {
        context.get()?.let {
            var array_name = it.resources.obtainTypedArray(R.array.MainMenuMid)
            var array_icon = it.resources.obtainTypedArray(R.array.MainMenuMidIcon)
            var array_tag = it.resources.obtainTypedArray(R.array.MainMenuMid_Action)
            // A length mismatch between names and icons returns null, which the base class shows
            // as zero items.
            if (array_name.length() != array_icon.length()) {
                array_name.recycle(); array_icon.recycle(); array_tag.recycle()
                return null
            } else {
                val list = ArrayList<CMenuData>()

                for (i in 0 until array_name.length()) {
                    // Each index yields one item, and an icon entry that is not a resource gives
                    // image 0.
                    list.add(CMenuData(array_name.getString(i)!!, array_icon.getResourceId(i, 0), array_tag.getString(i)!!))
                }
                array_name.recycle(); array_icon.recycle(); array_tag.recycle()
                return list
            }
        }
        // Reached when the context has been collected, which leaves no items.
        return null
    }

    init {
        // generateData does not read its argument.
        mData = generateData("")
    }
}
