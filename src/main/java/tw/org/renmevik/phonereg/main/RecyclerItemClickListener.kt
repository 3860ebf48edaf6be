/*
 * Turns raw touches on a RecyclerView into item click and long-press callbacks that carry the
 * item's adapter position, by feeding intercepted events through a GestureDetector. It never
 * consumes an event, so scrolling and the child views keep getting their touches.
 */
package tw.org.renmevik.phonereg.main

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

class RecyclerItemClickListener (context: Context, recyclerView: RecyclerView, private val mListener: RecyclerItemClickListener.OnItemClickListener?) : RecyclerView.OnItemTouchListener {
    private val mGestureDetector: GestureDetector

    init {
        mGestureDetector = GestureDetector(context,
                object : GestureDetector.SimpleOnGestureListener() {
                    // Returning true makes the detector report a tap's ACTION_UP as handled, and
                    // that result is what fires onItemClick in onInterceptTouchEvent.
                    override fun onSingleTapUp(e: MotionEvent): Boolean {
                        return true
                    }

                    override fun onLongPress(e: MotionEvent) {
                        val child = recyclerView.findChildViewUnder(e.x, e.y)
                        if (child != null && mListener != null) {
                            mListener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child))
                        }
                    }
                })
    }

    override fun onInterceptTouchEvent(view: RecyclerView, e: MotionEvent): Boolean {
        val childView = view.findChildViewUnder(e.x, e.y)
        // Events reach the detector only when they land on a child and a listener exists. The
        // reported position can be RecyclerView.NO_POSITION (-1) when the child has no adapter
        // position.
        if (childView != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
            mListener.onItemClick(childView, view.getChildAdapterPosition(childView))
        }
        return false
    }

    override fun onTouchEvent(view: RecyclerView, motionEvent: MotionEvent) {

    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {

    }

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)

        fun onItemLongClick(view: View?, position: Int)
    }
}
