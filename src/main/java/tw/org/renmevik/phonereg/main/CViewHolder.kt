/*
 * RecyclerView holder that receives its item view, icon button and title view ready-made from the
 * caller.
 */
package tw.org.renmevik.phonereg.main

import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

class CViewHolder(val view : View,val ivIcon : ImageButton, val itemTitle : TextView) : RecyclerView.ViewHolder(view)
