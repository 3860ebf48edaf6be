/*
 * RecyclerView adapter for the main menu's bottom strip. Each row inflates main_2018_bottom at one
 * fifth of the screen width. mData is loaded once at construction from three parallel arrays of
 * labels, icon drawables and action tags, and counting and binding are inherited from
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
import tw.org.renmevik.phonereg.R
import tw.org.renmevik.phonereg.util.view.SingleLineTextView2
import java.lang.ref.WeakReference

class AdapterMainBottomMenu(private val context: WeakReference<Context>) : AdapterBaseMainMenu(context){


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CViewHolder {
        val itemHolder: CViewHolder
        val itemView = LayoutInflater.from(context.get()).inflate(R.layout.main_2018_bottom, parent, false)

        //設置五個ＩＣＯＮ寬度
        val width = (context.get()?.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        val point = Point()
        width.getSize(point)
        // Integer division of the display width, e.g. a 1080-pixel display gives 216-pixel items,
        // so five fit across.
        itemView.layoutParams = ConstraintLayout.LayoutParams(point.x / 5, ConstraintLayout.LayoutParams.WRAP_CONTENT)

        val menuIcon = itemView.findViewById<ImageButton>(R.id.main_menu_icon) as ImageButton

        val menuTitle = itemView.findViewById<SingleLineTextView2>(R.id.main_menu_title) as SingleLineTextView2

        itemHolder = CViewHolder(itemView, menuIcon, menuTitle)
        return itemHolder
    }

    @SuppressLint("Recycle")
    override fun generateData(hospitalId: String): List<CMenuData>? {
        context.get()?.let {
            var array_name = it.resources.obtainTypedArray(R.array.MainMenuBottom)
            var array_icon = it.resources.obtainTypedArray(R.array.MainMenuBottomIcon)
            var array_tag = it.resources.obtainTypedArray(R.array.MainMenuBottomAction)
            // A length mismatch between names and icons returns null, which the base class shows
            // as zero items.
            if (array_name.length() != array_icon.length()) {
                array_name.recycle(); array_icon.recycle(); array_tag.recycle()
                return null
            } else {
                val list = ArrayList<CMenuData>()

                for (i in 0 until array_name.length()) {
                    // getResourceId falls back to 0 when an icon entry is not a resource.
                    list.add(CMenuData(array_name.getString(i)!!, array_icon.getResourceId(i, 0),array_tag.getString(i)!!))
                }

                array_name.recycle(); array_icon.recycle(); array_tag.recycle()
                return list
            }
        }

        // Reached when the context has been collected, which leaves no items.
        return null
    }

    init {
        // generateData does not read its argument here.
        mData = generateData("")
    }
}
