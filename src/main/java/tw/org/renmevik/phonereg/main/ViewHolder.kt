/*
 * RecyclerView holder that looks up its icon button and title text from the item view once, when
 * it is constructed.
 */
package tw.org.renmevik.phonereg.main

import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import tw.org.renmevik.phonereg.R

class ViewHolder(view : View) : RecyclerView.ViewHolder(view) {
    val ivIcon = view.findViewById<ImageButton>(R.id.main_menu_icon) as ImageButton
    val itemTitle = view.findViewById<TextView>(R.id.main_menu_title) as TextView
}
