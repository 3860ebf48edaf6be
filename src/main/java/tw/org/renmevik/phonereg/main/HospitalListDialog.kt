/*
 * Shows a single-choice list dialog with a styled custom title and rows from an
 * AdapterHospitalList, then reports the tapped row index to the host through DialogListener and
 * closes itself. The host is kept in onAttach and dropped in onDetach, while the click handler
 * looks the listener up from the current context when the tap happens.
 */
package tw.org.renmevik.phonereg.main

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.core.content.ContextCompat
import android.util.TypedValue
import android.view.Gravity
import android.widget.TextView
import tw.org.renmevik.phonereg.R

class HospitalListDialog : DialogFragment() {
    private var dialogListener: DialogListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context != null && context is DialogListener) {
            dialogListener = context
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // With no attached activity there is no context for the builder, so the default dialog is
        // returned instead.
        if (activity == null) return super.onCreateDialog(savedInstanceState)
        val builder = AlertDialog.Builder(activity as Context)

        val title = TextView(activity as Context)
        title.setText(R.string.PleaseSelectHospital)
        title.setPadding(16, 16, 16, 16)
        title.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.colorDialogTitleBackground))
        title.setTextColor(Color.WHITE)
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, title.resources.getDimension(R.dimen.text_size_dialog_title))
        title.gravity = Gravity.CENTER

        builder.setCustomTitle(title)

        val listAdapter = AdapterHospitalList(activity!! as Context)
        listAdapter.addItem()

        // Row 0 starts checked. A tap passes its index i to the host only if the host implements
        // DialogListener, and the dialog is dismissed in every case.
        builder.setSingleChoiceItems(listAdapter, 0, DialogInterface.OnClickListener { _, i ->
            println(i.toString())
            (context as? DialogListener)?.onChanged(i)
            dismiss()
        })

        return builder.create()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onDetach() {
        super.onDetach()
        dialogListener = null
    }
}
